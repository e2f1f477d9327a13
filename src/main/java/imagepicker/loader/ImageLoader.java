/*
 * Contract for drawing an image path into an ImageView at a given size and clearing the memory
 * cache; extending Serializable makes every implementation serializable.
 */
package imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable{
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
