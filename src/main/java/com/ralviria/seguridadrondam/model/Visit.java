/*
 * Carries one visit's values as a plain bean: seven int fields and eleven text fields, each with
 * its own getter and setter that store the argument unchanged. No accessor reads or changes
 * another field, so setters can run in any order and leave the rest alone. Session holds one of
 * these in its visit field.
 */
package com.ralviria.seguridadrondam.model;

/**
 * Holds one visit's data. idResponsable, idResponsableDetalle, idTipoAnuncioVisita, tipoVisita and
 * visitaRonda are plain ints stored without range checks, and the text fields start as null.
 */
public class Visit {

    /**
     * The fields are package-private, so any class in this package can read or write them directly
     * without going through the setters.
     */
    int id;
    int visitaRonda;
    int idResponsable;
    int idResponsableDetalle;
    int idTipoAnuncioVisita;
    int tipoVisita;
    /**
     * Like the ints the class comment lists, id and idTipoVisitaRonda default to 0 and take any
     * value.
     */
    int idTipoVisitaRonda;

    /**
     * Dates are kept as text, so nothing here parses them or checks their format.
     */
    String fecha;
    String fechaIn;
    String fechaOut;

    String observaciones;
    String sector;
    String numeroDeCasa;
    String nombreResponsable;
    String nombreSolicitante;
    String tipoAnuncioVisitaDescripcion;
    String tipoVisitaDescripcion;
    String tipoVisitaRondaDescripcion;


    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * id is one of the four fields toString uses, so changing it changes the displayed string.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getFechaIn() {
        return fechaIn;
    }

    public void setFechaIn(String fechaIn) {
        this.fechaIn = fechaIn;
    }

    public void setIdResponsable(int idResponsable) {
        this.idResponsable = idResponsable;
    }

    public String getFechaOut() {
        return fechaOut;
    }

    public void setFechaOut(String fechaOut) {
        this.fechaOut = fechaOut;
    }

    public void setIdResponsableDetalle(int idResponsableDetalle) {
        this.idResponsableDetalle = idResponsableDetalle;
    }

    public int getId() {
        return id;
    }

    public void setNombreResponsable(String nombreResponsable) {
        this.nombreResponsable = nombreResponsable;
    }

    public void setIdTipoAnuncioVisita(int idTipoAnuncioVisita) {
        this.idTipoAnuncioVisita = idTipoAnuncioVisita;
    }

    public int getIdResponsable() {
        return idResponsable;
    }

    public void setNombreSolicitante(String nombreSolicitante) {
        this.nombreSolicitante = nombreSolicitante;
    }

    public void setIdTipoVisitaRonda(int idTipoVisitaRonda) {
        this.idTipoVisitaRonda = idTipoVisitaRonda;
    }

    public int getIdResponsableDetalle() {
        return idResponsableDetalle;
    }

    // Ignores the value.
    public void noOp(String tipoVisitaRondaDescripcion) {
    }

    public void setTipoVisita(int tipoVisita) {
        this.tipoVisita = tipoVisita;
    }

    public int getIdTipoAnuncioVisita() {
        return idTipoAnuncioVisita;
    }

    public void setNumeroDeCasa(String numeroDeCasa) {
        this.numeroDeCasa = numeroDeCasa;
    }

    /**
     * Like id, visitaRonda appears in toString, second after id.
     */
    public void setVisitaRonda(int visitaRonda) {
        this.visitaRonda = visitaRonda;
    }

    public int getIdTipoVisitaRonda() {
        return idTipoVisitaRonda;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getNombreResponsable() {
        return nombreResponsable;
    }

    /**
     * A null sector shows as the word null in toString.
     */
    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getNombreSolicitante() {
        return nombreSolicitante;
    }

    public void setTipoAnuncioVisitaDescripcion(String tipoAnuncioVisitaDescripcion) {
        this.tipoAnuncioVisitaDescripcion = tipoAnuncioVisitaDescripcion;
    }

    public String getNumeroDeCasa() {
        return numeroDeCasa;
    }

    public void setTipoVisitaDescripcion(String tipoVisitaDescripcion) {
        this.tipoVisitaDescripcion = tipoVisitaDescripcion;
    }

    public String getObservaciones() {
        return observaciones;
    }

    /**
     * This setter, not noOp, is the one that stores tipoVisitaRondaDescripcion.
     */
    public void setTipoVisitaRondaDescripcion(String tipoVisitaRondaDescripcion) {
        this.tipoVisitaRondaDescripcion = tipoVisitaRondaDescripcion;
    }

    public String getSector() {
        return sector;
    }

    public String getTipoAnuncioVisitaDescripcion() {
        return tipoAnuncioVisitaDescripcion;
    }

    public String getTipoVisitaDescripcion() {
        return tipoVisitaDescripcion;
    }

    public int getTipoVisita() {
        return tipoVisita;
    }

    public String getTipoVisitaRondaDescripcion() {
        return tipoVisitaRondaDescripcion;
    }

    public int getVisitaRonda() {
        return visitaRonda;
    }

    /**
     * Shows only id, visitaRonda, sector and numeroDeCasa. With id 7, visitaRonda 30 and
     * nothing else set, it gives "7 30 null null".
     */
    @Override
    public String toString() {
        // With all four shown fields set, id 7, visitaRonda 30, sector "B" and numeroDeCasa "12"
        // give "7 30 B 12".
        return id + " " + visitaRonda + " " + sector + " " + numeroDeCasa;
    }
}
