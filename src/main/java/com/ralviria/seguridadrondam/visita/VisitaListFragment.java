/*
 * Lists visits, either fetched from the server or read from local storage depending on the onLine
 * argument, with swipe refresh, a toggleable search filter and per-row actions. onViewCreated
 * binds views, wires listeners, then loads. Every load or send builds a new VisitAdapter and
 * VisitManager over the shared visitas list. Opening a row or adding a visit starts
 * MactyVisitaTecleo with onLine, IdRef, VisitaRonda and Fecha extras and finishes the host
 * activity. The list is reloaded after each row action.
 */
package com.ralviria.seguridadrondam.visita;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.MactyVisitaTecleo;
import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.adapter.VisitAdapter;
import com.ralviria.seguridadrondam.loader.VisitManager;
import com.ralviria.seguridadrondam.model.Session;
import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;

public class VisitaListFragment extends Fragment implements VisitAdapter.VisitClickListener {

    View rootView;
    RecyclerView recyclerView;
    VisitAdapter adapter;
    AppUtils uiHelper;
    VisitManager loader;
    SwipeRefreshLayout swipeRefresh;
    private boolean onLine = false;
    ArrayList<Visit> visitas = new ArrayList<>();
    /**
     * The shared Session. Action 0 stores the chosen visit here before the visit screen opens.
     */
    Session store = Session.getInstance();
    Intent intent;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of VisitaListFragment.
     */
    public static VisitaListFragment newInstance(boolean online) {
        VisitaListFragment fragment = new VisitaListFragment();
        Bundle args = new Bundle();
        args.putBoolean("onLine", online);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            onLine = getArguments().getBoolean("onLine");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragm_visita, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindViews();
        setupListeners();
        refreshList();
    }

    @Override
    public void onVisitAction(VisitAdapter.VisitViewHolder holder, int position, int action) {
        // This context-only manager serves action 1. Actions 2 and 3 replace it with one bound to
        // the list views.
        loader = new VisitManager(getContext());
        switch (action) {
            case 0:
                store.setVisit(adapter.items.get(position));
                // The row's id, round and date go into the extras of the next screen.
                openVisita(onLine, adapter.items.get(position).getId(), adapter.items.get(position).getVisitaRonda(), adapter.items.get(position).getFecha());
                break;
            case 1:
                loader.updateStatus(adapter.items.get(position).getId());
                refreshList();
                break;
            case 2:
                resendVisita(adapter.items.get(position).getId());
                break;
            case 3:
                sendVisita(adapter.items.get(position));
                break;
        }
        // The list reloads after every action code, including unknown ones. For action 0, the
        // activity has already been asked to finish.
        refreshList();
    }

    private void bindViews() {
        uiHelper = new AppUtils();
        // Each new view starts from an empty list, and refreshList hands that list to the adapter.
        visitas = new ArrayList<>();
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grdDatos);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Online lists are read-only, so the add button is hidden. Offline, the layout's own
        // visibility is kept.
        if (onLine) {
            ((FloatingActionButton) rootView.findViewById(R.id.fabAgregar)).setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fabAgregar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding passes ids 0 and an empty date in place of a row's values.
                openVisita(onLine, 0, 0, "");
            }
        });

        ImageView searchButton = (ImageView) rootView.findViewById(R.id.imgvwbuscador);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search icon toggles the box. Hiding it also clears the query text and swaps
                // the icon back. Showing it moves focus into the box.
                if (((SearchView) rootView.findViewById(R.id.txtBuscador)).getVisibility() == View.VISIBLE) {
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setVisibility(View.GONE);
                    ((ImageView) view).setImageResource(R.drawable.buscar);
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setQuery("", false);
                } else {
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.cancel);
                    ((SearchView) rootView.findViewById(R.id.txtBuscador)).requestFocus();
                }
            }
        });

        SearchView searchView = (SearchView) rootView.findViewById(R.id.txtBuscador);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, because
                // filtering already happens as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The filter belongs to the adapter current at that moment. A later refresh builds
                // a new, unfiltered adapter.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void refreshList() {
        adapter = new VisitAdapter(visitas, getActivity(), this);
        // The manager receives the list views and the adapter so the load can fill them.
        loader = new VisitManager(getActivity(), recyclerView, swipeRefresh, adapter);
        if (onLine) {
            loader.fetchVisits();
        } else {
            loader.loadLocalVisits();
        }
        ((TextView) rootView.findViewById(R.id.lblFechaActualizacion)).setText(uiHelper.getCurrentDateTime());
    }

    private void openVisita(boolean online, int id, int ronda, String fecha) {
        // The extras use the same names that VisitaDetailFragment takes as arguments, but IdRef is
        // sent here as an int.
        intent = new Intent();
        intent.setClass(getContext(), MactyVisitaTecleo.class);
        intent.putExtra("onLine", online);
        intent.putExtra("IdRef", id);
        intent.putExtra("VisitaRonda", ronda);
        intent.putExtra("Fecha", fecha);
        startActivity(intent);
        // The host activity is finished, so leaving the visit screen does not return to this list.
        getActivity().finish();
    }

    private void resendVisita(Integer visita) {
        adapter = new VisitAdapter(visitas, getActivity(), this);
        loader = new VisitManager(getActivity(), recyclerView, swipeRefresh, adapter);
        // The resend is by id alone. onVisitAction then reloads the list.
        loader.resendVisit(visita);
    }

    private void sendVisita(Visit visita) {
        adapter = new VisitAdapter(visitas, getActivity(), this);
        loader = new VisitManager(getActivity(), recyclerView, swipeRefresh, adapter);
        // The visit object is sent with a true flag, and the update time is stamped at once.
        loader.sendVisit(visita, true);
        ((TextView) rootView.findViewById(R.id.lblFechaActualizacion)).setText(uiHelper.getCurrentDateTime());
    }

}
