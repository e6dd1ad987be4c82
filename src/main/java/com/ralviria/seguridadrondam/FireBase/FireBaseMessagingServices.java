/*
 * Receives push messages and, for each one with a notification part, posts a system notification
 * that opens MactyLogin with the message's IdUsuario data value as an extra. onMessageReceived
 * logs the sender and hands the title, body and that value to showNotification, which builds the
 * pending intent, passes the body through AppUtils and shows it under a fixed id. Any exception
 * while showing is logged and dropped. Data-only messages are logged and show nothing.
 */
package com.ralviria.seguridadrondam.FireBase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralviria.seguridadrondam.MactyLogin;
import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

public class FireBaseMessagingServices extends FirebaseMessagingService {

    private static final String tag = FirebaseInstanceIdService.class.getSimpleName();
    /**
     * Only used to shorten the notification body with splitAfter.
     */
    AppUtils textUtils;
    Context context;
    public FireBaseMessagingServices(){
        AppConfig.getInstance();
        textUtils = new AppUtils();
    }

    private void showNotification(String title, String body, String idUsuario){
        try{
            Intent o = new Intent(getBaseContext(), MactyLogin.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MactyLogin in the task to the top,
            // clearing the screens above it, and hands it the new intent instead of creating a
            // copy.
            o.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            o.putExtra("IdUsuario",idUsuario);
            // FLAG_ONE_SHOT makes the pending intent usable only once; FLAG_UPDATE_CURRENT gives a
            // pending one not yet tapped this message's IdUsuario.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,0, o, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri sonidoAlerta = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(title);
            // The body is passed through splitAfter with "-" before display; the unchanged body
            // only appears in the log.
            builder.setContentText(textUtils.splitAfter(body,"-"));
            builder.setAutoCancel(true);
            builder.setSound(sonidoAlerta);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager)   getSystemService(NOTIFICATION_SERVICE);
            // Id 0 is used for every message, so a new notification replaces one still shown
            // instead of adding another.
            notificationManager.notify(0, notification);

            ((Activity)context.getApplicationContext()).finish();
        }catch(Exception e ){
            e.printStackTrace();
            Log.e(tag, "mostrar Noti: " + e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getFrom();

        Log.e(tag, "Mensaje recibido: " + from);
           /* Procesar Notificacion */
        if (remoteMessage.getNotification() != null) {
            Log.e(tag, "Notificación: " + remoteMessage.getNotification().getBody() );
            // If the data has no IdUsuario, get returns null and null is put into the extra.
            showNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(), remoteMessage.getData().get("IdUsuario") );
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
