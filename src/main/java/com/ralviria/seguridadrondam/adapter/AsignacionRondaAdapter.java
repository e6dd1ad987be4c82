/*
 * Shows assignment notifications as cards in a RecyclerView, followed by one footer row, and lets
 * the list be narrowed by text. The adapter keeps two lists: items is the caller's own list, which
 * is displayed and rewritten in place by the filter, and allItems is a private copy that the
 * filter searches. getItemCount, getItemViewType and onCreateViewHolder together put one footer
 * after the last item. onBindViewHolder fills each card and shows only the action buttons that fit
 * the assignment's state and the signed-in user. Taps on the card or its buttons go through
 * AsignacionHolder to the OnAsignacionClickListener, along with a numeric action code.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.model.VisitFormData;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AsignacionRondaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

  /**
   * The holders of this adapter report their clicks to the listener given to its constructor.
   */
  private OnAsignacionClickListener listener;
  /**
   * The list shown on screen. It is the same list object the constructor or setItems received, so
   * filtering clears and refills the caller's list too.
   */
  public List<VisitFormData> items;
  AppUtils utilidades = new AppUtils();
  AppConfig preferencias = AppConfig.getInstance();
  /**
   * Unfiltered snapshot taken when the list is set. The filter always searches this copy, so
   * narrowing and then widening a search brings back rows that items lost.
   */
  List<VisitFormData> allItems;
  private Filter filter = new Filter() {
    // Runs on a worker thread as part of Filter and reads only allItems, so it never touches the
    // displayed list. Matching is a case-insensitive substring test on each item's toString(),
    // with the query lowercased and trimmed. For example, "  Fin " becomes "fin" and matches any
    // item whose text contains "FIN".
    @Override protected FilterResults performFiltering(CharSequence constraint) {
      List<VisitFormData> filteredList = new ArrayList<>();

      // A null or empty query restores every row. A query of only spaces is not empty here, but it
      // trims to "", which every string contains, so it also keeps all rows.
      if (constraint == null || constraint.length() == 0) {
        filteredList.addAll(allItems);
      } else {
        String filterPattern = constraint.toString().toLowerCase().trim();

        for (VisitFormData item : allItems) {
          if (item.toString().toLowerCase().contains(filterPattern)) {
            filteredList.add(item);
          }
        }
      }

      FilterResults results = new FilterResults();
      results.values = filteredList;

      return results;
    }

    @Override protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
      // Runs on the UI thread. The list is replaced in place and then the whole view is redrawn,
      // since no per-row change events are computed.
      items.clear();
      items.addAll((List) filterResults.values);
      notifyDataSetChanged();
    }
  };

  public AsignacionRondaAdapter(List<VisitFormData> asignaciones, Context context,
                                OnAsignacionClickListener listener) {
    this.items = asignaciones;
    this.allItems = new ArrayList<>(asignaciones);
    this.listener = listener;
  }

  @Override public int getItemCount() {
    // One extra row is reserved for the footer, but only when there is at least one item, so an
    // empty list shows nothing at all, not even the footer. For 3 items the count is 4.
    return (this.items.size() == 0) ? 0 : this.items.size() + 1;
  }

  /**
   * Swaps both lists but sends no change notice, so the rows on screen update only after a notify
   * call or a filter result.
   */
  public void setItems(List<VisitFormData> items) {
    this.items = items;
    this.allItems = new ArrayList<>(items);
  }

  /**
   * Type 2 is an item card and type 1 is the footer. With 3 items, positions 0 to 2 give 2, and
   * position 3, equal to items.size(), gives 1.
   */
  @Override public int getItemViewType(int position) {
    // The last position holds the footer; every other position is an item
    if (position == 0 || position != items.size()) {
      return 2;
    }
    return 1;
  }

  /**
   * Maps the view type to a layout and holder: 0 gives a header, 1 the footer, and any other value
   * an AsignacionHolder card.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 0) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.header_grd_datos, parent, false);
      AsignacionHeaderHolder vhHeader = new AsignacionHeaderHolder(v);
      return vhHeader;
    } else if (viewType == 1) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.footer_grd_datos, parent, false);
      AsignacionFooterHolder vhFooter = new AsignacionFooterHolder(v);
      return vhFooter;
    } else {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_asignacion_ronda, parent, false);
      AsignacionHolder vhItem = new AsignacionHolder(v);
      return vhItem;
    }
  }

  /**
   * Chooses what to fill by the holder's class rather than by position, so the footer never
   * reaches items.get and no index past the end of the list is read.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AsignacionHeaderHolder) {
      ((AsignacionHeaderHolder) holder).text.setText("Notificaciones de Asignaciones");
    } else if (holder instanceof AsignacionHolder) {
      VisitFormData item = items.get(position);
      AsignacionHolder vhItem = (AsignacionHolder) holder;

      vhItem.fechaAsignacion.setText(item.getFechaAsignacion()); //Fecha Asignacion
      vhItem.tipoReporte.setText(item.getTipoReporte()); //Tipo Reporte
      vhItem.reportadoPor.setText(item.getReportadoPor()); //Reportado Por
      vhItem.nombreReportadoPor.setText(item.getNombreReportadoPor()); //Nombre Reportado Por
      vhItem.finca.setText(item.getFinca()); //Finca
      vhItem.nombreFinca.setText(item.getNombreFinca()); //Nombre Finca
      vhItem.descripcion.setText(item.getDescripcion()); //Descripcion

      // The time parts are shown exactly as the strings the model returns, one field each.
      vhItem.dias.setText(item.getDias()); //Dias
      vhItem.horas.setText(item.getHoras()); //Horas
      vhItem.minutos.setText(item.getMinutos()); //Minutos
      vhItem.segundos.setText(item.getSegundos()); //Segundos

      // All four actions are hidden when the assignment is finished (finalizado 1) or is assigned
      // to someone other than the signed-in user from AppConfig. Every branch sets all four
      // visibilities, so a recycled card never keeps the buttons of the row it showed before.
      if (item.getFinalizado() == 1 ||
          !preferencias.getUsuario().equals(item.getAsignadoA())) {
        vhItem.aceptoLayout.setVisibility(View.GONE);
        vhItem.llegueLayout.setVisibility(View.GONE);
        vhItem.rechazoLayout.setVisibility(View.GONE);
        vhItem.crearReporteLayout.setVisibility(View.GONE);
      } else {
        // A non-empty fechaRespuesta leaves only the create-report action. Otherwise, a non-empty fechaAceptacion
        // shows arrived and reject, and an open assignment shows accept and reject.
        if (!item.getFechaRespuesta().isEmpty()) {
          vhItem.aceptoLayout.setVisibility(View.GONE);
          vhItem.llegueLayout.setVisibility(View.GONE);
          vhItem.rechazoLayout.setVisibility(View.GONE);
          vhItem.crearReporteLayout.setVisibility(View.VISIBLE);
        } else if (!item.getFechaAceptacion().isEmpty()) {
          vhItem.aceptoLayout.setVisibility(View.GONE);
          vhItem.llegueLayout.setVisibility(View.VISIBLE);
          vhItem.rechazoLayout.setVisibility(View.VISIBLE);
          vhItem.crearReporteLayout.setVisibility(View.GONE);
        } else {
          vhItem.aceptoLayout.setVisibility(View.VISIBLE);
          vhItem.llegueLayout.setVisibility(View.GONE);
          vhItem.rechazoLayout.setVisibility(View.VISIBLE);
          vhItem.crearReporteLayout.setVisibility(View.GONE);
        }
      }
    } else if (holder instanceof AsignacionFooterHolder) {
      ((AsignacionFooterHolder) holder).text.setText("No se encontrar mas registros...");
    }
  }

  public Filter getFilter() {
    return filter;
  }

  public interface OnAsignacionClickListener {
    /**
     * tipo is the action code from AsignacionHolder.onClick, and position is the adapter position
     * of the tapped card.
     */
    void onItemClick(AsignacionHolder item, int position, int tipo);
  }

  /**
   * Card view for one assignment. Its constructor looks up every field view once and registers
   * itself as the click handler for the card and the four action layouts.
   */
  public class AsignacionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView fechaAsignacion;
    public TextView tipoReporte;
    public TextView reportadoPor;
    public TextView nombreReportadoPor;
    public TextView finca;
    public TextView nombreFinca;
    public TextView descripcion;
    public TextView dias;
    public TextView horas;
    public TextView minutos;
    public TextView segundos;

    public CardView card;

    public LinearLayout aceptoLayout;
    public LinearLayout llegueLayout;
    public LinearLayout rechazoLayout;
    public LinearLayout crearReporteLayout;

    public AsignacionHolder(View item) {
      super(item);
      fechaAsignacion = (TextView) item.findViewById(R.id.lblCVFechaAsignacion);
      finca = (TextView) item.findViewById(R.id.lblCVFinca);
      nombreFinca = (TextView) item.findViewById(R.id.lblCVNombreFinca);
      reportadoPor = (TextView) item.findViewById(R.id.lblCVReportadoPor);
      nombreReportadoPor = (TextView) item.findViewById(R.id.lblCVNombreReportadoPor);
      descripcion = (TextView) item.findViewById(R.id.lblCVDescripcion);
      dias = (TextView) item.findViewById(R.id.lblCVDias);
      horas = (TextView) item.findViewById(R.id.lblCVHoras);
      minutos = (TextView) item.findViewById(R.id.lblCVMinutos);
      segundos = (TextView) item.findViewById(R.id.lblCVSegundos);
      tipoReporte = (TextView) item.findViewById(R.id.lblCVTipoReporte);
      aceptoLayout = (LinearLayout) item.findViewById(R.id.llyCVAcepto);
      aceptoLayout.setOnClickListener(this);

      llegueLayout = (LinearLayout) item.findViewById(R.id.llyCVLlegue);
      llegueLayout.setOnClickListener(this);
      rechazoLayout = (LinearLayout) item.findViewById(R.id.llyCVRechazo);
      rechazoLayout.setOnClickListener(this);
      crearReporteLayout = (LinearLayout) item.findViewById(R.id.llyCVCrearReporte);
      crearReporteLayout.setOnClickListener(this);
      card = (CardView) item.findViewById(R.id.cv);
      card.setOnClickListener(this);
    }

    /**
     * Click codes are 1 for the card, 2 accept, 3 arrived, 4 reject and 5 create report. The
     * position argument is getAdapterPosition().
     */
    @Override public void onClick(View view) {
      // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder is not bound to a
      // current row, and that value is passed on unchanged. A tapped view matches at most one
      // check, so each tap produces one callback.
      if (listener != null) {
        if (view == card) {
          listener.onItemClick(this, getAdapterPosition(), 1);
        }
        if (view == aceptoLayout) {
          listener.onItemClick(this, getAdapterPosition(), 2);
        }
        if (view == llegueLayout) {
          listener.onItemClick(this, getAdapterPosition(), 3);
        }
        if (view == rechazoLayout) {
          listener.onItemClick(this, getAdapterPosition(), 4);
        }
        if (view == crearReporteLayout) {
          listener.onItemClick(this, getAdapterPosition(), 5);
        }
      }
    }
  }

  /**
   * Holder whose single text view receives the header title in onBindViewHolder.
   */
  private class AsignacionHeaderHolder extends RecyclerView.ViewHolder {
    TextView text;

    public AsignacionHeaderHolder(View itemView) {
      super(itemView);
      text = (TextView) itemView.findViewById(R.id.header_text);
    }
  }

  /**
   * Holder for the closing row shown after the last item, with one text view for its message.
   */
  private class AsignacionFooterHolder extends RecyclerView.ViewHolder {
    TextView text;

    public AsignacionFooterHolder(View itemView) {
      super(itemView);
      text = (TextView) itemView.findViewById(R.id.footer_text);
    }
  }
}
