/*
 * Its Filter queries the street table with each typed text and replaces the adapter's contents
 * with the rows found. Filter runs performFiltering off the main thread and publishResults on it,
 * so the database query happens in the background and the list changes only on the UI thread.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Suggestions for a street field: the streets BaseDeDatos holds for one locality that match what
 * was typed.
 */
public class Autocompletar extends ArrayAdapter<BaseDeDatos.CALLE> {

    private final BaseDeDatos bdd;
    private final String localidad;

    private final Filter filtro = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence texto) {
            FilterResults resultados = new FilterResults();
            // Null text leaves values null and count 0, which publishResults treats as no
            // suggestions.
            if (texto != null) {
                ArrayList<BaseDeDatos.CALLE> calles = bdd.obtenerCallesCombo(texto.toString(), localidad);
                resultados.values = calles;
                resultados.count = calles.size();
            }
            return resultados;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence texto, FilterResults resultados) {
            // Clearing first means an empty or null result empties the list instead of keeping the
            // previous suggestions.
            clear();
            if (resultados.values != null) addAll((ArrayList<BaseDeDatos.CALLE>) resultados.values);
        }
    };

    public Autocompletar(Context contexto, String localidad) {
        super(contexto, R.layout.renglon_autocompletar);
        this.localidad = localidad;
        // Opens its own BaseDeDatos with the name and version from string resources; the version
        // text must parse as an integer or the constructor throws.
        bdd = new BaseDeDatos(contexto, contexto.getString(R.string.DB_nombre), null, Integer.parseInt(contexto.getString(R.string.DB_version)));
    }

    @Override
    public Filter getFilter() {
        return filtro;
    }
}
