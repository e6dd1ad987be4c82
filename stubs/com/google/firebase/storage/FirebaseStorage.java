// Stand-in for Firebase Storage's FirebaseStorage, which no registry here serves.
package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (FirebaseStorage): getInstance() is the default instance,
 * getReference() the root reference, getReference(String) a reference by path. Objects are files
 * in a local folder: the system property "storage.dir", by default "storage-standin" under
 * java.io.tmpdir.
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;
    final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        File folder = new File(System.getProperty("storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "storage-standin").getPath()));
        if (instance == null || !instance.folder.equals(folder)) {
            instance = new FirebaseStorage(folder);
        }
        return instance;
    }

    /** Root reference. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Reference to a path ("/"-separated). */
    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }
}
