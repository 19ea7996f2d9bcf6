/*
 * Drives the trip, service-state, update, contact, last-trip rating, reservation, map and offline
 * screens against the agency service. Each test opens a screen with extras through abrir, touches
 * views through Telefono, and reads texts, toasts and dialogs. Tests that need a trip or a
 * reservation on the server create it first with pedido, which sends the address and its
 * confirmation straight through the SOAP client before any screen opens. Every test uses a
 * different phone number, because the server keeps requests, trips and reservations per phone
 * between tests.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The trip, menu and map confirmation screens. */
public class PantallasTest extends Escenario {

    @Test
    public void elViajeMuestraSuMensajeYMovilYElRegistroVuelveAEl() throws Exception {
        registrado("221", "4000040", "ST");
        Respuesta viaje = pedido("221", "4000040", "Moreno 550", null);
        // Opening RegistrationActivity afterwards must land on ConViajeActivity again, still
        // showing mobile 12.
        abrir(ConViajeActivity.class, "telefono", "4000040", "area", "221", "esmapa", "0", "mensaje", "Viaje en camino", "movil", "12");
        assertEquals("Viaje en camino", texto(R.id.conviaje_mensaje));
        assertEquals(app.getString(R.string._conviaje_movil, "12"), texto(R.id.conviaje_movil));
        abrir(RegistrationActivity.class);
        assertTrue(t.actual() instanceof ConViajeActivity);
        assertEquals(app.getString(R.string._conviaje_movil, "12"), texto(R.id.conviaje_movil));
        // getPedidoConfirmado is true because the Confirmar_pedido call inside pedido succeeded
        // for this phone.
        assertTrue(viaje.getPedidoConfirmado());
    }

    @Test
    public void elEstadoDelServicioDiceSiEstaEnLinea() throws Exception {
        abrir(Estado_servicio.class, "telefono", "4000041", "area", "221");
        assertEquals(app.getString(R.string._estado_en_linea), texto(R.id.estado_texto));
        // A change to enLinea takes effect from the next request. Escenario puts the settings back
        // after each test.
        Telefono.agencia.ajustes.setProperty("enLinea", "false");
        abrir(Estado_servicio.class, "telefono", "4000041", "area", "221");
        assertEquals(app.getString(R.string._estado_fuera_de_linea), texto(R.id.estado_texto));
    }

    @Test
    public void laVersionObsoletaAbreLaDireccionDeActualizacion() throws Exception {
        abrir(Activity_version_obsoleta.class, "direccion", "https://example.org/pasajeros");
        t.tocar(R.id.version_actualizar);
        // The first entry of externos is compared as the intent action, a space, and the data URI.
        assertEquals("android.intent.action.VIEW https://example.org/pasajeros", t.externos().get(0));
    }

    @Test
    public void contactoMuestraElTelefonoYAbreElMarcador() throws Exception {
        abrir(ContactoActivity.class, "telefono", "4000042", "area", "221");
        assertEquals(app.getString(R.string.ayuda_Telefono), texto(R.id.contacto_telefono));
        t.tocar(R.id.contacto_llamar);
        assertEquals("android.intent.action.DIAL tel:" + app.getString(R.string.ayuda_Telefono), t.externos().get(0));
    }

    @Test
    public void elUltimoViajeSinCalificarAbreLaCalificacionYCalificadoYaNo() throws Exception {
        // The trip number comes from the server's answer, so the screen text is checked against
        // that number instead of a fixed one.
        int nroViaje = pedido("221", "4000043", "Moreno 550", null).getNroViaje();
        abrir(DatosUltimoViajeActivity.class, "telefono", "4000043", "area", "221", "deDonde", "Std");
        assertTrue(texto(R.id.ultimo_texto).startsWith("Viaje " + nroViaje));
        assertEquals(View.VISIBLE, t.vista(R.id.ultimo_calificar).getVisibility());
        t.tocar(R.id.ultimo_calificar);
        assertTrue(t.actual() instanceof CalificarActivity);
        // A rating of 0 only brings the _rat_error toast and rates nothing. The second attempt,
        // with 4, must succeed.
        t.escribir(R.id.ratingBarCho, "0");
        t.tocar(R.id.btnCalificaChofer);
        t.esperar();
        assertEquals(app.getString(R.string._rat_error), ShadowToast.getTextOfLatestToast());
        t.tocar(R.id.ultimo_calificar);
        t.escribir(R.id.ratingBarCho, "4");
        t.tocar(R.id.btnCalificaChofer);
        t.esperar();
        assertEquals(app.getString(R.string._rat_ok), dialogo());
        // Closing the success dialog returns to the last-trip screen. The screen now hides the
        // rate button, because nroViajeCalificado in Preferencias holds this trip's number.
        t.dialogo(0);
        t.esperar();
        assertTrue(t.actual() instanceof DatosUltimoViajeActivity);
        assertEquals(nroViaje, app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getInt("nroViajeCalificado", 0));
        assertEquals(View.GONE, t.vista(R.id.ultimo_calificar).getVisibility());
    }

