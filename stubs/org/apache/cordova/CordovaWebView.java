// Stand-in for Apache Cordova 2.x (the host that loads this hybrid app; not served): the web view and its
// JS bridge. The page calls _cordovaNative.exec(service, action, callbackId, args); the service is looked up
// in res/xml/config.xml, its plugin made once and run.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView extends WebView {
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public CordovaWebView(Context context) {
        this(context, null);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_cordovaNative");
    }

    /** Loads the url; the splash screen time is not modelled. */
    public void loadUrl(String url, int time) {
        loadUrl(url);
    }

    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String jsonArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        try {
            CordovaPlugin plugin = getPlugin(service);
            if (plugin == null || !plugin.execute(action, new JSONArray(jsonArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION, "Invalid action"));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
        return "";
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = findPluginClass(service);
            if (className == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                return null;
            }
            plugin.initialize((CordovaInterface) getContext(), this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    private String findPluginClass(String service) {
        Context context = getContext();
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return null;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())
                        && service.equals(xml.getAttributeValue(null, "name"))) {
                    return xml.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            xml.close();
        }
        return null;
    }
}
