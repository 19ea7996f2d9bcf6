/*
 * Feeds a ListView from a list of Direccion objects held by the caller. It reuses recycled row
 * views and fills two text views per row from the reservation's date and address strings.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the reservations list: the date and the address of each reservation.
 */
public class AdaptadorReservas extends BaseAdapter {

	Context contexto;
	/**
	 * The caller's list is kept by reference, so later changes to it show once the adapter is
	 * notified.
	 */
	ArrayList<Direccion> reservas;

	public AdaptadorReservas (ArrayList<Direccion> lista, Context contexto) {
		this.reservas = lista;
		this.contexto = contexto;
	}

	@Override
	public int getCount () {
		return this.reservas.size ();
	}

	@Override
	public Direccion getItem (int posicion) {
		return this.reservas.get (posicion);
	}

	@Override
	public long getItemId (int posicion) {
		// The row position doubles as its id.
		return posicion;
	}

	@Override
	public View getView (int posicion, View vistaFila, ViewGroup _vistaGrupo) {
		// A recycled row is refilled as is, and only a missing one is inflated. attachToRoot is
		// false because the ListView attaches rows itself.
		if (vistaFila == null)
		{
			LayoutInflater inflater = (LayoutInflater) contexto.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			vistaFila = inflater.inflate (R.layout.renglon_reserva, _vistaGrupo, false);
		}
		((TextView) vistaFila.findViewById (R.id.reserva_fecha)).setText (getItem (posicion).getFechaReserva ());
		((TextView) vistaFila.findViewById (R.id.reserva_direccion)).setText (getItem (posicion).getDireccion ());
		return vistaFila;
	}
}
