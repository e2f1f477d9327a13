/*
 * Makes the status bar translucent from Android 4.4 on and colors it with R.color.status_bar
 * through a SystemBarTintManager that subclasses can reach.
 */
package imagepicker.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.imagepicker.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/** Base of the picker screens: a translucent status bar tinted through tintManager. */
public class BaseActivity extends Activity {
    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT); older devices skip it but
        // still get a tint manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar);
    }
}
