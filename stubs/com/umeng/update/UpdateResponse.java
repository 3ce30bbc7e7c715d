// A small replacement for Umeng's update SDK, which no registry serves: the newest version an update feed offers.
package com.umeng.update;

import org.json.JSONObject;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    public final String version;
    public final String updateLog;
    public final String path;

    UpdateResponse(JSONObject feed) {
        version = feed.optString("version");
        updateLog = feed.optString("updateLog");
        path = feed.optString("path");
    }
}
