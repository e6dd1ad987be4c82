/*
 * Shows patrol rounds as cards, each with a nested list of helper names and a photo that may come
 * from a local URI, from cloud storage or from a placeholder. onBindViewHolder copies the round's
 * fields into RondaHolder, builds a fresh AyudanteAdapter for the nested list, and then picks the
 * image source. The cloud download finishes later, so its callback checks that the card still
 * shows the same round before loading the picture with Glide. Clicks on the card or the image go
 * to one static OnRondaClickListener, with a flag telling which of the two was tapped.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.model.Ronda;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import java.io.File;
import java.util.List;

public class RondaAdapter extends RecyclerView.Adapter<RondaAdapter.RondaHolder> {

  /**
   * Static, so it is shared by every RondaAdapter: each new adapter replaces it, and the holders
   * of all adapters report to the listener passed most recently. RondaHolder is a static class and
   * reads the listener from here.
   */
  private static OnRondaClickListener listener;

  /**
   * Reassigned on every bind, so it refers only to the nested adapter of the last bound card.
   */
  private AyudanteAdapter ayudantesAdapter;
  AppUtils          utilidades  = new AppUtils();
  AppConfig         preferencias = AppConfig.getInstance();
  /**
   * Firebase Storage client used to look up download URLs for round images.
   */
  com.google.firebase.storage.FirebaseStorage  storage  = com.google.firebase.storage.FirebaseStorage.getInstance();
  public List<Ronda> rondas;

  private final Context context;

  public RondaAdapter(List<Ronda> rondas, Context context,
                      OnRondaClickListener listener) {
    this.rondas   = rondas;
    this.context  = context;
    this.listener = listener;
  }

  @Override public int getItemCount() {
    return this.rondas.size();
  }

  @Override public void onBindViewHolder(final RondaHolder holder, int position) {
    final Ronda ronda = rondas.get(position);
    holder.idRonda.setText(ronda.getIdRonda()); /* Id Ronda**/
    holder.fecha.setText(ronda.getFecha()); /* Fecha **/
    holder.finca.setText(ronda.getFinca()); /* Finca **/
    holder.lote.setText(ronda.getLote()); /* Lote **/
    holder.centroDeCosto.setText(ronda.getCentroDeCosto()); /* Centro de Costo **/
    holder.descripcion.setText(ronda.getDescripcion()); /* Descripcion **/
    // The download callback later compares this text with the round's image name to tell whether
    // the card was rebound in the meantime, so it must be set before the download starts.
    holder.nombreImagen.setText(ronda.getNombreImagen()); /* Nombre de Imagen **/
    holder.latitud.setText(ronda.getLatitud()); /* Latitud **/
    holder.longitud.setText(ronda.getLongitud()); /* Longitud **/
    holder.tipoReporte.setText(ronda.getTipoReporte()); /* Tipo de Reporte **/
    holder.kilometros.setText(ronda.getKilometros());
    holder.zona.setText(ronda.getZona());
    // The literal string "null" (not a null reference) is shown as "---". The same rule applies to
    // idVerificado and codigoOperador.
    if(ronda.getPatrullero().equals("null")) holder.patrullero.setText("---");
    else holder.patrullero.setText(ronda.getPatrullero()); /* Patrullero **/
    if(ronda.getIdVerificado().equals("null")) holder.idVerificado.setText("---");
    else holder.idVerificado.setText(ronda.getIdVerificado());
    if(ronda.getCodigoOperador().equals("null")) holder.codigoOperador.setText("---");
    else holder.codigoOperador.setText(ronda.getCodigoOperador());
    // The image area is hidden when the part of tipoReporte that splitBefore returns for "-"
    // equals "6", and shown for any other report type.
    if(utilidades.splitBefore(ronda.getTipoReporte(), "-").equals("6")) holder.imagenLayout.setVisibility(View.GONE);
    else holder.imagenLayout.setVisibility(View.VISIBLE);
    holder.rpm.setText(ronda.getRpm());
    // A new adapter and layout manager are made on each bind, so the nested list always shows this
    // round's helpers and never those of the card's earlier row.
    ayudantesAdapter = new AyudanteAdapter(ronda.getAyudantes(), context);
    holder.datosRecycler.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(context);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    holder.datosRecycler.setLayoutManager(llm);
    holder.datosRecycler.setAdapter(ayudantesAdapter);
    // An empty image name shows the nocamara placeholder. A local URI is used when present.
    // Without one, the image is fetched only when the role id is "1" or "2", and
    // otherwise the nocamara placeholder is shown.
    if(!ronda.getNombreImagen().isEmpty()) {
      // The remote folder is imagesStoragePath + listedUserCode + separator + year of fecha +
      // separator, and the image name is appended to it. For example, "fotos/" and company "12"
      // give "fotos/12/<year>/" followed by the name.
      if (ronda.getImagenUri() == null
          && (preferencias.getIdRol().equals("1") || preferencias.getIdRol().equals("2"))) {
        // Download the image from remote storage and load it into the holder; the placeholder
        // shows until then, and stays when the download fails.
        com.bumptech.glide.Glide.clear(holder.imagen);
        // Glide.clear cancels any load still pending on this view. The placeholder then replaces
        // any image a recycled card may still show from its earlier round.
        holder.imagen.setImageResource(R.drawable.nocamara);
        storage.getReference(preferencias.getImagesStoragePath()+preferencias.getListedUserCode() +
            File.separator + utilidades.extractYear(ronda.getFecha()) + File.separator)
            .child(ronda.getNombreImagen()).getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
          @Override public void onSuccess(Uri uri) {
            // A null URI leaves the image view unchanged, and so does a card rebound meanwhile to
            // a round with another image name.
            if (uri != null && ronda.getNombreImagen().equals(holder.nombreImagen.getText().toString())) {
              // Glide loads the URL off the UI thread, keeps the placeholder while loading,
              // cross-fades the image in and crops it to fill the view.
              com.bumptech.glide.DrawableTypeRequest<String> requestCreator = com.bumptech.glide.Glide.with(context).load(uri.toString());
              requestCreator.placeholder(R.drawable.nocamara);
              requestCreator.crossFade();
              requestCreator.centerCrop();
              requestCreator.into(holder.imagen);
            }
          }
        });
      } else if (ronda.getImagenUri() != null) {
        // A local URI wins whenever it is present, whatever the role. It is shown directly, after
        // any pending Glide load is cleared.
        com.bumptech.glide.Glide.clear(holder.imagen);
        holder.imagen.setImageURI(ronda.getImagenUri());
      } else {
        com.bumptech.glide.Glide.clear(holder.imagen);
        holder.imagen.setImageResource(R.drawable.nocamara);
      }
    } else {
      com.bumptech.glide.Glide.clear(holder.imagen);
      holder.imagen.setImageResource(R.drawable.nocamara);
    }
  }

  /**
   * Every row uses the same item_ronda layout, so there is a single view type.
   */
  @Override public RondaHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_ronda, parent, false);
    RondaHolder bhItem = new RondaHolder(v);
    return bhItem;
  }

  /*
  Custom Interface
  */
  public interface OnRondaClickListener {
    /**
     * isImage is true when the image was tapped and false when the card was tapped.
     */
    void onRondaClick(RondaHolder item, int position, boolean isImage);
  }

  /* Item Holder */
  public static class RondaHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    public TextView     idRonda;
    public TextView     fecha;
    public TextView     finca;
    public TextView     lote;
    public TextView     centroDeCosto;
    public TextView     descripcion;
    public TextView     tipoReporte;
    public TextView     kilometros;
    public TextView     zona;
    public TextView     nombreImagen;
    public TextView     latitud;
    public TextView     longitud;
    public TextView     patrullero;
    public TextView     idVerificado;
    public TextView     codigoOperador;
    public TextView     rpm;
    public RecyclerView datosRecycler;
    public ImageView           imagen;
    public LinearLayout imagenLayout;
    public CardView            card;

    /**
     * Looks up all field views once per holder. Only the card and the image register this holder
     * as their click handler.
     */
    public RondaHolder(View item) {
      super(item);
      idRonda = (TextView) item.findViewById(R.id.lblIdRonda);
      fecha = (TextView) item.findViewById(R.id.lblFecha);
      finca = (TextView) item.findViewById(R.id.lblFinca);
      lote = (TextView) item.findViewById(R.id.lblLote);
      centroDeCosto = (TextView) item.findViewById(R.id.lblCentroDeCosto);
      descripcion = (TextView) item.findViewById(R.id.lblDescripcion);
      tipoReporte = (TextView) item.findViewById(R.id.lblTiporReporte);
      kilometros = (TextView) item.findViewById(R.id.lblKilometros);
      zona = (TextView) item.findViewById(R.id.lblZona);
      nombreImagen = (TextView) item.findViewById(R.id.lblNombreImagen);
      latitud = (TextView) item.findViewById(R.id.lblLat);
      longitud = (TextView) item.findViewById(R.id.lblLong);
      patrullero = (TextView) item.findViewById(R.id.lblPatrullero);
      idVerificado = (TextView) item.findViewById(R.id.lblIdVerificado);
      codigoOperador = (TextView) item.findViewById(R.id.lblCodigoOperador);
      rpm = (TextView) item.findViewById(R.id.lblRPM);
      datosRecycler = (RecyclerView) item.findViewById(R.id.grdDatos);
      imagen = (ImageView) item.findViewById(R.id.imgRonda);
      imagenLayout = (LinearLayout) item.findViewById(R.id.llyimgRonda);
      card = (CardView) item.findViewById(R.id.cv);
      card.setOnClickListener(this);
      imagen.setOnClickListener(this);
    }

    /**
     * The position comes from getAdapterPosition and may be RecyclerView.NO_POSITION if the holder
     * is unbound when tapped. The image sits inside the card, but a tap on the image is consumed
     * by the image's own handler, so that tap reports only true.
     */
    @Override public void onClick(View view) {
      if (listener != null) {
        if (view == card) listener.onRondaClick(this, this.getAdapterPosition(), false);
        if (view == imagen) listener.onRondaClick(this, this.getAdapterPosition(), true);
      }
    }
  }
}
