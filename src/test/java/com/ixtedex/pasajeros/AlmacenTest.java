/*
 * Checks the local store's favourite addresses and saved streets, both through the app's screens
 * and by calling BaseDeDatos directly. Screen tests seed rows through bdd() or a confirmed trip,
 * open an activity, act on its views and assert what lands in a list or a form. reglasDelAlmacen
 * calls the store with no screen at all.
 */
package com.ixtedex.pasajeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

/** Favourite addresses, saved streets, suggestions and street help on the local store. */
public class AlmacenTest extends Escenario {

    /**
     * Opens a new store on the database name and version held in the app's string resources, so
     * rows written here are the ones the screens read. The version string must parse as an int.
     */
    private BaseDeDatos bdd() {
        return new BaseDeDatos(app, app.getString(R.string.DB_nombre), null, Integer.parseInt(app.getString(R.string.DB_version)));
    }

    @Test
    public void laFavoritaQueGuardaConfirmacionPrellenaElFormulario() throws Exception {
        registrado("221", "4000030", "ST");
        abrir(MainActivityEsquina.class, "telefono", "4000030", "area", "221");
        t.escribir(R.id.EditText_calle, "Moreno");
        t.escribir(R.id.EditText_esquina, "Mitre");
        t.tocar(R.id.button_confirmar);
        t.esperar();
        // With this box marked on the confirmation screen, the confirmed address is expected to be
        // the favourites list's only row below.
        t.marcar(R.id.checkBox_habitualConf);
        t.tocar(R.id.conf_buttonConfirmar);
        t.esperar();
        // The trip is over, so the form no longer forwards to it.
        Telefono.agencia.ajustes.setProperty("minutosViaje", "0");
        abrir(Activity_favoritas.class, "telefono", "4000030", "area", "221");
        assertEquals(1, ((ListView) t.vista(R.id.fav_listView_direcciones)).getCount());
        t.elegir(R.id.fav_listView_direcciones, 0);
        t.tocar(R.id.fav_button_Seleccionar);
        t.esperar();
        assertTrue(t.actual() instanceof MainActivityEsquina);
        assertEquals("Moreno", texto(R.id.EditText_calle));
        assertEquals("Mitre", texto(R.id.EditText_esquina));
    }

    @Test
    public void borrarUnaFavoritaPideElSiYSinEleccionDaError() throws Exception {
        bdd().Guardar_direccion("Moreno", "Mitre", 0, "Centro", "", "(CEN) MORENO y MITRE");
        abrir(Activity_favoritas.class, "telefono", "4000031", "area", "221");
        // No row is chosen yet, so deleting must answer with the no-selection dialog. The screen
        // is then opened again before row 0 is chosen.
        t.tocar(R.id.fav_button_Eliminar);
        assertEquals(app.getString(R.string._fav_dlg_sin_seleccionar), dialogo());
        abrir(Activity_favoritas.class, "telefono", "4000031", "area", "221");
        t.elegir(R.id.fav_listView_direcciones, 0);
        t.tocar(R.id.fav_button_Eliminar);
        assertEquals(app.getString(R.string._dlg_sino_eliminarFavorita), dialogo());
        // Button 1 is the negative one, so the row stays. Pressing Eliminar again reuses the
        // chosen row, and button 0, the positive one, deletes it.
        t.dialogo(1);
        assertEquals(1, ((ListView) t.vista(R.id.fav_listView_direcciones)).getCount());
        t.tocar(R.id.fav_button_Eliminar);
        t.dialogo(0);
        assertEquals(0, ((ListView) t.vista(R.id.fav_listView_direcciones)).getCount());
    }

    @Test
    public void laCalleSugiereLasGuardadasDeLaLocalidad() throws Exception {
        bdd().Guardar_calle("San Martin", "Centro");
        bdd().Guardar_calle("Santa Fe", "Norte");
        bdd().Guardar_calle("Sarmiento", "Centro");
        abrir(MainActivityEsquina.class, "telefono", "4000032", "area", "221");
        // 'Santa Fe' also starts with 'San' but is saved under Norte, so only 'San Martin' may be
        // suggested. 'Sarmiento' fails the prefix.
        t.escribir(R.id.EditText_calle, "San");
        t.esperar();
        AutoCompleteTextView calle = (AutoCompleteTextView) t.vista(R.id.EditText_calle);
        assertTrue(calle.isPopupShowing());
        assertEquals(1, calle.getAdapter().getCount());
        assertEquals("San Martin", calle.getAdapter().getItem(0).toString());
    }

    @Test
    public void laAyudaDeCalleDevuelveLaEleccionYLosDemasValores() throws Exception {
        bdd().Guardar_calle("Belgrano", "Centro");
        bdd().Guardar_calle("Alsina", "Norte");
        abrir(MainActivityEsquina.class, "telefono", "4000033", "area", "221");
        t.escribir(R.id.EditText_esquina2, "Moreno");
        t.tocar(R.id.imageButton_calle);
        assertTrue(t.actual() instanceof AyudaCalle);
        // Both 'Belgrano' and 'Alsina' contain 'l', so a single row shows that the Norte street is
        // left out. The choice must come back into EditText_calle, and the corner typed before
        // must stay.
        t.escribir(R.id.ayuda_buscar, "l");
        assertEquals(1, ((ListView) t.vista(R.id.ayuda_lista)).getCount());
        t.elegir(R.id.ayuda_lista, 0);
        t.esperar();
        assertTrue(t.actual() instanceof MainActivityEsquina);
        assertEquals("Belgrano", texto(R.id.EditText_calle));
        assertEquals("Moreno", texto(R.id.EditText_esquina2));
    }

    @Test
    public void reglasDelAlmacen() {
        BaseDeDatos bdd = bdd();
        bdd.Guardar_calle("O'Higgins", "Centro");
        // Saving the same street twice keeps one row, and the apostrophe must survive both the
        // write and the prefix lookup.
        bdd.Guardar_calle("O'Higgins", "Centro");
        assertEquals(1, bdd.obtenerCallesCombo("O'H", "Centro").size());
        assertEquals("O'Higgins", bdd.obtenerCallesCombo("O'H", "Centro").get(0).getNombre());

        bdd.Guardar_direccion("O'Higgins", "Maker", 0, "Centro", "Portón", "(CEN) O'HIGGINS");
        bdd.Guardar_direccion("O'Higgins", "", 0, "Centro", "Otro", "otra");
        // Three saves leave two addresses. Index 0 has an empty corner, comment Portón and the
        // label, and index 1 has altura 10.
        bdd.Guardar_direccion("O'Higgins", "", 10, "Centro", "Portón", "(CEN) O'HIGGINS");
        ArrayList<Direccion> direcciones = bdd.Obtener_Direcciones();
        assertEquals(2, direcciones.size());
        assertEquals("", direcciones.get(0).getEsquina());
        assertEquals("Portón", direcciones.get(0).getComentario());
        assertEquals("(CEN) O'HIGGINS", direcciones.get(0).getDireccion());
        assertEquals(10, direcciones.get(1).getAltura());
    }
}
