/*
 * Shows the resolved street, number, locality and wait from the intent. Confirm runs enviarPedido,
 * which shows a modal progress dialog and makes a background web-service call. It then opens
 * Confirmacion with the answer's fields or shows an error dialog. mostrar, texto and pedir are the
 * hooks a subclass overrides to change the layout, the sent text and the operation. onCreate calls
 * mostrar before wiring the button, so any overriding layout must hold mapa_confirmar.
 */
package com.ixtedex.pasajeros;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * The address the map's centre resolved to, with its wait. Confirm sends it as a request and, when
 * the service asks for confirmation, opens Confirmacion as the forms do.
 */
public class ConfirmacionMapa extends AppCompatActivity {

    String _Area;
    String _NroTelefono;
    String _localidad;
    String _altura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _Area = getIntent().getStringExtra("area");
        _NroTelefono = getIntent().getStringExtra("telefono");
        _localidad = getIntent().getStringExtra("localidad");
        // mostrar sets the content view, so it must run before the findViewById that follows.
        mostrar();
        findViewById(R.id.mapa_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new enviarPedido().execute(texto());
            }
        });
    }

    protected void mostrar() {
        setContentView(R.layout.activity_confirmacion_mapa);
        // _altura is read here and reused by texto and by the extras sent to Confirmacion.
        _altura = getIntent().getStringExtra("altura");
        ((TextView) findViewById(R.id.mapa_direccion)).setText(texto() + " (" + _localidad + ")");
        ((TextView) findViewById(R.id.mapa_demora)).setText(getIntent().getStringExtra("demora"));
    }

    /**
     * Street and number are joined by one space; calle "Mitre" and altura "250" give "Mitre 250".
     */
    protected String texto() {
        return getIntent().getStringExtra("calle") + " " + _altura;
    }

    protected Respuesta pedir(conexionServicioWebSOAP conexion, String texto) {
        // The text goes both as built and upper-cased. The four trailing ids are null, so llamar
        // leaves those elements out of the request.
        return conexion.GuardarMsg_obtRespuesta(_Area, _NroTelefono, texto, texto.toUpperCase(), BuildConfig.VERSION_NAME, _localidad, null, null, null, null);
    }

    public class enviarPedido extends AsyncTask<String, Void, Respuesta> {
        /**
         * The dialog is created with the task, which the click listener builds on the UI thread.
         */
        ProgressDialog pd = new ProgressDialog(ConfirmacionMapa.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._diag_aguardeSolitud));
            // Not cancelable, so the user waits until the call returns, which the connection
            // timeouts bound.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Respuesta doInBackground(String... texto) {
            return pedir(new conexionServicioWebSOAP(ConfirmacionMapa.this), texto[0]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            pd.dismiss();
            // With no answer, the connection-error fields hold no PedirConfirmacion, so control
            // falls to the error dialog. There a missing Texto gives way to the generic connection
            // message.
            if (respuesta.getPedirConfirmacion()) {
                Intent intent = new Intent(ConfirmacionMapa.this, Confirmacion.class);
                intent.putExtra("direccion", respuesta.getTexto());
                intent.putExtra("calle1", respuesta.getCalle1());
                intent.putExtra("calle2", respuesta.getCalle2());
                intent.putExtra("localidad", _localidad);
                intent.putExtra("telefono", _NroTelefono);
                intent.putExtra("area", _Area);
                intent.putExtra("altura", _altura);
                intent.putExtra("textoAliasMovil", respuesta.getDireccion());
                intent.putExtra("abrLocalidad", respuesta.getAbrLocalidad());
                startActivity(intent);
                // Finishing keeps Back on Confirmacion from reopening this screen.
                finish();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(ConfirmacionMapa.this).create();
                alertDialog.setTitle(R.string._error);
                alertDialog.setMessage(respuesta.getTexto() != null ? respuesta.getTexto() : getString(R.string._errorConexionWS));
                alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
