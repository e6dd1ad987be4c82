/*
 * Drives the round-report screen and the internal-round screen through a user's steps against a
 * local RondaServer, checking what the screens show, what the server stores and which push
 * notifications it receives. Each screen is reached from MactyDetalle, by its camera button or its
 * navigation menu. Fields are filled through picker dialogs or plain text, and camera, scanner and
 * location results are fed in by hand; reports are sent through the mnuenviar menu item. Catalogs
 * must be loaded with loadCatalogs before any picker opens. deviceToken is set only by
 * registerSupervisors and read by assertNotified, so a test that checks notifications must
 * register the supervisors first.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.ralviria.seguridadrondam.adapter.DatosComboAdapter;
import com.ralviria.seguridadrondam.loader.ComboLoader;
import com.ralviria.seguridadrondam.model.Ronda;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.RondaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import server.RondaServer;

/** Report a round (MactyTecleoRonda) and report an internal round (MactyTecleoRondasInternas). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReporteRondaTest {
    /**
     * Started before each test and stopped after it; some tests also stop it mid-test to reach the
     * screens' no-communication message.
     */
    RondaServer server;
    /**
     * The push token that supervisor 1001's login stored in the "TokenApi" preferences;
     * assertNotified expects it as one of the two recipients.
     */
    String deviceToken;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // FileProvider caches its roots in a static map, so without clearing, the camera's output
        // URI would resolve against an earlier test's storage folder.
        TestSupport.clearFileProviderRoots();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void roundReportIsSavedListedInDetailAndSupervisorsNotified() throws Exception {
        // Registers both supervisor tokens and leaves the guard (IdUsuario 3) signed in, which
        // assertNotified relies on.
        registerSupervisors();
        MactyDetalle detalle = detalle(null);
        // The camera button on the rounds screen starts MactyTecleoRonda, which is then built from
        // that very intent.
        detalle.findViewById(R.id.fabCamara).performClick();
        final MactyTecleoRonda screen = Robolectric.buildActivity(MactyTecleoRonda.class,
                shadowOf(detalle).getNextStartedActivity()).setup().get();
        // Pickers read the local database, so catalog types 1, 2 and 3 are downloaded before any
        // field is picked.
        loadCatalogs(screen, 1, 2, 3);
        // pick returns every code the picker listed, so this also checks that only report types 4
        // and 5 are offered.
        assertEquals("only types with a photo", Arrays.asList("4", "5"), pick(screen, R.id.txtTipoDeReporte, "4"));
        pick(screen, R.id.txtUbicacion, "101");
        pick(screen, R.id.txtPatrullero, "2002");
        type(screen, R.id.txtCodigoOperado, "OP-1");
        type(screen, R.id.txtKilometraje, "125");
        type(screen, R.id.txtCentroDecosto, "CC-7");
        type(screen, R.id.txtIdVerificado, "P-88");
        type(screen, R.id.txtRPM, "1500");
        type(screen, R.id.txtDescripcion, "Cerca rota junto a bodega");
        // Two helpers are added, then row 0 (3001) is removed with its delete icon, leaving only
        // 3002.
        for (String helper : new String[] {"3001", "3002"}) {
            type(screen, R.id.txtCodigoAyudante, helper);
            screen.findViewById(R.id.btnAgregarAyudante).performClick();
        }
        RecyclerView helpers = (RecyclerView) screen.findViewById(R.id.grdAyudantes);
        // Idling lets the RecyclerView lay out its rows; without it
        // findViewHolderForAdapterPosition(0) gives null.
        shadowOf(Looper.getMainLooper()).idle();
        helpers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgvwCVEliminar).performClick();
        assertEquals(Arrays.asList("3002"), screen.assistants);
        takePhoto(screen, true);
        // The latitude label shows the fix as given: 14.6349.
        screen.onLocationChanged(fix(14.6349, -90.5069));
        assertEquals("14.6349", ((TextView) screen.findViewById(R.id.lblLatitud)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        // The description is cleared only after the notifications go out, so once it is empty the
        // server already holds both posts.
        TestSupport.waitFor("form cleared after the notifications",
                () -> ((EditText) screen.findViewById(R.id.txtDescripcion)).getText().length() == 0);
        assertTrue(showing("Reporte grabado correctamente"));
        assertNotified("Cerca rota junto a bodega");
        assertTrue(screen.assistants.isEmpty());
        // Clearing the form empties the helpers but keeps the chosen report type.
        assertEquals("4", ((EditText) screen.findViewById(R.id.txtTipoDeReporte)).getText().toString());

        // Home starts MactyDetalle, and building it from that intent reloads the list from the
        // server.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MactyDetalle.class.getName(), back.getComponent().getClassName());
        List<Ronda> listed = detalle(back).adapter.rondas;
        assertEquals(1, listed.size());
        Ronda ronda = listed.get(0);
        // Every stored field is joined in getter order: location 101 brings zone Norte from its
        // catalog row, then type 4, patrol 2002, operator OP-1, 125 km, cost center CC-7, id P-88,
        // 1500 RPM and the fix.
        assertEquals("101 Norte 4 2002 OP-1 125 CC-7 P-88 1500 14.6349 -90.5069", String.join(" ", ronda.getFinca(),
                ronda.getZona(), ronda.getTipoReporte(), ronda.getPatrullero(), ronda.getCodigoOperador(), ronda.getKilometros(),
                ronda.getCentroDeCosto(), ronda.getIdVerificado(), ronda.getRpm(), ronda.getLatitud(), ronda.getLongitud()));
        assertEquals(Arrays.asList("3002"), ronda.getAyudantes());
        assertNotNull("the photo is found by its sent name", ronda.getImageUri());
    }

    @Test
    public void roundReportStopsOnMissingOrUnknownFieldsAndMissingPhoto() throws Exception {
        // Only the guard is signed in; no supervisor token is needed because this test never
        // reaches a successful send.
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyDetalle detalle = detalle(null);
        detalle.findViewById(R.id.fabCamara).performClick();
        MactyTecleoRonda screen = Robolectric.buildActivity(MactyTecleoRonda.class,
                shadowOf(detalle).getNextStartedActivity()).setup().get();
        loadCatalogs(screen, 1, 2, 3);
        type(screen, R.id.txtTipoDeReporte, "4");
        ((AlertDialog) openPicker(screen, R.id.txtTipoDeReporte)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        assertEquals("No a seleccionado ningun tipo de reporte, favor de seleccionarlo antes de enviar el reporte...", message());
        // A code that is not in the catalog stops the send with the field error instead of a
        // dialog.
        type(screen, R.id.txtTipoDeReporte, "9");
        assertStopsWithFieldError(screen, R.id.txtTipoDeReporte);
        pick(screen, R.id.txtTipoDeReporte, "5");
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        assertEquals("No a seleccionado ninguna ubicacion, favor de seleccionarla antes de enviar el reporte...", message());
        type(screen, R.id.txtUbicacion, "999");
        assertStopsWithFieldError(screen, R.id.txtUbicacion);
        pick(screen, R.id.txtUbicacion, "202");
        type(screen, R.id.txtPatrullero, "9999");
        assertStopsWithFieldError(screen, R.id.txtPatrullero);
        // An empty patrol code passes validation, since the next send stops only on the photo.
        type(screen, R.id.txtPatrullero, "");
        // A cancelled camera leaves no photo, so the send is refused for it.
        takePhoto(screen, false);
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        assertEquals("No se a tomado la fotografia del reporte, favor de tomarla antes de enviar el reporte...", message());
        // A freshly built rounds screen lists nothing, showing that no refused send reached the
        // server.
        assertTrue("nothing was sent", detalle(null).adapter.rondas.isEmpty());

        takePhoto(screen, true);
        // With every field valid and the photo taken, stopping the server leaves only the
        // communication-failure path.
        server.stop();
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        TestSupport.waitFor("no server", () -> showing("No se logro comunicacion con el server, favor de volver a intentar mas tarde."));
    }

    @Test
    public void internalRoundWithScannedCheckpointIsSavedAndSupervisorsNotified() throws Exception {
        registerSupervisors();
        // Reached through the navigation menu rather than the camera button.
        final MactyTecleoRondasInternas screen = internas();
        loadCatalogs(screen, 1);
        // This screen's picker lists only the internal types 1, 2 and 3.
        assertEquals("only internal types", Arrays.asList("1", "2", "3"), pick(screen, R.id.txtTipoDeReporte, "2"));
        // The QR text is JSON carrying both ubicacion and zona, which supply the stored location
        // (201) and zone (Sur).
        scan(screen, "{\"ubicacion\":\"201\",\"zona\":\"Sur\"}");
        screen.onLocationChanged(fix(14.61, -90.52));
        type(screen, R.id.txtKilometraje, "12");
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        // checkpointScanned drops back to false once the send and its notifications are done, so
        // each scan covers one report.
        TestSupport.waitFor("the notifications", () -> !screen.checkpointScanned);
        assertTrue(showing("Reporte grabado correctamente"));
        // No description was typed, so the notification carries the automatic text.
        assertNotified("Reporte de ronda descripcion no ingresada, generacion automatica");

        Ronda ronda = detalle(null).adapter.rondas.get(0);
        // Internal rounds store "Ronda Interna" as the image name instead of a photo; joined: 201,
        // Sur, type 2, 12 km, that name and the fix.
        assertEquals("201 Sur 2 12 Ronda Interna 14.61 -90.52", String.join(" ", ronda.getFinca(), ronda.getZona(),
                ronda.getTipoReporte(), ronda.getKilometros(), ronda.getNombreImagen(), ronda.getLatitud(), ronda.getLongitud()));

        // The scan flag was cleared by the first send, so sending again without scanning is
        // refused.
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        assertEquals("the next report needs a new scan",
                "No se a escaneado un punto de control, favor realizar el escanner...", message());
    }

    @Test
    public void internalRoundWithoutServerSaysSo() throws Exception {
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyTecleoRondasInternas screen = internas();
        loadCatalogs(screen, 1);
        pick(screen, R.id.txtTipoDeReporte, "2");
        scan(screen, "{\"ubicacion\":\"201\",\"zona\":\"Sur\"}");
        // The checkpoint is scanned before stopping the server, so validation passes and only the
        // request can fail.
        server.stop();
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        TestSupport.waitFor("the message", () -> showing("No se logro comunicacion con el server, favor de volver a intentar mas tarde."));
    }

    @Test
    public void internalRoundNeedsTypeAndAWellFormedScan() throws Exception {
        TestSupport.signIn("2001", "ronda123", "3", "3");
        // Location and storage were denied once before: the screen does not ask again.
        for (String denied : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // With a rationale flagged for both permissions, the screen asks for neither, as the
            // assertNull below checks.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(denied, true);
        }
        MactyTecleoRondasInternas screen = internas();
        org.junit.Assert.assertNull(shadowOf(screen).getLastRequestedPermission());
        loadCatalogs(screen, 1);
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        assertEquals("No a seleccionado ningun tipo de reporte interno, favor de seleccionarlo antes de enviar el reporte...", message());
        type(screen, R.id.txtTipoDeReporte, "7");
        // Type 7 is not an internal type, so the field gets the not-found error.
        assertStopsWithFieldError(screen, R.id.txtTipoDeReporte);
        pick(screen, R.id.txtTipoDeReporte, "3");
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        assertEquals("No se a escaneado un punto de control, favor realizar el escanner...", message());
        // A cancelled scan with no text gives the read-error message.
        scan(screen, null);
        assertEquals("No se leyo correctamente el codigo de barras, vuelva a intentar...", message());
        // Plain text and JSON without "zona" are both rejected, and neither counts as a scanned
        // checkpoint.
        for (String bad : new String[] {"GARITA-101", "{\"ubicacion\":\"101\"}"}) {
            scan(screen, bad);
            assertEquals("Codigo QR incorrecto, Verifique...", message());
            shadowOf(screen).clickMenuItem(R.id.mnuenviar);
            assertEquals("No se a escaneado un punto de control, favor realizar el escanner...", message());
        }
        assertTrue("nothing was sent", detalle(null).adapter.rondas.isEmpty());
        // The back key goes back once.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        // The drain loop above has discarded the earlier starts, so only what the back key starts
        // is left to check.
        TestSupport.pressBack(screen);
        assertEquals(MactyDetalle.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity is started by the back press.
        org.junit.Assert.assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void notifyButtonAloneNotifiesSupervisorsOrSaysNoneRegistered() throws Exception {
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyTecleoRondasInternas screen = internas();
        // With no supervisor tokens registered, the button reports that none exist and nothing is
        // posted.
        screen.findViewById(R.id.btnenvionotificacion).performClick();
        TestSupport.waitFor("no-token message",
                () -> showing("No se envio notificacion, no existen token registrados. \nFavor reportar inconvente a TI"));
        assertTrue(server.notifications().isEmpty());

        registerSupervisors();
        screen.findViewById(R.id.btnenvionotificacion).performClick();
        // Each of the two registered tokens gets one post.
        TestSupport.waitFor("the notifications", () -> server.notifications().size() == 2);
        assertNotified("Reporte de ronda descripcion no ingresada, generacion automatica");

        // The push send fails once the tokens are in: the failure is told, not a success.
        screen.findViewById(R.id.btnenvionotificacion).performClick();
        // Polls up to 1000 × 20 ms = 20 s for AppConfig's response without idling the looper, so
        // the screen's follow-up work has not run when the server is stopped and its push request
        // fails.
        for (int wait = 0; wait < 1000 && AppConfig.getInstance().getResponse().isEmpty(); wait++) { // the looper stays still
            Thread.sleep(20);
        }
        server.stop();
        // The failure message carries a reference after "Ref: ", so only its start is compared.
        TestSupport.waitFor("send failure", () -> String.valueOf(TestSupport.dialogMessage())
                .startsWith("No se envio notificacion, favor de volver a intentar.\nRef: "));
    }

    // Helpers.

    /** Supervisor 1001 logs in on this device (its token goes up through SetUsuarioToken); 1002 registers from another. */
    private void registerSupervisors() throws Exception {
        // Supervisor 1001 signs in through the real login screen, so its device token is uploaded
        // as the app itself does it.
        final MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmpleado)).setText("1001");
        ((EditText) login.findViewById(R.id.txtContraseña)).setText("super123");
        login.findViewById(R.id.btnIngreso).performClick();
        TestSupport.waitFor("supervisor login", login::isFinishing);
        // The token the login stored is kept for assertNotified.
        deviceToken = RuntimeEnvironment.getApplication().getSharedPreferences("TokenApi", 0).getString("token", null);
        AppConfig.getInstance().setMethodName("SetUsuarioToken");
        new RondaService().setUsuarioToken("1002", "jefe123", "token-of-1002", "device-1002", "");
        // The login left the supervisor's session in AppConfig; signing the guard back in makes
        // later reports come from IdUsuario 3.
        TestSupport.signIn("2001", "ronda123", "3", "3");
    }

    /** The guard's rounds screen (MactyDetalle), its list loaded through GetRegistrosRonda. */
    private static MactyDetalle detalle(Intent intent) throws Exception {
        MactyDetalle detalle = Robolectric.buildActivity(MactyDetalle.class, intent).setup().get();
        // The adapter is set only once the list has loaded, so its presence marks the load as
        // done.
        TestSupport.waitFor("rounds list", () -> detalle.recyclerView.getAdapter() != null);
        return detalle;
    }

    private MactyTecleoRondasInternas internas() throws Exception {
        MactyDetalle detalle = detalle(null);
        // Selecting the internal-round menu item starts MactyTecleoRondasInternas, which is then
        // built from that intent.
        detalle.onNavigationItemSelected(detalle.navigationView.getMenu().findItem(R.id.mnureporterondainterno));
        return Robolectric.buildActivity(MactyTecleoRondasInternas.class, shadowOf(detalle).getNextStartedActivity()).setup().get();
    }

    /** Downloads the catalogs into the local database as the catalog screen does (ComboLoader.loadCombos). */
    private static void loadCatalogs(Activity activity, int... types) throws Exception {
        for (int type : types) {
            new ComboLoader(activity, null, null, null).loadCombos(type);
            // Each catalog download shows a progress dialog; its closing marks that type as
            // stored.
            TestSupport.waitFor("catalog " + type, () -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Touches the field's search icon; gives the picker dialog. */
    private static Dialog openPicker(Activity screen, int fieldId) {
        EditText field = (EditText) screen.findViewById(fieldId);
        // Only ACTION_DOWN is sent, at the vertical middle and 2 px inside the right padding,
        // where the search icon sits; e.g. width 300 and padding 16 give x = 282.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                field.getWidth() - field.getPaddingRight() - 2, field.getHeight() / 2, 0));
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the row with the code from the field's picker; gives the codes the picker listed. */
    private List<String> pick(Activity screen, int fieldId, String code) throws Exception {
        final Dialog picker = openPicker(screen, fieldId);
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.grdDatos);
        // Waits for at least one laid-out row, since rows arrive only after the catalog query.
        TestSupport.waitFor("picker list", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < ((DatosComboAdapter) grid.getAdapter()).items.size(); i++) {
            codes.add(((DatosComboAdapter) grid.getAdapter()).items.get(i).getCodigo());
        }
        // The code must be among the listed ones: scrolling and idling lay out its row so the
        // click can reach it.
        grid.scrollToPosition(codes.indexOf(code));
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(codes.indexOf(code)).itemView.findViewById(R.id.cv).performClick();
        assertEquals(code, ((EditText) screen.findViewById(fieldId)).getText().toString());
        // Choosing a row fills the field with its code and closes the picker.
        assertFalse(picker.isShowing());
        return codes;
    }

    private static void type(Activity screen, int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    private void assertStopsWithFieldError(Activity screen, int fieldId) {
        shadowOf(screen).clickMenuItem(R.id.mnuenviar);
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing.
        assertEquals("Codigo no Encontrado", String.valueOf(((EditText) screen.findViewById(fieldId)).getError()));
    }

    /** The camera's part: writes the photo where it was asked to (or is cancelled), then returns. */
    private void takePhoto(Activity screen, boolean taken) throws Exception {
        // With the camera permission granted, the button starts the capture at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = started(screen, R.id.fabCamara);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        if (taken) {
            // The FileProvider path "external" is the external storage root (res/xml file paths).
            String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(Environment.getExternalStorageDirectory(), path.substring("/external/".length())));
        }
        // A cancelled capture returns RESULT_CANCELED with no data and no file.
        shadowOf(screen).receiveResult(camera.intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The scanner's part: the capture activity's result Intent, with the QR text (or none). */
    private void scan(Activity screen, String contents) {
        // On the internal screen the same button id starts the QR scanner instead of the camera.
        ShadowActivity.IntentForResult scanner = started(screen, R.id.fabCamara);
        assertEquals(CustomScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        Intent result = new Intent();
        if (contents != null) {
            result.putExtra(Intents.Scan.RESULT, contents);
        }
        // Without text, the result is RESULT_CANCELED and carries no RESULT extra.
        shadowOf(screen).receiveResult(scanner.intent, contents != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    /** Clicks the view and gives the activity it starts for a result (earlier permission requests skipped). */
    private static ShadowActivity.IntentForResult started(Activity screen, int viewId) {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        screen.findViewById(viewId).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static Location fix(double latitude, double longitude) {
        // Only latitude and longitude are set; they are what the screens store.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Both supervisors' tokens got the notification, from the guard (IdUsuario 3), with that body (null: any). */
    private void assertNotified(String body) throws Exception {
        List<String> posts = server.notifications();
        // Exactly two posts, one per registered token; the set comparison below ignores their
        // order.
        assertEquals(2, posts.size());
        HashSet<String> to = new HashSet<>();
        for (String post : posts) {
            org.json.JSONObject json = new org.json.JSONObject(post);
            to.add(json.getString("to"));
            // Every post identifies the sender as the guard, IdUsuario 3.
            assertEquals("3", json.getJSONObject("data").getString("IdUsuario"));
            if (body != null) {
                assertEquals(body, json.getJSONObject("notification").getString("body"));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(deviceToken, "token-of-1002")), to);
    }

    /** Whether a dialog with this message is showing. */
    private static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            // Robolectric's shown-dialog list also keeps dismissed dialogs, so only dialogs still
            // showing count.
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The latest showing dialog's message; every showing dialog is then closed. */
    private static String message() {
        // Idling first lets dialogs posted to the main looper appear before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = TestSupport.dialogMessage();
        // Closing every dialog keeps an old message from answering a later message() or showing()
        // call.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        return text;
    }
}
