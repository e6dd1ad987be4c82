/*
 * Fetches a user's assignment records from the service through SelectTask, turns the JSON reply
 * into VisitFormData items for the adapter, and sends one edited assignment back through
 * UpdateTask. Each public call sets a method name on the AppConfig session, builds f parameter
 * objects and starts a new AsyncTask. That task's onPostExecute then passes the reply, on the UI
 * thread, to loadAssignments or handleUpdateResult. A successful update opens MactyAsignacionRonda
 * with the assignee and user id saved by sendUpdate and finishes the current screen, so the
 * context has to be an Activity.
 */
package com.ralviria.seguridadrondam.loader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ralviria.seguridadrondam.MactyAsignacionRonda;
import com.ralviria.seguridadrondam.adapter.AsignacionRondaAdapter;
import com.ralviria.seguridadrondam.model.VisitFormData;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import e.a.c.f;

public class AssignmentLoader extends AppUtils {

    /**
     * Cast to Activity for every dialog and for finishing after an update, so it must be an
     * Activity whenever those paths run.
     */
    Context context;
    AppConfig session = AppConfig  .getInstance();
    /**
     * Set by sendUpdate and read only by openAssignment once the update reply arrives; a second
     * sendUpdate before that reply overwrites both.
     */
    String assignedTo, userId;
    /**
     * Each field holds the latest task of its kind; every fetch or update creates a new one,
     * because an AsyncTask instance can execute only once.
     */
    UpdateTask updateTask;
    SelectTask selectTask;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    AsignacionRondaAdapter adapter;

    RondaService service = new RondaService();
    /**
     * Scratch parsing fields shared by loadAssignments and handleUpdateResult; both run on the UI
     * thread from onPostExecute, and each call overwrites them.
     */
    JSONArray jsonItems; JSONObject jsonItem;
    /**
     * Replaced by a new list on every load, so the adapter receives a fresh list rather than one
     * changed in place.
     */
    ArrayList<VisitFormData> assignmentList = new ArrayList<>();

    /**
     * With only a context, the fetch path can't be used, because loadAssignments and SelectTask
     * touch refresh, adapter and recycler, which stay null here; the update path doesn't use them.
     */
    public AssignmentLoader(Context ctx) {   this.context = ctx; }

    public AssignmentLoader(Context ctx, RecyclerView recycler, SwipeRefreshLayout refresh, AsignacionRondaAdapter adapter) {

        this.context = ctx;
        this.recycler = recycler;
        this.refresh = refresh;
        this.adapter = adapter;
    }

