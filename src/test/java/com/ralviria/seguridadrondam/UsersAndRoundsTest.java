/*
 * Robolectric tests that drive the users list MactyPrincipal and the rounds screen MactyDetalle
 * against a RondaServer started fresh for every test, with storage.dir pointing at a new temporary
 * folder. Data is set up by calling RondaService.setRegistrosRonda directly as a guard. The
 * screens are then built with Robolectric and polled through TestSupport.waitFor, because their
 * loads finish asynchronously. The AppConfig singleton is shared state: the tests, the service and
 * the screens all read the method name and the listed user from it. The row helpers force a layout
 * so that RecyclerView creates the view holders the assertions read.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.adapter.RondaAdapter;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import server.RondaServer;

/** The users list (MactyPrincipal) and a user's rounds (MactyDetalle), against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersAndRoundsTest {
    /**
     * Timestamp sent with every stored round; the users list shows it as a guard's last date, and
     * its year, 2024, names the image folder the upload writes to.
     */
    static final String FECHA = "2024-03-05 08:30:00";
    /**
     * TemporaryFolder gives each test its own folder and removes it after the test, so stored
     * images and seed files never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Reassigned when a test restarts the server, so tearDown always stops the instance that is
     * currently running.
     */
    RondaServer server;
    /**
     * AppConfig is a singleton, so this reference sees every change the screens make, such as the
     * listed user id that a card tap sets.
     */
    AppConfig session = AppConfig.getInstance();

    @Before
    public void setUp() throws Exception {
        // Set before the server is started; the tests later rebuild image paths from the same
        // property.
        System.setProperty("storage.dir", tmp.newFolder("storage").getPath());
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        // The properties are cleared so that a later test does not inherit this test's storage
        // folder or seed file; only one test sets seed.file.
        server.stop();
        System.clearProperty("seed.file");
        System.clearProperty("storage.dir");
    }

    /** A round sent the way MactyTecleoRonda sends it, as the guard with that login and password. */
    private void storeRonda(String usuario, String password, String descripcion, String imagen, String rpm, String ayudantes) {
        // The service takes its method name from the shared session, so the name is set before
        // each call.
        session.setMethodName("SetRegistrosRonda");
        // Later tests assert some of these fixed values: "P7" is the patrol, "4" is the report
        // type in the shared text, and "14.6", "-90.5" and "12" give the map URI
        // geo:0,0?q=14.6,-90.5(4)?z=12.
        new RondaService().setRegistrosRonda(FECHA, "101", "", descripcion, imagen, "14.6", "-90.5", "", "12", "P7", "OP3", "V9",
                "150", "4", rpm, ayudantes, usuario, password, new AppUtils().buildDateKey());
    }

    private MactyPrincipal openUsers() throws Exception {
        // Each call signs supervisor 1001 in again, because some tests switch the session to a
        // guard first.
        TestSupport.signIn("1001", "super123", "1", "1");
        final MactyPrincipal activity = Robolectric.buildActivity(MactyPrincipal.class).setup().get();
        // The adapter is set only when the asynchronous load answers, so reading rows before this
        // would find none.
        TestSupport.waitFor("users", () -> list(activity).getAdapter() != null);
        return activity;
    }

    private MactyDetalle openRounds(Intent intent) throws Exception {
        final MactyDetalle activity = Robolectric.buildActivity(MactyDetalle.class, intent).setup().get();
        // A load is finished only when the rounds adapter is set, the swipe indicator has stopped,
        // and the progress dialog has been shown and closed; checking the adapter alone could
        // catch the moment before the dialog closes.
        TestSupport.waitFor("rounds", () -> list(activity).getAdapter() instanceof RondaAdapter
                && !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing()
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Supervisor 1001 taps the first guard's card (2001) on the users list; the Intent it sends. */
    private Intent detalleOfFirstGuard() throws Exception {
        MactyPrincipal users = openUsers();
        // The shadow records the Intent that startActivity receives instead of launching the
        // screen, and getNextStartedActivity hands that Intent back.
        row(users, 0).performClick();
        return shadowOf(users).getNextStartedActivity();
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.grdDatos);
    }

    private static View row(Activity activity, int position) {
        return row(list(activity), position);
    }

    private static View row(RecyclerView recycler, int position) {
        // Robolectric does not lay views out by itself. Without this fixed 480 by 4000 measure and
        // layout, findViewHolderForAdapterPosition returns null and the next line throws; the 4000
        // height leaves room for every row, footer included.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void refresh(Activity activity) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // through reflection runs a pull without the gesture, but it does not turn the indicator
        // on the way a real pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    /**
     * performIdentifierAction runs the drawer's item-selected handling just as a tap on that menu
     * entry would.
     */
    private static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** A photo as the camera leaves it in the photo folder. */
    private static void photo(File file) throws Exception {
        // Writes a 4 by 4 black JPEG with the JVM's ImageIO, which is enough for the image loading
        // code to find and decode a file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Picks an option of the zoomed photo's options dialog. */
    private static void choose(String option) {
        // Clicks every entry whose text equals the option, passing a null view; if no entry
        // matches, nothing is clicked and the assertions that follow fail instead.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
            }
        }
    }

    // The users list.

    @Test
    public void usersListShowsGuardsWithTheirCounts() throws Exception {
        // One round for guard 2001 and none for 2002 gives the counts 1 and 0 on the first two
        // cards.
        storeRonda("2001", "ronda123", "Puerta norte abierta", "", "", "");
        MactyPrincipal activity = openUsers();
        View first = row(activity, 0);
        assertEquals("GRM", text(first, R.id.lblCVIniciales));
        assertEquals("Guardia Ramirez", text(first, R.id.lblCVNombre));
        assertEquals("2001", text(first, R.id.lblCVNumeroDeEmpleado));
        assertEquals(FECHA, text(first, R.id.lblCVUltimaFecha));
        assertEquals("0", text(first, R.id.lblCVAsignado));
        assertEquals("1", text(first, R.id.lblCVTotalReporte));
        assertEquals("0", text(row(activity, 1), R.id.lblCVTotalReporte));
        // The third row is the list's footer, after the two guards.
        assertEquals("No se encontrar mas registros...", text(row(activity, 2), R.id.footer_text));
    }

    @Test
    public void searchBoxFiltersAndClosingShowsAllAgain() throws Exception {
        final MactyPrincipal activity = openUsers();
        // The search icon opens the filter bar; the closing icon hides it again, which the GONE
        // check confirms.
        activity.findViewById(R.id.imgvwBuscador).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llyFilter).getVisibility());
        ((SearchView) activity.findViewById(R.id.txtBuscador)).setQuery("lopez", false);
        // "lopez" leaves one guard plus the footer, so two items; closing the bar brings back two
        // guards plus the footer, so three.
        TestSupport.waitFor("filtered", () -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals("Guardia Lopez", text(row(activity, 0), R.id.lblCVNombre));
        activity.findViewById(R.id.imgvwCerrar).performClick();
        TestSupport.waitFor("unfiltered", () -> list(activity).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.llyFilter).getVisibility());
    }

    @Test
    public void cardOpensTheUsersRoundsAndNotificationsItsAssignments() throws Exception {
        Intent detalle = detalleOfFirstGuard();
        assertEquals(MactyDetalle.class.getName(), detalle.getComponent().getClassName());
        assertEquals("2001", detalle.getStringExtra("asignadoa"));
        // idusuario carries the guard's user id (3), not the employee number (2001), and the same
        // id is stored in the session as the listed user.
        assertEquals("3", detalle.getStringExtra("idusuario"));
        assertEquals("3", session.getListedUserId());
        MactyPrincipal activity = openUsers();
        // A second users screen is built on purpose, so the click below checks that the first
        // screen's cards still finish and start from the first screen.
        openUsers(); // a second users screen leaves the first one's cards with the first
        row(activity, 1).findViewById(R.id.llyCVNotificaciones).performClick();
        assertTrue(activity.isFinishing());
        Intent asignacion = shadowOf(activity).getNextStartedActivity();
        assertEquals(MactyAsignacionRonda.class.getName(), asignacion.getComponent().getClassName());
        assertEquals("2002", asignacion.getStringExtra("asignadoa"));
        assertEquals("4", asignacion.getStringExtra("idusuario"));
    }

    @Test
    public void swipeAndHomeItemReloadTheCounts() throws Exception {
        MactyPrincipal activity = openUsers();
        assertEquals("0", text(row(activity, 0), R.id.lblCVTotalReporte));
        // The round is stored after the first load, so the counts only change if the reload really
        // asks the server again.
        storeRonda("2001", "ronda123", "Luz encendida", "", "", "");
        final RecyclerView.Adapter before = list(activity).getAdapter();
        refresh(activity);
        // A reload replaces the adapter, so waiting for a new instance marks the end of the load;
        // waiting on the count could match the old adapter.
        TestSupport.waitFor("reload", () -> list(activity).getAdapter() != before);
        assertEquals("1", text(row(activity, 0), R.id.lblCVTotalReporte));
        storeRonda("2001", "ronda123", "Persona sospechosa", "", "", "");
        final RecyclerView.Adapter swiped = list(activity).getAdapter();
        drawer(activity, R.id.mnuinicio);
        TestSupport.waitFor("drawer reload", () -> list(activity).getAdapter() != swiped);
        assertEquals("2", text(row(activity, 0), R.id.lblCVTotalReporte));
    }

    @Test
    public void noAnswerSaysNoRecordsAndAServerMessageEmptiesTheList() throws Exception {
        final MactyPrincipal activity = openUsers();
        // With the server stopped the pull gets no answer, and the screen must still clear the
        // indicator and keep its previous three rows.
        server.stop();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The reflective refresh skips the gesture, so the indicator is switched on by hand to
        // check that the screen switches it off.
        swipe.setRefreshing(true); // as the pull gesture leaves it
        refresh(activity);
        TestSupport.waitFor("no answer", () -> "No se encontraron registros que mostrar.".equals(TestSupport.dialogMessage()));
        assertFalse(swipe.isRefreshing());
        assertEquals(3, list(activity).getAdapter().getItemCount());
        File seed = tmp.newFile("seed.txt");
        try (FileWriter out = new FileWriter(seed)) {
            // A seed with a single user line, for 1001, so after the restart the server has no
            // round guards to list.
            out.write("U|1|1001|f35364bc808b079853de5a1e343e7159|SPR|Supervisor Principal|1|1001\n");
        }
        // Set before the server restarts, which is when the seed is read; tearDown clears it.
        System.setProperty("seed.file", seed.getPath());
        server = TestSupport.server();
        final RecyclerView.Adapter before = list(activity).getAdapter();
        refresh(activity);
        TestSupport.waitFor("reload", () -> list(activity).getAdapter() != before);
        assertEquals("No existen usuarios de ronda registrados", TestSupport.dialogMessage());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void everyDrawerItemOpensItsScreen() throws Exception {
        int[] items = {R.id.mnureporteronda, R.id.mnureporterondainterno, R.id.mnuvisita, R.id.mnumaestro, R.id.mnuasignacionreporte};
        Class<?>[] screens = {MactyTecleoRonda.class, MactyTecleoRondasInternas.class, MactyVisita.class, MactyDatosCombo.class,
                MactyAsignacionRonda.class};
        // A fresh users screen is opened for each item, because every one of these items finishes
        // the screen that shows it.
        for (int i = 0; i < items.length; i++) {
            MactyPrincipal activity = openUsers();
            drawer(activity, items[i]);
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (items[i] == R.id.mnuasignacionreporte) {
                // From the drawer, the assignment screen opens for the signed-in supervisor, 1001
                // with id 1, not for a listed guard.
                assertEquals("1001", next.getStringExtra("asignadoa"));
                assertEquals("1", next.getStringExtra("idusuario"));
            }
        }
        MactyPrincipal activity = openUsers();
        // The remember flag is first set to true and then read with true as its default, so the
        // check passes only if sign-out writes false.
        activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("recordar", true).commit();
        drawer(activity, R.id.mnucerrarsesion);
        assertEquals(MactyLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("recordar", true));
    }

    @Test
    public void shareAndUpdateSendTheApkUrl() throws Exception {
        MactyPrincipal activity = openUsers();
        // The expected APK address, built from the ws.port property with 8085 as its default.
        String apk = "http://localhost:" + System.getProperty("ws.port", "8085") + "/apk/SeguridadRondas.apk";
        drawer(activity, R.id.nav_compartir_api);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, and the actual send Intent travels inside the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(apk, share.getStringExtra(Intent.EXTRA_TEXT));
        drawer(activity, R.id.nav_actualizacion);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Uri.parse(apk), update.getData());
        assertTrue(TestSupport.dialogMessage().startsWith("Aplicacion descargado correctamente"));
    }

    // A user's rounds.

    @Test
    public void roundsOfTheChosenUserWithHelpersAndRpm() throws Exception {
        // The helpers are sent as a JSON array of codes; guard 2002's round is stored as well, to
        // show that only the listed guard's rounds appear.
        storeRonda("2001", "ronda123", "Puerta norte abierta", "", "1800", "[\"A15\",\"A22\"]");
        storeRonda("2002", "ronda456", "Ronda de otro guardia", "", "", "");
        MactyDetalle activity = openRounds(detalleOfFirstGuard());
        // One card and no footer: the rounds list counts only rounds.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        View card = row(activity, 0);
        assertEquals("1", text(card, R.id.lblIdRonda));
        assertEquals("Puerta norte abierta", text(card, R.id.lblDescripcion));
        assertEquals("Norte", text(card, R.id.lblZona));
        assertEquals("P7", text(card, R.id.lblPatrullero));
        assertEquals("1800", text(card, R.id.lblRPM));
        RecyclerView helpers = (RecyclerView) card.findViewById(R.id.grdDatos);
        // The card's own nested RecyclerView lists the two helpers with no footer, so position 1
        // is "A22".
        assertEquals(2, helpers.getAdapter().getItemCount());
        assertEquals("A22", text(row(helpers, 1), R.id.lblCVTexto));
    }

    @Test
    public void aCardReusedForAnotherRoundShowsThatRoundsImage() throws Exception {
        session.setMethodName("SetRegistrosRonda");
        // An internal round with no patrol and report type "6", stored first, so it takes position
        // 0 and its card shows no image area.
        new RondaService().setRegistrosRonda(FECHA, "101", "", "Interna", "Ronda Interna", "14.6", "-90.5", "", "12", "", "OP3", "",
                "150", "6", "", "", "2001", "ronda123", new AppUtils().buildDateKey());
        photo(new File(new AppUtils().getPhotoDirectory(), "local.jpg"));
        storeRonda("2001", "ronda123", "Con foto", "local.jpg", "", "");
        storeRonda("2001", "ronda123", "Sin foto", "", "", "");
        // The remote photo is placed where an upload would leave it: the guard's employee number,
        // then the year of FECHA.
        File remote = new File(System.getProperty("storage.dir"), "Imagenes/2001/2024/remota.jpg");
        remote.getParentFile().mkdirs();
        photo(remote);
        storeRonda("2001", "ronda123", "Foto en la nube", "remota.jpg", "", "");
        // Names a photo that exists neither on the device nor in storage.
        storeRonda("2001", "ronda123", "Foto sin subir", "sinsubir.jpg", "", "");
        MactyDetalle activity = openRounds(detalleOfFirstGuard());
        RecyclerView.ViewHolder card = list(activity).getChildViewHolder(row(activity, 0));
        android.widget.ImageView image = card.itemView.findViewById(R.id.imgRonda);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.llyimgRonda).getVisibility());
        // Positions 1 to 4 are bound by hand onto the same holder, in the order the rounds were
        // stored, as a RecyclerView rebinds a card it reuses.
        list(activity).getAdapter().onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.llyimgRonda).getVisibility());
        android.graphics.drawable.Drawable local = image.getDrawable();
        list(activity).getAdapter().onBindViewHolder(card, 2);
        // Binding the round without a photo must replace the local photo's drawable rather than
        // leave it on the card.
        assertTrue(local != image.getDrawable());
        list(activity).getAdapter().onBindViewHolder(card, 3); // the download answers after the next bind
        list(activity).getAdapter().onBindViewHolder(card, 1);
        local = image.getDrawable();
        // Idling the main looper delivers the pending download of the remote photo; the card must
        // keep the local drawable it was rebound to.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(local == image.getDrawable());
        list(activity).getAdapter().onBindViewHolder(card, 4); // its photo was never uploaded
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A photo that was never uploaded still changes the drawable once the looper runs, so the
        // previous round's picture does not remain.
        assertTrue(local != image.getDrawable());
    }

    @Test
    public void guardSeesOwnRoundsAndAnEmptyAnswerSaysNoRecords() throws Exception {
        storeRonda("2001", "ronda123", "Propia", "", "", "");
        TestSupport.signIn("2001", "ronda123", "3", "3");
        // An empty Intent makes the screen list the signed-in guard's own rounds.
        MactyDetalle own = openRounds(new Intent());
        assertEquals("Propia", text(row(own, 0), R.id.lblDescripcion));
        TestSupport.signIn("2002", "ronda456", "4", "3");
        MactyDetalle none = openRounds(new Intent());
        assertEquals(0, list(none).getAdapter().getItemCount());
        // With no rounds, the empty list comes with a snackbar, found through the window's decor
        // view.
        assertEquals("No se encontraron registros...", text(none.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }

    @Test
    public void backClosesAnOpenDrawerElseGoesHomeOrReloadsTheGuardsRounds() throws Exception {
        storeRonda("2001", "ronda123", "Propia", "", "", "");
        TestSupport.signIn("2001", "ronda123", "3", "3");
        final MactyDetalle own = openRounds(new Intent());
        row(own, 0);
        own.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        // The first back press closes the open drawer; the second, with the drawer closed, reloads
        // the guard's rounds instead of finishing. closeDrawer without animation keeps the state
        // settled between presses.
        for (int i = 0; i < 2; i++) {
            TestSupport.pressBack(own);
            assertFalse(own.isFinishing());
            own.drawerLayout.closeDrawer(android.support.v4.view.GravityCompat.START, false);
        }
        // The guard's back reloads the rounds.
        TestSupport.waitFor("reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The reload keeps the same single round.
        assertEquals(1, list(own).getAdapter().getItemCount());
        assertEquals("Propia", text(row(own, 0), R.id.lblDescripcion));

        MactyPrincipal users = openUsers();
        users.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        // For the supervisor's users screen, back with the drawer open also leaves the screen
        // running.
        TestSupport.pressBack(users);
        assertFalse(users.isFinishing());
    }

    @Test
    public void zoomedPhotoUploadsDownloadsAndOpensTheMap() throws Exception {
        File local = new File(new AppUtils().getPhotoDirectory(), "foto1.jpg");
        photo(local);
        storeRonda("2001", "ronda123", "Con foto", "foto1.jpg", "", "");
        MactyDetalle activity = openRounds(detalleOfFirstGuard());
        // Tapping a card's image opens the zoom dialog; tapping the zoomed image opens the options
        // list that choose reads.
        row(activity, 0).findViewById(R.id.imgRonda).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        zoom.findViewById(R.id.imgZoom).performClick();
        choose("Subir Imagen");
        assertEquals("Imagen Subida Correctamente", ShadowToast.getTextOfLatestToast());
        // Stored in the listed user's folder of the round's year, where the download reads it.
        assertTrue(new File(System.getProperty("storage.dir"), "Imagenes/2001/2024/foto1.jpg").isFile());
        // Deleting the local copy makes the download the only way the file can come back.
        assertTrue(local.delete());
        zoom.findViewById(R.id.imgZoom).performClick();
        choose("Descargar Imagen");
        assertEquals("Se Guardo Correctamente la imagen", ShadowToast.getTextOfLatestToast());
        assertTrue(local.isFile());
        // Maps is registered with a geo filter, because the map option targets that package and
        // needs a handler for the Intent.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, geo);
        zoom.findViewById(R.id.imgZoom).performClick();
        choose("Ir a Mapa");
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The map URI is built from the round's latitude and longitude, its report type in
        // parentheses and zoom 12.
        assertEquals(Uri.parse("geo:0,0?q=14.6,-90.5(4)?z=12"), map.getData());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    @Test
    public void photoOptionsFailWithoutPhotosAndAreOnlyForSupervisors() throws Exception {
        storeRonda("2001", "ronda123", "Sin foto", "nofoto.jpg", "", "");
        MactyDetalle activity = openRounds(detalleOfFirstGuard());
        row(activity, 0).findViewById(R.id.imgRonda).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        zoom.findViewById(R.id.imgZoom).performClick();
        choose("Subir Imagen");
        // The round names nofoto.jpg, but no such file exists locally or in storage, so the upload
        // and the download both fail.
        assertTrue(TestSupport.dialogMessage().startsWith("La imagen del reporte que desea subir no existe"));
        zoom.findViewById(R.id.imgZoom).performClick();
        choose("Descargar Imagen");
        assertEquals("No se encontro imagen para descargar", ShadowToast.getTextOfLatestToast());
        zoom.findViewById(R.id.imgZoom).performClick();
        // Maps is not registered in this test, so choosing the map starts nothing.
        choose("Ir a Mapa");
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyDetalle guard = openRounds(new Intent());
        row(guard, 0).findViewById(R.id.imgRonda).performClick();
        Dialog guardZoom = ShadowDialog.getLatestDialog();
        guardZoom.findViewById(R.id.imgZoom).performClick();
        // For a guard, tapping the zoomed image opens no options dialog; the zoom dialog stays the
        // latest dialog.
        assertEquals(guardZoom, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharingARoundSendsItsTextWithThePhotoWhenItExists() throws Exception {
        storeRonda("2001", "ronda123", "Con foto", "foto2.jpg", "900", "[\"A15\"]");
        // "Ronda Interna" as the image is a text value, not a file, so this round is shared
        // without a photo.
        storeRonda("2001", "ronda123", "Sin foto", "Ronda Interna", "", "");
        // The photo is written after the round is stored but before the screen opens, which is
        // when the share looks for it.
        photo(new File(new AppUtils().getPhotoDirectory(), "foto2.jpg"));
        MactyDetalle activity = openRounds(detalleOfFirstGuard());
        row(activity, 0).findViewById(R.id.cv).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        String info = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the round number and the report type, "4" from storeRonda, and lists
        // the RPM and then the helpers one per line before the description.
        assertTrue(info, info.startsWith("Ronda: 1\nTipo de Reporte: 4\n"));
        assertTrue(info, info.contains("RPM: 900\n") && info.contains("Ayudantes:\nA15\nDescripcion: Con foto\n"));
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out as a content Uri under the app's FileProvider authority, not as a
        // file path.
        assertEquals("com.ralviria.seguridadrondam.fileprovider", photo.getAuthority());
        row(activity, 1).findViewById(R.id.cv).performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
