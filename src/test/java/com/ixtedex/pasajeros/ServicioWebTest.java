/*
 * Checks registration by code, token generation and HelloWorld through RegistrationActivity,
 * TokenActivity and conexionServicioWebSOAP. The registration code reaches the test only as a line
 * the agency service prints. So the first test captures System.out while the code is requested,
 * and reads the eight characters back with a regex. The last test stops the service and calls the
 * client directly, to pin down what each call returns when no answer comes.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ixtedex.soap.conexionServicioWebSOAP;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration, tokens and HelloWorld through the web service client and the agency stand-in. */
public class ServicioWebTest extends Escenario {

    private void pedirCodigo(String telefono) {
        t.escribir(R.id.editText_area, "221");
        t.escribir(R.id.reg_editText_nroTelefono, telefono);
        // The mail has a space inside, yet the log line expected in the registration test has
        // none, so the space must be gone before the service prints it.
        t.escribir(R.id.reg_editText_mail, "ana @example.com");
        t.tocar(R.id.regbutton_SolicitarServicio);
        t.esperar();
    }

    @Test
    public void registroConElCodigoEnviadoGuardaElTelefonoYAbreElFormulario() throws Exception {
        abrir(RegistrationActivity.class);
        PrintStream salida = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped only around the request and restored in finally, so a failing
        // request still leaves normal output in place.
        System.setOut(new PrintStream(log, true));
        try {
            pedirCodigo("4000020");
        } finally {
            System.setOut(salida);
        }
        // The code is the eight word characters the service prints after the phone and mail when a
        // request is accepted.
        Matcher codigo = Pattern.compile("Código para 221-4000020 \\(ana@example.com\\): (\\w{8})").matcher(log.toString());
        assertTrue(codigo.find());
        assertEquals(app.getString(R.string._reg_recibiraCodigo), dialogo());
        t.dialogo(0);
        assertEquals(View.VISIBLE, t.vista(R.id.ll4).getVisibility());
        t.escribir(R.id.reg_editTextCodigo, codigo.group(1));
        t.tocar(R.id.regbutton_Solicitar);
        t.esperar();
        assertEquals(app.getString(R.string._reg_autorizado), dialogo());
        // Button 2 of the authorized dialog leads to the form. By then the phone is saved in
        // Preferencias.
        t.dialogo(2);
        assertEquals("4000020", app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("telefono", ""));
        assertTrue(t.actual() instanceof MainActivityEsquina);
    }

