package com.ixtedex.pasajeros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixtedex.soap.conexionServicioWebSOAP;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Properties;

/** What the tests share: the phone of the start program, the agency stand-in and a few readings. */
@RunWith(RobolectricTestRunner.class)
public abstract class Escenario {
    protected final Telefono t = new Telefono();
    protected final Context app = RuntimeEnvironment.getApplication();

    private static Properties ajustes;
    private boolean apagada;

    @Before
    public void encenderAgencia() throws Exception {
        Telefono.preparar();
        if (ajustes == null) ajustes = (Properties) Telefono.agencia.ajustes.clone();
    }

    /** Puts the stand-in's settings back, and starts it again when a test stopped it. */
    @After
    public void restaurarAgencia() throws Exception {
        Telefono.agencia.ajustes.putAll(ajustes);
        if (apagada) Telefono.agencia.iniciar(new URL(app.getString(R.string.url_servicio)).getPort());
    }

    /** The service stops answering until the end of the test. */
    protected void apagarAgencia() {
        Telefono.agencia.detener();
        apagada = true;
    }

    /** The phone as RegistrationActivity leaves it once registered. */
    protected void registrado(String area, String telefono, String ultimaPantalla) {
        app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("area", area).putString("telefono", telefono)
                .putBoolean("habilitado", true).putString("ultimaPantalla", ultimaPantalla).commit();
    }

    /** Opens a screen with extras given as name, value pairs, and lets it settle. */
    protected Activity abrir(Class<? extends Activity> clase, String... extras) throws Exception {
        Intent intent = new Intent(app, clase);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        t.abrir(intent);
        t.esperar();
        return t.actual();
    }

    /** A request for calle that this phone confirmed, as a form and Confirmacion leave it on the server. */
    protected Respuesta pedido(String area, String telefono, String calle, String fechaReserva) {
        conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(app);
        conexion.GuardarMsg_obtRespuesta(area, telefono, calle, calle, BuildConfig.VERSION_NAME, "Centro", null, null, null, null);
        return conexion.Confirmar_pedido(area, telefono, "Centro", "false", "false", "", "" + (fechaReserva != null), fechaReserva);
    }

    protected String texto(int id) {
        return ((TextView) t.vista(id)).getText().toString();
    }

    /** The message of the dialog on screen, or null. */
    protected String dialogo() {
        AlertDialog dialogo = (AlertDialog) t.dialogoAbierto();
        return dialogo == null ? null : shadowOf(dialogo).getMessage().toString();
    }
}
