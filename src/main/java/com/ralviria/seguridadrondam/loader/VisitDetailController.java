/*
 * Manages the detail rows of one visit: it lists them from the local database or from the web
 * service, saves and deletes them locally, and runs the upload chain. startUpload sends each local
 * image file to Firebase Storage, one at a time. After the last one, sendDetail posts the detail
 * JSON. On success, sendImages posts the image JSON. If modify is true, a successful image post
 * reloads the list with fromSync true, and onListLoaded can then close the visit. The entry
 * methods store visitId, detailId, modify and fromSync in fields, and the asynchronous callbacks
 * read those fields later.
 */
package com.ralviria.seguridadrondam.loader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.adapter.VisitDetailAdapter;
import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.model.VisitDetail;
import com.ralviria.seguridadrondam.model.VisitImage;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import e.a.c.f;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AppUtils, so createMessageDialog, showToast, md5, getCurrentDateTime and
 * getVisitasDirectory are called unqualified.
 */
public class VisitDetailController extends AppUtils {

    /**
     * Shared singleton: sendDetail, loadDetail and sendImages each set a method name on it just
     * before starting their task.
     */
    AppConfig sessionManager = AppConfig.getInstance();

    RondaDatabaseHelper database;
    RondaService webService = new RondaService();

    RecyclerView recyclerView ;
    SwipeRefreshLayout refreshLayout;

    VisitDetailAdapter adapter;
    VisitDetailLoader detailLoader;

    Context context;
    /**
     * detailArray and currentJson are fields shared by VisitDetailLoader and both upload tasks,
     * and they are written from background threads.
     */
    JSONArray detailArray;
    JSONObject currentJson;

    VisitListLoader listTask;
    View rootView;
    String visitId;
    String detailId;

    /**
     * modify is carried from startUpload through sendDetail into ImageUploadTask, where true
     * triggers a reload. fromSync is set only by loadList and keeps its value until the next
     * loadList call.
     */
    boolean modify = false;
    boolean fromSync = false;


    // Firebase storage
    private StorageReference storageRef;

    /**
     * Created in startUpload and dismissed only by uploadNextImage.
     */
    ProgressDialog progressDialog;

    ImageUploadTask imageTask;
    DetailUploadTask detailTask;


    /**
     * A fresh AppUtils created in startUpload and used only for getVisitasDirectory when building
     * image paths.
     */
    AppUtils fileStore ;
    /**
     * Position of the next record in records. startUpload sets it to 0; it is advanced before each
     * upload starts, so the success callback already sees the following position.
     */
    int imageIndex = 0;
    /**
     * currentPath is the local file (visits directory plus getNombreImagen). currentName, taken
     * from getRutaImagen, becomes the object name under Visita in storage.
     */
    String currentPath;
    String currentName;
    ArrayList<VisitImage> records = new ArrayList<>();
    Uri currentUri = null;


    /**
     * Without views, loadList, loadDetail and a chain started with modify true cannot work,
     * because they reach recyclerView, adapter or rootView. Every dialog casts context to
     * Activity.
     */
    public VisitDetailController(Context ctx){
        context = ctx;
        database = new RondaDatabaseHelper( ctx,null,null,1 );
    }

    /**
     * Needed by the list loaders and updateButtons. rootView must contain btnTransferir and
     * fabAgregar.
     */
    public VisitDetailController(Context ctx, RecyclerView list,
                           SwipeRefreshLayout refresh, VisitDetailAdapter adapter, View rootView){
        context = ctx;
        this.recyclerView = list;
        this.refreshLayout = refresh;
        this.adapter = adapter;
        this.rootView = rootView;
        database = new RondaDatabaseHelper( ctx,null,null, 1 );
    }

    /**
     * Fetches detail rows from the web service and turns each element of the JSON array reply into
     * a VisitDetail. On failure it returns an empty list and sets errorMessage instead.
     */
    private class VisitDetailLoader extends AsyncTask<f, Void, ArrayList > {
        private ProgressDialog dialog ;

        private String errorMessage = "";
        String response = "";
        ArrayList<VisitDetail> details = new ArrayList<>();

