/*
 * Shows a list of patrol records ("rondas") for a session user and lets the user refresh it, share
 * a record, zoom its photo, move photos to and from Firebase Storage, open a location in Google
 * Maps, and move to other screens through a navigation drawer. onCreate wires the views, then
 * refreshRondas clears the list and the session's stored response and starts LoadRondasTask, which
 * calls the service off the UI thread. Back on the UI thread, loadRondas parses the JSON text in
 * the session's response into Ronda objects and binds them through a new RondaAdapter. The list
 * `rondas` is shared by the activity and each adapter built over it, and the session singleton
 * carries user data, token, method name and response between these steps.
 */
package com.ralviria.seguridadrondam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import com.ralviria.seguridadrondam.adapter.RondaAdapter;
import com.ralviria.seguridadrondam.model.Ronda;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MactyDetalle extends android.support.v7.app.AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, RondaAdapter.OnRondaClickListener {
    /**
     * Scratch values for loadRondas: the whole parsed response and the record currently being
     * read.
     */
    JSONArray rondasJson;
    JSONObject rondaJson;
    FloatingActionButton cameraFab;
    Intent intent;
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    View headerView;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    SharedPreferences loginPrefs,tokenPrefs;
    /**
     * Shared by uploadImage and downloadImage; each call replaces it and its listeners dismiss
     * whichever dialog it holds when they fire.
     */
    ProgressDialog progressDialog;
    /**
     * Taken from the launching intent's extras or, without extras, from the session;
     * openAsignacion forwards both to the next screen.
     */
    String assignedTo, userId;
    //Adaptador y recycler view
    RondaAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    ArrayList<Ronda> rondas;
    /**
     * Kept so onDestroy can cancel a load still in progress.
     */
    LoadRondasTask loadTask;
    //OBJETOS GLOBALES
    AppConfig session = AppConfig.getInstance();
    RondaService apiService = new RondaService();
    AppUtils utils = new AppUtils();

    private void openDatosCombo(){
        intent = new Intent().setClass(this, MactyDatosCombo.class);
        startActivity(intent);
        finish();
    }
    private void openRondasInternas(){
        intent = new Intent().setClass(this, MactyTecleoRondasInternas.class);
        startActivity(intent);
        finish();
    }

    private void openVisita(){
        intent = new Intent().setClass(this, MactyVisita.class);
        startActivity(intent);
        finish();
    }

    private void openTecleoRonda(){
        intent = new Intent().setClass(this, MactyTecleoRonda.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs one load: a blocking dialog before, the service call in the background, then parsing
     * and binding on the UI thread.
     */
    private class LoadRondasTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot interact with the list while
            // the request runs.
            progressDialog = ProgressDialog.show(MactyDetalle.this,
                    "Consultando...", "Espere....", true, false);
        }

        @Override
        protected Void doInBackground(String... voids) {
            Log.i(session.getApkVersionPrefix(),"doInBackground");

            // Errors are only logged, so onPostExecute still runs and loadRondas parses whatever
            // the session's response holds, which is "" after refreshRondas unless something set
            // it.
            try {
                apiService.getRegistrosRonda(
                        session.getUsuario(),
                        session.getIdentificacion(),
                        session.getListedUserId(),
                        session.getToken());
            } catch (Exception e) {
                Log.e(e.getMessage() + "doInBackground", "doInBackground");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Called here rather than in doInBackground because it touches views, which must
            // happen on the UI thread.
            loadRondas();
        }
    }

    /**
     * Appends to `rondas` without clearing it; refreshRondas clears it first, so records are not
     * duplicated across reloads.
     */
    private void loadRondas(){
        try {
            if (session.getResponse() != "") {
                rondasJson = new JSONArray(session.getResponse());

                // Each array element must have every key read below; getString throws
                // JSONException for a missing key, which ends the loop and goes to the catch,
                // leaving the adapter and the refresh indicator as they were.
                for(int i = 0; i < rondasJson.length(); i++){
                    rondaJson = rondasJson.getJSONObject(i);
                    // The image URI points at the local photo directory plus NombreImagen, and
                    // CodigoAyudante holds a nested JSON array turned into a list of codes by
                    // parseAyudantes.
                    rondas.add(new Ronda(
                            rondaJson.getString("IdRondas"),
                            rondaJson.getString("Fecha"),
                            rondaJson.getString("Latitud"),
                            rondaJson.getString("Longitud"),
                            rondaJson.getString("Finca"),
                            rondaJson.getString("Lote"),
                            rondaJson.getString("CentroDeCosto"),
                            rondaJson.getString("NombreImagen"),
                            rondaJson.getString("Descripcion"),
                            rondaJson.getString("TipoReporte"),
                            rondaJson.getString("Kilometros"),
                            rondaJson.getString("Zona"),
                            rondaJson.getString("IdUnidadVerificada"),
                            rondaJson.getString("PatrulleroAux"),
                            rondaJson.getString("CodigoOperador"),
                            rondaJson.getString("IdAsignacionRonda"),
                            utils.fileToUri(utils.getPhotoDirectory() + rondaJson.getString("NombreImagen"),this),
                            rondaJson.getString("RPM"),
                            parseAyudantes(rondaJson.getString("CodigoAyudante"))
                    ));
                }

                // A new adapter is built over the same list and attached, since the adapter made
                // in setupViews is never set on the recycler view.
                adapter = new RondaAdapter(rondas,this,this);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
                ((TextView)findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());

            }else{
                // With an empty response the list is still bound (empty after refreshRondas) so
                // the refresh spinner stops and the update time is shown.
                utils.showSnackbar("No se encontraron registros...",this);
                adapter = new RondaAdapter(rondas,this,this);
                recyclerView.setAdapter(adapter);
                swipeRefresh.setRefreshing(false);
                ((TextView)findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            utils.createInformDialog(e.getMessage().toString() + "(ViewReporte)",this).show();
        }
    }

    /**
     * Needs a local image URI on the record; with none, only a message dialog is shown and nothing
     * is uploaded.
     */
    private void uploadImage(Ronda ronda){
        if(ronda.getImageUri() != null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Guardando...");
            progressDialog.setMessage("Subiendo foto a Servidor, espere...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            StorageReference imageStorage = FirebaseStorage.getInstance().getReference();
            // Remote path is separator, listed user's code, year taken from the ronda's date,
            // separator, image name, e.g. "/U/Y/foto.jpg" for code U, year Y and name foto.jpg.
            String path = File.separator + session.getListedUserCode() + File.separator + utils.extractYear(ronda.getFecha()) + File.separator + ronda.getNombreImagen();
            // The file goes under the "Imagenes" child of the storage root, followed by the path
            // built above.
            UploadTask upload = imageStorage.child("Imagenes")
                    .child(path).putFile(ronda.getImageUri());
            upload.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    progressDialog.dismiss();
                    Toast.makeText(MactyDetalle.this, "Imagen Subida Correctamente", Toast.LENGTH_SHORT).show();
                }
            });
            upload.addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(Exception e) {
                    progressDialog.dismiss();
                    utils.createMessageDialog("Error al Subir archivo\nRef: " + e.getMessage(),MactyDetalle.this).show();

                }
            });
        }else{
            utils.createMessageDialog("La imagen del reporte que desea subir no existe en galeria de rondas de este dispositivo, favor de verificar.",this).show();
        }

    }

    /**
     * Offers four actions for a zoomed record photo; `localizacion` and `titulo` are passed
     * through to openMap.
     */
    private void showImageOptions(final Ronda ronda, final String localizacion, final String titulo){
        final CharSequence[] options = {"Subir Imagen", "Descargar Imagen", "Ir a Mapa", "Cancelar"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Seleccione una opción");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(options[item] == "Descargar Imagen"){
                    downloadImage(ronda.getNombreImagen(), utils.extractYear(ronda.getFecha()));
                }else if(options[item] == "Ir a Mapa"){
                    openMap(localizacion,titulo);
                }else if(options[item] == "Subir Imagen"){
                    uploadImage(ronda);
                }else{
                    // "Cancelar" lands here and simply closes the chooser.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openMap(String localizacion, String title){
        // Builds a geo query with the coordinates, the label in parentheses and a zoom level; e.g.
        // "14.6,-90.5" and "Robo" give "geo:0,0?q=14.6,-90.5(Robo)?z=12".
        Uri gmmIntentUri = Uri.parse("geo:0,0?q="+localizacion+"("+title+")"+"?z=12");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricted to the Google Maps package; if it is not installed resolveActivity returns
        // null and nothing happens.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Fetches `photoName` from the folder for the listed user's code and `year`, writing it to the
     * local photo directory under the same name.
     */
    private void downloadImage(String photoName, String year){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Descargando...");
        progressDialog.setMessage("Descargando foto, espere...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The storage path is the configured images prefix, the user code, a separator, the year
        // and a trailing separator, so the child name lands inside that year folder.
        StorageReference folder = FirebaseStorage.getInstance().getReference(session.getImagesStoragePath() + session.getListedUserCode() + File.separator + year + File.separator);
        File image = new File(utils.getPhotoDirectory(), photoName);
        FileDownloadTask download = folder.child(photoName).getFile(image);

        download.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                progressDialog.dismiss();
                Toast.makeText(MactyDetalle.this, "Se Guardo Correctamente la imagen", Toast.LENGTH_SHORT).show();
            }
        });

        download.addOnFailureListener( new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                // Any failure, not only a missing file, shows this same message.
                Toast.makeText(MactyDetalle.this, "No se encontro imagen para descargar", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares the APK download URL as plain text through the system chooser.
     */
    private void shareApp(){
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, session.getApkUrl());
        startActivity(Intent.createChooser(intent, "Compartir " + session.getApkFileName()));
    }

    /**
     * Opens the APK URL in whatever app handles it; the dialog appears right away, as nothing here
     * waits for or checks the download.
     */
    private void downloadUpdate(){
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(session.getApkUrl()));
        startActivity(intent);
        utils.createMessageDialog("Aplicacion descargado correctamente, favor de verificar en sus archivos de descarga e instalarla.",this).show();
    }

    /**
     * Needs cameraFab and swipeRefresh from setupViews, so it must run after it.
     */
    private void setupListeners() {
        //Camara Listener
        cameraFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTecleoRonda();

            }
        });
        //Swipe Refresh Listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRondas();
            }
        });

    }

    /**
     * Needs `rondas` and `adapter` from setupViews; the list is emptied and the adapter notified
     * before reloading because loadRondas appends.
     */
    private void refreshRondas() {
        // Zero is RecyclerView's default touch-slop constant.
        recyclerView.setScrollingTouchSlop(0);
        // Cleared so a failed request leaves "" and loadRondas takes the empty branch instead of
        // re-parsing the previous response.
        session.setResponse("");
        rondas.clear();
        adapter.notifyDataSetChanged();

        session.setMethodName("GetRegistrosRonda");
        // A new task each time, since an AsyncTask instance can be executed only once.
        loadTask = new LoadRondasTask();
        loadTask.execute();
    }

    /**
     * Blanks the stored login fields and turns off "recordar", sets the token preference flag
     * "grabar", then opens the login screen; if anything throws, the stack trace is printed and
     * the activity stays.
     */
    private void logout() {
        try {
            SharedPreferences.Editor editor = loginPrefs.edit();
            editor.putString("usuario", "");
            editor.putString("identificacion", "");
            editor.putString("idusuario", "");
            editor.putString("iniciales", "");
            editor.putString("idrol", "");
            editor.putString("nombre", "");
            editor.putBoolean("recordar", false);
            // commit writes synchronously, so the values are stored before the login screen
            // starts.
            editor.commit();
            editor = tokenPrefs.edit();
            editor.putBoolean("grabar", true);
            editor.commit();

            Intent i = new Intent().setClass(MactyDetalle.this, MactyLogin.class);
            startActivity(i);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Must run first in onCreate: it creates the list, adapter and views every later setup step
     * and refreshRondas use.
     */
    private void setupViews() {
        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Detalle Rondas");
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        tokenPrefs  = getSharedPreferences("TokenApi", MODE_PRIVATE);

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
        };
        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        //Navigation Menu
        navigationView.setNavigationItemSelectedListener(this);

        //fab
        cameraFab = (FloatingActionButton) findViewById(R.id.fabCamara);
        //Swipe Refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        //Recycler view
        recyclerView = (RecyclerView) findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter made here is only used for notifyDataSetChanged in refreshRondas; loadRondas
        // attaches its own.
        rondas = new ArrayList<Ronda>();
        adapter = new RondaAdapter(rondas, this,this);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Fills the first drawer header with the session user's name, initials and the app version
     * string.
     */
    private void setupNavHeader() {
        headerView = navigationView.getHeaderView(0);
        TextView userNameTxt = (TextView) headerView.findViewById(R.id.lblUsuario);
        userNameTxt.setText(session.getNombre());
        TextView inicialesTxt = (TextView) headerView.findViewById(R.id.lblInicialesMenu);
        inicialesTxt.setText(session.getIniciales());
        TextView versionTxt = (TextView) headerView.findViewById(R.id.lblVersion);

        versionTxt.setText(utils.getVersionString(this));
    }

    /**
     * Bundle.get returns null for a missing key, so extras lacking these keys leave the fields
     * null rather than falling back to the session.
     */
    private void readExtras() {
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            assignedTo = (String) bundleExtras.get("asignadoa");
            userId = (String) bundleExtras.get("idusuario");
        } else {
            assignedTo = session.getUsuario();
            userId = session.getIdUsuario();
        }
    }

    private void openAsignacion(){
        intent = new Intent().setClass(MactyDetalle.this, MactyAsignacionRonda.class);
        intent.putExtra("asignadoa", assignedTo);
        intent.putExtra("idusuario", userId);
        startActivity(intent);
        finish();
    }

    /**
     * Roles "1" and "2" leave for the main screen; any other role stays here and reloads the list.
     */
    private void goHome() {
        if (session.getIdRol().equals("1") || session.getIdRol().equals("2") ) {
            intent = new Intent().setClass(MactyDetalle.this, MactyPrincipal.class);
            startActivity(intent);
            finish();
        }else{
            refreshRondas();
        }
    }

    /**
     * Reads "CodigoAyudante" from each object of a JSON array; e.g.
     * [{"CodigoAyudante":"A1"},{"CodigoAyudante":"A2"}] gives ["A1","A2"]. Malformed input prints
     * the error and returns the codes read so far, possibly none.
     */
    public ArrayList parseAyudantes(String ayudantesArray){
        ArrayList ayudantes =  new ArrayList();
        try {
            JSONArray ar = new JSONArray(ayudantesArray);
            for(int i=0; i < ar.length(); i++)
                ayudantes.add(ar.getJSONObject(i).getString("CodigoAyudante"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ayudantes;
    }

    @Override
    public void onRondaClick(RondaAdapter.RondaHolder rondaHolder, final int position, boolean isImage){
        // Builds the image view's drawing cache so getDrawingCache below returns the bitmap
        // currently shown.
        rondaHolder.imagen.buildDrawingCache();
        if(isImage){
            Dialog myDialog = new Dialog(MactyDetalle.this);
            myDialog.setContentView(R.layout.zoom_imagen);
            myDialog.setTitle("Ronda: " + rondaHolder.idRonda.getText().toString() );
            myDialog.setCancelable(true);
            Bitmap image = rondaHolder.imagen.getDrawingCache();
            String photoName = rondaHolder.nombreImagen.getText().toString();
            final String coordinates = rondaHolder.latitud.getText().toString() + "," + rondaHolder.longitud.getText().toString();
            final String reportType = rondaHolder.tipoReporte.getText().toString();
            ((ImageView)myDialog.findViewById(R.id.imgZoom)).setImageBitmap(image);
            // Only roles "1" and "2" can tap the zoomed photo for the upload, download and map
            // options; `position` picks the Ronda from the adapter's list.
            if(session.getIdRol().equals("1") || session.getIdRol().equals("2")) {
                ((ImageView) myDialog.findViewById(R.id.imgZoom)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageOptions(adapter.rondas.get(position), coordinates , reportType);
                    }
                });
            }
            myDialog.show();
        }else{
            // The shared text mixes values shown in the row with RPM and helper codes read from
            // the model at `position`.
            File photoFile = new File(utils.getPhotoDirectory() + rondaHolder.nombreImagen.getText().toString());
            Uri fileUri = null;
            intent = new Intent(Intent.ACTION_SEND);
            String daInfo = "Ronda: " + rondaHolder.idRonda.getText().toString() + "\n";
            daInfo = daInfo + "Tipo de Reporte: "+ rondaHolder.tipoReporte.getText().toString() + "\n";
            daInfo = daInfo + "Fecha y Hora: "+ rondaHolder.fecha.getText().toString() + "\n";
            daInfo = daInfo + "Zona: "+ rondaHolder.zona.getText().toString() + "\n";
            daInfo = daInfo + "Ubicacion: " + rondaHolder.finca.getText().toString() + "\n";
            daInfo = daInfo + "P. Reporta: " + session.getUsuario() + " " + session.getNombre() + "\n";
            daInfo = daInfo + "Cmt. Patrulla: " + rondaHolder.patrullero.getText().toString() + "\n";
            daInfo = daInfo + "Centro de Costo: " + rondaHolder.centroDeCosto.getText().toString() + "\n";
            daInfo = daInfo + "Km. Llegada: "+ rondaHolder.kilometros.getText().toString() + "\n";
            daInfo = daInfo + "Id Verificado: " + rondaHolder.idVerificado.getText().toString() + "\n";
            daInfo = daInfo + "RPM: " + adapter.rondas.get(position).getRpm() + "\n";
            daInfo = daInfo + "Codigo Operador: " + rondaHolder.codigoOperador.getText().toString() + "\n";
            daInfo = daInfo + "Ayudantes:\n" ;
            // One helper code per line, listed under the "Ayudantes" heading.
            for(Object codigo : adapter.rondas.get(position).getAyudantes() )
                daInfo = daInfo +  (String) codigo + "\n";
            daInfo = daInfo + "Descripcion: " + rondaHolder.descripcion.getText().toString() + "\n";
            daInfo = daInfo + "Coordenadas: " + rondaHolder.latitud.getText().toString() + "," + rondaHolder.longitud.getText().toString();
            //Si el archivo de imagen existe lo adjunto a la ronda
            if (photoFile.exists()) {
                intent.setType("image/jpeg");
                // Above KitKat a content URI from FileProvider is used; the authority string must
                // match the provider declared for the app.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    fileUri = FileProvider.getUriForFile(this, "com.ralviria.seguridadrondam.fileprovider", photoFile);
                } else {
                    fileUri = Uri.fromFile(photoFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_TEXT, daInfo);
            startActivity(Intent.createChooser(intent,"Compartir Ronda"));
        }

    }

    /**
     * Each menu entry maps to one action; most of them start another screen and finish this one.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnuasignacionreporte: openAsignacion();
                break;
            case R.id.mnucerrarsesion:
                logout();
                utils.showSnackbar("Saliendo del sistema.....",this);
                break;
            case R.id.mnuinicio: goHome();
                break;
            case R.id.mnumaestro: openDatosCombo();
                break;
            case R.id.mnureporteronda: openTecleoRonda();
                break;
            case R.id.mnureporterondainterno: openRondasInternas();
                    break;
            case R.id.mnuvisita:openVisita();
                break;
            case R.id.nav_actualizacion: downloadUpdate();
                break;
            case R.id.nav_compartir_api: shareApp();
                break;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unhighlighted; the drawer is closed for every
        // item first.
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise goHome runs, which leaves for the main screen
        // or reloads the list here.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            goHome();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Passes the change to the drawer toggle so its icon state follows the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Locks portrait, then runs setup in the order the steps depend on and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_detalle);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupViews();
        readExtras();
        setupListeners();
        setupNavHeader();
        refreshRondas();
    }

    @Override
    protected void onDestroy(){
        // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so loadRondas
        // does not run against a destroyed activity.
        if(loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Lets the drawer toggle consume the toolbar's home button before normal menu handling.
        if(drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle indicator once the drawer state has been restored after creation.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }


}
