/*
 * Shows the number from the ayuda_Telefono string. On tap it opens the dialer with a tel: URI
 * built from the same string; ACTION_DIAL only fills in the number and leaves placing the call to
 * the user.
 */
package com.ixtedex.pasajeros;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The agency's phone, and a button that opens the dialer with it.
 */
public class ContactoActivity extends AppCompatActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_contacto);
		((TextView) findViewById (R.id.contacto_telefono)).setText (R.string.ayuda_Telefono);

		Button button_llamar = findViewById (R.id.contacto_llamar);
		button_llamar.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v)
			{
				startActivity (new Intent (Intent.ACTION_DIAL, Uri.parse ("tel:" + getString (R.string.ayuda_Telefono))));
			}
		});
	}
}
