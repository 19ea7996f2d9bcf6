package com.ixtedex.pasajeros;

import static org.robolectric.Shadows.shadowOf;

import agencia.ServidorAgencia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the app under Robolectric and does the phone's part. It launches the manifest's
 * MAIN/LAUNCHER activity with the manifest's permissions granted, follows every activity a screen
 * starts (and goes back when one finishes), and reads commands from standard input, one a line:
 * type ID TEXT (also a date d/M/yyyy, a time H:m or a rating's stars), tap ID, check ID, pick ID N,
 * menu ID, back, dialog positive|negative|neutral, gps LAT LON, gps off, wait, restart, screen. After
 * each it prints the screen. The agency server stand-in in stubs/ is started unless one already
 * answers on the service's port. The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Telefono {

    /** The stand-in started here, or null when another one already answered. */
    static ServidorAgencia agencia;

    private final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
    private final List<String> externos = new ArrayList<>();
    private int toastsVistos, externosVistos;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Telefono.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void usar() throws Exception {
        encender();
        System.out.println(pantalla());
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        for (String linea; (linea = entrada.readLine()) != null; ) {
            if (linea.isBlank()) continue;
            try {
                orden(linea.trim().split(" ", 3));
            } catch (Exception e) {
                System.out.println("? " + linea + ": " + e);
            }
            System.out.println(pantalla());
        }
    }

    private void orden(String[] o) throws Exception {
        switch (o[0]) {
            case "type": escribir(id(o[1]), o.length > 2 ? o[2] : ""); break;
            case "tap": tocar(id(o[1])); break;
            case "check": marcar(id(o[1])); break;
            case "pick": elegir(id(o[1]), Integer.parseInt(o[2])); break;
            case "menu": menu(id(o[1])); break;
            case "back": atras(); break;
            case "dialog": dialogo(Arrays.asList("positive", "negative", "neutral").indexOf(o[1])); break;
            case "gps": if ("off".equals(o[1])) gps(false, 0, 0); else gps(true, Double.parseDouble(o[1]), Double.parseDouble(o[2])); break;
            case "wait": esperar(); break;
            case "restart": reabrir(); break;
            case "screen": break;
            default: throw new IllegalArgumentException("unknown command");
        }
    }

    /** Starts the agency stand-in unless one answers, grants the manifest's permissions and turns the GPS on. */
    public static void preparar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        URL url = new URL(app.getString(R.string.url_servicio));
        if (agencia == null) {
            try (Socket prueba = new Socket(url.getHost(), url.getPort())) {
                System.out.println("Agency service already answering at " + url);
            } catch (java.io.IOException nadie) {
                agencia = new ServidorAgencia(Path.of("stubs/agencia/datos.txt"));
                agencia.iniciar(url.getPort());
            }
        }
        String[] permisos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permisos);
        // Frames come as the phone's clock runs, rather than each frame moving the clock on: a running
        // animator or a visible window that keeps redrawing (a fading scroll bar) would never settle.
        ShadowChoreographer.setPaused(true);
        LocationManager ubicacion = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Launches the activity the manifest marks MAIN/LAUNCHER. */
    public void encender() throws Exception {
        preparar();
        lanzar();
    }

    /**
     * The user leaves the app and taps its icon again: every screen is destroyed, as when its task
     * is removed, and the launcher activity starts; the preferences and the database stay.
     */
    public void reabrir() throws Exception {
        while (!pila.isEmpty()) quitar(0);
        lanzar();
    }

    private void lanzar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(lanzador, 0).get(0);
        abrir(lanzador.setClassName(app, info.activityInfo.name));
    }

    /** Opens the activity the intent names, as another screen would, and follows what it starts. */
    public Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int existente = -1;
        for (int i = 0; i < pila.size(); i++) if (pila.get(i).get().getClass() == clase) existente = i;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && existente >= 0) {
            while (pila.size() > existente) quitar(pila.size() - 1);
        }
        ActivityController<? extends Activity> anterior = pila.isEmpty() ? null : pila.get(pila.size() - 1);
        if (anterior != null) anterior.pause();
        ActivityController<? extends Activity> nuevo = Robolectric.buildActivity(clase, intent);
        pila.add(nuevo);
        nuevo.setup();
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the first frame attaches the window
        mostrar(nuevo.windowFocusChanged(true), true);
        if (anterior != null) mostrar(anterior.stop(), false);
        seguir();
        return actual();
    }

    /** Shows the window of the activity on top and hides a covered one, as the phone does: a street field's drop-down needs it. */
    private static void mostrar(ActivityController<? extends Activity> controlador, boolean visible) {
        controlador.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
    }

    /** Destroys the activity at index i; the top one is paused and stopped first. */
    private void quitar(int i) {
        ActivityController<? extends Activity> controlador = pila.remove(i);
        if (i == pila.size()) controlador.pause().stop();
        controlador.destroy();
    }

    public Activity actual() {
        return pila.get(pila.size() - 1).get();
    }

    /** The intents started for other apps (dialer, browser, settings), oldest first. */
    public List<String> externos() {
        return externos;
    }

    public View vista(int id) {
        View vista = actual().findViewById(id);
        if (vista == null) throw new IllegalArgumentException("no view " + nombre(id) + " on " + actual().getClass().getSimpleName());
        return vista;
    }

    /** Writes into a field, or sets a date (d/M/yyyy), a time (H:m) or a rating's stars. */
    public void escribir(int id, String texto) {
        View vista = vista(id);
        vista.requestFocus();
        String[] partes = texto.split("[/:]");
        if (vista instanceof DatePicker) {
            ((DatePicker) vista).updateDate(Integer.parseInt(partes[2]), Integer.parseInt(partes[1]) - 1, Integer.parseInt(partes[0]));
        } else if (vista instanceof TimePicker) {
            ((TimePicker) vista).setHour(Integer.parseInt(partes[0]));
            ((TimePicker) vista).setMinute(Integer.parseInt(partes[1]));
        } else if (vista instanceof RatingBar) {
            ((RatingBar) vista).setRating(Float.parseFloat(texto));
        } else {
            ((TextView) vista).setText(texto);
        }
        seguir();
    }

    public void tocar(int id) {
        vista(id).performClick();
        seguir();
    }

    public void marcar(int id) {
        ((CompoundButton) vista(id)).toggle();
        seguir();
    }

    /** Item n of a list, a spinner or a street field's drop-down. */
    public void elegir(int id, int n) {
        View vista = vista(id);
        if (vista instanceof AutoCompleteTextView) {
            AutoCompleteTextView campo = (AutoCompleteTextView) vista;
            campo.setText(campo.getAdapter().getItem(n).toString(), false);
            campo.dismissDropDown();
            if (campo.getOnItemClickListener() != null) campo.getOnItemClickListener().onItemClick(null, campo, n, n);
        } else if (vista instanceof Spinner) {
            ((Spinner) vista).setSelection(n);
        } else {
            ListView lista = (ListView) vista;
            View fila = lista.getChildAt(n - lista.getFirstVisiblePosition());
            if (fila == null) fila = lista.getAdapter().getView(n, null, lista);
            if (lista.getOnItemClickListener() != null) {
                lista.performItemClick(fila, n, lista.getAdapter().getItemId(n));
            } else {
                cliqueable(fila).performClick();
            }
        }
        seguir();
    }

    private static View cliqueable(View vista) {
        if (vista.hasOnClickListeners()) return vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View hallada = cliqueable(((ViewGroup) vista).getChildAt(i));
                if (hallada != null) return hallada;
            }
        }
        return null;
    }

    public void menu(int id) {
        shadowOf(actual()).clickMenuItem(id);
        seguir();
    }

    public void atras() {
        actual().onBackPressed();
        seguir();
    }

    /** Presses button 0 positive, 1 negative or 2 neutral of the dialog on screen. */
    public void dialogo(int boton) {
        View pulsado = ((AlertDialog) dialogoAbierto()).getButton(new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}[boton]);
        if (pulsado.getVisibility() != View.VISIBLE) throw new IllegalArgumentException("the dialog has no such button");
        pulsado.performClick();
        seguir();
    }

    public void gps(boolean encendido, double latitud, double longitud) {
        LocationManager ubicacion = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, encendido);
        if (encendido) {
            Location punto = new Location(LocationManager.GPS_PROVIDER);
            punto.setLatitude(latitud);
            punto.setLongitude(longitud);
            punto.setTime(System.currentTimeMillis());
            punto.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(ubicacion).simulateLocation(punto);
        }
        seguir();
    }

    /**
     * Lets background tasks, timers and the main thread run until the screen settles: 1.5 s of the
     * phone's clock with nothing running in the background, time enough for the screens' delayed steps.
     */
    public void esperar() {
        long limite = System.currentTimeMillis() + 20000, quieto = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() < limite && SystemClock.uptimeMillis() - quieto < 1500) {
            boolean ocupado = ocupado();
            if (ocupado) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                quieto = SystemClock.uptimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ocupado ? 50 : 100));
            seguir();
        }
    }

    /** An AsyncTask still running, or a java.util.Timer waiting to fire or running its task (only an idle one waits untimed). */
    private static boolean ocupado() {
        for (Thread hilo : Thread.getAllStackTraces().keySet()) {
            if (hilo.getName().startsWith("AsyncTask") && hilo.getState() == Thread.State.RUNNABLE) return true;
            if (hilo.getName().startsWith("Timer-") && hilo.getState() != Thread.State.WAITING) return true;
        }
        return false;
    }

    /** Runs a frame's time on the main thread, starts the activities asked for and drops the finished ones. */
    private void seguir() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    abrir(intent);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                externos.add(intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
            }
        }
        Activity arriba = pila.isEmpty() ? null : actual();
        for (int i = pila.size() - 1; i >= 0; i--) {
            if (pila.get(i).get().isFinishing()) quitar(i);
        }
        if (!pila.isEmpty() && actual() != arriba) {
            mostrar(pila.get(pila.size() - 1).restart().resume().windowFocusChanged(true), true);
            seguir();
        }
    }

    /** The last dialog still showing over the current activity, or null. */
    Dialog dialogoAbierto() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Context duenio = dialogos.get(i).getContext();
            while (duenio instanceof ContextWrapper && !(duenio instanceof Activity)) duenio = ((ContextWrapper) duenio).getBaseContext();
            if (dialogos.get(i).isShowing() && duenio == actual()) return dialogos.get(i);
        }
        return null;
    }

    /** The current screen: every visible view with an id, its open dialog, and a toast or an outside intent since the last one. */
    public String pantalla() {
        StringBuilder texto = new StringBuilder("== ").append(pila.isEmpty() ? "(no activity)" : actual().getClass().getSimpleName()).append('\n');
        if (!pila.isEmpty()) describir(actual().getWindow().getDecorView(), texto);
        Dialog dialogo = pila.isEmpty() ? null : dialogoAbierto();
        if (dialogo instanceof AlertDialog) {
            texto.append("dialog: ").append(shadowOf((AlertDialog) dialogo).getTitle()).append(" | ").append(shadowOf((AlertDialog) dialogo).getMessage());
            for (int boton : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                View b = ((AlertDialog) dialogo).getButton(boton);
                if (b != null && b.getVisibility() == View.VISIBLE) texto.append(" [").append(((TextView) b).getText()).append(']');
            }
            if (dialogo instanceof ProgressDialog) texto.append(" (in progress)");
            texto.append('\n');
        }
        if (ShadowToast.shownToastCount() > toastsVistos) texto.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toastsVistos = ShadowToast.shownToastCount();
        for (String externo : externos.subList(externosVistos, externos.size())) texto.append("started outside the app: ").append(externo).append('\n');
        externosVistos = externos.size();
        return texto.toString();
    }

    private void describir(View vista, StringBuilder texto) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista.getId() > 0 && vista.getId() >> 24 == 0x7f) {
            String estado = estado(vista);
            if (estado != null) texto.append(nombre(vista.getId())).append(": ").append(estado).append('\n');
        }
        if (vista instanceof ViewGroup && !(vista instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) describir(((ViewGroup) vista).getChildAt(i), texto);
        }
    }

    private static String estado(View vista) {
        if (vista instanceof CompoundButton) return (((CompoundButton) vista).isChecked() ? "[x] " : "[ ] ") + ((TextView) vista).getText();
        if (vista instanceof AutoCompleteTextView && ((AutoCompleteTextView) vista).isPopupShowing()) {
            AutoCompleteTextView campo = (AutoCompleteTextView) vista;
            StringBuilder opciones = new StringBuilder("\"" + campo.getText() + "\" drop-down:");
            for (int i = 0; i < campo.getAdapter().getCount(); i++) opciones.append(" [").append(i).append("] ").append(campo.getAdapter().getItem(i));
            return opciones.toString();
        }
        if (vista instanceof EditText) return "\"" + ((EditText) vista).getText() + "\"" + (((EditText) vista).getError() != null ? " (error)" : "") + (vista.isEnabled() ? "" : " (disabled)");
        if (vista instanceof TextView) return ((TextView) vista).getText().toString();
        if (vista instanceof TextInputLayout) return ((TextInputLayout) vista).getError() != null ? "error \"" + ((TextInputLayout) vista).getError() + "\"" : "";
        if (vista instanceof Spinner) return "selected " + ((Spinner) vista).getSelectedItem() + " of " + ((Spinner) vista).getCount();
        if (vista instanceof AdapterView) {
            AdapterView<?> lista = (AdapterView<?>) vista;
            StringBuilder filas = new StringBuilder(lista.getAdapter() == null ? "0 rows" : lista.getAdapter().getCount() + " rows");
            for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
                filas.append(" [").append(i).append("]");
                textos(lista.getAdapter().getView(i, null, (ViewGroup) lista), filas);
            }
            return filas.toString();
        }
        if (vista instanceof RatingBar) return "rating " + ((RatingBar) vista).getRating();
        if (vista instanceof ProgressBar) return "progress " + ((ProgressBar) vista).getProgress();
        if (vista instanceof DatePicker) return ((DatePicker) vista).getDayOfMonth() + "/" + (((DatePicker) vista).getMonth() + 1) + "/" + ((DatePicker) vista).getYear();
        if (vista instanceof TimePicker) return ((TimePicker) vista).getHour() + ":" + ((TimePicker) vista).getMinute();
        if (vista instanceof ImageView) return "(" + vista.getContentDescription() + ")";
        if (vista instanceof org.osmdroid.views.MapView) return "map at " + ((org.osmdroid.views.MapView) vista).getMapCenter();
        return null;
    }

    private static void textos(View vista, StringBuilder texto) {
        if (vista instanceof TextView) texto.append(' ').append(((TextView) vista).getText());
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) textos(((ViewGroup) vista).getChildAt(i), texto);
        }
    }

    public static int id(String nombre) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(nombre, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + nombre);
        return id;
    }

    private static String nombre(int id) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }
}
