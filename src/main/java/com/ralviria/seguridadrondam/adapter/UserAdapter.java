/*
 * Lists SecurityUser entries as cards in a RecyclerView, with one footer row after them, and
 * filters them by text. The constructor and setItems both copy the given list into originalItems,
 * which each filter pass searches, and the result is written back into the shown items list in
 * place, followed by a full refresh. Each card reports clicks on the card and on its notifications
 * area through UserClickListener with an action code.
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
import com.ralviria.seguridadrondam.model.SecurityUser;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown. The filter clears and refills this same list, so a list handed in from
     * outside is changed by filtering.
     */
    public List<SecurityUser> items;
    /**
     * Unfiltered copy, made at construction and again by setItems, so filtering works right after
     * the constructor.
     */
    List<SecurityUser> originalItems;
    private UserClickListener clickListener;

    public UserAdapter(List<SecurityUser> items, Context context, UserClickListener clickListener) {
        this.items = items;
        this.originalItems = new ArrayList<>(items);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // For 2 users this returns 3: rows 0 and 1 are users and row 2 is the footer; an empty
        // list returns 0 and shows no footer.
        int count = items.size();
        if(count == 0) {
            return count;
        }
        // One extra row for the footer
        return count + 1;
    }

    /**
     * Swaps the shown list and re-copies originalItems without notifying the RecyclerView.
     */
    public void setItems(List<SecurityUser> userList) {
        this.items = userList;
        this.originalItems = new ArrayList<>(userList);
    }

    // 1 = footer, 2 = item
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always an item row and position items.size() is the footer; with 2 users,
        // positions 0 and 1 return 2 and position 2 returns 1.
        if(position == 0) {
            return 2;
        } else if(position == items.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 selects the header layout, type 1 the footer layout, and any other type the user
        // card layout.
        if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_grd_datos, parent, false);
            return new UserHeaderViewHolder(itemView);
        } else if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_grd_datos, parent, false);
            return new UserFooterViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_usuario_seguridad, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof UserHeaderViewHolder) {
            UserHeaderViewHolder headerViewHolder = (UserHeaderViewHolder)holder;
            headerViewHolder.headerText.setText("Usuarios para Generar Notificaciones");
        } else if(holder instanceof UserViewHolder) {
            // Only item rows reach this branch, and their positions are below items.size(), so get
            // stays inside the list.
            SecurityUser user = items.get(position);
            UserViewHolder viewHolder = (UserViewHolder)holder;
            viewHolder.initialsText.setText(user.getInitials());
            viewHolder.nameText.setText(user.getName());
            viewHolder.employeeNumberText.setText(user.getEmployeeNumber());
            // These values go through String.valueOf so setText gets text; an int passed straight
            // to setText would be read as a string resource id.
            viewHolder.assignedText.setText(String.valueOf(user.getAssigned()));
            viewHolder.totalReportText.setText(String.valueOf(user.getTotalReports()));
            viewHolder.lastDateText.setText(user.getLastDate());
        } else if(holder instanceof UserFooterViewHolder) {
            UserFooterViewHolder viewHolder = (UserFooterViewHolder)holder;
            viewHolder.footerText.setText("No se encontrar mas registros...");
        }
    }

    public interface UserClickListener {
        void onUserAction(UserViewHolder holder, int position, int action);
    }

    /**
     * Holds one user card. Clicks on the card and on the notifications area go to the adapter's
     * listener with the action codes below.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView initialsText;
        public TextView employeeNumberText;
        public TextView assignedText;
        public TextView totalReportText;
        public TextView lastDateText;
        public LinearLayout notificationsLayout;
        public CardView cardView;

        public UserViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cv);
            nameText = (TextView) itemView.findViewById(R.id.lblCVNombre);
            initialsText = (TextView) itemView.findViewById(R.id.lblCVIniciales);
            employeeNumberText = (TextView) itemView.findViewById(R.id.lblCVNumeroDeEmpleado);
            assignedText = (TextView) itemView.findViewById(R.id.lblCVAsignado);
            lastDateText = (TextView) itemView.findViewById(R.id.lblCVUltimaFecha);
            totalReportText = (TextView) itemView.findViewById(R.id.lblCVTotalReporte);

            notificationsLayout = (LinearLayout) itemView.findViewById(R.id.llyCVNotificaciones);

            cardView.setOnClickListener(this);
            // Setting a click listener also makes the LinearLayout clickable, so taps on it reach
            // onClick.
            notificationsLayout.setOnClickListener(this);
        }

        // Action 1 = card, 2 = notifications
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                if(v == cardView) {
                    // getAdapterPosition is read at click time, so it follows moved rows, but it
                    // can be RecyclerView.NO_POSITION while an adapter update is pending.
                    clickListener.onUserAction(this, getAdapterPosition(), 1);
                } else if(v == notificationsLayout) {
                    clickListener.onUserAction(this, getAdapterPosition(), 2);
                }
            }
        }
    }

    private class UserFooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public UserFooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    private class UserHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public UserHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
        }
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<SecurityUser> filteredList = new ArrayList<>();

            // A null or empty constraint gives back the whole original list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(originalItems);
            } else {
                // Matching is a case-insensitive substring test on each user's toString text, with
                // the pattern trimmed; for example, " Ana" becomes "ana" and matches a user whose
                // text contains "ANA".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (SecurityUser item : originalItems) {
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

            UserAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
