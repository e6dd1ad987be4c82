/*
 * Drives MactyLogin and the push classes against a RondaServer that is started in setUp and
 * stopped in tearDown. Each test checks which activity a path starts and what it leaves in the
 * "Login" and "TokenApi" shared preferences. Setup grants the permissions MactyLogin asks for and
 * fixes the Android ID, so the stored device value is predictable. The helpers prefs and type read
 * the same preference files and fill the same three views that MactyLogin uses. Other tests cover
 * logout from three drawers, FireBaseMessagingServices notifications, token refresh and
 * FcmSender's replies.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ralviria.seguridadrondam.FireBase.FcmSender;
import com.ralviria.seguridadrondam.FireBase.FireBaseInstanceIdServices;
import com.ralviria.seguridadrondam.FireBase.FireBaseMessagingServices;
import com.ralviria.seguridadrondam.model.Ronda;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.RondaServer;

/** Log in, stay logged in, log out, push notifications and FcmSender. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Tests mostly reach the server indirectly, through MactyLogin's calls, RondaService and
     * FcmSender; directly they only stop it or read the notifications posted to it.
     */
    RondaServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // The user has granted what MactyLogin asks for, so it starts no permission screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The "device-6" assertions in the login, logout and token-refresh tests all depend on
        // this fixed value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-6");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens an app-private preferences file by name: "Login" holds the session and "TokenApi"
     * holds the push token, the device and the "grabar" flag.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Fills both fields and taps the login button on the main thread; callers that expect a server
     * answer then poll with TestSupport.waitFor.
     */
    private static void type(Activity login, String usuario, String password) {
        ((EditText) login.findViewById(R.id.txtEmpleado)).setText(usuario);
        ((EditText) login.findViewById(R.id.txtContraseña)).setText(password);
        login.findViewById(R.id.btnIngreso).performClick();
    }

    @Test
    public void supervisorLogsInAndLandsOnUsersList() throws Exception {
        final MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        type(login, "1001", "super123");
        // The activity finishing is the sign that login completed; the started intent is then
        // taken from the shadow's queue of started activities.
        TestSupport.waitFor("home screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MactyPrincipal.class.getName(), next.getComponent().getClassName());
        // The stand-in accepts only the md5 of the password; the session is kept in "Login".
        SharedPreferences session = prefs("Login");
        // With role "1" the next screen is MactyPrincipal; in the remembered-session test, role
        // "3" leads to MactyDetalle instead.
        assertEquals("1", session.getString("idrol", ""));
        assertEquals("1001", session.getString("usuario", ""));
        assertEquals("1", session.getString("idusuario", ""));
        assertEquals("Supervisor Principal", session.getString("nombre", ""));
        assertTrue(session.getBoolean("recordar", false));
        // SetUsuarioToken answered Id 1, so the token and device are kept in "TokenApi".
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs("TokenApi").getString("token", ""));
        assertEquals("device-6", prefs("TokenApi").getString("dispositivo", ""));
    }

    @Test
    public void tokenRegistrationWithoutAnswerStillOpensHome() throws Exception {
        final MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        type(login, "1001", "super123");
        // The server goes away between the login and the token registration queued after it.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking runnable holds back the task
        // queued after it, the token registration, until the latch opens.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // A non-null registerTask means the login answer has arrived; only then is the server
        // stopped and the latch released, so registration runs against a stopped server.
        TestSupport.waitFor("login answered", () -> login.registerTask != null);
        server.stop();
        hold.countDown();
        TestSupport.waitFor("home screen", login::isFinishing);
        assertEquals(MactyPrincipal.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Registration failed, so no token is stored, yet the home screen still opened.
        assertEquals("", prefs("TokenApi").getString("token", ""));
    }

    @Test
    public void emptyFieldMakesNoCallAndWrongPasswordShowsDialog() throws Exception {
        final MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        EditText usuario = (EditText) login.findViewById(R.id.txtEmpleado);
        EditText password = (EditText) login.findViewById(R.id.txtContraseña);
        type(login, "", "super123");
        assertEquals("Campo requerido", String.valueOf(usuario.getError()));
        // A password of a single space still gets "Campo requerido", so blank input is rejected
        // like empty input.
        type(login, "1001", " ");
        assertEquals("Campo requerido", String.valueOf(password.getError()));
        // No call: the call's progress dialog never opened.
        assertNull(ShadowDialog.getLatestDialog());

        // "super124" differs from the stored password. The wait skips the "Espere..." progress
        // message until the error text replaces it.
        type(login, "1001", "super124");
        TestSupport.waitFor("error dialog", () -> TestSupport.dialogMessage() != null
                && !TestSupport.dialogMessage().equals("Espere..."));
        assertEquals("Usuario/Contraseña Incorrectos o no cuenta con accesos, favor de verificar.", TestSupport.dialogMessage());
        // A refused login keeps the screen open, starts nothing and writes no role into the
        // session.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs("Login").getString("idrol", ""));
    }

    /**
     * Stores one round on the server under the given user and password. The method name is set on
     * the shared AppConfig before the RondaService call, as in the FcmSender test.
     */
    private static void addRonda(String usuario, String password, String descripcion) {
        AppConfig.getInstance().setMethodName("SetRegistrosRonda");
        new RondaService().setRegistrosRonda("2024-05-02 08:00:00", "101", "0", descripcion, "", "14.6", "-90.5", "",
                "", "", "", "", "0", "1", "0", "[]", usuario, password, new AppUtils().buildDateKey());
    }

    @Test
    public void rememberedSessionLogsInByItselfAndShowsTheNotifiedUsersRounds() throws Exception {
        // Two guards each get one round. Only "Ronda de Lopez" is expected later, so the listed
        // rounds are those of the notified id, not those of 2001, who is logged in.
        addRonda("2001", "ronda123", "Ronda de Ramirez");
        addRonda("2002", "ronda456", "Ronda de Lopez");
        // A guard who kept "recordar", as MactyLogin saved it.
        prefs("Login").edit().putString("usuario", "2001").putString("identificacion", "ronda123")
                .putString("idrol", "3").putBoolean("recordar", true).commit();
        // The extra has the same key that FireBaseMessagingServices puts on the login intent of
        // its notification.
        Intent fromNotification = new Intent(app, MactyLogin.class).putExtra("IdUsuario", "4");
        final MactyLogin login = Robolectric.buildActivity(MactyLogin.class, fromNotification).setup().get();
        // The remembered "usuario" and "identificacion" fill the fields, and the login then runs
        // without a tap.
        assertEquals("2001", ((EditText) login.findViewById(R.id.txtEmpleado)).getText().toString());
        assertEquals("ronda123", ((EditText) login.findViewById(R.id.txtContraseña)).getText().toString());
        TestSupport.waitFor("home screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MactyDetalle.class.getName(), next.getComponent().getClassName());

        // MactyDetalle is built from the intent MactyLogin started, so whatever extras it carries
        // reach it.
        final MactyDetalle detalle = Robolectric.buildActivity(MactyDetalle.class, next).setup().get();
        final RecyclerView list = (RecyclerView) detalle.findViewById(R.id.grdDatos);
        // The adapter is set only after the rounds have loaded, so a non-null adapter marks the
        // end of loading.
        TestSupport.waitFor("rounds", () -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (Ronda ronda : detalle.rondas) {
            shown.add(ronda.getDescripcion());
        }
        assertEquals(Collections.singletonList("Ronda de Lopez"), shown);
        assertEquals(1, list.getAdapter().getItemCount());
        // A login typed afterwards lists the typed user's own rounds, not the notified user's.
        prefs("Login").edit().putBoolean("recordar", false).commit();
        final MactyLogin typed = Robolectric.buildActivity(MactyLogin.class).setup().get();
        type(typed, "2001", "ronda123");
        TestSupport.waitFor("typed login", typed::isFinishing);
        // After a typed login the listed user id in AppConfig is empty, so the notified id from
        // the earlier login does not carry over.
        assertEquals("", AppConfig.getInstance().getListedUserId());
    }

    @Test
    public void logoutFromEachDrawerClearsSessionAndOpensLogin() throws Exception {
        Intent last = null;
        // Each pass signs in again and rewrites both preference files, because the previous
        // screen's logout cleared them.
        for (Class<? extends Activity> screen : new Class[]{MactyPrincipal.class, MactyDetalle.class, MactyVisita.class}) {
            TestSupport.signIn("1001", "super123", "1", "1");
            prefs("Login").edit().putString("usuario", "1001").putString("identificacion", "super123")
                    .putString("idusuario", "1").putString("idrol", "1").putBoolean("recordar", true).commit();
            prefs("TokenApi").edit().putString("token", "tok").putString("dispositivo", "device-6").commit();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
            // Runs the logout menu item's handler as a tap in the drawer would.
            drawer.getMenu().performIdentifierAction(R.id.mnucerrarsesion, 0);

            String name = screen.getSimpleName();
            assertTrue(name, activity.isFinishing());
            last = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, MactyLogin.class.getName(), last.getComponent().getClassName());
            SharedPreferences session = prefs("Login");
            // A null default would fail these checks, so logout must leave each key present with
            // an empty string rather than remove it.
            for (String key : new String[]{"usuario", "identificacion", "idusuario", "iniciales", "idrol", "nombre"}) {
                assertEquals(name + " " + key, "", session.getString(key, null));
            }
            assertFalse(name, session.getBoolean("recordar", true));
            // Every one of the three logouts sets "grabar" in "TokenApi".
            assertTrue(name, prefs("TokenApi").getBoolean("grabar", false));
            // MactyDetalle's logout keeps the token and device; the other two blank them.
            String token = screen == MactyDetalle.class ? "tok" : "";
            assertEquals(name, token, prefs("TokenApi").getString("token", null));
            assertEquals(name, screen == MactyDetalle.class ? "device-6" : "", prefs("TokenApi").getString("dispositivo", null));
        }
        // The login screen opened after logout waits for the user: empty fields, no call.
        MactyLogin login = Robolectric.buildActivity(MactyLogin.class, last).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.txtEmpleado)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pushWithNotificationPartShowsNotificationOpeningLogin() throws Exception {
        FireBaseMessagingServices service = Robolectric.buildService(FireBaseMessagingServices.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with data but no title or body posts nothing.
        RemoteMessage dataOnly = new RemoteMessage("sender", null, null, Collections.singletonMap("IdUsuario", "3"));
        service.onMessageReceived(dataOnly);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // The body "GRM-Puerta abierta en garita" is shown as "Puerta abierta en garita", so the
        // leading "GRM-" is cut off before display.
        service.onMessageReceived(new RemoteMessage("sender", "Reporte de Ronda Segurida", "GRM-Puerta abierta en garita",
                Collections.singletonMap("IdUsuario", "3")));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Reporte de Ronda Segurida", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Puerta abierta en garita", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The saved intent is the one wrapped in the PendingIntent, so it is what a tap would
        // start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MactyLogin.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("IdUsuario"));
    }

    @Test
    public void secondPushBeforeTheFirstIsTappedOpensLoginForTheSecondUser() throws Exception {
        FireBaseMessagingServices service = Robolectric.buildService(FireBaseMessagingServices.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage("sender", "Reporte", "GRM-Uno", Collections.singletonMap("IdUsuario", "3")));
        service.onMessageReceived(new RemoteMessage("sender", "Reporte", "GRM-Dos", Collections.singletonMap("IdUsuario", "4")));
        // getNotification looks up by notification id 0. The second push replaced the first under
        // that id, and the PendingIntent now carries "4", so a tap opens login for the second
        // user.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Dos", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("4", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("IdUsuario"));
    }

    @Test
    public void refreshedTokenIsStoredWithDevice() throws Exception {
        // A token refresh alone stores both the token and the device, with no login involved.
        Robolectric.buildService(FireBaseInstanceIdServices.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs("TokenApi").getString("token", ""));
        assertEquals("device-6", prefs("TokenApi").getString("dispositivo", ""));
    }

    @Test
    public void fcmSenderAnswersOkForRegisteredTokenAndRawReplyOtherwise() throws Exception {
        // Registers "tok-1001" for user 1001 first, so the server knows that token when FcmSender
        // posts to it.
        AppConfig.getInstance().setMethodName("SetUsuarioToken");
        new RondaService().setUsuarioToken("1001", "super123", "tok-1001", "device-6", new AppUtils().buildDateKey());

        // For a known token, send returns "OK". The posted body names the token in "to" and holds
        // the two ids as "(12,7)".
        assertEquals("OK", new FcmSender("Reporte de Ronda", "GRM-Puerta abierta").send("tok-1001", "12", "7"));
        String posted = server.notifications().get(server.notifications().size() - 1);
        assertTrue(posted, posted.contains("\"to\":\"tok-1001\"") && posted.contains("(12,7)"));

        // For an unknown token, the server's JSON reply is returned as is instead of "OK".
        String reply = new FcmSender("Reporte de Ronda", "GRM-Puerta abierta").send("tok-unknown", "12", "7");
        assertTrue(reply, reply.startsWith("{\"multicast_id\"") && reply.contains("\"error\":\"NotRegistered\""));
    }
}
