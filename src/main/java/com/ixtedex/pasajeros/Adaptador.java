/*
 * List adapter over Direccion rows that inflates each row once, caches its views in a viewHolder
 * tag and binds the address and comment text. It keeps a single selection. Tapping a row stores
 * that row's Direccion in direccion and its favourite id in _idSeleccion, clears the highlight
 * from visible rows and highlights the tapped one. getView colours each bound row from
 * _idSeleccion. Activity_favoritas reads direccion to act on the selection.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Adaptador extends BaseAdapter {

	Context contexto;
	ArrayList<Direccion> direcciones;
	LinearLayout layoutConversacion;
	/**
	 * Current selection read by Activity_favoritas; replaced on each row tap.
	 */
	Direccion direccion = new Direccion();
	/**
	 * -5 is the start value meaning nothing chosen; it matches a row only if a favourite has id
	 * -5.
	 */
	private int _idSeleccion = -5;
	TextView textView_Espacios;
	
	public Adaptador (ArrayList<Direccion> lista, Context contexto) {
		//Agrego la lista de direcciones y el contexto
		this.direcciones = lista;
		this.contexto=contexto;
	}
	
	@Override
	public int getCount () {
		//Devuelve el número de direcciones
		return this.direcciones.size ();
	}

	@Override
	public Direccion getItem (int posicion) {
		//Devuelve la dirección que corresponde a una posición determinada.
		return this.direcciones.get (posicion);
	}

	@Override
	public long getItemId (int posicion) {
		// Every row reports id 0; selection uses getIdFavorita instead.
		return 0;
	}
	
	@Override
	public View getView (int posicion, View vistaFila, ViewGroup _vistaGrupo) {
		final Direccion item = this.getItem (posicion);
		
		viewHolder _vistaFila_contenedora;

		if (vistaFila == null)
		{
			//Se infla una fila nueva cuando no hay una vista reciclada.
			LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// attachToRoot is false because the ListView adds the returned row itself.
			vistaFila = inflater.inflate (R.layout.activity_renglon_favoritas, _vistaGrupo, false);
			
			_vistaFila_contenedora = new viewHolder ();
			
			_vistaFila_contenedora.direccion = vistaFila.findViewById (R.id.fav_textViewDireccion);
			_vistaFila_contenedora.comentario = vistaFila.findViewById (R.id.fav_textViewComentario);
			_vistaFila_contenedora.RelativeLayout_Fila = vistaFila.findViewById (R.id.fav_relativeLayoutRenglon);		
			_vistaFila_contenedora.listView_direcciones = vistaFila.findViewById (R.id.fav_linearLayoutListado);
			
			if (_idSeleccion != item.getIdFavorita())
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource (R.color.blanco);
			
			else
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource (R.color.color_agencia);
						
			vistaFila.setTag (_vistaFila_contenedora);
		}

		else 
		{
			//Aqui se obtienen los elementos de la fila reciclada.
			_vistaFila_contenedora = (viewHolder)vistaFila.getTag ();
			
			// Reused rows must be recoloured both ways, or a row recycled from the selected
			// position would keep the highlight.
			if (_idSeleccion != item.getIdFavorita())
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource (R.color.blanco);
			
			else
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource (R.color.color_agencia);
		}
		
			_vistaFila_contenedora.direccion.setText (item.getDireccion());
			_vistaFila_contenedora.comentario.setText(item.getComentario());
			// Stored on the holder so the click listener reads the item currently bound to this
			// recycled row.
			_vistaFila_contenedora.objDireccionSeleccionada = item;
			
		_vistaFila_contenedora.RelativeLayout_Fila.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View vistaClic) {
				
				direccion = _vistaFila_contenedora.objDireccionSeleccionada;
				_idSeleccion = item.getIdFavorita();
				
				// Only children in view are cleared here; other rows take their colour from
				// _idSeleccion when next bound.
				for (int i = 0; i < _vistaGrupo.getChildCount (); i++) {
					//Desmarca todas las filas visibles.
					_vistaGrupo.getChildAt (i).setBackgroundResource (R.color.blanco);
				}
				
				_vistaFila_contenedora.RelativeLayout_Fila.setBackgroundResource (R.color.color_agencia);
			}
		});
		return vistaFila;
	}

	class viewHolder
	{
		TextView direccion;
		TextView comentario;
		RelativeLayout RelativeLayout_Fila;
		LinearLayout listView_direcciones;
		Direccion objDireccionSeleccionada;
	}

}
