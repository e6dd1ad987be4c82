// Stand-in for Firebase Instance ID (firebase-iid FirebaseInstanceId).
package com.google.firebase.iid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: gives this install's push token. The token is made once (a
 * random UUID) and kept in a file under java.io.tmpdir (the app's cache folder on Android), so
 * later runs get the same one.
 */
public class FirebaseInstanceId {

    private static final String TOKEN_FILE = "firebase-iid-standin.token";
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            File file = new File(System.getProperty("java.io.tmpdir"), TOKEN_FILE);
            try {
                if (file.isFile()) {
                    byte[] data = new byte[(int) file.length()];
                    FileInputStream in = new FileInputStream(file);
                    int read = in.read(data);
                    in.close();
                    token = new String(data, 0, Math.max(read, 0), "UTF-8").trim();
                }
                if (token == null || token.isEmpty()) {
                    token = "standin-" + UUID.randomUUID();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(token.getBytes("UTF-8"));
                    out.close();
                }
            } catch (IOException e) {
                if (token == null || token.isEmpty()) {
                    token = "standin-" + UUID.randomUUID();
                }
            }
        }
        return token;
    }
}
