/*
 * Reads the update address once in onCreate and, on each tap of the button, hands it to whatever
 * app handles ACTION_VIEW for that URI.
 */
package com.ixtedex.pasajeros;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Says that this version may no longer ask for trips; its button opens the update address.
 */
public class Activity_version_obsoleta extends AppCompatActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_version_obsoleta);
		// The address comes in the direccion extra and is final so the anonymous click listener
		// can capture it.
		final String _direccion = getIntent ().getStringExtra ("direccion");

		Button button_actualizar = findViewById (R.id.version_actualizar);
		button_actualizar.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v)
			{
				startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (_direccion)));
			}
		});
	}
}
