/*
 * Runs pickup requests end to end. A registered phone opens a form, pedirCalleYAltura types and
 * sends an address, and the Confirmacion screen then confirms it or reserves it against the agency
 * service. Other tests cover the messages shown for missing fields, unknown or duplicated streets,
 * expired or absent requests, pending trips, an offline or outdated service, denied location, a
 * GPS that is off, and the menu. Server settings such as minutosConfirmacion, minutosViaje,
 * enLinea and versionMinima are changed mid-test to reach each case, and Escenario restores them
 * afterwards.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Pickup requests end to end against the agency stand-in. */
public class PedidosTest extends Escenario {

    /**
     * Types street and number and taps confirm. esperar lets the request finish before the caller
     * reads the result.
     */
    private void pedirCalleYAltura(String calle, String altura) {
        t.escribir(R.id.EditText_calle, calle);
        t.escribir(R.id.EditText_altura, altura);
        t.tocar(R.id.button_confirmar);
        t.esperar();
    }

    @Test
    public void calleYAlturaConfirmadaEnViaje() throws Exception {
        registrado("221", "4000001", "ST");
        abrir(MainActivity.class);
        pedirCalleYAltura("Rivadavia", "550");
        assertTrue(t.actual() instanceof Confirmacion);
        // The typed street comes back in capitals. After confirming, the dialog's first button
        // opens ConViajeActivity, whose message starts with the locality abbreviation in brackets.
        assertEquals("RIVADAVIA 550", texto(R.id.cnf_textView_direccion));
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        assertEquals(app.getString(R.string._conf_viaje_confirmado), dialogo());
        t.dialogo(0);
        assertTrue(t.actual() instanceof ConViajeActivity);
        assertTrue(texto(R.id.conviaje_mensaje).startsWith("(CEN) RIVADAVIA 550"));
    }

    @Test
    public void confirmarFueraDeTiempoOSinPedidoDaSuDialogo() throws Exception {
        registrado("221", "4000012", "ST");
        abrir(MainActivity.class);
        pedirCalleYAltura("Mitre", "650");
        // With minutosConfirmacion at 0, the pending request is already too old: the server
        // answers ExcedioTiempoConfirmacion and drops the request. The second tap then finds no
        // request at all and gets the generic trip error.
        Telefono.agencia.ajustes.setProperty("minutosConfirmacion", "0");
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        assertEquals(app.getString(R.string._conf_error_conexcion), dialogo());
        t.dialogo(0);
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        assertEquals(app.getString(R.string._msg_error_generico_viaje), dialogo());
    }

    @Test
    public void calleEntreDosEsquinasLlegaAConfirmacion() throws Exception {
        registrado("221", "4000002", "ST");
        abrir(MainActivityEsquina.class, "telefono", "4000002", "area", "221");
        t.escribir(R.id.EditText_calle, "Rivadavia");
        t.tocar(R.id.button_confirmar);
        // The toast is checked without esperar, so it must come straight from the tap while the
        // corners are still empty.
        assertEquals(app.getString(R.string._err_sin_nro_o_inter), ShadowToast.getTextOfLatestToast());
        t.escribir(R.id.EditText_esquina, "Belgrano");
        t.escribir(R.id.EditText_esquina2, "Moreno");
        t.tocar(R.id.button_confirmar);
        t.esperar();
        assertTrue(t.actual() instanceof Confirmacion);
        // With two corners, the address reads street e/ corner y corner2 in capitals.
        assertEquals("RIVADAVIA e/ BELGRANO y MORENO", texto(R.id.cnf_textView_direccion));
    }

