/*
 * Robolectric tests of visits: the visits list MactyVisita with its local and server tabs, and
 * MactyVisitaTecleo with its visit, visitors and photos tabs. setUp starts the server, signs in
 * guard 2001, points storage.dir at a new temporary folder and writes houses, residents and
 * catalogs 6 to 8 straight into the app's database through RondaDatabaseHelper. Visits are
 * inserted with VisitaRonda 0, which means they are kept on the device only, and sending them
 * fills in the server's number. Progress dialogs are polled through idle, rows are read after a
 * forced layout, and call reaches the server through RondaService to check what it now holds.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.model.ChoiceOption;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.model.VisitDetail;
import com.ralviria.seguridadrondam.model.VisitImage;
import com.ralviria.seguridadrondam.model.VisitorRecord;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaDatabaseHelper;
import com.ralviria.seguridadrondam.service.RondaService;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import e.a.c.f;
import server.RondaServer;

/** Visits: the list, entering a visit, its visitors and its photos. Photos need real image decoding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitaTest {
    /**
     * Messages the screens show after a send: one when the server accepts the visit, one when it
     * gives no answer and the record stays local.
     */
    static final String SENT = "Visita grabada correctamente", NO_ANSWER = "Servidor sin respuesta, registro grabado localmente.";
    RondaServer server;
    RondaDatabaseHelper db;
    File storage;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn("2001", "ronda123", "3", "3");
        // A new storage folder for each test; uploaded photos are looked up under its Visita
        // subfolder.
        storage = Files.createTempDirectory("storage").toFile();
        System.setProperty("storage.dir", storage.getPath());
        // Called after storage.dir has changed, so that the FileProvider roots belong to this
        // test.
        TestSupport.clearFileProviderRoots();
        // Catalogs 4 to 8 as CatalogLoader and ComboLoader store them (seed.txt values).
        db = new RondaDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1);
        house(1, "Andrea Morales", "A", "12");
        house(3, "Lucia Herrera", "B", "7");
        resident(1, 1, "Andrea Morales");
        resident(2, 1, "Jorge Morales");
        resident(4, 3, "Lucia Herrera");
        // Each entry is catalog|id|description|last field. In catalog 8 the last field links an
        // entry to a catalog 7 id: after type 3 is chosen, the picker offers only Electricista and
        // Fontanero, the two entries ending in 3.
        String[] items = {"6|1|Anunciada por residente|0", "6|2|No anunciada|0", "7|1|Visita familiar|0", "7|3|Servicio tecnico|1",
                "8|1|Familiar o amigo|1", "8|3|Electricista|3", "8|4|Fontanero|3"};
        for (String item : items) {
            // split takes a regular expression, so the pipe has to be escaped; without the escape
            // every character would become its own element.
            String[] v = item.split("\\|");
            db.insertCatalogo(new ReportItem(v[1], v[2], v[3]), Integer.parseInt(v[0]));
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("storage.dir");
    }

    @Test
    public void localListShowsStoredVisitsFiltersAndOpensOne() throws Exception {
        int andrea = storeVisit(1, 1);
        storeVisit(3, 4);
        MactyVisita screen = Robolectric.buildActivity(MactyVisita.class).setup().get();
        // Three rows: two visits plus the footer.
        rows(screen, 3);
        // Back with the drawer open only closes it.
        screen.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        TestSupport.pressBack(screen);
        assertFalse(screen.isFinishing());
        assertEquals("Andrea Morales", text(row(screen, 0), R.id.lblCVNombreResponsable));
        assertEquals("12", text(row(screen, 0), R.id.lblCVNumeroDeCasa));

        screen.findViewById(R.id.imgvwbuscador).performClick();
        ((SearchView) screen.findViewById(R.id.txtBuscador)).setQuery("B 7", false);
        rows(screen, 2);
        assertEquals("Lucia Herrera", text(row(screen, 0), R.id.lblCVNombreResponsable));
        screen.findViewById(R.id.imgvwbuscador).performClick();
        rows(screen, 3);

        // A second visits screen is built before the card is clicked, so the click must still act
        // on the first screen.
        rows(Robolectric.buildActivity(MactyVisita.class).setup().get(), 3); // a second visits screen
        row(screen, 0).findViewById(R.id.cv).performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MactyVisitaTecleo.class.getName(), next.getComponent().getClassName());
        // A card from the local tab opens the visit offline, by its local id, with VisitaRonda 0
        // and the date storeVisit gave house 1.
        assertFalse(next.getBooleanExtra("onLine", true));
        assertEquals(andrea, next.getIntExtra("IdRef", -1));
        assertEquals(0, next.getIntExtra("VisitaRonda", -1));
        assertEquals("2024-05-01 08:00:00", next.getStringExtra("Fecha"));
        MactyVisitaTecleo visit = Robolectric.buildActivity(MactyVisitaTecleo.class, next).setup().get();
        assertEquals("1", ((EditText) visit.findViewById(R.id.txtIdResponsable)).getText().toString());
        assertEquals("Andrea Morales", text(visit, R.id.lblNombreResponsable));
        // A local visit can still be saved, so the save button shows.
        assertTrue(visible(visit, R.id.btnGrabar));
    }

    @Test
    public void rowButtonsRecordEntryAndExitAndSendTheVisitThenServerTabListsIt() throws Exception {
        int andrea = storeVisit(1, 1), lucia = storeVisit(3, 4);
        MactyVisita screen = Robolectric.buildActivity(MactyVisita.class).setup().get();
        rows(screen, 3);
        row(screen, 0).findViewById(R.id.btnCVIngreso).performClick();
        // Entry stamps FechaIn, and the card swaps its entry button for the entry date.
        TestSupport.waitFor("entry", () -> visible(row(screen, 0), R.id.llyFechaIngreso) && !visible(row(screen, 0), R.id.btnCVIngreso));
        String entrada = stored(andrea).getFechaIn();
        assertEquals(entrada, text(row(screen, 0), R.id.lblCVFechaIN));

        row(screen, 1).findViewById(R.id.btnCVTransferir).performClick();
        // Lucia is sent first, so the server numbers her visit before Andrea's.
        TestSupport.waitFor("Lucia sent", () -> ShadowToast.showedToast(SENT) && idle(screen));
        // Binding Lucia's sent card to Andrea's unsent visit must show the send button again and
        // hide the server number.
        rebind(screen, 1, 0); // Lucia's sent card reused for Andrea, not sent yet
        assertTrue(visible(row(screen, 1), R.id.btnCVTransferir) && !visible(row(screen, 1), R.id.llyVisitaRonda));
        rebind(screen, 1, 1);
        row(screen, 0).findViewById(R.id.btnCVTransferir).performClick();
        // Waits until Andrea's stored visit holds a server number above 1 and the card shows it;
        // the number is then checked to differ from Lucia's.
        TestSupport.waitFor("Andrea sent", () -> stored(andrea).getVisitaRonda() > 1 && idle(screen) && visible(row(screen, 0), R.id.llyVisitaRonda));
        int ronda = stored(andrea).getVisitaRonda();
        assertTrue(ronda != stored(lucia).getVisitaRonda());
        assertEquals(String.valueOf(ronda), text(row(screen, 0), R.id.lblCVVisita));
        assertFalse(visible(row(screen, 0), R.id.btnCVTransferir));

        row(screen, 0).findViewById(R.id.btnCVSalida).performClick();
        // Exit stamps FechaOut; the visit keeps the server number it already had.
        TestSupport.waitFor("exit sent", () -> stored(andrea).getFechaOut() != null && idle(screen) && visible(row(screen, 0), R.id.llyFechaSalida));
        assertEquals(ronda, stored(andrea).getVisitaRonda());
        // A card that showed entry and exit dates, rebound to a visit without them, must show both
        // buttons again.
        rebind(screen, 0, 1); // Andrea's card, entered and exited, reused for Lucia, still to enter
        assertTrue(visible(row(screen, 0), R.id.btnCVIngreso) && !visible(row(screen, 0), R.id.llyFechaIngreso));
        assertTrue(visible(row(screen, 0), R.id.btnCVSalida) && !visible(row(screen, 0), R.id.llyFechaSalida));
        rebind(screen, 0, 0);

        tab(screen, R.id.navServer);
        rows(screen, 3);
        // The server tab has no add button, and it lists the server's own fields, including the
        // dates recorded on the device.
        assertFalse(visible(screen, R.id.fabAgregar));
        View sent = row(screen, 1);
        assertEquals(String.valueOf(ronda), text(sent, R.id.lblCVVisita));
        assertEquals("Andrea Morales", text(sent, R.id.lblCVNombreResponsable));
        assertEquals(entrada, text(sent, R.id.lblCVFechaIN));
        assertEquals(stored(andrea).getFechaOut(), text(sent, R.id.lblCVFechaOUT));
    }

    @Test
    public void newVisitPickedFromStoredCatalogsIsSavedAndSentKeepingTheServerId() throws Exception {
        MactyVisita visits = Robolectric.buildActivity(MactyVisita.class).setup().get();
        TestSupport.waitFor("empty list", () -> idle(visits));
        visits.findViewById(R.id.fabAgregar).performClick();
        MactyVisitaTecleo screen = Robolectric.buildActivity(MactyVisitaTecleo.class, shadowOf(visits).getNextStartedActivity()).setup().get();

        // pick returns the picker's row count without the footer: two houses here, and two
        // residents of house 1 (Andrea and Jorge) below.
        assertEquals(2, pick(screen, R.id.txtIdResponsable, "1"));
        assertEquals("Andrea Morales 12 A", text(screen, R.id.lblNombreResponsable) + " " + text(screen, R.id.lblNumeroDeCasa)
                + " " + text(screen, R.id.lblSector));
        assertEquals(2, pick(screen, R.id.txtIdDetalle, "2"));
        assertEquals("Jorge Morales", text(screen, R.id.lblNombreReportadoPor));
        pick(screen, R.id.txtIdTipoAnuncioVisita, "2");
        pick(screen, R.id.txtTipoVisita, "3");
        // After type 3 only the two catalog 8 entries tied to 3 are offered.
        assertEquals(2, pick(screen, R.id.txtIdTipoVisita, "4"));
        assertEquals("Fontanero", text(screen, R.id.lblTipoVisitaRondDescripcion));
        ((EditText) screen.findViewById(R.id.txtObservaciones)).setText("Revisa tuberia");
        screen.findViewById(R.id.btnGrabar).performClick();

        // Saving with a server stores the visit locally and sends it, and the SENT toast then
        // appears.
        TestSupport.waitFor("visit sent", () -> ShadowToast.showedToast(SENT) && idle(screen));
        Visit visit = stored(1);
        assertEquals("1 2 2 3 4 Revisa tuberia", visit.getIdResponsable() + " " + visit.getIdResponsableDetalle() + " " + visit.getIdTipoAnuncioVisita() + " "
                + visit.getTipoVisita() + " " + visit.getIdTipoVisitaRonda() + " " + visit.getObservaciones());
        JSONObject sent = serverGet("", "").getJSONObject(0);
        // The server's number for the visit is written back into the local row.
        assertEquals(sent.getInt("VisitaRonda"), visit.getVisitaRonda());
        assertEquals("No anunciada Servicio tecnico Fontanero", sent.getString("TipoAnuncioVisitaDescripcion") + " "
                + sent.getString("TipoReporteDescripcion") + " " + sent.getString("TipoVisitaRondDescripcion"));
        // After a successful save the screen moves on to the visitors tab, titled "Visitantes",
        // for the saved visit, local id 1.
        assertEquals("Visitantes", screen.getTitle().toString());
        assertEquals("1", text(screen, R.id.lblId));
    }

    @Test
    public void visitWithAnEmptyRequiredFieldIsNotSavedAndAnUnreachableServerKeepsItLocal() throws Exception {
        MactyVisitaTecleo screen = Robolectric.buildActivity(MactyVisitaTecleo.class).setup().get();
        typeVisit(screen, "");
        screen.findViewById(R.id.btnGrabar).performClick();
        // An empty last code stops the save with an error on that field, and the database stays
        // empty.
        assertEquals("Campo requerido", ((EditText) screen.findViewById(R.id.txtIdTipoVisita)).getError().toString());
        assertTrue(db.listVisitas("").isEmpty());

        server.stop();
        typeVisit(screen, "1");
        screen.findViewById(R.id.btnGrabar).performClick();
        TestSupport.waitFor("no answer", () -> showing(NO_ANSWER));
        // Without a server the visit is still saved locally, with VisitaRonda 0 and the
        // description picked up from catalog 8 id 1.
        assertEquals(0, stored(1).getVisitaRonda());
        assertEquals("Familiar o amigo", stored(1).getTipoVisitaRondaDescripcion());
    }

    @Test
    public void visitorsAreAddedAndDeletedWhileLocalAndTransferNeedsAPhotoAndAServer() throws Exception {
        int visit = storeVisit(1, 1);
        MactyVisitaTecleo screen = openVisit(visit, R.id.nav_visita_detalle);
        // A visitor without a name keeps the form open with an error; Cancelar closes it.
        Dialog form = addVisitor(screen, "");
        assertTrue(form.isShowing());
        assertEquals("Campo requerido", ((EditText) form.findViewById(R.id.txtNombreVisitante)).getError().toString());
        form.findViewById(R.id.btnCancelar).performClick();
        addVisitor(screen, "Pedro Lopez");
        assertTrue(showing("Visita Grabada"));
        addVisitor(screen, "Ana Ruiz");
        rows(screen, 3);
        assertEquals("Pedro Lopez", text(row(screen, 0), R.id.lblCVNombreVisitante));
        // Visitors of a visit not yet sent are marked LOCAL and can be deleted.
        assertEquals("LOCAL", text(row(screen, 0), R.id.lblCVTransferido));
        row(screen, 1).findViewById(R.id.btnCVEliminar).performClick();
        rows(screen, 2);
        assertEquals("Pedro Lopez", text(row(screen, 0), R.id.lblCVNombreVisitante));

        screen.findViewById(R.id.btnTransferir).performClick();
        // Sending needs at least one photo of the visit.
        assertTrue(TestSupport.dialogMessage().startsWith("Debe de grabar por lo menos una imagen de la visita."));
        // Comment: the visitor's photos button switches this screen to the photos tab.
        row(screen, 0).findViewById(R.id.btnCVImagenes).performClick(); // the shown list still answers
        TestSupport.waitFor("photos tab", () -> screen.findViewById(R.id.fabCamara) != null && idle(screen));
        tab(screen, R.id.nav_visita_detalle);
        rows(screen, 2);

        VisitImage image = new VisitImage();
        image.setRutaImagen("SeguridadRondas/Visitas/IMG_9.jpg");
        image.setNombreImagen("IMG_9.jpg");
        // A photo row is tied to the first visitor's local id, and a matching JPEG is written into
        // the visits folder.
        image.setIdVisitaDetalle(((VisitDetail) db.listVisitaDetalle(String.valueOf(visit)).get(0)).getId());
        db.insertImagenVisitaRonda(image);
        jpeg(new FileOutputStream(new AppUtils().getVisitasDirectory() + "IMG_9.jpg"));
        server.stop();
        screen.findViewById(R.id.btnTransferir).performClick();
        TestSupport.waitFor("no answer", () -> showing(NO_ANSWER) && idle(screen));
        // With the server stopped, the photo still reaches storage, but the visitor gets no server
        // number and stays LOCAL.
        assertTrue(new File(storage, "Visita/SeguridadRondas/Visitas/IMG_9.jpg").isFile());
        assertEquals(0, ((VisitDetail) db.listVisitaDetalle(String.valueOf(visit)).get(0)).getVisitaDetalleRonda());
        assertEquals("LOCAL", text(row(screen, 0), R.id.lblCVTransferido));
        // A second visit screen is opened so the click below can show that the first screen's list
        // still drives the first screen's tabs.
        MactyVisitaTecleo second = openVisit(storeVisit(3, 4), R.id.nav_visita_detalle); // a second visit's screen, with no visitors
        row(screen, 0).findViewById(R.id.btnCVImagenes).performClick(); // switches this screen's tab, not the second's
        TestSupport.waitFor("this screen's photos tab", () -> screen.findViewById(R.id.fabCamara) != null && idle(screen));
        assertEquals(null, second.findViewById(R.id.fabCamara));
        tab(screen, R.id.nav_visita_detalle);
        // Another screen built after this list; deleting from the old list must still remove its
        // visitor, leaving no rows at all.
        openVisit(storeVisit(3, 4), R.id.nav_visita_detalle); // another screen, built after this one's list
        row(screen, 0).findViewById(R.id.btnCVEliminar).performClick();
        rows(screen, 0);
    }

    @Test
    public void transferReportsAFailedUploadAndKeepsAPhotoThatIsNoImage() throws Exception {
        int visit = storeVisit(1, 1);
        MactyVisitaTecleo screen = openVisit(visit, R.id.nav_visita_detalle);
        addVisitor(screen, "Pedro Lopez");
        VisitImage image = new VisitImage();
        image.setRutaImagen("SeguridadRondas/Visitas/IMG_8.jpg");
        image.setNombreImagen("IMG_8.jpg");
        image.setIdVisitaDetalle(((VisitDetail) db.listVisitaDetalle(String.valueOf(visit)).get(0)).getId());
        db.insertImagenVisitaRonda(image);
        File photo = new File(new AppUtils().getVisitasDirectory() + "IMG_8.jpg");
        // The photo holds plain text bytes, not an image.
        Files.write(photo.toPath(), "no image".getBytes());
        File blocked = new File(storage, "Visita");
        // A plain file named Visita takes the folder's place in storage, so the upload cannot
        // create its path and the transfer reports an upload error.
        assertTrue(blocked.createNewFile()); // the storage can't take the upload
        screen.findViewById(R.id.btnTransferir).performClick();
        TestSupport.waitFor("upload error", () -> idle(screen) && String.valueOf(TestSupport.dialogMessage()).startsWith("Error al Subir archivo"));

        assertTrue(blocked.delete());
        server.stop();
        screen.findViewById(R.id.btnTransferir).performClick();
        TestSupport.waitFor("no answer", () -> showing(NO_ANSWER) && idle(screen));
        // After a failed send the photo file is left byte for byte as it was.
        assertEquals("no image", new String(Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void photoOfAVisitorIsListedZoomedDeletedAndTransferUploadsItWithTheVisitor() throws Exception {
        MactyVisitaTecleo screen = Robolectric.buildActivity(MactyVisitaTecleo.class).setup().get();
        tab(screen, R.id.nav_visita_imagenes);
        // Opening the photos tab with no visitor chosen only shows a warning and keeps the camera
        // hidden.
        assertEquals("Debe de seleccionar un visitante antes de grabar la imagen, favor de verificar", TestSupport.dialogMessage());
        assertFalse(visible(screen, R.id.fabCamara));
        tab(screen, R.id.nav_visita);
        typeVisit(screen, "1");
        screen.findViewById(R.id.btnGrabar).performClick();
        TestSupport.waitFor("visit sent", () -> ShadowToast.showedToast(SENT) && idle(screen));
        int ronda = stored(1).getVisitaRonda();
        addVisitor(screen, "Pedro Lopez");
        rows(screen, 2);
        row(screen, 0).findViewById(R.id.btnCVImagenes).performClick();
        TestSupport.waitFor("photos tab", () -> screen.findViewById(R.id.fabCamara) != null && idle(screen));
        assertTrue(visible(screen, R.id.fabCamara));
        // A cancelled camera result adds no photo; the list stays empty until takePhoto answers
        // RESULT_OK.
        shadowOf(screen).receiveResult(camera(screen).intent, Activity.RESULT_CANCELED, null);
        String first = takePhoto(screen);
        rows(screen, 2);
        assertEquals(first, text(row(screen, 0), R.id.lblCVNombreImagen));
        row(screen, 0).findViewById(R.id.imgvwVisita).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertNotNull(((ImageView) zoom.findViewById(R.id.imgZoom)).getDrawable());
        zoom.dismiss();
        // A local photo can be deleted; the list drops to zero rows before the second photo is
        // taken.
        row(screen, 0).findViewById(R.id.btnCVEliminar).performClick();
        rows(screen, 0);
        String photo = takePhoto(screen);
        rows(screen, 2);

        tab(screen, R.id.nav_visita_detalle);
        rows(screen, 2);
        screen.findViewById(R.id.btnTransferir).performClick();
        // The transfer uploads the photo and sends the visitor. It waits for the photos message
        // and checks that the visit still has its entry date and the same server number.
        TestSupport.waitFor("transfer", () -> showing("Imagenes grabadas correctamente") && idle(screen)
                && stored(1).getFechaIn() != null && stored(1).getVisitaRonda() == ronda);
        // After the transfer the visitor is marked TRANSFERIDO, and deleting and sending are no
        // longer offered.
        TestSupport.waitFor("visitor transferred", () -> "TRANSFERIDO".equals(text(row(screen, 0), R.id.lblCVTransferido)));
        assertFalse(visible(row(screen, 0), R.id.btnCVEliminar));
        assertFalse(visible(screen, R.id.btnTransferir));
        assertTrue(new File(storage, "Visita/SeguridadRondas/Visitas/" + photo).isFile());

        // GetVisitaRonda with only a visit number lists its visitors; with a visitor number as
        // well, it lists that visitor's photos.
        JSONObject visitor = serverGet(String.valueOf(ronda), "").getJSONObject(0);
        assertEquals("Pedro Lopez", visitor.getString("NombreVisitante"));
        JSONObject image = serverGet(String.valueOf(ronda), visitor.getString("VisitaDetalleRonda")).getJSONObject(0);
        assertEquals(photo, image.getString("NombreImgaenVisita"));
        assertEquals("SeguridadRondas/Visitas/" + photo, image.getString("RutaImagen"));
        assertEquals(stored(1).getFechaIn(), serverGet("", "").getJSONObject(0).getString("FechaIN"));
    }

    @Test
    public void serverTabsListTheSentVisitorsAndPhotos() throws Exception {
        // Records are created straight on the server: a visit for house 2, a visitor, and two
        // photos of which only IMG_1 is uploaded.
        String ronda = new JSONArray(call("SetVisitaRonda", "VisitaRonda", "0", "IdCasasFincaSanDiego", "2", "IdCasaHabitanteDetalle", "3",
                "IdTipoAnuncioVisita", "1", "TipoReporte", "1", "IdTipoVisitaRonda", "1")).getJSONObject(0).getString("Exito");
        // The JSON is written with single quotes and turned into double quotes, which avoids
        // escaping.
        String detalle = new JSONArray(call("SetVisitaDetalleRonda", "Modificar", "0", "JSonString", ("[{'Id':'5','VisitaRonda':'"
                + ronda + "','NombreVisitante':'Marta Diaz','DPI':'26','PlacaVehiculo':'M-9','CorrelaivoEntregado':'12'}]")
                .replace('\'', '"'))).getJSONObject(0).getString("VisitaDetalleRonda");
        call("SetImagenVisitaRonda", "Modificar", "0", "JSonString", ("[{'Id':'9','VisitaDetalleRonda':'" + detalle
                + "','NombreImgaenVisita':'IMG_1.jpg','RutaImagen':'SeguridadRondas/Visitas/IMG_1.jpg'},{'Id':'10','VisitaDetalleRonda':'"
                + detalle + "','NombreImgaenVisita':'IMG_2.jpg','RutaImagen':'SeguridadRondas/Visitas/IMG_2.jpg'}]").replace('\'', '"'));
        File uploaded = new File(storage, "Visita/SeguridadRondas/Visitas/IMG_1.jpg");
        uploaded.getParentFile().mkdirs();
        jpeg(new FileOutputStream(uploaded));

        MactyVisita visits = Robolectric.buildActivity(MactyVisita.class).setup().get();
        tab(visits, R.id.navServer);
        rows(visits, 2);
        row(visits, 0).findViewById(R.id.cv).performClick();
        MactyVisitaTecleo screen = Robolectric.buildActivity(MactyVisitaTecleo.class, shadowOf(visits).getNextStartedActivity()).setup().get();
        assertEquals("2", ((EditText) screen.findViewById(R.id.txtIdResponsable)).getText().toString());
        // A visit opened from the server tab is read-only: its house field is disabled and there
        // is no save button.
        assertFalse(screen.findViewById(R.id.txtIdResponsable).isEnabled());
        assertEquals("Carlos Mendez", text(screen, R.id.lblNombreResponsable));
        assertFalse(visible(screen, R.id.btnGrabar));

        tab(screen, R.id.nav_visita_detalle);
        rows(screen, 2);
        assertEquals("Marta Diaz TRANSFERIDO", text(row(screen, 0), R.id.lblCVNombreVisitante) + " " + text(row(screen, 0), R.id.lblCVTransferido));
        assertFalse(visible(screen, R.id.fabAgregar));
        row(screen, 0).findViewById(R.id.btnCVImagenes).performClick();
        TestSupport.waitFor("photos tab", () -> screen.findViewById(R.id.fabCamara) != null);
        // Two photos plus the footer; server photos offer neither deleting nor the camera.
        rows(screen, 3);
        assertEquals("IMG_1.jpg", text(row(screen, 0), R.id.lblCVNombreImagen));
        assertFalse(visible(row(screen, 0), R.id.btnCVEliminar));
        assertFalse(visible(screen, R.id.fabCamara));
        // IMG_1's card reused for IMG_2 (not uploaded) before IMG_1's download answers keeps no IMG_1 load.
        ImageView image = row(screen, 0).findViewById(R.id.imgvwVisita);
        rebind(screen, 0, 0);
        android.graphics.drawable.Drawable shown = image.getDrawable();
        rebind(screen, 0, 1);
        // Rebinding to IMG_2, which was never uploaded, must replace IMG_1's drawable.
        assertTrue(shown != image.getDrawable());
        // Glide.clear cancels any pending load for the view; after the drawable is nulled and the
        // looper has run, nothing sets an image again.
        com.bumptech.glide.Glide.clear(image);
        image.setImageDrawable(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, image.getDrawable());

        server.stop(); // a pull with no server stops the indicator
        android.support.v4.widget.SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
        // The reflective onRefresh skips the gesture, so the indicator is turned on by hand;
        // without a server the screen must turn it off.
        swipe.setRefreshing(true);
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor("no server", () -> "Servidor sin respuesta.\nFavor de volver a intentar".equals(TestSupport.dialogMessage()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void serverTabTellsWhenThereAreNoVisitsOrNoServer() throws Exception {
        MactyVisita visits = Robolectric.buildActivity(MactyVisita.class).setup().get();
        tab(visits, R.id.navServer);
        // An empty server answer shows a toast and no list.
        TestSupport.waitFor("no visits", () -> ShadowToast.showedToast("No se encontraron registros...") && idle(visits));
        server.stop();
        // Switching to the local tab and back to the server tab reloads from the server, which is
        // now stopped.
        tab(visits, R.id.navLocal);
        tab(visits, R.id.navServer);
        TestSupport.waitFor("no server", () -> "Servidor sin respuesta.\nFavor de volver a intentar".equals(TestSupport.dialogMessage()));
        // The no-server dialog is dismissed before the pull, so the second wait looks for the
        // dialog the pull brings.
        ShadowDialog.getLatestDialog().dismiss();
        android.support.v4.widget.SwipeRefreshLayout swipe = visits.findViewById(R.id.swipeRefresh);
        swipe.setRefreshing(true); // a pull: the gesture shows the indicator and calls the listener
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor("no server again", () -> "Servidor sin respuesta.\nFavor de volver a intentar".equals(TestSupport.dialogMessage()));
        assertFalse(swipe.isRefreshing());
    }

    // Helpers.

    private void house(int id, String nombre, String sector, String casa) {
        VisitorRecord record = new VisitorRecord();
        record.setIdResponsable(id);
        record.setNombre(nombre);
        record.setSector(sector);
        record.setNumeroDeCasa(casa);
        db.insertCasaResponsable(record);
    }

    /**
     * A resident of a house; the house id is what lets the picker list only that house's
     * residents.
     */
    private void resident(int id, int house, String nombre) {
        ChoiceOption option = new ChoiceOption();
        option.setIdDetalle(id);
        option.setIdResponsable(house);
        option.setNombre(nombre);
        db.insertCasaResponsableDetalle(option);
    }

    /** A visit saved on the device only (VisitaRonda 0), as VisitManager.saveVisit inserts it. */
    private int storeVisit(int house, int resident) {
        Visit visit = new Visit();
        // The date depends on the house: house 1 gives "2024-05-01 08:00:00", house 3 gives
        // "2024-05-03 08:00:00".
        visit.setFecha("2024-05-0" + house + " 08:00:00");
        visit.setIdResponsable(house);
        visit.setIdResponsableDetalle(resident);
        visit.setIdTipoAnuncioVisita(1);
        visit.setTipoVisita(1);
        visit.setIdTipoVisitaRonda(1);
        // Returns the local id the helper assigns.
        return db.insertVisitaRonda(visit);
    }

    private Visit stored(int id) {
        // The list filtered by one id; the first entry is that visit.
        return (Visit) db.listVisitas(String.valueOf(id)).get(0);
    }

    /** Types the visit form's codes (house 1, resident 2, types 1), the last one given. */
    private static void typeVisit(Activity screen, String last) {
        // The fixed codes pick house 1, resident 2 and type 1 for both types; an empty last code
        // leaves the required field blank.
        String[] codes = {"1", "2", "1", "1", last};
        int[] ids = {R.id.txtIdResponsable, R.id.txtIdDetalle, R.id.txtIdTipoAnuncioVisita, R.id.txtTipoVisita, R.id.txtIdTipoVisita};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(codes[i]);
        }
    }

    /** Touches the field's search icon and taps the picker's row with the code; gives the picker's row count. */
    private static int pick(Activity screen, int fieldId, String code) throws Exception {
        EditText field = screen.findViewById(fieldId);
        // The touch lands 4 px inside the right padding, at half the field's height, where the
        // field takes a touch as a tap on its search icon; the field already has a size because
        // setup laid the screen out.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getWidth() - field.getPaddingRight() - 4,
                field.getHeight() / 2f, 0));
        Dialog picker = null;
        // Of all dialogs shown, the last one still showing that holds a grdDatos list is the
        // picker; if none is found, the next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            picker = dialog.isShowing() && dialog.findViewById(R.id.grdDatos) != null ? dialog : picker;
        }
        RecyclerView list = picker.findViewById(R.id.grdDatos);
        TestSupport.waitFor("picker", () -> idle(screen) && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The last row is the footer, so it is not searched; for two houses plus the footer, rows
        // is 2.
        int rows = list.getAdapter().getItemCount() - 1;
        for (int i = 0; i < rows; i++) {
            if (code.equals(text(row(list, i), R.id.lblCVCodigo))) {
                row(list, i).findViewById(R.id.cv).performClick();
                // Tapping a row closes the picker and writes the code into the field.
                assertFalse(picker.isShowing());
                assertEquals(code, field.getText().toString());
                return rows;
            }
        }
        // Thrown when no row carries the code.
        throw new AssertionError("no code " + code);
    }

    /** MactyVisitaTecleo as a local visit's card opens it, switched to a tab. */
    private static MactyVisitaTecleo openVisit(int id, int item) throws Exception {
        // The same extras a local card sends: offline, the local id, VisitaRonda 0 and a fixed
        // date.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MactyVisitaTecleo.class)
                .putExtra("onLine", false).putExtra("IdRef", id).putExtra("VisitaRonda", 0).putExtra("Fecha", "2024-05-01 08:00:00");
        MactyVisitaTecleo screen = Robolectric.buildActivity(MactyVisitaTecleo.class, intent).setup().get();
        tab(screen, item);
        // The tab's content is inflated when the tab is shown, so waiting for lblId means the tab
        // is present and its loading is done.
        TestSupport.waitFor("tab", () -> screen.findViewById(R.id.lblId) != null && idle(screen));
        return screen;
    }

    /** Fills and saves the visitor dialog of the add button; gives the dialog. */
    private static Dialog addVisitor(Activity screen, String name) throws Exception {
        screen.findViewById(R.id.fabAgregar).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Only the name varies; observations are left empty.
        String[] values = {name, "2500111", "P-123", "77", ""};
        int[] ids = {R.id.txtNombreVisitante, R.id.txtDPI, R.id.txtPlacas, R.id.txtCorrelativoEntregado, R.id.txtObservaciones};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.btnGrabar).performClick();
        TestSupport.waitFor("visitors list", () -> idle(screen));
        return form;
    }

    /** Plays the camera for the camera button: writes a JPEG to the output Uri and answers RESULT_OK; gives the file name. */
    private static String takePhoto(Activity screen) throws Exception {
        ShadowActivity.IntentForResult camera = camera(screen);
        // The camera request carries a content Uri as its output, and the photo is written through
        // the content resolver, as a camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        jpeg(screen.getContentResolver().openOutputStream(output));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The file name is the Uri's last path segment, which the list and the server later show.
        return output.getLastPathSegment();
    }

    /** Taps the camera button; gives the camera request. */
    private static ShadowActivity.IntentForResult camera(Activity screen) {
        screen.findViewById(R.id.fabCamara).performClick();
        // The button starts the camera for a result, and the shadow records that request instead
        // of launching it.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    private static void jpeg(OutputStream out) throws Exception {
        // An 8 by 8 JPEG at quality 90; the stream is closed here, so callers pass a fresh one
        // each time.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** GetVisitaRonda: what the stand-in holds. */
    private static JSONArray serverGet(String visitaRonda, String detalle) throws Exception {
        // Empty strings leave out the visit or visitor filter; with both empty the server returns
        // its visits.
        return new JSONArray(call("GetVisitaRonda", "VisitaRonda", visitaRonda, "VisitaDetalleRonda", detalle));
    }

    /** Calls the stand-in through the app's RondaService as the signed-in user; names and values in pairs. */
    private static String call(String method, String... pairs) {
        AppConfig.getInstance().setMethodName(method);
        // copyOf adds four empty slots, and arraycopy fills them with guard 2001's user and the
        // MD5 of the password. Four pairs become eight names and values and then four parameters.
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 4);
        System.arraycopy(new String[] {"Usuario", "2001", "Identificacion", new AppUtils().md5("ronda123")}, 0, all, pairs.length, 4);
        f[] params = new f[all.length / 2];
        // Each name and value pair becomes one f, given the name, the value and String.class in
        // that order.
        for (int i = 0; i < params.length; i++) {
            params[i] = new f();
            params[i].a(all[2 * i]);
            params[i].b(all[2 * i + 1]);
            params[i].a(String.class);
        }
        return new RondaService().callService(params);
    }

    private static void tab(Activity screen, int item) {
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no progress dialog shows and the screen's list holds this many rows (footer included). */
    private static void rows(Activity screen, int count) throws Exception {
        // The count includes the footer, so a list of two items waits for 3.
        TestSupport.waitFor(count + " rows", () -> idle(screen) && screen.findViewById(R.id.grdDatos) != null
                && ((RecyclerView) screen.findViewById(R.id.grdDatos)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.grdDatos)).getAdapter().getItemCount() == count);
    }

    private static boolean idle(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True when the latest dialog is not a progress dialog or is not showing, and also when
        // there is no dialog at all.
        return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
    }

    /** A dialog with this message is showing. */
    private static boolean showing(String message) {
        // Every dialog shown is checked, not only the latest, because another dialog may have
        // opened above the message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean visible(Object parent, int id) {
        // Throws if the view is missing, instead of reporting it as hidden.
        return view(parent, id).getVisibility() == View.VISIBLE;
    }

    private static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.grdDatos), position);
    }

    /** Binds the card shown at one position to the item at another, as a reused card is bound. */
    private static void rebind(Activity screen, int card, int position) {
        RecyclerView list = screen.findViewById(R.id.grdDatos);
        // The view holder of the card at one position is bound to another item, as RecyclerView
        // does when it reuses a card.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row(screen, card)), position);
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay the list out, so it is measured and laid out at 480 by 4000
        // before a view holder can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position in the message when that row has no view holder.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(Object parent, int id) {
        return ((TextView) view(parent, id)).getText().toString();
    }

    private static View view(Object parent, int id) {
        // Works for both a screen and a single row or dialog view, so one helper serves each kind
        // of lookup.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    }
}
