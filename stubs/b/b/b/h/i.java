// Stand-in for Firebase Storage StorageReference (shrunk name b.b.b.h.i).
package b.b.b.h;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for a Firebase Storage reference (StorageReference), under the shrunk names the app
 * calls: a(String) a child, b(Uri) an upload, a(File) a download, b() the download URL. The key
 * is the "/"-joined path with repeated and outer "/" removed; the object is that file under the
 * storage folder.
 */
public class i {

    private final d_2 storage;
    final String path;

    i(d_2 storage, String path) {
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
    public i a(String child) {
        return new i(storage, path + "/" + child);
    }

    /** Uploads the content of the Uri (file:// or the app's content://) to this object. */
    public k b(Uri uri) {
        return new k(this, uri);
    }

    /** Downloads this object into the file. */
    public c_2 a(File destination) {
        return new c_2(this, destination);
    }

    /** Download URL: the stored file's file:// URI, or a failed task when there is no object. */
    public Task<Uri> b() {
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