    /**
     * Only the first element's Id decides the case. When it is 1, every element, the first one
     * included, is read as an assignment row; for example, three objects whose first has Id 1 give
     * three items. Any other Id shows the first element's Mensaje. An empty array or a missing key
     * throws JSONException, so the adapter keeps its old items and a dialog shows the exception
     * message.
     */
    private void loadAssignments(String response){

        try {
            if(selectTask != null) selectTask.cancel(true);

            assignmentList = new ArrayList<VisitFormData>();

            jsonItems = new JSONArray( response );
            jsonItem = jsonItems.getJSONObject(0);

            if( jsonItem.getInt("Id")  ==  1 ) {
                for( int i = 0; i < jsonItems.length(); i++ ){
                    jsonItem = jsonItems.getJSONObject(i);

                    VisitFormData item = new VisitFormData();

                    item.setIdAsignacionRonda( jsonItem.getInt("IdAsignacionRonda") );
                    item.setFechaAsignacion( jsonItem.getString("FechaAsignacion") );
                    item.setFechaAceptacion(jsonItem.getString("FechaAceptacion"));

                    item.setFechaRespuesta( jsonItem.getString("FechaRespuesta") );
                    item.setFechaRechazo(jsonItem.getString("FechaRechazo"));
                    item.setFinca( jsonItem.getString("Finca") );
                    item.setNombreFinca(jsonItem.getString("NombreFinca"));
                    item.setAsignadoA(jsonItem.getString("AsignadoA"));
                    item.setReportadoPor( jsonItem.getString("ReportadoPor") );
                    item.setNombreReportadoPor(jsonItem.getString("NombreReportadoPor"));
                    item.setDescripcion( jsonItem.getString("Descripcion") );
                    item.setObservacionesRechazo(jsonItem.getString("ObservacionesRechazo"));
                    item.setTipoReporte(jsonItem.getString("TipoReporte"));
                    item.setTipoReporteDescripcion(jsonItem.getString("TipoReporteDescripcion"));
                    item.setTiempoRespuesta(jsonItem.getString("TiempoRespuesta"));
                    item.setDias(jsonItem.getString("Dias"));
                    item.setHoras(jsonItem.getString("Horas"));
                    item.setMinutos(jsonItem.getString("Minutos"));
                    item.setSegundos(jsonItem.getString("Segundos"));
                    item.setFinalizado(jsonItem.getInt("Finalizado"));

                    assignmentList.add(item);
                }
            }else{
                createMessageDialog( jsonItem.getString("Mensaje"), (Activity) context).show();
            }

            // These run in both branches, so a reply whose first Id isn't 1 still empties the list
            // on screen.
            refresh.setRefreshing(false);
            adapter.setItems(assignmentList);
            recycler.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            createMessageDialog( e.getMessage(), (Activity) context).show();
        }
    }

    /**
     * Sends 18 parameters in the fixed order marked 0 to 17 under the method name
     * SetAsignacionRonda. ReportadoPor and Usuario both take the session user, not values from the
     * assignment, and Identificacion is the session identification passed through md5.
     */
    public void sendUpdate(VisitFormData assignment, String user){

        assignedTo = assignment.getAsignadoA();
        userId = user;
        session.setMethodName( "SetAsignacionRonda" );

        f modIdAsignacion = new f(); /* 0 */
        modIdAsignacion.a("IdAsignacionRonda");
        modIdAsignacion.b( String.valueOf( assignment.getIdAsignacionRonda() ));
        modIdAsignacion.a(String.class);

        f modFinca = new f(); /* 1 */
        modFinca.a("Finca");
        modFinca.b( assignment.getFinca());
        modFinca.a(String.class);

        f modTipoReporte = new f(); /* 2 */
        modTipoReporte.a("TipoReporte");
        modTipoReporte.b( assignment.getTipoReporte());
        modTipoReporte.a(String.class);

        f modReportadoPor = new f(); /* 3 */
        modReportadoPor.a("ReportadoPor");
        modReportadoPor.b( session.getUsuario() );
        modReportadoPor.a(String.class);

        f modAsignadoA = new f(); /* 4 */
        modAsignadoA.a("AsignadoA");
        modAsignadoA.b( assignment.getAsignadoA() );
        modAsignadoA.a(String.class);

        f modDescripcion = new f(); /* 5 */
        modDescripcion.a("Descripcion");
        modDescripcion.b( assignment.getDescripcion());
        modDescripcion.a(String.class);

        f modFechaAsignacion = new f(); /* 6 */
        modFechaAsignacion.a("FechaAsignacion");
        modFechaAsignacion.b( assignment.getFechaAsignacion());
        modFechaAsignacion.a(String.class);

        f modFechaAceptacion = new f(); /* 7 */
        modFechaAceptacion.a("FechaAceptacion");
        modFechaAceptacion.b( assignment.getFechaAceptacion());
        modFechaAceptacion.a(String.class);

        f modFechaRespuesta = new f(); /* 8 */
        modFechaRespuesta.a("FechaRespuesta");
        modFechaRespuesta.b( assignment.getFechaRespuesta());
        modFechaRespuesta.a(String.class);

        f modFechaRechazo = new f(); /* 9 */
        modFechaRechazo.a("FechaRechazo");
        modFechaRechazo.b( (assignment.getFechaRechazo()));
        modFechaRechazo.a(String.class);

        f modObservaciones = new f(); /* 10 */
        modObservaciones.a("ObservacionesRechazo");
        modObservaciones.b( (assignment.getObservacionesRechazo()));
        modObservaciones.a(String.class);

        f modTiempoRespuesta = new f(); /* 11 */
        modTiempoRespuesta.a("TiempoRespuesta");
        modTiempoRespuesta.b( (assignment.getTiempoRespuesta()));
        modTiempoRespuesta.a(String.class);

        f modLatitud = new f(); /* 12 */
        modLatitud.a("Latitud");
        modLatitud.b( (assignment.getLatitud()));
        modLatitud.a(String.class);

        f modLongitud = new f(); /* 13 */
        modLongitud.a("Longitud");
        modLongitud.b( (assignment.getLongitud()));
        modLongitud.a(String.class);

        f modIdAsignacionRef = new f(); /* 14 */
        modIdAsignacionRef.a("IdAsignacioRondaRef");
        modIdAsignacionRef.b( String.valueOf( assignment.getIdAsignacionRondaRef()) );
        modIdAsignacionRef.a(String.class);

        f modFinalizado = new f(); /* 15 */
        modFinalizado.a("Finalizado");
        modFinalizado.b( String.valueOf( assignment.getFinalizado()) );
        modFinalizado.a(String.class);

        f modUsuario = new f(); /* 16 */
        modUsuario.a("Usuario");
        modUsuario.b( session.getUsuario() );
        modUsuario.a(String.class);

        f modIdentificacion = new f(); /* 17 */
        modIdentificacion.a("Identificacion");
        modIdentificacion.b( md5( session.getIdentificacion() ) );
        modIdentificacion.a(String.class);

        // The order of the arguments here is the order in which the parameters reach callService.
        updateTask = new UpdateTask();
        updateTask.execute(modIdAsignacion, modFinca, modTipoReporte,modReportadoPor, modAsignadoA,  modDescripcion , modFechaAsignacion, modFechaAceptacion, modFechaRespuesta, modFechaRechazo, modObservaciones, modTiempoRespuesta, modLatitud, modLongitud, modIdAsignacionRef, modFinalizado, modUsuario, modIdentificacion);
    }

