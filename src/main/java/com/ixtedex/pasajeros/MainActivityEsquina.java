/*
 * Lets the user type a street, one or two cross streets and a locality, sends that address text to
 * a SOAP web service, and moves to the next screen based on the reply. onCreate reads the stored
 * phone and area from preferences, takes prefill values from the launching intent, starts a
 * recent-trip lookup, binds the views and listeners, and then checks service status and app
 * version. Each network call runs in an AsyncTask inner class that shows a non-cancelable progress
 * dialog, calls conexionServicioWebSOAP in the background, and reads the returned Respuesta on the
 * UI thread. The phone, area and field values move between screens as intent extras under the same
 * keys that onCreate reads back.
 */
package com.ixtedex.pasajeros;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * Screen state lives in fields: the stored phone and area, the version name, the prefill values
 * from the launching intent, and the views found in finds_views. The inner AsyncTasks read these
 * fields directly when their work returns.
 */
public class MainActivityEsquina extends AppCompatActivity {

    EditText editText_calle,editText_esquina,editText_esquina2;
    LinearLayout layoutCalle, layoutEsquina2, layoutEsquina ,iconosDes,layoutLocalidad;
    Button button_solicitar;
    ImageButton button_favoritos,button_Mapa,button_Teclado_Esquina,button_Teclado_Esquina2,button_Teclado_Calle;
   ImageView ayuMail,ayuTel,ayuUbi,ayuWha,ayuDes;
    RelativeLayout servicioDesactivado;
    FrameLayout globDes;
    BaseDeDatos bdd;

    /**
     * True unless the launching intent carried a seleccionCalle extra, and it decides whether
     * onCreate runs the recent-trip lookup a second time.
     */
    Boolean _VerificarViaje;

    String _pref_telefono;
    String _pref_area;
    /**
     * Version name from the package manager, set in finds_views and sent with every status check
     * and address request.
     */
    String _version;
    String _Localidad;
    /**
     * Values from the launching intent that prefill the three street fields and preselect the
     * locality. They stay null when no matching extra arrives.
     */
    String _hLocalidad,_hEsquina2,_hEsquina,_hCalle,_pref_habilitado,_hIdLocalidad;

    /**
     * The selected item, converted to text, is the locality sent with the request and passed to
     * the helper and confirmation screens.
     */
    Spinner sp; // Localidades

    /**
     * Locality names from the agencia_localidad resource, split on a comma followed by one space.
     * For example, "A, B" gives two entries, while "A,B" stays as one entry.
     */
    private String[] localidades;

