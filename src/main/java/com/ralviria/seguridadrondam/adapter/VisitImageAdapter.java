/*
 * Shows VisitImage entries as image cards plus one footer row, and takes each picture from a local
 * Uri or from Firebase Storage. For a card without a Uri, any Glide request on it is cleared and a
 * placeholder is set. The card then asks Storage for a download URL built from the configured
 * visit path, the first two parts of rutaImagen and the image name, and loads the answer with
 * Glide. Clicks on the card, the image and the delete button go through one onClick to the
 * VisitImageClickListener with an action code.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.model.VisitImage;
import com.ralviria.seguridadrondam.service.AppConfig;

import java.io.File;
import java.util.List;

public class VisitImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setItems swaps this reference and calls no notify method.
     */
    public List<VisitImage> items;
    /**
     * The rows of this adapter report their clicks to the listener given to its constructor.
     */
    private VisitImageClickListener clickListener;

    /**
     * Its getVisitaStoragePath supplies the prefix of each Storage reference built in
     * onBindViewHolder.
     */
    AppConfig preferences;

    /**
     * Passed to Glide.with, so downloaded images load against this context.
     */
    private final Context context;

    com.google.firebase.storage.FirebaseStorage storage;

    public VisitImageAdapter(List<VisitImage> items, Context context, VisitImageClickListener iAdapterListener) {
        this.preferences = AppConfig.getInstance();
        // The default Firebase Storage instance, reused for every download URL request from this
        // adapter.
        this.storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        this.items = items;
        this.context = context;
        this.clickListener = iAdapterListener;
    }

    public void setItems(List<VisitImage> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // An empty list means no rows at all, not even the footer; 2 images give 3 rows, with the
        // footer at position 2.
        if (items.size() == 0)
            return 0;
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 = footer after the last item, 2 = image row; the header type 0 is never returned
        if (position == 0) {
            return 2;
        } else if (position == items.size()) {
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
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_visita_imagen, viewGroup, false);
            vh = new ImageViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) viewHolder;
            header.headerText.setText("Header");
        } else if (viewHolder instanceof ImageViewHolder) {
            // Positions below items.size() are cards, so the position indexes items directly.
            VisitImage record = items.get(position);
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            imageViewHolder.nameView.setText(record.getNombreImagen());
            // IdImagenVisitaRonda 0 shows the delete button and any other value hides it. Both cases are set,
            // so a recycled card does not carry over the previous state.
            if (record.getIdImagenVisitaRonda() == 0)
               imageViewHolder.deleteButton.setVisibility(View.VISIBLE);
            else
                imageViewHolder.deleteButton.setVisibility(View.GONE);
            // isEmpty is called on both strings, so they must not be null; when either is empty,
            // this bind sets no image.
            if (!record.getNombreImagen().isEmpty() && !record.getRutaImagen().isEmpty()) {
                if (record.getUri() == null) {
                    // File.separator is "/" on Android, so rutaImagen "a/b" yields the reference
                    // path prefix + "a/b/" and then the child nombreImagen. A path with no slash
                    // has no values[1] and throws ArrayIndexOutOfBoundsException.
                    String[] values = record.getRutaImagen().split("/");
                    // The placeholder shows until the download answers, and stays when it fails.
                    com.bumptech.glide.Glide.clear(imageViewHolder.imageView);
                    imageViewHolder.imageView.setImageResource(R.drawable.nocamara);
                    // getDownloadUrl completes later, so the listener can run after this holder
                    // has been rebound to another record; only success is handled.
                    this.storage.getReference(this.preferences.getVisitaStoragePath() + values[0] + File.separator + values[1] + File.separator).child(record.getNombreImagen() + "").getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // A null result leaves the image view as it was, and so does a card
                            // rebound meanwhile to an image with another path.
                            if (uri != null && record.getNombreImagen().equals(imageViewHolder.nameView.getText().toString())) {
                                // placeholder shows while Glide loads, crossFade animates the
                                // change, centerCrop fills the view, and into starts the load and
                                // replaces any earlier request on that view.
                                com.bumptech.glide.DrawableTypeRequest<String> loader = com.bumptech.glide.Glide.with(context).load(uri.toString());
                                loader.placeholder(R.drawable.nocamara);
                                loader.crossFade();
                                loader.centerCrop();
                                loader.into(imageViewHolder.imageView);
                            }
                        } });
                } else {
                    if (record.getUri() != null) {
                        // Cancels any Glide load already pending on the view, so a load started
                        // for an earlier record cannot later replace the local image.
                        com.bumptech.glide.Glide.clear(imageViewHolder.imageView);
                        imageViewHolder.imageView.setImageURI(record.getUri());
                    } else {
                        com.bumptech.glide.Glide.clear(imageViewHolder.imageView);
                        imageViewHolder.imageView.setImageResource(R.drawable.nocamara);
                    }
                }
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) viewHolder;
            footer.footerText.setText("No se encontraron mas registros...");
        }
    }

    public interface VisitImageClickListener {
        /**
         * action is 0 for the card, 1 for the image and 2 for the delete button.
         */
        void onItemAction(ImageViewHolder imageViewHolder, int position, int action);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        private TextView nameView;
        private Button deleteButton;
        private CardView cardView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The image view is public and clickable; a tap on it reports action 1.
            this.imageView = (ImageView) itemView.findViewById(R.id.imgvwVisita);

            this.imageView.setOnClickListener(this);

            // The download callback compares this view's text with the record's name to decide
            // whether this card still shows that image.
            nameView = (TextView) itemView.findViewById(R.id.lblCVNombreImagen);

            this.deleteButton = (Button) itemView.findViewById(R.id.btnCVEliminar);
            this.deleteButton.setOnClickListener(this);

            this.cardView = itemView.findViewById(R.id.cv);
            this.cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION while the row has no position, and
            // that value is passed on unchanged.
            if (clickListener != null) {
                if (v == cardView) {
                    clickListener.onItemAction(this, getAdapterPosition(), 0);
                }
                else if (v == imageView) {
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
}
