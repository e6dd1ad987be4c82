/*
 * Lists helper names as plain text rows, one per string in the given list, with no header, footer
 * or click handling; RondaAdapter uses it for the nested list inside each round card.
 */
package com.ralviria.seguridadrondam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;

import java.util.ArrayList;

public class AyudanteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
  /**
   * Shown directly, not copied, so changes to this list appear only after the adapter is notified.
   */
  public ArrayList<String> ayudantes;

  public AyudanteAdapter(ArrayList<String> ayudantes, Context context) {
    this.ayudantes = ayudantes;
  }

  @Override public int getItemCount() {
    return this.ayudantes.size();
  }

  @Override public int getItemViewType(int position) {
    // All rows share one view type, so any recycled row can be reused for any name.
    return 2;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ronda_ayudante, parent, false);
      return new AyudanteHolder(v);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AyudanteHolder) {
      String ayudante = ayudantes.get(position);
      ((AyudanteHolder) holder).texto.setText(ayudante);
    }
  }

  /* Item Holder */
  public class AyudanteHolder extends RecyclerView.ViewHolder {
    public TextView texto;

    public AyudanteHolder(View item) {
      super(item);
      texto = (TextView) item.findViewById(R.id.lblCVTexto);
    }
  }
}
