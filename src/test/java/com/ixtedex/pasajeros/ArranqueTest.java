/*
 * Checks the app's first moments and its simplest screens with the Telefono helper from Escenario:
 * a screen is started, esperar lets it settle, and actual() reads the screen on top. It also
 * checks that MkrPrivate.Encriptar hides the word it is given.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtedex.funciones.MkrPrivate;

import org.junit.Test;

/** The start, the returning user, About, Help and the encoder. */
public class ArranqueTest extends Escenario {

    @Test
    public void laPortadaSeMuestraYALosTresSegundosAbreElRegistro() throws Exception {
        t.encender();
        assertTrue(t.actual() instanceof ActivitySplash);
        assertTrue(t.vista(R.id.splash).isShown());
        // Only after esperar does the registration screen replace the splash; before it, the
        // splash is still on top.
        t.esperar();
        assertTrue(t.actual() instanceof RegistrationActivity);
    }

    @Test
    public void alVolverAAbrirLaAppUnTelefonoGuardadoYHabilitadoPasaALaUltimaPantalla() throws Exception {
        Activity registro = abrir(RegistrationActivity.class);
        // Reopening reads these saved preferences, where habilitado is true and ultimaPantalla is
        // "ST". The registration screen opened first must end destroyed, and the Esquina form must
        // be on top.
        registrado("221", "4000010", "ST");
        t.reabrir();
        t.esperar();
        assertTrue(registro.isDestroyed());
        assertTrue(t.actual() instanceof MainActivityEsquina);
    }

    @Test
    public void acercaDeMuestraLaVersionDelManifiesto() throws Exception {
        abrir(AcercaDeActivity.class);
        assertEquals("Versión: 220519", texto(R.id.version));
    }

    @Test
    public void elBotonDeAyudaLaCierra() throws Exception {
        Activity ayuda = abrir(Activity_help.class);
        t.tocar(R.id.button_volver_help);
        assertTrue(ayuda.isFinishing());
    }

    @Test
    public void encriptarDaOtroTextoCadaVezYNuncaLaPalabra() {
        // Two calls on the same word must give different results, so Encriptar cannot be a fixed
        // mapping of its input.
        String primero = MkrPrivate.Encriptar("secreto");
        String segundo = MkrPrivate.Encriptar("secreto");
        assertNotEquals(primero, segundo);
        assertFalse(primero.contains("secreto"));
        assertFalse(segundo.contains("secreto"));
    }
}
