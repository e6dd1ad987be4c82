/*
 * Shows a form for creating or editing a patrol round assignment. It also tracks the device's GPS
 * position and submits the form to AssignmentLoader. onCreate fills the form from intent extras
 * and wires the three picker fields and the save button. Tapping a field's right-hand drawable
 * sets pendingField, then opens a dialog whose list, loader and item clicks all read that code.
 * Location is read through a GoogleApiClient that connects in onStart, streams updates between
 * onResume and onPause, and leaves the latest fix in lastLocation, which the save step reads.
 * Saving validates every field in order and then builds a VisitFormData from the screen.
 */
package com.ralviria.seguridadrondam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.seguridadrondam.adapter.DatosComboAdapter;
import com.ralviria.seguridadrondam.listeners.DrawableTouchListener;
import com.ralviria.seguridadrondam.loader.AssignmentLoader;
import com.ralviria.seguridadrondam.loader.ComboLoader;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.model.VisitFormData;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;

import java.util.ArrayList;

/**
 * Selection picker codes shared by pendingField, the adapter, ComboLoader.searchCombos and
 * validateCodigo: 1 = report type, 2 = location, 3 = assigned to, 0 = no picker open.
 */
public class MactyTecleoAsignacionRonda extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, DatosComboAdapter.OnDatoClickListener {
    /**
     * Reused by goToList to hold the navigation intent back to the assignment list.
     */
    Intent intent;
    ComboLoader reportLoader;
    RecyclerView recyclerView;
    /**
     * Backing list handed to every DatosComboAdapter built in initList, so each dialog shares this
     * same list object.
     */
    ArrayList<ReportItem> reportItems = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    DatosComboAdapter adapter;
    String assignedTo;
    String userId;
    /**
     * Empty means a new assignment; non-empty means an existing one is being edited and is sent as
     * the reference id on save.
     */
    String assignmentId;
    /**
     * Used only for validateCodigo checks in validateForm.
     */
    RondaDatabaseHelper fieldValidator;
    AppConfig sessionManager = AppConfig.getInstance();
    AppUtils formHelper = new AppUtils();
    /**
     * Must be set before showSelectionDialog runs, because initList passes its current value into
     * the adapter and the loader. It is reset to 0 when the dialog closes.
     */
    int pendingField = 0;
    /**
     * Kept so onItemClick can dismiss the dialog after a row is picked.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_tecleo_asignacion_ronda);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Placeholder title, replaced by readIntentExtras when extras are present.
        this.setTitle("Tecleo Asignacion (N/A)");

        // Order matters: readIntentExtras writes into views that setContentView created, and
        // setupLocationClient must build apiClient before onStart calls connect on it.
        initValidator();
        readIntentExtras();
        setupFieldListeners();
        setupLocationClient();
    }


    @Override
    public void onBackPressed() {
        goToList();
        super.onBackPressed();
    }

    /**
     * Passes the same assignee and user id back so the list screen can reload its data, then
     * finishes this screen.
     */
    public void goToList() {
        intent = new Intent().setClass(this, MactyAsignacionRonda.class);
        intent.putExtra("asignadoa", assignedTo);
        intent.putExtra("idusuario", userId);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Handles the action bar up arrow like back and returns true to mark the event as
            // consumed.
            case android.R.id.home:
                goToList();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
************* LOCATION FUNCTIONS *************
 */
    private GoogleApiClient apiClient;
    /**
     * Built in setupLocationClient: one-second interval, half-second fastest interval, high
     * accuracy.
     */
    private LocationRequest locationRequest;
    /**
     * Written by fetchLastLocation and onLocationChanged; saveAssignment reads it at save time,
     * and it may still be null if no fix arrived.
     */
    private Location lastLocation;

    /**
     * Checks only the fine-location permission; coarse location alone does not count as enabled
     * here.
     */
    private boolean isLocationEnabled() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses request code 1, the same as checkPermissions, so a grant is routed to updateLocation in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION))
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Request codes: 1 = fine location, 2 = external storage write. Runs on every onResume; a
     * permission whose rationale is due (denied before) is not asked for again.
     */
    private void checkPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }

        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,},
                    1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {


        switch (requestCode) {
            case 1:
                // Once fine location is granted, an immediate read fills the coordinate labels
                // without waiting for the next update.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    updateLocation();
                break;
            case 2:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
        }
    }

    /**
     * getLastLocation can return null, for example before the first fix, so the labels are only
     * updated when a location exists.
     */
    private void updateLocation() {
        fetchLastLocation();

        if (lastLocation != null)
            showLocation(lastLocation);

    }

    /**
     * Shows "(?)" in both coordinate labels when no location is given.
     */
    private void showLocation(Location location) {
        if (location != null) {
            ((TextView) findViewById(R.id.lblLatitud)).setText(String.valueOf(location.getLatitude()));
            ((TextView) findViewById(R.id.lblLongitud)).setText(String.valueOf(location.getLongitude()));

        } else {
            ((TextView) findViewById(R.id.lblLatitud)).setText("(?)");
            ((TextView) findViewById(R.id.lblLongitud)).setText("(?)");

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkPermissions();

        // Updates are started here and stopped in onPause only when apiClient.isConnected() holds.
        if (apiClient.isConnected())
            startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (apiClient.isConnected())
            stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();

        apiClient.disconnect();
    }

    /**
     * Reads the last known fix first, so the labels fill at once, then starts periodic updates
     * that arrive in onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        updateLocation();
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("LocChang", String.format("Nueva ubicación: (%s, %s)", location.getLatitude(), location.getLongitude()));
        // Keeps the newest fix, so a later save uses the most recent coordinates.
        lastLocation = location;
        showLocation(lastLocation);

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("android-localizacion", "Error grave al conectar con Google Play Services");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * apiClient is built only once even if this runs again, and enableAutoManage ties the client
     * to this activity's lifecycle. The request is rebuilt on every call.
     */
    @SuppressLint("RestrictedApi")
    public void setupLocationClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .enableAutoManage(this, this)
                    .build();
        }
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void fetchLastLocation() {
        // When permission is missing, lastLocation keeps its previous value and a permission
        // request is made instead.
        if (isLocationEnabled()) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } else {

            requestLocationPermission();
        }
    }

    private void startLocationUpdates() {

        if (isLocationEnabled()) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Updates arrive in this activity's onLocationChanged; stopLocationUpdates removes the
            // same listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        } else {
            requestLocationPermission();
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

    }
    /*
************* END LOCATION FUNCTIONS *************
 */

    private void readIntentExtras() {
        // Expected extras: asignadoa, idusuario, idasignacionronda, ubicacion and descripcion.
        Bundle inBundle = getIntent().getExtras();

        if (inBundle != null) {

            assignedTo = (String) inBundle.get("asignadoa");
            userId = (String) inBundle.get("idusuario");
            assignmentId = (String) inBundle.get("idasignacionronda");

            // For a new assignment the assignee field is prefilled with the assignee passed in;
            // when editing, it stays as the layout left it.
            if (assignmentId.isEmpty()) {
                ((EditText) findViewById(R.id.txtAsignadoA)).setText(assignedTo);
            }

            String location = (String) inBundle.get("ubicacion");
            String definicion = (String) inBundle.get("descripcion");
            ((EditText) findViewById(R.id.txtUbicacion)).setText(location);
            ((EditText) findViewById(R.id.txtDescripcion)).setText(definicion);

            this.setTitle("Tecleo Asignacion (" + assignedTo + ")");
        } else {
            // Without extras all ids fall back to empty strings, so saving is treated as a new
            // assignment for an empty user id.
            assignedTo = "";
            userId = "";
            assignmentId = "";
            formHelper.buildAlert("No se encontro usuario para asignar reportes, verifique", this).show();
        }
    }

    private void setupFieldListeners() {

        FloatingActionButton fab = findViewById(R.id.fabAsginacion);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAssignment();
            }
        });

        ((EditText) findViewById(R.id.txtTipoDeReporte)).setOnTouchListener(new DrawableTouchListener.Right((EditText) findViewById(R.id.txtTipoDeReporte)) {
            @Override
            public boolean onDrawableTouched() {
                // Each field sets its own picker code before opening the dialog, so the list loads
                // and writes back to that field.
                pendingField = 1;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtUbicacion)).setOnTouchListener(new DrawableTouchListener.Right((EditText) findViewById(R.id.txtUbicacion)) {
            @Override
            public boolean onDrawableTouched() {
                pendingField = 2;
                showSelectionDialog();
                return true;
            }
        });

        ((EditText) findViewById(R.id.txtAsignadoA)).setOnTouchListener(new DrawableTouchListener.Right((EditText) findViewById(R.id.txtAsignadoA)) {
            @Override
            public boolean onDrawableTouched() {
                pendingField = 3;
                showSelectionDialog();
                return true;
            }
        });

    }

    private void saveAssignment() {
        // Nothing is saved if any check fails; validateForm shows its own alerts.
        if (validateForm()) {
            ((TextView) findViewById(R.id.lblFechaAsignacion)).setText(formHelper.getCurrentDateTime());

            VisitFormData data = new VisitFormData();
            data.setFechaAsignacion(((TextView) findViewById(R.id.lblFechaAsignacion)).getText().toString());
            data.setFinca(((EditText) findViewById(R.id.txtUbicacion)).getText().toString());
            data.setTipoReporte(((EditText) findViewById(R.id.txtTipoDeReporte)).getText().toString());
            // Reporter comes from the session singleton, not from the intent extras.
            data.setReportadoPor(sessionManager.getIdentificacion());
            data.setAsignadoA(((EditText) findViewById(R.id.txtAsignadoA)).getText().toString());
            data.setDescripcion(((EditText) findViewById(R.id.txtDescripcion)).getText().toString());
            data.setTiempoRespuesta(((EditText) findViewById(R.id.txtTiempoRespuesta)).getText().toString());
            // With no fix yet, both coordinates are saved as empty strings instead of numbers.
            data.setLatitud(lastLocation != null ? String.valueOf(lastLocation.getLatitude()) : "");
            data.setLongitud(lastLocation != null ? String.valueOf(lastLocation.getLongitude()) : "");
            // Only an existing assignment carries a reference id; a new one leaves it unset.
            if (!assignmentId.isEmpty()) {
                data.setIdAsignacionRondaRef(assignmentId);
            }
            // Finalizado always starts at 0 on every save, including edits of an
            // existing assignment.
            data.setFinalizado(0);
            AssignmentLoader loader = new AssignmentLoader(this);
            // The user id from the intent goes along with the form data.
            loader.sendUpdate(data, userId);
        }

    }

    /**
     * Checks run in field order and stop at the first failure. Each validateCodigo code matches
     * the picker code of the same field.
     */
    private Boolean validateForm() {
        //region Validacion tipo de reporte
        if (formHelper.isEmpty((EditText) findViewById(R.id.txtTipoDeReporte))) {
            // Each failure shows a message and returns false, stopping the later checks.
            formHelper.buildAlert("Debe de seleccionar un tipo de reporte", this).show();
            return false;
        }
        // Code 1 checks the report type value, the same code the report-type picker uses.
        if (!fieldValidator.validateCodigo(1, (EditText) findViewById(R.id.txtTipoDeReporte)))
            return false;
        //endregion

        //region Validacion campo de ubicación
        if (formHelper.isEmpty((EditText) findViewById(R.id.txtUbicacion))) {
            formHelper.buildAlert("Debe de seleccionar una ubicacion", this).show();
            return false;
        }
        if (!fieldValidator.validateCodigo(2, (EditText) findViewById(R.id.txtUbicacion)))
            return false;
        //endregion

        //region Validacion asignado a
        if (formHelper.isEmpty((EditText) findViewById(R.id.txtAsignadoA)))
            return false;

        if (!fieldValidator.validateCodigo(3, (EditText) findViewById(R.id.txtAsignadoA)))
            return false;
        //endregion

        //region Validacion tiempo de respuesta
        if (formHelper.isEmpty((EditText) findViewById(R.id.txtTiempoRespuesta)))
            return false;

        // Text that does not parse as a double, such as a lone ".", counts as 0.
        double timeAmount;
        try {
            timeAmount = Double.valueOf(((EditText) findViewById(R.id.txtTiempoRespuesta)).getText().toString());
        } catch (NumberFormatException e) {
            timeAmount = 0;
        }

        // Only a value above 0 passes. For example, "0", "0.0" and "." fail, while "15" passes.
        if (timeAmount <= 0) {
            formHelper.buildAlert("El tiempo de respuesta debe de ser mayor que 0, verifique", this).show();
            ((EditText) findViewById(R.id.txtTiempoRespuesta)).requestFocus();
            return false;
        }
        //endregion

        return true;
    }

    private void showSelectionDialog() {
        AlertDialog.Builder selectBuilder = new AlertDialog.Builder(
                this);

        // Not cancelable, so the dialog closes only through Cancel or a list tap, and both reset
        // pendingField.
        selectBuilder.setCancelable(false);
        View convertView = (View) getLayoutInflater().inflate(
                R.layout.content_dato, null);
        // initList reads pendingField, so the picker code must already be set when this runs.
        initList(convertView);
        setupSearch(convertView);
        selectBuilder.setTitle("Seleccione El Registro A Usar");
        selectBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int id) {


                // Cancel clears the field the picker was opened for, so a cancelled pick leaves
                // that field empty rather than keeping its old value.
                switch (pendingField) {
                    case 1:
                        ((TextView) findViewById(R.id.txtTipoDeReporte)).setText("");
                        break;
                    case 2:
                        ((TextView) findViewById(R.id.txtUbicacion)).setText("");
                        break;
                    case 3:
                        ((TextView) findViewById(R.id.txtAsignadoA)).setText("");
                        break;

                }
                pendingField = 0;
                dialogo.dismiss();
            }
        });
        selectBuilder.setView(convertView);
        // Stored so onItemClick can close this dialog.
        dialog = selectBuilder.show();
    }

    private void initValidator() {
        // Also stamps the date label when the screen opens; saveAssignment overwrites it at save
        // time.
        fieldValidator = new RondaDatabaseHelper(this, null, null, 1);
        ((TextView) findViewById(R.id.lblFechaAsignacion)).setText(formHelper.getCurrentDateTime());
    }

    private void initList(View root) {

        // Views are looked up in the dialog's inflated layout, not in the activity layout.
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        recyclerView = root.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter and loader are created for each dialog, tied to the picker code current at
        // this moment.
        adapter = new DatosComboAdapter(reportItems, this, this, pendingField);
        reportLoader = new ComboLoader(root.getContext(), recyclerView, swipeRefresh, adapter);

        switch (pendingField) {
            // The report-type picker (code 1) searches with the argument "1"; the location and
            // assignee pickers pass an empty string.
            case 1:
                reportLoader.searchCombos(1, "1");
                break;
            default:
                reportLoader.searchCombos(pendingField, "");
                break;
        }

        ((TextView) root.findViewById(R.id.lblFechaActualizacion)).setText(formHelper.getCurrentDateTime());

    }

    private void setupSearch(View root) {
        ((ImageView) root.findViewById(R.id.imgvwbuscador)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search icon toggles the box. Hiding it swaps the icon back and clears the
                // query without submitting it; showing it swaps to the cancel icon and focuses the
                // box.
                if (((SearchView) root.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView) root.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.buscar);
                    ((SearchView) root.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) root.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.cancel);
                    ((SearchView) root.findViewById(R.id.txtBuscador)).requestFocus();
                }

            }
        });

        ((SearchView) root.findViewById(R.id.txtBuscador)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter on every keystroke; returning false leaves further handling
                // to the SearchView.
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since filtering already happens as the text changes.
                return false;
            }
        });
    }

    @Override
    public void onItemClick(DatosComboAdapter.DatoHolder item, int position) {
        // The row is read from the adapter's own items list at the tapped position, and its value
        // is written into the field for the current picker code.
        ReportItem dataItem = adapter.items.get(position);
        String result = dataItem.getValue();

        switch (pendingField) {
            case 1:
                ((TextView) findViewById(R.id.txtTipoDeReporte)).setText(result);
                break;
            case 2:
                ((TextView) findViewById(R.id.txtUbicacion)).setText(result);
                break;
            case 3:
                ((TextView) findViewById(R.id.txtAsignadoA)).setText(result);
                break;

        }

        // Resetting to 0 marks that no picker is open before the dialog closes.
        pendingField = 0;
        this.dialog.dismiss();
    }
}
