/*
 * Tests the zip lesson preview and selected-image thumbnails under Robolectric.
 * `LocalImgPreviewActivity` is given a zip path as "fileUrl" in "downloadBundle". It unpacks the
 * zip's images off the main thread into a folder named after the zip, then starts
 * `LessonImgPreviewActivity` with the image list and finishes. A broken zip instead finishes with
 * a toast. `OnJpegRunnable` writes thumbs for selected images above 1 MB and sends its handler one
 * message per run. The static helpers build the test inputs and wait for posted starts.
 */
package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eldevan.elearning.R;
import com.galsara.el.photo.LocalImgPreviewActivity;

import imagepicker.bean.ImageItem;
import imagepicker.ui.LessonImgPreviewActivity;
import imagepicker.view.ViewPagerFixed;
import imagepicker.zipimg.OnJpegRunnable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class LessonPreviewTest {
    /**
     * Gives each test a fresh folder, so unpacked files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A small JPEG, followed by padding bytes up to the given size (decoders stop at the end marker). */
    public static byte[] jpeg(int size) {
        // A 40×30 solid-colour bitmap keeps the encoded JPEG small.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Pads with zeros up to `size`, and `Math.max` makes a smaller size add nothing.
        // `jpeg(1100 * 1024)` is 1,126,400 bytes, while `jpeg(0)` is the bare encoding.
        out.write(new byte[Math.max(0, size - out.size())], 0, Math.max(0, size - out.size()));
        return out.toByteArray();
    }

    /** A zip lesson package holding two images (and a text file that is not shown). */
    public static File zipOfTwoImages(File dir) throws Exception {
        File zip = new File(dir, "lesson.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        String[] names = {"p/2.jpg", "p/1.jpg", "readme.txt"};
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.endsWith(".jpg") ? jpeg(0) : "x".getBytes());
        }
        out.close();
        return zip;
    }

    /** The next activity the app starts, waiting for background work to post it. */
    public static Intent awaitStarted() throws InterruptedException {
        // Tries up to 250 × 20 ms, idling the main looper first each round so a start posted from
        // background work is recorded. It returns null on timeout.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aZipOfTwoImagesOpensAsASwipeablePreview() throws Exception {
        File zip = zipOfTwoImages(tmp.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", zip.getPath());
        LocalImgPreviewActivity opener = Robolectric.buildActivity(LocalImgPreviewActivity.class,
                new Intent().putExtra("downloadBundle", bundle)).setup().get();
        // The opener must start the preview itself once unpacking is done.
        Intent preview = awaitStarted();
        assertEquals(LessonImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(opener.isFinishing());
        List<ImageItem> items = (List<ImageItem>) preview.getSerializableExtra("extra_image_items");
        assertEquals("1.jpg", items.get(0).name);
        // Images land directly in "lesson" beside the zip, with the "p/" folder dropped. A count
        // of 2 shows the text file is not extracted.
        assertTrue(new File(tmp.getRoot(), "lesson/2.jpg").isFile());
        assertEquals(2, new File(tmp.getRoot(), "lesson").list().length);

        LessonImgPreviewActivity activity = Robolectric.buildActivity(LessonImgPreviewActivity.class, preview)
                .setup().get();
        TextView number = (TextView) activity.findViewById(R.id.tv_number);
        assertEquals("1/2", number.getText().toString());
        ViewPagerFixed pager = (ViewPagerFixed) activity.findViewById(R.id.viewpager_lesson);
        pager.setCurrentItem(1);
        assertEquals("2/2", number.getText().toString());

        View bar = activity.findViewById(R.id.lesson_bar);
        // Child 0 is the first page's `PhotoView`; each tap on it toggles the top bar between
        // hidden and shown.
        PhotoView page = (PhotoView) pager.getChildAt(0);
        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.5f);
        assertEquals(View.GONE, bar.getVisibility());
        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.findViewById(R.id.btn_lesson_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrokenPackageOpensNothing() throws Exception {
        // An empty file, which is not a valid zip.
        File zip = tmp.newFile("bad.zip");
        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", zip.getPath());
        LocalImgPreviewActivity opener = Robolectric.buildActivity(LocalImgPreviewActivity.class,
                new Intent().putExtra("downloadBundle", bundle)).setup().get();
        // Polls up to 250 × 20 ms, since the failure is reported from background work.
        for (int i = 0; i < 250 && !opener.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(opener.isFinishing());
        assertEquals("文件打开失败或不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void onlyImagesOfOverOneMegabyteGetAThumbThenTheHandlerIsToldOnce() throws Exception {
        // The selection list lives in the `ImagePicker` singleton, so it is cleared to drop items
        // from earlier tests.
        ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
        selected.clear();
        for (String name : new String[]{"big.jpg", "small.jpg"}) {
            File file = new File(tmp.getRoot(), name);
            FileOutputStream out = new FileOutputStream(file);
            // The big image is 1,126,400 bytes, above 1 MB (1,048,576); the small one is the bare
            // encoding.
            out.write(jpeg(name.startsWith("big") ? 1100 * 1024 : 0));
            out.close();
            ImageItem item = new ImageItem();
            item.name = name;
            item.path = file.getPath();
            selected.add(item);
        }
        File thumbs = new File(tmp.getRoot(), "thumbs");
        final List<Integer> told = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                told.add(msg.what);
            }
        };
        // Runs synchronously; the 7 comes back as the message's `what`, as `told` shows.
        new OnJpegRunnable(thumbs.getPath(), handler, 7, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Each thumb is named after its image plus ".thumb", inside the thumbs folder the runnable
        // creates.
        File thumb = new File(thumbs, "big.jpg.thumb");
        assertTrue(thumb.length() > 0);
        assertTrue(thumb.length() < 1024 * 1024);
        assertFalse(new File(thumbs, "small.jpg.thumb").exists());
        // One message for the whole batch, not one per image.
        assertEquals("[7]", told.toString());

        // A thumb that cannot be written (the folder is a file) tells the handler once as well.
        told.clear();
        // An existing file is passed as the thumbs folder, so the big image's thumb cannot be
        // written.
        new OnJpegRunnable(tmp.newFile("taken").getPath(), handler, 7, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[7]", told.toString());
    }
}
