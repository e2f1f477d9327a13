// Stand-in for Apache Cordova 2.x (the host that loads this hybrid app; not served): the activity base class.
package org.apache.cordova;

import android.app.Activity;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
    protected CordovaWebView appView;

    @Override
    public Activity getActivity() {
        return this;
    }

    public void setIntegerProperty(String name, int value) {
        getIntent().putExtra(name, value);
    }
}
