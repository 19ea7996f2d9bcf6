/*
 * Shows a list of Direccion records fetched for the phone and area saved in the "Preferencias"
 * shared preferences. onCreate reads those two values, binds the views and starts an
 * obtenerReservas task. That task shows a non-cancelable progress dialog, calls
 * conexionServicioWebSOAP.ObtenerReservas off the main thread, and then fills the ListView or
 * shows a toast back on the main thread. The back button and the exit button both open the same
 * next screen, chosen by two boolean string resources, and pass the phone and area as extras.
 */
package com.ixtedex.pasajeros;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtedex.soap.conexionServicioWebSOAP;

import java.util.ArrayList;

public class ReservasActivity extends AppCompatActivity {

    public ListView listView;
    TextView tvFechaReserva,tvDireccion;
    String prefTelefono,prefArea;
    obtenerReservas tareaReservas;


    /**
     * CalleInterseccion takes precedence: when it parses as true, MainActivityEsquina opens
     * whatever principalMapa says, and otherwise principalMapa chooses between MapActivity and
     * MainActivity. Boolean.parseBoolean gives false for any text other than "true" (ignoring
     * case), so an unexpected value falls through to the next choice.
     */
    @Override
    public void onBackPressed() {

        if (Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion))){
            Intent intent  = new Intent(ReservasActivity.this,MainActivityEsquina.class);
            intent.putExtra("telefono",prefTelefono);
            intent.putExtra("area",prefArea);
            startActivity(intent);

        }else{
            if (Boolean.parseBoolean(getString(R.string.principalMapa))) {
                Intent intent  = new Intent(ReservasActivity.this, MapActivity.class);
                intent.putExtra("telefono",prefTelefono);
                intent.putExtra("area",prefArea);
                startActivity(intent);
            }else {
                Intent intent1  = new Intent(ReservasActivity.this, MainActivity.class);
                intent1.putExtra("telefono",prefTelefono);
                intent1.putExtra("area",prefArea);
                startActivity(intent1);
            }

        }
        // The chosen screen starts first, and the default back handling then finishes this one.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservas);

        //OBTENER DATOS GUARDADOS
        SharedPreferences prefs= getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
        // Missing keys become empty strings, which are still passed to the task and to the next
        // screen's extras.
        prefTelefono = prefs.getString("telefono","");
        prefArea=prefs.getString("area","");

        findViews();

        tareaReservas = new obtenerReservas();
        // Argument order matters because doInBackground reads the area as strings[0] and the phone
        // as strings[1].
        tareaReservas.execute(prefArea,prefTelefono);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog closes with its window; onPostExecute then finds it dismissed.
        tareaReservas.pd.dismiss();
        super.onDestroy();
    }

    /**
     * Must run after setContentView. Unlike onBackPressed, the exit button starts the chosen
     * screen without finishing this activity, so it stays in the back stack.
     */
    public void findViews(){

        listView = findViewById(R.id.listViewReservas);

        Button btnReturnMap = findViewById(R.id.button_Salir);
        btnReturnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion))){
                    Intent intent  = new Intent(ReservasActivity.this,MainActivityEsquina.class);
                    intent.putExtra("telefono",prefTelefono);
                    intent.putExtra("area",prefArea);
                    startActivity(intent);

                }else{
                    if (Boolean.parseBoolean(getString(R.string.principalMapa))) {
                        Intent intent  = new Intent(ReservasActivity.this, MapActivity.class);
                        intent.putExtra("telefono",prefTelefono);
                        intent.putExtra("area",prefArea);
                        startActivity(intent);
                    }else {
                        Intent intent1  = new Intent(ReservasActivity.this, MainActivity.class);
                        intent1.putExtra("telefono",prefTelefono);
                        intent1.putExtra("area",prefArea);
                        startActivity(intent1);
                    }

                }

            }
        });
    }

    /**
     * Replaces any previous adapter, giving AdaptadorReservas the list and this activity as its
     * context.
     */
    private void setAdapter(ArrayList<Direccion> arrayList){
        listView.setAdapter(new AdaptadorReservas(arrayList ,this ));
    }

    /**
     * The dialog is built when the task object is constructed in onCreate, so onDestroy can reach
     * it through tareaReservas at any point in the task's life.
     */
    public class obtenerReservas extends AsyncTask<String,Void,ArrayList<Direccion>>{

        ProgressDialog pd = new ProgressDialog(ReservasActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage(getString(R.string._obteniendo_reservas));
            pd.show();
            // Not cancelable, so the back key cannot hide the dialog while the request is
            // outstanding.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Direccion> doInBackground(String... strings) {
            conexionServicioWebSOAP ServicioWebSOAP = new conexionServicioWebSOAP(ReservasActivity.this);
            // Runs on a worker thread, and onPostExecute treats a null result as a load failure.
            return ServicioWebSOAP.ObtenerReservas(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<Direccion> arrayList) {
            if (pd.isShowing() || pd!=null){
                pd.dismiss();
            }

            // There are three outcomes: null shows the load-error toast, a non-empty list fills
            // the ListView, and an empty list shows the no-results toast and leaves the list
            // unchanged.
            if (arrayList==null){

                Toast.makeText(ReservasActivity.this, R.string._err_alCargarRerserva, Toast.LENGTH_LONG).show();
            }
            else{
                if (arrayList.size()>0){
                    setAdapter(arrayList);
                }else if (arrayList.size()==0){
                    Toast.makeText(ReservasActivity.this, R.string._err_sinReservas, Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(arrayList);
        }
    }



}
