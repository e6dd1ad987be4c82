package com.ralviria.seguridadrondam.model;

import android.net.Uri;

/**
 * An image entry as shown by VisitImageAdapter. idImagenVisitaRonda 0 makes it deletable, the
 * rutaImagen is read as at least two slash-separated parts, and a non-null uri is displayed
 * directly instead of the nombreImagen.
 */
public class VisitImage {
    int id;
    int idVisitaDetalle;
    int visitaDetalleRonda;
    int idImagenVisitaRonda;
    String rutaImagen;
    String nombreImagen;
    Uri uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setNombreImagen(String nombreImagen) {
        this.nombreImagen = nombreImagen;
    }

    public int getIdImagenVisitaRonda() {
        return idImagenVisitaRonda;
    }

    public void setIdImagenVisitaRonda(int idImagenVisitaRonda) {
        this.idImagenVisitaRonda = idImagenVisitaRonda;
    }

    public void setRutaImagen(String rutaImagen) {
        this.rutaImagen = rutaImagen;
    }

    public int getIdVisitaDetalle() {
        return idVisitaDetalle;
    }

    public void setIdVisitaDetalle(int idVisitaDetalle) {
        this.idVisitaDetalle = idVisitaDetalle;
    }

    public String getNombreImagen() {
        return nombreImagen;
    }

    public void setVisitaDetalleRonda(int visitaDetalleRonda) {
        this.visitaDetalleRonda = visitaDetalleRonda;
    }

    public String getRutaImagen() {
        return rutaImagen;
    }

    public Uri getUri() {
        return this.uri;
    }

    public int getVisitaDetalleRonda() {
        return visitaDetalleRonda;
    }
}
