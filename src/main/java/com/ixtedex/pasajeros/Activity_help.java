/*
 * Help screen that shows its layout and closes when its button is pressed, returning to the screen
 * that opened it.
 */
package com.ixtedex.pasajeros;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_help extends AppCompatActivity{
	
	
Button btnVolver;
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_help);
		
		this.btnVolver = findViewById(R.id.button_volver_help);
		
		this.btnVolver.setOnClickListener (new View.OnClickListener () {
			
			@Override
			public void onClick (View v)
			{
				finish ();
			}
		});
	}

		
}
