/*
 * Tests MactyDatosCombo, the catalog screen, which downloads catalogs from RondaServer into the
 * local database and lists them with a drawer, a search box and detail dialogs. Each test checks
 * the stored rows through its own RondaDatabaseHelper, whose listCatalogo sees what the screen's
 * downloads stored. The helpers open, drawer and download each end in settle, which waits until no
 * ProgressDialog shows and then idles the main looper, so assertions run after every task and any
 * task it chains. texts measures and lays out a RecyclerView so that its rows exist as child views
 * before their text is read.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.RondaServer;

/** The catalogs (master data) downloaded into and shown from the local database. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {
    RondaServer server;
    RondaDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Used both to seed rows before a download and to read back what downloads stored.
        db = new RondaDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
        // The downloads send these supervisor credentials; the refused-download test signs in
        // again with a wrong password.
        TestSupport.signIn("1001", "super123", "1", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadButtonReplacesEachCatalogWithTheServersRows() throws Exception {
        // Row "99" of type 1 must be gone after the download, since codes(1, "") is expected to be
        // exactly the server's five codes.
        db.insertCatalogo(new ReportItem("99", "Tipo viejo", "0"), 1);
        MactyDatosCombo screen = open(null);
        // Six menu entries are downloaded in turn, but eight catalog types are checked, so at
        // least one download fills more than one type.
        int[] menu = {R.id.nav_mnu_tipos_reporte, R.id.nav_mnu_ubicacion_reporte, R.id.nav_mnu_patrulleros,
                R.id.nav_mnu_anuncios, R.id.nav_mnu_tipo_visita, R.id.nav_mnu_responsable};
        for (int item : menu) {
            drawer(screen, item);
            download(screen);
        }
        assertEquals("[1, 2, 3, 4, 5]", codes(1, ""));
        assertEquals("[101, 102, 201, 202]", codes(2, ""));
        assertEquals("[2001, 2002]", codes(3, ""));
        assertEquals("[1, 2]", codes(6, ""));
        assertEquals("[1, 2, 3]", codes(7, ""));
        assertEquals("[1, 2, 3, 4]", codes(8, ""));
        assertEquals("[1, 2, 3]", codes(4, ""));
        assertEquals("[1, 2, 3, 4]", codes(5, ""));
        // With extra "3", type 8 lists only [3, 4] out of its [1, 2, 3, 4].
        assertEquals("[3, 4]", codes(8, "3"));
        assertEquals("Registros actualizados correctamente...", ShadowToast.getTextOfLatestToast());
        // Responsables on screen after the download, house details stored with them.
        assertEquals("Responsables", screen.toolbar.getTitle().toString());
        assertEquals("[Andrea Morales, Carlos Mendez, Lucia Herrera]", texts(list(screen), R.id.lblCVNombreResponsable));
    }

    @Test
    public void drawerSwitchesCatalogAndSearchFiltersIt() throws Exception {
        // store() downloads on its own screen; a fresh screen is then opened over the filled
        // database.
        store();
        MactyDatosCombo screen = open(null);
        assertEquals("Tipos de Reporte", screen.toolbar.getTitle().toString());
        assertEquals("[1, 2, 3, 4, 5]", texts(list(screen), R.id.lblCVCodigo));

        drawer(screen, R.id.nav_mnu_ubicacion_reporte);
        assertEquals("Ubicaciones", screen.toolbar.getTitle().toString());
        assertEquals("[Norte, Norte, Sur, Sur]", texts(list(screen), R.id.lblCVMarcador));
        // The search icon toggles the search box: the first click shows it, the second hides it
        // and restores the full list.
        screen.findViewById(R.id.imgvwbuscador).performClick();
        SearchView search = screen.findViewById(R.id.txtBuscador);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "bodega" matches "Bodega de insumos", so the filter ignores case.
        search.setQuery("bodega", false);
        assertEquals("[Bodega de insumos]", texts(list(screen), R.id.lblCVDescripcion));
        screen.findViewById(R.id.imgvwbuscador).performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("[101, 102, 201, 202]", texts(list(screen), R.id.lblCVCodigo));
        // With the filter cleared, position 2 is code 201. Tapping a location row toasts its code
        // and description joined by "-".
        list(screen).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("201-Casa club", ShadowToast.getTextOfLatestToast());

        drawer(screen, R.id.nav_mnu_tipo_visita);
        assertEquals("Tipo Visita", screen.toolbar.getTitle().toString());
        // Tapping a visit type row opens a dialog whose list holds that type's entries.
        list(screen).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("[Electricista, Fontanero]", texts(dialogList(), R.id.lblCVDescripcion));
    }

    @Test
    public void responsableDetailShowsResidentsOfThatHouse() throws Exception {
        store();
        MactyDatosCombo screen = open(null);
        drawer(screen, R.id.nav_mnu_responsable);
        assertEquals("Responsables", screen.toolbar.getTitle().toString());
        ((SearchView) screen.findViewById(R.id.txtBuscador)).setQuery("morales", false);
        assertEquals("[Andrea Morales]", texts(list(screen), R.id.lblCVNombreResponsable));
        // The row's detail button, not the row itself, opens the dialog listing everyone stored
        // for that house, here two people named Morales.
        list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCVVerDetalle).performClick();
        assertEquals("[Andrea Morales, Jorge Morales]", texts(dialogList(), R.id.lblCVDescripcion));
    }

    @Test
    public void leavingGoesToVisitsWhenOpenedFromThemElseToTheRolesHome() throws Exception {
        // tipoAcceso 2 marks the screen as opened from visits, which makes back go to MactyVisita.
        Intent fromVisits = new Intent(RuntimeEnvironment.getApplication(), MactyDatosCombo.class).putExtra("tipoAcceso", 2);
        MactyDatosCombo screen = open(fromVisits);
        // Back with the drawer open only closes it.
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        TestSupport.pressBack(screen);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.drawerLayout.closeDrawer(GravityCompat.START, false);
        TestSupport.pressBack(screen);
        assertEquals(MactyVisita.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A single back press starts MactyVisita exactly once; a second started intent would mean
        // the press was handled twice.
        assertNull("one press opens it once", shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        // An empty listed-user id is none, whichever String object holds it.
        com.ralviria.seguridadrondam.service.AppConfig.getInstance().setListedUserId(new String(""));
        screen = open(null);
        // For role "1" the drawer's home entry opens MactyPrincipal.
        drawer(screen, R.id.nav_mnu_principal);
        assertEquals(MactyPrincipal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("2001", "ronda123", "3", "3");
        screen = open(null);
        // For role "3" back leads to MactyDetalle instead of MactyPrincipal.
        TestSupport.pressBack(screen);
        assertEquals(MactyDetalle.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedDownloadKeepsStoredRowsAndEmptyCatalogAsksForDownload() throws Exception {
        MactyDatosCombo screen = open(null);
        // With an empty database, opening the screen shows a dialog asking for a download.
        assertEquals("No se encontraron registros, favor de descargar o ingresar la infromacion", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        drawer(screen, R.id.nav_mnu_responsable);
        // For Responsables an empty list shows this text as a toast instead of a dialog.
        assertEquals("No se encontraron registros, favor de descargar o ingresar la infromacion", ShadowToast.getTextOfLatestToast());

        drawer(screen, R.id.nav_mnu_tipos_reporte);
        ShadowDialog.getLatestDialog().dismiss();
        db.insertCatalogo(new ReportItem("99", "Tipo viejo", "0"), 1);
        // The server refuses the wrong password, so the download brings nothing. Row "99" stays
        // both in the database and on screen, because nothing is deleted until rows arrive.
        TestSupport.signIn("1001", "clave-mala", "1", "1");
        download(screen);
        assertEquals("No se encontraron registros para importar...", TestSupport.dialogMessage());
        assertEquals("[99]", codes(1, ""));
        assertEquals("[99]", texts(list(screen), R.id.lblCVCodigo));
    }

    @Test
    public void responsablesThatCannotBeStoredOrRefusedDetailsAreReported() throws Exception {
        // The seed holds one user line and the house line; each case appends a detail line to
        // them.
        String user = "U|1|1001|f35364bc808b079853de5a1e343e7159|SPR|Supervisor Principal|1|1001\n";
        String house = "C|4|1|Andrea Morales|A|NumeroDeEmpleado=3001|DPI=1|Sector=A|NumeroDeCasa=12";
        String[][] cases = { // the house without Telefono; then a refused detail
                {house + "\nC|5|1|Andrea Morales|1|DPI=1|Celular=5", "No value for Telefono"},
                {house + "|Telefono=5\nC|5|1|Andrea Morales|1|DPI=1|Celular=5|Exito=0|Mensaje=Sin detalle", "Sin detalle"}};
        MactyDatosCombo screen = open(null);
        drawer(screen, R.id.nav_mnu_responsable);
        for (String[] seedAndError : cases) {
            // The server reads seed.file while it starts, so the property is set just before the
            // restart and cleared just after, leaving later servers on their default seed.
            java.io.File seed = java.io.File.createTempFile("seed", ".txt");
            java.nio.file.Files.write(seed.toPath(), (user + seedAndError[0] + "\n").getBytes("UTF-8"));
            server.stop();
            System.setProperty("seed.file", seed.getPath());
            server = TestSupport.server();
            System.clearProperty("seed.file");
            download(screen);
            // The error text gets ".\nFavor de volver a intentar" appended; for example, "Sin
            // detalle" is shown as "Sin detalle.\nFavor de volver a intentar".
            assertEquals(seedAndError[1] + ".\nFavor de volver a intentar", TestSupport.dialogMessage());
        }
    }

    @Test
    public void validateCodigoAcceptsStoredCodeAndRefusesAnother() throws Exception {
        // The screen returned by store() serves as the Context for a field that is never attached
        // to a layout.
        EditText field = new EditText(store());
        field.setText("4");
        // A code found for the type returns true and leaves no error; a missing one returns false
        // and sets "Codigo no Encontrado" on the field.
        assertTrue(db.validateCodigo(1, field));
        assertNull(field.getError());
        field.setText("201");
        assertTrue(db.validateCodigo(2, field));
        field.setText("2002");
        assertTrue(db.validateCodigo(3, field));
        field.setText("9");
        assertFalse(db.validateCodigo(1, field));
        assertEquals("Codigo no Encontrado", field.getError().toString());
        field.setText("103");
        // 103 is not among type 2's codes [101, 102, 201, 202].
        assertFalse(db.validateCodigo(2, field));
    }

    /** Downloads every catalog as the screen's button does, on a screen for each list type. */
    private MactyDatosCombo store() throws Exception {
        MactyDatosCombo screen = open(null);
        // Anuncios is left out, so whatever it fills stays empty in tests that use store().
        for (int item : new int[] {R.id.nav_mnu_tipos_reporte, R.id.nav_mnu_ubicacion_reporte, R.id.nav_mnu_patrulleros,
                R.id.nav_mnu_tipo_visita, R.id.nav_mnu_responsable}) {
            drawer(screen, item);
            download(screen);
        }
        return screen;
    }

    private MactyDatosCombo open(Intent intent) throws Exception {
        // A null intent gives the screen no extras, the plain launch.
        MactyDatosCombo screen = Robolectric.buildActivity(MactyDatosCombo.class, intent).setup().get();
        settle();
        return screen;
    }

    private void drawer(MactyDatosCombo screen, int item) throws Exception {
        // Runs the menu item's handler directly, as a tap in the drawer would.
        screen.navigationView.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** The device's back key: down and up. */
    private void download(MactyDatosCombo screen) throws Exception {
        // fabDowload is the floating download button; settle then waits for the download and for
        // any task it starts.
        screen.findViewById(R.id.fabDowload).performClick();
        settle();
    }

    /** Waits until no progress dialog shows, i.e. every task (and any task it chains) is done. */
    private static void settle() throws Exception {
        TestSupport.waitFor("tasks", () -> {
            // A progress dialog that is still showing means a task is still running.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Idling the main looper for 100 ms runs UI work posted after the last dialog closed, such
        // as adapter updates and toasts, before the assertions read them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads the database directly, independent of what the screen shows.
     */
    private String codes(int type, String extra) {
        List<String> codes = new ArrayList<>();
        for (Object item : db.listCatalogo(type, extra)) {
            codes.add(((ReportItem) item).getCodigo());
        }
        return codes.toString();
    }

    private static RecyclerView list(MactyDatosCombo screen) {
        return screen.findViewById(R.id.grdDatos);
    }

    private static RecyclerView dialogList() {
        // The latest dialog must contain a grdDatos list; the detail dialogs in these tests do.
        return ShadowDialog.getLatestDialog().findViewById(R.id.grdDatos);
    }

    /** The text of the view with the id in each row the list shows (the footer has none). */
    private static String texts(RecyclerView list, int id) throws Exception {
        settle();
        // A RecyclerView only creates child views for rows that fit, so a 4000-pixel height lets
        // every row in these short lists become a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts.toString();
    }
}