    @Override
    public void onBackPressed() {
        // Boolean.parseBoolean accepts only "true", ignoring case. Any other resource text skips
        // the map screen, and back just closes this screen.
        if (Boolean.parseBoolean(this.getString(R.string.principalMapa))) {
            Intent iInicio = new Intent(getApplicationContext(), MapActivity.class);
            iInicio.putExtra("telefono", this._pref_telefono);
            iInicio.putExtra("area", this._pref_area);
            // verificaViaje is sent as the string "false", not as a boolean extra.
            iInicio.putExtra("verificaViaje", "false");
            startActivity(iInicio);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_esquina) ;
        // This must run before finds_views, which builds the spinner adapter from this array.
        localidades = this.getString(R.string.agencia_localidad).split(", ");

        // Phone and area default to empty strings when nothing is stored yet, and those empty
        // values are still sent to the service.
        SharedPreferences preferences = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        _pref_telefono = preferences.getString("telefono", "");
        _pref_area = preferences.getString("area", "");
        _VerificarViaje=true;

        if (getIntent() != null && getIntent().getExtras() != null) {

            // When a telefono extra is present, the same two preferences are read again. The value
            // of the extra itself is not copied.
            if(getIntent().getExtras().getString("telefono") != null) {
                _pref_telefono = preferences.getString("telefono", "");
                _pref_area = preferences.getString("area", "");
            }
            // A calle extra copies all four location extras at once. Any of them that is missing
            // becomes null and is then skipped by the prefill checks in finds_views.
            if(getIntent().getExtras().getString("calle") != null) {
               this._hCalle=getIntent().getExtras().getString("calle");
               this._hEsquina2=getIntent().getExtras().getString("esquina2");
               this._hEsquina=getIntent().getExtras().getString("esquina");
               this._hLocalidad=getIntent().getExtras().getString("localidad");
            }
            // A seleccionCalle extra turns off the second recent-trip lookup and copies each
            // location extra only when it is present, so values set by the block above are kept.
            if(getIntent().getExtras().getString("seleccionCalle") != null) {
                this._VerificarViaje=false;
                if(getIntent().getExtras().getString("calle") != null) { this._hCalle=getIntent().getExtras().getString("calle"); }
                if(getIntent().getExtras().getString("esquina2") != null) { this._hEsquina2=getIntent().getExtras().getString("esquina2"); }
                if(getIntent().getExtras().getString("esquina") != null) { this._hEsquina=getIntent().getExtras().getString("esquina"); }
                if(getIntent().getExtras().getString("localidad") != null) { this._hLocalidad=getIntent().getExtras().getString("localidad"); }
            }
         }
        // Starts the recent-trip lookup before any view is found. Its result arrives later on the
        // UI thread, after onCreate has returned.
        verificarSiTieneViajePedido();
        // finds_views must run before event_create, because event_create attaches listeners to the
        // views that finds_views stores.
        finds_views();
        event_create();
        // The database name and version come from string resources, so DB_version must hold an
        // integer string or Integer.parseInt throws here.
        this.bdd = new BaseDeDatos(this.getApplicationContext(), getResources().getString(R.string.DB_nombre), null, Integer.parseInt(getResources().getString(R.string.DB_version)));
        if (this._VerificarViaje) { verificarSiTieneViajePedido(); }
        this.Mostrar_mensaje_calle_inter();
        // The status check runs last. Its reply may replace this screen with the obsolete-version
        // screen or overlay the service-disabled panel.
        verificarEstadoServicio();
    }

