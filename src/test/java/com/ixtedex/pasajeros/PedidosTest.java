package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pickup requests end to end against the agency stand-in. */
public class PedidosTest extends Escenario {

    @Test
    public void calleYAlturaConfirmadaEnViaje() throws Exception {
        registrado("221", "4000001", "ST");
        abrir(MainActivity.class);
        t.escribir(R.id.EditText_calle, "Rivadavia");
        t.escribir(R.id.EditText_altura, "550");
        t.tocar(R.id.button_confirmar);
        t.esperar();
        assertTrue(t.actual() instanceof Confirmacion);
        assertEquals("RIVADAVIA 550", texto(R.id.cnf_textView_direccion));
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        assertEquals(app.getString(R.string._conf_viaje_confirmado), dialogo());
        t.dialogo(0);
        assertTrue(t.actual() instanceof ConViajeActivity);
        System.out.println(t.pantalla());
    }
}
