/*
 * Shows one of several catalog lists (report types, locations, patrollers, responsables,
 * announcements, visit types) on a single screen with a navigation drawer. The `reportType` field
 * picks the list. A drawer choice sets it, then `updateTitle` sets the toolbar title and calls
 * `loadData`, which builds a fresh adapter and loader over the shared `recyclerMain` and
 * `swipeMain`. Type 4 uses `ResponsibleAdapter` and `CatalogLoader` over `subItems`; the other
 * types use `DatosComboAdapter` and `ComboLoader` over `items`. Tapping a visit type or a
 * responsable opens a dialog that lists a search by the tapped code. Back and home leave for a
 * screen chosen from `accessType` and the session role.
 */
package com.ralviria.seguridadrondam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.adapter.DatosComboAdapter;
import com.ralviria.seguridadrondam.adapter.ResponsibleAdapter;
import com.ralviria.seguridadrondam.loader.CatalogLoader;
import com.ralviria.seguridadrondam.loader.ComboLoader;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.model.VisitorRecord;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;

/**
 * Receives its own adapter and drawer callbacks, so each adapter is built with `this` as its
 * listener.
 */
public class MactyDatosCombo extends AppCompatActivity implements DatosComboAdapter.OnDatoClickListener, NavigationView.OnNavigationItemSelectedListener,
        ResponsibleAdapter.ResponsibleClickListener {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    SwipeRefreshLayout swipeMain;
    RecyclerView recyclerMain;
    DatosComboAdapter mainAdapter;
    /**
     * Shared by the main list and the result dialog: whichever of `loadData` or `setupDialogList`
     * ran last decides which list this loader drives.
     */
    ComboLoader dataLoader;
    ResponsibleAdapter secondaryAdapter;
    CatalogLoader secondaryLoader;

    RecyclerView dialogRecycler;
    SwipeRefreshLayout dialogSwipe;
    /**
     * Built over the same `items` list object that the main adapter receives.
     */
    DatosComboAdapter dialogAdapter;

    Intent intent;

    View headerView;

    AppUtils utils = new AppUtils();
    AppConfig session = AppConfig.getInstance();

    /**
     * List codes used here: 1 Tipos de Reporte, 2 Ubicaciones, 3 Patrulleros, 4 Responsables, 6
     * Anuncios, 7 Tipo Visita; the drawer never sets 5.
     */
    int reportType = 1;
    ArrayList<ReportItem> items = new ArrayList<>();
    ArrayList<VisitorRecord> subItems = new ArrayList<>();

    /**
     * Read from the launching intent; the value 2 sends home navigation to `MactyVisita` instead
     * of the role-based screens.
     */
    int accessType = 1;
    /**
     * Search type for the result dialog only: 8 after a visit type tap, 5 after a responsable tap.
     */
    int selectedType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_datos_combo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Order matters: `setupToolbar` creates the toolbar, drawer, swipe layout and recycler
        // that `setListeners`, `updateTitle` and `setupNavHeader` all use. `readAccessType` runs
        // before any navigation can happen.
        setupToolbar();
        readAccessType();
        setListeners();
        updateTitle();
        setupNavHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_maestro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first. Otherwise it leaves for the home screen. The key is
        // consumed, so onBackPressed does not run for it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else
                navigateToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item, including the drawer toggle, closes an open drawer before the default
        // handling runs.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            navigateToHome();
            // `navigateToHome` has already started the next screen and called `finish`, so the
            // default back handling only completes leaving this activity.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Stays true only for items that switch the list; home and unknown items skip the title
        // change and the reload.
        boolean hasMenuChanged = true;

        switch (item.getItemId()) {
            case R.id.nav_mnu_principal:
                navigateToHome();
                hasMenuChanged = false;
                break;
            case R.id.nav_mnu_tipos_reporte:
                reportType = 1;
                break;
            case R.id.nav_mnu_ubicacion_reporte:
                reportType = 2;
                break;
            case R.id.nav_mnu_responsable:
                reportType = 4;
                break;
            case R.id.nav_mnu_patrulleros:
                reportType = 3;
                break;
            case R.id.nav_mnu_tipo_visita:
                reportType = 7;
                break;
            case R.id.nav_mnu_anuncios:
                reportType = 6;
                break;
            default:
                utils.showToast("Opcion en Mantenimiento", MactyDatosCombo.this).show();
                hasMenuChanged = false;
                break;
        }
        if(hasMenuChanged)
            updateTitle();
        // Runs for every item, including home, where the activity is already finishing.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onItemClick(DatosComboAdapter.DatoHolder holder, int position) {
        // Outside visit types, a tap only shows a toast such as "12-Ronda" for code 12 and
        // description Ronda. A visit type tap instead searches type 8 by its code.
        if (reportType != 7) {
            utils.showToast((mainAdapter.items.get(position).getCodigo() + "-" +
                    mainAdapter.items.get(position).getDescripcion()), MactyDatosCombo.this).show();
        } else {
            selectedType = 8;
            showResultDialog(String.valueOf(mainAdapter.items.get(position).getCodigo()));
        }
    }

    @Override
    public void onResponsibleAction(ResponsibleAdapter.ResponsibleViewHolder holder, int position, int action) {
        // Responsables search type 5 by the clicked IdResponsable.
        selectedType = 5;
        showResultDialog(String.valueOf(secondaryAdapter.items.get(position).getIdResponsable()));
    }

    private void showResultDialog(String codigo) {
        // Not cancelable, so back and outside touches are ignored and only Cancelar closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getWindow().getDecorView().getRootView().getContext());
        builder.setCancelable(false);
        View promptView = getLayoutInflater().inflate(R.layout.content_dato, null);

        // The search starts while the dialog is being built, before it is shown.
        setupDialogList(promptView, codigo);

        builder.setTitle("Resultado de la Busqueda");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(promptView);
        builder.show();
    }

    private void setupDialogList(View view, String codigo) {
        // `content_dato` reuses the main screen's view ids, so lookups must go through the
        // inflated view and not the activity.
        dialogSwipe = view.findViewById(R.id.swipeRefresh);
        dialogRecycler = view.findViewById(R.id.grdDatos);
        dialogRecycler.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        dialogRecycler.setLayoutManager(manager);

        FrameLayout flySearchBar = view.findViewById(R.id.flyBuscador);
        // The dialog shows fixed results, so its filter bar is hidden.
        flySearchBar.setVisibility(View.GONE);

        dialogAdapter = new DatosComboAdapter(items, this, this, reportType);
        // This replaces the activity's `dataLoader`; until `loadData` runs again, the download
        // button's `loadCombos` call goes to this dialog loader.
        dataLoader = new ComboLoader(this, dialogRecycler, dialogSwipe, dialogAdapter);
        // The search uses the type of the clicked item rather than the current list type
        dataLoader.searchCombos(selectedType, codigo);
        ((TextView) view.findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Placeholder only; `updateTitle` in `onCreate` overwrites it for the current type.
        toolbar.setTitle("Claves de Tiempos Perdidos");
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        swipeMain = findViewById(R.id.swipeRefresh);
        recyclerMain = findViewById(R.id.grdDatos);
        recyclerMain.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerMain.setLayoutManager(manager);

        // Replaced by `loadData` during `onCreate`, which builds a new adapter for the current
        // type.
        mainAdapter = new DatosComboAdapter(items, this, this, reportType);
        dataLoader = new ComboLoader(this, recyclerMain, swipeMain, mainAdapter);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void readAccessType() {
        Bundle dataAccess = getIntent().getExtras();
        if (dataAccess != null) {
            // When any extras exist, `tipoAcceso` must hold an `Integer`, which the cast unboxes.
            // Without extras, `accessType` keeps its default of 1.
            accessType = (int) dataAccess.get("tipoAcceso");
        }
    }

    private void updateTitle() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // There is no case for 5 and no default, so an unlisted type keeps the previous title but
        // still reloads.
        switch (reportType) {
            case 1:
                toolbar.setTitle("Tipos de Reporte");
                break;
            case 2:
                toolbar.setTitle("Ubicaciones");
                break;
            case 3:
                toolbar.setTitle("Patrulleros");
                break;
            case 4:
                toolbar.setTitle("Responsables");
                break;
            case 6:
                toolbar.setTitle("Anuncios");
                break;
            case 7:
                toolbar.setTitle("Tipo Visita");
                break;
        }
        loadData();
    }

    private void setupNavHeader() {
        headerView = navigationView.getHeaderView(0);
        ((TextView) headerView.findViewById(R.id.lblInicialesMenu)).setText(session.getIniciales());
        ((TextView) headerView.findViewById(R.id.lblVersion)).setText(utils.getVersionString((Context) MactyDatosCombo.this));
    }

    private void setListeners() {
        swipeMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh re-queries the current type with an empty code and does not
                // download again.
                loadData();
            }
        });

        ((FloatingActionButton) findViewById(R.id.fabDowload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the catalog for the current type first, then rebuilds the visible
                // list.
                reloadData();
                loadData();
            }
        });

        ((ImageView) findViewById(R.id.imgvwbuscador)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the search box. Hiding it swaps the icon back and clears the query text;
                // showing it focuses the box for typing.
                if (((SearchView) MactyDatosCombo.this.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView) MactyDatosCombo.this.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) v).setImageResource(R.drawable.buscar);
                    ((SearchView) MactyDatosCombo.this.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) MactyDatosCombo.this.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) v).setImageResource(R.drawable.cancel);
                    ((SearchView) MactyDatosCombo.this.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        ((SearchView) findViewById(R.id.txtBuscador)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // False leaves submit handling to the SearchView itself; filtering happens as the
                // text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query goes to whichever adapter is on screen. `reportType` becomes 4 only
                // through the drawer, which reloads and so creates `secondaryAdapter` before any
                // filtering.
                if (reportType != 4)
                    mainAdapter.getFilter().filter(newText);
                else
                    secondaryAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void loadData() {
        // Type 4 (Responsables) has its own adapter and loader
        if (reportType != 4) {
            // A new adapter per load carries the current `reportType`; the same `items` list
            // object is passed each time.
            mainAdapter = new DatosComboAdapter(items, this, this, reportType);
            dataLoader = new ComboLoader(this, recyclerMain, swipeMain, mainAdapter);
            dataLoader.searchCombos(reportType, "");
        } else {
            secondaryAdapter = new ResponsibleAdapter(subItems, this, this);
            secondaryLoader = new CatalogLoader(this, recyclerMain, swipeMain, secondaryAdapter);
            secondaryLoader.loadList();
        }

        ((TextView) findViewById(R.id.lblFechaActualizacion)).setText(utils.getCurrentDateTime());
    }

    /**
     * For Responsables, the responsables catalog is downloaded as well, before loadCombos(4).
     */
    private void reloadData() {
        if (reportType == 4) {
            secondaryLoader = new CatalogLoader(this);
            secondaryLoader.loadResponsables();
        }
        // Runs for every type, including 4, after the responsables download.
        dataLoader.loadCombos(reportType);
    }

    private void navigateToHome() {
        // Visitor access always goes to `MactyVisita`. Otherwise roles "1" and "2" go to
        // `MactyPrincipal` when no listed user id is set (empty or null), and to `MactyDetalle`
        // when one is set. For example, role "2" with an empty id goes to `MactyPrincipal`; role
        // "3" always goes to `MactyDetalle`.
        if (accessType == 2) {
            intent = new Intent().setClass(this, MactyVisita.class);
        } else if (session.getIdRol().equals("1") || session.getIdRol().equals("2")) {
            if ("".equals(session.getListedUserId()) || session.getListedUserId() == null) {
                intent = new Intent().setClass(this, MactyPrincipal.class);
            } else {
                intent = new Intent().setClass(this, MactyDetalle.class);
            }
        } else {
            intent = new Intent().setClass(this, MactyDetalle.class);
        }
        startActivity(intent);
        // Finishing removes this screen, so back from the next screen does not return here.
        finish();
    }
}
