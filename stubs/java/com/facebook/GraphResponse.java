// Stand-in for the Facebook Android SDK's GraphResponse: the parsed JSON body, or null when the request failed.
package com.facebook;

import org.json.JSONObject;

/**
 * There is no getError() here, unlike the SDK's response.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
