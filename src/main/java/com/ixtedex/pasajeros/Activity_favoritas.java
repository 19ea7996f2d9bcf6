/*
 * Lists the saved favourite addresses from BaseDeDatos through Adaptador and lets the user act on
 * the highlighted one. The selection lives in adaptador.direccion, which Adaptador's row click
 * listener sets. Select forwards that address, with the phone and area received at launch, to an
 * address screen. Delete removes it after a yes/no dialog and rebuilds the adapter. Either button
 * with no selection shows an error dialog whose OK closes this screen.
 */
package com.ixtedex.pasajeros;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_favoritas extends AppCompatActivity {

	ListView listView;
	Adaptador adaptador;
	BaseDeDatos bdd;
	
	Button button_Seleccionar;
	Button button_Eliminar;

	String _NroTelefono;
	String _Area;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_favoritas);
		
		// Extras must be present at launch; area is read only when telefono is non-null, otherwise
		// both fields stay null and are forwarded as null.
		if (getIntent ().getExtras ().getString ("telefono") != null)
		{
			this._NroTelefono = getIntent ().getExtras ().getString ("telefono");
			this._Area = getIntent ().getExtras ().getString ("area");
		}

		findViews();
		// Database name and version come from string resources; the version string must parse as
		// an integer or parseInt throws.
		bdd = new BaseDeDatos(getApplicationContext(), getResources().getString(R.string.DB_nombre), null, Integer.parseInt(getResources().getString(R.string.DB_version)));
		// Runs after findViews and the database setup because it reads both listView and bdd.
		setAdapter();
		setEvents();
	}

	private void findViews()
	{
		this.listView = findViewById (R.id.fav_listView_direcciones);
		this.button_Seleccionar	= findViewById (R.id.fav_button_Seleccionar);
		this.button_Eliminar = findViewById (R.id.fav_button_Eliminar);
	}

	private void setEvents() {

		this.button_Seleccionar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vista) {
				// A non-null street on the adapter's current address is taken as a selection
				// having been made.
				if(adaptador.direccion.getCalle() != null) {
					// Only the text "true", in any case, picks MainActivityEsquina; any other
					// value picks MainActivity with the same extras.
					if(Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion))) {
						Intent intent = new Intent(Activity_favoritas.this, MainActivityEsquina.class);
						intent.putExtra("calle", adaptador.direccion.getCalle());
						// Numeric fields travel as strings, and verificaViaje is "false" in both
						// branches.
						intent.putExtra("altura", adaptador.direccion.getAltura() + "");
						intent.putExtra("esquina", adaptador.direccion.getEsquina().toString());
						intent.putExtra("comentario", adaptador.direccion.getComentario().toString());
						intent.putExtra("localidad", adaptador.direccion.getLocalidad().toString());
						intent.putExtra("idLocalidad", adaptador.direccion.getIdLocalidad() + "");
						intent.putExtra("telefono", _NroTelefono);
						intent.putExtra("area", _Area);
						intent.putExtra("verificaViaje", "false");
						// With CLEAR_TOP, if the target already runs in this task the activities
						// above it are closed before it receives the intent; finish then removes
						// this list too.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(Activity_favoritas.this, MainActivity.class);
						intent.putExtra("calle", adaptador.direccion.getCalle());
						intent.putExtra("altura", adaptador.direccion.getAltura() + "");
						intent.putExtra("esquina", adaptador.direccion.getEsquina().toString());
						intent.putExtra("comentario", adaptador.direccion.getComentario().toString());
						intent.putExtra("localidad", adaptador.direccion.getLocalidad().toString());
						intent.putExtra("idLocalidad", adaptador.direccion.getIdLocalidad() + "");
						intent.putExtra("telefono", _NroTelefono);
						intent.putExtra("area", _Area);
						intent.putExtra("verificaViaje", "false");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

				}
				else
				{
					// No selection: the dialog cannot be dismissed by back or outside taps, and
					// its OK both dismisses it and closes the screen.
					final AlertDialog alertDialog = new AlertDialog.Builder(Activity_favoritas.this).create();
					alertDialog.setTitle(R.string._error);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._fav_dlg_sin_seleccionar));
					alertDialog.setButton(getResources().getString(android.R.string.ok) , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					alertDialog.show();
				}
			}
		});


		this.button_Eliminar.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				if(adaptador.direccion.getCalle() != null) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_favoritas.this);

					builder.setTitle(getString(R.string.title_activity_favoritas));
					builder.setMessage(getString(R.string._dlg_sino_eliminarFavorita))
							.setCancelable(false)
							.setPositiveButton(getString(R.string._si), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

									// Rebuilding the adapter reloads the list from the database
									// and resets the selection, since the new Adaptador starts
									// with a fresh Direccion.
									bdd.Eliminar_direccion(adaptador.direccion.getIdFavorita());
									setAdapter();

								}
							})
							.setNegativeButton(getString(R.string._no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

					builder.create().show();
				}
				else
				{
					final AlertDialog alertDialog = new AlertDialog.Builder(Activity_favoritas.this).create();
					alertDialog.setTitle(R.string._error);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getResources().getString(R.string._fav_dlg_sin_seleccionar));
					alertDialog.setButton(getResources().getString(android.R.string.ok) , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					alertDialog.show();
				}
			}
		});

	}
	
	

	public float convertFromDp (int _unidades)
	{
		// Multiplies by the screen density and adds 0.5; 10 dp at density 2.0 gives 20.5.
		return _unidades * Activity_favoritas.this.getResources().getDisplayMetrics().density + 0.5f;
	}

	private void setAdapter() {
		adaptador = new Adaptador(bdd.Obtener_Direcciones(), this);
		listView.setAdapter(adaptador);
	}
	
	
	
	
}