    /**
     * A first element with an Id above 0, for example 3, counts as success. An Id of 0 or below
     * shows its Mensaje in a dialog, and the activity stays open. An empty array throws
     * JSONException and ends in the exception dialog.
     */
    private void handleUpdateResult(String response){
        try {
            if(updateTask != null) updateTask.cancel(true);

            jsonItems = new JSONArray( response );
            jsonItem = jsonItems.getJSONObject(0);

            if( jsonItem.getInt("Id") > 0){
                // A toast, unlike a dialog of this activity, stays on screen after openAssignment
                // finishes it.
                showToast( jsonItem.getString("Mensaje"), context);
                onUpdated();
                // Uses the assignedTo and userId captured by the sendUpdate call that started this
                // task.
                openAssignment();
            }else{
                createMessageDialog( jsonItem.getString("Mensaje"), (Activity) context).show();
            }
        } catch (JSONException e) {    e.printStackTrace();
            createMessageDialog( e.getMessage(), (Activity) context).show();      }
    }

    /**
     * Requests the assignments for the given id, sent as IdUsuario, together with the session
     * user, the md5 of its identification and the fixed module code SRD.
     */
    public void fetchAssignments(String id){
        session.setMethodName( "GetAsignacionRonda" );

        f fetchUsuario = new f();   /* 0 */
        f fetchIdentificacion = new f();    /* 1 */
        f fetchModulo = new f();    /* 2 */
        f fetchIdUsuario = new f(); /* 3 */

        fetchUsuario.a("Usuario");
        fetchUsuario.b( session.getUsuario() );
        fetchUsuario.a(String.class);

        fetchIdentificacion.a("Identificacion");
        fetchIdentificacion.b( md5( session.getIdentificacion() ) );
        fetchIdentificacion.a(String.class);

        fetchModulo.a("Modulo");
        fetchModulo.b("SRD");
        fetchModulo.a(String.class);

        fetchIdUsuario.a("IdUsuario");
        fetchIdUsuario.b( id );
        fetchIdUsuario.a(String.class);

        selectTask = new SelectTask();
        selectTask.execute( fetchUsuario, fetchIdentificacion, fetchModulo, fetchIdUsuario );
    }

