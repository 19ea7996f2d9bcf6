/*
 * Shows the app's version name, read from the package manager's record of this package, in the
 * version text view of the about screen.
 */
package com.ixtedex.pasajeros;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AcercaDeActivity extends Activity {

	TextView textView_version;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_acerca_de);

		this.textView_version = this.findViewById (R.id.version);

		PackageInfo packageInfo = null;

		try
		{
			// Flags 0 asks for no extra sections; the version name is part of the basic record.
			packageInfo = this.getPackageManager ().getPackageInfo (this.getPackageName (), 0);
		}

		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace ();
		}

		this.textView_version.setText ("Versión: " + packageInfo.versionName);
	}

	@Override
	public void onBackPressed ()
	{
		finish ();
		super.onBackPressed ();
	}
}