    @Test
    public void reservaAMasDeUnaHoraSeReservaYAMenosSeRechaza() throws Exception {
        registrado("221", "4000003", "ST");
        abrir(MainActivity.class);
        pedirCalleYAltura("Moreno", "450");
        t.marcar(R.id.checkBox_reserva);
        t.tocar(R.id.conf_buttonConfirmar);
        // Marking reserva before any date and time is set must give the minimum-time toast.
        // Tomorrow at 10:30 then passes.
        assertEquals(app.getString(R.string._err_reservaTiempoMinimo), ShadowToast.getTextOfLatestToast());
        t.escribir(R.id.dateReserva, new SimpleDateFormat("d/M/yyyy").format(new Date(System.currentTimeMillis() + 86400000L)));
        t.escribir(R.id.timeReserva, "10:30");
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        assertEquals(app.getString(R.string._reserva_confirmada), dialogo());
        t.dialogo(0);
        t.esperar();
        // After the reservation dialog, ReservasActivity lists the one reservation of this phone.
        assertTrue(t.actual() instanceof ReservasActivity);
        assertEquals(1, ((android.widget.ListView) t.vista(R.id.listViewReservas)).getCount());
    }

    @Test
    public void calleDesconocidaMuestraElTextoDelServidorYFaltasAvisan() throws Exception {
        registrado("221", "4000004", "ST");
        abrir(MainActivity.class);
        pedirCalleYAltura("", "");
        // An empty street and then an empty number are caught with toasts. An unknown street shows
        // the server's Texto unchanged in a dialog.
        assertEquals(app.getString(R.string._err_sin_calle), ShadowToast.getTextOfLatestToast());
        pedirCalleYAltura("Rivadavia", "");
        assertEquals(app.getString(R.string._err_sin_altura), ShadowToast.getTextOfLatestToast());
        pedirCalleYAltura("Inexistente", "100");
        assertEquals("No se encontró la calle Inexistente", dialogo());
    }

