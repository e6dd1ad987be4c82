/*
 * Keeps a local copy of the responsables and their house details in RondaDatabaseHelper and shows
 * the stored responsables in a RecyclerView. loadResponsables downloads GetCombos type 4 in a
 * background task, clears and refills the responsables table, and on success starts loadCombos.
 * loadCombos downloads type 5 and inserts each detail row. loadList reads the stored rows off the
 * UI thread and hands them to showList, while findResponsable reads one row directly on the
 * calling thread.
 */
package com.ralviria.seguridadrondam.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ralviria.seguridadrondam.adapter.ResponsibleAdapter;
import com.ralviria.seguridadrondam.model.ChoiceOption;
import com.ralviria.seguridadrondam.model.VisitorRecord;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import e.a.c.f;

public class CatalogLoader extends AppUtils {

    Context context;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    ResponsibleAdapter adapter;
    AppConfig session = AppConfig.getInstance();
    RondaService service = new RondaService();
    JSONArray jsonItems; JSONObject jsonItem;
    /**
     * Created by both constructors with the same fixed arguments, so every path, the context-only
     * one included, can read and write the local tables.
     */
    RondaDatabaseHelper database;
    ListTask listTask;
    ComboTask comboTask;
    ResponsableTask responsableTask;

    /**
     * Enough for loadResponsables and findResponsable; loadList needs the view-taking constructor,
     * because showList uses recycler, refresh and adapter.
     */
    public CatalogLoader(Context context){

        this.context = context;
        this.database = new RondaDatabaseHelper(context,null,null,1);
    }

    public CatalogLoader(Context context, RecyclerView recycler, SwipeRefreshLayout refresh, ResponsibleAdapter adapter){

        this.context = context;
        this.recycler = recycler;
        this.refresh = refresh;
        this.adapter = adapter;
        this.database = new RondaDatabaseHelper(context,null,null,1);
    }

    /**
     * The refresh indicator stops in every case. An empty list still replaces the adapter contents
     * and adds a toast asking the user to download or enter the data.
     */
    private void showList(ArrayList catalog){

        adapter.setItems(catalog);
        recycler.setAdapter(adapter);
        refresh.setRefreshing(false);

        if(catalog.isEmpty()){
            showToast("No se encontraron registros, favor de descargar o ingresar la infromacion", context);
        }
    }

    /**
     * Second step of the import, reached only from ResponsableTask after a type 4 reply was stored
     * without error; TipoCombo is passed as the int 5.
     */
    private void loadCombos(){

        session.setMethodName( "GetCombos" );

        f propTipoCombo = new f(); /* 0 */
        propTipoCombo.a("TipoCombo");
        propTipoCombo.b( 5 );
        propTipoCombo.a(String.class);

        f propUsuario = new f(); /* 1 */
        propUsuario.a("Usuario");
        propUsuario.b( session.getUsuario() );
        propUsuario.a(String.class);

        f propIdentificacion = new f(); /* 2 */
        propIdentificacion.a("Identificacion");
        propIdentificacion.b( md5( session.getIdentificacion() ) );
        propIdentificacion.a(String.class);

        comboTask = new ComboTask();
        comboTask.execute( propTipoCombo, propUsuario, propIdentificacion );
    }

    /**
     * Reads on the calling thread and returns the first row. With no match, get(0) throws
     * IndexOutOfBoundsException, so callers need an id that is known to be stored.
     */
    public VisitorRecord findResponsable(String id){

       return (VisitorRecord) database.listCasaResponsable( id ).get(0);
    }

    /**
     * A scrolling touch slop of 0 selects RecyclerView's default slop. Each call starts a new
     * ListTask.
     */
    public void loadList(){

        recycler.setScrollingTouchSlop(0);
        listTask = new ListTask();
        listTask.execute();
    }

    /**
     * Starts the import chain: type 4 responsables first, then the type 5 house details after a
     * non-empty reply that was stored without error.
     */
    public void loadResponsables(){

        session.setMethodName( "GetCombos" );

        f propTipoCombo = new f(); /* 0 */
        propTipoCombo.a("TipoCombo");
        // TipoCombo 4 selects the reply that ResponsableTask parses into responsables.
        propTipoCombo.b( 4 );
        propTipoCombo.a(String.class);

        f propUsuario = new f(); /* 1 */
        propUsuario.a("Usuario");
        propUsuario.b( session.getUsuario() );
        propUsuario.a(String.class);

        f propIdentificacion = new f(); /* 2 */
        propIdentificacion.a("Identificacion");
        propIdentificacion.b( md5( session.getIdentificacion() ) );
        propIdentificacion.a(String.class);

        responsableTask = new ResponsableTask();
        responsableTask.execute( propTipoCombo, propUsuario, propIdentificacion );
    }

