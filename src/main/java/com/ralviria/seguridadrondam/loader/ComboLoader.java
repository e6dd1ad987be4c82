/*
 * Downloads GetCombos catalogs of a given type into the local RondaDatabaseHelper and lists stored
 * catalog entries in a RecyclerView. loadCombos records the type in tipoCombo and starts
 * ImportTask, which replaces that type's rows with the JSON reply in the background. searchCombos
 * runs SearchTask, which queries the stored rows by type and text and passes them to showList.
 * tipoCombo carries the type from the request to the background import, and a type 7 import goes
 * on to type 8.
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

import com.ralviria.seguridadrondam.adapter.DatosComboAdapter;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import e.a.c.f;

public class ComboLoader extends AppUtils {


    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    DatosComboAdapter adapter;
    AppConfig session = AppConfig.getInstance();
    RondaService service = new RondaService();
    Context context;
    JSONArray jsonItems; JSONObject jsonItem;
     RondaDatabaseHelper database;
     /**
      * Set by loadCombos and read by ImportTask, in the background, for both the delete and every
      * insert.
      */
     Integer tipoCombo = 0;
     ImportTask loadTask;
     SearchTask searchTask;

    public ComboLoader(Context context, RecyclerView recycler, SwipeRefreshLayout refresh, DatosComboAdapter adapter){

        this.context = context;
        this.recycler = recycler;
        this.refresh = refresh;
        this.adapter = adapter;
        this.database = new RondaDatabaseHelper(context,null,null,1);
    }

    /**
     * An empty list still replaces the adapter contents and then opens a dialog asking the user to
     * download or enter the data.
     */
    private void showList(ArrayList catalog){

        adapter.setItems(catalog);
        recycler.setAdapter(adapter);
        refresh.setRefreshing(false);

        if(catalog.isEmpty()){
            createMessageDialog("No se encontraron registros, favor de descargar o ingresar la infromacion", (Activity) context).show();
        }
    }

    public void loadCombos(Integer type){

        tipoCombo = type;
        session.setMethodName( "GetCombos" );

        f propTipoCombo = new f(); /* 0 */
        propTipoCombo.a("TipoCombo");
        propTipoCombo.b( type );
        propTipoCombo.a(String.class);

        f propUsuario = new f(); /* 1 */
        propUsuario.a("Usuario");
        propUsuario.b( session.getUsuario() );
        propUsuario.a(String.class);

        f propIdentificacion = new f(); /* 2 */
        propIdentificacion.a("Identificacion");
        propIdentificacion.b( md5( session.getIdentificacion() ) );
        propIdentificacion.a(String.class);

        loadTask = new ImportTask();
        loadTask.execute(propTipoCombo, propUsuario, propIdentificacion);

    }

    /**
     * The type travels as text among the String arguments and is parsed back with Integer.valueOf
     * in doInBackground; a null type becomes the text null and fails to parse there.
     */
    public void searchCombos(Integer type, String search){

        recycler.setScrollingTouchSlop(0);
        searchTask = new SearchTask();
        searchTask.execute( String.valueOf(type), search);
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList>
    {
        private ProgressDialog progress;

        @Override
        protected ArrayList doInBackground(String... select) {

            return database.listCatalogo(Integer.valueOf( select[0] ), select[1] );
        }

        @Override
        protected void onPostExecute(ArrayList catalog)
        {
            super.onPostExecute(catalog);
            showList( catalog );

            if (progress.isShowing()){
                progress.dismiss();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = ProgressDialog.show(context, "Consultando...", "Espere....", true, true);
        }


    }

    /**
     * No Exito check is made here: every element is read as a ReportItem built from Codigo,
     * Descripcion and Marcador.
     */
    private class ImportTask extends AsyncTask<f, Void, String>
    {
        private ProgressDialog progress;
        String result = ""; private String error = "";

        protected String doInBackground(f... modelo)
        {
            try
            {
                result = service.callService( modelo );

                if(result != "") {
                    jsonItems = new JSONArray(result);

                    // The stored rows of this type are deleted once the reply parses as an array
                    // and before any row is read. An empty array therefore leaves the type with no
                    // rows, and a bad row leaves only the rows inserted before it.
                    database.deleteCatalogo(tipoCombo);

                    for( int i = 0; i < jsonItems.length(); i++ ){
                        jsonItem = jsonItems.getJSONObject(i);

                        ReportItem catalog = new ReportItem(jsonItem.getString("Codigo"), jsonItem.getString("Descripcion"), jsonItem.getString("Marcador"));

                                        database.insertCatalogo(catalog, Integer.valueOf(tipoCombo) );
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("TSK", "Combo",e);
                error = String.valueOf(e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (progress.isShowing()){ progress.dismiss(); }

            // Any non-empty reply stored without error counts as success, even one holding no rows.
            if(!response.isEmpty() && error.isEmpty()){

                // Importing type 7 continues with type 8
                if(tipoCombo == 7) {

                    // loadCombos(8) sets tipoCombo to 8 before the next task starts, so the
                    // snackbar shows only after type 8; loadCombos(7) gives import 7, then import
                    // 8, then one snackbar.
                    loadCombos(8);
                }else {
                    showSnackbar("Registros actualizados correctamente...", context);
                }
            }else{  Dialog dialog;

                if(!error.isEmpty()){
                    dialog = createMessageDialog( error + ".\nFavor de volver a intentar" , (Activity) context);
                }else{
                    // Reached only when the reply was empty and no exception was recorded.
                    dialog = createMessageDialog( "No se encontraron registros para importar..." , (Activity) context);
                }  dialog.show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(context, "Consultando con servidor", "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }

    }
}
