/*
 * Plays one video full screen, reading it from the app's external Movies directory or, if it is
 * not there, downloading it through FileDownloader first. onCreate wires the views and seek bar,
 * then calls play(0). Once the player is prepared, it starts, and progressHandler reposts message
 * 200 every 100 ms to refresh the time labels and the seek bar. The flags pauseState and
 * controlsShown mirror the pause button and the control overlay. The click handlers, seek listener
 * and completion listener all read and set them. surfaceCreated uses lastPosition, which the
 * refresh loop records, to resume after the surface is recreated.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.download.FileDownloader;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.xutils.otherutils.HandlerUtils;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends Activity implements SurfaceHolder.Callback,
		android.view.View.OnClickListener {

	private SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	private SurfaceView videoView;

	private SeekBar seekBar;
	private ImageView replayImage;
	private ImageView posterImage;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView iv_ztzz;
	private ImageView iv_close;
	private RelativeLayout controlLayout;
	/**
	 * Playback position in ms, saved on each refresh tick. surfaceCreated treats any value above 0
	 * as a point to resume from.
	 */
	private int lastPosition;

	private boolean started = true;
	/**
	 * 0 while the control overlay is hidden, 1 while it is shown. Taps on the video change it only
	 * while playing.
	 */
	private int controlsShown = 0;
	/**
	 * 0 means playing and 1 means paused. It decides whether a tap on iv_ztzz pauses or starts the
	 * player.
	 */
	private int pauseState = 0;

	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Hides the status bar so the video fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_video);
	videoView= (SurfaceView) findViewById(R.id.video);
		replayImage = (ImageView) findViewById(R.id.iv_pic_ks);
		posterImage = (ImageView) findViewById(R.id.iv_photo);
		iv_close= (ImageView) findViewById(R.id.iv_close);
		iv_ztzz = (ImageView) findViewById(R.id.iv_ztzz);
		currentTimeText = (TextView) findViewById(R.id.tv_time);
		totalTimeText = (TextView) findViewById(R.id.tv_time_totle);
		controlLayout = (RelativeLayout) findViewById(R.id.rell_zz);
		iv_close.setOnClickListener(this);
		videoView.setOnClickListener(this);
		iv_ztzz.setOnClickListener(this);
		// Shows the poster image until playback starts; the prepared listener hides it.
		ImageLodUtil imageLodUtil = new ImageLodUtil(this,
				9);
		imageLodUtil.loadImageWithThumbFlag(posterImage, getIntent()
				.getStringExtra(""), "0");
		surfaceHolder = videoView.getHolder();

		// Registers this activity so the surface lifecycle callbacks below attach the display and,
		// on destroy, close the screen.
		surfaceHolder.addCallback(this);
		seekBar = (SeekBar)findViewById(R.id.sb_video_progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Applies the position chosen while dragging. If the player is already playing, it
			// only seeks. Otherwise it first installs a seek-complete listener that starts
			// playback and resets the pause UI once the seek lands. Playback therefore resumes at
			// the new point.
			public void onStopTrackingTouch(SeekBar arg0) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {

						mediaPlayer.seekTo(seekPosition);
					} else {
						mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
							public void onSeekComplete(MediaPlayer arg0) {
							  arg0.start();
								iv_ztzz.setImageResource(R.mipmap.small_video_stop);
								pauseState = 0;
								posterImage.setVisibility(View.GONE);
								replayImage.setVisibility(View.GONE);
							}
						});
						mediaPlayer.seekTo(seekPosition);
					}

					// Restarts the refresh loop that onStartTrackingTouch stopped.
					HandlerUtils.sendMsg(progressHandler, 200);
				}
			}

			public void onStartTrackingTouch(SeekBar arg0) {

				// 取消更新进度的消息
				HandlerUtils.removeMsg(progressHandler, 200);
				// Because the player is paused here, onStopTrackingTouch normally takes its
				// not-playing branch.
				mediaPlayer.pause();

				iv_ztzz.setImageResource(R.mipmap.small_video_start);
				pauseState = 1;
			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Only user drags (arg2 true) change seekPosition, so the progress the refresh
				// loop sets never overrides the chosen point.
				if (arg2) {
					seekPosition=arg1;
					showTime(currentTimeText, arg1);
				}
			}
		});

		play(0);
	}

	/**
	 * Position in ms picked by the last drag; it is applied when the finger lifts.
	 */
	private int seekPosition;

	/**
	 * Splits a ms value into hours, minutes and seconds; for example 3725000 gives 3725 s, so h=1,
	 * m=125/60=2, s=5. The hours field is used only when h is non-zero.
	 */
	private void showTime(TextView showTimeText, int currentTime) {
		int currentmSeconds = currentTime / 1000;
		int h = currentmSeconds / 3600;
		int m = currentmSeconds % 3600 / 60;
		int s = currentmSeconds % 60;
		if (h == 0) {
			showTimeText.setText(String.format("", m, s));
		} else {
			showTimeText.setText(String.format("", h, m, s));
		}
	}

	/**
	 * Message 200 drives a self-rescheduling refresh loop for the labels and the seek bar.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				try {
				
					// Updates are skipped while the user holds the seek bar, so the thumb is not
					// pulled away from the finger. The message is still reposted.
					if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
						int currentPosition =  mediaPlayer.getCurrentPosition();
						lastPosition = currentPosition;
						int totalTime = mediaPlayer.getDuration();
						showTime(currentTimeText, currentPosition);
						showTime(totalTimeText, totalTime);
						// The progress is in ms, matching the seek bar max set to the duration in
						// onPrepared.
						seekBar.setProgress(currentPosition);
					}
					// If the player throws IllegalStateException above, this repost is skipped and
					// the loop stops until something sends 200 again.
					HandlerUtils.sendMsgDelay(progressHandler, 200, 100L);

					} catch (IllegalStateException e) {
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			VideoActivity.this.finish();
			break;
		case R.id.video:
			try {
				// The overlay toggles only while playing; taps during pause leave it and
				// controlsShown unchanged.
				if (controlsShown == 0) {
					if ( mediaPlayer != null && mediaPlayer.isPlaying()) {
						controlLayout.setVisibility(View.VISIBLE);
						controlsShown = 1;
					}
				} else {
					if ( mediaPlayer != null && mediaPlayer.isPlaying()) {
						controlLayout.setVisibility(View.INVISIBLE);
						controlsShown = 0;
					}
				}
				// Posts a refresh so the labels update right after the tap.
				progressHandler.sendEmptyMessage(200);
			} catch (IllegalStateException e) {

			}
			break;
		case R.id.iv_ztzz:
			try {
				// Pausing requires a playing player. Resuming only needs a player, and it also
				// hides the poster and the replay overlay.
				if (pauseState == 0) {
					if ( mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						iv_ztzz.setImageResource(R.mipmap.small_video_start);
						pauseState = 1;
					}
				}else {
					if (  mediaPlayer != null ) {
						mediaPlayer.start();
						iv_ztzz.setImageResource(R.mipmap.small_video_stop);
						pauseState = 0;
						posterImage.setVisibility(View.GONE);
						replayImage.setVisibility(View.GONE);
					}
				}
			} catch (IllegalStateException e) {
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the player's resources once the activity stops.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// On first creation lastPosition is 0, so only the display attach at the end runs. Later,
		// an existing player is reset, given the same source as in play, prepared and seeked back;
		// without a player, play rebuilds one at that position.
		if (lastPosition > 0) {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			
				String videoFile = getExternalFilesDir(null) + "/Movies/" + getIntent().getStringExtra("");
				if (new File(videoFile).exists()) {
					try {
						mediaPlayer.setDataSource(videoFile);
					} catch (IOException e) {
						e.printStackTrace();
						VideoActivity.this.finish();
					}
				} else {
					new FileDownloader(VideoActivity.this,
							getIntent().getStringExtra(""), getIntent().getStringExtra(""), new FileDownloader.DownloadListener() {

						@Override
						public void onStart() {
							if(dialog == null){
								dialog = new LoadingDialog(VideoActivity.this, R.style.loadingDialog){};
								dialog.setCanceledOnTouchOutside(false);
							}
							dialog.setMessage("");
							dialog.show();
						}

						@Override
						public void onDownloadSuccess(String fileSavePath) {
							if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
							try {
								mediaPlayer.setDataSource(fileSavePath);
							} catch (IOException | IllegalStateException e) {
								e.printStackTrace();
								VideoActivity.this.finish();
							}
						}

						@Override
						public void onDownloadFailure(String reason) {
							if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
						}
					});
				}
				try {
					mediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mediaPlayer.seekTo(lastPosition);
			} else {
				play(lastPosition);
			}
		}
		try {
			mediaPlayer.setDisplay(surfaceholder);
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException ex) {
			Log.e("VideoActivity","IllegalStateException");
		}
	}

	/**
	 * Creates a new player each call. playerPosition is applied by seekTo only after the prepared
	 * callback has started playback.
	 */
	private void play(final int playerPosition) {


		try {
			mediaPlayer = new MediaPlayer();
		
			mediaPlayer.setLooping(false);
			String videoFile = getExternalFilesDir(null) + "/Movies/" + getIntent().getStringExtra("");
			// A local copy is used when present; otherwise the download branch below sets the
			// source once the file arrives.
			if (new File(videoFile).exists()) {
				try {
					mediaPlayer.setDataSource(videoFile);
					mediaPlayer.prepareAsync();
					// On prepare: starts playback, resets the pause and poster UI, and sets the
					// seek bar max to the duration so that ms positions map directly. It then
					// seeks to playerPosition and starts the refresh loop.
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							mediaPlayer.start();
							iv_ztzz.setImageResource(R.mipmap.small_video_stop);
							pauseState = 0;
							posterImage.setVisibility(View.GONE);
							replayImage.setVisibility(View.INVISIBLE);
							int totalTime = mediaPlayer.getDuration();
							showTime(currentTimeText, mediaPlayer.getCurrentPosition());
							showTime(totalTimeText, totalTime);
							//设置进度条最大值
							seekBar.setMax(totalTime);
							mediaPlayer.seekTo(playerPosition);
							HandlerUtils.sendMsg(progressHandler, 200);
						}
					});
					// At the end of the video it shows the overlay, marks the state paused,
					// restores the poster and resets the bar and the time to 0. The replay handler
					// calls start(), which MediaPlayer plays again from the beginning after
					// completion.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							controlLayout.setVisibility(View.VISIBLE);
							controlsShown = 1;
							iv_ztzz.setImageResource(R.mipmap.small_video_start);
							pauseState = 1;
							posterImage.setVisibility(View.VISIBLE);
							ImageLodUtil imageLodUtil = new ImageLodUtil(VideoActivity.this, 9);
							imageLodUtil.loadImageWithThumbFlag(posterImage, getIntent().getStringExtra(""), "0");
							replayImage.setVisibility(View.VISIBLE);
							seekBar.setProgress(0);
							showTime(currentTimeText, 0);
							replayImage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mediaPlayer != null) {
										mediaPlayer.start();
									}
									iv_ztzz.setImageResource(R.mipmap.small_video_stop);
									pauseState = 0;
									posterImage.setVisibility(View.GONE);

									replayImage.setVisibility(View.GONE);
								}
							});
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					VideoActivity.this.finish();
				}
			} else {
				// Mirrors the local-file branch, but shows a non-cancellable loading dialog during
				// the download. A failed download only dismisses the dialog and leaves the poster
				// shown.
				new FileDownloader(VideoActivity.this,
						getIntent().getStringExtra(""), getIntent().getStringExtra(""), new FileDownloader.DownloadListener() {

					@Override
					public void onStart() {
						if(dialog == null){
							dialog = new LoadingDialog(VideoActivity.this, R.style.loadingDialog){};
							dialog.setCanceledOnTouchOutside(false);
						}
						dialog.setMessage("");
						dialog.show();
					}

					@Override
					public void onDownloadSuccess(String fileSavePath) {
						if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
						try {
							mediaPlayer.setDataSource(fileSavePath);
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer arg0) {
									mediaPlayer.start();
									iv_ztzz.setImageResource(R.mipmap.small_video_stop);
									pauseState = 0;
									posterImage.setVisibility(View.GONE);
									replayImage.setVisibility(View.INVISIBLE);
									int totalTime = mediaPlayer.getDuration();
									showTime(currentTimeText, mediaPlayer.getCurrentPosition());
									showTime(totalTimeText, totalTime);
									//设置进度条最大值
									seekBar.setMax(totalTime);
									mediaPlayer.seekTo(playerPosition);
									HandlerUtils.sendMsg(progressHandler, 200);
								}
							});
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									controlLayout.setVisibility(View.VISIBLE);
									controlsShown = 1;
									iv_ztzz.setImageResource(R.mipmap.small_video_start);
									pauseState = 1;
									posterImage.setVisibility(View.VISIBLE);
									ImageLodUtil imageLodUtil = new ImageLodUtil(VideoActivity.this, 9);
									imageLodUtil.loadImageWithThumbFlag(posterImage, getIntent().getStringExtra(""), "0");
									replayImage.setVisibility(View.VISIBLE);
									seekBar.setProgress(0);
									showTime(currentTimeText, 0);
									replayImage.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											if (mediaPlayer != null) {
												mediaPlayer.start();
											}
											iv_ztzz.setImageResource(R.mipmap.small_video_stop);
											pauseState = 0;
											posterImage.setVisibility(View.GONE);
											replayImage.setVisibility(View.GONE);
										}
									});
								}
							});
						} catch (IOException | IllegalStateException e) {
							e.printStackTrace();
							VideoActivity.this.finish();
						}
					}

					@Override
					public void onDownloadFailure(String reason) {
						if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
					}
				});
			}
		} catch (Exception e) {
			// Any other failure while setting up the player shows a toast and logs the stack
			// trace.
			Toast.makeText(VideoActivity.this, "", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Losing the surface closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing so it does not outlive the activity's window.
		if(dialog!=null&&dialog.isShowing()){dialog.dismiss();}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press closes the player; repeated key events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
