/*
 * Registers a passenger's phone number before the app opens its main screens, and skips
 * registration when a phone number is already stored and enabled in the "Preferencias" shared
 * preferences. On a first run the user enters area code, number and email, and solicitarServicio
 * asks a SOAP web service for a code. confirmarCodigo then checks the code the user typed. On
 * success AgregarPreferencias stores the number, marks it enabled and opens the next screen.
 * Boolean string resources (numeroExterior, SinValidacion, CalleInterseccion, principalMapa)
 * change the layout, drop the email/code step, and pick which activity opens.
 */
package com.ixtedex.pasajeros;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * The activity keeps all state in the fields below, so the button listeners, the AsyncTasks and
 * the preference helpers share the same views and stored values.
 */
public class RegistrationActivity extends AppCompatActivity {
    /**
     * Copies of the stored phone data, loaded by validaPreferencias; empty strings when nothing
     * has been saved yet.
     */
    String pref_nro_telefono, pref_area, pref_telefonoCompleto;
    /**
     * True only after AgregarPreferencias has run; together with a non-empty stored number it
     * makes validaPreferencias skip this screen.
     */
    Boolean pref_habilitado;
    /**
     * Last screen the user was on ("ST", "MAP", "CONVIAJE") and the value stored under "movil",
     * which is null when absent and is forwarded only to ConViajeActivity.
     */
    String _ultimaPantalla, _movil;
    SharedPreferences preferencias;
    EditText editText_nroTelefono, editText_area, editText_mail, editText_codigo;
    LinearLayout linearLayout_Telefono, linearLayout_Mail, linearLayout_Codigo;
    TextView text0, text15, textIndic,telefono;
    Button button_SolicitarServicio, button_Confirmar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // The runtime permission request exists only from Android M onward; the result code 100 is
        // not handled anywhere in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(RegistrationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(RegistrationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
        // Views must be bound and listeners attached before validaPreferencias and the
        // resource-driven blocks below, because all of them touch the fields finds_views fills.
        finds_views();
        event_create();
        // May start another activity and call finish(); the rest of onCreate still runs, but only
        // adjusts views of a closing activity.
        validaPreferencias();
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so any
        // other resource value keeps the default local-number layout.
        if(Boolean.parseBoolean(this.getResources().getString(R.string.numeroExterior))){
            telefono.setVisibility(View.GONE);
            text0.setText("+");
            text15.setText("-");
            textIndic.setVisibility(View.VISIBLE);
            editText_area.setHint(getResources().getString(R.string.prefijoPais));
            editText_nroTelefono.setHint("91929394");
        }
        // Without validation, the email row and the request button are hidden and the confirm
        // button alone saves the number, with no server round trip.
        if(Boolean.parseBoolean(this.getResources().getString(R.string.SinValidacion))){
            linearLayout_Mail.setVisibility(View.GONE);
            button_SolicitarServicio.setVisibility(View.GONE);
            button_Confirmar.setVisibility(View.VISIBLE);
            button_Confirmar.setText(getResources().getString(R.string._reg_botonConfirmar));
        }
        // The area code field gets the cursor first, matching its place before the number in the
        // layout.
        editText_area.requestFocus();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After launching the about screen, the item is still passed to the superclass, whose
        // result is returned.
        int id = item.getItemId();
        //se muestra una actividad sobre la aplicación
        if (id == R.id.R_action_acercade) {
            startActivity(new Intent(getApplicationContext(),AcercaDeActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds every view once and sets the initial state: the code row, the confirm button and the
     * hint text start hidden until a configuration or a successful code request reveals them.
     */
    private void finds_views(){
        button_Confirmar= findViewById(R.id.regbutton_Solicitar);
        button_SolicitarServicio = findViewById(R.id.regbutton_SolicitarServicio);
        editText_nroTelefono = findViewById(R.id.reg_editText_nroTelefono);
        editText_area = findViewById(R.id.editText_area);
        editText_mail = findViewById(R.id.reg_editText_mail);
        editText_codigo = findViewById(R.id.reg_editTextCodigo);
        textIndic = findViewById(R.id.textView_indicTelefono);
        textIndic.setVisibility(View.GONE);
        telefono = findViewById(R.id.textViewTelefono);
        text0 = findViewById(R.id.TextView02);
        text15 = findViewById(R.id.TextView01);
        linearLayout_Telefono = findViewById(R.id.ll2);
        linearLayout_Mail = findViewById(R.id.ll3);
        linearLayout_Codigo = findViewById(R.id.ll4);
        linearLayout_Codigo.setVisibility(View.GONE);
        // The confirm button becomes visible in two places only: onCreate when SinValidacion is
        // true, or solicitarServicio after the service accepts the request.
        button_Confirmar.setVisibility(View.GONE);
    }
    /**
     * Loads the stored registration and, when a number exists and habilitado is true, opens the
     * screen the user last used and closes this one; otherwise it only fills the fields and the
     * registration form stays.
     */
    private void validaPreferencias(){
        // The file name and keys here must match those written by AgregarPreferencias, or a
        // registered user would see this form again.
        preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        pref_nro_telefono = preferencias.getString("telefono", "");
        pref_area = preferencias.getString("area", "");
        pref_telefonoCompleto = preferencias.getString("telefonoCompleto", "");
        _ultimaPantalla = preferencias.getString("ultimaPantalla", "");
        _movil = preferencias.getString("movil", null);
        pref_habilitado = preferencias.getBoolean("habilitado", false);
        //ultima pantalla ST, MAP (Mapa), CONVIAJE (Con viaje)
        if (pref_nro_telefono.length() > 0 && pref_habilitado ) {//si habilitado es verdadero
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Branch order matters: with GPS off and ultimaPantalla "ST", the first test fails and
            // the "ST" branch runs; with GPS on and "MAP", control falls through to the final
            // else, which also opens MapActivity but without the toast.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && (_ultimaPantalla.equals("MAP"))) {
                Intent intent = new Intent(this,MapActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP plus the finish() below keeps the registration screen
                // from staying under the next screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("telefono", pref_nro_telefono);
                intent.putExtra("area", pref_area);
                startActivity(intent);
                // The GPS-off toast is shown only below Android M.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    Toast.makeText(this, R.string._map_GPSApagado, Toast.LENGTH_SHORT).show();
                }
            } else if (_ultimaPantalla.equals("ST")) {
                // The CalleInterseccion resource picks between MainActivityEsquina and
                // MainActivity for the same extras.
                if (Boolean.parseBoolean(this.getResources().getString(R.string.CalleInterseccion))) {
                    Intent intent = new Intent(this,MainActivityEsquina.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("telefono", pref_nro_telefono);
                    intent.putExtra("area", pref_area);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("telefono", pref_nro_telefono);
                    intent.putExtra("area", pref_area);
                    startActivity(intent);
                }
            }else if(_ultimaPantalla.equals("CONVIAJE")){
                // Only this destination also receives the stored "movil" value, which may be null
                // if it was never saved.
                Intent intent = new Intent(this,ConViajeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("telefono", pref_nro_telefono);
                intent.putExtra("area", pref_area);
                intent.putExtra("movil", _movil);
                startActivity(intent);
                System.out.println("notificacion registro con viaje "+pref_area+pref_nro_telefono+_movil);
            } else {
                Intent intent = new Intent(this,MapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("telefono", pref_nro_telefono);
                intent.putExtra("area", pref_area);
                startActivity(intent);
            }
            // Runs for every branch above, so once a registered user is forwarded, this activity
            // never stays on screen.
            finish();
        }
    }

    /**
     * Saves the number entered in the form as the registration and opens the main flow; callers
     * are the confirm button (no-validation mode) and the OK button shown after a code is
     * accepted.
     */
    private void AgregarPreferencias(){
        try {
            preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("telefono", editText_nroTelefono.getText().toString());
            editor.putString("area", editText_area.getText().toString());
            // The full number joins area, the literal "15" and the number; for area "11" and
            // number "12345678" it stores "111512345678".
            editor.putString("telefonoCompleto", editText_area.getText().toString()+"15"+editText_nroTelefono.getText().toString());
            // Writing "ST" and habilitado=true makes the next launch of validaPreferencias forward
            // straight to the main screen instead of this form.
            editor.putString("ultimaPantalla", "ST");
            editor.putBoolean("habilitado", true);
            // apply() writes asynchronously, so the activity can start the next screen without
            // waiting for the disk.
            editor.apply();
            // principalMapa is checked before CalleInterseccion, so when it is true the map opens
            // no matter what CalleInterseccion says.
            if(Boolean.parseBoolean(this.getResources().getString(R.string.principalMapa))){
                Intent intent = new Intent(this,MapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("telefono", editText_nroTelefono.getText().toString());
                intent.putExtra("area", editText_area.getText().toString());
                startActivity(intent);
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    Toast.makeText(this,R.string._map_GPSApagado, Toast.LENGTH_SHORT).show();
                }
            }else {
                // Same choice between intersection and plain main screens as in
                // validaPreferencias, but the extras come from the form fields rather than from
                // stored preferences.
                if (Boolean.parseBoolean(this.getResources().getString(R.string.CalleInterseccion))) {
                    Intent intent = new Intent(this,MainActivityEsquina.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("telefono", editText_nroTelefono.getText().toString());
                    intent.putExtra("area", editText_area.getText().toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("telefono", editText_nroTelefono.getText().toString());
                    intent.putExtra("area", editText_area.getText().toString());
                    startActivity(intent);
                }
            }
            // Any exception thrown above is swallowed by the catch below, in which case this
            // activity stays open.
            finish();
        }catch(Exception e){
        }
    }
    /**
     * TextUtils.isEmpty rejects null and empty input before the platform email pattern is applied.
     */
    private static boolean isValidEmail(CharSequence target){
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Wires both buttons; the confirm button behaves differently depending on SinValidacion, read
     * again from resources on each click.
     */
    private void event_create(){
        button_Confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Boolean.parseBoolean(getResources().getString(R.string.SinValidacion))){
                    // In no-validation mode the number needs at least 6 characters and the area at
                    // least 2; for example area "11" with number "12345" is rejected here, even
                    // though the request button below accepts 5 digits.
                    if(editText_nroTelefono.length()>=6 && editText_area.length()>=2){
                        AgregarPreferencias();
                    }else{
                        AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                        alertDialog.setTitle(R.string._error);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getResources().getString(R.string._reg_nroTelefonoCorto));
                        alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }else {//esto esta si utiliza validacion
                    // A code shorter than 8 characters is rejected locally, without contacting the
                    // service.
                    if(editText_codigo.length()>=8){
                        // Connectivity is checked before starting the task, so an offline device
                        // gets a specific message instead of the generic service error.
                        if (!(Funciones.hayInternet(RegistrationActivity.this))) {
                            AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                            alertDialog.setTitle(R.string._error);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(getResources().getString(R.string._err_sin_internet));
                            alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }else{
                            // Parameter order (area, number, code) must match the order
                            // confirmarCodigo.doInBackground passes to ConfimarCodigo.
                            new confirmarCodigo().execute(editText_area.getText().toString(),editText_nroTelefono.getText().toString(),editText_codigo.getText().toString());//setear todas las preferencias en el AgregarPreferencias
                        }
                    }else{
                        AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                        alertDialog.setTitle(R.string._error);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getResources().getString(R.string._reg_longitudCodigo));
                        alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
         // Request flow: length check, then email check, then connectivity, and only then the
         // network call; each failure shows a non-cancelable dialog and stops.
         button_SolicitarServicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Verifica el numero de carecteres
                if(editText_nroTelefono.length()<5 || editText_area.length()<2){
                    // The number must have at least 5 characters and the area at least 2.
                    AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                    alertDialog.setTitle(R.string._error);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string._reg_nroTelefonoCorto));
                    alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    // Returning here keeps a short number from reaching the email and network
                    // steps.
                    return;
                }
                // Verifica si el email es valido
                String email = editText_mail.getText().toString().replace(" ","");
                if (!isValidEmail(email)){
                    AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                    alertDialog.setTitle(R.string._error);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string._reg_mailInvalido));
                    alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }else{
                    // Same connectivity guard as the confirm button, so a request is never started
                    // offline.
                    if (!(Funciones.hayInternet(RegistrationActivity.this))) {
                        AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                        alertDialog.setTitle(R.string._error);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getResources().getString(R.string._err_sin_internet));
                        alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }else{
                        // Parameter order (area, number, email) must match the order
                        // solicitarServicio passes to SolicitarServicio.
                        new solicitarServicio().execute(editText_area.getText().toString(),editText_nroTelefono.getText().toString(),email);
                    }
                }
            }
        });
    }
    /**
     * Calls the service's HelloWorld operation in the background and shows whatever text comes
     * back in a dialog titled with the error string.
     */
    public class HelloWorld extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            conexionServicioWebSOAP cSOAP = new conexionServicioWebSOAP(RegistrationActivity.this);
            // Runs off the main thread; the returned string is handed to onPostExecute on the UI
            // thread.
            return cSOAP.HelloWorld();
        }
        @Override
        protected  void onPostExecute(final String hw) {
            // The dialog shows the returned text as its message, so a null result gives an empty
            // message.
            AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
            alertDialog.setTitle(R.string._error);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(hw);
            alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            super.onPostExecute(hw);
        }
    }

    /**
     * Asks the web service to send a confirmation code for the given area, number and email; the
     * result is true, false, or null when the service gave no answer.
     */
    public class solicitarServicio extends AsyncTask<String, Void, Boolean> {
        /**
         * The progress dialog is created with the task, so each execute() call needs a new task
         * instance, as the click listener does.
         */
        ProgressDialog pd = new ProgressDialog(RegistrationActivity.this);
        @Override
        protected void onPreExecute(){
            // The dialog is made non-cancelable so the user cannot dismiss it with back while the
            // request is running.
            pd.setMessage(getString(R.string._reg_solicitando));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params){
            conexionServicioWebSOAP conexionServiciosWebSOAP = new conexionServicioWebSOAP(RegistrationActivity.this);
            // Runs on a background thread, so the blocking SOAP call does not freeze the form.
            return conexionServiciosWebSOAP.SolicitarServicio(params[0].toString(),params[1].toString(),params[2].toString());
        }
        @Override
        protected  void onPostExecute(final Boolean SolicitarServicio) {
            // The progress dialog is closed before any result dialog is shown.
            if(pd.isShowing() || pd!=null){pd.dismiss();}

            // Null is handled first; unboxing the Boolean below is safe only inside this branch.
            if(SolicitarServicio!=null){//existe conexion al WS
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle(R.string._aviso);//aviso
                // The same notice dialog is used for both answers, with only the message switched
                // between code sent and request failed.
                alertDialog.setMessage((SolicitarServicio)? getString(R.string._reg_recibiraCodigo):getString(R.string._reg_errorAlSolicitar));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                        }});
                alertDialog.show();
                // On success the phone and email fields are locked and the code row with the
                // confirm button replaces the request button, so the code is checked against the
                // data that was sent.
                if(SolicitarServicio){//se envio email
                    editText_area.setEnabled(false);
                    editText_nroTelefono.setEnabled(false);
                    editText_mail.setEnabled(false);
                    linearLayout_Codigo.setVisibility(View.VISIBLE);
                    button_Confirmar.setVisibility(View.VISIBLE);
                    button_SolicitarServicio.setVisibility(View.GONE);
                    editText_codigo.requestFocus();
                }
            }else{//no contesto el WebService
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle(R.string._error);//error
                alertDialog.setMessage(getString(R.string._errorConexionWS));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
            super.onPostExecute(SolicitarServicio);
        }
    }
    //Verfica si el codigo es correcto
    public class confirmarCodigo extends AsyncTask<String, Void, Boolean> {
        /**
         * Like solicitarServicio, this progress dialog belongs to a single task run.
         */
        ProgressDialog pd = new ProgressDialog(RegistrationActivity.this);
        @Override
        protected void onPreExecute(){
            pd.setMessage(getString(R.string._reg_verificandoCodigo));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params){
            conexionServicioWebSOAP conexionServiciosWebSOAP = new conexionServicioWebSOAP(RegistrationActivity.this);
            // Returns true when the code is accepted, false when rejected, and null when the
            // service did not answer.
            return conexionServiciosWebSOAP.ConfimarCodigo(params[0],params[1],params[2]);
        }
        @Override
        protected  void onPostExecute(final Boolean ConfimarCodigo) {
            // Closes the progress dialog before the result is shown.
            if(pd.isShowing() || pd!=null){pd.dismiss();}

            if(ConfimarCodigo!=null){//existe conexion al WS
                // A Builder is kept here, instead of create(), because the buttons added depend on
                // the answer.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegistrationActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(R.string._aviso);//aviso
                alertDialog.setMessage((ConfimarCodigo)? getString(R.string._reg_autorizado):getString(R.string._reg_errorCodigo));
                // An accepted code offers a single button; a rejected code offers a choice between
                // retrying the code and starting over with the email.
                if(ConfimarCodigo){//codigo autorizado
                    alertDialog.setNeutralButton(getString(R.string._ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The number is saved and the next screen opened only when the user
                            // taps OK, not when the answer arrives.
                            AgregarPreferencias();
                            dialog.dismiss();
                        }
                    });
                }else{
                    // Retrying the code only closes the dialog; the code field and locked contact
                    // fields stay as they are.
                    alertDialog.setPositiveButton(getString(R.string._reg_reingresarCodigo), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Going back to the email undoes what solicitarServicio did on success: it
                    // hides the code row and confirm button, clears the code, shows the request
                    // button again and unlocks the contact fields.
                    alertDialog.setNegativeButton(getString(R.string._reg_reingresarEmail), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            linearLayout_Codigo.setVisibility(View.GONE);
                            button_Confirmar.setVisibility(View.GONE);
                            editText_codigo.getText().clear();
                            button_SolicitarServicio.setVisibility(View.VISIBLE);
                            editText_area.setEnabled(true);
                            editText_nroTelefono.setEnabled(true);
                            editText_mail.setEnabled(true);
                            editText_mail.requestFocus();
                            dialog.dismiss();
                        }
                    });
                }
                // Non-cancelable, so the user has to pick one of the offered buttons.
                alertDialog.show();
            }else{//no contesto el WebService
                // A null result means the service did not answer; the form stays unchanged so the
                // user can try the same code again.
                AlertDialog alertDialog = new AlertDialog.Builder(RegistrationActivity.this).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle(R.string._error);//error
                alertDialog.setMessage(getString(R.string._errorConexionWS));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
            super.onPostExecute(ConfimarCodigo);
        }
    }
}