    private void Mostrar_mensaje_calle_inter() {
        SharedPreferences preferences = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        String preferencia =preferences.getString("mostrarAviso", "1");
        // A missing preference defaults to "1", so the reminder shows on first launch. The "0"
        // written by the negative button, or any other non-empty value, suppresses it.
        if (preferencia.equals("1") || preferencia.length() < 1) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Recuerde siempre ingresar una intersección")
                    .setTitle("Importante !")
                    .setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setNegativeButton("No volver a mostrar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    guardarNoMostrarMensaje();
                    dialog.cancel();
                }

                // A failure while writing the preference is swallowed, so the reminder appears
                // again on the next creation.
                private void guardarNoMostrarMensaje() {
                    try {
                        SharedPreferences.Editor editor = getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
                        editor.putString("mostrarAviso", "0");
                        editor.apply();
                    } catch (Exception ex) {
                    }
                }
            });
            builder1.create();
            builder1.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_acercade:
                Intent intentAcercade = new Intent(getApplicationContext(), AcercaDeActivity.class);
                startActivity(intentAcercade);
                break;
            case R.id.action_ayuda:
                Intent intentAyuda = new Intent(getApplicationContext(), Activity_help.class);
                startActivity(intentAyuda);
                break;
            case R.id.action_contacto:
                Intent intentContactanos = new Intent(getApplicationContext(), ContactoActivity.class);
                // The contact, status and last-trip screens receive phone and area as extras. The
                // about, help, reservations and token screens receive none.
                intentContactanos.putExtra("telefono", this._pref_telefono);
                intentContactanos.putExtra("area", this._pref_area);
                startActivity(intentContactanos);
                break;
            case R.id.action_estado:
                Intent intentEstado = new Intent(getApplicationContext(), Estado_servicio.class);
                intentEstado.putExtra("telefono", this._pref_telefono);
                intentEstado.putExtra("area", this._pref_area);
                startActivity(intentEstado);
                break;
            case R.id.action_reservas:
                Intent intentReservas = new Intent(getApplicationContext(), ReservasActivity.class);
                startActivity(intentReservas);
                break;

            case R.id.action_token:
                Intent intentTokken = new Intent(getApplicationContext(), TokenActivity.class);
                startActivity(intentTokken);
                break;
            case R.id.action_ultimoviaje:
                Intent intentUltimoViaje = new Intent(getApplicationContext(), DatosUltimoViajeActivity.class);
                intentUltimoViaje.putExtra("telefono", this._pref_telefono);
                intentUltimoViaje.putExtra("area", this._pref_area);
                intentUltimoViaje.putExtra("deDonde", "Std");
                startActivity(intentUltimoViaje);
                break;
            default:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Passes area first and phone second, the order tieneUnViajeReciente forwards to
     * Obtener_viaje_reciente.
     */
    private void verificarSiTieneViajePedido() {
        new tieneUnViajeReciente().execute(this._pref_area,this._pref_telefono);
    }

    private void finds_views() {
        try {
            // If the lookup fails, finish is called, but the remaining view setup below still runs
            // and _version stays null.
            this._version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName+""; // obtengo la version del APK del manifest
        } catch (PackageManager.NameNotFoundException _e) {
            Toast.makeText(this,R.string._err_obtenerVersion,Toast.LENGTH_LONG).show();
            this.finish();
        }



        this.sp = findViewById(R.id.spinner1);
        sp.setBackgroundColor(getResources().getColor(R.color.gris_campos));
        // Raw ArrayAdapter over the localidades array, with each row inflated from layout_spinner.
        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.layout_spinner,localidades);
        sp.setAdapter(adapter);

        // With only one locality there is nothing to choose, so the spinner is shown disabled.
        if (sp.getCount() < 2) { sp.setEnabled(false); }

        servicioDesactivado = findViewById(R.id.ayuda_Desactivado);
        // The service-disabled panel starts hidden and is made visible again only by
        // ServicioDesactivado.
        servicioDesactivado.setVisibility(View.GONE);

        button_solicitar = findViewById(R.id.button_confirmar);
        button_favoritos =  findViewById(R.id.button_favorito);
        button_Mapa =  findViewById(R.id.imageButtonMapa);

        button_Teclado_Esquina = findViewById(R.id.imageButton_esquina);
        button_Teclado_Esquina2 = findViewById(R.id.imageButton_esquina2);
        button_Teclado_Calle = findViewById(R.id.imageButton_calle);



        editText_calle = findViewById(R.id.EditText_calle);
        editText_esquina = findViewById(R.id.EditText_esquina);
        editText_esquina2 = findViewById(R.id.EditText_esquina2);

        layoutCalle = findViewById(R.id.linearLayoutCalle);
        layoutEsquina2 = findViewById(R.id.linearLayoutEsquina2);
        layoutEsquina = findViewById(R.id.linearLayoutEsquina);
        layoutLocalidad = findViewById(R.id.linearLayoutLocalidad);


        // Prefill comes from the intent values read in onCreate. Fields with no value keep their
        // layout text.
        if (this._hCalle != null ) { editText_calle.setText(this._hCalle); }
        if (this._hEsquina2 != null ) { editText_esquina2.setText(this._hEsquina2); }
        if (this._hEsquina != null ) { editText_esquina.setText(this._hEsquina); }

        // The locality is preselected only when utilizaLocalidad parses as true. getPosition
        // compares with equals, so the extra must match an array entry exactly.
        if (this._hLocalidad != null) {
            if (Boolean.parseBoolean(this.getString(R.string.utilizaLocalidad))) {
                sp.setSelection(((ArrayAdapter) sp.getAdapter()).getPosition(this._hLocalidad));
            }
        }
    }


    /**
     * Attaches the listeners for the send button, the map and favourites buttons, the three field
     * buttons, autocompletion on the street fields, and the focus hints.
     */
    private void event_create() {

        //EVENTOS
        button_solicitar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OCULTAR TECLADO
                Funciones.ocultarTeclado(getApplicationContext(), v);

                // Validation checks the street first and then the first cross street; the second
                // cross street is optional. Lengths are measured on untrimmed text, so a field
                // holding only spaces passes.
                if (editText_calle.getText().length() <= 0) {
                    Toast _toast = Toast.makeText(MainActivityEsquina.this,R.string._err_sin_calle,Toast.LENGTH_SHORT);
                    // The toast is centred vertically and shifted by the street field's top offset
                    // in pixels.
                    _toast.setGravity(Gravity.CENTER_VERTICAL, 0,editText_calle.getTop());
                    _toast.show();
                    return;
                }else {
                    if (editText_esquina.getText().length() <= 0) {
                        Toast _toast2 = Toast.makeText(MainActivityEsquina.this,R.string._err_sin_nro_o_inter,Toast.LENGTH_SHORT);
                        _toast2.setGravity(Gravity.CENTER_VERTICAL, 0,editText_calle.getTop());
                        _toast2.show();
                        return;
                    }
                }

                // Without a connection only the alert is shown and nothing is sent.
                if( ! Funciones.hayInternet(getApplicationContext())) {
                    // Non-cancelable, so the OK button is the only way to close it.
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivityEsquina.this).create();
                    alertDialog.setTitle(R.string._error);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string._err_sin_internet));
                    alertDialog.setButton(getResources().getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    return;
                }

                // Arguments are area, composed address text, phone, version and the selected
                // locality as text. obtenerResultado forwards them in this order.
                new obtenerResultado().execute(_pref_area,generar_texto_a_enviar(),_pref_telefono,_version,sp.getSelectedItem()+"");
            }

            // Builds the address text from trimmed fields. For example, Calle 12, Calle 5 and
            // Calle 7 give "Calle 12 e/ Calle 5 y Calle 7"; with no second cross street the result
            // is "Calle 12 y Calle 5".
            private String generar_texto_a_enviar() {
                String _respuesta,_separador;

                _separador = " y ";

                // The separator becomes " e/ " only when both cross streets have text. The
                // validation above already ensures the first one is filled when this runs.
                if ( editText_esquina.getText().length() > 0 && editText_esquina2.getText().length() > 0 ) {
                    _separador = " e/ ";
                }
                _respuesta = editText_calle.getText().toString().trim();

                if(editText_esquina.getText().length() > 0) {
                    _respuesta = _respuesta + _separador + editText_esquina.getText().toString().trim();
                }

                if( editText_esquina2.getText().length() > 0) {
                    _respuesta = _respuesta + " y " + editText_esquina2.getText().toString().trim();
                }
                return _respuesta;
            }
        });

        // The map button replaces this screen: the map screen receives phone and area, and this
        // activity finishes.
        button_Mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                startActivity(intent);
                finish();
            }
        });

        // Favourites open on top of this screen, which stays in the back stack.
        button_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Activity_favoritas.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                startActivity(intent);
            }
        });

        button_Teclado_Calle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The BotonCalleEsquina_muestraAyuda resource picks the behaviour. False toggles
                // the field between numeric and text keyboards; true opens the AyudaCalle helper.
                if(Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)) == false) {
                    // The input type is flipped first and then read back, so the icon shows the
                    // mode the next press switches to: abc while numeric, 123 while text. A layout
                    // type with extra flags is not equal to TYPE_CLASS_NUMBER, so the first press
                    // sets it to numeric.
                    editText_calle.setInputType((editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER));
                    button_Teclado_Calle.setImageResource((editText_calle.getInputType() == InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 : R.drawable.n123_16));
                }else {
                    Intent intent = new Intent(MainActivityEsquina.this, AyudaCalle.class);
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area", _pref_area);
                    // calleNro "1" marks the street field. The current values of all three fields
                    // and the locality go along under the keys onCreate reads back.
                    intent.putExtra("calleNro", "1");
                    intent.putExtra("calle", editText_calle.getText().toString());
                    intent.putExtra("esquina2", editText_esquina2.getText().toString());
                    intent.putExtra("esquina",  editText_esquina.getText().toString());
                    intent.putExtra("localidad",  sp.getSelectedItem()+"");
                     // If AyudaCalle is already in the task, the screens above it are cleared and
                     // it receives this intent instead of a new instance being created. This
                     // screen then finishes.
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        button_Teclado_Esquina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)) == false) {
                    editText_esquina.setInputType((editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER));
                    button_Teclado_Esquina.setImageResource((editText_esquina.getInputType() == InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 : R.drawable.n123_16));
                }
                else {
                    Intent intent = new Intent(MainActivityEsquina.this, AyudaCalle.class);
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area", _pref_area);
                    // Same helper launch as the street button, but marked with calleNro "2".
                    intent.putExtra("calleNro", "2");
                    intent.putExtra("calle", editText_calle.getText().toString());
                    intent.putExtra("esquina2", editText_esquina2.getText().toString());
                    intent.putExtra("esquina",  editText_esquina.getText().toString());
                    intent.putExtra("localidad",  sp.getSelectedItem()+"");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        button_Teclado_Esquina2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Boolean.parseBoolean(getResources().getString(R.string.BotonCalleEsquina_muestraAyuda)) == false) {
                    editText_esquina2.setInputType((editText_esquina2.getInputType() == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER));
                    button_Teclado_Esquina2.setImageResource((editText_esquina2.getInputType() == InputType.TYPE_CLASS_NUMBER ? R.drawable.aabc_16 : R.drawable.n123_16));
                }else {
                    Intent intent = new Intent(MainActivityEsquina.this, AyudaCalle.class);
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area", _pref_area);
                    // The second cross street also sends calleNro "2", so the helper gets the same
                    // marker as for the first cross street.
                    intent.putExtra("calleNro", "2");
                    intent.putExtra("calle", editText_calle.getText().toString());
                    intent.putExtra("esquina2", editText_esquina2.getText().toString());
                    intent.putExtra("esquina",  editText_esquina.getText().toString());
                    intent.putExtra("localidad",  sp.getSelectedItem()+"");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // EditText_calle must be an AutoCompleteTextView in the layout for this assignment to work.
        // The suggestions adapter is built for the locality selected at this moment and is not
        // rebuilt when the spinner changes later.
        AutoCompleteTextView completarCalle = findViewById(R.id.EditText_calle);
        // Street suggestions come from Autocompletar, built with the application context and the
        // locality text. sp.getSelectedItem() must not be null here, or toString throws.
        ArrayAdapter adapterCarga = new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString());
        completarCalle.setAdapter(adapterCarga);
        completarCalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a street suggestion moves focus to the first cross street, which in turn
                // shows the hint toast.
                editText_esquina.requestFocus();
            }
        });
        completarCalle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The second cross street gets its own Autocompletar instance, also tied to the locality
        // selected at this moment.
        AutoCompleteTextView completarEsquina2 = findViewById(R.id.EditText_esquina2);
        Autocompletar adapterCarga2 = new Autocompletar(getApplicationContext(), sp.getSelectedItem().toString());
        completarEsquina2.setAdapter(adapterCarga2);
        completarEsquina2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion for the second cross street keeps focus on that same field.
                editText_esquina2.requestFocus();
            }
        });
        completarCalle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The same view is fetched again and given the same adapter. Its item listener replaces
        // the one set above with an empty one, so picking a suggestion no longer requests focus.
        AutoCompleteTextView completarEsquina2Bis = findViewById(R.id.EditText_esquina2);
        completarEsquina2Bis.setAdapter(adapterCarga2);
        completarEsquina2Bis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        completarCalle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Each of the three fields shows the magnifier hint toast whenever it gains focus,
        // including focus moved there by the suggestion listener.
        editText_calle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {mostrar_cartel_ayuda();}
            }
        });

        editText_esquina2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {mostrar_cartel_ayuda();}
            }
        });

        editText_esquina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {mostrar_cartel_ayuda();}
            }
        });

    }

    /**
     * The hint text is written inline and is positioned with the same vertical offset as the
     * validation toasts.
     */
    private void mostrar_cartel_ayuda() {
        Toast _toast = Toast.makeText(this,"Presione la lupa para ayuda",Toast.LENGTH_SHORT);
        _toast.setGravity(Gravity.CENTER_VERTICAL, 0,editText_calle.getTop());
        _toast.show();
    }

    /**
     * Arguments are area, phone and version, the order obtenerEstadoServicio forwards them.
     */
    private void verificarEstadoServicio() {
        new obtenerEstadoServicio().execute(_pref_area,_pref_telefono,this._version);
    }


    /**
     * Reveals the service-disabled panel in stages. The panel fades in while the helper image
     * slides in from the left; the balloon appears 750 ms later with the keyboard hidden; the
     * contact icons fade in 500 ms after that, 1250 ms from the start.
     */
    private void ServicioDesactivado() {

        ayuDes = findViewById(R.id.ayudaMen_desactivado);

        globDes = findViewById(R.id.globo_Ayuda_desactivado);
        // The icons take no space until they are revealed.
        globDes.setVisibility(View.INVISIBLE);
        iconosDes = findViewById(R.id.ayuda_Icono_desactivado);
        iconosDes.setVisibility(View.GONE);

        ayuMail = findViewById(R.id.ayu_mail);
        ayuTel = findViewById(R.id.ayu_telefono);
        ayuUbi = findViewById(R.id.ayu_ubicacion);
        ayuWha = findViewById(R.id.ayu_whatsapp);


        // The phone icon opens the dialer with the ayuda_Telefono number filled in. ACTION_DIAL
        // does not place the call, so no call permission is needed.
        ayuTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel: " + getString(R.string.ayuda_Telefono);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                MainActivityEsquina.this.startActivity(intent);
            }
        });



        servicioDesactivado.setVisibility(View.VISIBLE);
        servicioDesactivado.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));

        ayuDes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lefttoright));

        // Handler() with no looper argument binds to the current thread's looper. Called here from
        // onPostExecute, that is the UI thread, so both delayed runnables run there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                globDes.setVisibility(View.VISIBLE);
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(servicioDesactivado.getWindowToken(), 0);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The icons change from GONE to VISIBLE, so the layout reflows to make
                        // room for them as they fade in.
                        iconosDes.setVisibility(View.VISIBLE);
                        iconosDes.startAnimation(AnimationUtils.loadAnimation(MainActivityEsquina.this, R.anim.fadein));
                    }
                }, 500);
            }
        }, 750);

    }

    /**
     * Lookup started from onCreate. It opens the current-trip screen automatically when the reply
     * passes the pending checks; otherwise this screen is left as it is.
     */
    public class tieneUnViajeReciente extends AsyncTask<String,Void,Respuesta> {

        ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);
        String _NroTelefono;
        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._diag_aguardeViajeReciente));
            pd.show();
            // Made non-cancelable after show, so back cannot dismiss it while the request runs.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Respuesta doInBackground(String... strings) {
            conexionServicioWebSOAP con = new conexionServicioWebSOAP(MainActivityEsquina.this);
            _NroTelefono = strings[0]+"";
            // Both arguments get +"" appended, so a null area or phone is sent as the text "null".
            return con.Obtener_viaje_reciente(strings[0]+"",strings[1]+"");
        }

        @Override
        protected void onPostExecute(Respuesta resultado) {
            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }

            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivityEsquina.this).create();
            alertDialog.setButton(getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Solo abre el viaje si sigue pendiente
            if (  resultado.getNroViaje() > 0 &&  ! resultado.getYaOcupado() &&  ! resultado.getNegativo()) {
                // All three checks must pass: trip number above zero, getYaOcupado false and
                // getNegativo false. A trip number of zero or less leaves this screen unchanged
                // without any message.
                Intent intent = new Intent(MainActivityEsquina.this, ConViajeActivity.class);
                intent.putExtra("mensaje", resultado.getTexto());
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                intent.putExtra("vinoAutomatico",true);
                // The movil extra is added only when getTieneMovil is true.
                if(resultado.getTieneMovil()) {
                    intent.putExtra("movil", resultado.getMovil());
                }
                // With CLEAR_TOP alone, an existing ConViajeActivity in the task is recreated and
                // the screens above it are cleared. This screen is not finished here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onPostExecute(resultado);
        }
    }

    /**
     * Same request as tieneUnViajeReciente, but every outcome that does not open the trip screen
     * is reported in an error dialog.
     */
    public class obtenerViajeReciente extends AsyncTask<String,Void,Respuesta> {

        ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);
        String _NroTelefono;
        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._diag_aguardeViajeReciente));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Respuesta doInBackground(String... strings) {
            conexionServicioWebSOAP con = new conexionServicioWebSOAP(MainActivityEsquina.this);
            _NroTelefono = strings[0]+"";
            return con.Obtener_viaje_reciente(strings[0]+"",strings[1]+"");
        }

        @Override
        protected void onPostExecute(Respuesta resultado) {
            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }

            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivityEsquina.this).create();
            alertDialog.setButton(getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Outcomes are checked in order: getNoHayPedidoRealizado, getNegativo, getYaOcupado,
            // then a positive trip number. For example, a reply with both getNegativo and
            // getYaOcupado true shows only the _vr_ViajeNegativo message. A reply matching none of
            // them falls back to the no-trip message.
            if (resultado.getNoHayPedidoRealizado()) {
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._vr_No_hay_viaje));
                alertDialog.show();
            } else if (resultado.getNegativo()) {
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._vr_ViajeNegativo));
                alertDialog.show();
            } else if (resultado.getYaOcupado()) {
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._vr_ViajeOcupado));
                alertDialog.show();
            } else if (resultado.getNroViaje() > 0) {
                Intent intent = new Intent(MainActivityEsquina.this, ConViajeActivity.class);
                intent.putExtra("mensaje", resultado.getTexto());
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                intent.putExtra("vinoAutomatico",true);
                if(resultado.getTieneMovil()) {
                    intent.putExtra("movil", resultado.getMovil());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._vr_No_hay_viaje));
                alertDialog.show();
            }
            super.onPostExecute(resultado);
        }
    }

    /**
     * Status check run from onCreate. Its reply can overlay the disabled panel, force the
     * obsolete-version screen, or offer an optional update.
     */
    public class obtenerEstadoServicio extends AsyncTask<String,Void,Respuesta> {

        ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._ser_verificando));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Respuesta doInBackground(String... strings) {
            conexionServicioWebSOAP con = new conexionServicioWebSOAP(MainActivityEsquina.this);
            // Argument order is area, phone, version as passed by verificarEstadoServicio. A null
            // version is sent as the text "null".
            return con.obtenerEstadoServicio(strings[0]+"",strings[1]+"",strings[2]+"");
        }

        @Override
        protected void onPostExecute(Respuesta resultado) {
            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }
            // Offline takes priority: when the service is off, the version fields are not
            // examined.
            if (resultado.getServicioOffLine()) { ServicioDesactivado(); }
            else {
                if (resultado.getVersionIncorrecta()) {
                    // A mandatory update replaces this screen with Activity_version_obsoleta and
                    // passes the URI from the reply as direccion.
                    if (resultado.getActualizacionObligatoria()) {
                        Intent intent = new Intent(MainActivityEsquina.this, Activity_version_obsoleta.class);
                        intent.putExtra("direccion", resultado.getURI());
                        startActivity(intent);
                        finish();
                    } else {
                        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivityEsquina.this).create();
                        alertDialog.setTitle("Actualizacion");
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(R.drawable.icono);
                        alertDialog.setMessage("Hay una nueva versión disponible");


                        // setButton with a label sets the positive button and setButton2 sets the
                        // negative one. So "mas tarde" sits in the positive slot and "actualizar"
                        // in the negative slot.
                        alertDialog.setButton("mas tarde", new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.setButton2("actualizar", new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Opens this package's store listing. setPackage restricts
                                        // the intent to the Play Store app, so startActivity
                                        // throws ActivityNotFoundException on a device without
                                        // that app.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        intent.setPackage("com.android.vending");
                                        startActivity(intent);
                                    }
                                });

                        // Non-cancelable, so one of the two buttons must be pressed. Neither
                        // button finishes this screen.
                        alertDialog.show();
                    }

                }

            }
            super.onPostExecute(resultado);
        }
    }


    /**
     * Sends the composed address and routes on the reply. Version problems are checked first, then
     * service state, then the address outcome.
     */
    public class obtenerResultado extends AsyncTask<String,Void,Respuesta> {

        ProgressDialog pd = new ProgressDialog(MainActivityEsquina.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._diag_aguardeSolitud));
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Respuesta doInBackground(String... strings) {
            conexionServicioWebSOAP con = new conexionServicioWebSOAP(MainActivityEsquina.this);
            // Forwards area, address text, phone, version and locality in the order the send
            // button passed them. Any null becomes the text "null".
            return con.call_GuardarMsg_obtRespuesta_esquina(strings[0]+"",strings[1]+"",strings[2]+"",strings[3]+"",strings[4]+"");
        }

        @Override
        protected void onPostExecute(Respuesta resultado) {
            if (pd.isShowing() || pd != null) {
                pd.dismiss();
            }
            // A mandatory update stops processing here. An optional update only shows a long
            // toast, and the reply is still processed below.
            if (resultado.getVersionIncorrecta()) {
                if (resultado.getActualizacionObligatoria()) {
                    Intent intent = new Intent(MainActivityEsquina.this, Activity_version_obsoleta.class);
                    intent.putExtra("direccion", resultado.getURI());
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    Toast _toast2 = Toast.makeText(MainActivityEsquina.this ,R.string._act_version_antigua, Toast.LENGTH_LONG);
                    _toast2.setGravity(Gravity.CENTER_VERTICAL, 0,0);
                    _toast2.show();
                }

            }

            // When the service is offline, Estado_servicio opens on top without finishing this
            // screen, and no further outcome is checked.
            if (resultado.getServicioOffLine()) {
                Intent intent = new Intent(MainActivityEsquina.this, Estado_servicio.class);
                intent.putExtra("telefono", _pref_telefono);
                intent.putExtra("area", _pref_area);
                startActivity(intent);
                return;
            }
            else  {
                // Confirmation goes to Confirmacion with the server text and streets, the selected
                // locality, phone, area, the raw second cross street, and the reply's direccion
                // under textoAliasMovil. getTexto, getCalle1 and getCalle2 must be non-null
                // because toString is called on them.
                if (resultado.getPedirConfirmacion()) {
                    Intent intent = new Intent(MainActivityEsquina.this, Confirmacion.class);
                    intent.putExtra("direccion", resultado.getTexto().toString());
                    intent.putExtra("calle1", resultado.getCalle1().toString());
                    intent.putExtra("calle2", resultado.getCalle2().toString());
                    intent.putExtra("localidad",  sp.getSelectedItem()+"");
                    intent.putExtra("telefono", _pref_telefono);
                    intent.putExtra("area",  _pref_area);
                    intent.putExtra("esquina2",  editText_esquina2.getText().toString());
                    intent.putExtra("textoAliasMovil", resultado.getDireccion());
                    intent.putExtra("abrLocalidad",resultado.getAbrLocalidad());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // For an invalid address or alternative streets, the server's own text is
                    // shown in a non-cancelable dialog and the user stays on this screen to edit.
                    if (resultado.getDireccionInvalida() || resultado.getCallesAlternativas()) {
                        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivityEsquina.this).create();
                        alertDialog.setTitle(R.string._error);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(resultado.getTexto());
                        alertDialog.setButton(getResources().getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        // When getViajeReciente is true, ConViajeActivity opens with the server
                        // text and this screen closes.
                        if (resultado.getViajeReciente()) {
                            Intent intent = new Intent(MainActivityEsquina.this, ConViajeActivity.class);
                            intent.putExtra("mensaje", resultado.getTexto());
                            intent.putExtra("telefono", _pref_telefono);
                            intent.putExtra("area", _pref_area);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                            // ejecuto con viaje
                        } else {
                            // A null text with none of the flags above is treated as a failed
                            // service call. A non-null text with no flag set leaves the screen
                            // unchanged and shows no message.
                            if (resultado.getTexto() == null) {
                                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivityEsquina.this).create();
                                alertDialog.setTitle(R.string._error);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
                                alertDialog.setButton(getResources().getString(android.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        }
                    }
                }
            }
            super.onPostExecute(resultado);
        }
    }

}
