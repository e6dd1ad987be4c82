/*
 * Holds two int ids, idDetalle and idResponsable, and three text fields, nombre, dpi and celular,
 * through plain getters and setters that store whatever they are given. The ints default to 0 and
 * the text to null.
 */
package com.ralviria.seguridadrondam.model;

public class ChoiceOption {
    int idDetalle;
    int idResponsable;
    String nombre;
    String dpi;
    String celular;

    public String getCelular() {
        return celular;
    }

    public void setIdDetalle(int idDetalle) {
        this.idDetalle = idDetalle;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getDpi() {
        return dpi;
    }

    public void setIdResponsable(int idResponsable) {
        this.idResponsable = idResponsable;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public int getIdDetalle() {
        return idDetalle;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getIdResponsable() {
        return idResponsable;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Only nombre, dpi and celular appear, so idDetalle and idResponsable are left out. Unset text
     * fields show as null.
     */
    @Override
    public String toString() {
        // nombre "A", dpi "123" and celular unset give "A 123 null".
        return nombre + " " + dpi + " " + celular;
    }
}
