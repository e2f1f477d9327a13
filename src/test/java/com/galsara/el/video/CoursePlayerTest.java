/*
 * Covers the online course player, reached through two plugins. PlayVideoAction checks the network
 * and opens the player for a result; CoursePlayAction opens it directly. Playback runs on
 * ShadowMediaPlayer, which can only prepare sources registered beforehand, so every test relies on
 * the stream set up in streamIsKnown. Results and errors are read from the JavaScript URLs the
 * host loads.
 */
package com.galsara.el.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.galsara.el.HostTestSupport;
import com.galsara.el.MainActivity;
import com.peldevia.videoplay.R;
import com.video.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoursePlayerTest {
    /**
     * Lesson fields shared by both plugins. TWELVE wraps them with the fields only PlayVideoAction
     * uses, including the callback name fn and a 5000 ms seekTime.
     */
    private static final String SEVEN = "\"le_name\":\"第一课\",\"id\":\"7\",\"le_id\":\"L9\",\"lindex\":\"1\",\"type\":\"1\","
            + "\"imgUrl\":\"a.png\",\"jsessionid\":\"S1\"";
    private static final String TWELVE = "[{" + SEVEN + ",\"abcd\":\"u1\",\"functionName\":\"fn\","
            + "\"completionstatus\":\"0\",\"seekTime\":5000,\"enableUpload\":true}]";

    @Before
    public void streamIsKnown() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers a 60000 ms stream under the URL whose path holds the le_id and id from SEVEN,
        // so the player can prepare it. That duration is shown as 01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("https://media.elearning.example/L9/7.mp4")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow's active network with a connected one of the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onWifiTheLessonPlaysFromSeekTimeAndItsExitCallsThePageBack() {
        // On wifi the plugin starts the player at once, without asking first.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity main = HostTestSupport.startMain();
        HostTestSupport.exec(main, "PlayVideoAction", "action_video", TWELVE);
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fn", intent.getBundleExtra("chapterData").getString("functionName"));

        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals("第一课", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(video.isPlaying());
        // Playback resumes at the seekTime passed in the arguments.
        assertEquals(5000, video.getCurrentPosition());
        assertEquals("01:00", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());
        // The play button toggles between pause and play.
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(video.isPlaying());

        player.findViewById(R.id.btn_exit_or_srceen).performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The player's result is handed to the host by hand. After 1300 ms of delayed work, the
        // page's callback fn is called with the lesson's le_id.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("javascript:fn('L9')", HostTestSupport.lastUrl(main));
    }

    @Test
    public void onMobileDataTheDialogAsksFirst() {
        // setNetwork is not called here, so the shadow's default network is used and the plugin
        // asks before playing.
        MainActivity main = HostTestSupport.startMain();
        HostTestSupport.exec(main, "PlayVideoAction", "action_video", TWELVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started while the dialog waits for a choice.
        assertNull(HostTestSupport.nextStarted());
        dialog.findViewById(com.eldevan.elearning.R.id.dialog_btn_ok).performClick(); // 停止
        assertFalse(dialog.isShowing());
        assertNull(HostTestSupport.nextStarted());

        HostTestSupport.exec(main, "PlayVideoAction", "action_video", TWELVE);
        ShadowDialog.getLatestDialog().findViewById(com.eldevan.elearning.R.id.btn_cancle).performClick(); // 继续
        assertEquals(VideoPlayActivity.class.getName(), HostTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void coursePlayOpensThePlayerWithoutAResultAndBackCloses() {
        MainActivity main = HostTestSupport.startMain();
        HostTestSupport.exec(main, "CoursePlayAction", "action_courseplay", "[{" + SEVEN + "}]");
        Intent intent = HostTestSupport.nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // A request code of -1 means the player was started without asking for a result.
        assertEquals(-1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((VideoView) player.findViewById(R.id.video_view)).isPlaying());
        // Back finishes the player directly.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMissingKeyAnswersJsonException() {
        MainActivity main = HostTestSupport.startMain();
        // Dropping seekTime, or most fields for CoursePlayAction, makes the plugin answer with a
        // failed callback of status 3 and start nothing.
        String received = HostTestSupport.exec(main, "PlayVideoAction", "action_video", TWELVE.replace("\"seekTime\":5000,", ""));
        assertTrue(received, received.startsWith("javascript:cordova.callbackFromNative('1',false,3,"));
        received = HostTestSupport.exec(main, "CoursePlayAction", "action_courseplay", "[{\"le_name\":\"x\"}]");
        assertTrue(received, received.startsWith("javascript:cordova.callbackFromNative('1',false,3,"));
        assertNull(HostTestSupport.nextStarted());
    }
}
