/*
 * Lets the passenger rate a finished trip with one to five stars, and sends the rating to the SOAP
 * web service in the background. The trip number arrives as the nroViaje extra and defaults to 0.
 * Pressing the rate button starts a calificarViaje task with that number and the whole star count.
 * On success the task records the trip number in the Preferencias shared preferences under
 * nroViajeCalificado, shows a confirmation dialog and closes the screen. On failure it shows a
 * short message and closes.
 */
package com.ixtedex.pasajeros;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtedex.soap.conexionServicioWebSOAP;

public class CalificarActivity extends AppCompatActivity {
    Button btnVolver, btnCalificar;
    RatingBar rbEstrellas;
    String _nroViaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar);
        _nroViaje = "0";
        // When extras exist but nroViaje is missing, the activity finishes; finish does not
        // return, so the views below are still bound and wired.
        if (getIntent() != null)
        {
            if (getIntent().getExtras() != null)
            {
                if (getIntent().getExtras().getString("nroViaje") != null)
                {
                    _nroViaje = getIntent().getExtras().getString("nroViaje");

                }else
                    this.finish();
            }
        }
        btnVolver = findViewById(R.id.btnCalificaVolver);
        btnCalificar = findViewById(R.id.btnCalificaChofer);
        rbEstrellas = findViewById(R.id.ratingBarCho);
        // Starts at three stars; a step size of 1 keeps the rating whole, so the later int cast
        // loses nothing and, for example, 4.0 is sent as 4.
        rbEstrellas.setRating(3);
        rbEstrellas.setNumStars(5);
        rbEstrellas.setStepSize(1);
        this.createEvents();
    }

    private void createEvents() {
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalificarActivity.this.finish();
            }
        });

        btnCalificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new calificarViaje().execute(_nroViaje, "" + (int)rbEstrellas.getRating());
            }
        });
    }

    /**
     * Takes the trip number and the rating as its two string parameters, and returns whether the
     * service accepted the rating.
     */
    public class calificarViaje extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pd = new ProgressDialog(CalificarActivity.this);
        String _nroViajeACalificar = "";

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._rat_enviandoCalificacion));
            pd.show();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            conexionServicioWebSOAP ws = new conexionServicioWebSOAP(CalificarActivity.this);
            // The trip number is kept in a field because onPostExecute receives only the result
            // flag.
            _nroViajeACalificar = ""+strings[0];
            return ws.Calificar_viaje(""+strings[0], ""+strings[1]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd.isShowing() || pd != null) pd.dismiss();

            if (aBoolean)
            {
                SharedPreferences datosPreferences = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editConfig = datosPreferences.edit();
                // parseInt needs a numeric trip number; the saved value lets other screens see
                // which trip has already been rated.
                editConfig.putInt("nroViajeCalificado", Integer.parseInt(_nroViajeACalificar));
                editConfig.apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(CalificarActivity.this);
                builder.setTitle(getString(R.string.title_activity_calificar));
                builder.setMessage(getString(R.string._rat_ok))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string._ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Disabling the button before finishing prevents a second
                                // submission while the activity closes.
                                btnCalificar.setEnabled(false);
                                dialog.dismiss();
                                CalificarActivity.this.finish();
                            }
                        });
                builder.create().show();

            }else{
                Toast.makeText(CalificarActivity.this, getString(R.string._rat_error), Toast.LENGTH_SHORT).show();
                CalificarActivity.this.finish();
            }
            super.onPostExecute(aBoolean);
        }
    }
}
