package com.ralviria.seguridadrondam.model;

/**
 * Text fields start as null and idResponsable as 0, and no setter checks its value.
 */
public class VisitorRecord {

    int idResponsable;
    String numeroDeEmpleado;
    String dpi;
    String nombre;
    String sector;
    String numeroDeCasa;
    String telefono;

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    // Ignores the value.
    public void noOp(int idResponsable) {
    }

    public int getIdResponsable() {
        return idResponsable;
    }

    public void setIdResponsable(int idResponsable) {
        this.idResponsable = idResponsable;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNumeroDeCasa(String numeroDeCasa) {
        this.numeroDeCasa = numeroDeCasa;
    }

    public String getNumeroDeCasa() {
        return numeroDeCasa;
    }

    public void setNumeroDeEmpleado(String numeroDeEmpleado) {
        this.numeroDeEmpleado = numeroDeEmpleado;
    }

    public String getNumeroDeEmpleado() {
        return numeroDeEmpleado;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getSector() {
        return sector;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getTelefono() {
        return telefono;
    }

    /**
     * Java string concatenation renders a null field as the word null. A record with only
     * numeroDeEmpleado "X1" set gives "X1 null null null null null", and idResponsable is not included.
     */
    @Override
    public String toString() {
        return numeroDeEmpleado + " " + dpi + " " + nombre + " " + sector + " " + numeroDeCasa + " " + telefono;
    }

}
