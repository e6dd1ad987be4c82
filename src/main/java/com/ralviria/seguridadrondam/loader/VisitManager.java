package com.ralviria.seguridadrondam.loader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralviria.seguridadrondam.adapter.VisitAdapter;
import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import e.a.c.f;

/**
 * Class to handle different agents of the Visits module.
 */
public class VisitManager extends AppUtils {
    Context context;
    LoadVisitsTask loadTask;
    RecyclerView recyclerView;
    SendVisitTask saveTask;
    LoadLocalTask loadLocalTask;
    VisitAdapter adapter;
    JSONArray visitsJson;
    JSONObject currentJson;
    SwipeRefreshLayout refreshLayout;
    RondaDatabaseHelper database;
    int currentVisitId;
    boolean refreshAfterSave;
    AppConfig session;
    RondaService webService;

    /**
     * One-param constructor to instantiate a VisitManager without a list view.
     * @param context Application context.
     */
    public VisitManager(Context context){
        // No list widgets are set here, so loadLocalVisits, fetchVisits and sendVisit with
        // doRefresh true need the four-param constructor.
        this.session = AppConfig.getInstance();
        this.webService = new RondaService();
        this.context = context;
        this.database = new RondaDatabaseHelper(context, null, null, 1);
    }

    /**
     * Four-param constructor to instantiate a VisitManager from a calling class.
     * @param context Application context.
     * @param listView RecyclerView instance for showing all visits.
     * @param refreshLayout SwipeReFreshLayout instance to reload visits listview.
     * @param adapter Recycleview adapter instance.
     */
    public VisitManager(Context context, RecyclerView listView, SwipeRefreshLayout refreshLayout, VisitAdapter adapter) {
        this.session = AppConfig.getInstance();
        this.webService = new RondaService();
        this.context = context;
        this.recyclerView = listView;
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        this.database = new RondaDatabaseHelper(context, null, null, 1);
    }

    /**
     * Method to show all stored visits.
     * @param visits Array list to be shown on the Recycleview.
     */
    private void showVisits(ArrayList visits){
        // This needs adapter, recyclerView and refreshLayout, which only the four-param
        // constructor sets.
        adapter.setItems(visits);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        if(visits.isEmpty()) showToast("No se encontraron registros, favor de descargar o ingresar la infromacion", context);
    }

    /**
     * Method to store a visit locally and send it to the webservice.
     * @param visit Visit object to be stored
     * @return integer with new generated code for current visit.
     */
    public int saveVisit(Visit visit){
        int returnVal;
        // A positive id marks a visit already in the database, which is updated in place.
        // Otherwise the visit is inserted, and the id the database returns is given back.
        if(visit.getId() > 0) {
            returnVal = visit.getId();
            database.updateVisitaRonda(visit);
        }
        else{
            returnVal = database.insertVisitaRonda(visit);
            visit.setId(returnVal);
        }
        // The send always follows the local write, so the visit stays stored even when the server
        // can't be reached. No list reload follows this send.
        sendVisit(visit, false);
        return returnVal;
    }

    /**
     * Method to set the entry date of a visit to the current date and time.
     * @param visitNumber ID of the Visit to find and modify.
     */
    public void updateStatus(int visitNumber){
        database.updateFechaIN(visitNumber, getCurrentDateTime());
    }

    /**
     * Method to handle the status of the current loaded visit.
     * @param visitNumber ID number of the visit just loaded.
     * @param status  current upload status to be set into the database.
     */
    public void setUploadStatus(int visitNumber, int status){
        // Status values written in this class are 1 while a send runs, 0 after a failure or
        // cancel, and the server's Exito value on success.
        database.updateVisitaRondaCount(visitNumber, status);
    }

