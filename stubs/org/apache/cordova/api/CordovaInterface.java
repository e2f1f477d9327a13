// Stand-in for Apache Cordova 2.x (the host that loads this hybrid app; not served): the members the app calls.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
