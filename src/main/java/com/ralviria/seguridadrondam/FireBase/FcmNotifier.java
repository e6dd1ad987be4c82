/*
 * Sends one push message to one device with OkHttp, using the endpoint and server key held by the
 * AppConfig singleton. The constructor keeps the activity and the config, and sendNotification
 * builds the JSON body from the to, notification and data parts, posts it synchronously, logs the
 * raw reply and shows it as a toast on the activity's UI thread. JSON errors are logged and
 * swallowed, while I/O errors are rethrown unchecked.
 */
package com.ralviria.seguridadrondam.FireBase;

import android.app.Activity;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.service.AppConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotifier {

    /**
     * Used only to run the reply toast on its UI thread.
     */
    private Activity activity;
    AppConfig config;

    public FcmNotifier(Activity activity){
        this.config = AppConfig.getInstance();

        this.activity = activity;
    }

    public void sendNotification(String deviceId, String message, String userId) {

        // Replaces the calling thread's StrictMode policy with one that permits everything, so the
        // blocking call below is not flagged as network I/O; the policy stays changed on that
        // thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        OkHttpClient httpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json");

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonNotification = new JSONObject();
        JSONObject dataBody = new JSONObject();

        FirebaseInstanceId.getInstance().getToken();
        final Request request;

        try {

            jsonNotification.put("body",message);
            jsonNotification.put("title","Reporte de Ronda Segurida");
            // Puts the launcher icon's int resource id into the payload, not a name.
            jsonNotification.put("icon", R.mipmap.ic_launcher);
            // FireBaseMessagingServices reads this key from the message's data map and hands it to
            // the login screen as an extra.
            dataBody.put("IdUsuario",userId);
            jsonObject.put("to",deviceId);  // Id FCM Device id
            jsonObject.put("notification",jsonNotification);

            jsonObject.put("data",dataBody);
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.config.getFcmUrl());
            requestBuilder.post(body);
            requestBuilder.addHeader("content-Type","application/json");
            // The server key comes from AppConfig and is sent in the key=value form.
            requestBuilder.addHeader("Authorization","key="+this.config.getFcmApiKey());
            request = requestBuilder.build();

            // Blocks until the response arrives. An IOException goes to the catch below, which
            // hands it on to the caller, and then no toast is shown.
            Response response = httpClient.newCall(request).execute();
            // The response body can only be read once
            final String responseText = response.body().string();
            Log.i("Repsonse FCM:",responseText);
            // Callers send from a background thread, where a Toast throws; it is shown on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, responseText, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONExce",e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOExce",e.getMessage());
            // Wrapped unchecked so the failure reaches the caller, unlike the JSON branch above,
            // which returns quietly.
            throw new IllegalStateException(e);
        }

    }
}