        @Override
        protected ArrayList doInBackground(f... params) {
            try {
                response = webService.callService(params);

                if( response != ""){
                    details = new ArrayList<>();

                    detailArray = new JSONArray(response);
                    // A missing key throws a JSONException, which is caught below. Rows added
                    // before it are still returned, so onPostExecute shows them and drops the
                    // error.
                    for(int i = 0; i < detailArray.length(); i++){
                        VisitDetail detail = new VisitDetail();
                        currentJson = detailArray.getJSONObject(i);
                        // The server's VisitaDetalleRonda is stored as visitaDetalleRonda and
                        // VisitaRonda as visitaRonda. The adapter must read them back through those same
                        // setters.
                        detail.setVisitaDetalleRonda( currentJson.getInt("VisitaDetalleRonda"));
                        detail.setVisitaRonda( currentJson.getInt("VisitaRonda"));
                        detail.setVisitorName( currentJson.getString("NombreVisitante") );
                        detail.setDpi( currentJson.getString("DPI") );
                        detail.setPlates( currentJson.getString("PlacaVehiculo"));
                        detail.setCorrelativo( currentJson.getString("CorrelativoEntregado"));
                        detail.setObservations( currentJson.getString("Observaciones"));
                        details.add(detail);
                    }
                }else{
                    errorMessage = "No se encontraron registros, favor de verificar si existen registro transferidos.";
                }
            } catch (Exception ex) {
                // String.valueOf turns a null exception message into the text "null", so
                // errorMessage is never empty after an exception.
                Log.e("TSK", "Combo", ex);
                errorMessage = String.valueOf(ex.getMessage());
            }
            return details;
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            if (dialog.isShowing()){
                dialog.dismiss();
            }

            // A non-empty list takes priority over any errorMessage. The server list leaves the
            // buttons as the fragment set them: updateButtons reads the local visit id, which
            // loadDetail does not set.
            if( !list.isEmpty() ){
                adapter.setItems(list);
                recyclerView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            }else{
                refreshLayout.setRefreshing(false);
                if ( !errorMessage.isEmpty() ) {
                    Dialog errorDialog = createMessageDialog(errorMessage + ".\nFavor de volver a intentar",
                            (Activity) context);
                    errorDialog.show();
                }else{
                    showToast("No se encontraron registros...",context);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so it stays up until onPostExecute.
            dialog = ProgressDialog.show(context, "Consultando con servidor",
                    "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * Reads local rows for the visitId field and ignores its params. onPostExecute runs
     * onListLoaded before dismissing the cancelable dialog.
     */
    private class VisitListLoader extends AsyncTask<String, Void, ArrayList > {
        private ProgressDialog dialog ;

        @Override
        protected ArrayList doInBackground(String... params) {
            return database.listVisitaDetalle( visitId );
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute( list );
            onListLoaded( list );
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Consultando...", "Espere....", true, true);
        }
    }

    /**
     * With fromSync true and nothing pending, the visit is closed out. For example, with visitId
     * "12": updateStatus(12), then findVisit("12"), then sendVisit(visit, false). Integer.valueOf
     * throws NumberFormatException if visitId is not numeric.
     */
    private void onListLoaded(ArrayList list) {
        adapter.setItems( list );
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if( list.isEmpty() ){
            showToast("No se encontraron registros, favor de descargar o ingresar la infromacion", context);
        }
        if( fromSync && !hasPending( visitId )){
            VisitManager manager = new VisitManager(context);
            manager.updateStatus(Integer.valueOf(visitId));
            Visit visit = manager.findVisit(String.valueOf(visitId));
            manager.sendVisit(visit,false);
        }
        // Runs last, so the buttons reflect any status change made just above.
        updateButtons();
    }

    /**
     * Visibility changes only when the visit has at least one detail row; with zero rows the
     * buttons keep their current state. The label is INGRESO with nothing pending, TRANSFERIR when
     * something is pending, and ENVIAR IMAGENES when something is pending and hasUnsentImages is
     * true.
     */
    private void updateButtons(){
        if( countDetails( visitId ) > 0){
            // Both views share one visibility: they are shown while hasUnsentDetails is true and
            // hidden otherwise.
            if( hasUnsentDetails( visitId )) {
                Button transferir = (Button) rootView.findViewById(R.id.btnTransferir);
                transferir.setVisibility(View.VISIBLE);
                FloatingActionButton agregar = (FloatingActionButton) rootView.findViewById(R.id.fabAgregar);
                agregar.setVisibility(View.VISIBLE);

            }else{
                Button transferir = (Button) rootView.findViewById(R.id.btnTransferir);
                transferir.setVisibility(View.GONE);
                FloatingActionButton agregar = (FloatingActionButton) rootView.findViewById(R.id.fabAgregar);
                agregar.setVisibility(View.GONE);
            }
        }

        if( hasPending( visitId )){
            Button transferir = (Button)rootView.findViewById(R.id.btnTransferir);
            transferir.setText("TRANSFERIR");
            if( hasUnsentImages( visitId )) {
                // The same view is looked up again, and its label is overwritten.
                transferir = (Button) rootView.findViewById(R.id.btnTransferir);
                transferir.setText("ENVIAR IMAGENES");
            }
        }else{
            Button transferir = (Button)rootView.findViewById(R.id.btnTransferir);
            transferir.setText("INGRESO");
        }
    }

    /**
     * detail.getIdVisita() is the visit id. The pending check and the FechaIN update run
     * before the insert, so they see the state as it was before this row existed.
     */
    public int saveDetail( VisitDetail detail){
        if( hasPending( String.valueOf(detail.getIdVisita()) )){
            database.updateFechaIN(detail.getIdVisita(), getCurrentDateTime());
        }
        return database.insertVisitaDetalleRonda(detail);
    }

    public void deleteDetail( int id){
        database.deleteVisitaDetalle(id);
    }

    /**
     * Stores the ids and the modify flag that the rest of the chain reads later. The
     * non-cancelable progress dialog is dismissed only in uploadNextImage, after the last record
     * has been handed to storage or when an upload fails.
     */
    public void startUpload(String id, String detailId, boolean modify) {
        visitId = id; this.detailId = detailId; this.modify = modify;
        // Storage root. Each image goes to the path Visita/<currentName>.
        storageRef = FirebaseStorage.getInstance().getReference();
        progressDialog =new ProgressDialog(context);
        fileStore = new AppUtils();

        progressDialog.setTitle("Guardando...");
        progressDialog.setMessage("Subiendo foto a Servidor, espere...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // listImagenesJoined takes the Activity, so context must be one here.
        records = database.listImagenesJoined(id,(Activity) context);
        imageIndex = 0;

        // Returns at once. The rest of the chain runs in the storage callbacks and the AsyncTask
        // callbacks.
        uploadNextImage();
    }

    public void loadList(String id, boolean fromSync){
        this.fromSync = fromSync;
        visitId = id;
        // 0 is RecyclerView.TOUCH_SLOP_DEFAULT, the default scroll slop.
        recyclerView.setScrollingTouchSlop(0);
        listTask = new VisitListLoader();
        listTask.execute();
    }

    public void sendDetail(String visitId,String id, boolean modify ){
        this.visitId = visitId;
        this.modify = modify;
        detailId = id;

        sessionManager.setMethodName("SetVisitaDetalleRonda");
        // Runs before getVisitaDetalleJson, so the JSON sent is built after this reference update.
        database.updateVisitaRondaRef(visitId, id);

        // Connectar al servicio web
        String json = database.getVisitaDetalleJson(visitId);

        // The four entries are built in a fixed order and passed together to callService.
        // Modificar is the literal "0" whatever modify holds; modify only steers the reload after
        // the images are sent.
        f[] params = new f[] {
                new f(), new f(), new f(), new f()
        };
        params[0].a("JSonString");
        params[0].b(json);
        params[0].a(String.class);

        params[1].a("Modificar");
        params[1].b("0");
        params[1].a(String.class);

        params[2].a("Usuario");
        params[2].b(sessionManager.getUsuario());
        params[2].a(String.class);

        params[3].a("Identificacion");
        // The identification is sent as the md5 of the session value, never as plain text.
        params[3].b(md5(sessionManager.getIdentificacion()));
        params[3].a(String.class);
        detailTask = new DetailUploadTask();
        detailTask.execute(params);
    }

    /**
     * Sends an empty VisitaDetalleRonda. In VisitImageController, loadImages uses the same method
     * name with a real detail id.
     */
    public void loadDetail(String visitId){
        sessionManager.setMethodName("GetVisitaRonda");
        // Connectar al servicio web
        f[] params = new f[] {
                new f(), new f() , new f(), new f()
        };
        params[0].a("VisitaRonda");
        params[0].b(visitId);
        params[0].a(String.class);

        params[1].a("VisitaDetalleRonda");
        params[1].b("");
        params[1].a(String.class);

        params[2].a("Usuario");
        params[2].b(sessionManager.getUsuario());
        params[2].a(String.class);

        params[3].a("Identificacion");
        params[3].b(md5(sessionManager.getIdentificacion()));
        params[3].a(String.class);

        detailLoader = new VisitDetailLoader();
        detailLoader.execute(params);
    }

    /**
     * These pass straight to the database helper. updateButtons and onListLoaded call them from
     * onPostExecute, so the queries run on the UI thread.
     */
    public int countDetails(String id){
        return database.countVisitaDetalleByRef(id);
    }

    public boolean hasPending(String id){
        return database.isVisitaPendiente(id);
    }

    public boolean hasUnsentImages(String id){
        return database.hasImagenesSinId(id);
    }

    public boolean hasUnsentDetails(String id){
        return database.hasDetalleSinVisita(id);
    }

    public boolean hasImages(String id){
        return database.hasImagenes(id);
    }

    /**
     * Posts the detail JSON. Only the first element's Exito is checked: "0" means failure, with
     * that element's Mensaje. Otherwise every element maps a local IdRef to a server
     * VisitaDetalleRonda. For example, the reply
     * [{"Exito":"1","IdRef":5,"VisitaDetalleRonda":90,"Mensaje":"ok"}] leads to
     * updateVisitaDetalleVisita(5, 90), then updateImagenDetalleRef(5, 90), and returns "ok".
     */
    private class DetailUploadTask extends AsyncTask<f, Void, String> {
        private ProgressDialog dialog ;

        private String errorMessage = "";
        String response = "";

        @Override
        protected String doInBackground(f... params) {
            try {
                response = webService.callService(params);

                if( response != ""){
                    int index = 0;
                    detailArray = new JSONArray(response);
                    currentJson = detailArray.getJSONObject(0);
                    if( currentJson.getString("Exito").equals("0")){
                        response = "";
                        errorMessage = currentJson.getString("Mensaje");
                    }else {
                        errorMessage = "";
                        while (index < detailArray.length()) {

                            currentJson = detailArray.getJSONObject(index);
                            database.updateVisitaDetalleVisita(
                                    currentJson.getInt("IdRef"), currentJson.getInt("VisitaDetalleRonda")
                            );

                            // Images are re-pointed to the server detail id before sendImages
                            // builds the image JSON.
                            database.updateImagenDetalleRef(
                                    currentJson.getInt("IdRef"), currentJson.getInt("VisitaDetalleRonda")
                            );

                            index++;
                        }
                        // After the loop, currentJson is the last element, so its Mensaje is
                        // returned.
                        response = currentJson.getString("Mensaje");
                    }
                }
            } catch (Exception ex) {
                Log.e("TSK", "Combo", ex);
                // A reply that can't be read is a failed upload: the error branch shows it.
                response = "";
                errorMessage = String.valueOf(ex.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            // A non-empty message is the only path to sendImages. An empty reply without an
            // exception leaves errorMessage empty and shows the no-response dialog.
            if( !message.isEmpty() ){
                sendImages( visitId );
            }else{
                Dialog messageDialog ;

                if ( !errorMessage.isEmpty() ) {
                    messageDialog = createMessageDialog(errorMessage + ".\nRegistro grabado localmente.\n" +
                            "Favor de volver a intentar luego", (Activity) context);
                } else {
                    messageDialog = createMessageDialog("Servidor sin respuesta, registro grabado localmente.", (Activity) context);
                }
                messageDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Enviado Detalle",
                    "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * Posts the image JSON. The reply shape is the same as in DetailUploadTask, but each element
     * maps IdRef to IdImagenVisitaRonda in the image table.
     */
    private class ImageUploadTask extends AsyncTask<f, Void, String> {
        private ProgressDialog dialog ;

        private String errorMessage = "";
        String response = "";

        @Override
        protected String doInBackground(f... params) {
            try {
                response = webService.callService(params);

                if( response != ""){
                    int index = 0;
                    detailArray = new JSONArray(response);
                    currentJson = detailArray.getJSONObject(0);
                    if( currentJson.getString("Exito").equals("0")){
                        response = "";
                        errorMessage = currentJson.getString("Mensaje");
                    }else {
                        errorMessage = "";
                        while (index < detailArray.length()) {

                            currentJson = detailArray.getJSONObject(index);
                            database.updateImagenRondaId(
                                    currentJson.getInt("IdRef"), currentJson.getInt("IdImagenVisitaRonda")
                            );
                            index++;
                        }
                        response = currentJson.getString("Mensaje");
                    }
                }
            } catch (Exception ex) {
                Log.e("TSK", "Combo", ex);
                // A reply that can't be read is a failed upload: the error branch shows it.
                response = "";
                errorMessage = String.valueOf(ex.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            if( !message.isEmpty() ){
                Dialog messageDialog = createMessageDialog( message,(Activity) context);
                messageDialog.show();
                // The reload runs with fromSync true, so onListLoaded may update the visit status
                // and send the visit.
                if( modify ) {
                    loadList( visitId,  true);
                }
            }else{
                Dialog messageDialog ;

                if ( !errorMessage.isEmpty() ) {
                    messageDialog = createMessageDialog(errorMessage + ".\nRegistro grabado localmente.\n" +
                            "Favor de volver a intentar luego", (Activity) context);
                } else {
                    messageDialog = createMessageDialog("Servidor sin respuesta, registro grabado localmente.", (Activity) context);
                }
                messageDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "Enviando Imagenes",
                    "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * Built like sendDetail, with the image JSON of the visit in place of the detail JSON.
     */
    public void sendImages( String id ){

        sessionManager.setMethodName("SetImagenVisitaRonda");
        // Connectar al servicio web
        String json = database.getImagenesJson(id);
        f[] params = new f[] {
                new f(), new f(), new f(), new f()
        };

        params[0].a("JSonString");
        params[0].b(json);
        params[0].a(String.class);

        params[1].a("Modificar");
        params[1].b("0");
        params[1].a(String.class);

        params[2].a("Usuario");
        params[2].b(sessionManager.getUsuario());
        params[2].a(String.class);

        params[3].a("Identificacion");
        params[3].b(md5(sessionManager.getIdentificacion()));
        params[3].a(String.class);
        imageTask = new ImageUploadTask();
        imageTask.execute(params);
    }

    /**
     * The uploads form a chain. Only the success callback starts the next image, so images go out
     * strictly one at a time, and sendDetail runs only after every upload has succeeded. A failed
     * upload ends the chain with a message.
     */
    private void uploadNextImage(){
        if( records != null ) {

            if( imageIndex < records.size() ){

                // For example, with two records: index 0 moves imageIndex to 1 and uploads; on
                // success, index 1 moves it to 2 and uploads; on the next success, 2 equals the
                // size, so the else branch calls sendDetail. With zero records, the first call
                // goes straight to sendDetail.
                currentPath = fileStore.getVisitasDirectory() + records.get(imageIndex).getNombreImagen();
                currentName = records.get(imageIndex).getRutaImagen();
                currentUri = null;
                // Decoded before the FileOutputStream opens, because opening the stream truncates
                // the file.
                Bitmap bmpPhoto = BitmapFactory.decodeFile( currentPath );
                try{
                    File file = new File(currentPath);
                    // Above API 19 a FileProvider content Uri is used. The authority must match a
                    // FileProvider declared for the app, or getUriForFile throws
                    // IllegalArgumentException.
                    if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        currentUri = FileProvider.getUriForFile(context, "com.ralviria.seguridadrondam.fileprovider", file);
                    } else {
                        currentUri = Uri.fromFile(file);
                    }

                    // Overwrites the photo in place as a quality-50 JPEG. Each new startUpload
                    // over the same records compresses the already-compressed file again. A file
                    // that can't be decoded is left as it is.
                    if( bmpPhoto != null ) {
                        OutputStream output =new FileOutputStream(file);
                        bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 50, output);
                        output.flush();
                        output.close();
                    }
                }catch (FileNotFoundException fex){
                    fex.printStackTrace();
                }catch (IOException ioex ){
                    ioex.printStackTrace();
                }

                imageIndex++;
                // Storage callbacks run on the main thread, so the next call and the dialogs touch
                // the UI safely from here.
                storageRef.child("Visita").child(currentName).putFile( currentUri ).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Continue with the next image once this upload succeeds
                        uploadNextImage();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        createMessageDialog("Error al Subir archivo\nRef: " + e.getMessage(), (Activity) context).show();
                    }
                });
            } else {
                // Every record has been uploaded. sendDetail reuses the visitId, detailId and
                // modify stored by startUpload.
                progressDialog.dismiss();
                showToast("Imagenes en firebase...", context );
                sendDetail( visitId, detailId, modify);
                Log.d("archivos" , "ARCHIVOS ENVIADOS.");
            }
        }else{
            Log.d("VACIA" , "NO HAY ARCHIVOS");
        }
    }
}
