// Stand-in for Firebase Storage FileDownloadTask (shrunk name b.b.b.h.c_2).
package b.b.b.h;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stand-in for a Firebase Storage download to a file (FileDownloadTask), under the shrunk names
 * the app calls: copies the stored object out to the file; a missing object fails the task.
 */
public class c_2 extends j<c_2.a_2> {

    c_2(i reference, File destination) {
        try {
            File source = reference.file();
            if (!source.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + reference.path);
            }
            k.copy(new FileInputStream(source), new FileOutputStream(destination));
            succeed(new a_2());
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Download snapshot (TaskSnapshot); the app reads none of its members. */
    public static class a_2 {
    }
}
