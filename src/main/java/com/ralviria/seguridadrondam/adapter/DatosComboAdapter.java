/*
 * Shows a list of ReportItem records as cards followed by one footer row, with text filtering and
 * a tap callback on each card. items is the caller's list, which is displayed and rewritten in
 * place by the filter, and allItems is a private copy that the filter searches. The tipo value
 * fixed at construction picks the labels shown on every card. Each card also gets a random colour
 * swatch on every bind.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.model.ReportItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DatosComboAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable {

  /**
   * The holders of this adapter report their clicks to the listener given to its constructor.
   */
  private OnDatoClickListener listener;
  /**
   * Case-insensitive substring filter over allItems using each item's toString(). An empty or null
   * query restores all rows, and a query that trims to nothing also matches every row.
   */
  private Filter filter = new Filter() {
    @Override protected FilterResults performFiltering(CharSequence constraint) {
      List<ReportItem> filteredList = new ArrayList<>();

      if (constraint == null || constraint.length() == 0) {
        filteredList.addAll(allItems);
      } else {
        String filterPattern = constraint.toString().toLowerCase().trim();

        for (ReportItem item : allItems) {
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
      // Rewrites the caller's list in place on the UI thread, then redraws all rows.
      items.clear();
      items.addAll((List) filterResults.values);
      notifyDataSetChanged();
    }
  };
  public List<ReportItem> items;
  List<ReportItem> allItems;
  /**
   * Label mode chosen by the caller; the switch in onBindViewHolder decides what each value shows.
   */
  private int tipo;

  public DatosComboAdapter(List<ReportItem> items, Context context, OnDatoClickListener listener,
                           int tipo) {
    this.items = items;
    this.allItems = new ArrayList<>(items);
    this.listener = listener;
    this.tipo = tipo;
  }

  @Override public int getItemCount() {
    // Adds a footer row only when there is at least one item. With 5 items the count is 6, and
    // position 5 is the footer.
    return (this.items.size() == 0) ? 0 : this.items.size() + 1;
  }

  /**
   * Replaces both lists without notifying the view.
   */
  public void setItems(List<ReportItem> items) {
    this.items = items;
    this.allItems = new ArrayList<>(items);
  }

  @Override public int getItemViewType(int position) {
    // The last position holds the footer; every other position is an item
    if (position == 0 || position != items.size()) {
      return 2;
    }
    return 1;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 0) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.header_grd_datos, parent, false);
      DatosHeaderHolder vhHeader = new DatosHeaderHolder(v);
      return vhHeader;
    } else if (viewType == 1) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.footer_grd_datos, parent, false);
      DatosFooterHolder vhFooter = new DatosFooterHolder(v);
      return vhFooter;
    } else {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_datos_combo, parent, false);
      DatoHolder vhItem = new DatoHolder(v);
      return vhItem;
    }
  }

  /**
   * Dispatches on the holder's class, so the footer never indexes into items.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof DatosHeaderHolder) {
      ((DatosHeaderHolder) holder).text.setText("Datos");
    } else if (holder instanceof DatoHolder) {
      ReportItem item = items.get(position);
      DatoHolder vhItem = (DatoHolder) holder;

      // A new Random on each bind gives a fully opaque colour with random red, green and blue
      // values from 0 to 255, so the same item can show a different colour each time it scrolls
      // back into view.
      Random rnd = new Random();
      int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

      vhItem.colorItem.setBackgroundColor(color);

      vhItem.codigo.setText(item.getCodigo());
      vhItem.descripcion.setText(item.getDescripcion());
      // Values 1 to 3 set the marcador title and copy the item's marcador value. Values 4 and 5
      // set the marcador title to "DPI" and rename the code title, writing no marcador value. Any
      // other value blanks the marcador title.
      switch (tipo) {
        case 1:
          vhItem.marcadorTitulo.setText("Usa Imagen");
          vhItem.marcador.setText(item.getMarcador());
          break;
        case 2:
          vhItem.marcadorTitulo.setText("Zona");
          vhItem.marcador.setText(item.getMarcador());
          break;
        case 3:
          vhItem.marcadorTitulo.setText("Usuario");
          vhItem.marcador.setText(item.getMarcador());
          break;
        case 4:
          vhItem.marcadorTitulo.setText("DPI");
          vhItem.codigoTitulo.setText("IdResponsable");
          break;
        case 5:
          vhItem.marcadorTitulo.setText("DPI");
          vhItem.codigoTitulo.setText("IdDetalle");
          break;
        default:
          vhItem.marcadorTitulo.setText("");
          break;
      }
    } else if (holder instanceof DatosFooterHolder) {
      ((DatosFooterHolder) holder).text.setText("No se encontraron mas registros...");
    }
  }

  public Filter getFilter() {
    return filter;
  }

  public interface OnDatoClickListener {
    /**
     * position is the tapped card's adapter position, or RecyclerView.NO_POSITION when the holder
     * is no longer bound to a row.
     */
    void onItemClick(DatoHolder item, int position);
  }

  /**
   * Card for one ReportItem. Only the card itself is clickable, and its taps go to the listener
   * given to the adapter.
   */
  public class DatoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CardView card;
    public TextView codigo;
    public TextView codigoTitulo;
    public TextView descripcion;
    public TextView marcador;
    public TextView marcadorTitulo;
    public ImageView colorItem;

    public DatoHolder(View item) {
      super(item);
      card = (CardView) item.findViewById(R.id.cv);
      codigo = (TextView) item.findViewById(R.id.lblCVCodigo);
      codigoTitulo = (TextView) item.findViewById(R.id.lblCVCodigoTitulo);
      descripcion = (TextView) item.findViewById(R.id.lblCVDescripcion);
      marcador = (TextView) item.findViewById(R.id.lblCVMarcador);
      marcadorTitulo = (TextView) item.findViewById(R.id.lblCVMarcadorTitulo);
      colorItem = (ImageView) item.findViewById(R.id.imgvwColorItem);
      card.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      if (listener != null) {
        if (view == card) {
          listener.onItemClick(this, getAdapterPosition());
        }
      }
    }
  }

  /**
   * Holder for a header row whose text is set to "Datos" in onBindViewHolder.
   */
  private class DatosHeaderHolder extends RecyclerView.ViewHolder {
    TextView text;

    public DatosHeaderHolder(View itemView) {
      super(itemView);
      text = (TextView) itemView.findViewById(R.id.header_text);
    }
  }

  /**
   * Holder for the footer row shown after the last item.
   */
  private class DatosFooterHolder extends RecyclerView.ViewHolder {
    TextView text;

    public DatosFooterHolder(View itemView) {
      super(itemView);
      text = (TextView) itemView.findViewById(R.id.footer_text);
    }
  }
}
