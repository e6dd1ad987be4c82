/*
 * Runs a three-tab flow for one visit: the visit, its visitors, and the images of one chosen
 * visitor, with currentTab choosing the fragment that fills the container. The visit id, round,
 * date and online flag are read from the launching intent, and the visit tab is shown first. The
 * fragments report back through the SaveListener and Saver callbacks: saving the visit stores the
 * returned Visit and moves to visitors, and saving a visitor records its ids as string refs and
 * moves to images. Back, from the action bar or the key, returns to MactyVisita.
 */
package com.ralviria.seguridadrondam;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.model.VisitDetail;
import com.ralviria.seguridadrondam.visita.VisitaDetailFragment;
import com.ralviria.seguridadrondam.visita.VisitaFragment;
import com.ralviria.seguridadrondam.visita.VisitaImagenesFragment;

public class MactyVisitaTecleo extends AppCompatActivity
        implements VisitaFragment.SaveListener, VisitaDetailFragment.Saver {

    /**
     * 1 is the visit, 2 the visitors, 3 the images; any value other than 2 or 3 shows the visit
     * tab.
     */
    int currentTab=1;
    /**
     * Filled from the intent extras at start and replaced as a whole by onSave.
     */
    Visit ronda;
    Intent intent;
    /** Detail picked on the visitors tab; "" until one is, so the images tab asks for one first. */
    String visitaRef = "";
    /**
     * visitaRondaRef, visitaDetalleRef and idVisitaRef are null until save runs; the tab listener
     * resets the first two to "" but never clears idVisitaRef.
     */
    String visitaRondaRef;
    String visitaDetalleRef;
    String idVisitaRef;
    /**
     * Read from the intent and passed unchanged to every fragment.
     */
    boolean onLine = false;
    private void setupNavigation(){
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

                                                           @Override
                                                           public boolean onNavigationItemSelected(MenuItem item) {

                                                               switch (item.getItemId()) {
                                                                   // Opening visitors, or going back to the visit,
                                                                   // clears the visit and server refs. Only the
                                                                   // images tab keeps them.
                                                                   case R.id.nav_visita_detalle:
                                                                       currentTab = 2;
                                                                       visitaRef = "";
                                                                       visitaRondaRef = "";
                                                                       visitaDetalleRef = "";
                                                                       break;
                                                                   case R.id.nav_visita_imagenes:
                                                                       currentTab = 3;
                                                                       break;
                                                                   default:
                                                                       visitaRef = "";
                                                                       visitaRondaRef = "";
                                                                       visitaDetalleRef = "";
                                                                       currentTab = 1;

                                                                       break;
                                                               }
                                                               // Runs for user taps and for setSelectedItemId in
                                                               // the save callbacks, so tab switching and clearing
                                                               // the refs happen in one place.
                                                               showCurrentFragment();
                                                               return true;
                                                           }
                                                       }
        );
    }
    private void initRonda () {
        // Gives readExtras an object to fill, and gives the visit tab one even when no extras are
        // sent.
        ronda = new Visit();

    }
    private void readExtras () {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // onLine must be present whenever any extras exist, since a missing key yields null
            // and unboxing it throws.
            onLine = (Boolean) extras.get("onLine");
            ronda.setId((Integer) extras.get("IdRef"));
            ronda.setVisitaRonda((Integer) extras.get("VisitaRonda"));
            ronda.setFecha((String) extras.get("Fecha"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_visita_tecleo);
       /* * Habilitamos en el Actionbar el boton de Atras.*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* * Deshabilitamos la orientacion landscape (Horizontal)*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Visita");
        initRonda();

        // The listener is set before the first fragment shows, and readExtras has to run after
        // initRonda because it writes into ronda.
        setupNavigation();
        readExtras();
        showCurrentFragment();
    }

    @Override
    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);
        // Hooks each attached visit or visitor fragment back to this activity, so their saves
        // drive the tab changes.
        if (f instanceof VisitaFragment) {
            ((VisitaFragment)f).setSaveListener(this);
        }
        if (f instanceof VisitaDetailFragment) {
            ((VisitaDetailFragment)f).setSaver(this);
        }
    }

    private void showCurrentFragment(){
        FragmentTransaction transaction;
        Fragment fragment;
        switch (currentTab){
            case 2:
                setTitle("Visitantes");
                transaction = getSupportFragmentManager().beginTransaction();
                // Id and visitaRonda are passed as strings here, but as numbers to
                // VisitaFragment.
                fragment = VisitaDetailFragment.newInstance(String.valueOf(ronda.getId()),ronda.getFecha(),String.valueOf(ronda.getVisitaRonda()),onLine);
                break;
            case 3:
                setTitle("Imagenes Visita");
                transaction = getSupportFragmentManager().beginTransaction();
                // These refs come from the last visitor save; if the images tab is opened first
                // they are still "" or null, and idVisitaRef may hold an earlier visitor's id.
                fragment = VisitaImagenesFragment.newInstance(
                        idVisitaRef,
                        visitaRef,
                        ronda.getFecha(),
                        visitaRondaRef,
                        visitaDetalleRef, onLine);
                break;
            default:
                setTitle("Visita");
                transaction = getSupportFragmentManager().beginTransaction();
                fragment = VisitaFragment.newInstance(ronda.getId(),ronda.getVisitaRonda(),onLine);
                break;
        }
        // replace keeps a single fragment in the container after each tab switch.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
    // El boton Atras de la ActionBar regresa a MactyVisita.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void backToMenu(){
        intent = new Intent().setClass(this, MactyVisita.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // After backToMenu has started MactyVisita and finished this activity, the key
                // still falls through to the default handling.
                backToMenu();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSave(Visit ronda) {
        // Takes the saved visit so the visitors tab gets its id, date and round.
        this.ronda = ronda;
        // Selecting the item runs the tab listener, which also sets tab 2, clears the refs and
        // shows the visitors fragment.
        currentTab = 2;
        ((BottomNavigationView) findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_visita_detalle);
    }

    @Override
    public void save(VisitDetail visitDetail) {
        // Keeps the chosen visitor's ids as text, the form VisitaImagenesFragment.newInstance
        // takes them in.
        visitaRef = String.valueOf(visitDetail.getId());
        visitaRondaRef = String.valueOf(visitDetail.getVisitaRonda());
        visitaDetalleRef = String.valueOf(visitDetail.getVisitaDetalleRonda());
        idVisitaRef = String.valueOf(visitDetail.getIdVisita());
        // The images item is the one tab that leaves these refs in place.
        currentTab = 3;
        ((BottomNavigationView) findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_visita_imagenes);
    }
}
