// Stand-in for Firebase Storage's StorageTask, which no registry here serves.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stand-in for a Firebase Storage task (StorageTask): addOnSuccessListener adds a success
 * listener, addOnFailureListener a failure listener. The stand-in's work is done when the task
 * is made, so a listener is called at once, on the calling thread.
 */
public class StorageTask<R> {

    private R result;
    private Exception error;

    void succeed(R result) {
        this.result = result;
    }

    void fail(Exception error) {
        this.error = error;
    }

    public StorageTask<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        if (error == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public StorageTask<R> addOnFailureListener(OnFailureListener listener) {
        if (error != null) {
            listener.onFailure(error);
        }
        return this;
    }
}
