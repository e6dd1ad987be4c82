package com.ralviria.seguridadrondam.model;

/**
 * Holds one visit's data. hour, minute, day, year and duration are plain ints stored without range
 * checks, and the text fields start as null.
 */
public class Visit {

    int number;
    int duration;
    int hour;
    int minute;
    int day;
    int year;
    int status;

    String visitorName;
    String dpi;
    String plates;

    String reason;
    String authorizedBy;
    String destination;
    String observations;
    String company;
    String phone;
    String address;
    String pass;


    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getNumber() {
        return number;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMinute() {
        return minute;
    }

    // Ignores the value.
    public void noOp(String pass) {
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getObservations() {
        return observations;
    }

    public void setAuthorizedBy(String authorizedBy) {
        this.authorizedBy = authorizedBy;
    }

    public String getCompany() {
        return company;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDestination() {
        return destination;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuthorizedBy() {
        return reason;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getAuthorizedBy2() {
        return authorizedBy;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getYear() {
        return year;
    }

    public String getPass() {
        return pass;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Shows only number, duration, authorizedBy and destination. With number 7, duration 30 and
     * nothing else set, it gives "7 30 null null".
     */
    @Override
    public String toString() {
        return number + " " + duration + " " + authorizedBy + " " + destination;
    }
}
