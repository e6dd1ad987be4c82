/*
 * Holds one assignment's values as two int fields and twenty-one text fields, each with a plain
 * getter and setter that store the argument as given. No method converts or links fields, so
 * dates, coordinates, the response time and its day, hour, minute and second parts all stay as
 * text exactly as set. toString is the only method that reads more than one field.
 */
package com.ralviria.seguridadrondam.model;

/**
 * An assignment (AsignacionRonda). Every text field starts as an empty string, so a getter returns null only
 * if a setter stored null. idAsignacionRonda and finalizado default to 0.
 */
public class VisitFormData {
    int idAsignacionRonda;
    /**
     * Any int is stored; nothing turns finalizado into a boolean or limits its range.
     */
    int finalizado;
    String fechaAsignacion = "";
    String fechaAceptacion = "";
    String fechaRespuesta = "";
    String fechaRechazo = "";
    String finca = "";
    String nombreFinca = "";
    String reportadoPor = "";
    String nombreReportadoPor = "";
    String descripcion = "";
    String observacionesRechazo = "";
    String tipoReporte = "";
    String tipoReporteDescripcion = "";
    /**
     * tiempoRespuesta and the dias, horas, minutos and segundos fields below are independent:
     * setting one never updates the others.
     */
    String tiempoRespuesta = "";
    String dias = "";
    String horas = "";
    String minutos = "";
    String segundos = "";
    String asignadoA = "";

    /**
     * The coordinates are text; a caller needing numbers must parse them, and the empty default
     * makes Double.parseDouble throw NumberFormatException.
     */
    String latitud = "";
    String longitud = "";
    /**
     * This is a String, unlike the int idAsignacionRonda; the two are not linked, and toString
     * shows only the int one.
     */
    String idAsignacionRondaRef = "";

    public String getAsignadoA() {
        return asignadoA;
    }

    public void setFinalizado(int finalizado) {
        this.finalizado = finalizado;
    }

    public void setAsignadoA(String asignadoA) {
        this.asignadoA = asignadoA;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setIdAsignacionRonda(int idAsignacionRonda) {
        this.idAsignacionRonda = idAsignacionRonda;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDias() {
        return dias;
    }

    public void setDias(String dias) {
        this.dias = dias;
    }

    public String getFechaAceptacion() {
        return fechaAceptacion;
    }

    public void setFechaAceptacion(String fechaAceptacion) {
        this.fechaAceptacion = fechaAceptacion;
    }

    public String getFechaAsignacion() {
        return fechaAsignacion;
    }

    public void setFechaAsignacion(String fechaAsignacion) {
        this.fechaAsignacion = fechaAsignacion;
    }

    public String getFechaRechazo() {
        return fechaRechazo;
    }

    public void setFechaRechazo(String fechaRechazo) {
        this.fechaRechazo = fechaRechazo;
    }

    public String getFechaRespuesta() {
        return fechaRespuesta;
    }

    public void setFechaRespuesta(String fechaRespuesta) {
        this.fechaRespuesta = fechaRespuesta;
    }

    public int getFinalizado() {
        return finalizado;
    }

    public void setFinca(String finca) {
        this.finca = finca;
    }

    public String getFinca() {
        return finca;
    }

    public void setHoras(String horas) {
        this.horas = horas;
    }

    public String getHoras() {
        return horas;
    }

    /**
     * Stores the text reference only; it does not change idAsignacionRonda.
     */
    public void setIdAsignacionRondaRef(String idAsignacionRondaRef) {
        this.idAsignacionRondaRef = idAsignacionRondaRef;
    }

    public int getIdAsignacionRonda() {
        return idAsignacionRonda;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getIdAsignacionRondaRef() {
        return idAsignacionRondaRef;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setNombreFinca(String nombreFinca) {
        this.nombreFinca = nombreFinca;
    }

    public String getMinutos() {
        return minutos;
    }

    public void setNombreReportadoPor(String nombreReportadoPor) {
        this.nombreReportadoPor = nombreReportadoPor;
    }

    public String getNombreFinca() {
        return nombreFinca;
    }

    public void setTipoReporteDescripcion(String tipoReporteDescripcion) {
        this.tipoReporteDescripcion = tipoReporteDescripcion;
    }

    public String getNombreReportadoPor() {
        return nombreReportadoPor;
    }

    public void setReportadoPor(String reportadoPor) {
        this.reportadoPor = reportadoPor;
    }

    public String getTipoReporteDescripcion() {
        return tipoReporteDescripcion;
    }

    public void setSegundos(String segundos) {
        this.segundos = segundos;
    }

    public String getReportadoPor() {
        return reportadoPor;
    }

    public void setTiempoRespuesta(String tiempoRespuesta) {
        this.tiempoRespuesta = tiempoRespuesta;
    }

    public String getSegundos() {
        return segundos;
    }

    public void setObservacionesRechazo(String observacionesRechazo) {
        this.observacionesRechazo = observacionesRechazo;
    }

    public String getTiempoRespuesta() {
        return tiempoRespuesta;
    }

    public void setTipoReporte(String tipoReporte) {
        this.tipoReporte = tipoReporte;
    }

    public String getObservacionesRechazo() {
        return observacionesRechazo;
    }

    public String getTipoReporte() {
        return tipoReporte;
    }

    /**
     * Joins nombreFinca, finca, nombreReportadoPor, reportadoPor, descripcion and idAsignacionRonda
     * with single spaces. With the defaults the result is five spaces followed by 0. fechaAsignacion,
     * fechaAceptacion, fechaRespuesta and the other fields never appear in it.
     */
    @Override
    public String toString() {
        // With nombreFinca "N", finca "F", idAsignacionRonda 4 and the rest at their defaults, the
        // result is "N F", then four spaces, then 4; a null stored by a setter shows as the word
        // null.
        return nombreFinca + " " + finca + " " + nombreReportadoPor + " " + reportadoPor + " " + descripcion + " " + idAsignacionRonda;
    }
}
