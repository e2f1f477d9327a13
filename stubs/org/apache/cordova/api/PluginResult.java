// Stand-in for Apache Cordova 2.x (the host that loads this hybrid app; not served): a plugin's answer to the page.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
    public enum Status { NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback;

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON text. */
    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