    /**
     * Reads the stored responsables with an empty filter in the background and passes the raw list
     * to showList on the UI thread.
     */
    private class ListTask extends AsyncTask<String, Void, ArrayList>
    {
        private ProgressDialog progress;

        @Override
        protected ArrayList doInBackground(String... arg0) {
              return database.listCasaResponsable( "" );

        }

        @Override
        protected void onPostExecute(ArrayList catalog)
        {
            super.onPostExecute(catalog);
            showList( catalog );

            if (progress.isShowing()){ progress.dismiss();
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
     * Only the first element's Exito flag is checked. When it is 1, every element, the first
     * included, is parsed as a ChoiceOption and inserted as soon as it is read; nothing is cleared
     * here first. A bad row stops the loop, keeps the rows already inserted and records the
     * exception message.
     */
    private class ComboTask extends AsyncTask<f, Void, String>
    {
        private ProgressDialog progress;
        /**
         * Fresh in each task instance, so an error from an earlier import never carries over.
         */
        String result = ""; private String error = "";

        protected String doInBackground(f... modelo)
        {
            try
            {
                result = service.callService( modelo );

                if(result != "") {

                    jsonItems = new JSONArray(result);

                    jsonItem = jsonItems.getJSONObject(0);

                    if( jsonItem.getString("Exito").equals("1") ) {

                        for( int i = 0; i < jsonItems.length(); i++ ){
                            jsonItem = jsonItems.getJSONObject(i);

                            ChoiceOption casaDetalle = new ChoiceOption();

                            casaDetalle.setIdDetalle( jsonItem.getInt("IdDetalle"));
                            casaDetalle.setIdResponsable( jsonItem.getInt("IdResponsable"));
                            casaDetalle.setNombre( jsonItem.getString("Nombre"));
                            casaDetalle.setDpi( jsonItem.getString("DPI"));
                            casaDetalle.setCelular( jsonItem.getString("Celular"));

                            database.insertCasaResponsableDetalle( casaDetalle );
                        }
                    }else{ error = jsonItem.getString("Mensaje"); }
                }
            } catch (Exception e)
            {
                Log.e("TSK", "Combo",e);
                error = String.valueOf(e.getMessage());
            } return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (progress.isShowing()){
                progress.dismiss();
            }

            // The error dialog appears whenever an error was recorded, also for a non-empty reply
            // that failed the Exito check or could not be stored.
            if(error.isEmpty()){
                showToast("Registros actualizados correctamente...", context);
            }else{
                createMessageDialog( error + ".\nFavor de volver a intentar", (Activity) context).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user can't cancel this dialog, so it stays until onPostExecute dismisses it.
            progress = ProgressDialog.show(context, "Consultando con servidor", "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * For example, a reply of two rows whose first has Exito 1 clears the table and stores both
     * rows. A reply whose first Exito isn't 1 records its Mensaje and leaves the stored rows
     * untouched.
     */
    private class ResponsableTask extends AsyncTask<f, Void, String>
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

                    jsonItem = jsonItems.getJSONObject(0);

                    if( jsonItem.getString("Exito").equals("1") ) {

                        // Cleared only after the reply passes the Exito check, so a rejected reply
                        // keeps the previous data; a row that fails later leaves only the rows
                        // inserted before it.
                        database.clearCasaResponsable();

                        for( int i = 0; i < jsonItems.length(); i++ ){
                            jsonItem = jsonItems.getJSONObject(i);

                            VisitorRecord personalItem = new VisitorRecord();

                            personalItem.setIdResponsable( jsonItem.getInt("IdResponsable"));
                            personalItem.setNumeroDeEmpleado( jsonItem.getString("NumeroDeEmpleado"));
                            personalItem.setDpi( jsonItem.getString("DPI"));
                            personalItem.setNombre( jsonItem.getString("Nombre"));
                            personalItem.setSector( jsonItem.getString("Sector"));
                            personalItem.setNumeroDeCasa( jsonItem.getString("NumeroDeCasa"));
                            personalItem.setTelefono( jsonItem.getString("Telefono"));

                            database.insertCasaResponsable( personalItem );
                        }
                    }else{ error = jsonItem.getString("Mensaje"); }
                }
            } catch (Exception e)
            {
                Log.e("TSK", "Combo",e);
                error = String.valueOf(e.getMessage());
            } return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (progress.isShowing()){
                progress.dismiss();
            }

            // After the responsables are stored without error, the house details (type 5) are imported
            if(!response.isEmpty() && error.isEmpty()){

                loadCombos();
            }else{   if(!error.isEmpty()){
                createMessageDialog( error + ".\nFavor de volver a intentar", (Activity) context).show();
            }else{

                // Reached when the reply was empty and no exception was recorded; type 5 is not
                // requested in that case.
                showToast("Registros actualizados correctamente...", context);
            }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(context, "Consultando con servidor", "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }
}
