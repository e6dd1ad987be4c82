/*
 * Shows the list of users loaded by UserListLoader into a RecyclerView, with pull-to-refresh, a
 * text filter and a navigation drawer that opens the other screens. Row actions from UserAdapter
 * and drawer items both end in methods that start another activity, and most of those also finish
 * this one. The session object from AppConfig.getInstance() supplies the signed-in user's name,
 * initials, id and APK details, and openDetalle writes the chosen user into it. logout clears the
 * "Login" and "TokenApi" preferences that MactyLogin writes and returns to it.
 */
package com.ralviria.seguridadrondam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.adapter.UserAdapter;
import com.ralviria.seguridadrondam.loader.UserListLoader;
import com.ralviria.seguridadrondam.model.SecurityUser;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;

/**
 * Registered as the row listener of every UserAdapter it creates and as the drawer's item
 * listener.
 */
public class MactyPrincipal extends AppCompatActivity implements UserAdapter.UserClickListener, NavigationView.OnNavigationItemSelectedListener {
    // Atributos
    ArrayList<SecurityUser> users = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    Intent intent;
    //Atributos de las preferencias compartidas
    SharedPreferences loginPrefs;
    SharedPreferences tokenPrefs;
    //Atributos de la vista
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    SwipeRefreshLayout refreshLayout;
    Toolbar toolbar;
    //Atributos de los layout
    View headerView;
    RecyclerView recyclerView;
    //Almacenar la session del usuario
    AppConfig session = AppConfig.getInstance();
    // Adaptador
    UserAdapter adapter;
    //Clase AppUtils
    AppUtils utils = new AppUtils();
    private void openTecleo() {
        intent = new Intent().setClass(this, MactyTecleoRonda.class);
        startActivity(intent);
        finish();
    }
    /**
     * Passes the chosen user only as intent extras; unlike openDetalle, it leaves the session's
     * listed user untouched.
     */
    private void openAsignacion(String userCode, String id) {
        intent = new Intent().setClass(this, MactyAsignacionRonda.class);
        intent.putExtra("asignadoa", userCode);
        intent.putExtra("idusuario", id);
        startActivity(intent);
        finish();
    }
    private void openDetalle(String userCode, String id) {
        // Stored in the session as well as in the extras, so the detail screen can read the user
        // from either.
        session.setListedUserId(id);
        session.setListedUserCode(userCode);
        intent = new Intent().setClass(this, MactyDetalle.class);
        intent.putExtra("asignadoa", userCode);
        intent.putExtra("idusuario", id);
        startActivity(intent);
        finish();
    }
    /**
     * Hiding clears the query; since setQuery fires onQueryTextChange, the adapter is filtered
     * with an empty string, and passing false avoids a submit.
     */
    private void toggleSearch(boolean show) {
        if (show) {
            ((LinearLayout) findViewById(R.id.llyFilter)).setVisibility(View.VISIBLE);
            ((SearchView) findViewById(R.id.txtBuscador)).requestFocus();
            ((ImageView) findViewById(R.id.imgvwBuscador)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) findViewById(R.id.llyFilter)).setVisibility(View.GONE);
            ((SearchView) findViewById(R.id.txtBuscador)).setQuery("", false);
            ((ImageView) findViewById(R.id.imgvwBuscador)).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shares the APK URL as plain text through a system chooser; unlike the other navigation
     * methods, this activity stays open.
     */
    private void shareApp() {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, session.getApkUrl());
        startActivity(Intent.createChooser(intent, "Compartir " + session.getApkFileName()));
    }
    //Actualizar
    private void openUpdate(){
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(session.getApkUrl()));
        startActivity(intent);
        // Shown as soon as the view intent is started, without waiting for any download.
        utils.createMessageDialog("Aplicacion descargado correctamente, favor de verificar en sus archivos de descarga e instalarla.",
                this).show();
    }
    //Botones y eventos
    private void bindListeners(){
        ((FloatingActionButton) findViewById(R.id.fabCamara)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTecleo();
            }
        });
        // Each pull reloads through loadUsers, which replaces the adapter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers();

            }
        });
        ((ImageView) findViewById(R.id.imgvwBuscador)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch(true);
            }
        });
        ((ImageView) findViewById(R.id.imgvwCerrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch(false);
            }
        });
        ((SearchView) findViewById(R.id.txtBuscador)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on every text change instead.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter most recently created by loadUsers.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void loadUsers() {
        // 0 is RecyclerView.TOUCH_SLOP_DEFAULT.
        recyclerView.setScrollingTouchSlop(0);
        adapter = new UserAdapter(users, this, this);
        // The loader gets the RecyclerView and SwipeRefreshLayout along with the adapter; the date
        // label is stamped right after the loader is called.
        new UserListLoader(this, recyclerView, refreshLayout, adapter).loadUsers();
        ((TextView) findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
    }

    /**
     * Empties every key MactyLogin saves and sets recordar to false, so MactyLogin's onCreate
     * finds no remembered login and does not sign in automatically.
     */
    private void logout() {
        //Limpiar y salir a la pantalla de login
        try {
            //Limpiar la preferencia login
            SharedPreferences.Editor edit = loginPrefs.edit();
            edit.putString("usuario","");
            edit.putString("identificacion","");
            edit.putString("idusuario","");
            edit.putString("iniciales","");
            edit.putString("idrol","");
            edit.putString("nombre","");
            edit.putBoolean("recordar",false);
            edit.commit();
            //Limpiar la preferencia token
            SharedPreferences.Editor edit1 = tokenPrefs.edit();
            // The stored FCM token and device id are emptied, and grabar is set to true.
            edit1.putString("token","");
            edit1.putString("dispositivo","");
            edit1.putBoolean("grabar",true);
            edit1.commit();
            // Reached only if both commits ran without throwing; on an exception the stack trace
            // is printed and the user stays here.
            startActivity(new Intent().setClass(this, MactyLogin.class));
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Must run before bindListeners, fillNavHeader and loadUsers, which use the refreshLayout,
     * navigationView and recyclerView assigned here.
     */
    private void initViews() {
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        tokenPrefs = getSharedPreferences("TokenApi", MODE_PRIVATE);
        //Initializating Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Usuarios Ronda");
        setSupportActionBar(toolbar);
        //Initializing DrawerLayout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home icon with open and close descriptions; syncState
        // draws the icon for the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {};
        //Para el menu lateral
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        //Menu items
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.grdDatos);
        // Lets the RecyclerView skip re-measuring itself when the adapter's content changes.
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((ImageView) findViewById(R.id.imgvwBuscador)).setVisibility(View.VISIBLE);
    }
    // Fill Nav Header
    private void fillNavHeader() {
        // Fills the drawer's first header view with the session's name and initials and the app
        // version.
        headerView  = navigationView.getHeaderView(0);
        ((TextView)headerView.findViewById(R.id.lblUsuario)).setText(session.getNombre());
        ((TextView)headerView.findViewById(R.id.lblInicialesMenu)).setText(session.getIniciales());
        ((TextView)headerView.findViewById(R.id.lblVersion)).setText(utils.getVersionString(this));
    }
    private void openDatosCombo(){
        intent = new Intent().setClass(this, MactyDatosCombo.class);
        startActivity(intent);
        finish();
    }
    private void openTecleoInterno(){
        intent = new Intent().setClass(this, MactyTecleoRondasInternas.class);
        startActivity(intent);
        finish();
    }
    private void openVisita(){
        intent = new Intent().setClass(this, MactyVisita.class);
        startActivity(intent);
        finish();
    }
    /**
     * id is used as a position in adapter.items. Action 1 opens the detail screen and action 2 the
     * assignment screen for that row's user, passing its user name and its id converted with
     * String.valueOf. Any other action is ignored.
     */
    @Override
    public void onUserAction(UserAdapter.UserViewHolder holder, int id, int action) {
        // 1: ver detalle, 2: asignar
        switch (action) {
            case 1:
                openDetalle(adapter.items.get(id).getUserName(),String.valueOf(adapter.items.get(id).getId()));
                break;
            case 2:
                openAsignacion(adapter.items.get(id).getUserName(),String.valueOf(adapter.items.get(id).getId()));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch(id){
            case R.id.mnureporteronda:
                openTecleo();
                break;
            case R.id.mnureporterondainterno:
                openTecleoInterno();
                break;
            case R.id.mnuvisita:
                openVisita();
                break;
            case R.id.mnuasignacionreporte:
                openAsignacion(session.getUsuario(),session.getIdUsuario());
                break;
            case R.id.mnumaestro:
                openDatosCombo();
                break;
            case R.id.mnucerrarsesion:
                // logout finishes this activity; the snackbar and the drawer close below still run
                // on it afterwards.
                logout();
                utils.showSnackbar("Saliendo del sistema.....", this);
                break;
            case R.id.mnuinicio:
                loadUsers();
                break;
            case R.id.nav_actualizacion:
                openUpdate();
                break;
            case R.id.nav_compartir_api:
                shareApp();
                break;
            default:
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }
    // Override methods for AppCompatActivity
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the drawer toggle in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    // Override methods for Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_principal);
        //Orientacion de vista
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        bindListeners();
        fillNavHeader();
        loadUsers();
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
        // Lets the toggle consume taps on the toolbar's drawer icon.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the toggle after the activity's state is restored, so the icon matches a drawer
        // restored as open.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }
}
