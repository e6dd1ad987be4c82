/*
 * Shows a form for one patrol visit, fills it from a stored record or from the session's current
 * visit, and stores the result. onCreate reads the three arguments, then onViewCreated calls
 * loadData to bind the form and setupTouchListeners to wire the pickers and the save button. Each
 * picker sets targetField, and sometimes pendingValue, before opening showSelectionDialog;
 * onItemClick later writes the chosen code and description and resets that shared state.
 * saveVisita checks the required fields, builds a new Visit from the form, stores it through
 * VisitManager and hands it to the SaveListener.
 */
package com.ralviria.seguridadrondam.visita;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.adapter.DatosComboAdapter;
import com.ralviria.seguridadrondam.listeners.DrawableTouchListener;
import com.ralviria.seguridadrondam.loader.CatalogLoader;
import com.ralviria.seguridadrondam.loader.ComboLoader;
import com.ralviria.seguridadrondam.loader.VisitManager;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.model.Session;
import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.model.VisitorRecord;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;

/**
 * Acts as the click listener for every selection dialog it opens, so onItemClick must work out
 * from targetField which form field the chosen row belongs to.
 */
public class VisitaFragment extends Fragment  implements DatosComboAdapter.OnDatoClickListener {

    /**
     * Each instance keeps its own listener, set by the host when the fragment attaches. It must be
     * set before the save button is pressed, since saveVisita calls it with no check.
     */
    private SaveListener saveListener;
    /**
     * Id of a stored visit to show. 0 means a new record, and then saveVisita stamps the current
     * date on it. The id is read from the "Id" argument and defaults to 0 when the key is absent.
     */
    private Integer registroId = 0;
    /**
     * Used only when registroId is 0. A positive value makes loadData fill the form from the
     * session visit and lock it.
     */
    private Integer visitaRonda = 0;
    /**
     * When true, loadData hides the save button whatever the visit holds.
     */
    private Boolean onLine = false;
    /**
     * The field the open selection dialog will fill. setupViews sets it on each open, and
     * onItemClick clears it to null after use.
     */
    EditText targetEdit;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    AlertDialog searchDialog;

    View rootView;

    ComboLoader refresher;
    DatosComboAdapter adapter;
    VisitorRecord responsable;
    Visit visita;
    /**
     * The same list is handed to every new DatosComboAdapter, so all dialogs share this one
     * ArrayList instance.
     */
    ArrayList<ReportItem> items = new ArrayList<>();
    /**
     * Picker code for the open dialog: 4 responsable, 5 detalle, 6 tipo anuncio, 7 tipo visita, 8
     * tipo visita ronda. It is 0 while no dialog is open.
     */
    int targetField = 0;

    /**
     * Value from another field that filters the catalog search for codes 5 and 8. It is ""
     * otherwise and is reset when the dialog closes.
     */
    String pendingValue = "";

    VisitManager visitaRepository;
    CatalogLoader responsableRepository;
    AppUtils validator;

    /**
     * The keys "Id", "Visita" and "onLine" must match those read in onCreate(Bundle). The Integer and
     * Boolean parameters are unboxed, so a null argument throws NullPointerException.
     */
    public static VisitaFragment newInstance(Integer id, Integer visita, Boolean online) {
        VisitaFragment f = new VisitaFragment();
        Bundle args = new Bundle();
        args.putInt("Id", id);
        args.putInt("Visita", visita);
        args.putBoolean("onLine", online);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragm_visita_tecleo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView must be stored before loadData and setupTouchListeners, since both look up
        // every widget through it. loadData also creates validator, which setupViews and
        // validateFields need later.
        super.onViewCreated(view, savedInstanceState);
        rootView=view;
        loadData();
        setupTouchListeners();

    }

    /**
     * Builds a fresh adapter and ComboLoader each time a dialog opens, bound to that dialog's own
     * views. targetField must already hold the picker code, because both the adapter and the
     * search read it here.
     */
    private void setupViews(View root, EditText targetEdit) {
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        recyclerView = root.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DatosComboAdapter(items, getActivity(), this, targetField);
        refresher = new ComboLoader(root.getContext(), recyclerView, swipeRefresh, adapter);
        this.targetEdit = targetEdit;

        // Loads the catalog for the current code. Example: with targetField 5 and txtIdResponsable
        // holding "12", this runs searchCombos(5, "12").
        refresher.searchCombos(targetField, pendingValue);

        TextView lblFechaActualizacion = root.findViewById(R.id.lblFechaActualizacion);
        // The label shows the time the dialog was opened, not a time taken from the loaded data.
        lblFechaActualizacion.setText(validator.getCurrentDateTime());

    }

