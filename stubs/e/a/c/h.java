// Stand-in for ksoap2 SoapPrimitive (shrunk name e.a.c.h).
package e.a.c;

/**
 * Stand-in for the ksoap2 primitive result (SoapPrimitive), under the shrunk name the app calls:
 * the text of the method's result element.
 */
public class h {

    private final String text;

    public h(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
