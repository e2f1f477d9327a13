/*
 * Plays one chapter's video stream full screen, built from the "chapterData" extra, and resumes at
 * its seekTime. A handler message every second moves the time label and seek bar, and dragging the
 * bar holds those updates until the new position is applied. Every exit goes through finish(),
 * which returns the chapter's functionName and le_id as the "nativeData" result.
 */
package com.galsara.el.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsara.el.AppConst;
import com.peldevia.videoplay.R;
import com.video.player.StringUtil;
import com.video.player.VideoBaseActivity;
import com.video.player.VideoView;

/**
 * 在线课程播放界面：播放章节的视频流，退出时把 nativeData{functionName, le_id} 交回页面
 */
public class VideoPlayActivity extends VideoBaseActivity {
	private static final int MESSAGE_UPDATE_PLAY_PROGRESS = 1;// 更新播放进度
	private VideoView video_view;
	private TextView tv_name;
	private TextView btn_play;
	private SeekBar video_seekbar;
	private TextView tv_current_progress;
	private TextView tv_duration;
	private View ll_loading;
	private Bundle chapterData;
	/**
	 * Resume point read from chapterData and clamped to zero or more; it is used once, when the
	 * video is prepared.
	 */
	private long seekTime;

	/**
	 * Bound to the looper of the thread that builds the activity; each
	 * MESSAGE_UPDATE_PLAY_PROGRESS refreshes the progress, which in turn posts the next message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_UPDATE_PLAY_PROGRESS) {
				updatePlayProgress();
			}
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_video_player);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		video_view = (VideoView) findViewById(R.id.video_view);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_play = (TextView) findViewById(R.id.btn_play);
		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		tv_current_progress = (TextView) findViewById(R.id.tv_current_progress);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		ll_loading = findViewById(R.id.ll_loading);
		// The back, item-choice and screen buttons are hidden in this player.
		findViewById(R.id.btn_show_back).setVisibility(View.GONE);
		findViewById(R.id.tv_choose_item).setVisibility(View.GONE);
		findViewById(R.id.btn_screen).setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.btn_exit_video).setOnClickListener(this);
		findViewById(R.id.btn_exit_or_srceen).setOnClickListener(this);
		btn_play.setOnClickListener(this);
		video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dropping the pending tick keeps the timer from moving the thumb while the user
				// drags it.
				handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				video_view.seekTo(seekBar.getProgress());
				tv_current_progress.setText(StringUtil.formatVideoDuration(seekBar.getProgress()));
				// A single tick is posted again a second later, which restarts the update cycle.
				handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				ll_loading.setVisibility(View.GONE);
				// A seekTime of 0 starts from the beginning without seeking.
				if (seekTime > 0) {
					video_view.seekTo((int) seekTime);
				}
				video_view.start();
				updatePlayBtnBg();
				// The bar's maximum is the duration, so the bar's progress and the playback
				// position share one unit.
				video_seekbar.setMax(video_view.getDuration());
				tv_duration.setText(StringUtil.formatVideoDuration(video_view.getDuration()));
				// Starts the tick loop, which keeps posting itself until onDestroy clears the
				// handler.
				updatePlayProgress();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// chapterData must be present, because finish() reads it too; tv_name and video_view must
		// already be bound by initView.
		chapterData = getIntent().getBundleExtra("chapterData");
		seekTime = Math.max(0, chapterData.getLong("seekTime"));
		tv_name.setText(chapterData.getString("le_name"));
		// 与章节下载地址相同的视频流地址
		video_view.setVideoURI(Uri.parse(AppConst.MEDIA_URL
				+ chapterData.getString("le_id") + "/" + chapterData.getString("id") + ".mp4"));
	}

	/**
	 * Reposts itself every second, so only one chain should run at a time; the seek bar listener
	 * removes the pending message before a drag.
	 */
	private void updatePlayProgress() {
		tv_current_progress.setText(StringUtil.formatVideoDuration(video_view.getCurrentPosition()));
		video_seekbar.setProgress(video_view.getCurrentPosition());
		handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
	}

	private void updatePlayBtnBg() {
		// The icon is chosen from the player state after a start or pause: btn_play_small while
		// playing, btn_pause_small otherwise.
		btn_play.setCompoundDrawablesWithIntrinsicBounds(video_view.isPlaying() ? R.drawable.btn_play_small
				: R.drawable.btn_pause_small, 0, 0, 0);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play:
			if (video_view.isPlaying()) {
				video_view.pause();
			} else {
				video_view.start();
			}
			updatePlayBtnBg();
			break;
		case R.id.btn_exit_video:
		case R.id.btn_exit_or_srceen:
			finish();
			break;
		}
	}

	/** 退出按钮和返回键都经过这里：把 functionName 和 le_id 交回页面（MainActivity 请求码 4） */
	@Override
	public void finish() {
		Bundle nativeData = new Bundle();
		nativeData.putString("functionName", chapterData.getString("functionName"));
		nativeData.putString("le_id", chapterData.getString("le_id"));
		setResult(RESULT_OK, new Intent().putExtra("nativeData", nativeData));
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses whenever the screen leaves the foreground, and the icon is updated to
		// match.
		video_view.pause();
		updatePlayBtnBg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every message ends the one-second loop, so no tick touches the views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