    /**
     * The dialog is not cancelable, so it closes only through Cancel or through a row click in
     * onItemClick. Both paths reset targetField and pendingValue.
     */
    private void showSelectionDialog(EditText targetEdit) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        // The view is inflated without a parent because the dialog supplies its own container once
        // setView is called.
        final View root = getLayoutInflater().inflate(R.layout.content_dato, null);
        setupViews(root, targetEdit);
        setupSearch(root);

        builder.setTitle("Seleccione El Registro A Usar");

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also clears the target field's text, so any earlier code in that field is
                // lost, while its description label keeps its old text.
                VisitaFragment.this.targetEdit.setText("");
                targetField = 0;
                pendingValue = "";
                dialog.dismiss();
            }
        });

        builder.setView(root);
        // The shown dialog is kept so onItemClick can dismiss it once a row is chosen.
        searchDialog = builder.show();
    }

    @Override
    public void onItemClick(DatosComboAdapter.DatoHolder holder, int position) {

        // The position is read against adapter.items, not the fragment's items field. The chosen
        // row's code goes into whichever field opened the dialog.
        targetEdit.setText(adapter.items.get(position).getCode());
        switch (targetField) {
            case 4:
                responsable = new VisitorRecord();
                responsableRepository = new CatalogLoader(getActivity());
                // For code 4 the responsable is looked up by the chosen code, and its nombre,
                // numeroDeCasa and sector fill the three responsable labels.
                responsable = responsableRepository.findResponsable(targetEdit.getText().toString());
                ((TextView) rootView.findViewById(R.id.lblNombreResponsable)).setText(responsable.getNombre());
                ((TextView) rootView.findViewById(R.id.lblNumeroDeCasa)).setText(responsable.getNumeroDeCasa());
                ((TextView) rootView.findViewById(R.id.lblSector)).setText(responsable.getSector());
                break;
            // Codes 5 to 8 copy the clicked row's own description into the label that matches the
            // field. Any other code writes only the code.
            case 5:
                ((TextView) rootView.findViewById(R.id.lblNombreReportadoPor)).setText(adapter.items.get(position).getDescription());
                break;
            case 6:
                ((TextView) rootView.findViewById(R.id.lblTipoAnunsioDescripcion)).setText(adapter.items.get(position).getDescription());
                break;
            case 7:
                ((TextView) rootView.findViewById(R.id.lblTipoVisitaDescripcion)).setText(adapter.items.get(position).getDescription());
                break;
            case 8:
                ((TextView) rootView.findViewById(R.id.lblTipoVisitaRondDescripcion)).setText(adapter.items.get(position).getDescription());
                break;

        }
        // Resetting here means the next picker must set targetField and pendingValue again before
        // it opens a dialog.
        targetField = 0;
        pendingValue = "";
        targetEdit = null;
        searchDialog.dismiss();

    }

    /**
     * Wires the search icon and the search box of one dialog's root. Typing filters the current
     * adapter's list.
     */
    private void setupSearch(final View root) {
        ImageView imgwSearch = root.findViewById(R.id.imgvwbuscador);
        imgwSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchView txtSearch = root.findViewById(R.id.txtBuscador);
                // The icon toggles the search box. Hiding it also clears the query, and the false
                // argument means the cleared query is not submitted.
                if (txtSearch.getVisibility() == View.VISIBLE) {
                    ((SearchView) root.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) view).setImageResource(R.drawable.buscar);
                    ((SearchView) root.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) root.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.cancel);
                    ((SearchView) root.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        SearchView txtSearch = root.findViewById(R.id.txtBuscador);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters the adapter. Returning false leaves the SearchView's
                // default handling in place.
                VisitaFragment.this.adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    /**
     * Wires the five picker fields and the save button. Each picker stores its code in targetField
     * before opening the dialog, since setupViews reads that code.
     */
    private void setupTouchListeners(){

        EditText txtIdResponsable = ((EditText) rootView.findViewById(R.id.txtIdResponsable));
        txtIdResponsable.setOnTouchListener(new DrawableTouchListener.Right(txtIdResponsable) {
            @Override
            public boolean onDrawableTouched() {
                targetField = 4;
                showSelectionDialog((EditText) rootView.findViewById(R.id.txtIdResponsable));
                return true;
            }
        });

        EditText txtIdDetalle = rootView.findViewById(R.id.txtIdDetalle);
        txtIdDetalle.setOnTouchListener(new DrawableTouchListener.Right(txtIdDetalle) {
            @Override
            public boolean onDrawableTouched() {
                targetField = 5;
                // The detalle list is searched with the responsable code currently in
                // txtIdResponsable, so an empty responsable field passes "".
                pendingValue = ((EditText) rootView.findViewById(R.id.txtIdResponsable)).getText().toString();
                showSelectionDialog((EditText) rootView.findViewById(R.id.txtIdDetalle));
                return true;
            }
        });

        EditText txtIdTipoAnuncioVisita = rootView.findViewById(R.id.txtIdTipoAnuncioVisita);
        txtIdTipoAnuncioVisita.setOnTouchListener(new DrawableTouchListener.Right(txtIdTipoAnuncioVisita) {
            @Override
            public boolean onDrawableTouched() {
                targetField = 6;
                showSelectionDialog((EditText) rootView.findViewById(R.id.txtIdTipoAnuncioVisita));
                return true;
            }
        });

        EditText txtTipoVisita = rootView.findViewById(R.id.txtTipoVisita);
        txtTipoVisita.setOnTouchListener(new DrawableTouchListener.Right(txtTipoVisita) {
            @Override
            public boolean onDrawableTouched() {
                targetField = 7;
                showSelectionDialog((EditText) rootView.findViewById(R.id.txtTipoVisita));
                return true;
            }
        });

        EditText txtIdTipoVisita = rootView.findViewById(R.id.txtIdTipoVisita);
        txtIdTipoVisita.setOnTouchListener(new DrawableTouchListener.Right(txtIdTipoVisita) {
            @Override
            public boolean onDrawableTouched() {
                targetField = 8;
                // The tipo visita ronda list is searched with the code currently in txtTipoVisita.
                pendingValue = ((EditText) rootView.findViewById(R.id.txtTipoVisita)).getText().toString();
                showSelectionDialog((EditText) rootView.findViewById(R.id.txtIdTipoVisita));
                return true;
            }
        });

        Button btnGrabar = rootView.findViewById(R.id.btnGrabar);
        // Saving goes through saveVisita, which does nothing unless validateFields passes.
        btnGrabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVisita();
            }
        });

    }

    public void setSaveListener(SaveListener sListener) {
        saveListener = sListener;
    }

    /**
     * Bundle.getInt and getBoolean return 0 and false for missing keys. Without arguments the
     * fields keep their initial 0, 0 and false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            registroId = getArguments().getInt("Id");
            visitaRonda = getArguments().getInt("Visita");
            onLine = getArguments().getBoolean("onLine");
        }

    }

    /**
     * Looks the record up by registroId as a string and copies its ids, names and descriptions
     * into the form. Unlike bindSessionVisita, it leaves every field editable.
     */
    private void bindVisita() {
        visita = new Visit();
        visitaRepository = new VisitManager(getActivity());
        visita = visitaRepository.findVisit(String.valueOf(registroId));

        ((EditText) rootView.findViewById(R.id.txtIdResponsable)).setText(String.valueOf(visita.getIdResponsable()));
        ((EditText) rootView.findViewById(R.id.txtIdDetalle)).setText(String.valueOf(visita.getIdResponsableDetalle()));
        ((TextView) rootView.findViewById(R.id.lblNombreResponsable)).setText(visita.getNombreResponsable());
        ((TextView) rootView.findViewById(R.id.lblNumeroDeCasa)).setText(visita.getNumeroDeCasa());
        ((TextView) rootView.findViewById(R.id.lblSector)).setText(visita.getSector());

        ((TextView) rootView.findViewById(R.id.lblNombreReportadoPor)).setText(visita.getNombreSolicitante());
        ((EditText) rootView.findViewById(R.id.txtIdTipoAnuncioVisita)).setText(String.valueOf(visita.getIdTipoAnuncioVisita()));
        ((TextView) rootView.findViewById(R.id.lblTipoAnunsioDescripcion)).setText(visita.getTipoAnuncioVisitaDescripcion());
        ((EditText) rootView.findViewById(R.id.txtTipoVisita)).setText(String.valueOf(visita.getTipoVisita()));
        ((TextView) rootView.findViewById(R.id.lblTipoVisitaDescripcion)).setText(visita.getTipoVisitaDescripcion());
        ((EditText) rootView.findViewById(R.id.txtIdTipoVisita)).setText(String.valueOf(visita.getIdTipoVisitaRonda()));
        ((TextView) rootView.findViewById(R.id.lblTipoVisitaRondDescripcion)).setText(visita.getTipoVisitaRondaDescripcion());
        ((EditText) rootView.findViewById(R.id.txtObservaciones)).setText(String.valueOf(visita.getObservaciones()));

    }

    /**
     * Reads every value from the singleton Session's visit and disables all six input fields, so
     * the session data cannot be edited here. The visita field is not assigned.
     */
    private void bindSessionVisita() {
        Session session = Session.getInstance();
        ((EditText) rootView.findViewById(R.id.txtIdResponsable)).setText(String.valueOf(session.getVisit().getIdResponsable()));
        ((EditText) rootView.findViewById(R.id.txtIdResponsable)).setEnabled(false);
        ((EditText) rootView.findViewById(R.id.txtIdDetalle)).setText(String.valueOf(session.getVisit().getIdResponsableDetalle()));
        ((EditText) rootView.findViewById(R.id.txtIdDetalle)).setEnabled(false);
        ((TextView) rootView.findViewById(R.id.lblNombreResponsable)).setText(session.getVisit().getNombreResponsable());
        ((TextView) rootView.findViewById(R.id.lblNumeroDeCasa)).setText(session.getVisit().getNumeroDeCasa());
        ((TextView) rootView.findViewById(R.id.lblSector)).setText(session.getVisit().getSector());

        ((TextView) rootView.findViewById(R.id.lblNombreReportadoPor)).setText(session.getVisit().getNombreSolicitante());
        ((EditText) rootView.findViewById(R.id.txtIdTipoAnuncioVisita)).setText(String.valueOf(session.getVisit().getIdTipoAnuncioVisita()));
        ((EditText) rootView.findViewById(R.id.txtIdTipoAnuncioVisita)).setEnabled(false);
        ((TextView) rootView.findViewById(R.id.lblTipoAnunsioDescripcion)).setText(session.getVisit().getTipoAnuncioVisitaDescripcion());
        ((EditText) rootView.findViewById(R.id.txtTipoVisita)).setText(String.valueOf(session.getVisit().getTipoVisita()));
        ((EditText) rootView.findViewById(R.id.txtTipoVisita)).setEnabled(false);
        ((TextView) rootView.findViewById(R.id.lblTipoVisitaDescripcion)).setText(session.getVisit().getTipoVisitaDescripcion());
        ((EditText) rootView.findViewById(R.id.txtIdTipoVisita)).setText(String.valueOf(session.getVisit().getIdTipoVisitaRonda()));
        ((EditText) rootView.findViewById(R.id.txtIdTipoVisita)).setEnabled(false);
        ((TextView) rootView.findViewById(R.id.lblTipoVisitaRondDescripcion)).setText(session.getVisit().getTipoVisitaRondaDescripcion());
        ((EditText) rootView.findViewById(R.id.txtObservaciones)).setText(String.valueOf(session.getVisit().getObservaciones()));
        ((EditText) rootView.findViewById(R.id.txtObservaciones)).setEnabled(false);

    }

    /**
     * Creates validator first, because setupViews, saveVisita and validateFields all depend on it
     * after this call.
     */
    private void loadData() {
        validator = new AppUtils();
        visita = new Visit();
        // registroId takes precedence. A stored record is shown if one is given, otherwise the
        // session visit when visitaRonda is positive. With both at 0 the form starts empty.
        if (registroId > 0) {
            bindVisita();
        } else if (visitaRonda > 0) {
            bindSessionVisita();
        }
        if (onLine) {
            ((Button) rootView.findViewById(R.id.btnGrabar)).setVisibility(View.GONE); /*Para esconder el boton*/
        } else {
            // The button shows only while the visit has no fechaIn. After bindSessionVisita, or with no
            // ids, visita is still the new Visit created above.
            if (visita.getFechaIn() == null || visita.getFechaIn().isEmpty())
                ((Button) rootView.findViewById(R.id.btnGrabar)).setVisibility(View.VISIBLE);
            else
                ((Button) rootView.findViewById(R.id.btnGrabar)).setVisibility(View.GONE);
        }
        ((Button) rootView.findViewById(R.id.btnGrabar)).setPaintFlags(((Button) rootView.findViewById(R.id.btnGrabar)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }



    /**
     * The form is copied into a new Visit, so values from a loaded record that have no widget
     * here, such as fechaIn, are not carried over. The name and description labels are not copied
     * either.
     */
    private void saveVisita() {

        // Nothing is stored and the listener is not called when any required field fails
        // validation.
        if (validateFields()) {
            visita = new Visit();
            visitaRepository = new VisitManager(getActivity());

            visita.setId(registroId);
            visita.setVisitaRonda(visitaRonda);

            // Only a new record gets the current date. An existing one is saved without fecha
            // being set in this method.
            if (registroId == 0) {
                visita.setFecha(validator.getCurrentDateTime());
            }

            // Integer.valueOf throws NumberFormatException for text that is not a decimal integer,
            // such as "" or "12a". The same holds for the four id fields below.
            visita.setIdResponsable(Integer.valueOf((((EditText) rootView.findViewById(R.id.txtIdResponsable)).getText().toString())));
            visita.setIdResponsableDetalle (Integer.valueOf(((EditText) rootView.findViewById(R.id.txtIdDetalle)).getText().toString()));
            visita.setNumeroDeCasa(((TextView) rootView.findViewById(R.id.lblNumeroDeCasa)).getText().toString());
            visita.setSector(((TextView) rootView.findViewById(R.id.lblSector)).getText().toString());

            visita.setIdTipoAnuncioVisita(Integer.valueOf(((EditText) rootView.findViewById(R.id.txtIdTipoAnuncioVisita)).getText().toString()));
            visita.setTipoVisita(Integer.valueOf(((EditText) rootView.findViewById(R.id.txtTipoVisita)).getText().toString()));
            visita.setIdTipoVisitaRonda(Integer.valueOf(((EditText) rootView.findViewById(R.id.txtIdTipoVisita)).getText().toString()));
            visita.setObservaciones(((EditText) rootView.findViewById(R.id.txtObservaciones)).getText().toString());
            // The id returned by saveVisit replaces the registroId set above, so the listener
            // receives the stored id.
            visita.setId(visitaRepository.saveVisit(visita));

            // saveListener is called with no null check, so the host must set it before the button
            // is pressed.
            saveListener.onSave(visita);
        }
    }

    /**
     * Checks the five picker fields in form order and stops at the first one for which
     * validateRequired returns true. Fields after that one are not checked on that pass.
     * txtObservaciones is not checked.
     */
    private boolean validateFields() {

        if (validator.validateRequired((EditText) rootView.findViewById(R.id.txtIdResponsable))) {
            return false;
        }

        if (validator.validateRequired((EditText) rootView.findViewById(R.id.txtIdDetalle))) {
            return false;
        }

        if (validator.validateRequired((EditText) rootView.findViewById(R.id.txtIdTipoAnuncioVisita))) {
            return false;
        }

        if (validator.validateRequired((EditText) rootView.findViewById(R.id.txtTipoVisita))) {
            return false;
        }

        if (validator.validateRequired((EditText) rootView.findViewById(R.id.txtIdTipoVisita))) {
            return false;
        }

        return true;

    }

    /**
     * The host's callback. It receives the Visit right after it is stored, with the id returned by
     * saveVisit.
     */
    public interface SaveListener {
        void onSave(Visit item);
    }

}
