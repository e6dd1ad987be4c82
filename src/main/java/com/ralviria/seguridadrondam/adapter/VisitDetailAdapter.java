/*
 * Shows VisitDetail records in a RecyclerView as cards followed by one footer row, and narrows
 * them by a text query. setItems keeps a separate copy in fullList. The Filter matches each
 * record's toString against the query, and publishResults refills items and redraws. Each card
 * sends clicks on the card, the images button and the delete button through one onClick, which
 * passes the holder, its adapter position and an action code to the VisitDetailClickListener.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.model.VisitDetail;

import java.util.ArrayList;
import java.util.List;

public class VisitDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * This is a separate copy of the source list, used by the filter. Only setItems(List) fills it, so
     * setItems(List) must run before any filtering.
     */
    List<VisitDetail> fullList;

    /**
     * Cards are read from this list by index. setItems swaps the reference, while publishResults
     * empties and refills the same object.
     */
    public List<VisitDetail> items;

    /**
     * The rows of this adapter report their clicks to the listener given to its constructor.
     */
    private VisitDetailClickListener clickListener;

    /**
     * The listener may be null, because onClick checks it before forwarding any click.
     */
    public VisitDetailAdapter(List<VisitDetail> items, Context context, VisitDetailClickListener iAdapterListener) {
        this.items = items;
        this.clickListener = iAdapterListener;
    }

    public void setItems(List<VisitDetail> items) {
        this.items = items;
        // This is a copy rather than the same list, so when publishResults clears items it does
        // not also empty the source the filter searches.
        this.fullList = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise one extra slot holds the
        // footer. With 3 items the count is 4: positions 0 to 2 are cards and 3 is the footer.
        if (items.size() == 0)
            return 0;
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 = footer after the last item, 2 = visit row; the header type 0 is never returned
        if (position == 0) {
            return 2;
        } else if (position == items.size()) {
            // Reached only for the extra last slot that getItemCount adds.
            return 1;
        } else {
            if (items.isEmpty()) {
                return 1;
            }
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_grd_datos, viewGroup, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_grd_datos, viewGroup, false);
            vh = new FooterViewHolder(v);
        } else {
            // Every type other than 0 and 1, including the 2 used for cards, gets the visit card
            // layout.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_visita_detalle, viewGroup, false);
            vh = new DetailViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) viewHolder;
            header.headerText.setText("Header");
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) viewHolder;
            footer.footerText.setText("No se encontraron mas registros...");
        } else if (viewHolder instanceof DetailViewHolder) {
            // Card positions run from 0 to items.size() - 1, because the slot at items.size() is
            // the footer, so the position indexes items directly.
            VisitDetail record = items.get(position);
            DetailViewHolder detailViewHolder = (DetailViewHolder) viewHolder;

            // ORs the underline bit into the button's current paint flags and keeps its other
            // flags; rebinding a recycled card sets the same bit again with no further change.
            detailViewHolder.imagesButton.setPaintFlags(detailViewHolder.imagesButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            detailViewHolder.nameView.setText(record.getVisitorName());
            detailViewHolder.dpiView.setText(record.getDpi());
            detailViewHolder.plateView.setText(record.getPlates());
            detailViewHolder.correlativeView.setText(record.getCorrelativo());
            detailViewHolder.observationsView.setText(record.getObservations());

            // Any value of 0 or below counts as local. Both branches set the text, the background
            // and the delete button's visibility, so a recycled card never keeps the previous
            // record's state.
            if (record.getVisitaDetalleRonda() > 0) {
                detailViewHolder.transferredView.setText("TRANSFERIDO");
                detailViewHolder.transferredView.setBackgroundResource(R.color.colorGreen);
                detailViewHolder.deleteButton.setVisibility(View.GONE);
            } else {
                detailViewHolder.transferredView.setText("LOCAL");
                detailViewHolder.transferredView.setBackgroundResource(R.color.colorRed);
                detailViewHolder.deleteButton.setVisibility(View.VISIBLE);
            }

            detailViewHolder.observationsView.setText(record.getObservations());

        }
    }

    public interface VisitDetailClickListener {
        /**
         * action is 0 for a tap on the card, 1 for the images button and 2 for the delete button.
         */
        void onItemAction(DetailViewHolder detailViewHolder, int position, int action);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView dpiView;
        private TextView plateView;
        private TextView correlativeView;
        private TextView observationsView;
        private TextView transferredView;
        private Button imagesButton;
        private Button deleteButton;
        private CardView cardView;

        /**
         * An id missing from item_visita_detalle gives null here, and for the two buttons and the
         * card the setOnClickListener call below would then throw a NullPointerException.
         */
        public DetailViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.lblCVNombreVisitante);
            this.dpiView = (TextView) itemView.findViewById(R.id.lblCVDPI);
            this.plateView = (TextView) itemView.findViewById(R.id.lblCVPlacasVehiculo);
            this.correlativeView = (TextView) itemView.findViewById(R.id.lblCVCorrelativoEntregado);
            this.observationsView = (TextView) itemView.findViewById(R.id.lblCVObservaciones);
            this.transferredView = (TextView) itemView.findViewById(R.id.lblCVTransferido);
            this.imagesButton = (Button) itemView.findViewById(R.id.btnCVImagenes);

            this.imagesButton.setOnClickListener(this);

            this.deleteButton = (Button) itemView.findViewById(R.id.btnCVEliminar);
            this.deleteButton.setOnClickListener(this);
            this.cardView = itemView.findViewById(R.id.cv);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition accounts for pending adapter updates and gives
            // RecyclerView.NO_POSITION while the row has no position; that value is passed on
            // unchanged.
            if (clickListener != null) {
                if (v == cardView) {
                    clickListener.onItemAction(this, getAdapterPosition(), 0);
                }
                else if (v == imagesButton) {
                    clickListener.onItemAction(this, getAdapterPosition(), 1);
                }
                else if (v == deleteButton) {
                    clickListener.onItemAction(this, getAdapterPosition(), 2);
                }
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    @Override
    public Filter getFilter() {
        // Every call returns the same Filter instance, created with the adapter.
        return filter;
    }

    private Filter filter = new Filter() {
        // Android's Filter calls this on a worker thread and then passes its result to
        // publishResults on the UI thread.
        protected FilterResults performFiltering(CharSequence constraint) {
            List<VisitDetail> filteredList = new ArrayList<>();
            // A query of only spaces passes this check but trims to an empty pattern, which every
            // string contains, so it also keeps every item.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(fullList);
            }
            else {
                // Both sides are lowercased, so matching ignores case: the query " P12 " becomes
                // "p12" and keeps any item whose toString contains "P12" or "p12".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (VisitDetail item : fullList) {
                    if (item.toString().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is changed in place, so the list object given to the constructor or to
            // setItems(List) changes too.
            items.clear();
            items.addAll((List) results.values);
            // Redraws every row, because the filter result does not record which positions
            // changed.
            notifyDataSetChanged();
        }
    };
}
