// Stand-in for ksoap2 SoapObject (shrunk name e.a.c.g).
package e.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ksoap2 request object (SoapObject), under the shrunk name the app calls: the
 * method element with its namespace and its properties, in the order they were added.
 */
public class g {

    final String namespace;
    final String method;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public g(String namespace, String method) {
        this.namespace = namespace;
        this.method = method;
    }

    /** Adds a property. */
    public void a(f property) {
        b(property.a, property.c());
    }

    /** Adds a property by name and value. */
    public void b(String name, Object value) {
        names.add(name);
        values.add(value);
    }
}
