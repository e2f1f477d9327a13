package imagepicker;

import imagepicker.bean.ImageItem;
import imagepicker.loader.ImageLoader;

import java.util.ArrayList;

/** Holds the image loader and the selected images, shared by the picker screens. */
public class ImagePicker {
    private static ImagePicker mInstance;
    private ImageLoader imageLoader;
    private ArrayList<ImageItem> mSelectedImages = new ArrayList<ImageItem>();

    public static synchronized ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The live list: changes made to it are the selection. */
    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }
}
