// Stand-in for Firebase Storage FirebaseStorage (shrunk name b.b.b.h.d_2).
package b.b.b.h;

import java.io.File;

/**
 * Stand-in for Firebase Storage (FirebaseStorage), under the shrunk names the app calls: f() is
 * the default instance, e() the root reference, a(String) a reference by path. Objects are files
 * in a local folder: the system property "storage.dir", by default "storage-standin" under
 * java.io.tmpdir.
 */
public class d_2 {

    private static d_2 instance;
    final File folder;

    private d_2(File folder) {
        this.folder = folder;
    }

    public static synchronized d_2 f() {
        File folder = new File(System.getProperty("storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "storage-standin").getPath()));
        if (instance == null || !instance.folder.equals(folder)) {
            instance = new d_2(folder);
        }
        return instance;
    }

    /** Root reference. */
    public i e() {
        return new i(this, "");
    }

    /** Reference to a path ("/"-separated). */
    public i a(String path) {
        return new i(this, path);
    }
}
