/*
 * Drives an internal patrol report screen: the guard scans a QR checkpoint, picks a report type
 * from a searchable list dialog, fills the form and sends it, and can notify registered users.
 * Saving and notifying run as AsyncTasks that set a method name on the shared AppConfig session,
 * call RondaService in the background, and read the server answer from session.getResponse() on
 * the UI thread. When a saved report's first answer element has an Id other than "0", the flow
 * goes on to fetch user tokens and then sends one push notification per token through FcmNotifier.
 * Fused location updates from a GoogleApiClient, built in onCreate and connected in onStart,
 * supply the latitude and longitude strings sent with the report.
 */
package com.ralviria.seguridadrondam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.seguridadrondam.FireBase.FcmNotifier;
import com.ralviria.seguridadrondam.adapter.DatosComboAdapter;
import com.ralviria.seguridadrondam.listeners.DrawableTouchListener;
import com.ralviria.seguridadrondam.loader.ComboLoader;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Google API connection and failure callback, its own fused location
 * listener, and the click listener for the report-type list, so those callbacks below all run
 * against this instance's fields.
 */
public class MactyTecleoRondasInternas extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, DatosComboAdapter.OnDatoClickListener {
    /**
     * Holds whichever JSON object was parsed last: the scanned QR payload, the first element of
     * the save answer, or the token element being sent. Each of those steps overwrites it.
     */
    JSONObject currentJson;
    /**
     * Set to 1 when the report-type dialog is opened from the field and back to 0 when the dialog
     * closes. It is passed to the adapter and loader, and item clicks and cancel write to the
     * field only while it is 1.
     */
    int selectionMode = 0;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Stays null until getLastLocation returns a fix or the first update arrives. showLocation
     * treats null as an unknown position.
     */
    private Location lastLocation;
    JSONArray tokensArray;

    Intent intent;

    FetchTokenTask fetchTokenTask;

    /**
     * Shared session object. Every request first clears its response and sets a method name, and
     * the tasks read the server answer back from it after the web-service call.
     */
    AppConfig session = AppConfig.getInstance();
    AppUtils messages = new AppUtils();

    SaveReportTask saveReportTask;
    SendNotificationTask sendNotificationTask;

    RondaService webService = new RondaService();
    /**
     * Used only by validateForm to check the chosen report type code.
     */
    RondaDatabaseHelper reportValidator;

    DatosComboAdapter adapter;
    ArrayList<ReportItem> items = new ArrayList<>();
    ComboLoader dataLoader;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView dataGrid;

    /**
     * Copied from the form fields in sendReport and read by SaveReportTask on its background
     * thread. description is also the body of each push notification.
     */
    String costCenter, operatorCode, mileage, description, reportType;
    String locationName;
    /**
     * Written only by showLocation, so they stay null until it first runs and become "" when it
     * gets a null location.
     */
    private String latitude, longitude;
    AlertDialog reportTypeDialog;
    /**
     * Set to true only by a QR payload that parses and has both required keys. Failed reads and
     * clearForm reset it, and validateForm refuses to send while it is false.
     */
    Boolean checkpointScanned = false;

