/*
 * Static helpers for activities. One reports whether an active network is connected. The other
 * hides the soft keyboard from the window that a given view belongs to.
 */
package com.ixtedex.funciones;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Funciones {

	public static boolean hayInternet (Context contexto)
	{
		ConnectivityManager conexiones = (ConnectivityManager) contexto.getSystemService (Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected.
		NetworkInfo red = conexiones.getActiveNetworkInfo ();
		return red != null && red.isConnected ();
	}

	public static void ocultarTeclado (Context contexto, View vista)
	{
		InputMethodManager teclado = (InputMethodManager) contexto.getSystemService (Context.INPUT_METHOD_SERVICE);
		teclado.hideSoftInputFromWindow (vista.getWindowToken (), 0);
	}
}
