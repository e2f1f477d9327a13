/*
 * Builds a FileProvider authority by appending ".provider" to the app's package name, so package
 * com.example.app gives com.example.app.provider. The result must match the android:authorities
 * value declared in the manifest.
 */
package imagepicker;

import android.app.Activity;
import android.content.Context;

/**
 * 获取authorities的值
 */

public class ProviderUtil {

    /**
     * 需要在AndroidManifest.xml中加入
     *  <provider xmlns:tools="http://schemas.android.com/tools" android:name="android.support.v4.content.FileProvider"
     android:authorities="包名.provider"
     android:grantUriPermissions="true"
     android:exported="false"
     tools:replace="android:authorities">
     <meta-data android:name="android.support.FILE_PROVIDER_PATHS"
     android:resource="@xml/file_paths" tools:replace="android:resource"/>
     </provider>
     */
    private static final String FILE_PROVIDER_AUTH  = ".provider";

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + FILE_PROVIDER_AUTH;
    }

    /**
     * An Activity is also a Context, so this overload returns the same string as the one above; it
     * is chosen whenever the argument's static type is Activity.
     */
    public static String getFileProviderName(Activity activity) {
        return activity.getPackageName() + FILE_PROVIDER_AUTH;
    }
}