    @Test
    public void reservasListadasNingunaYFalla() throws Exception {
        // The date is one day ahead and written as d/M/yyyy H:m. This matches the strict d/M/uuuu
        // H:m pattern ServidorAgencia parses, and the date is in the future, so the reservation is
        // kept.
        String fecha = new SimpleDateFormat("d/M/yyyy H:m").format(new Date(System.currentTimeMillis() + 86400000L));
        pedido("221", "4000044", "Moreno 550", fecha);
        registrado("221", "4000044", "ST");
        abrir(ReservasActivity.class);
        ListView reservas = (ListView) t.vista(R.id.listViewReservas);
        assertEquals(1, reservas.getCount());
        // The listed Direccion holds the street in capitals followed by the number, as the server
        // builds it.
        assertEquals("MORENO 550", ((Direccion) reservas.getItemAtPosition(0)).getDireccion());
        // A phone with no reservations gives the _err_sinReservas toast. With the service stopped,
        // the load-error toast appears instead.
        registrado("221", "4000045", "ST");
        abrir(ReservasActivity.class);
        assertEquals(app.getString(R.string._err_sinReservas), ShadowToast.getTextOfLatestToast());
        apagarAgencia();
        abrir(ReservasActivity.class);
        assertEquals(app.getString(R.string._err_alCargarRerserva), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaDireccionYUnaEsquinaDelMapaLleganAConfirmacion() throws Exception {
        // Without extras the map must still open as MapActivity. The later runs pass telefono and
        // area.
        assertTrue(abrir(MapActivity.class) instanceof MapActivity);
        abrir(MapActivity.class, "telefono", "4000046", "area", "221");
        // The first point must resolve to Rivadavia 550 in Centro and reach Confirmacion with that
        // address in capitals.
        t.gps(true, -34.9214, -57.955048);
        t.tocar(R.id.imageButtonGPSLoca);
        t.tocar(R.id.button_confirmarMap);
        t.esperar();
        assertTrue(t.actual() instanceof ConfirmacionMapa);
        assertEquals("Rivadavia 550 (Centro)", texto(R.id.mapa_direccion));
        t.tocar(R.id.mapa_confirmar);
        t.esperar();
        assertTrue(t.actual() instanceof Confirmacion);
        assertEquals("RIVADAVIA 550", texto(R.id.cnf_textView_direccion));

        abrir(MapActivity.class, "telefono", "4000046", "area", "221", "verificaViaje", "false");
        t.gps(true, -34.922749, -57.956145);
        t.tocar(R.id.imageButtonGPSLoca);
        t.tocar(R.id.button_confirmarMap);
        t.esperar();
        // The second point must lead to ConfirmacionMapa2, where street and corner are typed by
        // hand. Confirmacion then shows them joined with y.
        assertTrue(t.actual() instanceof ConfirmacionMapa2);
        t.escribir(R.id.mapa2_calle, "San Martin");
        t.escribir(R.id.mapa2_esquina, "Belgrano");
        t.tocar(R.id.mapa_confirmar);
        t.esperar();
        assertTrue(t.actual() instanceof Confirmacion);
        assertEquals("SAN MARTIN y BELGRANO", texto(R.id.cnf_textView_direccion));
    }

    @Test
    public void elFormularioDeEsquinaMuestraElPanelFueraDeLinea() throws Exception {
        // With enLinea false, the Esquina form shows both the offline text and the offline icon.
        Telefono.agencia.ajustes.setProperty("enLinea", "false");
        abrir(MainActivityEsquina.class, "telefono", "4000047", "area", "221");
        assertEquals(View.VISIBLE, t.vista(R.id.ayuda_Desactivado).getVisibility());
        assertEquals(View.VISIBLE, t.vista(R.id.ayuda_Icono_desactivado).getVisibility());
    }
}
