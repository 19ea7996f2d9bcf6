/*
 * Each edit of the search box reruns the street query for the passed locality and swaps a fresh
 * adapter into the list. A tap copies the caller's intent, sets the picked street on one field
 * plus a seleccionCalle flag, starts the form chosen by the CalleInterseccion resource and closes
 * this screen.
 */
package com.ixtedex.pasajeros;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Street help opened by the magnifier buttons: lists the saved streets of the locality that match
 * the search, and hands the pick back to the form in calle (calleNro "1") or esquina (calleNro
 * "2"), with every other value the form sent.
 */
public class AyudaCalle extends AppCompatActivity {

    EditText editText_buscar;
    ListView listView_calles;
    BaseDeDatos bdd;
    String _localidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_calle);
        bdd = new BaseDeDatos(getApplicationContext(), getResources().getString(R.string.DB_nombre), null, Integer.parseInt(getResources().getString(R.string.DB_version)));
        _localidad = getIntent().getStringExtra("localidad");
        // Any calleNro other than "2", including a missing one, targets the calle field.
        final String campo = "2".equals(getIntent().getStringExtra("calleNro")) ? "esquina" : "calle";

        editText_buscar = findViewById(R.id.ayuda_buscar);
        listView_calles = findViewById(R.id.ayuda_lista);
        editText_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listar();
            }
        });
        String prellenado = getIntent().getStringExtra("prellenado");
        // A prellenado extra wins over the field's current value as the starting search. setText
        // fires the watcher added above, which lists the matches for this text.
        editText_buscar.setText(prellenado != null ? prellenado : getIntent().getStringExtra(campo));
        listar();

        listView_calles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the resource text true, in any case, opens the corner form; anything else
                // opens MainActivity.
                Intent intent = new Intent(AyudaCalle.this, Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion)) ? MainActivityEsquina.class : MainActivity.class);
                // Copying every incoming extra returns the form's other values untouched; the next
                // two extras then add the flag and overwrite just the chosen field.
                intent.putExtras(getIntent());
                intent.putExtra("seleccionCalle", "1");
                // The stored text is the row's toString, the same text shown in the list.
                intent.putExtra(campo, parent.getItemAtPosition(position).toString());
                startActivity(intent);
                // Finishing keeps Back on the new form from returning to this search.
                finish();
            }
        });
    }

    private void listar() {
        // A new adapter is built on every call from the trimmed text, so a search of only spaces
        // behaves like an empty one.
        listView_calles.setAdapter(new ArrayAdapter<BaseDeDatos.CALLE>(this, R.layout.renglon_autocompletar,
                bdd.obtenerCallesCombo(editText_buscar.getText().toString().trim(), _localidad)));
    }
}
