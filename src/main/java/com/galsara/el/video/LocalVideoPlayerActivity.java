/*
 * Plays one locally stored, downloaded video in full screen and reports how much of it was
 * watched. On resume a worker thread checks the file's header through native code and rewrites it
 * if needed, then hands control to the main-thread handler, which starts playback. On stop the
 * header is checked again and may be rewritten. While the video plays, the handler drives a
 * one-second progress loop and hides the controls after a delay. The seek bar marks one character
 * per started minute in a watched-points array. Pausing, exiting, backgrounding or finishing the
 * video passes that array, the position and the elapsed seconds to calculateProcess, which starts
 * UploadService and, for a finished download, queues an upload job.
 */
package com.galsara.el.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.peldevia.bean.DownloadFileHistory;
import com.galsara.el.util.ToastUtils;
import com.peldevia.videoplay.R;
import com.galsara.el.model.ABCDDB;
import com.galsara.el.model.LearnProcessDB;
import com.galsara.el.nativec.EncryptionDcryptionFile;
import com.galsara.el.runnable.OnFailureProcessRunnable;
import com.galsara.el.runnable.UploadProcessRunnable;
import com.galsara.el.service.UploadService;
import com.galsara.el.util.AESUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.video.player.MeasureUtil;
import com.video.player.StringUtil;
import com.video.player.VideoBaseActivity;
import com.video.player.VideoView;

import imagepicker.util.ThreadManagerPool;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 本地视频播放界面
 * 
 */
public class LocalVideoPlayerActivity extends VideoBaseActivity {
	/**
	 * Counts the minute points that onProgressChanged has switched from '0' to '1' during this
	 * session.
	 */
	private int currentPonits;// 当前进度点
	private int sizePonits;// 进度点总数
	private RelativeLayout layout_video_player;// video播放控制的整个界面
	private LinearLayout ll_top_control;// 顶部控制
	private TextView tv_name;// 视频名称
	private ImageView btn_exit_video;// 退出视频
	private TextView tv_jobid;// 工号
	private LinearLayout ll_bottom_control;// 底部控制
	private SeekBar video_seekbar;// video的拖动进度条
	private TextView btn_play;// video的播放暂停按钮
	private ImageView btn_screen;// 全屏播放
	private ImageView btn_exit_or_srceen;
	private TextView tv_current_progress;// video当前已经播放的进度
	private TextView tv_duration;// video的总时长
	private VideoView video_view;// 播放的video控件
	private LinearLayout layout_volume_brightness;// 音量动态视图
	private LinearLayout layout_forward_back;// 快进动态视图
	private TextView tv_forward_back;// 快进时间文本
	private LinearLayout ll_buffering;// 卡顿提示封面
	private RelativeLayout ll_loading;// 启动封面
	private RelativeLayout layout_error_handle;
	private TextView btn_repeat_video;// 重播视频
	private ImageView btn_exit_repate_video;
	private ImageView btn_show_back;
	private TextView tv_choose_item;// 选集按钮
	private ProgressBar pb_volume_brightness;
	private ImageView img_volume_brightness;
	private ImageView img_forward_back;
	private ProgressBar progressbar;
	/**
	 * Message codes that the handler below dispatches on; each one must be distinct from the
	 * others.
	 */
	private final int MESSAGE_UPDATE_PLAY_PROGRESS = 1;// 更新播放进度
	private final int MESSAGE_HIDE_CONTROL = 2;// 隐藏播放控制
	private final int CLOSE_VOLUME_SHOW = 3;
	private final int CLOSE_FORWORD_BACK = 4;
	private final int CLOSE_VIDEO_LIST = 5;
	public final int CHANGE_SREEN = 6;
	private final int CREATE_PONITS = 7;
	/**
	 * Error-source codes stored in currentErrorType or passed to changeItemPlay; they are not
	 * handler message codes.
	 */
	private static final int ERROR_FROM_DEFUAL = 0;
	private static final int ERROR_FROM_NOTSUPPORT = 1;
	private static final int ERROR_FROM_LIST = 2;
	private final int REQUEST_ERROR_PATH = 10;
	private final int OPEN_FILE_ERROR = 11;
	private final int OPEN_FILE_SUCCESS = 12;
	private final long HIDE_CONTROL = 2500;// 界面显示的时间

