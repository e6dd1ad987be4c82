/*
 * Lists Visit entries as cards in a RecyclerView, with one footer row after them, and filters them
 * by text. Each card shows the responsible person, who reported the visit, the place and the entry
 * and exit dates. Based on fechaIn, fechaOut and visitaRonda, it swaps the enter, exit and
 * transfer buttons for date or visit layouts. Clicks on the card and its three buttons reach
 * VisitClickListener with action codes 0 to 3. Filtering searches originalItems and rewrites items
 * in place, and only setItems sets originalItems, so that call must come before filtering.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.model.Visit;

import java.util.ArrayList;
import java.util.List;

public class VisitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown. The filter clears and refills this same list, so a list handed in from
     * outside is changed by filtering.
     */
    public List<Visit> items;
    /**
     * Unfiltered copy that every filter pass starts from; only setItems assigns it.
     */
    List<Visit> originalItems;
    private VisitClickListener visitListener;

    public VisitAdapter(List<Visit> items, Context context, VisitClickListener visitListener) {
        this.items = items;
        this.visitListener = visitListener;
    }

    @Override
    public int getItemCount() {
        // For 5 visits this returns 6: rows 0 to 4 are visits and row 5 is the footer; an empty
        // list returns 0 and shows no footer.
        int count = items.size();
        if(count == 0) {
            return count;
        }
        // One extra row for the footer
        return count + 1;
    }

    public void setItems(List<Visit> visitas) {
        this.items = visitas;
        // The copy keeps the full list intact when publishResults later clears items.
        this.originalItems = new ArrayList<>(visitas);
    }

    // 1 = footer, 2 = item
    @Override
    public int getItemViewType(int position) {
        if(position  == 0) {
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
        // Type 0 selects the header layout, type 1 the footer layout, and any other type the visit
        // card layout.
        if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_grd_datos, parent, false);
            return new VisitHeaderViewHolder(itemView);
        } else if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_grd_datos, parent, false);
            return new VisitFooterViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_visita, parent, false);
        return new VisitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof VisitHeaderViewHolder) {
            VisitHeaderViewHolder headerViewHolder = (VisitHeaderViewHolder)holder;
            headerViewHolder.headerText.setText("Header");
        } else if(holder instanceof VisitViewHolder) {
            // Only item rows reach this branch, and their positions are below items.size(), so get
            // stays inside the list.
            Visit visit = items.get(position);
            VisitViewHolder viewHolder = (VisitViewHolder)holder;
            // ORs the underline flag into each button's current paint flags on every bind, keeping
            // the other flags they already have.
            viewHolder.enterButton.setPaintFlags(viewHolder.enterButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.exitButton.setPaintFlags(viewHolder.exitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.nameText.setText(visit.getNombreResponsable());
            viewHolder.reportedByText.setText(visit.getNombreSolicitante());
            viewHolder.sectorText.setText(visit.getSector());
            viewHolder.houseNumberText.setText(visit.getNumeroDeCasa());
            viewHolder.dateInText.setText(visit.getFechaIn());
            viewHolder.dateOutText.setText(visit.getFechaOut());
            // The visitaRonda is converted to text, because setText with an int would treat it as a
            // string resource id.
            viewHolder.visitText.setText(String.valueOf(visit.getVisitaRonda()));


            // A non-empty fechaIn shows the entry date layout and hides the entry button, and any other
            // fechaIn the reverse. The null test comes first, so isEmpty is never called on null.
            if(visit.getFechaIn() != null && !visit.getFechaIn().isEmpty()) {
                // Both branches set both views, because a recycled holder keeps the visibility
                // left by the last visit it showed.
                viewHolder.dateInLayout.setVisibility(View.VISIBLE);
                viewHolder.enterButton.setVisibility(View.GONE);
            } else {
                // A null or empty fechaIn lands here; the entry date text was still set above, but
                // its layout stays hidden.
                viewHolder.dateInLayout.setVisibility(View.GONE);
                viewHolder.enterButton.setVisibility(View.VISIBLE);
            }

            // The exit date layout replaces the exit button only when the visitaRonda is positive and
            // the fechaOut is non-empty.
            if(visit.getVisitaRonda() > 0 && visit.getFechaOut() != null && !visit.getFechaOut().isEmpty()) {
                viewHolder.dateOutLayout.setVisibility(View.VISIBLE);
                viewHolder.exitButton.setVisibility(View.GONE);
            } else {
                // This branch also covers a visitaRonda of 0 with a fechaOut filled in, so such a
                // visit still shows the exit button and hides the exit date.
                viewHolder.dateOutLayout.setVisibility(View.GONE);
                viewHolder.exitButton.setVisibility(View.VISIBLE);
            }

            // The transfer button is visible only while the visitaRonda is 0 or less. Once the
            // visitaRonda is positive, the visit layout takes its place.
            if(visit.getVisitaRonda() > 0) {
                viewHolder.visitLayout.setVisibility(View.VISIBLE);
                viewHolder.transferButton.setVisibility(View.GONE);
            } else {
                // With a visitaRonda of 0 or less, the block above has also hidden the exit date,
                // so such a visit shows both the exit and the transfer buttons.
                viewHolder.visitLayout.setVisibility(View.GONE);
                viewHolder.transferButton.setVisibility(View.VISIBLE);
            }


        } else if(holder instanceof VisitFooterViewHolder) {
            VisitFooterViewHolder viewHolder = (VisitFooterViewHolder)holder;
            viewHolder.footerText.setText("No se encontraron mas registros...");
        }
    }

    public interface VisitClickListener {
        void onVisitAction(VisitViewHolder holder, int position, int action);
    }

    public class VisitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        private TextView reportedByText;
        private TextView sectorText;
        private TextView houseNumberText;
        private TextView dateInText;
        private TextView dateOutText;
        private TextView visitText;
        /**
         * Layouts for the two dates and the visit count; onBindViewHolder shows each one in place
         * of its matching button: entry, exit and transfer.
         */
        private LinearLayout dateInLayout;
        private LinearLayout dateOutLayout;
        private LinearLayout visitLayout;
        private Button enterButton;
        private Button exitButton;
        private Button transferButton;
        private CardView cardView;

        public VisitViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.lblCVNombreResponsable);
            reportedByText = (TextView)itemView.findViewById(R.id.lblCVNombreReportadoPor);
            sectorText = (TextView)itemView.findViewById(R.id.lblCVSector);
            houseNumberText = (TextView)itemView.findViewById(R.id.lblCVNumeroDeCasa);

            dateInText = (TextView)itemView.findViewById(R.id.lblCVFechaIN);
            dateOutText = (TextView)itemView.findViewById(R.id.lblCVFechaOUT);
            visitText = (TextView)itemView.findViewById(R.id.lblCVVisita);
            dateInLayout = (LinearLayout)itemView.findViewById(R.id.llyFechaIngreso);
            dateOutLayout = (LinearLayout)itemView.findViewById(R.id.llyFechaSalida);
            visitLayout = (LinearLayout)itemView.findViewById(R.id.llyVisitaRonda);

            // The three buttons and the card all share this holder as their listener, and onClick
            // tells them apart by reference.
            enterButton = (Button) itemView.findViewById(R.id.btnCVIngreso);
            enterButton.setOnClickListener(this);
            exitButton = (Button)itemView.findViewById(R.id.btnCVSalida);
            exitButton.setOnClickListener(this);
            transferButton = (Button)itemView.findViewById(R.id.btnCVTransferir);
            transferButton.setOnClickListener(this);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            cardView.setOnClickListener(this);
        }

        // Action 0 = card, 1 = enter, 2 = exit, 3 = transfer
        @Override
        public void onClick(View v) {
            if (visitListener != null) {
                if(v == cardView) {
                    // getAdapterPosition is read at click time, so it follows moved rows, but it
                    // can be RecyclerView.NO_POSITION while an adapter update is pending.
                    visitListener.onVisitAction(this, getAdapterPosition(), 0);
                } else if(v == enterButton) {
                    visitListener.onVisitAction(this, getAdapterPosition(), 1);
                } else if(v == exitButton) {
                    visitListener.onVisitAction(this, getAdapterPosition(), 2);
                } else if(v == transferButton) {
                    visitListener.onVisitAction(this, getAdapterPosition(), 3);
                }
            }
        }
    }

    private class VisitFooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public VisitFooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    private class VisitHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public VisitHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<Visit> filteredList = new ArrayList<>();

            // A null or empty constraint gives back the whole original list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(originalItems);
            } else {
                // Matching is a case-insensitive substring test on each visit's toString text,
                // with the pattern trimmed; for example, " Norte" becomes "norte" and matches a
                // visit whose text contains "NORTE".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Visit item : originalItems) {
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

            VisitAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
