package com.ralviria.seguridadrondam.model;

/**
 * One entry in a visit's detail list as shown by VisitDetailAdapter. A visitaDetalleRonda above 0
 * marks it as transferred and hides its delete button.
 */
public class VisitDetail {

    int id;
    int visitaDetalleRonda;
    int visitaRonda;
    String visitorName;
    String dpi;
    String plates;
    String correlativo;
    String observations;
    int idVisita;

    public String getCorrelativo() {
        return correlativo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCorrelativo(String correlativo) {
        this.correlativo = correlativo;
    }

    public String getDpi() {
        return dpi;
    }

    public void setIdVisita(int idVisita) {
        this.idVisita = idVisita;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public int getId() {
        return id;
    }

    public void setVisitaDetalleRonda(int visitaDetalleRonda) {
        this.visitaDetalleRonda = visitaDetalleRonda;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public int getIdVisita() {
        return idVisita;
    }

    public void setVisitaRonda(int visitaRonda) {
        this.visitaRonda = visitaRonda;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public String getObservations() {
        return observations;
    }

    public String getPlates() {
        return plates;
    }

    public int getVisitaDetalleRonda() {
        return visitaDetalleRonda;
    }

    public int getVisitaRonda() {
        return visitaRonda;
    }

    /**
     * The detail adapter's filter searches this string. Visitor name, DPI, plates and correlativo
     * are searchable; observations, id, visitaRonda and idVisita are not.
     */
    @Override
    public String toString() {
        return visitorName + " " + dpi + " " + plates + " " + correlativo;
    }
}
