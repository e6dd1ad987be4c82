package com.ralviria.seguridadrondam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralviria.seguridadrondam.adapter.AsignacionRondaAdapter;
import com.ralviria.seguridadrondam.loader.AssignmentLoader;
import com.ralviria.seguridadrondam.model.VisitFormData;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;

/**
 * List of round assignments of one user (extras asignadoa, idusuario). The assignee accepts,
 * reports arrival or rejects an open assignment, or starts a patrol report from it; a card opens
 * it for re-assignment and the button creates a new one.
 */
public class MactyAsignacionRonda extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, AsignacionRondaAdapter.OnAsignacionClickListener {
    Intent intent;
    String assignedTo, userId;
    AppConfig session = AppConfig.getInstance();
    AppUtils utils = new AppUtils();

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    AsignacionRondaAdapter adapter;
    ArrayList<VisitFormData> assignments = new ArrayList<>();

    private GoogleApiClient apiClient;
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_asignacion_ronda);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            assignedTo = (String) extras.get("asignadoa");
            userId = (String) extras.get("idusuario");
        } else {
            assignedTo = session.getUsuario();
            userId = session.getIdUsuario();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Asignaciones (" + assignedTo + ")");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViews();
        setupLocationClient();
        loadAssignments();
    }

    private void setupViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AsignacionRondaAdapter(assignments, this, this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAssignments();
            }
        });

        ((SearchView) findViewById(R.id.txtBuscador)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAgregar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTecleoAsignacion("", "", "");
            }
        });
    }

    private void loadAssignments() {
        ((TextView) findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
        new AssignmentLoader(this, recyclerView, swipeRefresh, adapter).fetchAssignments(userId);
    }

    /**
     * tipo: 1 card (re-assign), 2 accept, 3 arrived, 4 reject, 5 create report.
     */
    @Override
    public void onItemClick(AsignacionRondaAdapter.AsignacionHolder holder, int position, int tipo) {
        final VisitFormData item = adapter.items.get(position);
        switch (tipo) {
            case 1:
                openTecleoAsignacion(String.valueOf(item.getIdAsignacionRonda()), item.getFinca(), item.getDescripcion());
                break;
            case 2:
                item.setFechaAceptacion(utils.getCurrentDateTime());
                sendUpdate(item);
                break;
            case 3:
                item.setFechaRespuesta(utils.getCurrentDateTime());
                sendUpdate(item);
                break;
            case 4:
                final EditText noteField = new EditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Motivo del Rechazo");
                builder.setView(noteField);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.setFechaRechazo(utils.getCurrentDateTime());
                        item.setObservacionesRechazo(noteField.getText().toString());
                        sendUpdate(item);
                    }
                });
                builder.setNegativeButton("Cancelar", null);
                builder.show();
                break;
            case 5:
                intent = new Intent().setClass(this, MactyTecleoRonda.class);
                intent.putExtra("IdAsignacionRonda", String.valueOf(item.getIdAsignacionRonda()));
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Adds the last known location (if any), then sends the change; on success the loader reopens this
     * screen.
     */
    private void sendUpdate(VisitFormData item) {
        if (lastLocation != null) {
            item.setLatitud(String.valueOf(lastLocation.getLatitude()));
            item.setLongitud(String.valueOf(lastLocation.getLongitude()));
        }
        new AssignmentLoader(this).sendUpdate(item, userId);
    }

    private void openTecleoAsignacion(String assignmentId, String location, String description) {
        intent = new Intent().setClass(this, MactyTecleoAsignacionRonda.class);
        intent.putExtra("asignadoa", assignedTo);
        intent.putExtra("idusuario", userId);
        intent.putExtra("idasignacionronda", assignmentId);
        intent.putExtra("ubicacion", location);
        intent.putExtra("descripcion", description);
        startActivity(intent);
        finish();
    }

    /**
     * Roles "1" and "2" return to MactyPrincipal; any other returns to MactyDetalle.
     */
    private void goBack() {
        if (session.getIdRol().equals("1") || session.getIdRol().equals("2")) {
            intent = new Intent().setClass(this, MactyPrincipal.class);
        } else {
            intent = new Intent().setClass(this, MactyDetalle.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    ************* LOCATION FUNCTIONS *************
    */
    private void setupLocationClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (!hasLocationPermission())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        apiClient.disconnect();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        if (hasLocationPermission()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
