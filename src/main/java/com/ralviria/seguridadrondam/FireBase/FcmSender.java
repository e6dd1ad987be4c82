/*
 * Sends one push message with a plain HttpURLConnection, using the endpoint and server key read
 * once from AppConfig at construction. The constructor fixes the notification block (title, body,
 * default sound, high priority, launcher icon). send then adds the target token and a data entry
 * and calls post, which writes the JSON, reads the reply and reduces it to "OK", the raw reply or
 * an exception message. Each instance keeps a single payload, so a second send overwrites the
 * earlier to and data values.
 */
package com.ralviria.seguridadrondam.FireBase;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.service.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmSender {
    AppConfig config;
    private final String serverKey;
    private final String endpointUrl;
    private JSONObject payload;
    private JSONObject dataPayload;

    public FcmSender(String title, String msg) throws JSONException {

        config = AppConfig.getInstance();
        this.serverKey = config.getFcmApiKey();
        this.endpointUrl = config.getFcmUrl();
        this.payload = new JSONObject();
        this.dataPayload = new JSONObject();
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("body", msg);
        object.put("sound", "default");
        object.put("priority", "high");
        object.put("icon", R.mipmap.ic_launcher);
        this.payload.put("notification",object);
    }

    /**
     * Returns "OK" on success, otherwise the reply text or the exception message; failures inside
     * the try are never thrown, so only URL and connection setup can raise IOException. A topic
     * send succeeds when the reply has message_id, a device send when its success field parses
     * above zero, e.g. success 1 gives "OK" and 0 gives the reply back.
     */
    private String post(boolean sendToTopic) throws IOException {

        URL url = new URL(this.endpointUrl);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept", "application/json");
        httpURLConnection.setRequestProperty("Authorization", "key=" + this.serverKey);
        System.out.println(this.payload.toString());
        BufferedReader reader;
        OutputStreamWriter writer;
        try{
            writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
            writer.write(this.payload.toString());
            writer.flush();
            writer.close();

            reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            System.out.println(result);
            JSONObject response = new JSONObject(result.toString());
            if (sendToTopic) {
                if (response.has("message_id")) {
                    return "OK";
                }
            } else if (Integer.parseInt(response.getString("success")) > 0) {
                return "OK";
            }
            return result.toString();
        }catch (Exception ex){
            ex.printStackTrace();
            return ex.getMessage();
        } finally {
            httpURLConnection.disconnect();
        }
    }
    public String send(String deviceToken, String murmur, String owner) throws IOException, JSONException {
        this.payload.put("to", deviceToken);
        // Joins both arguments into one value, e.g. murmur "12" and owner "abc" give "(12,abc)".
        this.dataPayload.put("usuario","("+murmur + "," + owner+")");
        this.payload.put("data",this.dataPayload);
        // Always a device send, so post uses the success-count check.
        return this.post(false);
    }

}