    /**
     * setupLocationClient must run here, because onStart calls googleApiClient.connect() right after
     * onCreate and needs a non-null client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.macty_tecleo_rondas_internas);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Ronda Interna");

        setupServices();
        bindListeners();
        setupLocationClient();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the request did not come from the scanner, so it is passed to super.
        // A result whose getContents() is null counts as a failed read.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                handleScanResult(result.getContents());
            } else {
                messages.createMessageDialog("No se leyo correctamente el codigo de barras, vuelva a intentar...", MactyTecleoRondasInternas.this).show();

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // goBack already starts the target screen and calls finish() before the default back
        // handling runs.
        goBack();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnuopciones, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so onBackPressed does not start the previous screen again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mnuenviar submits the report, and the action-bar home arrow behaves like the back key.
        int id = item.getItemId();

        switch (id) {
            case R.id.mnuenviar:
                sendReport();
                return true;


            case android.R.id.home:
                goBack();
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates are stopped while paused and started again in onResume, both only when
        // googleApiClient.isConnected() is true.
        if(googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 is the fine-location request, sent by requestLocationPermission and
        // checkPermissions, and a grant reads the position at once. Code 2 is the storage request,
        // and its grant triggers no extra step.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a missing permission is requested again each time the screen
        // returns, except when the system says a rationale should be shown.
        checkPermissions();

        // If the client has not finished connecting yet, onConnected starts the updates instead.
        if(googleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with disconnect in onStop, so the location client is connected only while the
        // activity is started.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        googleApiClient.disconnect();
    }

    private void setupServices() {

        // Created once per activity and used only for the report-type code check in validateForm.
        reportValidator = new RondaDatabaseHelper(this, null, null, 1);

        // This session token does not send notifications
        if (session.getUsuario().equals("46503")){
        Button sendButton = (Button) findViewById(R.id.btnenvionotificacion);
        sendButton.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the list inside the freshly inflated dialog layout. A new adapter and loader are built
     * on each opening, but both wrap the same items list. The loader searches with "0" only in
     * selection mode 1. The label shows the time the list was bound.
     */
    private void bindReportList(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        dataGrid = (RecyclerView) view.findViewById(R.id.grdDatos);
        dataGrid.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dataGrid.setLayoutManager(layoutManager);

        adapter = new DatosComboAdapter(items, this, this, selectionMode);
        dataLoader = new ComboLoader(view.getContext(), dataGrid, swipeRefresh, adapter);
        if (selectionMode == 1)
            dataLoader.searchCombos(selectionMode, "0");

        TextView lblLastUpdate = (TextView) view.findViewById(R.id.lblFechaActualizacion);

        lblLastUpdate.setText(messages.getCurrentDateTime());

    }