	private int screenWidth;// 屏幕宽
	private int screenHeight;// 屏幕高
	private int currentProgressPlay;// 当前拖拽到的进度
	private int currentPosition;
	private int currentErrorProgress;
	private long seekTime;// 播放进度
	private boolean isComplete;// 判断是否是完成的视频
	private boolean isUpdataProgress;
	private boolean isInitVitamio = true;
	private String courseId;// 课程id
	private String abcd;// 帐号
	private String userId;// 用户id
	private String imgUrl;// 视频图片url
	private String videoUrl;// 视频地址
	private String video_name;// 视频名字
	private String le_id;// 上传进度的le_id
	/**
	 * Watched-points array with one character per started minute: '0' means not yet reached and
	 * '1' means reached. It stays null until the CREATE_PONITS message arrives after the video is
	 * prepared.
	 */
	private char mPonits[];
	/**
	 * The value -1 means the brightness has not been read yet, so the first brightness gesture
	 * starts from the window's current value.
	 */
	private float mBrightness = -1f;// 设置当前亮度
	/**
	 * The step values are in dp. They are converted with MeasureUtil.dip2px and compared against
	 * the distance of each scroll event, so slower scrolls change nothing.
	 */
	private static final float STEP_PROGRESS = 2f;// 设置进度滑动时的步长，避免每次滑动都改变，导致改变过快
	private static final float STEP_VOLUME = 4f;// 设置声音步长
	private static final float STEP_BRIGHTNESS = 4f;// 设置亮度步长
	// 手势
	private GestureDetector gestureDetector;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	private static final int GESTURE_MODIFY_LIGHTNESS = 3;
	/**
	 * Set by onDown, so only the first onScroll of a touch picks the gesture mode; onScroll clears
	 * it afterwards.
	 */
	private boolean firstScroll = false;
	/**
	 * The gesture mode picked by the first scroll of a touch. The later scroll events of that
	 * touch reuse it.
	 */
	private int GESTURE_FLAG = 0;
	private String progressPoint;
	private boolean isClickPlayBtn;
	/**
	 * Cleared while the seek bar is being dragged, so moving the thumb across minute marks does
	 * not mark points as watched.
	 */
	private boolean isCanUpdatePoint = true;
	/**
	 * Set when a drag ends. The next progress tick, or a resume through the play button, then uses
	 * currentProgressPlay instead of the player's reported position.
	 */
	private boolean isFromUserTouch;
	private int currentErrorType = -1;
	/**
	 * Starts at -1. The first unknown player error sets it to 1 and retries the header processing;
	 * any later error only shows a toast.
	 */
	private int PLAY_ERROR_RETRY = -1;
	private String jsssionid;
	private String lessonId;
	private String type;
	long useTime;

