/*
 * Holds one user's row as passed to the constructor: identity and display texts plus two counts,
 * read only through getters. toString joins the four texts so that one search string covers login,
 * initials, name and employee number.
 */
package com.ralviria.seguridadrondam.model;

/**
 * A security user row of GetUsuariosRonda, shown as a card in MactyPrincipal.
 */
public class SecurityUser {
    int id;
    String userName;
    String initials;
    String name;
    String employeeNumber;
    String lastDate;
    /**
     * Both counts are kept exactly as given, with no range check.
     */
    int assigned;
    int totalReports;

    public SecurityUser(int id, String userName, String initials, String name, String employeeNumber,
                        String lastDate, int assigned, int totalReports) {
        this.id = id;
        this.userName = userName;
        this.initials = initials;
        this.name = name;
        this.employeeNumber = employeeNumber;
        this.lastDate = lastDate;
        this.assigned = assigned;
        this.totalReports = totalReports;
    }

    /** IdUsuario. */
    public int getId() {
        return id;
    }

    /** Usuario (login). */
    public String getUserName() {
        return userName;
    }

    public String getInitials() {
        return initials;
    }

    public String getName() {
        return name;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getLastDate() {
        return lastDate;
    }

    public int getAssigned() {
        return assigned;
    }

    public int getTotalReports() {
        return totalReports;
    }

    /** The text the UserAdapter filter searches. */
    @Override
    public String toString() {
        // Single spaces join the parts, e.g. "2001 GR Guardia Ramirez 2001"; a null field turns
        // into the text null and becomes searchable itself.
        return userName + " " + initials + " " + name + " " + employeeNumber;
    }
}