    /**
     * Toggles the search field inside the dialog. Hiding it also empties the query and restores
     * the search icon, and showing it swaps in the cancel icon and focuses the field.
     */
    private void bindSearchBar(final View view) {
        ImageView searchButton = (ImageView) view.findViewById(R.id.imgvwbuscador);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                if ( ((SearchView) view.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE ) {
                    ((SearchView) view.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) buttonView).setImageResource(R.drawable.buscar);
                    ((SearchView) view.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) view.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) buttonView).setImageResource(R.drawable.cancel);
                    ((SearchView) view.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        ((SearchView) view.findViewById(R.id.txtBuscador)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter on every keystroke, so no submit is needed. Returning false
                // leaves the SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit adds nothing, because filtering already happened as the text changed.
                return false;
            }
        });
    }

    private void bindListeners() {
        // The camera button opens the scanner in portrait with the custom capture screen.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabCamara);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan result comes back through onActivityResult, where it is parsed with
                // IntentIntegrator.parseActivityResult.
                com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(MactyTecleoRondasInternas.this);

                integrator.setOrientationLocked(true);
                integrator.setCaptureActivity(CustomScannerActivity.class);
                integrator.initiateScan();
            }
        });

        EditText reportTypeField = ((EditText) findViewById(R.id.txtTipoDeReporte));

        // Touching the field through this handler opens the report-type dialog in selection mode
        // 1. Returning true consumes the touch.
        reportTypeField.setOnTouchListener(new DrawableTouchListener.Right(((EditText) findViewById(R.id.txtTipoDeReporte))) {
            @Override
            public boolean onDrawableTouched() {
                selectionMode = 1;
                showReportTypeDialog();
                return true;
            }
        });

        Button sendButton = (Button) findViewById(R.id.btnenvionotificacion);

        // Starts only the token-and-notification flow. No report is saved by this button.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendNotification();
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled by tapping outside it, so it closes only through
     * Cancelar or an item click in onItemClick. The list layout is inflated again on each call.
     */
    private void showReportTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);

        View layout = getLayoutInflater().inflate(R.layout.content_dato, null);
        bindReportList(layout);
        bindSearchBar(layout);

        builder.setTitle("Seleccione El Registro A Usar");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Cancelling from selection mode 1 also clears any report type already in the
                // field.
                if (selectionMode == 1)
                    ((TextView)findViewById(R.id.txtTipoDeReporte)).setText("");
                selectionMode = 0;
                dialog.dismiss();
            }
        });
        builder.setView(layout);

        // Kept so onItemClick can dismiss the dialog after a pick.
        reportTypeDialog = builder.show();
    }


    /**
     * The QR text must be a JSON object with string values for "ubicacion" and "zona". The zona
     * read only checks that the key is there, because getString throws if it is missing. For
     * example, {"ubicacion":"A","zona":"B"} sets locationName to "A" and marks the checkpoint.
     * {"ubicacion":"A"} still sets locationName to "A" before the throw, but the flag ends up
     * false.
     */
    private void handleScanResult(String result) {
        try {
            if (result != null) {
                currentJson = new JSONObject(result);
                locationName = currentJson.getString("ubicacion");
                currentJson.getString("zona");
                checkpointScanned = true;
                messages.showSnackbar("Punto de control correcto...", (Context) this);

            } else {
                messages.createMessageDialog("Lectura de envio incorrecta, verifique", this).show();
                checkpointScanned = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messages.createMessageDialog("Codigo QR incorrecto, Verifique...", this).show();
            checkpointScanned = false;
        }
    }


    /**
     * Checks run in order and the first failure stops the method: report type present, then its
     * code accepted by reportValidator, then a scanned checkpoint. A true result from
     * validateRequired is handled as an empty field. A rejected code returns false with no dialog
     * from this method.
     */
    private Boolean validateForm() {
        Boolean result = true;

        if (messages.validateRequired((EditText)findViewById(R.id.txtTipoDeReporte))) {
            messages.createMessageDialog("No a seleccionado ningun tipo de reporte interno, favor de seleccionarlo antes de enviar el reporte...", this).show();
            return false;
        } else {
            if (!reportValidator.validateCodigo(1, (EditText)findViewById(R.id.txtTipoDeReporte)))
                return false;
        }

        if (checkpointScanned) {
            result = true;
        } else {
            messages.createMessageDialog("No se a escaneado un punto de control, favor realizar el escanner...", this).show();
            result = false;
        }

        return result;
    }

    /**
     * Clears the previous answer before validating, so processResponse can only see an answer set
     * after this request begins. Any exception raised while preparing the request is shown in an
     * info dialog.
     */
    private void sendReport() {
        try
        {

            session.setResponse("");

            if (validateForm()) {
                mileage = ((EditText) findViewById(R.id.txtKilometraje)).getText().toString();
                costCenter = ((EditText) findViewById(R.id.txtCentroDecosto)).getText().toString();
                operatorCode = ((EditText) findViewById(R.id.txtCodigoOperado)).getText().toString();
                description = ((EditText) findViewById(R.id.txtDescripcion)).getText().toString();
                reportType = ((EditText) findViewById(R.id.txtTipoDeReporte)).getText().toString();

                // The token and the method name must be in the session before the task starts,
                // because the background call runs after this method returns.
                session.setToken(messages.buildDateKey());
                session.setMethodName("SetRegistrosRonda");

                saveReportTask = new SaveReportTask();
                saveReportTask.execute();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            messages.createInformDialog(e.getMessage(), this).show();
        }
    }

    /**
     * Follows the same clear-then-request pattern as sendReport, using the GetUsuarioToken method
     * name.
     */
    private void sendNotification()
    {
        session.setResponse("");

        session.setMethodName("GetUsuarioToken");
        fetchTokenTask = new FetchTokenTask();
        fetchTokenTask.execute();
    }

    private void processResponse() {

        try
        {

            // getResponse() is set to "" just before each request, so a non-empty value here can
            // only have been set after that request began. Only the first array element is read.
            // Id "0" ends the flow with an info dialog; any other Id shows its message and goes on
            // to fetch tokens and notify. No answer (the call failed) says so.
            if (session.getResponse()!="") {

                tokensArray = new JSONArray(session.getResponse());
                currentJson = tokensArray.getJSONObject(0);

                if (currentJson.getString("Id").equals("0")) {
                    messages.createInformDialog(currentJson.getString("Mensaje"), this).show();
                } else {
                    messages.createMessageDialog(currentJson.getString("Mensaje"), this).show();

                    sendNotification();
                }
            } else {
                messages.createMessageDialog("No se logro comunicacion con el server, favor de volver a intentar mas tarde.", this).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when the answer is not a JSON array or is an empty array, because
            // getJSONObject(0) throws on an empty array.
            messages.createInformDialog(e.getMessage() + "getRespuesta", this).show();
        }
    }

    /**
     * Role "1" or "2" returns to MactyPrincipal; anything else returns to MactyDetalle. finish()
     * keeps this screen off the back stack.
     */
    private void goBack() {

        if (session.getIdRol().equals("1") || session.getIdRol().equals("2")) {
            intent = new Intent().setClass(this, MactyPrincipal.class);
            startActivity(intent);
        } else {
            intent = new Intent().setClass(this, MactyDetalle.class);
            startActivity(intent);
        }
        finish();
    }



    /**
     * Runs setRegistrosRonda off the UI thread behind a progress dialog that the user cannot
     * cancel. onPostExecute runs on the UI thread and hands the session answer to processResponse.
     * A background exception is only logged, so processResponse then sees whatever answer the
     * session holds.
     */
    private class SaveReportTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            Log.i(session.getApkVersionPrefix(), "doInBackground");

            try {

                // Empty cost center and mileage are replaced by "0" in the shared fields
                // themselves. For example, a blank mileage field is sent as "0".
                if (costCenter.isEmpty())
                    costCenter = "0";
                if (mileage.isEmpty())
                    mileage = "0";

                // The empty strings fill argument slots this screen does not use. The location
                // name comes from the last successful scan, and buildDateKey is called again here
                // instead of reusing the session token.
                webService.setRegistrosRonda(messages.getCurrentDateTime(), locationName, "", description,
                        "Ronda Interna", latitude, longitude, "", costCenter, "", operatorCode, "", mileage, reportType, "", "", session.getUsuario(),
                        session.getIdentificacion(), messages.buildDateKey());

            } catch (Exception e) {
                Log.e(e.getMessage(), "doInBackground");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MactyTecleoRondasInternas.this, "Grabando Reporte...", "Espere....", true, false);
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            processResponse();
        }
    }


    /**
     * Runs getUsuarioToken in the background behind a progress dialog that can be cancelled. On
     * the UI thread, a non-empty answer starts SendNotificationTask, and an empty one reports that
     * no tokens exist.
     */
    private class FetchTokenTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            Log.i(session.getApkVersionPrefix(), "doInBackGround");

            try {

                webService.getUsuarioToken(  session.getUsuario(), session.getIdentificacion(), messages.buildDateKey());


            } catch (Exception e) {
                e.printStackTrace();
                Log.d(session.getApkVersionPrefix(), "doInBackground", e);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MactyTecleoRondasInternas.this, "Obteniendo Token", "Espere...", true, true);
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (session.getResponse()!="") {
                // description is null when the button is pressed before any report was sent, and
                // empty after clearForm. Either case gets the default text.
                if (description == null || "".equals(description)) {
                    description = "Reporte de ronda descripcion no ingresada, generacion automatica";
                }
                sendNotificationTask = new SendNotificationTask();
                sendNotificationTask.execute();
            }
            else
                messages.createMessageDialog("No se envio notificacion, no existen token registrados. \nFavor reportar inconvente a TI", MactyTecleoRondasInternas.this).show();

        }
    }

    /**
     * Parses the session answer as an array and sends one notification per element's "Token",
     * carrying description and the user id. The first exception ends the loop and is kept in
     * error. For example, with three tokens and a failure on the second, only the first
     * notification goes out and the error dialog is shown.
     */
    private class SendNotificationTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected Void doInBackground(String... params) {
            Log.i(session.getApkVersionPrefix(), "doInBackGround");

            try
            {
                FcmNotifier notifier = new FcmNotifier(MactyTecleoRondasInternas.this);

                tokensArray = new JSONArray(session.getResponse());

                for(int x = 0; x < tokensArray.length(); x++)
                {
                    currentJson = tokensArray.getJSONObject(x);

                    notifier.sendNotification(currentJson.getString("Token"), description, session.getIdUsuario());
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(session.getApkVersionPrefix(), "doInBackground", e);
                error = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MactyTecleoRondasInternas.this, "Enviando Notificacion", "Espere...", true, true);
        }

        /**
         * Runs whenever doInBackground returns, and it always returns because its exceptions are
         * caught. An error stopping the sends is shown and the form is kept; otherwise the
         * snackbar and the form reset follow.
         */
        @Override
        protected void onPostExecute(final Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (error != null) {
                messages.createMessageDialog("No se envio notificacion, favor de volver a intentar.\nRef: " + error.getMessage(), MactyTecleoRondasInternas.this).show();
                return;
            }
            messages.showSnackbar("Notificacion enviada correctamente...", (Context) MactyTecleoRondasInternas.this);
            clearForm();
        }
    }

    /**
     * A suspended connection is only logged. No reconnect is attempted here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.e("android-localizacion", "Error grave al conectar con Google Play Services");
    }

    /**
     * Shows the last known position right away, then subscribes for updates at the interval set in
     * setupLocationClient.
     */
    @Override
    public void onConnected(Bundle bundle) {
        refreshLocation();
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * Each update replaces lastLocation and refreshes both the labels and the strings sent with
     * the report.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocChang", String.format("Nueva ubicaci\u00f3n: (%s, %s)", location.getLatitude(), location.getLongitude()));
        lastLocation = location;
        showLocation(lastLocation);
    }

    /**
     * Resets the values and three fields after a successful notification. Operator code and report
     * type stay as they were, and a checkpoint must be scanned again before the next send.
     */
    private void clearForm() {
        mileage=""; costCenter=""; description=""; locationName="";
        ((EditText)findViewById(R.id.txtKilometraje)).setText("");
        ((EditText)findViewById(R.id.txtCentroDecosto)).setText("");
        ((EditText)findViewById(R.id.txtDescripcion)).setText("");

        checkpointScanned = false;
    }

    /**
     * The position indexes the adapter's own items, which the search filter may have narrowed. The
     * value is written only in selection mode 1, then the mode resets and the dialog closes.
     */
    @Override
    public void onItemClick(DatosComboAdapter.DatoHolder dataHolder, int position) {
        String strValue = adapter.items.get(position).getValue();
        if (selectionMode == 1)
            ((TextView)this.findViewById(R.id.txtTipoDeReporte)).setText(strValue);
        selectionMode = 0;
        reportTypeDialog.dismiss();
    }

    /**
     * The null guard builds the client only once. enableAutoManage ties the client to this
     * activity's lifecycle. The request asks for high-accuracy fixes every 1000 ms, accepting them
     * as often as every 500 ms.
     */
    @SuppressLint("RestrictedApi")
    public void setupLocationClient() {
        if(googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            builder.enableAutoManage(this, this);

            googleApiClient = builder.build();
        }

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        this.locationRequest = locationRequest;
    }

    /**
     * Only fine location counts here. A coarse-only grant returns false.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the permission only when the system says no rationale is needed. Otherwise the call
     * does nothing.
     */
    private void requestLocationPermission() {
        if(! ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION },
                    1);
        }
    }

    /**
     * Each missing permission is requested on its own, storage with code 2 and location with code
     * 1, and the results arrive in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        if(permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1);
            }
        }
    }

    /**
     * A null last location leaves the labels as they were instead of showing "(?)".
     */
    private void refreshLocation() {
        updateLastLocation();

        if(lastLocation != null) {
            showLocation(lastLocation);
        }
    }

    /**
     * When hasLocationPermission is true, fine location is granted, so the inner check can return
     * early only if neither fine nor coarse is granted. getLastLocation can return null when no
     * fix is known yet.
     */
    private void updateLastLocation() {
        if(hasLocationPermission()) {

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Updates are delivered to onLocationChanged using the request built in setupLocationClient.
     * Without permission this asks for it instead.
     */
    private void startLocationUpdates() {
        if(hasLocationPermission()) {

            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Called from onPause only while the client is connected, and it removes the updates
     * registered for this activity.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    /**
     * A real fix stores latitude and longitude as decimal strings and shows them. A null one sets
     * both strings to "" and shows "(?)".
     */
    private void showLocation(Location location) {
        if(location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            ((TextView) findViewById(R.id.lblLatitud)).setText(String.valueOf(location.getLatitude()));
            ((TextView) findViewById(R.id.lblLongitud)).setText(String.valueOf(location.getLongitude()));
        } else {
            latitude = "";
            longitude = "";
            ((TextView) findViewById(R.id.lblLatitud)).setText("(?)");
            ((TextView) findViewById(R.id.lblLongitud)).setText("(?)");
        }
    }

}
