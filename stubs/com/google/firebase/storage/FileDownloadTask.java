// Stand-in for Firebase Storage's FileDownloadTask, which no registry here serves.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stand-in for a Firebase Storage download to a file (FileDownloadTask): copies the stored object
 * out to the file; a missing object fails the task.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(StorageReference reference, File destination) {
        try {
            File source = reference.file();
            if (!source.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + reference.path);
            }
            UploadTask.copy(new FileInputStream(source), new FileOutputStream(destination));
            succeed(new TaskSnapshot());
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Download snapshot; the app reads none of its members. */
    public static class TaskSnapshot {
    }
}
