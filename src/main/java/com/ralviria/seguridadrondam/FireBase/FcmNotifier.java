package com.ralviria.seguridadrondam.FireBase;

import android.app.Activity;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import c.t;
import c.u;
import c.x;
import c.y;
import c.z;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one FCM notification synchronously and toasts the raw response on the given activity.
 */
public class FcmNotifier {

    private Activity activity;
    AppConfig config;

    public FcmNotifier(Activity activity){
        this.config = AppConfig.getInstance();

        new AppUtils();
        this.activity = activity;
    }

    public void sendNotification(String deviceId, String message, String userId) {

        // permitAll lets the blocking HTTP call below run on the calling thread. The relaxed
        // policy stays on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        u httpClient = new u();
        t JSON = t.a("application/json");

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonNotification = new JSONObject();
        JSONObject dataBody = new JSONObject();

        FirebaseInstanceId.getInstance().b();
        final x request;

        try {

            jsonNotification.put("body",message);
            jsonNotification.put("title","Reporte de Ronda Segurida");
            jsonNotification.put("icon", R.mipmap.ic_launcher);
            // IdUsuario is the key FireBaseMessagingServices reads to fill the login intent.
            dataBody.put("IdUsuario",userId);
            jsonObject.put("to",deviceId);  // Id FCM Device id
            jsonObject.put("notification",jsonNotification);

            jsonObject.put("data",dataBody);
            y body = y.a(JSON, jsonObject.toString());

            x.b_2 requestBuilder = new x.b_2();
            requestBuilder.b(this.config.getFcmUrl());
            requestBuilder.a(body);
            requestBuilder.a("content-Type","application/json");
            requestBuilder.a("Authorization","key="+this.config.getFcmApiKey());
            request = requestBuilder.a();

            // Blocks until the response arrives. An IOException goes to the catch below, and then
            // no toast is shown.
            z response = httpClient.a(request).a();
            // The response body can only be read once
            String responseText = response.m().q();
            Log.i("Repsonse FCM:",responseText);
            Toast.makeText(this.activity, responseText, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONExce",e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOExce",e.getMessage());
        }

    }
}
