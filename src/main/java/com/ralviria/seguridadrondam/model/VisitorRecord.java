package com.ralviria.seguridadrondam.model;

/**
 * Text fields start as null and ordinal as 0, and no setter checks its value.
 */
public class VisitorRecord {

    int ordinal;
    String code;
    String name;
    String plates;
    String observations;
    String company;
    String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Ignores the value.
    public void noOp(int ordinal) {
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public String getPlates() {
        return plates;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getObservations() {
        return observations;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Java string concatenation renders a null field as the word null. A record with only code
     * "X1" set gives "X1 null null null null null", and ordinal is not included.
     */
    @Override
    public String toString() {
        return code + " " + name + " " + plates + " " + observations + " " + company + " " + address;
    }

}
