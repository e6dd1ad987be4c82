// Stand-in for Firebase Storage StorageTask (shrunk name b.b.b.h.j).
package b.b.b.h;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Stand-in for a Firebase Storage task (StorageTask), under the shrunk names the app calls:
 * a_7 adds a success listener, a_6 a failure listener. The stand-in's work is done when the task
 * is made, so a listener is called at once, on the calling thread.
 */
public class j<R> {

    private R result;
    private Exception error;

    void succeed(R result) {
        this.result = result;
    }

    void fail(Exception error) {
        this.error = error;
    }

    public j<R> a_7(OnSuccessListener<? super R> listener) {
        if (error == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public j<R> a_6(OnFailureListener listener) {
        if (error != null) {
            listener.onFailure(error);
        }
        return this;
    }
}