    @Test
    public void solicitudConDatosMalosSinRedOSinRespuestaDaSuDialogo() throws Exception {
        abrir(RegistrationActivity.class);
        // A four-digit number is refused as too short, and ana@ as an invalid mail, the latter
        // without esperar. With the service stopped, the connection error appears. With no active
        // network, the no-internet message appears.
        pedirCodigo("4000");
        assertEquals(app.getString(R.string._reg_nroTelefonoCorto), dialogo());
        t.dialogo(0);
        t.escribir(R.id.reg_editText_nroTelefono, "4000021");
        t.escribir(R.id.reg_editText_mail, "ana@");
        t.tocar(R.id.regbutton_SolicitarServicio);
        assertEquals(app.getString(R.string._reg_mailInvalido), dialogo());
        t.dialogo(0);
        apagarAgencia();
        pedirCodigo("4000021");
        assertEquals(app.getString(R.string._errorConexionWS), dialogo());
        t.dialogo(0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pedirCodigo("4000021");
        assertEquals(app.getString(R.string._err_sin_internet), dialogo());
    }

    @Test
    public void codigoCortoOErroneoPideReingresarlo() throws Exception {
        abrir(RegistrationActivity.class);
        pedirCodigo("4000022");
        t.dialogo(0);
        // Three characters fail the length check. Eight wrong ones go to the server and are
        // refused there. Dialog button 1 then resets the form for a new request: the code row is
        // hidden, the request button is visible, and the mail field is editable again.
        t.escribir(R.id.reg_editTextCodigo, "ABC");
        t.tocar(R.id.regbutton_Solicitar);
        assertEquals(app.getString(R.string._reg_longitudCodigo), dialogo());
        t.dialogo(0);
        t.escribir(R.id.reg_editTextCodigo, "ABCDEFGH");
        t.tocar(R.id.regbutton_Solicitar);
        t.esperar();
        assertEquals(app.getString(R.string._reg_errorCodigo), dialogo());
        t.dialogo(1);
        assertEquals(View.GONE, t.vista(R.id.ll4).getVisibility());
        assertEquals(View.VISIBLE, t.vista(R.id.regbutton_SolicitarServicio).getVisibility());
        assertTrue(t.vista(R.id.reg_editText_mail).isEnabled());
    }

    @Test
    public void tokenSeMuestraYCuentaSuVidaSinPermitirOtroPedido() throws Exception {
        abrir(TokenActivity.class);
        t.escribir(R.id.token_ediText_usuario, "operador");
        t.escribir(R.id.token_ediText_contraseña, "operador123");
        // operador with operador123 gets a four-digit token, and the button shows its remaining
        // seconds. While that countdown runs, another tap, even with another user, leaves the
        // token and the fields as they are.
        t.tocar(R.id.text_view_button);
        t.esperar();
        String token = texto(R.id.token_text);
        assertTrue(token.matches("\\d{4}"));
        assertTrue(texto(R.id.text_view_button).matches("\\d+"));
        t.escribir(R.id.token_ediText_usuario, "antiguo");
        t.tocar(R.id.text_view_button);
        t.esperar();
        assertEquals(token, texto(R.id.token_text));
        assertEquals("antiguo", texto(R.id.token_ediText_usuario));
    }

    @Test
    public void tokenSinDatosOrechazadoMarcaOLimpiaLosCampos() throws Exception {
        abrir(TokenActivity.class);
        TextInputLayout usuario = (TextInputLayout) t.vista(R.id.token_usuario);
        TextInputLayout contrasena = (TextInputLayout) t.vista(R.id.token_contraseña);
        // Empty fields mark the user field. A wrong password marks both fields with a single space
        // and keeps the text. The antiguo account's answer clears the errors and empties both
        // fields.
        t.tocar(R.id.text_view_button);
        assertEquals("Ingrese usuario", usuario.getError());
        t.escribir(R.id.token_ediText_usuario, "operador");
        t.escribir(R.id.token_ediText_contraseña, "otra");
        t.tocar(R.id.text_view_button);
        t.esperar();
        assertEquals(" ", usuario.getError());
        assertEquals(" ", contrasena.getError());
        assertEquals("otra", texto(R.id.token_ediText_contraseña));
        t.escribir(R.id.token_ediText_usuario, "antiguo");
        t.escribir(R.id.token_ediText_contraseña, "antiguo123");
        t.tocar(R.id.text_view_button);
        t.esperar();
        assertNull(usuario.getError());
        assertEquals("", texto(R.id.token_ediText_usuario));
        assertEquals("", texto(R.id.token_ediText_contraseña));
    }

    @Test
    public void helloWorldMuestraLaRespuestaDelServicio() throws Exception {
        RegistrationActivity registro = (RegistrationActivity) abrir(RegistrationActivity.class);
        // HelloWorld is an inner task of RegistrationActivity. Its dialog shows the service's
        // greeting.
        registro.new HelloWorld().execute();
        t.esperar();
        assertTrue(dialogo().startsWith("Hola"));
    }

    @Test
    public void sinRespuestaLasListasYLosSiNoSonNullYLasRespuestasMarcanLaConexion() {
        // With no answer, the list and code calls give null and the rating gives false. The
        // Respuesta sets both connection flags, leaves Texto null, and gives empty strings for
        // Calle2 and AbrLocalidad. Generar_Token carries the connection-error message.
        apagarAgencia();
        conexionServicioWebSOAP conexion = new conexionServicioWebSOAP(app);
        assertNull(conexion.ConfimarCodigo("221", "4000023", "ABCDEFGH"));
        assertNull(conexion.ObtenerReservas("221", "4000023"));
        assertFalse(conexion.Calificar_viaje("1001", "5"));
        Respuesta respuesta = conexion.GuardarMsg_obtRespuesta("221", "4000023", "Moreno 550", "MORENO 550", "220519", "Centro", null, null, null, null);
        assertTrue(respuesta.getError_conexion() && respuesta.getError_conexionServidor());
        assertNull(respuesta.getTexto());
        assertEquals("", respuesta.getCalle2());
        assertEquals("", respuesta.getAbrLocalidad());
        assertTrue(conexion.ResolverDireccion("-34.9214", "-57.9545", "220519").isErrorConexion());
        assertEquals(app.getString(R.string._errorConexionWS), conexion.Generar_Token("operador", "operador123").getMensaje());
    }
}
