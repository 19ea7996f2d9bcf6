/*
 * Fills the trip screen from the launching intent's extras and records this screen and the car in
 * shared preferences. On Volver it opens the map or one of the forms, passing the phone, the area
 * and verificaViaje as the text false, then closes.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The trip in progress: the message and the car it was given. RegistrationActivity forwards here
 * while ultimaPantalla is "CONVIAJE".
 */
public class ConViajeActivity extends AppCompatActivity {

    String _NroTelefono;
    String _Area;
    String _esMapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_viaje);
        Bundle extras = getIntent().getExtras();
        _NroTelefono = extras.getString("telefono");
        _Area = extras.getString("area");
        _esMapa = extras.getString("esmapa");

        ((TextView) findViewById(R.id.conviaje_mensaje)).setText(extras.getString("mensaje"));
        TextView textView_movil = findViewById(R.id.conviaje_movil);
        // Without a movil extra the car line is hidden, not left blank.
        if (extras.getString("movil") != null) {
            textView_movil.setText(getString(R.string._conviaje_movil, extras.getString("movil")));
        } else {
            textView_movil.setVisibility(View.GONE);
        }

        // RegistrationActivity reads these to come back here, with the car, on the next start.
        getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("ultimaPantalla", "CONVIAJE").putString("movil", extras.getString("movil")).apply();

        Button button_volver = findViewById(R.id.conviaje_volver);
        button_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> inicio;
                // An esmapa of "1" returns to the map. Any other value lets the CalleInterseccion
                // resource pick the corner form or the plain form.
                if ("1".equals(_esMapa)) {
                    inicio = MapActivity.class;
                } else if (Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion))) {
                    inicio = MainActivityEsquina.class;
                } else {
                    inicio = MainActivity.class;
                }
                Intent intent = new Intent(ConViajeActivity.this, inicio);
                intent.putExtra("telefono", _NroTelefono);
                intent.putExtra("area", _Area);
                intent.putExtra("verificaViaje", "false");
                startActivity(intent);
                // Finishing drops this screen, so Back from the start screen does not land here.
                finish();
            }
        });
    }
}
