package com.ralviria.seguridadrondam.model;

/**
 * Form data for a visit. Every text field starts as an empty string, so a getter returns null only
 * if a setter stored null. ordinal and status default to 0.
 */
public class VisitFormData {
    int ordinal;
    int status;
    String name = "";
    String document = "";
    String plates = "";
    String surname = "";
    String company = "";
    String address = "";
    String phone = "";
    String email = "";
    String city = "";
    String zone = "";
    String country = "";
    String state = "";
    String reason = "";
    String department = "";
    String contact = "";
    String purpose = "";
    String notes = "";
    String reference = "";

    String municipality = "";
    String region = "";
    String postalCode = "";

    public String getReference() {
        return reference;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCity() {
        return city;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public int getStatus() {
        return status;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getRegion() {
        return region;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPhone() {
        return phone;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNotes() {
        return notes;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getReason() {
        return reason;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZone() {
        return zone;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Joins address, company, email, phone, city and ordinal with single spaces. With the defaults
     * the result is five spaces followed by 0. Name, document, plates and the other fields never
     * appear in it.
     */
    @Override
    public String toString() {
        return address + " " + company + " " + email + " " + phone + " " + city + " " + ordinal;
    }
}
