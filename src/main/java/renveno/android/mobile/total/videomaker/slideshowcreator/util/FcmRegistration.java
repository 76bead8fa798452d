/*
 * Registers a device with a remote server and records success in shared preferences. registerUser
 * builds a form of email, registration id and a fixed type "1", then calls postForm up to five
 * times, sleeping with a doubling delay after each IOException. postForm posts the URL-encoded
 * form and reads the reply only on HTTP 200, via readStream. A JSON "code" of 1 stores true under
 * the key named by R.string.FCM_REG through PrefsHelper. Any other status becomes an IOException,
 * which drives the retry.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import android.content.Context;
import android.util.Log;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class FcmRegistration {

    private static final Random random = new Random();

    /**
     * Reads byte by byte and decodes with the platform default charset; an I/O error mid-read
     * yields "", which the JSON parse in postForm then rejects.
     */
    private static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return "";
        }
    }

    public static void registerUser(Context context, String emailId, String regId) {

        Map<String, String> params = new HashMap<>();
        params.put("emailid", emailId);
        params.put("regId", regId);
        // fcm type : 1
        params.put("fcmtype", "1");

        // The first delay is 2000 to 2999 ms; starting at 2500, the sleeps after failures 1 to 4
        // are 2500, 5000, 10000 and 20000 ms, and a fifth failure ends the loop silently.
        long backoff = random.nextInt(1000) + 2000;
        // The server might be unreachable, so retry a few times with exponential backoff.
        for (int i = 1; i <= 5; i++) {

            try {
                postForm("https://app-server.example/videomaker/api/register_user", params,context);

                return;
            } catch (IOException e) {
                // Retry on any I/O error until the last attempt.
                if (i == 5) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - restore the flag and stop retrying.
                    Thread.currentThread().interrupt();
                    return;
                }
                backoff *= 2;
            }
        }
    }

    private static void postForm(String url, Map<String, String> params, Context context) throws IOException {
        URL postUrl;
        try {
            postUrl = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed URL is not an IOException, so it escapes registerUser's retry loop
            // instead of being retried.
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Only values are percent-encoded; keys go in raw, HashMap gives no fixed key order,
            // and a null value is sent as the text "null".
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();

        // The encoded body is all ASCII, since the only keys are ASCII literals, so the default
        // charset gives the same bytes as UTF-8.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + postUrl);

            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode needs the exact byte count before connecting, so bytes must not
            // change between here and the write below.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();

            // A 200 reply with an unreadable or non-JSON body is only logged and still counts as
            // success; every other status throws below, which registerUser retries.
            if (status == 200) {

                try {

                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    String result = readStream(in);
                    JSONObject responseJson = new JSONObject(result);
                    int code = responseJson.optInt("code");
                    if (code == 1) {

                        PrefsHelper.putBoolean(context,context.getString(R.string.FCM_REG), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
