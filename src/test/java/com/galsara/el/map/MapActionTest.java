/*
 * Exercises the map screen opened by the MapAction plugin. Each test starts the host, asks for a
 * destination and builds MapActivity from the started intent. It then works through the place
 * sheet and the navigation chooser, which both appear as dialogs. ShadowDialog.getLatestDialog()
 * is read after each step, so the order of steps decides which dialog it returns. idle() lets work
 * posted by searches and clicks run before the asserts.
 */
package com.galsara.el.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevan.elearning.R;
import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActionTest {

    private MapActivity openMap(String destination) {
        MainActivity main = HostTestSupport.startMain();
        // The destination is pasted straight into the JSON, so it must not contain quotes.
        HostTestSupport.exec(main, "MapAction", "action_map",
                "[{\"destination\":\"" + destination + "\",\"jsessionid\":\"s1\"}]");
        Intent next = HostTestSupport.nextStarted();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        // Lets the place search started during setup post its results before the sheet is
        // inspected.
        idle();
        return map;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object owner, int id) {
        // Dialogs and activities each have their own findViewById, so the owner's type picks which
        // one is used; any other type fails the cast.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((android.app.Activity) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The sheet's row at position, laid out. */
    private static View row(Dialog sheet, int position) {
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.popup_recycle_poi);
        // A RecyclerView creates view holders only once it is measured and laid out, so the list
        // gets an exact 480x800 size first. Without this, findViewHolderForAdapterPosition would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theSheetListsMatchingPlacesAndATapOffersBothNavigationApps() {
        MapActivity map = openMap("北京");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.popup_recycle_poi);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_empty).getVisibility());
        // This destination matches three places, and before any tap the address line already shows
        // one of them.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("天安门广场", text(map, R.id.map_address_info));

        // Position 1 is the second row; tapping it moves the address line to that place and closes
        // the sheet.
        View row = row(sheet, 1);
        assertEquals("北京西站", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("北京市丰台区莲花池东路118号", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
        row.performClick();
        idle();
        assertEquals("北京西站", text(map, R.id.map_address_info));
        assertFalse(sheet.isShowing());

        // The latest dialog is now the chooser raised by the row tap, not the sheet.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        for (int id : new int[]{R.id.tv_info_gaode, R.id.tv_info_baidu}) {
            assertEquals("未安装", text(chooser, id));
            // With no navigation app installed, each status reads not installed and is disabled,
            // yet the tile itself still takes clicks.
            assertFalse(chooser.findViewById(id).isEnabled());
        }
        chooser.findViewById(R.id.layout_gaode).performClick();
        idle();
        // Tapping the tile of a missing app only toasts the install prompt and closes the chooser.
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isShowing());

        map.findViewById(R.id.btn_map_back).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void anInstalledMapAppIsOfferedAndItsTileStartsNavigation() {
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing this package makes the first tile report installed, while the other tile
        // stays not installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        openMap("北京");
        Dialog sheet = ShadowDialog.getLatestDialog();
        row(sheet, 1).performClick();
        idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("已安装", text(chooser, R.id.tv_info_gaode));
        assertTrue(chooser.findViewById(R.id.tv_info_gaode).isEnabled());
        assertEquals("未安装", text(chooser, R.id.tv_info_baidu));
        chooser.findViewById(R.id.layout_gaode).performClick();
        Intent navi = HostTestSupport.nextStarted();
        // The started intent uses the app's URI scheme and carries the chosen place's name as the
        // poiname query parameter.
        assertEquals("androidamap", navi.getScheme());
        assertEquals("北京西站", navi.getData().getQueryParameter("poiname"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void noMatchShowsTheEmptyViewWhoseTapSearchesAgain() {
        // A destination with no matches shows the empty view and leaves the address line blank.
        MapActivity map = openMap("火星基地");
        Dialog sheet = ShadowDialog.getLatestDialog();
        View empty = sheet.findViewById(R.id.layout_empty);
        View progress = sheet.findViewById(R.id.poi_progress_bar);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.popup_recycle_poi).getVisibility());
        assertEquals("", text(map, R.id.map_address_info));

        empty.performClick();
        // Tapping the empty view starts a new search at once, showing the progress bar until
        // idle() lets the search finish. The empty view then returns because nothing matches.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
