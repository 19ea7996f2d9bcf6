package com.ixtedex.pasajeros;

import android.widget.EditText;

import com.ixtedex.soap.conexionServicioWebSOAP;

/**
 * The map's centre fell at a corner: the user types the street and the corner, which are sent as
 * the corner form sends them.
 */
public class ConfirmacionMapa2 extends ConfirmacionMapa {

    EditText editText_calle;
    EditText editText_esquina;

    @Override
    protected void mostrar() {
        setContentView(R.layout.activity_confirmacion_mapa2);
        // The map sends placeholders for the address, so the locality is the agency's first one.
        _localidad = getString(R.string.agencia_localidad).split(", ")[0];
        editText_calle = findViewById(R.id.mapa2_calle);
        editText_esquina = findViewById(R.id.mapa2_esquina);
    }

    @Override
    protected String texto() {
        return editText_calle.getText().toString().trim() + " y " + editText_esquina.getText().toString().trim();
    }

    @Override
    protected Respuesta pedir(conexionServicioWebSOAP conexion, String texto) {
        return conexion.call_GuardarMsg_obtRespuesta_esquina(_Area, texto, _NroTelefono, BuildConfig.VERSION_NAME, _localidad);
    }
}
