// Stand-in for Firebase Storage's StorageReference, which no registry here serves.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for a Firebase Storage reference (StorageReference): child(String) a child,
 * putFile(Uri) an upload, getFile(File) a download, getDownloadUrl() the download URL. The key
 * is the "/"-joined path with repeated and outer "/" removed; the object is that file under the
 * storage folder.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        StringBuilder key = new StringBuilder();
        for (String part : path.split("/+")) {
            if (!part.isEmpty()) {
                key.append(key.length() == 0 ? "" : "/").append(part);
            }
        }
        this.path = key.toString();
    }

    /** Child reference. */
    public StorageReference child(String child) {
        return new StorageReference(storage, path + "/" + child);
    }

    /** Uploads the content of the Uri (file:// or the app's content://) to this object. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** Downloads this object into the file. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(this, destination);
    }

    /** Download URL: the stored file's file:// URI, or a failed task when there is no object. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    File file() {
        return new File(storage.folder, path);
    }
}
