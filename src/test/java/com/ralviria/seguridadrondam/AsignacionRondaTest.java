/*
 * Robolectric tests that drive the assignment list and the assignment entry screen against a local
 * SOAP server. A fresh server is created before each test and stopped after it. Data is seeded by
 * posting raw SOAP calls to the server, then a user is signed in, screens are built and clicked,
 * and the result is checked twice: once on screen and once by asking the server with
 * GetAsignacionRonda what it stored. The server must be running whenever seed, stored or soap are
 * called.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.RondaServer;

/** Assignments: the list (MactyAsignacionRonda) with its row actions, and entering one (MactyTecleoAsignacionRonda). */
@RunWith(RobolectricTestRunner.class)
public class AsignacionRondaTest {
    /**
     * Each test gets its own server; some tests stop it midway to exercise the no-connection
     * paths.
     */
    RondaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Two of the three seeded assignments belong to 2001, so that list shows two rows plus the
     * footer, three in all.
     */
    @Test
    public void guardListsOwnAssignmentsSearchesAndRefreshes() throws Exception {
        seed("2001", "101", "Porton abierto");
        seed("2001", "102", "Luz de bodega encendida");
        seed("2002", "201", "Casa club sin luz");
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyAsignacionRonda list = openList(listIntent("2001", "3"), 3);
        // Row 0 fields are joined with "|". The reporter's name and the location's name are not
        // sent by seed, so they come from the server's own data.
        assertEquals("2024-05-01 08:00:00|4|1001|Supervisor Principal|101|Garita principal|Porton abierto|0",
                texts(row(list, 0), R.id.lblCVFechaAsignacion, R.id.lblCVTipoReporte, R.id.lblCVReportadoPor,
                        R.id.lblCVNombreReportadoPor, R.id.lblCVFinca, R.id.lblCVNombreFinca, R.id.lblCVDescripcion, R.id.lblCVDias));

        ((SearchView) list.findViewById(R.id.txtBuscador)).setQuery("BODEGA", false);
        // An upper-case query still matches "bodega", so the filter ignores case: one match plus
        // the footer gives two rows.
        waitForRows(list.findViewById(R.id.grdDatos), 2);
        assertEquals("Luz de bodega encendida", texts(row(list, 0), R.id.lblCVDescripcion));

        // This is seeded while the list is open, so only a refresh can make it show.
        seed("2001", "202", "Fuga en planta de agua");
        // Calling the callback directly stands in for a drag gesture that the test does not play.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the swipe gesture's callback
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeRefresh))).onRefresh();
        // Four rows means three assignments plus the footer, even though "BODEGA" is still in the
        // search box: the refreshed list comes back unfiltered.
        waitForRows(list.findViewById(R.id.grdDatos), 4);

        // A pull with no answer says so and stops the indicator.
        server.stop();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);
        // The indicator is turned on first, so the assertFalse below proves that the failure path
        // turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor("no records", () -> "No se encontraron registros que mostrar.".equals(TestSupport.dialogMessage()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void guardAcceptsArrivesAndStartsTheReport() throws Exception {
        seed("2001", "101", "Porton abierto");
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyAsignacionRonda list = openList(listIntent("2001", "3"), 2);
        // A fresh assignment offers accept and reject only.
        assertActions(row(list, 0), View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);

        // Accepting finishes the list and starts a new one (see answered), which is why the list
        // is reopened from that intent.
        row(list, 0).findViewById(R.id.llyCVAcepto).performClick();
        Intent next = answered(list);
        assertEquals("2001|3", next.getStringExtra("asignadoa") + "|" + next.getStringExtra("idusuario"));
        // Kept for later: its IdAsignacionRonda is checked when the report is started.
        JSONObject stored = stored("3").getJSONObject(0);
        assertNotEquals("", stored.getString("FechaAceptacion"));
        assertEquals("1001", stored.getString("ReportadoPor"));
        list = openList(next, 2);
        // Once accepted, arrived replaces accept, and reject stays available.
        assertActions(row(list, 0), View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);

        row(list, 0).findViewById(R.id.llyCVLlegue).performClick();
        list = openList(answered(list), 2);
        assertNotEquals("", stored("3").getJSONObject(0).getString("FechaRespuesta"));
        // After arriving, creating the report is the only action left.
        assertActions(row(list, 0), View.GONE, View.GONE, View.GONE, View.VISIBLE);

        row(list, 0).findViewById(R.id.llyCVCrearReporte).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(MactyTecleoRonda.class.getName(), next.getComponent().getClassName());
        // The report screen gets the same assignment id that the server stored.
        assertEquals(stored.getString("IdAsignacionRonda"), next.getStringExtra("IdAsignacionRonda"));

        // An open row bound into the view that showed the arrived one gets its accept and reject back.
        seed("2001", "102", "Luz de bodega encendida");
        // The arrived assignment is at position 0 here, so its view holder is the one the filter
        // rebinds to the open row.
        list = openList(listIntent("2001", "3"), 3);
        assertActions(row(list, 0), View.GONE, View.GONE, View.GONE, View.VISIBLE);
        ((SearchView) list.findViewById(R.id.txtBuscador)).setQuery("BODEGA", false);
        waitForRows(list.findViewById(R.id.grdDatos), 2);
        // Accept and reject must be shown again; a view that kept the arrived row's visibilities
        // would fail here.
        assertActions(row(list, 0), View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
    }

    @Test
    public void guardRejectsWithANoteAndTheAssignmentCloses() throws Exception {
        seed("2001", "101", "Porton abierto");
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyAsignacionRonda list = openList(listIntent("2001", "3"), 2);
        row(list, 0).findViewById(R.id.llyCVRechazo).performClick();
        // The note dialog holds the EditText as the first child of its custom container.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) note.findViewById(R.id.custom)).getChildAt(0)).setText("Sin vehiculo disponible");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list = openList(answered(list), 2);
        JSONObject stored = stored("3").getJSONObject(0);
        assertNotEquals("", stored.getString("FechaRechazo"));
        assertEquals("Sin vehiculo disponible", stored.getString("ObservacionesRechazo"));
        // A rejected assignment stays listed (two rows with the footer), but with every action
        // hidden.
        assertActions(row(list, 0), View.GONE, View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void actionWithoutServerKeepsTheListAndSaysSo() throws Exception {
        seed("2001", "101", "Porton abierto");
        TestSupport.signIn("2001", "ronda123", "3", "3");
        MactyAsignacionRonda list = openList(listIntent("2001", "3"), 2);
        // The list has already loaded, so only the accept call meets the missing server.
        server.stop();
        row(list, 0).findViewById(R.id.llyCVAcepto).performClick();
        String message = "No se logro comunicacion con el server, favor de volver a intentar mas tarde.";
        TestSupport.waitFor("the message", () -> message.equals(TestSupport.dialogMessage()));
        // The screen stays open after a failed call, with its rows as they were.
        assertFalse(list.isFinishing());
    }

    /**
     * The supervisor views guard 2001's list, which starts empty and so shows the no-records
     * dialog before the add button is used.
     */
    @Test
    public void supervisorEntersAnAssignmentAndItAppearsOnTheGuardsList() throws Exception {
        localCatalogs();
        TestSupport.signIn("1001", "super123", "1", "1");
        MactyAsignacionRonda list = Robolectric.buildActivity(MactyAsignacionRonda.class, listIntent("2001", "3")).setup().get();
        TestSupport.waitFor("no records", () -> "No se encontraron registros que mostrar.".equals(TestSupport.dialogMessage()));
        list.findViewById(R.id.fabAgregar).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        MactyTecleoAsignacionRonda tecleo = Robolectric.buildActivity(MactyTecleoAsignacionRonda.class, form).setup().get();
        // The form receives the guard from the list's intent, already filled in.
        assertEquals("2001", field(tecleo, R.id.txtAsignadoA).getText().toString());
        pick(field(tecleo, R.id.txtTipoDeReporte), "4", 3); // only the types marked 1 (assignments) are offered
        // Four rows: the three locations from localCatalogs plus the footer.
        pick(field(tecleo, R.id.txtUbicacion), "201", 4);
        field(tecleo, R.id.txtDescripcion).setText("Revisar cerca sur");
        field(tecleo, R.id.txtTiempoRespuesta).setText("30");
        tecleo.findViewById(R.id.fabAsginacion).performClick();

        list = openList(answered(tecleo), 2);
        View row = row(list, 0);
        // Location 201's name, Casa club, appears on the row, matching the local catalog.
        assertEquals("4|1001|201|Casa club|Revisar cerca sur", texts(row, R.id.lblCVTipoReporte, R.id.lblCVReportadoPor,
                R.id.lblCVFinca, R.id.lblCVNombreFinca, R.id.lblCVDescripcion));
        // All four actions are hidden because the viewer, 1001, is not the assignee.
        assertActions(row, View.GONE, View.GONE, View.GONE, View.GONE); // not the supervisor's own assignment
    }

    /**
     * Each check runs in turn, and a later one is reached only once the field before it is valid.
     */
    @Test
    public void emptyUnknownOrZeroStopsTheSend() throws Exception {
        localCatalogs();
        TestSupport.signIn("1001", "super123", "1", "1");
        // Empty extras leave the type and location fields blank, so the first save fails on the
        // type.
        MactyTecleoAsignacionRonda tecleo = Robolectric.buildActivity(MactyTecleoAsignacionRonda.class, listIntent("2001", "3")
                .putExtra("idasignacionronda", "").putExtra("ubicacion", "").putExtra("descripcion", "")).setup().get();
        View save = tecleo.findViewById(R.id.fabAsginacion);
        save.performClick();
        assertEquals("Debe de seleccionar un tipo de reporte", TestSupport.dialogMessage());
        // Unknown codes are tried one field at a time; each leaves a valid code behind so that the
        // next check can be reached.
        assertUnknown(tecleo, R.id.txtTipoDeReporte, "99", "4");
        save.performClick();
        assertEquals("Debe de seleccionar una ubicacion", TestSupport.dialogMessage());
        assertUnknown(tecleo, R.id.txtUbicacion, "999", "101");
        assertUnknown(tecleo, R.id.txtAsignadoA, "9999", "2001");
        // Zero and a lone "." both fail the greater-than-zero rule.
        field(tecleo, R.id.txtTiempoRespuesta).setText("0");
        save.performClick();
        assertEquals("El tiempo de respuesta debe de ser mayor que 0, verifique", TestSupport.dialogMessage());
        field(tecleo, R.id.txtTiempoRespuesta).setText(".");
        save.performClick();
        assertEquals("El tiempo de respuesta debe de ser mayor que 0, verifique", TestSupport.dialogMessage());
        // Running pending main-thread work first ensures that no late send or finish is missed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tecleo.isFinishing());
        // An empty result means that nothing reached the server for IdUsuario 3.
        assertEquals("", soap("GetAsignacionRonda", "Usuario", "1001", "Identificacion", new AppUtils().md5("super123"), "IdUsuario", "3"));
    }

    @Test
    public void formOpenedWithoutAUserStillSavesTheAssignmentTyped() throws Exception {
        localCatalogs();
        TestSupport.signIn("1001", "super123", "1", "1");
        // Location and storage were denied once before: the form does not ask again.
        for (String denied : new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(denied, true);
        }
        // Built with no intent extras at all, so every field starts empty.
        MactyTecleoAsignacionRonda tecleo = Robolectric.buildActivity(MactyTecleoAsignacionRonda.class).setup().get();
        // With rationale set for both permissions, the form asks for neither.
        org.junit.Assert.assertNull(shadowOf(tecleo).getLastRequestedPermission());
        // Codes are typed in directly, without the pickers, and no description is given; the save
        // still goes through.
        field(tecleo, R.id.txtTipoDeReporte).setText("4");
        field(tecleo, R.id.txtUbicacion).setText("201");
        field(tecleo, R.id.txtAsignadoA).setText("2001");
        field(tecleo, R.id.txtTiempoRespuesta).setText("30");
        tecleo.findViewById(R.id.fabAsginacion).performClick();
        answered(tecleo);
        // The test expects the server to file 2001's assignments under IdUsuario 3.
        assertEquals("2001|201", stored("3").getJSONObject(0).getString("AsignadoA") + "|" + stored("3").getJSONObject(0).getString("Finca"));
    }

    @Test
    public void reassigningReplacesTheAssignmentForAnotherGuard() throws Exception {
        localCatalogs();
        seed("2001", "101", "Porton abierto");
        TestSupport.signIn("1001", "super123", "1", "1");
        MactyAsignacionRonda list = openList(listIntent("2001", "3"), 2);
        openList(listIntent("2001", "3"), 2); // a second list leaves the first one's rows with the first
        // Clicking the row finishes the list and opens the form for that assignment.
        row(list, 0).performClick();
        assertEquals(true, list.isFinishing());
        MactyTecleoAsignacionRonda tecleo = Robolectric.buildActivity(MactyTecleoAsignacionRonda.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The form comes up with no assignee and the old location, 101, so a new guard must be
        // chosen.
        assertEquals("|101", field(tecleo, R.id.txtAsignadoA).getText() + "|" + field(tecleo, R.id.txtUbicacion).getText());
        field(tecleo, R.id.txtTipoDeReporte).setText("5");
        // Three rows: the two guards from localCatalogs plus the footer.
        pick(field(tecleo, R.id.txtAsignadoA), "2002", 3);
        field(tecleo, R.id.txtTiempoRespuesta).setText("10");
        tecleo.findViewById(R.id.fabAsginacion).performClick();
        answered(tecleo);

        // IdUsuario 4 is where the test expects 2002's assignments to be filed; the description
        // carries over from the old assignment.
        JSONObject replacement = stored("4").getJSONObject(0);
        assertEquals("2002|Porton abierto|0", replacement.getString("AsignadoA") + "|" + replacement.getString("Descripcion")
                + "|" + replacement.getInt("Finalizado"));
        // The original assignment is closed (Finalizado 1) rather than deleted.
        assertEquals(1, stored("3").getJSONObject(0).getInt("Finalizado"));
    }

    // Helpers.

    private static Intent listIntent(String asignadoA, String idUsuario) {
        // The extras that both screens read: the assignee code and the user id whose assignments
        // are listed.
        return new Intent().putExtra("asignadoa", asignadoA).putExtra("idusuario", idUsuario);
    }

    /** Starts the list and waits for its rows (count includes the footer row). */
    private static MactyAsignacionRonda openList(Intent intent, int count) throws Exception {
        // setup() runs the activity through create, start and resume, so its load has begun before
        // the wait.
        MactyAsignacionRonda list = Robolectric.buildActivity(MactyAsignacionRonda.class, intent).setup().get();
        waitForRows(list.findViewById(R.id.grdDatos), count);
        return list;
    }

    private static void waitForRows(RecyclerView grid, int count) throws Exception {
        // Needs an adapter, the exact count and at least one laid-out child; without a child,
        // findViewHolderForAdapterPosition would have nothing to return.
        TestSupport.waitFor(count + " rows", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count
                && grid.getChildCount() > 0);
    }

    /** Waits for the saved message, a toast that outlasts the screen; it gives way to the list, whose intent is returned. */
    private static Intent answered(Activity activity) throws Exception {
        // Finishing is the signal that the save completed; the toast is read only after that.
        TestSupport.waitFor("the answer", activity::isFinishing);
        assertEquals("Asignacion grabada correctamente", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Consumes the started intent, so the next call on this shadow sees only later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MactyAsignacionRonda.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View row(Activity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.grdDatos), position);
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView grid, int position) {
        // Scrolling and then idling the main looper lets the holder at the position be bound
        // before it is read.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if the position has no bound holder, for example when the
        // position is beyond the list.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View row, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with "|", with none before the first one, e.g. "4|1001|201".
            out.append(out.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void assertActions(View row, int accept, int arrived, int reject, int report) {
        // The expected and actual strings list visibility codes in the order accept, arrived,
        // reject, report, e.g. "0|8|0|8" for VISIBLE, GONE, VISIBLE, GONE.
        assertEquals(accept + "|" + arrived + "|" + reject + "|" + report, row.findViewById(R.id.llyCVAcepto).getVisibility()
                + "|" + row.findViewById(R.id.llyCVLlegue).getVisibility() + "|" + row.findViewById(R.id.llyCVRechazo).getVisibility()
                + "|" + row.findViewById(R.id.llyCVCrearReporte).getVisibility());
    }

    /** Saving with an unknown code marks the field and sends nothing; then the known code is typed. */
    private static void assertUnknown(Activity tecleo, int id, String unknown, String known) {
        field(tecleo, id).setText(unknown);
        tecleo.findViewById(R.id.fabAsginacion).performClick();
        // String.valueOf turns a null error into "null", so a missing error fails with a readable
        // message.
        assertEquals("Codigo no Encontrado", String.valueOf(field(tecleo, id).getError()));
        field(tecleo, id).setText(known);
    }

    /** Touches the field's search icon, waits for the picker's rows and picks the one with the code. */
    private static void pick(EditText target, String code, int count) throws Exception {
        // Touches 2 px inside the right padding, half way down the field, where the end icon sits;
        // time values of 0 are enough for the touch.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                target.getWidth() - target.getPaddingRight() - 2, target.getHeight() / 2, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView grid = picker.findViewById(R.id.grdDatos);
        waitForRows(grid, count);
        // Stops before the last row, which is the footer.
        for (int i = 0; i < count - 1; i++) {
            if (code.equals(texts(row(grid, i), R.id.lblCVCodigo))) {
                row(grid, i).performClick();
                // Picking a row must both close the picker and write the code into the field.
                assertFalse(picker.isShowing());
                assertEquals(code, target.getText().toString());
                return;
            }
        }
        fail("no " + code + " in the picker");
    }

    /** The local catalogs the pickers read, stored as ComboLoader's import stores them (seed.txt values). */
    private static void localCatalogs() {
        RondaDatabaseHelper database = new RondaDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
        // The first value is the catalogue kind: 1 report types, 2 locations, 3 guards. Then come
        // code, description and marker. Type 1 has marker 0, which is why the type picker offers
        // only 4 and 5.
        String[][] rows = {{"1", "1", "Puerta abierta", "0"}, {"1", "4", "Revision de cerca perimetral", "1"},
                {"1", "5", "Verificacion de alarma", "1"}, {"2", "101", "Garita principal", "Norte"},
                {"2", "102", "Bodega de insumos", "Norte"}, {"2", "201", "Casa club", "Sur"},
                {"3", "2001", "Guardia Ramirez", "2001"}, {"3", "2002", "Guardia Lopez", "2002"}};
        for (String[] row : rows) {
            // Goes through ReportItem's three-argument constructor, so each row's id is 0.
            database.insertCatalogo(new ReportItem(row[1], row[2], row[3]), Integer.parseInt(row[0]));
        }
    }

    /** An assignment the supervisor 1001 made earlier on another device. */
    private static void seed(String asignadoA, String finca, String descripcion) throws Exception {
        // Each call adds a new assignment, as the list counts in the tests show; the password is
        // sent as its MD5 hex.
        soap("SetAsignacionRonda", "Usuario", "1001", "Identificacion", new AppUtils().md5("super123"), "IdAsignacionRonda", "0",
                "Finca", finca, "TipoReporte", "4", "ReportadoPor", "1001", "AsignadoA", asignadoA, "Descripcion", descripcion,
                "FechaAsignacion", "2024-05-01 08:00:00", "TiempoRespuesta", "15", "Finalizado", "0");
    }

    /** The stand-in's assignments of one user (IdUsuario), as GetAsignacionRonda answers. */
    private static JSONArray stored(String idUsuario) throws Exception {
        // Signs in as the supervisor, so any user's assignments can be read back.
        return new JSONArray(soap("GetAsignacionRonda", "Usuario", "1001", "Identificacion", new AppUtils().md5("super123"),
                "IdUsuario", idUsuario));
    }

    /**
     * Takes keys and values in pairs; an odd count would throw ArrayIndexOutOfBoundsException at
     * the last key.
     */
    private static String soap(String method, String... keysAndValues) throws Exception {
        StringBuilder xml = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
                .append(method).append(" xmlns=\"http://tempuri.org/\">");
        for (int k = 0; k < keysAndValues.length; k += 2) {
            // Values are written unescaped, so every value passed here is plain text without XML
            // special characters.
            xml.append('<').append(keysAndValues[k]).append('>').append(keysAndValues[k + 1]).append("</").append(keysAndValues[k]).append('>');
        }
        xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
        // Reads the same ws.port property, with the same default of 8085, that the app uses to
        // build its URLs, so both reach the same server.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + Integer.getInteger("ws.port", 8085)
                + "/WsRondas.asmx").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(xml.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole response body at once.
        String answer = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // DOTALL lets the result span several lines, as JSON arrays can.
        Matcher result = Pattern.compile("<" + method + "Result>(.*)</" + method + "Result>", Pattern.DOTALL).matcher(answer);
        // &amp; is decoded last, so an escaped "&amp;lt;" comes out as the text "&lt;" and not
        // "<". With no Result element, the answer is "".
        return result.find() ? result.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }
}
