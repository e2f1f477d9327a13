/*
 * Loads a local image file into an ImageView through Glide, decoded at the requested width and
 * height and never written to Glide's disk cache.
 */
package imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/** ImageLoader over Glide: local files, sized to the requested width and height. */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(Uri.fromFile(new File(path))).override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    /**
     * Has an empty body, so a call clears nothing.
     */
    @Override
    public void clearMemoryCache() {
    }
}