    /**
     * Method to send current visit to the webservice.
     * @param visit Visit to be sent.
     * @param doRefresh Whether to reload the local visits after a successful send.
     */
    public void sendVisit(Visit visit, boolean doRefresh){
        // SendVisitTask reads these fields. Starting a second send before the first ends makes
        // both tasks report against the later visit.
        currentVisitId = visit.getId();
        refreshAfterSave = doRefresh;
        // The shared AppConfig instance keeps only the last value set, so this replaces the one
        // from any earlier call.
        session.setMethodName("SetVisitaRonda");
        f p1 = new f();
        f p2 = new f();
        f p3 = new f();
        f p4 = new f();
        f p5 = new f();
        f p6 = new f();
        f p7 = new f();
        f p8 = new f();
        f p9 = new f();
        f p10 = new f();
        f p11 = new f();
        f p12 = new f();

        p1.a("VisitaRonda");
        p1.b(visit.getVisitaRonda());
        p1.a(String.class);

        p2.a("Fecha");
        p2.b(visit.getFecha());
        p2.a(String.class);

        p3.a("IdCasasFincaSanDiego");
        p3.b(visit.getIdResponsable());
        p3.a(String.class);

        p4.a("IdCasaHabitanteDetalle");
        p4.b(visit.getIdResponsableDetalle());
        p4.a(String.class);

        p5.a("IdTipoAnuncioVisita");
        p5.b(visit.getIdTipoAnuncioVisita());
        p5.a(String.class);

        p6.a("TipoReporte");
        p6.b(visit.getTipoVisita());
        p6.a(String.class);

        p7.a("IdTipoVisitaRonda");
        p7.b(visit.getIdTipoVisitaRonda());
        p7.a(String.class);

        p8.a("FechaIN");
        p8.b(visit.getFechaIn());
        p8.a(String.class);

        p9.a("FechaOUT");
        p9.b(visit.getFechaOut());
        p9.a(String.class);

        p10.a("Observaciones");
        p10.b(visit.getObservaciones());
        p10.a(String.class);

        p11.a("Usuario");
        p11.b(session.getUsuario());
        p11.a(String.class);

        p12.a("Identificacion");
        p12.b(md5(session.getIdentificacion()));
        p12.a(String.class);

        saveTask = new SendVisitTask();
        saveTask.execute(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12);
    }

    /**
     * Method to set the exit date of a stored visit and send it again.
     * @param visitNumber ID number of the visit just loaded.
     */
    public void resendVisit(int visitNumber){
        // The exit date is written first so that the visit reloaded below carries it. The send
        // then reloads the local list.
        database.updateFechaOUT(visitNumber, getCurrentDateTime());
        Visit visit = findVisit(String.valueOf(visitNumber));
        sendVisit(visit, true);
    }

    /**
     * Method to load a pre-saved visit.
     * @param criterion Criterion to find a visit.
     * @return First visit matching the criterion.
     */
    public Visit findVisit(String criterion){
        // This throws IndexOutOfBoundsException when no visit matches the criterion.
        return (Visit) database.listVisitas(criterion).get(0);
    }

    /**
     * Method to load all locally saved visits.
     */
    public void loadLocalVisits(){
        // 0 is RecyclerView.TOUCH_SLOP_DEFAULT, which restores the default touch slop.
        recyclerView.setScrollingTouchSlop(0);
        loadLocalTask = new LoadLocalTask();
        loadLocalTask.execute();
    }

    /**
     * Method to download the visits list from the webservice.
     */
    public void fetchVisits(){
        session.setMethodName("GetVisitaRonda");
        f p1 = new f();
        f p2 = new f();
        f p3 = new f();
        f p4 = new f();

        p1.a("VisitaRonda");
        p1.b("");
        p1.a(String.class);

        p2.a("VisitaDetalleRonda");
        p2.b("");
        p2.a(String.class);

        p3.a("Usuario");
        p3.b(session.getUsuario());
        p3.a(String.class);

        p4.a("Identificacion");
        p4.b(md5(session.getIdentificacion()));
        p4.a(String.class);

        loadTask = new LoadVisitsTask();
        loadTask.execute(p1, p2, p3, p4);
    }

    /**
     * Task to download the visits from the webservice.
     */
    private class LoadVisitsTask extends AsyncTask<f, Void, ArrayList>{
        private String error = "";
        /**
         * The list is replaced with a fresh one on each response, so onPostExecute gets only this
         * download's visits.
         */
        ArrayList<Visit> visits = new ArrayList<>();
        private ProgressDialog progress;
        String response = "";

