// Stand-in for ksoap2 SoapSerializationEnvelope (shrunk name e.a.c.i).
package e.a.c;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the ksoap2 SOAP envelope (SoapSerializationEnvelope), under the shrunk name the app
 * calls. Writes the request body as a SOAP 1.1 envelope and reads the reply: the single child of
 * the body's response element is the result, anything else (a fault, no child, an empty child or
 * several children) leaves the response null.
 */
public class i {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the properties are qualified with the method's namespace. */
    public boolean n;
    private Object body;
    private Object response;

    /** version: 110 is SOAP 1.1, the only one the app uses and the one written. */
    public i(int version) {
    }

    /** Sets the outgoing body (a {@link g}). */
    public void a(Object body) {
        this.body = body;
    }

    /** The response (an {@link h}), or null when the reply held no single result. */
    public Object a() {
        return response;
    }

    /** The request as envelope text; used by the transport. */
    public String toXml() {
        g request = (g) body;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        xml.append("<v:Header /><v:Body>");
        if (n) {
            xml.append('<').append(request.method).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        } else {
            xml.append("<n0:").append(request.method).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        }
        for (int p = 0; p < request.names.size(); p++) {
            String name = request.names.get(p);
            Object value = request.values.get(p);
            if (value == null) {
                xml.append('<').append(name).append(" i:null=\"true\" />");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        xml.append(n ? "</" : "</n0:").append(request.method).append('>');
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    /** Reads the reply envelope; used by the transport. */
    public void parseReply(InputStream in) throws Exception {
        response = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        Element soapBody = firstChild(root, "Body");
        Element method = soapBody == null ? null : firstChild(soapBody, null);
        if (method == null || "Fault".equals(method.getLocalName())) {
            return;
        }
        Element result = firstChild(method, null);
        if (result == null || nextElement(result) != null || firstChild(result, null) != null) {
            return;
        }
        String text = result.getTextContent();
        if (!text.isEmpty()) {
            response = new h(text);
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (localName == null || localName.equals(c.getLocalName()))) {
                return (Element) c;
            }
        }
        return null;
    }

    private static Element nextElement(Element e) {
        for (Node c = e.getNextSibling(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
