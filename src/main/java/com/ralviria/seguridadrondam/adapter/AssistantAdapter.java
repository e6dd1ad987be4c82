/*
 * Shows a list of strings as cards in a RecyclerView, one card per string, with the string as the
 * card's name text. Each card's view holder reports card clicks and delete-image clicks through
 * AssistantClickListener, passing the holder and its adapter position. The adapter reads the list
 * it was given directly, so edits to that list, or a new list from setItems, appear only after a
 * notify call on the adapter.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;

import java.util.ArrayList;

public class AssistantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, not copied, and getItemCount and onBindViewHolder read it
     * again on each call.
     */
    public ArrayList<String> items;
    private AssistantClickListener listener;

    public AssistantAdapter(ArrayList<String> items, Context context, AssistantClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<String> ayudantes) {
        // Replaces the list without notifying the RecyclerView, so the caller must call a notify
        // method afterwards for the change to show.
        this.items = ayudantes;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, and onCreateViewHolder ignores viewType, so all rows share
        // one layout.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ayudante, parent, false);
        return new AssistantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AssistantViewHolder) {
            final AssistantViewHolder viewHolder = (AssistantViewHolder) holder;
            String code = items.get(position);
            viewHolder.nameText.setText(code);
        }
    }

    public interface AssistantClickListener {
        void onAssistantSelected(AssistantViewHolder holder, int position);
        void onAssistantDelete(AssistantViewHolder holder, int position);
    }

    public class AssistantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public ImageView deleteImage;
        public CardView card;

        public AssistantViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.cv);
            nameText = (TextView) itemView.findViewById(R.id.txtCVCodigoAyudante);
            deleteImage = (ImageView) itemView.findViewById(R.id.imgvwCVEliminar);
            // Clicks on the card are reported through onAssistantSelected, and clicks on the
            // delete image through onAssistantDelete.
            card.setOnClickListener(this);
            deleteImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                if(v == card) {
                    // getAdapterPosition is read at click time, so it follows moved rows, but it
                    // can be RecyclerView.NO_POSITION while an adapter update is pending.
                    listener.onAssistantSelected(this, getAdapterPosition());
                } else if(v == deleteImage) {
                    listener.onAssistantDelete(this, getAdapterPosition());
                }
            }
        }
    }
}
