/*
 * Keeps one process-wide Session, created on the first synchronized getInstance call; its visit
 * starts as null and holds the last Visit set.
 */
package com.ralviria.seguridadrondam.model;

public class Session {
    private static Session instance;

    Visit visit;

    private Session() {

    }

    public static synchronized Session getInstance() {
        if (instance == null)
            instance = new Session();
        return instance;
    }

    public Visit getVisit() {
        return visit;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }
}
