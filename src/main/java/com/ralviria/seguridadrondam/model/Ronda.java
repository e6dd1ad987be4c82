/*
 * Carries one patrol report as a fixed set of values: text fields, an optional local photo Uri and
 * a list of helper names. All of them are passed at once to the constructor and afterwards only
 * read, because the class has getters and no setters. Coordinates, kilometres and rpm stay as
 * text, so any parsing or checking happens wherever they are read.
 */
package com.ralviria.seguridadrondam.model;

import android.net.Uri;

import java.util.ArrayList;

/**
 * A patrol report row of GetRegistrosRonda, shown as a card in MactyDetalle.
 */
public class Ronda {
    String idRonda;
    String fecha;
    String latitud;
    String longitud;
    String finca;
    String lote;
    String centroDeCosto;
    String nombreImagen;
    String descripcion;
    String tipoReporte;
    String kilometros;
    String zona;
    String idVerificado;
    String patrullero;
    String codigoOperador;
    String idAsignacionRonda;
    /** Local photo, or null when it is not on this device. */
    Uri imagenUri;
    String rpm;
    /**
     * The constructor keeps the caller's own list object, so later changes the caller makes to it
     * show through getAyudantes; nothing here guards against null.
     */
    ArrayList<String> ayudantes;

    /**
     * Arguments follow field order, with rpm and the helper list after the Uri. Nearly all of them
     * are Strings, so the compiler cannot catch two swapped values, and callers must keep exactly
     * this order.
     */
    public Ronda(String idRonda, String fecha, String latitud, String longitud, String finca,
                 String lote, String centroDeCosto, String nombreImagen, String descripcion,
                 String tipoReporte, String kilometros, String zona, String idVerificado,
                 String patrullero, String codigoOperador, String idAsignacionRonda, Uri imagenUri,
                 String rpm, ArrayList<String> ayudantes) {
        this.idRonda = idRonda;
        this.fecha = fecha;
        this.latitud = latitud;
        this.longitud = longitud;
        this.finca = finca;
        this.lote = lote;
        this.centroDeCosto = centroDeCosto;
        this.nombreImagen = nombreImagen;
        this.descripcion = descripcion;
        this.tipoReporte = tipoReporte;
        this.kilometros = kilometros;
        this.zona = zona;
        this.idVerificado = idVerificado;
        this.patrullero = patrullero;
        this.codigoOperador = codigoOperador;
        this.idAsignacionRonda = idAsignacionRonda;
        this.imagenUri = imagenUri;
        this.rpm = rpm;
        this.ayudantes = ayudantes;
    }

    public String getIdRonda() {
        return idRonda;
    }

    public String getFecha() {
        return fecha;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getFinca() {
        return finca;
    }

    public String getLote() {
        return lote;
    }

    public String getCentroDeCosto() {
        return centroDeCosto;
    }

    /**
     * The image name is kept apart from imagenUri, so a report can carry a name while its Uri is
     * null because the file is not on this device.
     */
    public String getNombreImagen() {
        return nombreImagen;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getTipoReporte() {
        return tipoReporte;
    }

    public String getKilometros() {
        return kilometros;
    }

    public String getZona() {
        return zona;
    }

    public String getIdVerificado() {
        return idVerificado;
    }

    public String getPatrullero() {
        return patrullero;
    }

    public String getCodigoOperador() {
        return codigoOperador;
    }

    /** Read by RondaAdapter. */
    public Uri getImagenUri() {
        return imagenUri;
    }

    /** The same Uri, read by MactyDetalle. */
    public Uri getImageUri() {
        return imagenUri;
    }

    public String getRpm() {
        return rpm;
    }

    public ArrayList<String> getAyudantes() {
        return ayudantes;
    }
}
