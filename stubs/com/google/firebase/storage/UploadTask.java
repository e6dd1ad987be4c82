// Stand-in for Firebase Storage's UploadTask, which no registry here serves.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a Firebase Storage upload (UploadTask): copies the Uri's content into the storage
 * folder. A file:// Uri is read directly; a content:// Uri (the app's FileProvider) through the
 * application's ContentResolver.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(StorageReference reference, Uri uri) {
        try {
            InputStream in;
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                in = app.getContentResolver().openInputStream(uri);
            }
            File target = reference.file();
            target.getParentFile().mkdirs();
            copy(in, new FileOutputStream(target));
            succeed(new TaskSnapshot());
        } catch (Exception e) {
            fail(e);
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Upload snapshot; the app reads none of its members. */
    public static class TaskSnapshot {
    }
}