    /**
     * Starts MactyAsignacionRonda with the extras asignadoa and idusuario and then finishes the
     * current activity; the cast throws ClassCastException unless the context is an Activity.
     */
    private void openAssignment(){ Intent intent = new Intent().setClass(context, MactyAsignacionRonda.class);

        intent.putExtra("asignadoa", assignedTo);
        intent.putExtra("idusuario", userId);

        context.startActivity( intent );
        ((Activity) context).finish();
    }

    /**
     * Runs after the success toast and before the activity switch; its body is empty, so nothing
     * happens at that point.
     */
    private void onUpdated(){    }

    /**
     * Because result and error start empty in each instance, an empty response means one of two
     * things. Either callService threw, with its message kept in error, or it returned no text,
     * which is reported as no records found.
     */
    private class SelectTask extends AsyncTask<f, Void, String>
    {
        private ProgressDialog progress;
        private String result = "";
        private String error = "";

        protected String doInBackground(f... modelo) {

            // An exception leaves result empty. String.valueOf turns a null message into the text
            // null, so error is non-empty after any exception.
            try {   result = service.callService( modelo );
            }   catch (Exception e) {   Log.e("TaskSelect", String.valueOf(e.getMessage()));
                error = String.valueOf(e.getMessage());
            }   return result;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            if (progress.isShowing()){ progress.dismiss(); }
            // The refresh indicator stops in every outcome, also when the reply can't be read.
            refresh.setRefreshing(false);
            if(!response.isEmpty()){ loadAssignments( response );
            }else{ Dialog dialog;

                if(!error.isEmpty()){
                    dialog = createMessageDialog( error , (Activity) context);
                }else{
                    dialog = createMessageDialog( "No se encontraron registros que mostrar." , (Activity) context);
                }   dialog.show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is indeterminate and the user can cancel it; dismissing it does not
            // cancel the task, which still delivers its reply.
            progress = ProgressDialog.show(context, "Procesando Informacion", "Espere...", true, true);
        }
    }

    /**
     * Built like SelectTask, but it never touches refresh, so it also works with the context-only
     * constructor. An empty reply with no exception is reported as a failed connection to the
     * server.
     */
    private class UpdateTask extends AsyncTask<f, Void, String>
    {
        private ProgressDialog progress;
        private String result = "";
        private String error = "";

        protected String doInBackground(f... modelo) {

            try {   result = service.callService( modelo );
            }   catch (Exception e) {   Log.e("TaskIU", String.valueOf(e.getMessage()));
                error = String.valueOf(e.getMessage());
            }   return result;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            // Dismissed before handleUpdateResult, which on success finishes the activity this
            // dialog belongs to.
            if (progress.isShowing()){ progress.dismiss(); }
            if(!response.isEmpty()){ handleUpdateResult( response );
            }else{ Dialog dialog;

                if(!error.isEmpty()){
                     dialog = createMessageDialog( error , (Activity) context);    }
                else{
                     dialog = createMessageDialog( "No se logro comunicacion con el server, favor de volver a intentar mas tarde." , (Activity) context);

                }   dialog.show(); }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = ProgressDialog.show(context, "Procesando Informacion", "Espere...", true, true);
        }
    }
}
