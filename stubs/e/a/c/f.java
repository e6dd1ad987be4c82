// Stand-in for ksoap2 PropertyInfo (shrunk name e.a.c.f).
package e.a.c;

/**
 * Stand-in for the ksoap2 request property (PropertyInfo), under the shrunk name the app calls:
 * a name and a value, sent as one child element of the SOAP request.
 */
public class f {

    /** Property name (the element name). */
    public String a;
    private Object value;

    /** Sets the name. */
    public void a(String name) {
        a = name;
    }

    /** Sets the value (String, Integer or null). */
    public void b(Object value) {
        this.value = value;
    }

    /** Sets the type; the app only passes String.class and the value decides what is written. */
    public void a(Class type) {
    }

    /** The value. */
    public Object c() {
        return value;
    }
}
