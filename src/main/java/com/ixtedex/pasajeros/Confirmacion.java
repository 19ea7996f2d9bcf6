/*
 * Shows the chosen pickup address for confirmation and sends a trip request, either immediate or
 * as a reservation, through the SOAP connection class. onCreate copies the address, streets, phone
 * and area from the Intent extras into fields. finds_views then binds the widgets, the local
 * database is opened, Completar_datos stores street names, and event_create attaches the
 * listeners. Pressing confirm checks connectivity, builds the reservation date and runs
 * confirmarResultado, which checks area and phone off the UI thread and turns the response flags
 * into a dialog. The fields filled in onCreate are read by every later step, so this call order
 * must be kept.
 */
package com.ixtedex.pasajeros;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Confirmacion extends AppCompatActivity {

    TextView textView_direccion;
    TextView textView_altura;
    EditText txt_altura;
    String _direccion = "";
    String _demora = "";
    /**
     * Lines of the "direccion" extra split on newlines: index 0 is the address shown on screen and
     * index 1 is the delay text, so the extra needs at least two lines.
     */
    private String[] DATOS;
    CheckBox chkHabitual;
    CheckBox chkFactura;
    CheckBox chkCambio;
    TextView cnf_demora;
    String _calle1;
    String _calle2;
    /**
     * Starts empty and is set to "0" at the end of onCreate when still empty, so Integer.parseInt
     * in the favourite-saving calls always gets a number.
     */
    String _altura = "";
    String _localidad;
    String _comentario;
    EditText txtComentario;
    /**
     * Starts false and is not changed in this class; it sets the initial state of chkHabitual and
     * decides whether Completar_datos saves the address.
     */
    Boolean _agregaAFavoritas = false;
    String _NroTelefono;
    String _Area;
    String _textoAliasMovil;
    String _abrLocalidad;
    String saludo;

    //recursos views
    Button button_confirmar;
    LinearLayout linearLayoutCalendarReserva;
    CheckBox chkReserva;
    DatePicker dateReserva;
    TimePicker timeReserva;

    /**
     * Local database opened in onCreate after the views are found; it stores street names and
     * favourite addresses.
     */
    BaseDeDatos bdd;

    //muestra globo ayuda
    Boolean muestraGlobo;
    ImageView tipito;
    FrameLayout globoAyuda;
    TextView textGlogo;
    LinearLayout tipitoHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmacion);
        // Every extra is read only when a "direccion" extra exists; otherwise the String fields
        // stay null or at their initial values.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("direccion") != null) {
                DATOS = getIntent().getExtras().getString("direccion").split("\n");
                _direccion = DATOS[0];
                _demora = DATOS[1];
                _localidad = getIntent().getExtras().getString("localidad");
                _NroTelefono = getIntent().getExtras().getString("telefono");
                _Area = getIntent().getExtras().getString("area");
                _calle1 = getIntent().getExtras().getString("calle1");
                // An extra equal to the literal text "anyType{}" is treated as empty. The same
                // rule is applied to altura, comentario and abrLocalidad.
                _calle2 = getIntent().getExtras().getString("calle2").equals("anyType{}") ? "" : getIntent().getExtras().getString("calle2");
                // In intersection mode the street number is not read, so _altura stays "" and
                // becomes "0" below.
                if (!Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion))) {
                    _altura = getIntent().getExtras().getString("altura").equals("anyType{}") ? "" : getIntent().getExtras().getString("altura");
                }
                _comentario = "";
                if (getIntent().getExtras().getString("comentario") != null) {
                    _comentario = getIntent().getExtras().getString("comentario").equals("anyType{}") ? "" : getIntent().getExtras().getString("comentario");
                }
                _textoAliasMovil = getIntent().getExtras().getString("textoAliasMovil");
                // When localities are used, the alias gets a prefix with the locality abbreviation
                // in parentheses, e.g. abbreviation "CB" and alias "Casa" give "(CB) Casa".
                if(Boolean.parseBoolean(getString(R.string.utilizaLocalidad))) {
                    _abrLocalidad = getIntent().getExtras().getString("abrLocalidad").equals("anyType{}") ? "" : getIntent().getExtras().getString("abrLocalidad");
                    _textoAliasMovil = "(" + _abrLocalidad + ") " + _textoAliasMovil;
                }
                if(_altura.length() <= 0){
                    _altura = "0";
                }
            }
        }
        finds_views();
        // The database name and version come from string resources; the version string must parse
        // as an integer or Integer.parseInt throws here.
        bdd = new BaseDeDatos(
                getApplicationContext(),
                getResources().getString(R.string.DB_nombre),
                null,
                Integer.parseInt(getResources().getString(R.string.DB_version)));
        // Runs after finds_views, because it writes into textView_direccion.
        Completar_datos();
        event_create();
    }

    @Override
    public void onBackPressed() {
        // Returns to the screen that matches the configuration: the map screen when principalMapa
        // is true, otherwise the corner-entry or the address-entry screen, chosen by
        // CalleInterseccion. Phone and area are passed back each time.
        if (Boolean.parseBoolean(getResources().getString(R.string.principalMapa))) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("telefono", _NroTelefono);
            intent.putExtra("area", _Area);
            // CLEAR_TOP with SINGLE_TOP reuses an instance of the target that is already on the
            // stack and removes the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            if (Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion))) {
                Intent intent = new Intent(this, MainActivityEsquina.class);
                intent.putExtra("telefono", _NroTelefono);
                intent.putExtra("area", _Area);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("telefono", _NroTelefono);
                intent.putExtra("area", _Area);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        // Closes this screen after the target has been started, so back does not return to the
        // confirmation.
        finish();
    }

    private void finds_views() {
        button_confirmar = findViewById(R.id.conf_buttonConfirmar);
        txtComentario = findViewById(R.id.EditText_comentarios);
        txtComentario.setHint(R.string._hint_comentario);
        textView_direccion = findViewById(R.id.cnf_textView_direccion);
        textView_altura = findViewById(R.id.TextView_comentarioMap);
        // The street-number label and field are hidden here; the number already comes from the
        // extras.
        textView_altura.setVisibility(View.GONE);
        txt_altura = findViewById(R.id.editText_AlturaConf);
        txt_altura.setVisibility(View.GONE);
        chkHabitual = findViewById(R.id.checkBox_habitualConf);
        chkHabitual.setChecked(_agregaAFavoritas);
        // A checked box is drawn in the agency colour and an unchecked one in black. The change
        // listeners set up in event_create apply the same rule.
        chkHabitual.setTextColor(_agregaAFavoritas ? getResources().getColor(R.color.color_agencia) : getResources().getColor(R.color.negro));

        chkFactura = findViewById(R.id.checkBoxFactura);
        chkCambio = findViewById(R.id.checkBoxCambio);
        // If the checkbox resource text has at most one character, a fixed label is set so the box
        // is never shown without text.
        if(chkCambio.getText().length() <= 1)
        {
            chkCambio.setText("Con cambio");
        }
        if(chkFactura.getText().length() <= 1)
        {
            chkFactura.setText("Con factura");
        }
        linearLayoutCalendarReserva = findViewById(R.id.linearLayoutCalendarReserva);
        // The date and time pickers stay hidden until chkReserva is checked.
        linearLayoutCalendarReserva.setVisibility(View.GONE);
        chkReserva = findViewById(R.id.checkBox_reserva);
        chkReserva.setVisibility(View.VISIBLE);
        dateReserva = findViewById(R.id.dateReserva);
        timeReserva = findViewById(R.id.timeReserva);
        // 24-hour mode makes getCurrentHour return 0–23, which matches the HH in
        // validaFechaReserva's pattern.
        timeReserva.setIs24HourView(true);
        tipito = findViewById(R.id.ayudaMen_ConMap);
        tipito.setVisibility(View.GONE);
        tipitoHelp = findViewById(R.id.ayuda_Icono_ConMap);
        globoAyuda = findViewById(R.id.globo_Ayuda_ConMap);
        globoAyuda.setVisibility(View.GONE);
        textGlogo = findViewById(R.id.text_Globo_ConMap);

        cnf_demora = findViewById(R.id.conf_demora);
        // Shows the second line of the "direccion" extra, read in onCreate.
        cnf_demora.setText(_demora);
    }

    private void Completar_datos() {

        textView_direccion.setText(_direccion);

        // Only street names longer than three characters are saved; a two-letter street is
        // skipped.
        if (_calle1.length() > 3) {
            bdd.Guardar_calle(_calle1, _localidad);
        }

        // calle2 is also skipped when it equals "maker" exactly, compared case-sensitively by
        // compareTo.
        if (_calle2.length() > 3 && _calle2.compareTo("maker") != 0) {
            bdd.Guardar_calle(_calle2, _localidad);
        }

        // Uses _altura, which onCreate guarantees is at least "0".
        if (_agregaAFavoritas) {
            bdd.Guardar_direccion(_calle1, _calle2, Integer.parseInt(_altura), _localidad, _comentario,_textoAliasMovil);
        }

    }

    private void event_create() {

        button_confirmar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Without internet only a non-cancelable error dialog is shown and nothing
                        // is saved or sent.
                        if(!Funciones.hayInternet(getApplicationContext()))
                        {
                            final AlertDialog avisoSinInternet = new AlertDialog.Builder(Confirmacion.this).create();
                            avisoSinInternet.setTitle(R.string._error);
                            avisoSinInternet.setCancelable(false);
                            avisoSinInternet.setMessage(getResources().getString(R.string._err_sin_internet));
                            avisoSinInternet.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            avisoSinInternet.show();
                        }
                        else {
                            // The favourite is saved before the request is sent, whatever the
                            // server answers later.
                            if (chkHabitual.isChecked()) {
                                bdd.Guardar_direccion(_calle1, _calle2, Integer.parseInt(_altura), _localidad, _comentario, _textoAliasMovil);
                            }

                            Integer dia = dateReserva.getDayOfMonth();
                            // DatePicker months start at 0, so 1 is added to get 1–12, e.g. March
                            // is 2 and becomes 3.
                            Integer mes = dateReserva.getMonth() + 1;
                            Integer año = dateReserva.getYear();
                            Integer hora = timeReserva.getCurrentHour();
                            Integer minutos = timeReserva.getCurrentMinute();
                            // Values are not zero-padded, so 5 March 2025 at 9:05 gives "5/3/2025
                            // 9:5"; validaFechaReserva parses it with the "dd/MM/yyyy HH:mm"
                            // pattern.
                            String fechaReserva = dia.toString() + "/" + mes.toString() + "/" + año.toString() + " " + hora.toString() + ":" + minutos.toString();

                            // Indica si el cliente dejó el punto de reserva de forma correcta (con al menos una hora)
                            boolean cumplenTiempos = true;

                            //De acuerdo al checkbox se envía el mensaje
                            if (chkReserva.isChecked()) {
                                // A reservation is sent only when its time is more than one hour
                                // ahead; otherwise a toast is shown and nothing is sent.
                                cumplenTiempos = validaFechaReserva(fechaReserva);
                                if (cumplenTiempos) {
                                    // Argument order is area, phone, locality, invoice flag,
                                    // change flag, comment, reservation flag, date. doInBackground
                                    // reads them by these indexes 0–7.
                                    new confirmarResultado().execute(
                                            _Area,
                                            _NroTelefono,                  // El número de telefono
                                            _localidad,                    // Localidad seleccionada
                                            chkFactura.isChecked() ? "true" : "false",                //  Deberá facturar
                                            chkCambio.isChecked() ? "true" : "false",                //  Deberá llevar cambios
                                            txtComentario.getText().toString(),                        // Comentarios extras de viaje
                                            "true",
                                            fechaReserva
                                    );
                                } else {
                                    Toast.makeText(Confirmacion.this, R.string._err_reservaTiempoMinimo, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Immediate trips send "false" as the reservation flag and null as
                                // the date.
                                new confirmarResultado().execute(
                                        _Area,
                                        _NroTelefono,                  // El número de telefono
                                        _localidad,                    // Localidad seleccionada
                                        chkFactura.isChecked() ? "true" : "false",                //  Deberá facturar
                                        chkCambio.isChecked() ? "true" : "false",                //  Deberá llevar cambios
                                        txtComentario.getText().toString(),                        // Comentarios extras de viaje
                                        "false",
                                        null
                                );
                            }
                        }
                    }
                });
        // Checking "habitual" hides the reservation checkbox, and chkReserva's listener does the
        // reverse, so the user cannot check both from the screen.
        chkHabitual.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean estado) {
                if(estado){
                    chkReserva.setVisibility(View.GONE);
                }else{
                    chkReserva.setVisibility(View.VISIBLE);
                }
                chkHabitual.setTextColor(estado ? getResources().getColor(R.color.color_agencia) : getResources().getColor(R.color.negro));
            }
        });
        chkReserva.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean estado) {
                // Checking the reservation also shows the pickers and hides the keyboard when a
                // view has focus, so the pickers are not covered.
                chkReserva.setTextColor(estado ? getResources().getColor(R.color.color_agencia) : getResources().getColor(R.color.negro));
                if(estado){
                    chkHabitual.setVisibility(View.GONE);
                }else{
                    chkHabitual.setVisibility(View.VISIBLE);
                }
                if(estado) {
                    linearLayoutCalendarReserva.setVisibility(View.VISIBLE);
                    if(getCurrentFocus() != null){
                        Funciones.ocultarTeclado(getApplicationContext(),getCurrentFocus());
                    }
                }else{
                    linearLayoutCalendarReserva.setVisibility(View.GONE);
                }
            }
        });
        chkCambio.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean estado) {
                chkCambio.setTextColor(estado ? getResources().getColor(R.color.color_agencia) : getResources().getColor(R.color.negro));
            }
        });
        chkFactura.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean estado) {
                chkFactura.setTextColor(estado ? getResources().getColor(R.color.color_agencia) : getResources().getColor(R.color.negro));
            }
        });
    }
    /**
     * Adds 3,600,000 ms (one hour) to the current time and returns true only if the parsed date is
     * strictly later. A time 30 minutes ahead gives false, and one 90 minutes ahead gives true.
     */
    private Boolean validaFechaReserva(String data){
        //comparo con fecha actual mas 1 hora.
        Date ahora = new Date();
        ahora.setTime(ahora.getTime() + 1000 * 60 * 60);
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            Date fecha = formatoDelTexto.parse(data);
            if (ahora.before(fecha)) {
                return true;
            } else {
                return false;
            }
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Sends the user to registration with the alias, phone and area, using the same stack flags as
     * onBackPressed, and closes this screen.
     */
    private void iniciarErrorTelefono() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        intent.putExtra("mensaje", _textoAliasMovil);
        intent.putExtra("telefono", _NroTelefono);
        intent.putExtra("area", _Area);
        intent.putExtra("esmapa", "0");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the SOAP confirmation off the UI thread and then, on the UI thread, shows the dialog
     * matching the response.
     */
    public class confirmarResultado extends AsyncTask<String, Void, Respuesta> {

        /**
         * Hides the outer _comentario field, so onPostExecute uses the comment typed for this
         * request, not the one from the extras.
         */
        String _comentario;

        @Override
        protected Respuesta doInBackground(String... Datos) {

            conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(Confirmacion.this);

            // Appending "" turns a null argument into the text "null".
            _comentario = Datos[5] + "";
            // An empty area or phone sends the user to registration. Nothing is sent then, and
            // cancelling skips onPostExecute.
            if ((Datos[0] + "").trim().length() < 1 || (Datos[1] + "").trim().length() < 1) {
                iniciarErrorTelefono();
                cancel(false);
                return null;
            }

            // A phone or area containing the letter "n" also goes to registration. That covers a
            // null value: it becomes "null", passes the length check above, and ends here.
            if ((Datos[1] + "").contains("n") || (Datos[0] + "").contains("n")) {
                iniciarErrorTelefono();
                cancel(false);
                return null;
            }

            // The reservation flag and the date are passed without the "" append, so an immediate
            // trip sends a real null date.
            return conexion.Confirmar_pedido(
                    Datos[0] + "",                      // Prefijo de area
                    Datos[1] + "",                      // El número de telefono
                    Datos[2] + "",                      // Localidad seleccionada
                    Datos[3] + "",                      //  Deberá facturar
                    Datos[4] + "",                      //  Deberá llevar cambios
                    Datos[5] + "",                      // Comentarios extras de viaje
                    Datos[6],
                    Datos[7]
            );
        }

        @Override
        protected void onPostExecute(Respuesta result) {

            // Flags are checked in order and the first true one picks the dialog; a confirmed
            // immediate trip is tested before a confirmed reservation.
            AlertDialog alertDialog = new AlertDialog.Builder(
                    Confirmacion.this).create();

            // Muestra un aviso si se ha confirmado un viaje
            if (result.getPedidoConfirmado() && !result.getEsReserva()) {
                alertDialog.setTitle(R.string._conf_titulo_viaje_confirmado);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._conf_viaje_confirmado));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(Confirmacion.this, ConViajeActivity.class);
                        // The next screen gets the alias and the typed comment joined by a
                        // newline, e.g. "(CB) Casa\nPuerta azul".
                        intent.putExtra("mensaje", _textoAliasMovil + "\n" + _comentario);
                        intent.putExtra("telefono", _NroTelefono);
                        intent.putExtra("area", _Area);
                        intent.putExtra("esmapa", "0");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);
                        finish();
                    }
                });
                alertDialog.show();
            } else if (result.getPedidoConfirmado() && result.getEsReserva()) {
                alertDialog.setTitle(R.string._conf_titulo_viaje_confirmado);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._reserva_confirmada));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // After a confirmed reservation the reservations list opens with no
                        // extras, and this screen closes.
                        Intent intent = new Intent(Confirmacion.this, ReservasActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                alertDialog.show();
            } else if (result.getNoHayPedidoRealizado()) {         // Muestra un aviso de fallo de llamada al viaje
                // All failure dialogs only close themselves and leave this screen open, so the
                // user can change the data and press confirm again.
                alertDialog.setTitle(R.string._conf_no_hay_viaje_realizado);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._msg_error_generico_viaje));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else if (result.getExcedioTiempoConfirmacion()) {         // Muestra un aviso de problema de conexion
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._conf_error_conexcion));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else if (result.getOtraAgencia()) {         // Muestra un aviso que ya está siendo trabajado por otra agencia.
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._viaje_en_otra_agencia));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else if (result.getNoPuedeSolicitar()) {         // Muestra un aviso del cliente suspendido.
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._cliente_suspendido));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }else if (result.getError_conexion()) {         // Muestra un aviso de error de conexion con el servicio web.
            alertDialog.setTitle(R.string._error);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string._errorConexionWS));
            alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }else if (result.getErrorConexionAgencia()) {         // Muestra un aviso del cliente agencia sin conexion.
                alertDialog.setTitle(R.string._error);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string._errorConexionAgencia));
                alertDialog.setButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
            else {
                // When no flag matches, no dialog is shown and the screen stays as it is.
                super.onPostExecute(result);
            }
        }
    }
}
