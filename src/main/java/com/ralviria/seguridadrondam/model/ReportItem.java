package com.ralviria.seguridadrondam.model;

/**
 * A catalogue row (code, description and marker) shown by every picker. Each value is read under
 * a Spanish and an English name.
 */
public class ReportItem {
    int id;
    String codigo;
    String descripcion;
    String marcador;

    public ReportItem(int id, String codigo, String descripcion, String marcador) {
        this.id = id;
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.marcador = marcador;
    }

    public ReportItem(String codigo, String descripcion, String marcador) {
        this(0, codigo, descripcion, marcador);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCode() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDescription() {
        return descripcion;
    }

    public String getMarcador() {
        return marcador;
    }

    public String getMarker() {
        return marcador;
    }

    /** The value written into the picked field: the code. */
    public String getValue() {
        return codigo;
    }

    /** The text the DatosComboAdapter filter matches: code and description. */
    @Override
    public String toString() {
        return codigo + " " + descripcion;
    }
}
