/*
 * Shows a checking message, then obtenerEstadoServicio sends the area, the phone and the app
 * version in the background. The answer replaces the message with a connection error, off line or
 * on line.
 */
package com.ixtedex.pasajeros;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * Asks the web service whether the service is on line and shows the answer.
 */
public class Estado_servicio extends AppCompatActivity {

    TextView textView_estado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estado_servicio);
        textView_estado = findViewById(R.id.estado_texto);
        textView_estado.setText(R.string._ser_verificando);
        new obtenerEstadoServicio().execute(getIntent().getStringExtra("area"), getIntent().getStringExtra("telefono"));
    }

    public class obtenerEstadoServicio extends AsyncTask<String, Void, Respuesta> {

        @Override
        protected Respuesta doInBackground(String... params) {
            conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(Estado_servicio.this);
            // "" + turns a missing extra into the text null, which is still sent as a parameter.
            return conexion.obtenerEstadoServicio("" + params[0], "" + params[1], BuildConfig.VERSION_NAME);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            // Error_conexion is set only in the no-answer fields, so any reply without
            // ServicioOffLine true reads as on line.
            if (respuesta.getError_conexion()) {
                textView_estado.setText(R.string._errorConexionWS);
            } else {
                textView_estado.setText(respuesta.getServicioOffLine() ? R.string._estado_fuera_de_linea : R.string._estado_en_linea);
            }
        }
    }
}
