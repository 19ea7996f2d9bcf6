/*
 * Lets a passenger pick a pickup point by panning an osmdroid map under a fixed pin, then sends
 * the map centre to a SOAP service that resolves it into an address, and opens a confirmation
 * screen. When the GPS provider is on, onCreate builds the map, starts location updates, centres
 * the map after the first layout, wires the buttons and asks the server whether a trip is already
 * pending; otherwise it shows a dialog leading to system settings. Three AsyncTasks make the
 * network calls and, back on the UI thread, show error dialogs or switch activities. The fields
 * ubicacion, locManager and locationListener are shared by the lifecycle callbacks, the listener
 * and the tasks, and updates are removed before most paths that hand over to another screen.
 */
package com.ixtedex.pasajeros;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ixtedex.funciones.Funciones;
import com.ixtedex.soap.conexionServicioWebSOAP;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapActivity extends AppCompatActivity {

	/**
	 * Latest known position: it starts from the passive provider's last fix and is replaced by
	 * each GPS update. It is null until a fix exists, and then the map falls back to the agency
	 * coordinates from resources.
	 */
	Location ubicacion;
	LocationManager locManager;
	LocationListener locationListener;
	/**
	 * Set only from the result of the location permission request.
	 */
	Boolean _puedeUsarGPS;
	MapView map;
	String proveedorPosicion,proveedorPosicionTMP;
	String ayudaMapa,ayudaPin;
	EditText txtAyuda;
	ImageView ayuTel,ayuDes;
	/**
	 * Set when the user opens system settings from the no-GPS dialog; onResume then opens
	 * RegistrationActivity and finishes this screen.
	 */
	boolean reiniciar;
	/**
	 * Keeps repeated onProviderDisabled callbacks from stacking no-GPS dialogs; cleared when a
	 * dialog button is pressed.
	 */
	boolean hayDialogo;
	
	/**
	 * True by default; an intent extra "verificaViaje" with any value turns off the pending-trip
	 * lookup in onCreate.
	 */
	Boolean _VerificarViaje;
	//Contexto de la app
	Context contexto;
	Boolean muestraGlobo = false;
	static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    LinearLayout iconosDes;
    RelativeLayout servicioDesactivado;
    FrameLayout globDes;
	String saludo;
	/**
	 * Lets the global layout listener centre the map only on the first layout, so later layouts
	 * don't undo the user's panning.
	 */
	boolean yaCentro;
	/**
	 * Makes the first location fix enable and restyle the compass button just once.
	 */
	boolean yaPusoGuia;
	String _pref_telefono,_version,_pref_area;
    String texto;
	/**
	 * True from onCreate or onResume until onPause; alertNoGPS shows its dialog only while this is
	 * true.
	 */
	boolean activo;
	/**
	 * Applied by setMapOrientation each time MostrarMapa runs; 0 keeps north up.
	 */
	float orientacionMapa=0;
	
	RelativeLayout relMap;
	Button btnConfirmar;
	ImageButton btnBrujula;
	ImageView pinPasajero;
	ImageButton button_favoritos;
	ImageButton btnVolver;
	//Mensajes para brujula
	TextView txtPresioneParaVer;
	TextView txtBuscandoGPS;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
		Context ctx = getApplicationContext();
		// osmdroid's configuration is loaded from the default shared preferences before the map
		// view starts fetching tiles.
		Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
		activo = true;
        yaCentro= false;
        yaPusoGuia= false;
        _VerificarViaje=true;
        hayDialogo=false;
        contexto=this;

        // The disabled-service help panel stays hidden until obtenerEstadoServicio reports the
        // service offline.
        servicioDesactivado = findViewById(R.id.ayuda_Desactivado);
		servicioDesactivado.setVisibility(RelativeLayout.GONE);


		//Verificar Permisos
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On Android 6 and later, if either location or storage permission is missing, this
			// screen hands over to a text-address screen and finishes.
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// The boolean string resource picks the street-plus-corner screen when true and
				// the street-plus-number screen when false.
				if (Boolean.parseBoolean(getString(R.string.CalleInterseccion)))//CALLE + INTERSECCION
				{
					Intent i = new Intent(getApplicationContext(), MainActivityEsquina.class);
					i.putExtra("telefono", _pref_telefono);
					i.putExtra("area", _pref_area);
					startActivity(i);
					finish();
				} else { //CALLE + ALTURA
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					i.putExtra("telefono", _pref_telefono);
					i.putExtra("area", _pref_area);
					startActivity(i);
					finish();
				}
			}
		}

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The map is built only when the GPS provider is enabled; otherwise the else branch asks
		// the user to turn location on.
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	try {
				// configurarMapa runs first because it assigns map and btnBrujula, which the
				// location listener and the layout listener below use.
				configurarMapa();
				obtenerPrimeraUbicacion();
				// Records "MAP" under "ultimaPantalla" in the "Preferencias" preferences file.
				Guardar_preferencia_de_pantalla("MAP");
				try {
					_version = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Toast.makeText(this, R.string._err_obtenerVersion, Toast.LENGTH_LONG).show();
					finish();
				}

				// Reads phone and area; a "verificaViaje" extra with any value, such as "false"
				// from the classic screen, skips the pending-trip lookup.
				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().getString("telefono") != null) {
						_pref_telefono = getIntent().getExtras().getString("telefono");
						_pref_area = getIntent().getExtras().getString("area");
					}
					if (getIntent().getExtras().getString("verificaViaje") != null)
						_VerificarViaje = false;
				}

				// Centring waits for a global layout because before the first layout the MapView
				// has no size to centre within.
				map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!yaCentro) {
							// With no fix yet, updates are stopped, the map is centred on the
							// agency coordinates, and listening restarts through
							// obtenerPrimeraUbicacion, which reads the passive last-known fix
							// again.
							if (ubicacion == null) {
								locManager.removeUpdates(locationListener);
								map.getController().setCenter(new GeoPoint(Double.parseDouble(getString(R.string.latitud_Agencia)),
										Double.parseDouble(getString(R.string.longitud_Agencia))));
								obtenerPrimeraUbicacion();
							} else {
								map.getController().setCenter(new GeoPoint(ubicacion.getLatitude(), ubicacion.getLongitude()));
							}
							yaCentro = true;
						}
					}
				});

				if (getIntent().getExtras() != null && getIntent().getExtras().getString("telefono") != null) {
					_pref_telefono = getIntent().getExtras().getString("telefono");
					_pref_area = getIntent().getExtras().getString("area");
				}
				// The compass button stays disabled until the listener receives its first fix.
				btnBrujula.setEnabled(false);
				// createViews must come before crearEventos, which attaches listeners to the views
				// it looks up.
				createViews();
				crearEventos();
				if (_VerificarViaje)
					verificarSiTieneViajePedido();
				// Applies zoom and orientation, centres, and makes the map container visible.
				MostrarMapa();
			}
            catch (Exception e)
			{
				// Any exception during setup falls back to the street-plus-number screen.
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				i.putExtra("telefono", _pref_telefono);
				i.putExtra("area", _pref_area);
				startActivity(i);
				finish();
				Toast.makeText(this, R.string._suv_error_de_inicio, Toast.LENGTH_SHORT).show();
			}
        }
        else
		{
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getString("telefono") != null) {
					_pref_telefono = getIntent().getExtras().getString("telefono");
					_pref_area = getIntent().getExtras().getString("area");
				}
				if (getIntent().getExtras().getString("verificaViaje") != null)
					_VerificarViaje = false;
			}
			if (_VerificarViaje)
				verificarSiTieneViajePedido();
			// While the activity is active the no-GPS dialog is shown; otherwise the server is
			// asked for the service state and app version.
			if (activo) //pausa?
				alertNoGPS();
			else
				verificarEstadoServicio();
		}
    }

    @Override
    public void onBackPressed() {
		// Updates are removed before leaving. When the map isn't the main screen, back returns to
		// the text-address screen with verificaViaje set, so that screen skips its own
		// pending-trip lookup.
		locManager.removeUpdates(locationListener);
		if (!Boolean.parseBoolean(getString(R.string.principalMapa))) {
			if (Boolean.parseBoolean(getString(R.string.CalleInterseccion))) {
				Intent i = new Intent(getApplicationContext(), MainActivityEsquina.class);
				i.putExtra("telefono", _pref_telefono);
				i.putExtra("area", _pref_area);
				i.putExtra("verificaViaje", "false");
				startActivity(i);
			} else {
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
				i.putExtra("telefono", _pref_telefono);
				i.putExtra("area", _pref_area);
				i.putExtra("verificaViaje", "false");
				startActivity(i);
			}
		}
		finish();
		super.onBackPressed();
    }

    private void verificarSiTieneViajePedido()
	{
		// Area and phone arrive as params[0] and params[1]; the reply is handled in
		// tieneUnViajeReciente.onPostExecute on the UI thread.
		new tieneUnViajeReciente().execute(_pref_area, _pref_telefono);
	}

    private void Guardar_preferencia_de_pantalla(String pref){
    	// Exceptions while saving are swallowed, so a failed write never interrupts startup.
    	try{	
	      SharedPreferences preferencia_tel=getSharedPreferences("Preferencias",Context.MODE_PRIVATE);
	      SharedPreferences.Editor obj_editor= preferencia_tel.edit();
	      obj_editor.putString("ultimaPantalla",pref);
	      obj_editor.apply();
    	}
    	catch (Exception e1) {	}
	}	

	private void obtenerPrimeraUbicacion()
	{
		try
		{
			// The passive provider's last fix gives a starting position without waiting for GPS;
			// it can be null.
			proveedorPosicion=LocationManager.PASSIVE_PROVIDER;
			ubicacion=locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			// Fresh updates then come from the GPS provider.
			iniciarEscuchaGPS();
		}
		catch(SecurityException e)
		{
			Toast.makeText(this, R.string._suv_error_de_inicio, Toast.LENGTH_SHORT).show();
		}
	}

	private void iniciarEscuchaGPS()
	{
		try
		{
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Each call creates a new listener and overwrites the field, and removeUpdates
			// elsewhere unregisters only the one currently held.
			locationListener = new LocationListener()
			{
				public void onLocationChanged(Location location){
					// On the first fix the compass is enabled and gets the circle background, its
					// white tint is applied only on API 23 and later where getColor(int) exists,
					// and the hint changes to ask the user to press the compass.
					if(!yaPusoGuia)
					{
						yaPusoGuia=true;
						btnBrujula.setEnabled(true);
						btnBrujula.setBackground
								(
										ResourcesCompat.getDrawable(getResources(),R.drawable.circulo,null)
								);
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							btnBrujula.setColorFilter(getColor(R.color.blanco));
						}

						if(txtPresioneParaVer!=null)
							txtPresioneParaVer.setVisibility(View.INVISIBLE);

						if(txtPresioneParaVer!=null)
							txtBuscandoGPS.setText(R.string._map_GPSPresioneBrujula);
					}
					// Every fix replaces ubicacion, but the map recentres only when the compass is
					// pressed and MostrarMapa runs.
					ubicacion = location;
					btnBrujula.setVisibility(View.VISIBLE);
				}
				@Override
				public void onProviderDisabled(String provider) {
					// Shows at most one toast and dialog until a button on that dialog resets
					// hayDialogo.
					if(!hayDialogo) {
						hayDialogo=true;
						Toast.makeText(MapActivity.this, R.string._map_SinPosicionGPS, Toast.LENGTH_SHORT).show();
						alertNoGPS();
					}
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
			};
			// Asks for GPS updates no more often than every 1000 ms and only after a move of at
			// least 500 metres.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, locationListener);
		}
		catch(SecurityException e)
		{
			// Without location permission this screen can't work, so it closes.
			Toast.makeText(this, R.string._map_ErrorEnGPS, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

    private void crearEventos() {

		btnBrujula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Recentres on the latest fix, or on the agency when there is none, and fades out
				// the searching hint.
				MostrarMapa();
				txtBuscandoGPS.startAnimation(AnimationUtils.loadAnimation(MapActivity.this, R.anim.sample_anim));
				txtBuscandoGPS.setVisibility(View.INVISIBLE);
			}
		});
		
		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Unregisters GPS before leaving for the classic screen.
				locManager.removeUpdates(locationListener);
				iniciarActivityClasica();
			}           
		});

		btnConfirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Offline, only an error dialog is shown and nothing is sent. Online, the map
				// centre, which is the point under the fixed pin and not the GPS fix, is sent,
				// with any comma replaced by a dot.
				if(!Funciones.hayInternet(MapActivity.this))
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._err_sin_internet));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();					
				}
				else
					new resoverDireccion().execute(
							(""+map.getMapCenter().getLatitude()).replace(",", "."),
							(""+map.getMapCenter().getLongitude()).replace(",", ".")
					);
			}
		});

        // Opens the favourites list with phone and area; this screen isn't finished, so it stays
        // on the back stack.
        button_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
      	  		//Pedir Favorita
                Intent i=new Intent(getApplicationContext(),Activity_favoritas.class);
                i.putExtra("telefono", _pref_telefono);
                i.putExtra("area", _pref_area);
                startActivity(i);
            }           
        });
	}

    private void iniciarActivityClasica()
	{
		// verificaViaje "false" tells the next screen to skip its pending-trip lookup.
		locManager.removeUpdates(locationListener);
		if(Boolean.parseBoolean(getResources().getString(R.string.CalleInterseccion)))//CALLE + INTERSECCISION
		{
			Intent i = new Intent(getApplicationContext(),MainActivityEsquina.class);
			i.putExtra("telefono",_pref_telefono);
			i.putExtra("area",_pref_area);
			i.putExtra("verificaViaje","false");
            startActivity(i);
		}
		else //CALLE + ALTURA
		{
			Intent i = new Intent(getApplicationContext(),MainActivity.class);
			i.putExtra("telefono",_pref_telefono);
			i.putExtra("area",_pref_area);
			i.putExtra("verificaViaje","false");
            startActivity(i);
		}
        // Finishing means pressing back on the classic screen won't return here.
        finish();
	}
    
    private void configurarMapa() 
    {
    	// The compass button is looked up here because onCreate disables it right after setup,
    	// before createViews runs.
    	btnBrujula = findViewById(R.id.imageButtonGPSLoca);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		//Mapa
		relMap=findViewById(R.id.relMap);		
		map=findViewById(R.id.mapView);
        // MAPNIK is osmdroid's standard OpenStreetMap tile source; multi-touch controls enable
        // pinch zoom.
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        map.setClickable(true);
        map.setAlwaysDrawnWithCacheEnabled(true);
	}

    //verificar si el usuario acepta que la aplicacion pueda utilizar el GPS
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the two request codes declared above are handled; any other code does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0&& grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
                    _puedeUsarGPS= true;
                } else{
                    _puedeUsarGPS=false;
					Toast.makeText(this, R.string._suv_vuelva_a_iniciar, Toast.LENGTH_LONG ).show();
                }
                return;
            }
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				if (grantResults.length <= 0 || grantResults[0] !=PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, R.string._suv_vuelva_a_iniciar, Toast.LENGTH_LONG ).show();
				}
				return;
			}
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_ultimoviaje:
				Intent ultimoViaje = new Intent(getApplicationContext(),DatosUltimoViajeActivity.class);
				ultimoViaje.putExtra("telefono",_pref_telefono);
				ultimoViaje.putExtra("area",_pref_area);
				// "deDonde" set to "map" tells the last-trip screen which screen opened it.
				ultimoViaje.putExtra("deDonde","map");
				startActivity(ultimoViaje);
				break;
			case R.id.action_reservas:
				Intent i = new Intent(getApplicationContext(),ReservasActivity.class);
				startActivity(i);
				break;
			case R.id.action_contacto:
				Intent contacto = new Intent(getApplicationContext(),ContactoActivity.class);
				contacto.putExtra("telefono",_pref_telefono);
				contacto.putExtra("area",_pref_area);
				startActivity(contacto);
				break;
			case R.id.action_estado:
				Intent estado = new Intent(getApplicationContext(),Estado_servicio.class);
				estado.putExtra("telefono",_pref_telefono);
				estado.putExtra("area",_pref_area);
				startActivity(estado);
				break;
			case R.id.action_token:
				Intent token=new Intent(getApplicationContext(),TokenActivity.class);
				startActivity(token);
				break;
			case R.id.action_ayuda:
				startActivity(new Intent(getApplicationContext(), Activity_help.class));
                break;
			case R.id.action_acercade:
				startActivity(new Intent(getApplicationContext(),AcercaDeActivity.class));
				break;
			// Unknown item ids return true without reaching the superclass; known ones start their
			// screen and then fall through to it.
			default:
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

    private void createViews() 
    {
    	btnConfirmar=findViewById(R.id.button_confirmarMap);
		button_favoritos = findViewById(R.id.button_favorito);
		btnVolver=findViewById(R.id.imageButtonVolverMap);
		pinPasajero=findViewById(R.id.imageView1);
    	//Brujula Objetos
		txtBuscandoGPS= findViewById(R.id.txtBuscandoGPS);
		// The searching-GPS hint stays visible until the compass is pressed; the press-to-see hint
		// starts hidden.
		txtBuscandoGPS.setVisibility(View.VISIBLE);
    	txtPresioneParaVer= findViewById(R.id.txtPresioneParaVer);
    	txtPresioneParaVer.setVisibility(View.INVISIBLE);	
    }

    private void UbicacionAgencia()
    {
		// Both coordinates are parsed from string resources; a value that isn't a number makes
		// parseDouble throw NumberFormatException.
		map.getController().setCenter(new GeoPoint(Double.parseDouble(getString(R.string.latitud_Agencia)),Double.parseDouble(getString(R.string.longitud_Agencia))));
    }

    private void MostrarMapa() 
    {
		IMapController mapController=map.getController();
		map.setMapOrientation(orientacionMapa);
		// setZoom takes a double, so fractional levels such as 17.7 are accepted.
		mapController.setZoom(17.7);
		// Same fallback as the layout listener: with no fix, stop updates, show the agency, and
		// restart listening.
		if(ubicacion==null)
		{
			locManager.removeUpdates(locationListener);
			map.getController().setCenter(new GeoPoint(Double.parseDouble(getString(R.string.latitud_Agencia)),Double.parseDouble(getString(R.string.longitud_Agencia))));
			obtenerPrimeraUbicacion();
		}
		else
		{
			map.getController().setCenter(new GeoPoint(ubicacion.getLatitude(), ubicacion.getLongitude()));
		}
		// The container becomes visible only after the map has been positioned.
		relMap.setVisibility(RelativeLayout.VISIBLE);
    }

    @Override
    protected void onPause() //Cuando la aplicacion no fue destruida, solo minimizada
    {
    	// Clearing activo keeps alertNoGPS from showing a dialog while paused.
    	activo= false;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
    	// However the screen closes, its GPS listener goes with it.
    	if (locationListener != null)
    		locManager.removeUpdates(locationListener);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	activo= true;
        // Runs on every resume, including the first one right after onCreate, so with verification
        // enabled the pending-trip query starts twice at launch.
        verificarSiTieneViajePedido();
    	// reiniciar is set once the user went to system settings from the no-GPS dialog.
    	if(reiniciar)
		{
			Intent i =new Intent(getApplicationContext(),RegistrationActivity.class);
			i.putExtra("telefono",_pref_telefono);
			i.putExtra("area",_pref_area);
			startActivity(i);
			finish();
		}
    }
    
    public void alertNoGPS() 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed: the user must either open settings or move to the
        // text-address screen.
        builder.setMessage(R.string._err_abrirCfgLocalizacion)
               .setCancelable(false)
               .setTitle("GPS Desactivado")
               .setPositiveButton("Abrir", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                       // Opens the general settings screen and marks the activity for a restart
                       // through onResume.
                       startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
					   dialog.cancel();
					   hayDialogo=false;
					   reiniciar=true;
                   }
               })
               .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                   // Cancel always opens the street-plus-number screen, whatever CalleInterseccion
                   // says.
                   public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        //Pedir Pasajero
                        Intent i = new Intent(getApplicationContext(),MainActivity.class);
                        i.putExtra("telefono",_pref_telefono);
                        i.putExtra("area",_pref_area);
                        i.putExtra("verificaViaje","false");
                        startActivity(i);
						finish();
                    	dialog.cancel();
                        hayDialogo=false;
                   }
               });
        // Shown only while the activity is active, so a paused window gets no dialog.
        if(activo)
        	builder.show();
    }

	private void verificarEstadoServicio()
	{
		// The parameters go in the order area, phone, version.
		new obtenerEstadoServicio().execute(_pref_area, _pref_telefono, _version);
	}

	private void ServicioDesactivado()
	{
		// Staged reveal: the panel fades in and the helper image slides in, the balloon appears
		// after 750 ms, and the icons fade in 500 ms later, 1250 ms after the start.
		ayuDes=findViewById(R.id.ayudaMen_desactivado);
		globDes=findViewById(R.id.globo_Ayuda_desactivado);
		globDes.setVisibility(RelativeLayout.INVISIBLE);
		iconosDes=findViewById(R.id.ayuda_Icono_desactivado);
		iconosDes.setVisibility(RelativeLayout.GONE);

		ayuTel=findViewById(R.id.ayu_telefono);
		ayuTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping opens the dialer filled with the help number from resources; ACTION_DIAL
				// places no call by itself.
				String uri = "tel: "+getString(R.string.ayuda_Telefono);
				Intent eIntent = new Intent(Intent.ACTION_DIAL);
				eIntent.setData(Uri.parse(uri));
				startActivity(eIntent);
			}
		});

		servicioDesactivado.setVisibility(RelativeLayout.VISIBLE);
		servicioDesactivado.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
		ayuDes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.lefttoright));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				globDes.setVisibility(RelativeLayout.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						iconosDes.setVisibility(RelativeLayout.VISIBLE);
						iconosDes.startAnimation(AnimationUtils.loadAnimation(MapActivity.this, R.anim.fadein));
					}
				}, 500);
			}
		}, 750);
	}
	// -----------------------------------------------Clases-----------------------------------
	public class tieneUnViajeReciente extends AsyncTask<String,Void,Respuesta>
	{
		/**
		 * Each task instance creates its own progress dialog, and an AsyncTask can be executed
		 * only once, so every lookup needs a new instance.
		 */
		ProgressDialog pd=new ProgressDialog(MapActivity .this);

		protected void onPreExecute()
		{
			pd.setMessage(MapActivity.this.getString(R.string._diag_aguardeViajeReciente));
			pd.show();
			// Not cancelable, so the user waits until the server answers.
			pd.setCancelable(false);
			super.onPreExecute();
		}

		protected Respuesta doInBackground(String... params)
		{
			conexionServicioWebSOAP c=new conexionServicioWebSOAP(MapActivity.this);
			// Runs off the UI thread; the + "" concatenation turns a null argument into the text
			// "null", so a missing phone is sent as "null".
			return c.Obtener_viaje_reciente(params[0]+"", params[1]+"");
		}

		protected void onPostExecute(Respuesta res)
		{
			if(pd.isShowing()||pd!=null)
				pd.dismiss();

			// The trip is checked only when both the server and the agency were reachable. It
			// counts as pending when its number is above 0 and it is neither already taken nor
			// negative.
			if(!res.getError_conexionServidor() && !res.getErrorConexionAgencia())
			{
				if(res.getNroViaje()>0 && !res.getYaOcupado() && !res.getNegativo())
				{
					// Opens the active-trip screen with CLEAR_TOP and adds the vehicle only when
					// the reply has one; this activity isn't finished here.
					Intent i = new Intent(MapActivity.this,ConViajeActivity.class);
					i.putExtra("esmapa","1");
					i.putExtra("mensaje",res.getTexto());
					i.putExtra("telefono",_pref_telefono);
					i.putExtra("area",_pref_area);
					i.putExtra("vinoAutomatico",true);
					if(res.getTieneMovil())
						i.putExtra("movil",res.getMovil());
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
			else
			{
				// Both flags can be true at once, and then two dialogs are stacked.
				if(res.getError_conexionServidor())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionWS));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				if(res.getErrorConexionAgencia())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionAgencia));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
			super.onPostExecute(res);
		}
	}

	public class resoverDireccion extends AsyncTask<String,Void,CALLE_ALTURA>
	{
	    /**
	     * Kept from doInBackground so the confirmation screen gets the exact coordinate strings
	     * that were sent.
	     */
	    String _latitud,_longitud;
		ProgressDialog pd=new ProgressDialog(MapActivity .this);
		
		protected void onPreExecute() 
		{
			pd.setMessage(MapActivity.this.getResources().getString(R.string._map_ResolviendoDireccion));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}
		
		protected CALLE_ALTURA doInBackground(String... params) 
		{
			conexionServicioWebSOAP c=new conexionServicioWebSOAP(MapActivity.this);
			_latitud=params[0]+"";
			_longitud=params[1]+"";
			// The app version is sent along with the coordinates so the reply can flag an outdated
			// version.
			return c.ResolverDireccion(params[0]+"", params[1]+"",_version);
		}
		
		protected void onPostExecute(CALLE_ALTURA res) 
		{
			if(pd.isShowing()||pd!=null)
				pd.dismiss();
			
			// The success path needs all three error flags false.
			if(!res.isHayError() && !res.isErrorConexion() && !res.isErrorConexionAgencia() )
			{	                    
                // For an outdated version, a mandatory update replaces this screen with the update
                // screen; an optional one only shows a toast, and handling continues.
                if(res.isVersionIncorrecta())
                {
                    if (res.isActualizacionObligatoria())
                    {
                        Intent i = new Intent(MapActivity.this,Activity_version_obsoleta.class);
                        i.putExtra("direccion",res.getURI());
                        startActivity(i);
						finish();
                    }
                    else
                    {
						Toast toast = Toast.makeText(MapActivity.this, R.string._act_version_antigua, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
                    }
                }

               // An offline service opens the status screen, but the rest of this method still
               // runs and can still launch a confirmation screen.
               if(res.isServicioOffLine())
				{
				   Intent i = new Intent(MapActivity.this,Estado_servicio.class);
					i.putExtra("telefono",_pref_telefono);
					i.putExtra("area",_pref_area);
					startActivity(i);
			   }

                // GPS updates stop whenever the reply has no error flag, including when no screen
                // is launched below.
                locManager.removeUpdates(locationListener);
                
				// A street name together with an altura other than "-1" sends every resolved field
				// to ConfirmacionMapa. With altura "-1" and the street found, control goes to
				// ConfirmacionMapa2 instead.
				if(res.getCalle()!=null && res.getCalle().length()>0 && !res.getAltura().equals("-1"))
				{
					Intent i = new Intent(MapActivity.this,ConfirmacionMapa.class);
						i.putExtra("area",_pref_area);
						i.putExtra("telefono",_pref_telefono);
					i.putExtra("latitud",_latitud);
					i.putExtra("longitud",_longitud);
					i.putExtra("idlocalidad",res.getIdlocalidad());
					i.putExtra("localidad",res.getLocalidad());
					i.putExtra("calle",res.getCalle());
					i.putExtra("altura",res.getAltura());
					i.putExtra("desde",res.getDesde());
					i.putExtra("hasta",res.getHasta());
					i.putExtra("demora",res.getDemora());
					i.putExtra("zona",res.getZona());
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing confirmation instance
                    // instead of stacking a new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
				}
				else //en esquina?
				{
					// When the street wasn't found no screen opens; the dialog below reports it.
					if(!res.isCalleNoEncontrada())
					{
						// Only the coordinates come from this lookup; the other extras are fixed
						// literals, not fields of res.
						Intent i = new Intent(MapActivity.this,ConfirmacionMapa2.class);
						i.putExtra("area",_pref_area);
						i.putExtra("telefono",_pref_telefono);
						i.putExtra("latitud",_latitud);
						i.putExtra("longitud",_longitud);
						i.putExtra("idlocalidad","1");
						i.putExtra("localidad","2");
						i.putExtra("calle","3");
						i.putExtra("altura","4");
						i.putExtra("desde","5");
						i.putExtra("hasta","6");
						i.putExtra("demora","7");
						i.putExtra("zona","8");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        finish();
					}
				}

				// This dialog appears only when no confirmation screen was launched above, since
				// both branches depend on the same flag.
				if(res.isCalleNoEncontrada())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._map_err_sin_posicionvalida));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			} 
			else 
			{
				// Connection and agency failures are checked separately, so both dialogs can
				// appear.
				if(res.isErrorConexion())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionWS));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int which) {
					    	   dialog.dismiss();                      
					       }
					});
					dialog.show();
				}
				if(res.isErrorConexionAgencia())
				{
					AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
					dialog.setTitle(R.string._error);
					dialog.setCancelable(false);
					dialog.setMessage(MapActivity.this.getResources().getString(R.string._errorConexionAgencia));
					dialog.setButton(MapActivity.this.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int which) {
					    	   dialog.dismiss();                      
					       }
					});
					dialog.show();
				}
			}
			super.onPostExecute(res);
		}		
	}	

	//Consultar el estado del servicio y la version de la aplicacion
	public class obtenerEstadoServicio extends AsyncTask<String, Void,Respuesta>
	{
		ProgressDialog pd = new ProgressDialog(MapActivity.this);

		protected void onPreExecute() //EJECUTA AL PRINCIPIO DEL ASYNCTASK
		{
			// The dialog stays up and can't be cancelled until the state and version check
			// returns.
			pd.setMessage(getString(R.string._ser_verificando));
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}

		protected Respuesta doInBackground(String... params) //EJECUTA EN SEGUNDO PLANO
		{
			conexionServicioWebSOAP c = new conexionServicioWebSOAP(MapActivity.this);
			// The parameters are area, phone and version, each joined with "" so a null arrives as
			// "null".
			return c.obtenerEstadoServicio(params[0] + "", params[1] + "", params[2] + ""); //Area, Telefono, Version
		}

		protected void onPostExecute(Respuesta res) //EJECUTA AL FINAL DEL ASYNCTASK
		{
			if (pd.isShowing() || pd != null)
				pd.dismiss();
			// An offline service shows the animated disabled-service panel and skips the version
			// checks.
			if(res.getServicioOffLine())
			{
				ServicioDesactivado();
			}
			else
			{
				if (res.getVersionIncorrecta())
				{
					// A mandatory update opens the update screen with the URI from the reply and
					// closes this one.
					if (res.getActualizacionObligatoria())
					{
						Intent i = new Intent(MapActivity.this,Activity_version_obsoleta.class);
						i.putExtra("direccion",res.getURI());
						startActivity(i);
						finish();
					}
					else
					{
						// An optional update shows a dialog that can only be closed with its
						// buttons: later closes it, and update opens the app's store listing,
						// built from getPackageName and limited to the store package set on the
						// intent.
						AlertDialog dialog = new AlertDialog.Builder(MapActivity.this).create();
						dialog.setTitle("Actualizacion");
						dialog.setCancelable(false);
						dialog.setIcon(R.drawable.icono);
						dialog.setMessage("Hay una nueva versión disponible");
						dialog.setButton("mas tarde", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
						dialog.setButton2("actualizar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
								intent.setPackage("com.android.vending");
								startActivity(intent);
							}
						});
						dialog.show();
					}
				}
			}
			super.onPostExecute(res);
		}
	}

}
