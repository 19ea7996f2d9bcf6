/*
 * Requests a timed token from conexionServicioWebSOAP.Generar_Token using a user name and password
 * typed on screen, then shows it with a countdown. The button listener checks both fields and,
 * guarded by the activo flag, starts one GenerarToken task at a time. onPostExecute reads the
 * returned token as an integer. Negative values report the reply's message and re-enable requests.
 * A non-negative value is displayed and drives a CountDownTimer on the button text plus a
 * progress-bar animation, both lasting getTiempo() seconds. activo stays true until that countdown
 * ends.
 */
package com.ixtedex.pasajeros;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ixtedex.soap.conexionServicioWebSOAP;

public class TokenActivity extends AppCompatActivity {

    TextInputLayout token_Usuario, token_Contraseña;
    EditText edit_Usuario, edit_Contraseña;
    TextView Token, btn;
    private ProgressBar progressBar;
    int time_token;
    /**
     * True from the click that sends a request until either an error reply arrives or the
     * countdown finishes. While it is true, clicks still validate the fields but send nothing.
     */
    Boolean activo = false;
    /**
     * Set on a successful reply and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        finds_views();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running stops with the screen.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
	
	/**
	 * Opens RegistrationActivity, then lets the default handling finish this screen.
	 */
	@Override
    public void onBackPressed() {
            startActivity(new Intent(TokenActivity.this, RegistrationActivity.class));
        super.onBackPressed();
    }

    private void finds_views() {


        token_Usuario = findViewById(R.id.token_usuario);
        edit_Usuario = findViewById(R.id.token_ediText_usuario);
        token_Contraseña = findViewById(R.id.token_contraseña);
        edit_Contraseña = findViewById(R.id.token_ediText_contraseña);

        btn = findViewById(R.id.text_view_button);

        Token = findViewById(R.id.token_text);

        // The same hint is restored in onFinish once the countdown ends.
        Token.setHint("0000");


        progressBar = findViewById(R.id.progress_bar);
        // Starts full, and a successful reply resets it to 0 and animates it back up to 100.
        progressBar.setProgress(100);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing both errors first means only the first empty field found shows an error
                // on this click.
                token_Contraseña.setError(null);
                token_Usuario.setError(null);


                // The check fails only for empty text, so whitespace counts as input.
                if (edit_Usuario.getText().length() <= 0) {
                    edit_Usuario.requestFocus();
                    token_Usuario.setError("Ingrese usuario");
                    return;
                } else {
                    token_Usuario.setError(null);
                }
                if (edit_Contraseña.getText().length() <= 0) {
                    edit_Contraseña.requestFocus();
                    token_Contraseña.setError("Ingrese contraseña");
                    return;
                } else {
                    token_Contraseña.setError(null);
                }
                // Blocks a second request while one is running or a token is still counting down.
                if (!activo){
                    activo = true;
                    new GenerarToken().execute(edit_Usuario.getText().toString(), edit_Contraseña.getText().toString());
                }
            }
        });

    }

    public class GenerarToken extends AsyncTask<String, Void, Respuesta> {

        @Override
        protected Respuesta doInBackground(String... strings) {
            conexionServicioWebSOAP servicioWebSOAP = new conexionServicioWebSOAP(TokenActivity.this);
            // User name comes first and password second, matching the execute call.
            return servicioWebSOAP.Generar_Token("" + strings[0], "" + strings[1]);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            // The token text is read as an integer. -1 marks a credential error shown on both
            // fields, any value below -1 clears both fields, and 0 or more is a token to display.
            // For example, -2 shows the message and empties both EditTexts.
            int interno = Integer.parseInt(respuesta.getToken());
            if (interno <= -1) {
                if (Integer.parseInt(respuesta.getToken()) == -1) {
                    Toast.makeText(TokenActivity.this, respuesta.getMensaje(), Toast.LENGTH_SHORT).show();
                    edit_Usuario.requestFocus();
                    // A single space puts both fields into the error state without showing any
                    // text.
                    token_Usuario.setError(" ");
                    token_Contraseña.setError(" ");
                    activo = false;
                } else {
                    Toast.makeText(TokenActivity.this, respuesta.getMensaje(), Toast.LENGTH_SHORT).show();
                    token_Usuario.setError(null);
                    token_Contraseña.setError(null);
                    edit_Usuario.setText("");
                    edit_Contraseña.setText("");
                    activo = false;
                }
            } else {
                Token.setText(respuesta.getToken());
                time_token = respuesta.getTiempo();


//                INICIAR TIEMPO
                countDownTimer = new CountDownTimer(time_token * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shows whole seconds left, rounded down, so 25400 ms remaining displays
                        // 25.
                        btn.setText(String.valueOf(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        btn.setText("Generar Token");
                        Token.setText("");
                        Token.setHint("0000");
                        // This is the only place a successful request clears activo, allowing the
                        // next token to be requested.
                        activo = false;
                    }
                }.start();

                //ANIMACION DEL LA BARRA DE PROGRESO DEL TIMER
                progressBar.setProgress(0);
                // Runs from the 0 just set up to 100 over the same duration as the countdown, so
                // the bar fills as the time runs out.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100);
                objectAnimator.setDuration(time_token * 1000L);
                objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        progressBar.setProgress(value);
                    }
                });
                objectAnimator.start();
            }
        }
    }
}
