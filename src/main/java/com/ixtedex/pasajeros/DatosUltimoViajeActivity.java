/*
 * onCreate only finds the views, and each onResume hides the rate button and starts
 * obtenerUltimoViaje with the area and phone extras. The answer chooses one of three texts: a
 * connection error, no trip when NroViaje is 0 or less, or the trip text with its car. The rate
 * button shows only when the trip number differs from nroViajeCalificado in shared preferences,
 * and it opens CalificarActivity with that number.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * The phone's last trip and its car. A trip not yet rated offers the rating screen.
 */
public class DatosUltimoViajeActivity extends AppCompatActivity {

    TextView textView_viaje;
    TextView textView_movil;
    Button button_calificar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultimo_viaje);
        textView_viaje = findViewById(R.id.ultimo_texto);
        textView_movil = findViewById(R.id.ultimo_movil);
        button_calificar = findViewById(R.id.ultimo_calificar);
    }

    // Asked again on each return, so a trip rated meanwhile no longer offers the rating.
    @Override
    protected void onResume() {
        super.onResume();
        // Hidden before each query, so a button from an earlier answer does not outlive a newer
        // one that no longer offers it.
        button_calificar.setVisibility(View.GONE);
        new obtenerUltimoViaje().execute(getIntent().getStringExtra("area"), getIntent().getStringExtra("telefono"));
    }

    public class obtenerUltimoViaje extends AsyncTask<String, Void, Respuesta> {

        @Override
        protected Respuesta doInBackground(String... params) {
            conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(DatosUltimoViajeActivity.this);
            // Concatenating with "" turns a missing extra into the text null, which is still sent
            // as an element.
            return conexion.Obtener_viaje_reciente("" + params[0], "" + params[1]);
        }

        @Override
        protected void onPostExecute(final Respuesta respuesta) {
            if (respuesta.getError_conexionServidor()) {
                textView_viaje.setText(R.string._errorConexionWS);
            } else if (respuesta.getNroViaje() <= 0) {
                textView_viaje.setText(R.string._vr_No_hay_viaje);
            } else {
                textView_viaje.setText(respuesta.getTexto());
                if (respuesta.getTieneMovil()) {
                    textView_movil.setText(getString(R.string._conviaje_movil, respuesta.getMovil()));
                }
                // 0 is the default when nothing was rated. A stored 41 against trip 42 shows the
                // button, and a stored 42 keeps it hidden.
                int calificado = getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getInt("nroViajeCalificado", 0);
                if (calificado != respuesta.getNroViaje()) {
                    button_calificar.setVisibility(View.VISIBLE);
                    button_calificar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DatosUltimoViajeActivity.this, CalificarActivity.class);
                            intent.putExtra("nroViaje", "" + respuesta.getNroViaje());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
