package com.ralviria.seguridadrondam.model;

public class ChoiceOption {
    int count;
    int total;
    String code;
    String description;
    String label;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotal() {
        return total;
    }

    public String getCode() {
        return code;
    }

    /**
     * Only code, description and label appear, so count and total are left out. Unset text fields
     * show as null.
     */
    @Override
    public String toString() {
        return code + " " + description + " " + label;
    }
}
