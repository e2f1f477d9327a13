/*
 * A ViewPager adapter that creates one PhotoView per ImageItem when its page is needed. Each view
 * loads its path through ImagePicker's shared image loader, using the screen size captured at
 * construction as the target size. instantiateItem adds each view to the container and destroyItem
 * removes it, with the view itself serving as the page key. Photo taps go to an optional listener.
 * An image loader must be set on ImagePicker before any page is built.
 */
package imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import imagepicker.ImagePicker;
import imagepicker.bean.ImageItem;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/** Pages of zoomable images, loaded through ImagePicker's image loader at screen size. */
public class ImagePageAdapter extends PagerAdapter {
    private Activity mActivity;
    /**
     * The list is kept by reference, so getCount sees later changes, but the pager sees them only
     * after notifyDataSetChanged.
     */
    private ArrayList<ImageItem> images;
    private int screenWidth;
    private int screenHeight;
    private PhotoViewClickListener listener;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.mActivity = activity;
        this.images = images;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mActivity);
        ImagePicker.getInstance().getImageLoader().displayImage(mActivity, images.get(position).path, photoView,
                screenWidth, screenHeight);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The listener is read at tap time, so setting it after pages exist still works.
                if (listener != null) {
                    listener.onPhotoTap(view, x, y);
                }
            }
        });
        container.addView(photoView);
        return photoView;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself, so the page key and its view are the same
        // object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface PhotoViewClickListener {
        void onPhotoTap(View view, float x, float y);
    }
}