    @Test
    public void negarLaUbicacionAlAbrirElFormularioPideVolverAIniciar() throws Exception {
        registrado("221", "4000013", "ST");
        // Location is denied for the app. The permission result is then delivered by hand with the
        // first permission denied, which must bring the restart toast.
        shadowOf((Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity formulario = abrir(MainActivity.class);
        ShadowActivity.PermissionsRequest pedido = shadowOf(formulario).getLastRequestedPermission();
        formulario.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string._suv_vuelva_a_iniciar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmarSinTelefonoVuelveAlRegistroSinEnviarNada() throws Exception {
        // Confirmacion is opened with address extras but no telefono, and registrado was not
        // called. The tap must go back to registration without showing any dialog.
        abrir(Confirmacion.class, "direccion", "MORENO 550\nDemora", "calle1", "Moreno", "calle2", "anyType{}", "altura", "550", "localidad", "Centro", "area", "221", "abrLocalidad", "CEN", "textoAliasMovil", "MORENO 550");
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        assertTrue(t.actual() instanceof RegistrationActivity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void calleDuplicadaSeEligeYSeReenviaConSusIds() throws Exception {
        registrado("221", "4000005", "ST");
        abrir(MainActivity.class);
        // San Martin is answered as a duplicate, so the street field's adapter offers one entry
        // per locality. Picking entry 1 and confirming again resends the choice and reaches
        // Confirmacion.
        pedirCalleYAltura("San Martin", "1900");
        AutoCompleteTextView calle = (AutoCompleteTextView) t.vista(R.id.EditText_calle);
        assertEquals("San Martin (Norte)", calle.getAdapter().getItem(1).toString());
        t.elegir(R.id.EditText_calle, 1);
        t.tocar(R.id.button_confirmar);
        t.esperar();
        assertTrue(t.actual() instanceof Confirmacion);
        assertEquals("SAN MARTIN 1900", texto(R.id.cnf_textView_direccion));
    }

    @Test
    public void unViajePendienteAbreLaPantallaDelViajeYSinRespuestaHayDialogo() throws Exception {
        registrado("221", "4000006", "ST");
        // A confirmed trip that has a mobile and is younger than minutosViaje counts as pending,
        // so opening the form jumps to ConViajeActivity.
        pedido("221", "4000006", "Moreno 550", null);
        abrir(MainActivity.class);
        assertTrue(t.actual() instanceof ConViajeActivity);
        assertTrue(texto(R.id.conviaje_movil).matches("Móvil: \\d+"));
        apagarAgencia();
        abrir(MainActivity.class);
        // With the service stopped, the same opening gives the connection-error dialog instead.
        assertEquals(app.getString(R.string._errorConexionWS), dialogo());
    }

    @Test
    public void obtenerViajeRecienteInformaCadaResultado() throws Exception {
        registrado("221", "4000007", "ST");
        MainActivityEsquina esquina = (MainActivityEsquina) abrir(MainActivityEsquina.class, "telefono", "4000007", "area", "221");
        // obtenerViajeReciente is an inner task of MainActivityEsquina, so it is created on the
        // activity instance. At first there is no trip. With minutosViaje at 0, the trip created
        // next already counts as occupied.
        esquina.new obtenerViajeReciente().execute("221", "4000007");
        t.esperar();
        assertEquals(app.getString(R.string._vr_No_hay_viaje), dialogo());
        pedido("221", "4000007", "Moreno 550", null);
        Telefono.agencia.ajustes.setProperty("minutosViaje", "0");
        esquina.new obtenerViajeReciente().execute("221", "4000007");
        t.esperar();
        assertEquals(app.getString(R.string._vr_ViajeOcupado), dialogo());
    }

    @Test
    public void alAbrirElFormularioSeAvisaFueraDeLineaYVersionVieja() throws Exception {
        registrado("221", "4000008", "ST");
        Telefono.agencia.ajustes.setProperty("enLinea", "false");
        abrir(MainActivity.class);
        // enLinea false shows the offline panel. A minimum version above the app's brings a
        // dialog, and a mandatory version above it opens the obsolete-version screen.
        assertEquals(View.VISIBLE, t.vista(R.id.ayuda_Desactivado).getVisibility());
        Telefono.agencia.ajustes.setProperty("enLinea", "true");
        Telefono.agencia.ajustes.setProperty("versionMinima", "300000");
        abrir(MainActivity.class);
        assertEquals("Hay una nueva versión disponible", dialogo());
        Telefono.agencia.ajustes.setProperty("versionObligatoria", "300000");
        abrir(MainActivity.class);
        assertTrue(t.actual() instanceof Activity_version_obsoleta);
    }

    @Test
    public void elMapaSinGpsOfreceLaConfiguracionYVuelveAlFormulario() throws Exception {
        LocationManager ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the map offers the location settings, and dialog button 1 returns to
        // MainActivity. With GPS on, the back button leads to the Esquina form. Turning GPS off
        // while the map is open brings the dialog again, and after leaving, no GPS location
        // request stays registered.
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        abrir(MapActivity.class, "telefono", "4000009", "area", "221");
        assertEquals(app.getString(R.string._err_abrirCfgLocalizacion), dialogo());
        t.dialogo(1);
        assertTrue(t.actual() instanceof MainActivity);
        t.gps(true, -34.9214, -57.9545);
        abrir(MapActivity.class, "telefono", "4000009", "area", "221");
        t.tocar(R.id.imageButtonVolverMap);
        assertTrue(t.actual() instanceof MainActivityEsquina);
        abrir(MapActivity.class, "telefono", "4000009", "area", "221");
        t.gps(false, 0, 0);
        t.dialogo(1);
        assertTrue(t.actual() instanceof MainActivity);
        assertTrue(shadowOf(ubicacion).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void elMenuAbreSusPantallas() throws Exception {
        registrado("221", "4000011", "ST");
        Activity formulario = abrir(MainActivity.class);
        // items and pantallas are paired by index: each menu item must start the class at the same
        // position.
        int[] items = {R.id.action_contacto, R.id.action_acercade, R.id.action_ultimoviaje, R.id.action_estado, R.id.action_ayuda, R.id.action_reservas, R.id.action_token};
        Class<?>[] pantallas = {ContactoActivity.class, AcercaDeActivity.class, DatosUltimoViajeActivity.class, Estado_servicio.class, Activity_help.class, ReservasActivity.class, TokenActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(formulario).clickMenuItem(items[i]);
            assertEquals(pantallas[i].getName(), shadowOf(formulario).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
