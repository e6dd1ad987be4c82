/*
 * Manages the images of a visit. loadImageList reads local image rows from the database helper,
 * and loadImages fetches them from the web service. Either way, VisitImage objects are shown
 * through the adapter and the list. insertImage and deleteImage write straight to the local
 * database. It follows the same task pattern as VisitDetailController, but has no upload chain or
 * button logic.
 */
package com.ralviria.seguridadrondam.loader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ralviria.seguridadrondam.adapter.VisitImageAdapter;
import com.ralviria.seguridadrondam.model.VisitImage;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import e.a.c.f;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AppUtils, so createMessageDialog, showToast, md5, fileToUri and getVisitasDirectory are
 * called unqualified.
 */
public class VisitImageController extends AppUtils {

    AppConfig sessionManager = AppConfig.getInstance();

    RondaDatabaseHelper database;
    RondaService webService = new RondaService();

    RecyclerView recyclerView ;
    SwipeRefreshLayout refreshLayout;

    VisitImageAdapter adapter;
    VisitImageLoader imageTask;

    Context context;
    JSONArray imageArray;
    JSONObject currentJson;

    VisitImageListLoader listTask;

    String visitId;

    /**
     * Without views, only insertImage and deleteImage can be used. Both load methods reach
     * recyclerView and adapter.
     */
    public VisitImageController(Context ctx){
        context = ctx;
        database = new RondaDatabaseHelper( ctx,null,null,1 );
    }

    public VisitImageController(Context ctx, RecyclerView list,
                                SwipeRefreshLayout refresh, VisitImageAdapter adapter){
        context = ctx;
        this.recyclerView = list;
        this.refreshLayout = refresh;
        this.adapter = adapter;
        database = new RondaDatabaseHelper( ctx,null,null, 1 );
    }

    /**
     * Turns each element of the service's JSON array reply into a VisitImage that carries a local
     * file Uri. On failure it returns an empty list and sets errorMessage.
     */
    private class VisitImageLoader extends AsyncTask<f, Void, ArrayList > {
        private ProgressDialog dialog ;

        private String errorMessage = "";
        String response = "";
        ArrayList<VisitImage> images = new ArrayList<>();

        @Override
        protected ArrayList doInBackground(f... params) {
            try {
                response = webService.callService(params);

                // An empty reply sets an error text, so onPostExecute shows a dialog rather than
                // the no-records toast.
                if( response != ""){
                    images = new ArrayList<>();

                    imageArray = new JSONArray(response);
                    for(int i = 0; i < imageArray.length(); i++){
                        VisitImage image = new VisitImage();
                        currentJson = imageArray.getJSONObject(i);
                        // The key "NombreImgaenVisita" is spelled as it appears in the reply.
                        image.setIdImagenVisitaRonda( currentJson.getInt("IdImagenVisitaRonda"));
                        image.setVisitaDetalleRonda( currentJson.getInt("VisitaDetalleRonda"));
                        image.setNombreImagen( currentJson.getString("NombreImgaenVisita") );
                        image.setRutaImagen( currentJson.getString("RutaImagen"));
                        // Uses the same visits directory that VisitDetailController reads when
                        // uploading, joined with the image name.
                        image.setUri( fileToUri(getVisitasDirectory() + currentJson.getString("NombreImgaenVisita") , (Activity)context));
                        images.add(image);
                    }
                }else{
                    errorMessage = "Servidor sin respuesta";
                }
            } catch (Exception ex) {
                Log.e("TSK", "Combo", ex);
                // Rows parsed before a failing element are still returned, and onPostExecute shows
                // them instead of the error.
                errorMessage = String.valueOf(ex.getMessage());
            }
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            if (dialog.isShowing()){
                dialog.dismiss();
            }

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
            dialog = ProgressDialog.show(context, "Consultando con servidor",
                    "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * Reads local images for the visitId field and ignores its params. Its dialog can be
     * cancelled.
     */
    private class VisitImageListLoader extends AsyncTask<String, Void, ArrayList > {
        private ProgressDialog dialog ;

        @Override
        protected ArrayList doInBackground(String... params) {
            return database.listImagenes( visitId, (Activity)context );
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute( list );
            onImagesLoaded( list );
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
     * Unlike onListLoaded in VisitDetailController, this only fills the list: there is no sync
     * step and no button update.
     */
    private void onImagesLoaded(ArrayList list) {
        adapter.setItems( list );
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if( list.isEmpty() ){
            showToast("No se encontraron registros, favor de descargar o ingresar la infromacion", context);
        }
    }

    public int insertImage( VisitImage image){
        return database.insertImagenVisitaRonda(image);
    }

    public void deleteImage( int id){
        database.deleteImagen(id);
    }

    /**
     * Uses the same method name as loadDetail, but passes detailId as VisitaDetalleRonda to narrow
     * the request.
     */
    public void loadImages(String visitId, String detailId){
        sessionManager.setMethodName("GetVisitaRonda");
        // Connectar al servicio web
        f[] params = new f[] {
                new f(), new f() , new f(), new f()
        };
        params[0].a("VisitaRonda");
        params[0].b(visitId);
        params[0].a(String.class);

        params[1].a("VisitaDetalleRonda");
        params[1].b(detailId);
        params[1].a(String.class);

        params[2].a("Usuario");
        params[2].b(sessionManager.getUsuario());
        params[2].a(String.class);

        params[3].a("Identificacion");
        params[3].b(md5(sessionManager.getIdentificacion()));
        params[3].a(String.class);

        imageTask = new VisitImageLoader();
        imageTask.execute(params);
    }

    /**
     * visitId must be stored before execute, because doInBackground reads the field, not a
     * parameter.
     */
    public void loadImageList(String id){
        visitId = id;
        recyclerView.setScrollingTouchSlop(0);
        listTask = new VisitImageListLoader();
        listTask.execute();
    }
}
