/*
 * Drives the gesture-lock feature end to end under Robolectric, sending plugin calls through
 * HostTestSupport.exec the way the web page does. Each test starts a fresh MainActivity, builds
 * the lock screen from the intent the plugin started, and feeds that screen synthetic touch
 * patterns. A stored lock is checked in two places the tests expect to agree: the "lock" entry of
 * the SP_ENC preferences and the ActiveAndroid row keyed "lock". Success or failure is read from
 * the last JavaScript URL the host loaded.
 */
package com.galsara.el.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.eldevan.elearning.R;
import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;
import com.galsara.el.model.ABCDDB;

import imagepicker.util.ThreadManagerPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * One-element JSON argument array for the lock actions. The %s is filled with the action name,
     * so a successful set-lock ends in javascript:action_setlock(), while failFun always names
     * fail().
     */
    private static final String LOCK_ARGS = "[{\"title\":\"T\",\"userName\":\"Li\",\"userIcon\":\"http://h/a.png\","
            + "\"successFun\":\"%s\",\"failFun\":\"fail\"}]";
    private MainActivity main;

    @Before
    public void start() {
        main = HostTestSupport.startMain();
    }

    private String exec(String service, String action, String args) {
        return HostTestSupport.exec(main, service, action, args);
    }

    /**
     * An empty string means no lock is stored, and the default makes a missing key read the same
     * way.
     */
    private String lock() {
        return main.getSharedPreferences("SP_ENC", Context.MODE_PRIVATE).getString("lock", "");
    }

    private static LockDB lockRow() {
        // Returns null when no row is keyed "lock", which is what the wipe tests assert.
        return new Select().from(LockDB.class).where("keyname = ?", "lock").executeSingle();
    }

    /** Starts a lock screen the way the page does, through the plugin. */
    private <T extends Activity> T open(Class<T> type, String action) {
        exec("LockGesturePlugin", action, String.format(LOCK_ARGS, action));
        // The plugin must have started the screen for a result; the class check confirms which
        // screen was targeted before the activity is built from the intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the gesture view exists when draw is called.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws a pattern over the cells (1..9, by rows) of the screen's gesture view. */
    private static void draw(Activity screen, int... cells) {
        GestureLockViewGroup view = (GestureLockViewGroup) screen.findViewById(R.id.id_gestureLockViewGroup);
        // The view is split into a 3x3 grid and each touch lands in a cell's center. For example,
        // cell 5 gives column (5-1)%3=1 and row (5-1)/3=1, so x=y=1.5*size; cell 9 gives
        // x=y=2.5*size.
        float size = view.getWidth() / 3f;
        // A zero width would put every touch at the origin, so the test fails early if the view
        // was never laid out.
        assertTrue(size > 0);
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = ((cells[i] - 1) % 3 + 0.5f) * size;
            y = ((cells[i] - 1) / 3 + 0.5f) * size;
            // The first cell opens the gesture with ACTION_DOWN and later cells extend it with
            // ACTION_MOVE. The loop index doubles as the event time.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the pattern at the last cell's center, since x and y keep that cell's
        // values from the loop.
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
        // Runs main-looper work posted up to 400 ms ahead, so the screen's response to the pattern
        // is in place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.msgDes)).getText().toString();
    }

    private SettingLockActivity setLock(int... cells) {
        SettingLockActivity setting = open(SettingLockActivity.class, "action_setlock");
        draw(setting, cells);
        // After the first draw the screen must ask for the pattern again; the second identical
        // draw then confirms it.
        assertEquals("再次输入", message(setting));
        draw(setting, cells);
        return setting;
    }

    @Test
    public void registrationStoresOneAccountRowAndExistLockReportsIt() throws Exception {
        String account = "[{\"abcd\":\"u1\",\"regname\":\"%s\",\"photoUrl\":\"http://h/p.png\",\"userSex\":\"1\","
                + "\"name\":\"Li\",\"jsessionid\":\"s1\"}]";
        exec("ABCDAction", "action_abcd", String.format(account, "r1"));
        exec("ABCDAction", "action_abcd", String.format(account, "r2"));
        // A no-op job on the pool works as a barrier: the test waits up to 10 seconds for it to
        // run before reading the account rows.
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManagerPool.getInstance().submmitJob(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<ABCDDB> rows = new Select().from(ABCDDB.class).where("abcd=?", "u1").execute();
        // Registering the same abcd twice leaves a single row, holding the later regname r2.
        assertEquals(1, rows.size());
        assertEquals("r2", rows.get(0).getRegname());
        assertEquals("u1", main.getSharedPreferences("SP_ENC", Context.MODE_PRIVATE).getString("abcd", ""));

        String exist = exec("LockGesturePlugin", "action_existlock", "[]");
        // The reply's JSON escapes each slash as \/, so the photo URL is matched in that form.
        // existlock is false because no lock has been set yet.
        assertTrue(exist, exist.contains("\"regname\":\"r2\"") && exist.contains("\"photoUrl\":\"http:\\/\\/h\\/p.png\"")
                && exist.contains("\"existlock\":false") && exist.contains("\"userSex\":\"1\"")
                && exist.contains("\"name\":\"Li\""));
        setLock(1, 2, 3);
        assertTrue(exec("LockGesturePlugin", "action_existlock", "[]").contains("\"existlock\":true"));

        // The reply must not be the invalid-action answer, and the WebView's cache must have been
        // cleared.
        assertFalse(exec("ABCDAction", "action_cleancache", "[]").contains("Invalid action"));
        assertTrue(shadowOf(HostTestSupport.webView(main)).wasClearCacheCalled());
    }

    @Test
    public void aLockSetTwiceIsSavedAndOpensTheLoginScreen() {
        SettingLockActivity setting = setLock(1, 5, 9, 8);
        assertFalse(lock().isEmpty());
        assertEquals(lock(), lockRow().getLockkey());
        assertEquals("javascript:action_setlock()", HostTestSupport.lastUrl(main));
        exec("LockGesturePlugin", "action_closelock", "[]");
        assertTrue(setting.isFinishing());

        LoginLockActivity login = open(LoginLockActivity.class, "action_loginlock");
        exec("LockGesturePlugin", "action_uploadimageurl", "[{\"userIcon\":\"http://h/new.png\"}]");
        assertEquals("http://h/new.png", lockRow().getUserImageUrl());
        draw(login, 1, 5, 9, 8);
        // Drawing the saved pattern on the login screen reports success through successFun, and
        // the lock stays stored.
        assertEquals("javascript:action_loginlock()", HostTestSupport.lastUrl(main));
        assertFalse(lock().isEmpty());
        exec("LockGesturePlugin", "action_closelock", "[]");
        assertTrue(login.isFinishing());
    }

    @Test
    public void aShortOrUnconfirmedPatternIsNotSaved() {
        SettingLockActivity setting = open(SettingLockActivity.class, "action_setlock");
        draw(setting, 1, 2);
        // A two-cell pattern is rejected with the too-short message and does not count as a first
        // entry.
        assertEquals("密码太短,请连接至少3个点", message(setting));
        draw(setting, 1, 2, 3);
        draw(setting, 3, 2, 1);
        // A second draw that differs from the first is rejected, and nothing is stored in either
        // place.
        assertEquals("与上一次绘制不一致,请重新输入", message(setting));
        assertEquals("", lock());
        assertNull(lockRow());
        draw(setting, 3, 2, 1);
        // After a mismatch the screen starts over, so 3,2,1 now counts as a new first entry and
        // the screen asks for it again.
        assertEquals("再次输入", message(setting));
    }

    @Test
    public void fiveWrongPatternsWipeTheLockAndReportFailure() {
        setLock(1, 2, 3, 6);
        LoginLockActivity login = open(LoginLockActivity.class, "action_loginlock");
        // Each wrong pattern shows the tries left, counting down from 4 to 1, while the lock is
        // still kept.
        for (int i = 4; i > 0; i--) {
            draw(login, 7, 8, 9);
            assertEquals("密码错误,您还可以尝试" + i + "次", message(login));
        }
        assertFalse(lock().isEmpty());
        // The fifth wrong draw wipes both stores and calls failFun.
        draw(login, 7, 8, 9);
        assertEquals("", lock());
        assertNull(lockRow());
        assertEquals("javascript:fail()", HostTestSupport.lastUrl(main));
    }

    @Test
    public void backOnTheLockScreensAsksToExitAndKeepsThem() {
        for (Activity screen : new Activity[] { open(LoginLockActivity.class, "action_loginlock"),
                open(SettingLockActivity.class, "action_setlock") }) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // A full back press, down then up, must raise the two-button exit dialog and leave the
            // screen open.
            assertEquals("是否退出易学堂?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twobtn_txt_msg)).getText().toString());
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void delLockWipesTheLock() {
        setLock(2, 5, 8);
        // Deleting wipes both stores, and existlock then reports false.
        exec("LockGesturePlugin", "action_dellock", "[]");
        assertEquals("", lock());
        assertNull(lockRow());
        assertTrue(exec("LockGesturePlugin", "action_existlock", "[]").contains("\"existlock\":false"));
    }
}
