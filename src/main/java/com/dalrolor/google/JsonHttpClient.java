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
   * For POST, params are form-encoded into the body. For GET, they are appended as a UTF-8 query
   * string, e.g. url?alt=json. Errors are printed or ignored, and a call whose request, reading or
   * parsing fails returns null.
   */
  public JSONObject requestJson(String url, String method, List params) {
    InputStream responseStream = null;
    JSONObject response = null;
    String body = "";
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
      // The body is decoded as UTF-8 and read line by line, with a newline appended to each
      // line.
      BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8);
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
    } catch (JSONException e) {

    }
    return response;
  }
}
