package com.ralviria.seguridadrondam.model;

/**
 * One entry in a visit's detail list as shown by VisitDetailAdapter. A transferCount above 0 marks
 * it as transferred and hides its delete button.
 */
public class VisitDetail {

    int sequence;
    int transferCount;
    int rank;
    String visitorName;
    String dpi;
    String plates;
    String correlativo;
    String observations;
    int attempts;

    public String getCorrelativo() {
        return correlativo;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCorrelativo(String correlativo) {
        this.correlativo = correlativo;
    }

    public String getDpi() {
        return dpi;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public int getSequence() {
        return sequence;
    }

    public void setTransferCount(int transferCount) {
        this.transferCount = transferCount;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setRank(int rank) {
        this.rank = rank;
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

    public int getTransferCount() {
        return transferCount;
    }

    public int getRank() {
        return rank;
    }

    /**
     * The detail adapter's filter searches this string. Visitor name, DPI, plates and correlativo
     * are searchable; observations, sequence, rank and attempts are not.
     */
    @Override
    public String toString() {
        return visitorName + " " + dpi + " " + plates + " " + correlativo;
    }
}
