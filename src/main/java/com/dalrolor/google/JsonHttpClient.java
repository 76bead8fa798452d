package com.dalrolor.google;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a URL and parses the response body as one JSON object.
 */
public class JsonHttpClient {
  /**
   * Static fields are shared by all instances and keep their values between calls.
   */
  static InputStream responseStream;
  static JSONObject response;
  static String body = "";

  /**
   * For POST, params are form-encoded into the body. For GET, they are appended as a UTF-8 query
   * string, e.g. url?alt=json. Errors are printed or ignored, and the method returns whatever
   * response then holds.
   */
  public JSONObject requestJson(String url, String method, List params) {
    try {
      if (method == "POST") {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(params));
        HttpResponse httpResponse = httpClient.execute(httpPost);
        HttpEntity httpEntity = httpResponse.getEntity();
        responseStream = httpEntity.getContent();

      } else if (method == "GET") {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String paramString = URLEncodedUtils.format(params, "utf-8");
        url += "?" + paramString;
        HttpGet httpGet = new HttpGet(url);

        HttpResponse httpResponse = httpClient.execute(httpGet);
        HttpEntity httpEntity = httpResponse.getEntity();
        responseStream = httpEntity.getContent();
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    try {
      // The body is decoded as ISO-8859-1 and read line by line, with a newline appended to each
      // line.
      BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      responseStream.close();
      body = sb.toString();
    } catch (Exception e) {
    }

    try {
      response = new JSONObject(body);
    } catch (JSONException e1) {

    }
    return response;
  }
}
