/*
 * Listens for push token refreshes and stores the new token, with the device's ANDROID_ID, in the
 * private TokenApi preferences. MactyVisita's logout blanks these same two keys.
 */
package com.ralviria.seguridadrondam.FireBase;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralviria.seguridadrondam.service.AppConfig;

public class FireBaseInstanceIdServices extends FirebaseInstanceIdService {
//implementacion básica para trabajar con el sistema de notificaciones del Firebase Console
    private static final String tag = FirebaseInstanceIdService.class.getSimpleName();
    SharedPreferences prefs;

    public FireBaseInstanceIdServices(){

        AppConfig.getInstance();
    }

    private void saveToken(String token){
        Log.i(tag, "FCM Token: " + token);
        prefs   = getSharedPreferences("TokenApi",MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try{
            SharedPreferences.Editor  tokenFCM = prefs.edit();
            tokenFCM.putString("token", token);
            tokenFCM.putString("dispositivo", android_id);
            // commit writes synchronously, so both values are stored by the time onTokenRefresh
            // returns.
            tokenFCM.commit();
        }catch (Exception e)
        {
            Log.e("G_Token:",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        saveToken(token);
    }
}
