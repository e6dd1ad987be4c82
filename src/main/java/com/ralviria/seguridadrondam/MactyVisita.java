/*
 * Hosts the visit list screen: a toolbar with a navigation drawer and a bottom bar that swaps in a
 * VisitaListFragment built with isServerTab false or true. onCreate sets up the drawer first,
 * which loads both preference files, fills the header from AppConfig and shows the first list, and
 * then wires the bottom bar. Drawer items go to the home screen, the combo data screen or the
 * visit entry screen, log out, share the APK link or open it for download. Most of these start
 * another activity and finish this one.
 */
package com.ralviria.seguridadrondam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.visita.VisitaListFragment;

public class MactyVisita extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Intent intent;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    View headerView;
    /**
     * Set by the bottom bar and passed to each new list fragment; false until the server tab is
     * picked.
     */
    boolean isServerTab = false;
    AppUtils utils = new AppUtils();
    AppConfig appConfig = AppConfig.getInstance();
    /**
     * Both preference objects are set in setupToolbarAndDrawer and used by logout.
     */
    SharedPreferences loginPrefs;
    SharedPreferences tokenPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_visita);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Loads the preferences logout uses, fills the drawer header and shows the first list
        // before the bottom bar is wired.
        setupToolbarAndDrawer();
        setupBottomNavigation();
    }
    private void shareApp(){
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the APK link as plain text through the system chooser.
        intent.putExtra(Intent.EXTRA_TEXT,appConfig.getApkUrl());
        startActivity(Intent.createChooser(intent, "Compartir " + appConfig.getApkFileName()));
    }
    private void downloadApp(){
        intent = new Intent (Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appConfig.getApkUrl()));
        this.startActivity(intent);
        // The toast appears right after the view intent starts, not when any download ends.
        utils.showToast("Aplicacion descargado correctamente, favor de verificar en sus archivos de descarga e instalarla.",this).show();
    }
    private void setupBottomNavigation(){
        /*Bottom Menu*/
        final BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

                                                           @Override
                                                           public boolean onNavigationItemSelected(MenuItem item) {

                                                               // Every item but navServer selects the non-server
                                                               // list.
                                                               switch (item.getItemId()) {
                                                                   default:
                                                                       isServerTab = false;
                                                                       break;
                                                                   case R.id.navServer:
                                                                       isServerTab = true;
                                                                       break;
                                                               }
                                                               // Each selection replaces the list with a new
                                                               // fragment instance.
                                                               showFragment();
                                                               return true;
                                                           }
                                                       }
        );
    }
    private void logout(){
            // Blanks the login fields and the stored token rather than removing the keys, and sets
            // grabar to true in TokenApi. It then opens MactyLogin and finishes, so Back cannot
            // return here. Any failure is only printed, and the user stays on this screen.
            try {
                /* Limpiamos la información */
                SharedPreferences.Editor userInfo = loginPrefs.edit();
                userInfo.putString("usuario", "");
                userInfo.putString("identificacion", "");
                userInfo.putString("idusuario", "");
                userInfo.putString("iniciales", "");
                userInfo.putString("idrol", "");
                userInfo.putString("nombre", "");
                userInfo.putBoolean("recordar", false);
                userInfo.commit();

                SharedPreferences.Editor tokenInfo = tokenPrefs.edit();
                tokenInfo.putString("token", "");
                tokenInfo.putString("dispositivo", "");
                tokenInfo.putBoolean("grabar", true);
                tokenInfo.commit();

                startActivity(new Intent().setClass(this, MactyLogin.class));
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    private void setupToolbarAndDrawer(){
        // TokenApi is the file the token service writes its token and device id to.
        loginPrefs = getSharedPreferences("Login",MODE_PRIVATE);
        tokenPrefs = getSharedPreferences("TokenApi",MODE_PRIVATE);
        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Visita");
        setSupportActionBar(toolbar);

        // Find our drawer view
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Tie DrawerLayout events to the ActionBarToggle
        drawerLayout.addDrawerListener(drawerToggle);
        // Setup toggle to display hamburger icon with nice animation
        drawerToggle.syncState();
        // Find our navigation view
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps go to this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        loadHeader();
        showFragment();
    }
    
    private void loadHeader(){
        // The header is the drawer's first header view, index 0.
        headerView = navigationView.getHeaderView(0);
        // Espacio para cargar otros elementos personalizados al HEADER del Menu .
        ((TextView)headerView.findViewById(R.id.lblUsuario)).setText(appConfig.getNombre());
        ((TextView)headerView.findViewById(R.id.lblInicialesMenu)).setText(appConfig.getIniciales());
        ((TextView)headerView.findViewById(R.id.lblVersion)).setText(utils.getVersionString(this));
    }
    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, keeps only one list fragment in the container.
        transaction.replace(R.id.fragment_container, VisitaListFragment.newInstance(isServerTab));
        transaction.commit();

    }
    private void goToHome() {

        // Roles "1" and "2" both open MactyPrincipal, and any other role just reloads the list;
        // getIdRol is assumed non-null, as equals is called on it.
        if (appConfig.getIdRol().equals("1")) {
            intent = new Intent().setClass(this, MactyPrincipal.class);
            startActivity(intent);
            finish();
        } else if (appConfig.getIdRol().equals("2")) {
            intent = new Intent().setClass(this, MactyPrincipal.class);
            startActivity(intent);
            finish();
        } else {
            showFragment();
        }
    }
    private void goToMaestro() {
        intent = new Intent().setClass(this, MactyDatosCombo.class);
        // Passes access type 2; its meaning is decided by MactyDatosCombo.
        intent.putExtra("tipoAcceso", 2);
        startActivity(intent);
        finish();
    }
    private void goToVisitaTecleo() {
        intent = new Intent().setClass(this, MactyVisitaTecleo.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.mnuinicio:
                goToHome();
                break;
            case R.id.mnumaestro:
                goToMaestro();
                break;
            case R.id.mnuvisita:
                goToVisitaTecleo();
                break;
            case R.id.mnucerrarsesion:
                // The snackbar is requested before logout finishes this activity.
                utils.showSnackbar("Saliendo del sistema.....",this);
                logout();
                break;
            case R.id.nav_compartir_api:
                shareApp();
                break;
            case R.id.nav_actualizacion:
                downloadApp();
                break;
        }

        // Close the navigation drawer
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped drawer item unhighlighted.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Close the navigation drawer when the back button is pressed
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Keeps the toggle's drawer indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);

    }

}
