/*
 * Splash screen: fades the splash image in, then after three seconds opens RegistrationActivity
 * and finishes itself so that back does not return to it.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends Activity {

	ImageView splash;
	Timer timer;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		splash = this.findViewById (R.id.splash);
		splash.startAnimation (AnimationUtils.loadAnimation (this, R.anim.fadein));
		
		// run executes on the Timer's own background thread, not the main thread, 3000 ms after
		// scheduling.
		TimerTask tarea = new TimerTask (){
			@Override
			public void run(){
				Intent intent = new Intent ().setClass (ActivitySplash.this, RegistrationActivity.class);
				startActivity (intent);
				finish ();
			}
		};
		timer = new Timer ();
		timer.schedule (tarea, 3000);
	}

	@Override
	protected void onDestroy ()
	{
		// Leaving the splash early cancels the start of the next screen, and the timer's thread ends.
		timer.cancel ();
		super.onDestroy ();
	}
}
