/*
 * Lists VisitorRecord entries as cards in a RecyclerView, followed by one footer row saying no
 * more records were found, and filters them by text. Two lists are kept: setItems sets the shown
 * items and a copy in originalItems, the filter searches originalItems and rewrites items in
 * place, and the view is then refreshed. Card and detail-button clicks reach
 * ResponsibleClickListener with an action code. setItems must be called before filtering, because
 * the constructor leaves originalItems unset.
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
import com.ralviria.seguridadrondam.model.VisitorRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponsibleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown. The filter clears and refills this same list, so a list handed in from
     * outside is changed by filtering.
     */
    public List<VisitorRecord> items;
    private ResponsibleClickListener clickListener;
    /**
     * Unfiltered copy that every filter pass starts from; only setItems assigns it.
     */
    List<VisitorRecord> originalItems;

    public ResponsibleAdapter(List<VisitorRecord> items, Context context, ResponsibleClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // For 3 records this returns 4: rows 0 to 2 are records and row 3 is the footer.
        int count = items.size();
        // An empty list shows nothing, not even the footer.
        if(count == 0) {
            return count;
        }
        // One extra row for the footer
        return count + 1;
    }

    public void setItems(List<VisitorRecord> responsableList) {
        this.items = responsableList;
        // The copy keeps the full list intact when publishResults later clears items.
        this.originalItems = new ArrayList<>(responsableList);
    }

    // 1 = footer, 2 = item
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        } else if(position == items.size()) {
            return 1;
        } else if(items.isEmpty()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 selects the header layout, type 1 the footer layout, and any other type the
        // record card layout.
        if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_grd_datos, parent, false);
            return new ResponsibleHeaderViewHolder(itemView);
        } else if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_grd_datos, parent, false);
            return new ResponsibleFooterViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_responsable_casa, parent, false);
        return new ResponsibleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ResponsibleHeaderViewHolder) {
            ResponsibleHeaderViewHolder headerViewHolder = (ResponsibleHeaderViewHolder)holder;
            headerViewHolder.headerText.setText("Header");
        } else if(holder instanceof ResponsibleViewHolder) {
            // Only item rows reach this branch, and their positions are below items.size(), so get
            // stays inside the list.
            VisitorRecord vr = items.get(position);
            ResponsibleViewHolder viewHolder = (ResponsibleViewHolder)holder;
            // ORs the underline flag into the button's current paint flags on each bind, keeping
            // the other flags it already has.
            viewHolder.detailButton.setPaintFlags(viewHolder.detailButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.nameText.setText(vr.getNombre());
            viewHolder.sectorText.setText(vr.getSector());
            viewHolder.houseNumberText.setText(vr.getNumeroDeCasa());
            viewHolder.phoneText.setText(vr.getTelefono());
        } else if(holder instanceof ResponsibleFooterViewHolder) {
            ResponsibleFooterViewHolder viewHolder = (ResponsibleFooterViewHolder)holder;
            viewHolder.footerText.setText("No se encontraron mas registros...");
        }
    }

    public interface ResponsibleClickListener {
        void onResponsibleAction(ResponsibleViewHolder holder, int position, int action);
    }

    /**
     * Holds one record card. Clicks on the card or its detail button go to the adapter's listener
     * with the action codes below.
     */
    public class ResponsibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        private TextView sectorText;
        private TextView houseNumberText;
        private TextView phoneText;
        private Button detailButton;
        private CardView cardView;

        public ResponsibleViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.lblCVNombreResponsable);
            sectorText = (TextView)itemView.findViewById(R.id.lblCVSector);
            houseNumberText = (TextView) itemView.findViewById(R.id.lblCVNumeroDeCasa);
            phoneText = (TextView) itemView.findViewById(R.id.lblCVTelefono);
            detailButton = (Button) itemView.findViewById(R.id.btnCVVerDetalle);
            detailButton.setOnClickListener(this);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            cardView.setOnClickListener(this);
        }

        // Action 0 = card, 1 = detail button
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                if(v == cardView) {
                    // getAdapterPosition is read at click time, so it follows moved rows, but it
                    // can be RecyclerView.NO_POSITION while an adapter update is pending.
                    clickListener.onResponsibleAction(this, getAdapterPosition(), 0);
                } else if(v == detailButton) {
                    clickListener.onResponsibleAction(this, getAdapterPosition(), 1);
                }

            }
        }
    }

    private class ResponsibleFooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public ResponsibleFooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    private class ResponsibleHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public ResponsibleHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<VisitorRecord> filteredList = new ArrayList<>();

            // A null or empty constraint gives back the whole original list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(originalItems);
            } else {
                // Matching is a case-insensitive substring test on each record's toString text,
                // with the pattern trimmed; for example, " Sur" becomes "sur" and matches a record
                // whose text contains "SUR".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (VisitorRecord item : originalItems) {
                    if (item.toString().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs after performFiltering; it clears and refills items in place instead of
            // replacing the reference, then redraws every row, footer included.
            items.clear();
            items.addAll((List) results.values);

            ResponsibleAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

}
