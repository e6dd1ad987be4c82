/*
 * Shows the detail records of one visit and lets the user add, transfer or delete them, or pass a
 * row on to the host. newInstance stores the id, date, round and online flag as arguments, and
 * onCreate reads them back. onViewCreated binds the views, which also starts the first load, and
 * then wires the listeners. Online mode hides adding and transfer and loads by round. Offline mode
 * loads the local list by visit id. Each load, delete or transfer builds a fresh
 * VisitDetailAdapter and VisitDetailController over the shared visitas list, and row taps come
 * back through onItemAction.
 */
package com.ralviria.seguridadrondam.visita;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.adapter.VisitDetailAdapter;
import com.ralviria.seguridadrondam.loader.VisitDetailController;
import com.ralviria.seguridadrondam.loader.VisitManager;
import com.ralviria.seguridadrondam.model.VisitDetail;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;

public class VisitaDetailFragment extends Fragment implements VisitDetailAdapter.VisitDetailClickListener {
    /**
     * A Boolean object, filled from the primitive that getBoolean returns, which is false when the
     * key is absent.
     */
    private Boolean onLine = false;
    /**
     * The open add-detail dialog, kept so that its button listeners can dismiss it.
     * showDetailDialog assigns it.
     */
    android.support.v7.app.AlertDialog dialog;
    private String visitaId, fecha, visitaRonda;
    View rootView;
    RecyclerView recyclerView;
    VisitDetailAdapter adapter;
    AppUtils uiHelper;
    VisitDetailController loader;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Each instance keeps its own Saver, set by the host when the fragment attaches. Action 1
     * calls it directly, so it must be set before that action can occur.
     */
    private Saver saver;
    /**
     * The same list instance is handed to every new adapter, across refreshes and deletes.
     */
    ArrayList<VisitDetail> visitas = new ArrayList<>();
    /**
     * The detail most recently built by submitForm.
     */
    VisitDetail visita;

