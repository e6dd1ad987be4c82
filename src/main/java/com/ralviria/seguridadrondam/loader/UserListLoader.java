/*
 * Fetches the round users from the web service on a background task and shows them in a
 * RecyclerView. loadUsers builds three named parameters from the shared session and starts
 * FetchUsersTask. That task shows a progress dialog, calls RondaService off the UI thread, and
 * hands the reply string to parseUsers back on the UI thread. parseUsers fills a new SecurityUser
 * list and binds it to the adapter, while failures and server messages are shown as dialogs, which
 * needs the context to be an Activity.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralviria.seguridadrondam.adapter.UserAdapter;
import com.ralviria.seguridadrondam.model.SecurityUser;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaService;

import e.a.c.f;

/**
 * Class to populate the users list.
 */
public class UserListLoader  extends AppUtils {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    Context context;
    FetchUsersTask fetchTask;
    JSONArray usersArray;
    JSONObject currentObject;
    /**
     * Replaced by a new list at the start of each parse, so users from an earlier reply are not
     * kept.
     */
    ArrayList<SecurityUser> users;
    UserAdapter adapter;
    AppConfig session;
    RondaService service;

    public UserListLoader(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, UserAdapter adapter){
        this.service = new RondaService();
        this.session = AppConfig.getInstance();
        this.users = new ArrayList<>();
        this.context = context;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.adapter= adapter;
    }

    /**
     * Expects a JSON array whose first object carries an Id flag. With Id 1, every element, the
     * first one included, becomes a SecurityUser. With any other Id, that object's Mensaje is
     * shown and an empty list is bound. For example, a reply [{"Id":2,"Mensaje":"..."}] gives one
     * dialog and an empty list.
     */
    private void  parseUsers(String jsonString){
        try{
            users = new ArrayList<>();
            usersArray = new JSONArray(jsonString);
            // An empty array makes getJSONObject(0) throw, which goes to the catch below and
            // leaves the adapter and the refresh indicator unchanged.
            currentObject = usersArray.getJSONObject(0);
            if(currentObject.getInt("Id") == 1) {
                for (int i = 0; i < usersArray.length(); i++) {
                    currentObject = usersArray.getJSONObject(i);
                    users.add(new SecurityUser(
                            currentObject.getInt("IdUsuario"),
                            currentObject.getString("Usuario"),
                            currentObject.getString("Iniciales"),
                            currentObject.getString("Nombre"),
                            currentObject.getString("NumeroDeEmpleado"),
                            currentObject.getString("UltimaFecha"),
                            currentObject.getInt("Asignados"),
                            currentObject.getInt("TotalReporte")
                    ));
                }
            }
            else{
                // This cast only works when the loader was built with an Activity as its context.
                Dialog dialog = createMessageDialog( currentObject.getString("Mensaje"), (Activity) context);
                dialog.show();
            }
            adapter.setItems(users);
            recyclerView.setAdapter(adapter);
            refreshLayout.setRefreshing(false);
            if(fetchTask != null){
                fetchTask.cancel(true);
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
            Dialog dialog = createMessageDialog(ex.getMessage(), (Activity) context);
            dialog.show();
        }
    }

    /**
     * Each call overwrites fetchTask, so parseUsers cancels only the most recently started task.
     */
    public void loadUsers(){
        session.setMethodName("GetUsuariosRonda");
        f p1 = new f();
        f p2 = new f();
        f p3 = new f();

        p1.a("Usuario");
        p1.b(session.getUsuario());
        p1.a(String.class);

        p2.a("Identificacion");
        p2.b(md5(session.getIdentificacion()));
        p2.a(String.class);

        p3.a("Modulo");
        p3.b("SRD");
        p3.a(String.class);

        fetchTask = new FetchUsersTask();
        fetchTask.execute(p1, p2, p3);
    }

    private class FetchUsersTask extends AsyncTask<f, Void, String>{
        private String error = "", result = "";
        private ProgressDialog progress;

        @Override
        protected String doInBackground(f... params) {
            try{
                result = service.callService(params);
            }
            catch (Exception ex){
                Log.e("TaskSelect", String.valueOf(ex.getMessage()));
                // String.valueOf turns a null exception message into the text "null", so error is
                // non-empty after any exception and the error dialog is chosen over the no-records
                // one.
                error = String.valueOf(ex.getMessage());
            }
            return  result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog and the refresh indicator are closed in every outcome, before any
            // message dialog opens.
            if(progress.isShowing()){
                progress.dismiss();
            }
            refreshLayout.setRefreshing(false);
            if (!s.isEmpty()) {
                parseUsers(s);
            } else {
                Dialog dialog;
                if(!error.isEmpty()) {
                    dialog = createMessageDialog(error, (Activity) context);
                }
                else{
                    dialog = createMessageDialog("No se encontraron registros que mostrar.", (Activity) context);
                }
                dialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can close it before the task ends, which is
            // why onPostExecute checks isShowing before dismissing it.
            progress = ProgressDialog.show(context, "Procesando Informacion", "Espere...", true, true);
        }
    }
}