        @Override
        protected ArrayList doInBackground(f... params) {

            try {
                response = webService.callService(params);
                // An empty response leaves the list empty and sets the error that onPostExecute
                // shows.
                if (response != ""){
                    visits = new ArrayList<>();
                    visitsJson = new JSONArray(response);
                    for(int i =0; i<visitsJson.length(); i++){
                        Visit visit = new Visit();
                        currentJson = visitsJson.getJSONObject(i);
                        visit.setVisitaRonda(currentJson.getInt("VisitaRonda"));
                        visit.setFecha(currentJson.getString("Fecha"));
                        visit.setIdResponsable(currentJson.getInt("IdCasasFincaSanDiego"));
                        visit.setSector(currentJson.getString("Sector"));
                        visit.setNumeroDeCasa(currentJson.getString("NumeroDeCasa"));
                        visit.noOp(currentJson.getString("NumeroDeEmpleado"));
                        visit.setNombreResponsable(currentJson.getString("Nombre"));
                        visit.setIdResponsableDetalle(currentJson.getInt("IdCasaHabitanteDetalle"));
                        visit.setNombreSolicitante(currentJson.getString("NombreSolicitante"));
                        visit.setIdTipoAnuncioVisita(currentJson.getInt("IdTipoAnuncioVisita"));
                        visit.setTipoAnuncioVisitaDescripcion(currentJson.getString("TipoAnuncioVisitaDescripcion"));
                        visit.setTipoVisita(currentJson.getInt("TipoReporte"));
                        visit.setTipoVisitaDescripcion(currentJson.getString("TipoReporteDescripcion"));
                        visit.setIdTipoVisitaRonda(currentJson.getInt("IdTipoVisitaRonda"));
                        visit.setTipoVisitaRondaDescripcion(currentJson.getString("TipoVisitaRondDescripcion"));
                        visit.setFechaIn(currentJson.getString("FechaIN"));
                        visit.setFechaOut(currentJson.getString("FechaOUT"));
                        visit.setObservaciones(currentJson.getString("Observaciones"));

                        visits.add(visit);
                    }
                }
                else{
                    error = "Servidor sin respuesta";
                }
            } catch (Exception ex){
                Log.e("TSK", "Combo", ex);
                error = String.valueOf(ex.getMessage());
            }
            return visits;
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            if(progress.isShowing()){
                progress.dismiss();
            }
            // error is only looked at when no visit was read.
            if (!list.isEmpty()) {
                adapter.setItems(list);
                recyclerView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
            } else {
                refreshLayout.setRefreshing(false);
                if(!error.isEmpty()) {
                    Dialog dialog;
                    dialog = createMessageDialog(error + ".\nFavor de volver a intentar", (Activity) context);
                    dialog.show();
                }
                else{
                    showToast("No se encontraron registros...", context);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument stops the user from cancelling the dialog while the download runs.
            progress = ProgressDialog.show(context, "Consultando con servidor", "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * Task to handle the sending of visits to the webservice.
     */
    private class SendVisitTask extends AsyncTask<f, Void, String>{
        private String error = "";
        private ProgressDialog progress;
        String response = "";

        @Override
        protected String doInBackground(f... params) {
            try {
                // The visit is marked 1 before the call so that one mid-send can be told apart.
                // The failure paths below and in onPostExecute put it back to 0.
                setUploadStatus(currentVisitId, 1);
                response = webService.callService(params);
                if (response != ""){
                    visitsJson = new JSONArray(response);
                    currentJson = visitsJson.getJSONObject(0);
                    // Exito "0" is a rejection. The response is cleared so that onPostExecute
                    // takes the failure path and shows Mensaje.
                    if(currentJson.getString("Exito").equals("0")){
                        response = "";
                        setUploadStatus(currentVisitId, 0);
                        error = currentJson.getString("Mensaje");
                    }
                    else{
                        error = "";
                        // Any other Exito value is stored as the upload status, and Mensaje
                        // becomes the toast text.
                        setUploadStatus(currentVisitId, currentJson.getInt("Exito"));
                        response = currentJson.getString("Mensaje");
                    }
                }
                else{
                    setUploadStatus(currentVisitId, 0);
                }
            } catch (Exception ex){
                Log.e("TSK", "Combo", ex);
                // A reply that can't be read is a failed send, not a message to show.
                response = "";
                error = String.valueOf(ex.getMessage());
            }
            // "" tells onPostExecute the send failed, and error decides which message is shown.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progress.isShowing()){
                progress.dismiss();
            }
            if (!s.isEmpty()) {
                showToast(s, context);
                // Only sendVisit(visit, true), as resendVisit calls it, reloads the local list.
                // saveVisit passes false.
                if(refreshAfterSave){
                    loadLocalVisits();
                }
            } else {
                // Status is reset here as well, which covers a call that threw after the status
                // was set to 1.
                setUploadStatus(currentVisitId, 0);
                Dialog dialog;
                if(!error.isEmpty()) {
                    // The local copy exists because saveVisit and resendVisit both write to the
                    // database before sending.
                    dialog = createMessageDialog(error + ".\nRegistro grabado localmente.\nFavor de volver a intentar luego", (Activity) context);
                }
                else{
                    dialog = createMessageDialog("Servidor sin respuesta, registro grabado localmente.", (Activity) context);
                }
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled send never reaches onPostExecute, so its status is reset to 0 here.
            setUploadStatus(currentVisitId, 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog can't be cancelled by the user, so it stays up until onPostExecute.
            progress = ProgressDialog.show(context, "Enviando al servidor", "Este proceso puede tardar unos minutos, favor espere....", true, false);
        }
    }

    /**
     * Task to load all locally saved visits.
     */
    private class LoadLocalTask extends AsyncTask<String, Void, ArrayList>{
        private ProgressDialog progress;

        @Override
        protected ArrayList doInBackground(String... params) {
            // The database read runs off the main thread so it doesn't block the UI.
            return database.listVisitas("");
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            showVisits(list);
            if(progress.isShowing()){
                progress.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog can be cancelled by the user, so onPostExecute checks isShowing before
            // dismissing.
            progress = ProgressDialog.show(context, "Consultando...", "Espere....", true, true);
        }
    }
}