    /**
     * The callback through which row action 1 hands a detail to the host.
     */
    public interface Saver {
        void save(VisitDetail visita);
    }
    public void setSaver(Saver s) {
        saver = s;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of VisitaDetailFragment.
     */
    public static VisitaDetailFragment newInstance(String id, String fecha, String ronda, Boolean online) {
        VisitaDetailFragment fragment = new VisitaDetailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putString("IdRef", id);
        args.putString("Fecha", fecha);
        args.putString("VisitaRonda", ronda);
        args.putBoolean("onLine", online);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment is built without arguments, the id, date and round stay null and onLine
        // stays false.
        if (getArguments() != null) {
            visitaId = getArguments().getString("IdRef");
            fecha = getArguments().getString("Fecha");
            visitaRonda = getArguments().getString("VisitaRonda");
            onLine = getArguments().getBoolean("onLine");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragm_visita_detalle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set first, because bindViews looks up every view through it. bindViews
        // must run before setupListeners, which uses the swipeRefresh it finds.
        rootView = view;
        bindViews();
        setupListeners();
    }

    @Override
    public void onItemAction(VisitDetailAdapter.DetailViewHolder holder, int position, int action) {
        // position indexes the current adapter's items. Action codes other than 0, 1 and 2 are
        // ignored.
        switch (action) {
            case 0:
                // A positive visitaDetalleRonda shows the record's id. Zero or less reports it
                // as pending transfer.
                String mensaje = (adapter.items.get(position).getVisitaDetalleRonda() > 0) ? "Registro transferido id: " + adapter.items.get(position).getId() : "Registro pendiente de transferir";
                uiHelper.createMessageDialog(mensaje, getActivity()).show();
                break;
            case 1:
                saveVisita(adapter.items.get(position));
                break;
            case 2:
                // Action 2 deletes the detail with this id, then reloads the list.
                deleteDetalle(adapter.items.get(position).getId());
                break;
        }
    }

    private void bindViews() {
        uiHelper = new AppUtils();
        // Online records are read-only here, so the add button and the transfer button are shown
        // only offline.
        if (onLine) {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
            ((Button) rootView.findViewById(R.id.btnTransferir)).setVisibility(View.GONE);
        } else {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.VISIBLE);
            ((Button) rootView.findViewById(R.id.btnTransferir)).setVisibility(View.VISIBLE);
        }
        ((TextView) rootView.findViewById(R.id.lblId)).setText(visitaId);
        ((TextView) rootView.findViewById(R.id.lblTituloId)).setText("Codigo visita");
        ((TextView) rootView.findViewById(R.id.lblFecha)).setText(fecha);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((FrameLayout) rootView.findViewById(R.id.flyBuscador)).setVisibility(View.GONE);
        // uiHelper must already exist, since refreshList stamps the update time through it.
        refreshList();
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // The listener is wired even when the button is hidden online.
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fabAgregar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailDialog();
            }
        });
        Button transferButton = (Button) rootView.findViewById(R.id.btnTransferir);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.valueOf throws NumberFormatException if the IdRef argument is null or
                // not numeric. The visit's server id is read from its stored row: a visit saved
                // just before this tab opened got it only after the VisitaRonda argument was set.
                transferVisita(Integer.valueOf(visitaId), new VisitManager(getActivity()).findVisit(visitaId).getVisitaRonda());
            }
        });
    }

    private void saveVisita(VisitDetail dato) {
        saver.save(dato);
    }

    private void transferVisita(int id, int ronda) {
        // A controller is built over the current adapter and views so that the upload can report
        // back to them.
        loader = new VisitDetailController(getActivity(), recyclerView, swipeRefresh, adapter, rootView);
        // Upload starts only when hasImages returns true for this id. Otherwise nothing is sent
        // and the user is told at least one image must be saved.
        if (loader.hasImages(String.valueOf(id))) {
            loader.startUpload(String.valueOf(id), String.valueOf(ronda), true);
        } else {
            uiHelper.createMessageDialog("Debe de grabar por lo menos una imagen de la visita.\nNo se completo el ingreso, favor de verificar.", getActivity()).show();
        }
    }

    private void deleteDetalle(int id) {
        // A fresh adapter and controller carry out the delete. refreshList then builds another
        // pair and reloads the list.
        adapter = new VisitDetailAdapter(visitas, getActivity(), this);
        loader = new VisitDetailController(getActivity(), recyclerView, swipeRefresh, adapter, rootView);
        loader.deleteDetail(id);
        refreshList();
    }

    private void refreshList() {
        // Every refresh creates a new adapter over the same visitas list, and the controller
        // receives the views it loads into.
        adapter = new VisitDetailAdapter(visitas, getActivity(), this);
        loader = new VisitDetailController(getActivity(), recyclerView, swipeRefresh, adapter, rootView);
        if (onLine) {
            // Online loads use the round string. Offline loads use the visit id with a false flag.
            loader.loadDetail(visitaRonda);
        } else {
            loader.loadList(visitaId, false);
        }
        ((TextView) rootView.findViewById(R.id.lblFechaActualizacion)).setText(uiHelper.getCurrentDateTime());
    }

    private void showDetailDialog() {
        // The dialog cannot be cancelled by tapping outside it, so only Cancelar or a successful
        // save closes it.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        final View dialogView = getLayoutInflater().inflate(R.layout.tecleo_visita_detalle, null);
        underlineButtons(dialogView);
        setupDialogButtons(dialogView);
        builder.setView(dialogView);
        // builder.show() returns the shown dialog, which is stored so the buttons can dismiss it.
        dialog = builder.show();
    }

    private void underlineButtons(View view) {
        ((Button) view.findViewById(R.id.btnGrabar)).setPaintFlags(((Button) view.findViewById(R.id.btnGrabar)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ((Button) view.findViewById(R.id.btnCancelar)).setPaintFlags(((Button) view.findViewById(R.id.btnCancelar)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setupDialogButtons(View dialogView) {
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button saveButton = (Button) dialogView.findViewById(R.id.btnGrabar);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm(dialogView);
            }
        });
    }

    private void submitForm(View view) {
        // When validation fails, nothing is saved and the dialog stays open.
        if (validateForm(view)) {
            visita = new VisitDetail();
            // This controller gets only the context. The list is reloaded separately by
            // refreshList at the end.
            loader = new VisitDetailController(getContext());
            visita.setIdVisita(Integer.valueOf(visitaId));
            // Integer.valueOf throws NumberFormatException when the round argument is null or not
            // numeric, so offline records need a numeric round.
            visita.setVisitaRonda(Integer.valueOf(visitaRonda));
            visita.setVisitorName(((EditText) view.findViewById(R.id.txtNombreVisitante)).getText().toString());
            visita.setDpi(((EditText) view.findViewById(R.id.txtDPI)).getText().toString());
            visita.setPlates(((EditText) view.findViewById(R.id.txtPlacas)).getText().toString());
            visita.setCorrelativo(((EditText) view.findViewById(R.id.txtCorrelativoEntregado)).getText().toString());
            // Observations are stored but never validated, so the field may be empty.
            visita.setObservations(((EditText) view.findViewById(R.id.txtObservaciones)).getText().toString());
            loader.saveDetail(visita);
            // The order is save, close the dialog, confirm, then reload, so the new row shows
            // after the dialog is gone.
            dialog.dismiss();
            uiHelper.createMessageDialog("Visita Grabada", getContext()).show();
            refreshList();
        }
    }

    /**
     * A true result from validateRequired counts as a failed field. The checks run in order (name,
     * DPI, plates, correlativo) and stop at the first failure.
     */
    private boolean validateForm(View view) {
        if (uiHelper.validateRequired((EditText) view.findViewById(R.id.txtNombreVisitante))) {
            return false;
        } else if (uiHelper.validateRequired((EditText) view.findViewById(R.id.txtDPI))) {
            return false;
        } else if (uiHelper.validateRequired((EditText) view.findViewById(R.id.txtPlacas))) {
            return false;
        } else if (uiHelper.validateRequired((EditText) view.findViewById(R.id.txtCorrelativoEntregado))) {
            return false;
        } else {
            return true;
        }
    }
}
