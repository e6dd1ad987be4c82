// Stand-in for ksoap2 HttpTransportSE (shrunk name e.a.d.a_2).
package e.a.d;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import e.a.c.i;

/**
 * Stand-in for the ksoap2 HTTP transport (HttpTransportSE), under the shrunk name the app calls:
 * POSTs the envelope to the service URL with the SOAPAction header and hands the reply back to
 * the envelope. An IO error or an HTTP status other than 200 throws.
 */
public class a_2 {

    private static final int TIMEOUT = 20000;
    private final String url;

    public a_2(String url) {
        this.url = url;
    }

    public void a(String soapAction, i envelope) throws Exception {
        byte[] request = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                envelope.parseReply(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