	/**
	 * Created on the main thread, so worker jobs post results here and all view changes happen on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_PLAY_PROGRESS:
				updatePlayProgress();
				break;
			case MESSAGE_HIDE_CONTROL:
				hideControlLayout();
				break;
			case CLOSE_VOLUME_SHOW:
				if (layout_volume_brightness != null) {
					layout_volume_brightness.setVisibility(View.GONE);
				}
				break;
			case CLOSE_FORWORD_BACK:
				if (layout_forward_back != null) {
					layout_forward_back.setVisibility(View.GONE);
				}
				break;
			case CLOSE_VIDEO_LIST:
				setVideoFullSreen();
				break;
			case CREATE_PONITS:
				// Receives the array built by createPonits on a worker thread, so the field is
				// assigned only on the main thread, where the seek bar listener reads it.
				mPonits = (char[]) msg.obj;
				break;
			case REQUEST_ERROR_PATH:
				layout_error_handle.setVisibility(View.VISIBLE);
				btn_repeat_video.setText("\u89c6\u9891\u64ad\u653e\u5931\u8d25,\u8bf7\u91cd\u8bd5");
				break;
			case OPEN_FILE_ERROR:
				layout_error_handle.setVisibility(View.VISIBLE);
				btn_repeat_video.setText("\u6587\u4ef6\u6253\u5f00\u5931\u8d25\u6216\u4e0d\u5b58\u5728");
				break;
			// The header check succeeded, so the player can now be pointed at the file.
			case OPEN_FILE_SUCCESS:
				playVideo(videoUrl);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When isInitVitamio is false, only the loading cover and exit button are bound and every
	 * other view stays null. For that reason initListener and initData return early in that case.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_video_player);
		ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
		btn_exit_video = (ImageView) findViewById(R.id.btn_exit_video);
		if (!isInitVitamio) {
			ToastUtils.showTextToast(LocalVideoPlayerActivity.this, "\u89c6\u9891\u64ad\u653e\u5931\u8d25");
		} else {
			layout_video_player = (RelativeLayout) findViewById(R.id.layout_video_player);
			video_view = (VideoView) findViewById(R.id.video_view);
			ll_top_control = (LinearLayout) findViewById(R.id.ll_top_control);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_jobid = (TextView) findViewById(R.id.tv_jobid);
			ll_bottom_control = (LinearLayout) findViewById(R.id.ll_bottom_control);
			video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
			btn_play = (TextView) findViewById(R.id.btn_play);
			btn_exit_or_srceen = (ImageView) findViewById(R.id.btn_exit_or_srceen);
			btn_screen = (ImageView) findViewById(R.id.btn_screen);
			tv_current_progress = (TextView) findViewById(R.id.tv_current_progress);
			tv_duration = (TextView) findViewById(R.id.tv_duration);
			layout_volume_brightness = (LinearLayout) findViewById(R.id.layout_volume_brightness);
			tv_choose_item = (TextView) findViewById(R.id.tv_choose_item);
			btn_repeat_video = (TextView) findViewById(R.id.btn_repeat_video);
			btn_show_back = (ImageView) findViewById(R.id.btn_show_back);
			btn_exit_repate_video = (ImageView) findViewById(R.id.btn_exit_repate_video);
			layout_error_handle = (RelativeLayout) findViewById(R.id.layout_repeat_play);
			ll_buffering = (LinearLayout) findViewById(R.id.ll_buffering);
			progressbar = (ProgressBar) findViewById(R.id.progressbar);
			pb_volume_brightness = (ProgressBar) findViewById(R.id.pb_volume_brightness);
			img_volume_brightness = (ImageView) findViewById(R.id.img_volume_brightness);
			layout_forward_back = (LinearLayout) findViewById(R.id.layout_forward_back);
			tv_forward_back = (TextView) findViewById(R.id.tv_forward_back);
			img_forward_back = (ImageView) findViewById(R.id.img_forward_back);
			setVideoSetting();
		}
	}

	/**
	 * 初始video的设置
	 */
	private void setVideoSetting() {
		// Drops any pending full-screen relayout, forces the window into full screen, and hides
		// the back, episode and screen buttons, which this local player does not use.
		handler.removeMessages(CLOSE_VIDEO_LIST);
		MeasureUtil.getScreenSize(LocalVideoPlayerActivity.this);
		getWindow().setFlags(// 设置窗口管理器的标志
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		btn_show_back.setVisibility(View.GONE);
		tv_choose_item.setVisibility(View.GONE);
		btn_screen.setVisibility(View.GONE);
		// The player has not started yet, so this passes true and the button shows its paused
		// icon.
		updatePlayBtnBg(!video_view.isPlaying());
	}

	/**
	 * 竖屏播放视频— 全屏显示
	 */
	private void setVideoFullSreen() {
		// Sizes the player layout to the whole screen, using the width and height returned by
		// MeasureUtil.getScreenSize.
		int[] wh = MeasureUtil.getScreenSize(LocalVideoPlayerActivity.this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(wh[0],
				wh[1]);
		layout_video_player.setLayoutParams(param);
		btn_screen.setImageResource(R.drawable.btn_esc_sreen);
	}

	/**
	 * 获取当前屏幕显示的状态
	 * 
	 * @return 横屏时为true
	 */
	public boolean getScreenDirection() {
		int ori = this.getResources().getConfiguration().orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			return false;
		}
		// Any orientation other than landscape or portrait, such as undefined or square, is
		// treated as not landscape.
		return false;
	}

	@Override
	protected void initListener() {
		btn_exit_video.setOnClickListener(this);
		if (!isInitVitamio) {
			return;
		}
		btn_exit_or_srceen.setOnClickListener(this);
		btn_screen.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		// Dragging stops both the hide timer and the progress loop. Releasing the thumb seeks the
		// player, shows the new time and restarts both timers, with the progress loop resuming
		// after 2000 ms.
		video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {// seekbar控制事件

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						isCanUpdatePoint = true;
						isFromUserTouch = true;
						handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL,
								HIDE_CONTROL);

						video_view.seekTo(seekBar.getProgress());
						video_seekbar.setProgress(seekBar.getProgress());
						tv_current_progress.setText(StringUtil
								.formatVideoDuration(seekBar.getProgress()));
						// Kept for updatePlayProgress and for the play button, which seeks to this
						// value again when playback resumes after a drag.
						currentProgressPlay = seekBar.getProgress();
						// 开启更新视频进度
						handler.sendEmptyMessageDelayed(
								MESSAGE_UPDATE_PLAY_PROGRESS, 2000);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isCanUpdatePoint = false;
						// 移除隐藏控制器的消息
						handler.removeMessages(MESSAGE_HIDE_CONTROL);
						// 移除更新视频进度的消息
						handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Marks a point only when the progress falls in the first second of a
						// whole minute. For example, 120500 ms gives 120 seconds, 120 % 60 is 0
						// and key is 2, so mPonits[1] becomes '1'. At 125000 ms the check is
						// skipped, and key 0 never marks anything.
						int key = progress / 1000 / 60;
						if (progress / 1000 % 60 == 0) {
							if (mPonits != null && isCanUpdatePoint) {
								if (key != 0 && mPonits[key - 1] == '0') {
									mPonits[key - 1] = '1';
									currentPonits += 1;
								}
							}
						}

					}
				});
		/*
		 * 设置监听，当视频播放完毕之后弹出重播按钮
		 */
		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the replay overlay and marks the last minute as watched. isComplete is set
				// before calculateProcess runs, so the reported seekTime is 0.
				btn_repeat_video.setText("\u91cd\u64ad");
				video_view.pause();
				endTime = System.currentTimeMillis();
				updatePlayBtnBg(true);
				layout_error_handle.setVisibility(View.VISIBLE);
				ll_buffering.setVisibility(View.GONE);
				currentErrorType = ERROR_FROM_LIST;
				mPonits[mPonits.length - 1] = '1';
				seekTime = 0;
				isComplete = true;
				calculateProcess(startTime, endTime);
			}
		});
		// 缓存更新的监听
		video_view
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// 设置二次缓冲进度
						int bufferedProgress = (int) (video_view.getDuration() * (percent / 100f));
						// The buffered percentage is converted to milliseconds for the secondary
						// bar. For example, a 200000 ms duration at 30 % gives 60000.
						video_seekbar.setSecondaryProgress(bufferedProgress);
					}
				});
		// 视频播放信息监听，缓冲开始时显示卡顿提示，缓冲结束时隐藏
		video_view.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				// Shows the buffering cover. After a user seek it also stops the progress loop, so
				// the bar does not jump back while data loads.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					ll_buffering.setVisibility(View.VISIBLE);
					if (isFromUserTouch) {
						handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
					}
					break;
				// Hides the cover and restarts the progress loop after one second.
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					ll_buffering.setVisibility(View.GONE);
					handler.sendEmptyMessageDelayed(
							MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
					break;
				}
				return true;
			}
		});
		// 错误监听
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					// Errors are ignored once the video has completed. The first error triggers
					// one more header check; later errors only show a toast.
					if (!isComplete && PLAY_ERROR_RETRY == -1) {
						PLAY_ERROR_RETRY = 1;
						encryptionAndDcryptionFile(true);
					} else if (!isComplete) {
						Toast.makeText(LocalVideoPlayerActivity.this, "\u89c6\u9891\u64ad\u653e\u5931\u8d25",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				return false;
			}
		});
		// Replay hides the overlay and runs the header check and playback setup again through
		// changeItemPlay.
		btn_repeat_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_error_handle.setVisibility(View.GONE);
				changeItemPlay(ERROR_FROM_LIST);
			}
		});
		// 播放退出
		btn_exit_repate_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishVideoCheck();
			}
		});

	}

	/**
	 * 改变item的播放
	 * 
	 * @param errorType
	 */

	private void changeItemPlay(int errorType) {
		// Clears isComplete, so the next report carries a real position. It then reruns the header
		// check, which ends in OPEN_FILE_SUCCESS and playVideo when it succeeds. After a
		// completion seekTime is 0, so onPrepared does not seek.
		isComplete = false;
		encryptionAndDcryptionFile(true);
		updatePlayBtnBg(false);
		layout_error_handle.setVisibility(View.GONE);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		if (!isInitVitamio) {
			return;
		}
		// Values restored here are read before the intent bundle, and the bundle's seekTime and
		// itemId are read afterwards, so the intent values take precedence for seekTime and
		// courseId.
		if (savedInstanceState != null) {
			// 取出保存的播放位置
			seekTime = savedInstanceState.getLong("seekTime");
			courseId = savedInstanceState.getString("courseId");
			isComplete = savedInstanceState.getBoolean("isComplete");

		}
		// The gesture listener works on the screen size, the touch slop and the audio manager set
		// up in the next lines.
		gestureDetector = new GestureDetector(this, new MyGestureLitener());
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mTouchSlop = ViewConfiguration.getTouchSlop();
		// Registered only on this path; onDestroy unregisters it under the same isInitVitamio
		// check.
		RegisterReceiverVolumeChange();

		initVolume();

		// Runs once the player has loaded the file. It starts playback, records startTime for the
		// elapsed-time report, sets the seek bar's maximum to the duration and starts the progress
		// loop, while the loading cover fades out over 600 ms.
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// 准备播放时
				ViewPropertyAnimator.animate(ll_loading).alpha(0)
						.setDuration(600).setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								// Resumes from a saved or passed-in position; the buffering cover
								// stays visible until the fade ends.
								if (seekTime > 0) {
									ll_buffering.setVisibility(View.VISIBLE);
									video_view.seekTo((int) seekTime);
								}
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								ll_loading.setVisibility(View.GONE);
								updatePlayBtnBg(false);
								ll_buffering.setVisibility(View.GONE);
								layout_error_handle.setVisibility(View.GONE);
								// 隐藏控制
								handler.sendEmptyMessageDelayed(
										MESSAGE_HIDE_CONTROL, HIDE_CONTROL);
								long countTime = video_view.getDuration()
										/ (1000 * 60);
								// One point per started minute. Example: a duration of 150000 ms
								// gives countTime 2; 150000 % 60000 > 0, so sizePonits is 3.
								sizePonits = (int) (video_view.getDuration() % (1000 * 60) > 0 ? countTime + 1
										: countTime);
								// Runs after sizePonits is set, so the worker thread builds an
								// array of the right length.
								createPonits();
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});

				video_view.start();
				startTime = System.currentTimeMillis();
				// 设置总时长
				video_seekbar.setMax(video_view.getDuration());
				tv_duration.setText(StringUtil.formatVideoDuration(video_view
						.getDuration()));
				updatePlayProgress();// 开启更新进度条的进度
			}
		});
		// Reads the lesson, account, file path and session values that calculateProcess later
		// sends with each report.
		Bundle bundle = getIntent().getBundleExtra("downloadBundle");

		le_id=bundle.getString("le_id");
		courseId = bundle.getString("itemId");
		abcd = bundle.getString("abcd");
		video_name = bundle.getString("fileName");
		videoUrl = bundle.getString("fileUrl");
		jsssionid = bundle.getString("jsessionid");
		isUpdataProgress = bundle.getBoolean("isUpdataProgress");
		seekTime = bundle.getLong("seekTime");
		// Looks up the account row by abcd and shows its registered name in the job-id label, or
		// an empty text when that name is empty.
		ABCDDB abcddb = new Select().from(ABCDDB.class).where("abcd=?", abcd)
				.executeSingle();
		if (abcddb != null) {
			String jobid = abcddb.getRegname();
			tv_jobid.setText(TextUtils.isEmpty(jobid) ? "" : jobid);
		}

		// A negative position from the intent is clamped to 0, so onPrepared does not seek.
		if (seekTime < 0) {
			seekTime = 0;
		}

	}

	/**
	 * Builds an array of sizePonits '0' characters on a pool thread and posts it to the handler.
	 * For example, a sizePonits of 3 gives "000".
	 */
	private void createPonits() {

		ThreadManagerPool.getInstance().submmitJob(new Runnable() {

			@Override
			public void run() {
				// This local array shadows the field; the field is set only when the message is
				// handled.
				char[] mPonits = new char[sizePonits];
				for (int i = 0; i < sizePonits; i++) {
					mPonits[i] = '0';
				}
				Message message = Message.obtain();
				message.what = CREATE_PONITS;
				message.obj = mPonits;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * 当横竖屏切换的时候
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the player's live position, so a recreated activity can resume from the same
		// point.
		super.onSaveInstanceState(outState);
		seekTime = video_view.getCurrentPosition();
		outState.putLong("seekTime", seekTime);
		outState.putString("courseId", courseId);
		outState.putBoolean("isComplete", isComplete);
		outState.putString("le_id", le_id);

	}

	/**
	 * 保持先前的状态
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Activity restores state before onResume, so playback setup may also start from here.
		super.onRestoreInstanceState(savedInstanceState);
		seekTime = savedInstanceState.getLong("seekTime");
		courseId = savedInstanceState.getString("courseId");
		isComplete = savedInstanceState.getBoolean("isComplete");
		le_id = savedInstanceState.getString("le_id");
		showVideoOrError();

	}

	/**
	 * 已完成时显示重播按钮，否则准备播放视频
	 */
	private void showVideoOrError() {
		// Before completion it reruns the header check, which starts playback when the header is
		// valid. After completion it only makes the replay button visible.
		if (!isComplete) {
			if (video_view != null) {
				encryptionAndDcryptionFile(true);

			}
		} else {
			if (layout_error_handle != null && btn_repeat_video != null) {
				btn_repeat_video.setVisibility(View.VISIBLE);
			}
		}

	}

	// 声音
	private int maxVolume;
	private int currentVolume;
	private AudioManager audioManager;

	/**
	 * 初始化音量设置
	 */
	private void initVolume() {
		// The gestures change only the music stream; maxVolume is the divisor for the percentage
		// shown.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 最大音量
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 当前音量
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Keeps currentVolume in line with volume changes made outside the gestures, such as the
	 * hardware keys.
	 */
	private class VolumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果是音量的变化
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
		}

	}

	/**
	 * Read in initData from ViewConfiguration.
	 */
	private int mTouchSlop;
	private VolumeReceiver mVolumeReceiver;

	/**
	 * Set whenever playback starts; calculateProcess turns the gap to endTime into whole seconds.
	 */
	long startTime;
	long endTime;

	/**
	 * 注册声音广播接收者
	 */
	private void RegisterReceiverVolumeChange() {
		// The filter holds only the volume-change action that VolumeReceiver checks for.
		mVolumeReceiver = new VolumeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(mVolumeReceiver, filter);
	}

	/**
	 * 更新音量和亮度的进度条
	 * 
	 * @param percent
	 *            当前百分比
	 * @param resId
	 *            显示的图标
	 */
	private void updataVolumeBrightBar(int percent, int resId) {
		// Restarts a one-second hide timer on each call, so the overlay stays up while the gesture
		// continues and disappears one second after the last step.
		handler.removeMessages(CLOSE_VOLUME_SHOW);
		if (layout_volume_brightness.getVisibility() != View.VISIBLE) {
			layout_volume_brightness.setVisibility(View.VISIBLE);
		}
		img_volume_brightness.setImageResource(resId);
		if (pb_volume_brightness != null) {

			pb_volume_brightness.setProgress(percent);
		}

		handler.sendEmptyMessageDelayed(CLOSE_VOLUME_SHOW, 1000);

	}

	/**
	 * Same timer pattern as the volume overlay. It also refreshes the current-time label from the
	 * seek bar, which the gesture has already moved.
	 */
	private void updataForwordBack(String change, int resId) {
		handler.removeMessages(CLOSE_FORWORD_BACK);
		if (layout_forward_back.getVisibility() != View.VISIBLE) {
			layout_forward_back.setVisibility(View.VISIBLE);
		}
		tv_current_progress.setText(StringUtil.formatVideoDuration(video_seekbar
				.getProgress()));
		img_forward_back.setImageResource(resId);
		tv_forward_back.setText(change);
		handler.sendEmptyMessageDelayed(CLOSE_FORWORD_BACK, 1000);

	}

	/**
	 * Each return to the foreground runs the header check again, which leads to playVideo when it
	 * succeeds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isInitVitamio) {
			showVideoOrError();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isInitVitamio) {

			// Pauses and reports only while playing: a pause by the button or a completion has
			// reported already.
			if (video_view.isPlaying()) {
				video_view.pause();
				endTime = System.currentTimeMillis();
				calculateProcess(startTime, endTime);
				handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
			}
		}

	}

	/**
	 * 播放视频
	 * 
	 * @param video_url
	 */
	private void playVideo(String video_url) {
		// Setting the URI starts loading; onPrepared then starts playback and the progress loop.
		updatePlayBtnBg(false);
		tv_name.setText(video_name);
		video_view.setVideoURI(Uri.parse(video_url));
	}

	/**
	 * 更新播放进度
	 */
	private void updatePlayProgress() {
		// Runs once per second: each run reschedules itself with a 1000 ms delay. Right after a
		// drag it shows the dragged value once and clears the flag; after that it follows the
		// player's position.
		if (isFromUserTouch) {
			video_seekbar.setProgress(currentProgressPlay);
			isFromUserTouch = !isFromUserTouch;
		} else {
			tv_current_progress.setText(StringUtil
					.formatVideoDuration(video_view.getCurrentPosition()));
			video_seekbar.setProgress(video_view.getCurrentPosition());
		}
		handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
	}

	@Override
	protected void processClick(View v) {

		// Every pause path reports progress before pausing, and every start path records a new
		// startTime, so each report covers one continuous stretch of play.
		switch (v.getId()) {
		case R.id.btn_play:
			isClickPlayBtn = true;
			// Removing the tick first leaves at most one progress message pending when playback
			// resumes.
			handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
			if (video_view.isPlaying()) {
				endTime = System.currentTimeMillis();
				calculateProcess(startTime, endTime);
				video_view.pause();
				updatePlayBtnBg(true);

			} else {
				updatePlayBtnBg(false);
				// After a drag, resuming seeks to the dragged position again before starting.
				if (isFromUserTouch) {
					video_view.seekTo(currentProgressPlay);
					video_seekbar.setProgress(currentProgressPlay);
				}
				video_view.start();
				startTime = System.currentTimeMillis();
				handler.sendEmptyMessage(MESSAGE_UPDATE_PLAY_PROGRESS);
			}
			break;

		case R.id.btn_exit_or_srceen:
			finishVideoCheck();
			break;
		// Finishes without reporting here; onPause still reports if the video is playing.
		case R.id.btn_exit_video:
			finish();
			break;
		}
	}

	/**
	 * Called by the exit button, the overlay's exit icon and the back key, so each of these
	 * reports progress before leaving.
	 */
	private void finishVideoCheck() {
		// Reports the progress and stops the progress loop before finishing, as onPause then
		// finds the video paused.
		if (video_view.isPlaying()) {
			endTime = System.currentTimeMillis();
			calculateProcess(startTime, endTime);
			video_view.pause();
			handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
		}
		finish();
	}

	/**
	 * 处理屏幕的touch事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach the gesture detector only after initData has created it; before that they
		// go straight to the default handling.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs the header check in non-play mode before stopping. A file whose header reads as valid
	 * then has its header rewritten by native code.
	 */
	@Override
	protected void onStop() {
		if (isInitVitamio) {
			encryptionAndDcryptionFile(false);
		}
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending tick and timer, so no message touches the views after destroy.
		handler.removeCallbacksAndMessages(null);
		if (isInitVitamio) {
			// 取消广播接收者的注册
			unregisterReceiver(mVolumeReceiver);
		}

	}

	/**
	 * 显示通知栏和返回按键
	 */
	private void showControlLayout() {
		// Shows both bars and queues the automatic hide after HIDE_CONTROL ms.
		ll_top_control.setVisibility(View.VISIBLE);
		ll_bottom_control.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL, HIDE_CONTROL);
	}

	/**
	 * 隐藏通知栏按键和按键
	 */
	private void hideControlLayout() {
		// Removes the pending hide message, so a manual hide leaves no stale timer behind.
		handler.removeMessages(MESSAGE_HIDE_CONTROL);
		ll_top_control.setVisibility(View.GONE);
		ll_bottom_control.setVisibility(View.GONE);
	}

	/**
	 * 更新播放按钮的图标
	 * 
	 * @param isPaused
	 */
	private void updatePlayBtnBg(boolean isPaused) {
		// Chooses the large icons in landscape and the small ones in portrait. When isPaused is
		// true it uses the pause-named drawable.
		Drawable drawable;
		if (getScreenDirection()) {
			drawable = getResources().getDrawable(
					isPaused ? R.drawable.btn_pause_video
							: R.drawable.btn_play_video);
		} else {
			drawable = getResources().getDrawable(
					isPaused ? R.drawable.btn_pause_small
							: R.drawable.btn_play_small);
		}
		// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
		// intrinsic minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn_play.setCompoundDrawables(drawable, null, null, null);
	}

	// 屏幕滑动手势
	private class MyGestureLitener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			// A horizontal first move selects seeking. A vertical one selects volume on the right
			// third or brightness on the left third; the middle third leaves GESTURE_FLAG as it
			// was.
			if (firstScroll) {// 以触摸屏幕后的第一个滑动手势为准
				// 下面判断是否移动是在水平方向
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {
					GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
				} else {// 否则移动在垂直方向
					// In landscape the width used is cut to two thirds. For example, a 1920 px
					// width becomes 1280, so volume needs x >= 853 and brightness needs x <= 426.
					Display display = getWindowManager()
							.getDefaultDisplay();
					screenWidth = display.getWidth();
					screenHeight = display.getHeight();
					if (getScreenDirection()) {
						screenWidth = screenWidth * 2 / 3;
					}
					if (e1.getX() >= screenWidth * 2 / 3) {// 当位于右侧时
						GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
					} else if (e1.getX() <= screenWidth / 3) {// 当位于左侧时
						GESTURE_FLAG = GESTURE_MODIFY_LIGHTNESS;
					}
				}
			}

			// Each qualifying scroll event seeks 3 s and pauses the progress loop for one second,
			// so the bar does not fight the gesture.
			if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {// 如果水平移动
				// 屏幕如果快进就加，后退就减
				handler.removeMessages(MESSAGE_UPDATE_PLAY_PROGRESS);
				int cunrentPos = video_seekbar.getProgress();
				int allTime = video_view.getDuration();
				int resId = R.drawable.img_back;
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// GestureDetector reports distance as previous minus current, so a positive
					// distanceX means the finger moved left, which seeks back. For example, 10000
					// ms becomes 7000; positions at or below 3000 ms stay where they are.
					if (distanceX >= MeasureUtil.dip2px(
							LocalVideoPlayerActivity.this, STEP_PROGRESS)) {// 后退
						if (cunrentPos > 3 * 1000) {
							cunrentPos -= 3 * 1000;
							resId = R.drawable.img_back;
						}

					} else if (distanceX <= -MeasureUtil.dip2px(
							LocalVideoPlayerActivity.this, STEP_PROGRESS)) {// 快进
						// Forward only while 3 s still fits before the end of the video.
						if (cunrentPos + 3 * 1000 < allTime) {
							cunrentPos += 3 * 1000;
							resId = R.drawable.img_forword;
						}
					}
				}
				video_view.seekTo(cunrentPos);
				video_seekbar.setProgress(cunrentPos);
				handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);
				updataForwordBack(
						StringUtil.formatVideoDuration(cunrentPos)
								+ " | "
								+ StringUtil.formatVideoDuration(video_view
										.getDuration()), resId);
			} else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
				// Re-reads the stream volume before each step, so changes made elsewhere are not
				// overwritten.
				currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					// Upward movement gives a positive distanceY and raises the volume one step,
					// within the range 0 to maxVolume.
					if (distanceY >= MeasureUtil.dip2px(
							LocalVideoPlayerActivity.this, STEP_VOLUME)) {// 音量调大
						if (currentVolume < maxVolume) {
							currentVolume++;
						}
					} else if (distanceY <= -MeasureUtil.dip2px(
							LocalVideoPlayerActivity.this, STEP_VOLUME)) {// 音量调小
						if (currentVolume > 0) {
							currentVolume--;
						}
					}
					// Percentage for the overlay bar; for example, 7 of 15 gives 46.
					int percentage = (int) (100f * currentVolume / maxVolume);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentVolume, 0);
					updataVolumeBrightBar(percentage,
							R.drawable.volume_middle);
				}
			} else if (GESTURE_FLAG == GESTURE_MODIFY_LIGHTNESS) {
				// The window's brightness is negative when no override is set, so the first
				// adjustment starts from 0.5.
				if (mBrightness < 0) {
					mBrightness = getWindow().getAttributes().screenBrightness;
					if (mBrightness <= 0.00f) {
						mBrightness = 0.50f;
					}
					if (mBrightness < 0.00f) {
						mBrightness = 0.00f;
					}
				}
				// Each event past the dp step changes brightness by 0.02, clamped to the range 0
				// to 1. For example, 0.50 moving up becomes 0.52 and the bar shows 52.
				if (distanceY >= MeasureUtil.dip2px(
						LocalVideoPlayerActivity.this, STEP_BRIGHTNESS)
						|| distanceY <= -MeasureUtil.dip2px(LocalVideoPlayerActivity.this,
								STEP_BRIGHTNESS)) {
					float percent;
					if (distanceY > 0) {
						percent = 0.02f;
					} else {
						percent = -0.02f;
					}
					WindowManager.LayoutParams lpa = getWindow()
							.getAttributes();
					mBrightness += percent;
					if (mBrightness > 1.0f) {
						mBrightness = 1.0f;
					} else if (mBrightness <= 0.00f) {
						mBrightness = 0.0f;
					}
					lpa.screenBrightness = mBrightness;
					getWindow().setAttributes(lpa);
					updataVolumeBrightBar(
							(int) (lpa.screenBrightness * 100),
							R.drawable.bright);
				}
			}

			// Cleared after every event, so later scrolls of the same touch keep the chosen mode.
			firstScroll = false;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Marks the start of a new touch, so the next scroll chooses the gesture mode again.
			firstScroll = true;
			handler.removeMessages(CLOSE_VIDEO_LIST);
			return super.onDown(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A single tap toggles the control bars; hiding them also cancels the pending
			// auto-hide.
			if (ll_top_control.getVisibility() == View.VISIBLE
					&& ll_bottom_control.getVisibility() == View.VISIBLE) {
				hideControlLayout();
			} else {
				showControlLayout();
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishVideoCheck, so progress is reported before finishing. Without
		// initialisation the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInitVitamio) {
			finishVideoCheck();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void calculateProcess(long startTimes, long endTimes) {
		// Elapsed time in whole seconds. For example, a start of 1000 and an end of 62500 give 61.
		long useTime = (endTimes - startTimes) / 1000;
		try {
			// A completed video reports position 0, so the next session starts from the beginning.
			if (isComplete) {
				seekTime = 0;
			} else {
				seekTime = video_view.getCurrentPosition();
			}
			// The service gets the points array, its length, the position, the elapsed seconds and
			// the ids from the intent, and it is started on every successful report.
			Intent intent = new Intent(LocalVideoPlayerActivity.this, UploadService.class);
			Bundle bundle = new Bundle();
			bundle.putString("le_id", le_id);
			bundle.putString("courseId", courseId);
			bundle.putString("abcd", abcd);
			// If mPonits is still null, mPonits.length below throws and the catch logs it: the
			// service is not started and nothing is stored.
			bundle.putCharArray("mPonits", mPonits);
			bundle.putLong("seekTime", seekTime);
			bundle.putLong("useTime", useTime);
			bundle.putInt("mPonitslength", mPonits.length);
			bundle.putString("jsssionid", jsssionid);
			intent.putExtras(bundle);
			startService(intent);

			// Only when a finished download exists for this section and account is a local
			// learning record built and queued.
			DownloadFileHistory fileHistory = new Select()
					.from(DownloadFileHistory.class)
					.where("sectionid=? and finished=? and abcd=?", courseId,
							1, abcd).executeSingle();

			if (fileHistory != null) {
				// Builds the record from the lesson id of the download row, with the points array
				// turned into a string of '0' and '1' characters.
				LearnProcessDB learnProcessDB = new LearnProcessDB(-1L,
						fileHistory.getLessonid(), courseId, abcd,
						new String(mPonits), "", seekTime,
						useTime, "1", mPonits.length);
				// When uploading is enabled the record goes to UploadProcessRunnable; otherwise it
				// is marked with status "0" and handed to OnFailureProcessRunnable on the pool.
				if (isUpdataProgress) {
					// 调用上传接口
					ThreadManagerPool.getInstance().submmitJob(
							new UploadProcessRunnable(getApplicationContext(),
									learnProcessDB, jsssionid));
				} else {
					learnProcessDB.setStuts("0");
					ThreadManagerPool.getInstance().submmitJob(
							new OnFailureProcessRunnable(learnProcessDB,
									getApplicationContext()));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 加密文件 解析videoUrl的路径 开启子线程
	 */
	private void encryptionAndDcryptionFile(final boolean isPlay) {
		// Native file access runs on a pool thread, and the outcome reaches the UI only through
		// handler messages. A header counts as valid when its decoded text contains "ftyp", the
		// type box that opens an ISO base media (MP4) file.
		ThreadManagerPool.getInstance().submmitJob(new Runnable() {
			@Override
			public void run() {
				try {
					String read_Text = readFileTopFromC();
					// When the header is valid, play mode starts playback directly and stop mode
					// rewrites the header.
					if (read_Text.contains("ftyp")) {
						if (isPlay) {
							handler.sendEmptyMessage(OPEN_FILE_SUCCESS);
						} else {
							read_Text = writeFileToC();
						}
					} else {
						// In play mode an invalid header is rewritten once. A valid result plays;
						// "ERROR" reports a failed open. Any other result is rewritten again and
						// also reported as a failure. In stop mode an invalid header is left
						// alone.
						if (isPlay) {
							String write_Text = writeFileToC();

							if (write_Text.equals("ERROR")) {
								handler.sendEmptyMessage(OPEN_FILE_ERROR);
							} else if (!write_Text.equals("ERROR")
									&& write_Text.contains("ftyp")) {
								handler.sendEmptyMessage(OPEN_FILE_SUCCESS);

							} else if (!write_Text.equals("ERROR")
									&& !write_Text.contains("ftyp")) {
								// Calls the rewrite a second time when the first rewrite did not
								// produce a valid header, then reports the failure.
								write_Text = writeFileToC();
								handler.sendEmptyMessage(OPEN_FILE_ERROR);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 通过native代码读取文件头并做Base64解码
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private String readFileTopFromC() throws UnsupportedEncodingException {
		// The native reader returns either the text "ERROR" or the file's header as Base64.
		String read_Text = EncryptionDcryptionFile.readFileTop(videoUrl);
		if (read_Text.equals("ERROR")) {
			// On a read failure it posts the open-error message and returns an empty string, so
			// callers see a header without "ftyp".
			handler.sendEmptyMessage(OPEN_FILE_ERROR);
			return "";
		}
		// Decodes the Base64 header to bytes and reads them as UTF-8 text for the "ftyp" check.
		byte[] unBase64 = Base64.decode(read_Text, Base64.DEFAULT);
		read_Text = new String(unBase64, "UTF-8");
		return read_Text;
	}

	/**
	 * 通过native代码改写文件头，成功后重新读取文件头
	 * 
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 **/
	private String writeFileToC() throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		String keyFirst = "AES_KEY_PLACEHOLDER";
		String keySecond = "AES_SECOND_KEY_PLACEHOLDER";
		String randomKey = "AES_KEY_PLACEHOLDER";

		// Derives the key argument for the native rewrite from the three strings above using
		// AESUtils.
		String encodeKey = AESUtils.encryptOldAES(keyFirst, keySecond,
				randomKey);

		String write_Text = EncryptionDcryptionFile.writeFileTop(videoUrl,
				encodeKey);

		// Passes the native failure marker through unchanged, so encryptionAndDcryptionFile can
		// report it.
		if (write_Text.equals("ERROR")) {
			return "ERROR";
		}

		// After a successful rewrite it returns the freshly read header, so the caller can check
		// it for "ftyp".
		write_Text = readFileTopFromC();

		return write_Text;
	}


}
