// Stand-in for Firebase Cloud Messaging message (firebase-messaging RemoteMessage).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage, with the shrunk member names the app calls: c() is the
 * sender, getNotification() the notification part (a() body, b() title), getData() the data
 * part. Tests build one with the constructor.
 */
public class RemoteMessage {

    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    /** A message; with a null title and body it has no notification part. */
    public RemoteMessage(String from, String title, String body, Map<String, String> data) {
        this.from = from;
        this.notification = title == null && body == null ? null : new Notification(title, body);
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    /** Sender. */
    public String c() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part of a message. */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** Body. */
        public String a() {
            return body;
        }

        /** Title. */
        public String b() {
            return title;
        }
    }
}
