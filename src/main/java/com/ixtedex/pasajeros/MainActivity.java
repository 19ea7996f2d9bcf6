/*
 * Runs the main ride-request screen, where a passenger types a street, house number and optional
 * corner, picks a locality and sends the request to a SOAP web service through background tasks.
 * At startup it reads the stored phone and area, pre-fills fields from the launching intent's
 * extras, and wires the widgets. It then queues one check for a recent trip and another for the
 * service state. The server's reply decides the next screen: confirmation, trip in progress,
 * update required or service status. A street name that the server reports as ambiguous can be
 * resolved by picking one of the offered streets before confirming again.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

public class MainActivity extends AppCompatActivity {

/**
 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. onCreate
 * sends both permissions under code 1.
 */
static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;


    //datos;
    EditText editText_calle,editText_altura,editText_esquina;
    /**
     * Locality selector, filled from localidades. Its current item is sent with requests and
     * passed to the street-help screen and the confirmation screen.
     */
    Spinner sp;
    String _pref_telefono;
    String _pref_area;
    String _pref_habilitado;

    /**
     * Street picked from the server's list of same-named streets. The next confirm consumes it and
     * resets it to null, so one pick applies to a single submission only.
     */
    CALLE_ALTURA calleDuplicadaSelected;
    /**
     * Localities split from a string resource on ", ". A resource such as "Centro, Norte" yields
     * two entries; with fewer than two, the spinner is disabled.
     */
    private String[] localidades;

    //MAPA
    ImageButton button_Mapa;

    //VARIABLES
    ImageButton button_Teclado_Esquina,button_Teclado_Calle;
    Button button_confirmar;
    ImageButton button_favoritos;
    LinearLayout layoutCalle,layoutAltura,layoutEsquina,layoutLocalidad;

    //version de la app
    String _version;


    //Para verificar sí tiene un viaje reciente
    Boolean _VerificarViaje;
    //variables recibidas desde la confirmación

    String _hLocalidad;
    String _hIdLocalidad;
    /**
     * Comment carried in from the launching intent. No field on this screen shows it; it is only
     * forwarded to AyudaCalle and Confirmacion so it survives the round trip.
     */
    String _hComentario;
    String _hCalle;
    String _hEsquina;
    String _hAltura;

    //Base de datos local
    BaseDeDatos bdd;

    //servicio desactivado
    RelativeLayout  servicioDesactivado; //El RelativeLayout completo
    ImageView ayuDes; //La imagen de ayuda
    FrameLayout globDes; //El FrameLayout que contiene la imagen del globo
    LinearLayout iconosDes;  //El LinearLayout que contiene los iconos
    ImageView ayuTel; //El icono del telefono

    //Mapa
    LocationManager locManager;
    /**
     * Starts true in onCreate and becomes false only when the location permission result is
     * denied. It gates the back-button route to the map, while the map button checks whether the
     * GPS provider is on instead.
     */
    Boolean _puedeUsarGPS;


    /**
     * When the principalMapa resource reads "true", going back opens the map screen, unless
     * location permission was refused. Either way, the default back handling and finish() still
     * run afterwards, so this screen closes in every case.
     */
    @Override
    public void onBackPressed(){

        if(Boolean.parseBoolean(getString(R.string.principalMapa))==true){
            if(_puedeUsarGPS==false){
                Toast.makeText(MainActivity.this, R.string._err_habilitarPermisoLocalizacion, Toast.LENGTH_LONG).show();
            }else{
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                // Tells the map screen not to run its own recent-trip check.
                intent.putExtra("verificaViaje", "false");
                startActivity(intent);
            }

        }
        super.onBackPressed();
        finish();
    }


    protected String _packageName;
    /**
     * Startup order matters here. Intent extras must be read before finds_views, which copies them
     * into the fields. The views and locManager must exist before event_create attaches listeners
     * to them. The two server checks are started last, once the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        _packageName = getPackageName();


        // Assumed true until a permission result says otherwise, because on older API levels no
        // runtime request is made.
        _puedeUsarGPS=true;

        //-----permiso Nuevo sistema android 6 o superior
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Runtime permissions apply from API 23 upward. If either location or storage is
            // missing, both are requested together.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }

        //obtener version para actualizar
        try
        {
            // Concatenating with "" turns a null versionName into the text "null" rather than a
            // null reference. The version string is sent to the server, which decides whether an
            // update is needed.
            _version = ""+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {

            Toast.makeText(this, R.string._err_obtenerVersion, Toast.LENGTH_LONG).show();
            // finish() only schedules the close, so the rest of onCreate still runs after this
            // toast.
            this.finish();
        }

        //PREFERENCIAS
        SharedPreferences preferences = getSharedPreferences("Preferencias",
                Context.MODE_PRIVATE);
        // Both values default to an empty string when nothing has been stored yet. They identify
        // the passenger in every server call and in every screen this activity starts.
        _pref_telefono =preferences.getString("telefono", "");
        _pref_area =preferences.getString("area", "");
        _VerificarViaje=true;
        // Three extras shape startup. "calle" pre-fills all five fields, including nulls.
        // "seleccionCalle" skips the trip check and overwrites only the fields that are present.
        // Any non-null "verificaViaje", even "false", also skips the trip check.
        if (getIntent() != null) {
            if(getIntent().getExtras()!=null) {
                if (getIntent().getExtras().getString("calle") != null) {
                    _hCalle = getIntent().getExtras().getString("calle");
                    _hAltura = getIntent().getExtras().getString("altura");
                    _hEsquina = getIntent().getExtras().getString("esquina");
                    _hComentario = getIntent().getExtras().getString("comentario");
                    _hLocalidad = getIntent().getExtras().getString("localidad");
                }

                // A return from the street-help screen: the trip check is skipped and focus later
                // moves to the house number field.
                if (getIntent().getExtras().getString("seleccionCalle") != null) {
                    _VerificarViaje = false;
                    if (getIntent().getExtras().getString("calle") != null) {
                        _hCalle = getIntent().getExtras().getString("calle");
                    }
                    if (getIntent().getExtras().getString("altura") != null) {
                        _hAltura = getIntent().getExtras().getString("altura");
                    }
                    if (getIntent().getExtras().getString("esquina") != null) {
                        _hEsquina = getIntent().getExtras().getString("esquina");
                    }
                    if (getIntent().getExtras().getString("comentario") != null) {
                        _hComentario = getIntent().getExtras().getString("comentario");
                    }
                    if (getIntent().getExtras().getString("localidad") != null) {
                        _hLocalidad = getIntent().getExtras().getString("localidad");
                    }

                }

                if (getIntent().getExtras().getString("verificaViaje") != null) {

                    _VerificarViaje = false;

                }

            }
        }

        // Records "ST" as the last screen shown, under the "ultimaPantalla" preference key.
        Guardar_preferencia_de_pantalla("ST");

        //------------------------------
        localidades = getString(R.string.agencia_localidad).split(", ");


        // Needs localidades and the _h fields already set, since it fills the spinner and
        // pre-fills the text fields from them.
        finds_views();

        // Only obtains the LocationManager. The map button later asks it whether the GPS provider
        // is enabled.
        comenzarLocalizacion();

        // Needs the spinner to have an adapter with a selected item, because the autocomplete
        // adapters are built from that item.
        event_create();
        // The database name and version both come from string resources; the version must parse as
        // an int or construction fails.
        bdd=new BaseDeDatos(getApplicationContext(),getResources().getString(R.string.DB_nombre), null, Integer.parseInt(getResources().getString(R.string.DB_version)));

        //verificando sí hay un viaje asignado
        if(_VerificarViaje==true) {
            // Starts a background call. If the server reports an active trip, this activity is
            // replaced by the trip screen.
            verificarSiTieneViajePedido();

        }
        // getIntent() is not null-checked here; the earlier block checks it before reading extras.
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("seleccionCalle") != null) {
            editText_altura.requestFocus();
        }

        // The reminder is shown only when the MensajeLaplata resource reads "true"; the dialog
        // itself also honours the stored "mostrarAviso" flag.
        if(Boolean.parseBoolean(getResources().getString(R.string.MensajeLaplata))==true){
            Mostrar_mensaje_calle_laPlata();
        }

        // execute() queues this task behind the trip check on the shared serial executor, so it
        // runs after that check completes.
        verificarEstadoServicio();


    }

    private void Mostrar_mensaje_calle_inter() {
//obtenemos la configuración sobre mostrarAviso 1
        SharedPreferences preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        String mostrarAviso = preferencias.getString("mostrarAviso", "1");

        if (mostrarAviso.equals("1") || mostrarAviso.length() < 1) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            //Seteamos o enviamos el mensaje al Dialog
            dialogBuilder.setMessage(getString(R.string._err_recuerdeIntersec))
                    .setTitle(R.string._importante)
                    .setPositiveButton(R.string._cerrar, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string._dlg_noVolverAMostrar, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            guardarNoMostrarMensaje();
                            dialog.cancel();
                        }

                        private void guardarNoMostrarMensaje() {
                            try {
                                SharedPreferences preferences = getSharedPreferences("Preferencias",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("mostrarAviso", "0");
                                editor.apply();
                            } catch (Exception e) {

                            }
                        }
                    });

            dialogBuilder.create().show();
        }
    }
    /**
     * Shows a reminder about corner entry unless the user chose "don't show again". A stored "0"
     * suppresses it; a missing key falls back to "1", and a stored empty string also shows it. The
     * key "mostrarAviso" is shared with the intersection reminder, so dismissing one suppresses
     * both.
     */
    private void Mostrar_mensaje_calle_laPlata() {
//obtenemos la configuración sobre mostrarAviso 1
        SharedPreferences preferencias = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        String mostrarAviso = preferencias.getString("mostrarAviso", "1");

        if (mostrarAviso.equals("1") || mostrarAviso.length() < 1) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            //Seteamos o enviamos el mensaje al Dialog
            dialogBuilder.setMessage(getString(R.string._err_recuerdeEsquinaLp))
                    .setTitle(R.string._importante)
                    .setPositiveButton(R.string._cerrar, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string._dlg_noVolverAMostrar, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            guardarNoMostrarMensaje();
                            dialog.cancel();
                        }

                        private void guardarNoMostrarMensaje() {
                            try {
                                SharedPreferences preferences = getSharedPreferences("Preferencias",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // Writing "0" makes every later check on this key skip the dialog.
                                // apply() writes asynchronously, and any exception is ignored,
                                // leaving the flag unchanged.
                                editor.putString("mostrarAviso", "0");
                                editor.apply();
                            } catch (Exception e) {

                            }
                        }
                    });

            dialogBuilder.create().show();
        }
    }

    /**
     * Only the system service is fetched here; no location updates are requested.
     */
    private void comenzarLocalizacion(){

        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }
    /**
     * Because both permissions were requested under code 1, the combined result lands in the first
     * case, where grantResults[0] is the fine-location result, since that permission comes first
     * in the request array. An empty result array, as when the request is interrupted, counts as a
     * denial.
     */
    @Override
    public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    _puedeUsarGPS=true;
                }
                else{
                    _puedeUsarGPS=false;
                    Toast.makeText(this, R.string._suv_vuelva_a_iniciar, Toast.LENGTH_LONG).show();
                }
                return;

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                }
                else{
                    Toast.makeText(this, R.string._suv_vuelva_a_iniciar, Toast.LENGTH_LONG).show();
                }
        }
    }



    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Every known item starts its screen and then falls through to the superclass call. An unknown
     * id returns true directly without reaching super. The contact, last-trip and status screens
     * receive the passenger's phone and area.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id)
        {

            case R.id.action_contacto:
                Intent intent = new Intent(getApplicationContext(), ContactoActivity.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area",_pref_area );
                startActivity(intent);
                break;

            case R.id.action_acercade:
                Intent intentAboutUs = new Intent(getApplicationContext(), AcercaDeActivity.class);
                startActivity(intentAboutUs);
                break;

            case R.id.action_ultimoviaje:
                // Reuses the intent variable declared in the contact case, which is in scope
                // because all cases share one switch block. "deDonde" tells the last-trip screen
                // which screen opened it.
                intent = new Intent(getApplicationContext(), DatosUltimoViajeActivity.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area",_pref_area );
                intent.putExtra("deDonde", "Std");
                startActivity(intent);
                break;

            case R.id.action_estado:
                Intent intentestado = new Intent(getApplicationContext(), Estado_servicio.class);
                intentestado.putExtra("telefono", _pref_telefono);
                intentestado.putExtra("area",_pref_area );
                startActivity(intentestado);
                break;

            case R.id.action_ayuda:
                Intent intenrAyuda = new Intent(getApplicationContext(), Activity_help.class);
                startActivity(intenrAyuda);
                break;

            case R.id.action_reservas:
                Intent intenrReservas = new Intent(getApplicationContext(), ReservasActivity.class);
                startActivity(intenrReservas);
                break;

            case R.id.action_token:
                Intent intentToken = new Intent(getApplicationContext(), TokenActivity.class);
                startActivity(intentToken);
                break;

            default:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends area then phone, in the order doInBackground reads params[0] and params[1].
     */
    private void verificarSiTieneViajePedido() {
        new tieneUnViajeReciente().execute(_pref_area,_pref_telefono);
    }


    /**
     * Asks the server whether this passenger already has a trip. A modal, non-cancellable progress
     * dialog is shown while the call runs, and it is dismissed in onPostExecute before the reply
     * is handled.
     */
    public class tieneUnViajeReciente extends AsyncTask<String, Void, Respuesta> {

        ProgressDialog pd;
        public tieneUnViajeReciente() {
            // constructor

            pd= new ProgressDialog(MainActivity.this);	}

        protected void onPreExecute() {
            // Pre Code
            pd.setMessage(getString(R.string._diag_aguardeViajeReciente));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }


        @Override
        protected Respuesta doInBackground(String... params) {
            // Do inBackground Code here
            conexionServicioWebSOAP conexion=new conexionServicioWebSOAP(MainActivity.this);
            // Runs off the UI thread. The "" prefix turns a null argument into the text "null"
            // instead of passing null on.
            return conexion.Obtener_viaje_reciente(""+params[0],""+params[1]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {

            if(pd.isShowing() || pd!=null)
            {
                pd.dismiss();
            }

            // A server error and an agency error are checked separately, so both dialogs can
            // appear at once. When either flag is set, the trip data in the reply is ignored.
            if(respuesta.getError_conexionServidor()  || respuesta.getErrorConexionAgencia()) {
                if (respuesta.getError_conexionServidor() ) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(R.string._error);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
                    alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                if (respuesta.getErrorConexionAgencia()) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog1.setTitle(R.string._error);
                    alertDialog1.setCancelable(false);
                    alertDialog1.setMessage(getResources().getString(R.string._errorConexionAgencia));
                    alertDialog1.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();
                }
            }else{
                // A trip number above zero means a trip exists. The passenger is sent to the trip
                // screen only when the trip is neither already taken nor negative; in any other
                // case they stay here to order a new one.
                if (respuesta.getNroViaje()>0) {
                    if(respuesta.getYaOcupado()==false && respuesta.getNegativo()==false) {
                        Intent intent = new Intent(MainActivity.this, ConViajeActivity.class);
                        intent.putExtra("esmapa", "0");
                        intent.putExtra("mensaje", respuesta.getTexto());
                        intent.putExtra("telefono", _pref_telefono);
                        intent.putExtra("area", _pref_area);
                        // Marks the trip screen as opened by this automatic check rather than by a
                        // completed request.
                        intent.putExtra("vinoAutomatico", true);

                        if (respuesta.getTieneMovil() == true) {
                            intent.putExtra("movil", respuesta.getMovil());
                        }

                        // CLEAR_TOP removes any activities above an existing ConViajeActivity
                        // instance; finish() then drops this screen so back does not return to the
                        // form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }

            }

            super.onPostExecute(respuesta);
        }
    }


    /**
     * Saves the given screen code under "ultimaPantalla". Any exception from the preference store
     * is swallowed, so a failed write just leaves the previous value.
     */
    private void Guardar_preferencia_de_pantalla(String preferencia){
        try {
            SharedPreferences preferences = getSharedPreferences("Preferencias",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ultimaPantalla", preferencia);
            editor.apply();

        }catch(Exception e){

        }

    }
    /**
     * Binds the widgets, fills the locality spinner, hides the service-off overlay and pre-fills
     * street, number, corner and locality from the values read in onCreate. It also sets the
     * keyboard type of the street and corner fields from one resource flag.
     */
    private void finds_views( ){

        /*ACTUALIZAR*/
        try
        {
            // Repeats the version lookup done in onCreate, with the same null-to-"null" conversion
            // and the same close on failure.
            _version = ""+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Toast.makeText(this, R.string._err_obtenerVersion, Toast.LENGTH_LONG).show();
            this.finish();
        }


        sp = findViewById(R.id.spinner1);
        // The adapter uses the custom row layout and the localidades array as its data.
        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.layout_spinner, localidades);
        sp.setAdapter(adapter);
        //Con una sola localidad no se puede cambiar
       if(sp.getCount()<2) {
            sp.setEnabled(false);
        }

        //TEMA servicio desactivado
        servicioDesactivado = findViewById(R.id.ayuda_Desactivado);
        // The overlay stays hidden unless the service-state check reports the service as offline.
        servicioDesactivado.setVisibility(View.GONE);
        //TEMA servicio desactivado


        button_confirmar= findViewById(R.id.button_confirmar);

        button_favoritos= findViewById(R.id.button_favorito);
        button_Teclado_Esquina= findViewById(R.id.imageButton_esquina);
        button_Teclado_Calle= findViewById(R.id.imageButton_calle);
        button_Mapa= findViewById(R.id.imageButtonMapa);

        //BUSQUEDA
        editText_calle = findViewById(R.id.EditText_calle);
        editText_altura = findViewById(R.id.EditText_altura);
        editText_esquina = findViewById(R.id.EditText_esquina);

        layoutCalle= findViewById(R.id.linearLayoutCalle);
        layoutAltura= findViewById(R.id.linearLayoutAltura);
        layoutEsquina=findViewById(R.id.linearLayoutEsquina);
        layoutLocalidad=findViewById(R.id.linearLayoutLocalidad);

        // Values that are null, because the extra was absent, leave the field empty.
        if(_hCalle!=null){
            editText_calle.setText(_hCalle);
        }

        if(_hAltura!=null) {
            if (_hAltura.length() > 0) {
                // The number is shown only if it parses as an int greater than zero, so "0" leaves
                // the field empty. A non-numeric value makes parseInt throw.
                if (Integer.parseInt(_hAltura) > 0) {
                    editText_altura.setText(_hAltura);
                }
            }
        }

        if(_hEsquina!=null){
            editText_esquina.setText(_hEsquina);
        }
        if(_hLocalidad!=null) {
            if (Boolean.parseBoolean(getString(R.string.utilizaLocalidad))==true) {

                // Looks up the position of the incoming locality text in the spinner's adapter,
                // only when the utilizaLocalidad resource reads "true".
                sp.setSelection(((ArrayAdapter<String>) sp.getAdapter()).getPosition(_hLocalidad));
            }
        }

        //configura el campo su es texto o nro.
        int tipo=InputType.TYPE_CLASS_TEXT;
        //true es es tipo texto
        if(Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto))==true) {
            // The same flag drives both calle and esquina, while altura keeps its layout type.
            tipo = InputType.TYPE_CLASS_TEXT;
        }else{
            // With the flag false, only digits can be typed, for cities whose streets are
            // numbered.
            tipo = InputType.TYPE_CLASS_NUMBER;
        }

        //true es es tipo texto
        editText_calle.setInputType(tipo);
        // Recomputes the same value from the same resource before applying it to the corner field.
        if(Boolean.parseBoolean(getResources().getString(R.string.campoCalleEsquina_es_Texto))==true) {
            tipo = InputType.TYPE_CLASS_TEXT;
        }else{
            tipo = InputType.TYPE_CLASS_NUMBER;
        }

        editText_esquina.setInputType(tipo);

    }



    /**
     * Attaches all listeners, including map, confirm, favourites, the two street-help buttons,
     * autocomplete and focus hints. It must run after finds_views, since every widget it touches
     * is bound there.
     */
    private void event_create()
    {

        button_Mapa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks whether the GPS provider is switched on, not whether permission was
                // granted. Only when it is on does this screen close and open the map.
                if(locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area",_pref_area );
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(MainActivity.this, "Encienda la ubicación", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //CONFIRMAR
        button_confirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the keyboard before any validation toast or progress dialog appears.
                Funciones.ocultarTeclado(getApplicationContext(),v);

                // Validation runs in a fixed order: street, then house number, then connectivity.
                // Only the first failure is reported, and the corner field is optional. The number
                // toast is positioned relative to the street field.
                if (editText_calle.getText().length()<=0) {
                    editText_calle.setHintTextColor(getResources().getColor(R.color.rojo_hint));
                    Toast toast1 = Toast.makeText(MainActivity.this, R.string._err_sin_calle, Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
                    toast1.show();
                }else if (editText_altura.getText().length()<=0) {
                    editText_altura.setHintTextColor(getResources().getColor(R.color.rojo_hint));
                    Toast toast1 = Toast.makeText(MainActivity.this, R.string._err_sin_altura, Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
                    toast1.show();
                }else if (!Funciones.hayInternet(getApplicationContext())) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog1.setTitle(R.string._error);
                    alertDialog1.setCancelable(false);
                    alertDialog1.setMessage(getResources().getString(R.string._err_sin_internet));
                    alertDialog1.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();

                }
                else{
                    // The last four arguments are the duplicate-street details: agency street id,
                    // number, agency locality id and prefix. They stay null unless a picked street
                    // still matches the typed text.
                    if(calleDuplicadaSelected==null){
                        //SE UTILIZA LA LOCALIDAD DEL SPINNER
                        new obtenerResultado().execute(_pref_area, _pref_telefono, generar_texto_a_enviar(), generar_texto_a_mostrar(), _version, ""+sp.getSelectedItem(),null,null,null,null);
                    }else{
                        // The pick counts only if the street text still equals the picked item's
                        // toString. If the user edited the text afterwards, the spinner locality
                        // is sent instead. Both branches clear the pick.
                        if(calleDuplicadaSelected.toString().equals(editText_calle.getText().toString())){
                            new obtenerResultado().execute(_pref_area, _pref_telefono, generar_texto_a_enviar(), generar_texto_a_mostrar(), _version, calleDuplicadaSelected.getLocalidad(),""+calleDuplicadaSelected.getIdEnAgencia(),""+editText_altura.getText().toString(),""+calleDuplicadaSelected.getIdLocalidadEnAgencia(),calleDuplicadaSelected.getPrefijo());
                            calleDuplicadaSelected=null;
                        }else{
                            new obtenerResultado().execute(_pref_area, _pref_telefono, generar_texto_a_enviar(), generar_texto_a_mostrar(), _version, ""+sp.getSelectedItem(),null,null,null,null);
                            calleDuplicadaSelected=null;
                        }

                    }
                }
            }
            // Builds the request text as street, then number, then " y " plus corner. For example,
            // "Calle 7", "450" and "Calle 50" give "Calle 7 450 y Calle 50". The length checks use
            // untrimmed text, so a number made only of spaces adds a trailing space.
            private String generar_texto_a_enviar() {
                String _texto_enviar = editText_calle.getText().toString().trim();

                if (editText_altura.getText().length() > 0) {
                    _texto_enviar += " " + editText_altura.getText().toString().trim();
                }
                if (editText_esquina.getText().length() > 0) {
                    _texto_enviar += " y " + editText_esquina.getText().toString().trim();
                }
                return _texto_enviar;
            }

            // Same layout as the request text, but street and corner are upper-cased and the
            // number is preceded by its label. This version is sent alongside the request text for
            // display.
            private String generar_texto_a_mostrar() {
                String _texto_a_mostrar = editText_calle.getText().toString().toUpperCase().trim();

                if (editText_altura.getText().length() > 0) {
                    _texto_a_mostrar += " N\ufffd " + editText_altura.getText().toString().trim();
                }
                if (editText_esquina.getText().length() > 0) {
                    _texto_a_mostrar += " y " + editText_esquina.getText().toString().toUpperCase().trim();
                }
                return _texto_a_mostrar;
            }

        });


        button_favoritos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Activity_favoritas.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area",_pref_area );
                startActivity(intent);

            }
        });

        /*Modificar calle*/
        button_Teclado_Calle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Opens the street-help screen for the street field ("calleNro" = "1"). All
                // current field values, the locality and the comment travel in the extras. This
                // screen finishes, so those extras are how the entered data survives.
                Intent intent = new Intent(MainActivity.this, AyudaCalle.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                intent.putExtra("calleNro", "1");
                intent.putExtra("calle", editText_calle.getText().toString());
                intent.putExtra("altura", editText_altura.getText().toString());
                intent.putExtra("esquina", editText_esquina.getText().toString());
                intent.putExtra("localidad", ""+sp.getSelectedItem());
                intent.putExtra("comentario", _hComentario);
                intent.putExtra("prellenado", "" + editText_calle.getText());
                // CLEAR_TOP with SINGLE_TOP reuses an existing AyudaCalle instance on top of the
                // stack instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
                finish();

            }
        });

        /*Ayuda Esquina*/
        button_Teclado_Esquina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(MainActivity.this, AyudaCalle.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                // Same as the street button, but marks the corner field ("2") and pre-fills the
                // help screen with the corner text.
                intent.putExtra("calleNro", "2");
                intent.putExtra("calle", editText_calle.getText().toString());
                intent.putExtra("altura", editText_altura.getText().toString());
                intent.putExtra("esquina", editText_esquina.getText().toString());
                intent.putExtra("localidad", ""+sp.getSelectedItem());
                intent.putExtra("comentario", _hComentario);
                intent.putExtra("prellenado", "" + editText_esquina.getText());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
                finish();

            }
        });


        editText_altura.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



            }
        });

        editText_esquina.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



            }
        });

        /*AUTOCOMPLETE CALLE*/
        AutoCompleteTextView completar = findViewById(R.id.EditText_calle);
        // The locality is read from the spinner once, while listeners are wired. Changing the
        // spinner later does not rebuild these adapters.
        Autocompletar adapter2 = new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString());
        completar.setAdapter(adapter2);

        completar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Choosing a suggestion moves the cursor on to the house number. A
                // duplicate-street reply later replaces this listener.
                editText_altura.requestFocus();


            }
        });


        completar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



            }
        });

        /*AUTOCOMPLETE ESQUINA*/
        AutoCompleteTextView completarEsquina = findViewById(R.id.EditText_esquina);
        // The corner field gets its own adapter instance, built from the same locality.
        Autocompletar adapter3 = new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString());
        completarEsquina.setAdapter(adapter3);

        completarEsquina.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });


        completar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {



            }
        });

        /*EstO es para que me avise si puede utilizar la ayuda con el teclado*/
        editText_calle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the hint each time the field gains focus, aligned with the street field.
                if (hasFocus) {
                    Toast toast3 = Toast.makeText(MainActivity.this, "Presione la lupa para ayuda", Toast.LENGTH_SHORT);
                    toast3.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
                    toast3.show();
                }
            }
        });

        editText_esquina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Toast toast4 = Toast.makeText(MainActivity.this, "Presione la lupa para ayuda", Toast.LENGTH_SHORT);
                    toast4.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
                    toast4.show();
                }
            }
        });




    }

    /**
     * Sends the typed address with the passenger and version data, then routes on the reply.
     * Server or agency errors show dialogs; otherwise the version and offline flags are handled
     * first. The reply then either asks for confirmation, reports an invalid address or
     * alternatives, or reports a recent trip and/or duplicate street names.
     */
    public class obtenerResultado extends AsyncTask<String, Void, Respuesta> {

        ProgressDialog pd;
        public obtenerResultado() {
            // constructor

            pd= new ProgressDialog(MainActivity.this);	}

        protected void onPreExecute() {
            // Pre Code
                pd.setMessage(getString(R.string._diag_aguardeSolitud));
                pd.show();
                pd.setCancelable(false);
            super.onPreExecute();
        }


        @Override
        protected Respuesta doInBackground(String... params) {
            // Do inBackground Code here
            conexionServicioWebSOAP conexion=new conexionServicioWebSOAP(MainActivity.this);
            // Indices 0 to 5 are forced to strings, so null becomes "null". Indices 6 to 9 are
            // passed through unchanged and may be null.
            return conexion.GuardarMsg_obtRespuesta(""+params[0], ""+params[1],""+params[2],""+params[3],""+params[4],""+params[5],params[6],params[7],params[8],params[9]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {

            if(pd.isShowing() || pd!=null)
            {
                pd.dismiss();
            }
            // Same split as the trip check, but the server-side failure is read from
            // getError_conexion.
            if(respuesta.getError_conexion()  || respuesta.getErrorConexionAgencia()) {
                if (respuesta.getError_conexion() ) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(R.string._error);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
                    alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                if (respuesta.getErrorConexionAgencia()) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog1.setTitle(R.string._error);
                    alertDialog1.setCancelable(false);
                    alertDialog1.setMessage(getResources().getString(R.string._errorConexionAgencia));
                    alertDialog1.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog1.show();
                }
            }else{

                // These response flags are checked one after another, not exclusively. A mandatory
                // update ends here; after an offline redirect the remaining checks still run.
                if (respuesta.getVersionIncorrecta()) {
                    // A mandatory update replaces this screen with the obsolete-version screen and
                    // returns. An optional one only shows a toast before the remaining flags are
                    // read.
                    if (respuesta.getActualizacionObligatoria() == true) {
                        Intent intent = new Intent(MainActivity.this, Activity_version_obsoleta.class);
                        intent.putExtra("direccion", respuesta.getURI());
                        startActivity(intent);
                        finish();
                        return;
                    } else {
                        Toast toast1 = Toast.makeText(MainActivity.this, R.string._act_version_antigua, Toast.LENGTH_LONG);
                        toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast1.show();
                    }

                }
                // Opens the status screen without finishing this one, so the checks below still
                // run and may start another screen on top.
                if(respuesta.getServicioOffLine()){
                    //Obtener estado
                    Intent intent = new Intent(MainActivity.this, Estado_servicio.class);
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area",_pref_area );
                    startActivity(intent);
                }
                // Confirmation takes priority. When the server asks for it, the invalid-address
                // and recent-trip branches are not reached.
                if(respuesta.getPedirConfirmacion()){
                    Intent intent = new Intent(MainActivity.this, Confirmacion.class);
                    intent.putExtra("direccion", respuesta.getTexto());
                    intent.putExtra("calle1", respuesta.getCalle1());
                    intent.putExtra("calle2", respuesta.getCalle2());
                    //SE UTILIZA LA LOCALIDAD DEL SPINNER
                    intent.putExtra("localidad", ""+sp.getSelectedItem());
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area",_pref_area );
                    intent.putExtra("comentario",_hComentario);
                    intent.putExtra("altura",editText_altura.getText().toString());
                    intent.putExtra("textoAliasMovil", respuesta.getDireccion());
                    intent.putExtra("abrLocalidad",respuesta.getAbrLocalidad());
                    // The reply's address text, the two streets, the house number and the locality
                    // abbreviation are forwarded; this screen then closes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }else if (respuesta.getDireccionInvalida() || respuesta.getCallesAlternativas()){
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(R.string._error);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(respuesta.getTexto());
                    alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                else {
                    // The recent-trip and duplicate checks are independent ifs, so both can act on
                    // the same reply.
                    if (respuesta.getViajeReciente()){
                        //Se guardó correctamente pero el cliente tiene un viaje reciente
                        Intent intent = new Intent(MainActivity.this, ConViajeActivity.class);
                        intent.putExtra("esmapa", "0");
                        intent.putExtra("mensaje", respuesta.getTexto());
                        intent.putExtra("telefono", _pref_telefono);
                        intent.putExtra("area",_pref_area );
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();

                    }
                    // Replaces the street field's suggestions with the server's list of same-named
                    // streets and opens the dropdown. Picking one stores it in
                    // calleDuplicadaSelected for the next confirm.
                    if (respuesta.getCallesDuplicadas()) {
                        AutoCompleteTextView completeCalle = findViewById(R.id.EditText_calle);
                        // The adapter rows are CALLE_ALTURA items. Their toString is what appears
                        // in the field and what the confirm step compares against the typed
                        // street.
                        final ArrayAdapter adapterCalle = new ArrayAdapter(getApplicationContext(),R.layout.renglon_autocompletar, respuesta.getListDuplicadas());
                        completeCalle.setAdapter(adapterCalle);
                        completeCalle.showDropDown();

                        completeCalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The cast relies on the list returned by getListDuplicadas
                                // holding CALLE_ALTURA items.
                                calleDuplicadaSelected=(CALLE_ALTURA) adapterCalle.getItem(position);

                            }
                        });
                        // Mostrar Toast
                        Toast toast1 = Toast.makeText(MainActivity.this, R.string._err_calle_duplicada, Toast.LENGTH_LONG);
                        toast1.setGravity(Gravity.CENTER_VERTICAL, 0, editText_calle.getTop());
                        toast1.show();

                    }
                }
            }
            super.onPostExecute(respuesta);
        }
    }

    /**
     * Arguments are area, phone and version, matching params[0] to params[2].
     */
    private void verificarEstadoServicio() {

        new obtenerEstadoServicio().execute(_pref_area, _pref_telefono, _version);
    }

    /**
     * Checks whether the service is running and whether this app version is still accepted, with a
     * blocking progress dialog during the call.
     */
    public class obtenerEstadoServicio extends AsyncTask<String, Void, Respuesta> {
        ProgressDialog pd;


        public obtenerEstadoServicio() {
            // constructor
            pd = new ProgressDialog(MainActivity.this);
        }

        protected void onPreExecute() {
            //Pre Code
            pd.setMessage(getString(R.string._ser_verificando));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }


        @Override
        protected Respuesta doInBackground(String... params) {
            // Do inBackground Code here
            conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(MainActivity.this);
            // Each argument is prefixed with "", so a null arrives as the text "null".
            return conexion.obtenerEstadoServicio("" + params[0], "" + params[1], "" + params[2]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {

            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }

            // Offline takes priority: when it is set, the version flags are not examined.
            if (respuesta.getServicioOffLine()) {

                ServicioDesactivado();

            }
                else if (respuesta.getVersionIncorrecta()) {
                    // A mandatory update closes this screen. An optional one shows a dialog that
                    // stays on this screen whichever button is pressed.
                    if (respuesta.getActualizacionObligatoria() == true) {
                        Intent intent = new Intent(MainActivity.this, Activity_version_obsoleta.class);
                        intent.putExtra("direccion", respuesta.getURI());
                        startActivity(intent);
                        finish();
                    }else{
                        AlertDialog alertDialog2 = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog2.setTitle("Actualizacion");
                        alertDialog2.setCancelable(false);
                        alertDialog2.setIcon(R.drawable.icono);//Aquí seleccionamos el icono
                        alertDialog2.setMessage("Hay una nueva versión disponible");
                        // "mas tarde" only closes the dialog.
                        alertDialog2.setButton("mas tarde", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog2.setButton2("actualizar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Builds the store listing address from this app's package name
                                // and pins the intent to the store app's package, so no chooser
                                // appears.
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                intent.setPackage("com.android.vending");
                                startActivity(intent);
                            }
                        });
                        alertDialog2.show();
                    }

                }

            super.onPostExecute(respuesta);
        }
    }

    //TEMA servicio desactivado
    private void ServicioDesactivado()
    {
        // Builds the service-off overlay. The balloon starts INVISIBLE, keeping its space, and the
        // icons start GONE. They are then revealed in timed steps after the overlay fades in.
        ayuDes = findViewById(R.id.ayudaMen_desactivado);
        globDes = findViewById(R.id.globo_Ayuda_desactivado);
        globDes.setVisibility(View.INVISIBLE);
        iconosDes = findViewById(R.id.ayuda_Icono_desactivado);
        iconosDes.setVisibility(View.GONE);
        ayuTel = findViewById(R.id.ayu_telefono);
        ayuTel.setOnClickListener(new View.OnClickListener() //ENVIA A LLAMAR
        {
            @Override
            public void onClick(final View view) {
                // ACTION_DIAL only opens the dialer with the help number filled in. The user still
                // places the call, so no call permission is needed.
                String uri = "tel: " + getString(R.string.ayuda_Telefono);
                Intent callto = new Intent(Intent.ACTION_DIAL);
                callto.setData(Uri.parse(uri));
                startActivity(callto);
            }
        });
        //----ahora mostramos el aviso con un efecto---
        servicioDesactivado.setVisibility(View.VISIBLE);
        // The fade and the slide from the left start together when the overlay appears.
        servicioDesactivado.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));//El efecto es que se vaya activando de a poco
        ayuDes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lefttoright));//La imagen primero entra desde la izquierda
        // Timing: at 750 ms the balloon appears and the keyboard is hidden. 500 ms after that,
        // 1250 ms in total, the icons fade in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay's window token is used to close any open soft keyboard.
                globDes.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).//Oculta el teclado si estaba abierto
                        hideSoftInputFromWindow(servicioDesactivado.getWindowToken(), 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//Se muestran los iconos con un efecto
                        iconosDes.setVisibility(View.VISIBLE);
                        iconosDes.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadein));
                    }

                }, 500);
            }
        }, 750);
    }
    //TEMA servicio desactivado


}
