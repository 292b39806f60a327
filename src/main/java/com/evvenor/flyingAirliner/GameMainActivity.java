/*
 * Runs the level-based puzzle screen. On creation it collects drawables named hy1 to hy100 as
 * levels, loads the saved GameScore, adds a GameJigsawView sized to the screen and posts the first
 * startLevel. startLevel resets the clock and move display, picks the board size, and gives the
 * view a new PuzzleLogic and the level's bitmap. The view's listener callbacks update move counts
 * and play sounds; when a level is solved they score it, save progress and may offer a rating
 * prompt. A daemon Timer ticks once a second through a Handler that advances the clock unless
 * isGameOver or isGamePause is set, and the lifecycle methods and dialogs toggle those flags.
 */
package com.evvenor.flyingAirliner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GameMainActivity extends Activity {
	private RelativeLayout rlgame;
	private GameJigsawView jv;
	/**
	 * Screen density from DisplayMetrics, used to turn the 100 dp extra board height into pixels.
	 */
	float scale;
	private DisplayMetrics dm = new DisplayMetrics();

	private SoundPool soundPool;
	private int sound_act_down, sound_win;
	private int streamVolume;
	private AudioManager audioManager;
	private Vibrator vibrator;

	/**
	 * Whole seconds spent on the current level; startLevel resets it to 0 and the Handler ticks
	 * it.
	 */
	private int timePassed;

	/**
	 * The Handler is created with the activity on the main thread, so the timer thread's messages
	 * are handled there and the TextView can be changed safely.
	 */
	private Handler handlertimePassed = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A paused or finished game drops the tick, so the clock freezes even though the Timer
			// keeps firing.
			if (isGameOver || isGamePause)
				return;

			timePassed++;
			TextView tv = findViewById(R.id.tvTimePassed);

			int minute = timePassed / 60;
			int second = timePassed % 60;

			tv.setText(String.format("%d:%02d", minute, second));

			// Shows an interstitial every 90 seconds of play, for example at 1:30 and 3:00.
			if (timePassed % 90 == 0) {
				GlobalInfo.ShowInterstitialAds(GameMainActivity.this);
			}
		}
	};

	boolean isGameOver = false;
	boolean isGamePause = false;
	/**
	 * Makes sure mTimerTask is scheduled only once, because a TimerTask cannot be scheduled a
	 * second time.
	 */
	boolean isTask = false;
	Timer mTimer = new Timer(true);
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			handlertimePassed.sendEmptyMessage(0);
		}
	};

	private MediaPlayer mediaPlayerMusic;
	private boolean musicOn = true;
	/**
	 * Counts stopMusic calls. A StartMusicThread records this value when it is created and plays
	 * only if the value has not changed.
	 */
	private int musicStops = 0;

	protected static int levelViewCount = 0;
	
	/**
	 * Holds the resource ids of the level images, packed from index 0. Level n uses index n - 1.
	 */
	int[] picPuzzleIds = new int[100];
	private int playCount = 0;
	/**
	 * Board side length of the current level, passed to the scoring on a win.
	 */
	private int rows = 0;

	GameScore userScore = new GameScore();

	static int GameLevel = 0;
	PuzzleLogic logic;

	/**
	 * Shows the move count as plain digits in tvMoveSteps.
	 */
	private void dispLevelMove(int movecount) {
		String s = Integer.toString(movecount);

		TextView tvMoveSteps = findViewById(R.id.tvMoveSteps);
		tvMoveSteps.setText(s);
	}

	/**
	 * Requires setContentView to have run first, because every view is looked up by id.
	 */
	private void initFont(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

		TextView tv = findViewById(R.id.tvgMove);
		tv.setTypeface(tf);
		tv = findViewById(R.id.tvgTime);
		tv.setTypeface(tf);

		tv = findViewById(R.id.tvCrtLev);
		tv.setTypeface(tf);
		tv = findViewById(R.id.tvAllLevs);
		tv.setTypeface(tf);

		tv = findViewById(R.id.tvMoveSteps);
		tv.setTypeface(tf);
		tv = findViewById(R.id.tvTimePassed);
		tv.setTypeface(tf);
	}
	
	private void initGameTime() {
		TextView tv = findViewById(R.id.tvTimePassed);
		// Sets the clock's starting text. Once a tick arrives, the Handler writes minutes and
		// seconds in its own format.
		String s = String.format("%02d :%02d", 0, 0);

		tv.setText(s);
	}

	private void initToolbarBtn() {
		// setting button
		ImageButton ib = findViewById(R.id.ibSett);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageButton ib = findViewById(R.id.ibSett);
				// Toggles only the music. Move and win sounds follow GameConfig's sound mode
				// instead.
				musicOn = !musicOn;
				if (!musicOn) {
					stopMusic();
					ib.setImageResource(R.drawable.sd_off);
				} else {
					new StartMusicThread().start();
					ib.setImageResource(R.drawable.sd_on);
				}
			}
		});

		// next button
		ib = findViewById(R.id.ibNext);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userScore.level < GameLevel) {
					// A player can go past the highest level they have solved by one level at
					// most. For example, with finishLevel 3, moving from 3 to 4 is allowed, but
					// moving from 4 to 5 is refused.
					if (userScore.level > userScore.finishLevel) {
						showAlertMsg(getResources().getString(
								R.string.cnotcontinue));
						return;
					}
					stopMusic();
					userScore.level++;
					startLevel(userScore.level, true,
							GradientDrawable.Orientation.RIGHT_LEFT);
				} else {
					showAlertMsg(getResources().getString(R.string.AllDone));
				}
			}
		});

		// previous button
		ib = findViewById(R.id.ibPrev);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userScore.level > 1) {
					stopMusic();
					userScore.level--;
					startLevel(userScore.level, false,
							GradientDrawable.Orientation.LEFT_RIGHT);
				} else {
					showAlertMsg(getResources().getString(R.string.firstAlready));
				}
			}
		});
		// preview image
		ib = findViewById(R.id.ibPicPre);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			    GlobalInfo.onShowVideoAd();
				PicPreview preview = new PicPreview(GameMainActivity.this);
				// Previews the full image of the current level, taken from the same array that
				// startLevel uses.
				preview.setImageResource(picPuzzleIds[userScore.level-1]);
				preview.show();
			}
		});

		// restart button
		ib = findViewById(R.id.ibRestar);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopMusic();
				startLevel(userScore.level, false,
						GradientDrawable.Orientation.RIGHT_LEFT);
			}
		});
	}

	/**
	 * Resets the clock, the move display and the flags, then rebuilds the board for a 1-based
	 * level.
	 */
	private void startLevel(int level, boolean bNext,
			GradientDrawable.Orientation orientation) {

		// Asks for a garbage collection before the new level's full-size bitmap is decoded.
		System.gc();
		isGameOver = false;
		isGamePause = false;

		if (isTask == false) {
			// Waits 1 s, then ticks every 1 s. The Timer was created as a daemon, so it does not
			// keep the process alive.
			mTimer.schedule(mTimerTask, 1000, 1000);
			isTask = true;
		}

		timePassed = 0;
		initGameTime();
		dispLevelMove(0);

		TextView tvlevel = findViewById(R.id.tvAllLevs);
		tvlevel.setText(" " + level);
		// Levels 4, 8, 12 and so on also request a video ad.
		if (level%4==0) GlobalInfo.onShowVideoAd();
		int difficultySize = GameConfig.getDifficultySize(level);
		int gameMatrixSize = GameConfig.getGameMatrix();
		// A matrix size from GameConfig above 3 overrides the level's own difficulty, so every
		// level uses that size.
		if (gameMatrixSize > 3) {
			difficultySize = gameMatrixSize;
		}

		rows = difficultySize;
		logic = new PuzzleLogic(difficultySize, difficultySize);
		jv.setGameLogic(logic);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),picPuzzleIds[level-1]);
		 
		jv.Init(bitmap);
		jv.reDrawGame();

		if (bNext == false) {
			if (orientation == GradientDrawable.Orientation.RIGHT_LEFT) {
				rlgame.startAnimation(AnimationWrapper.outToLeftAnimation());
				System.gc();
			}
		} else {
			if (orientation != GradientDrawable.Orientation.RIGHT_LEFT) {
				rlgame.startAnimation(AnimationWrapper.inFromRightAnimation());
			}
		}

		rlgame.startAnimation(AnimationWrapper.outToRightAnimation());
		rlgame.startAnimation(AnimationWrapper.inFromLeftAnimation());
	}

	private void playMoveDown() {
		// Plays the sound only if sound is enabled and the ringer is in normal mode. Silent and
		// vibrate modes both mute it.
		if (GameConfig.getSoundMode() == false
				|| audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}

		soundPool.play(sound_act_down, streamVolume, streamVolume, 1, 0, 1f);
	}

	private void playWinSound() {
		// Vibrates in normal and vibrate ringer modes; the win sound below still needs normal
		// mode.
		if (GameConfig.getVibrationMode() == true
				&& audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			vibrator.vibrate(100);
		}

		if (GameConfig.getSoundMode() == false
				|| audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}

		soundPool.play(sound_win, streamVolume, streamVolume, 1, 0, 1f);
	}

	private void showAlertMsg(String s) {

		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void userRateDialog() {
		// GameConfig decides, per level, whether the prompt is due.
		if (!GameConfig.isShowRateDialog(userScore.level)) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.icon);
		builder.setTitle("Rate the game?");
		builder.setMessage("Thank you for playing our game, We will do better with your support!");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						try {
							// Opens the app's store listing. If startActivity throws, the catch
							// skips the pause and the setFinishRate record that follow it.
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ getPackageName()));
							startActivity(intent);

							// Stops the clock while the player is in the store.
							isGamePause = true;
							GameConfig.setFinishRate(true, userScore.level);

						} catch (Exception e) {

						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						GameConfig.setFinishRate(false, userScore.level);
					}
				});
		builder.create().show();
	}

	public void initSounds() {
		// Sounds are loaded asynchronously, so a play call made before loading finishes may be
		// silent.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		streamVolume = SoundManager.getSoundVol(GameMainActivity.this);
		sound_win = soundPool.load(this, R.raw.win, 1);
		sound_act_down = soundPool.load(this, R.raw.sound_action_down, 1);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.puzzle);

		// Must run before readUserScore and the other GameConfig reads below.
		GameConfig.initialize(this);

		initFont();
		
		GlobalInfo.InitBannerAd(this);
		GlobalInfo.ShowInterstitialAds(this);

		int count = 0;
		// Gaps in the numbering are skipped. For example, if only hy1, hy2 and hy4 exist, indices
		// 0 to 2 hold them and GameLevel becomes 3.
		for(int i=0;i<100;i++){
			int id=getResources().getIdentifier("hy"+String.valueOf(i+1), "drawable", getPackageName());
			if(id>0){
				picPuzzleIds[count]=id;
				count++;
			}
		}
		
		GameLevel = count;

		try {
			this.userScore = GameConfig.readUserScore();

			// The level from the Intent extras applies only on a fresh start, not when the
			// activity is recreated.
			if (savedInstanceState == null) {
				Bundle extras = getIntent().getExtras();
				if ((extras != null) && (extras.containsKey("level"))) {
					this.userScore.level = extras.getInt("level");
				}
			}

			WindowManager wm = getWindowManager();
			Display sp = wm.getDefaultDisplay();
			sp.getMetrics(dm);
			scale = dm.density;

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			rlgame = findViewById(R.id.rlMain);

			initSounds();
			initToolbarBtn();

			jv = new GameJigsawView(this);
			// Height is the screen width plus 100 dp.
			int height = (int) (dm.widthPixels + 100 * scale);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, height);
			jv.setLayoutParams(params);
			jv.setOnGameListener(new GameJigsawView.OnGameListener() {

				@Override
				public void OnActionDown() {
					playMoveDown();
				}

				@Override
				public void OnGameOver(int moveCount) {

					GlobalInfo.onShowVideoAd();
					stopMusic();

					isGameOver = true;
					dispLevelMove(moveCount);
					playWinSound();

					if (userScore.level >= userScore.finishLevel) {
						userScore.finishLevel = userScore.level;
					}

					// With GameScore.calScore, a 4 by 4 board gives 1000 per part. For example,
					// 120 moves in 200 s scores 880 + 800 = 1680. The score uses moveCount, but
					// the stored step count is moveCount - 1.
					int score = GameScore.calScore(rows, moveCount, timePassed);
					// GameScore keeps a level's existing entry unless the new score is higher.
					userScore.addNewLevelScore(userScore.level, rows,
							moveCount - 1, timePassed, score);
					playCount++;
					GameConfig.setPlayCounts(playCount);
					GameConfig.writeUserScore(userScore);
					
					RelativeLayout layout = findViewById(R.id.lladmob);
					layout.bringToFront();

					try {
						userRateDialog();
					} catch (Exception ex) {
					};
				}

				@Override
				public void OnActionUp(boolean revert) {
				}

				@Override
				public void OnMove(int nCount) {
					dispLevelMove(nCount);
				}
			});
			rlgame.addView(jv);

			// Posting delays the first level until the view queue runs, which is after the board
			// has been added to the layout.
			rlgame.post(new Runnable() {

				@Override
				public void run() {
					startLevel(userScore.level, true,
							GradientDrawable.Orientation.RIGHT_LEFT);
				}
			});
		}

		catch (Exception e) {
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			 // A first press of back (not a repeat) stops the music and opens the exit dialog.
			 GlobalInfo.ShowInterstitialAds(GameMainActivity.this);
		     stopMusic();
		     reviewDialog();
		}
		
		// The volume keys change SoundManager's own volume, and the next soundPool.play uses the
		// value read here. Returning true means the key is handled here.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			SoundManager.setLowerSoundVol(this);
			streamVolume = SoundManager.getSoundVol(this);
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			SoundManager.setRaiseSoundVol(this);
			streamVolume = SoundManager.getSoundVol(this);
			result = true;
		}

		return result;
	}

	@Override
	public void onPause() {
		// Freezes the clock and saves progress before the activity leaves the foreground.
		isGamePause = true;
		stopMusic();
		GameConfig.writeUserScore(userScore);
		
		MobclickAgent.onPause(this);
        GlobalInfo.onPause();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		isGamePause = false;

		// Starts the music again only if the player left it on. A new thread is needed because
		// stopMusic released the previous player.
		if (musicOn) {
			new StartMusicThread().start();
		}
		
		MobclickAgent.onResume(this);
        GlobalInfo.onResume();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		AdBuddiz.onDestroy();
		// Ends the timer thread so no more ticks are sent after destruction.
		mTimer.cancel();
		soundPool.release();
		super.onDestroy();
	}

	protected void reviewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The clock stops while the exit dialog is shown. Cancelling the dialog with back or an
		// outside touch lets it run again.
		isGamePause = true;
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isGamePause = false;
			}
		});
		
		 builder.setNeutralButton(R.string.review, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    }
			  });

		builder.setMessage(getString(R.string.alertexitreview));

		builder.setIcon(R.drawable.icon);
		builder.setTitle(android.R.string.dialog_alert_title);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						File dir=getCacheDir();
						if(null!=dir && dir.isDirectory()){
						}
						// OK closes the game screen.
						GameMainActivity.this.finish();
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	class StartMusicThread extends Thread {
		// A stopMusic call made after this thread was created cancels its start.
		private final int stops = musicStops;

		public void run() {
			// Uses the same monitor as the synchronized stopMusic, so starting and stopping cannot
			// overlap.
			synchronized (GameMainActivity.this) {
				try {
					// play music --bg_music
					if (mediaPlayerMusic == null && stops == musicStops) {
						mediaPlayerMusic = MediaPlayer.create(
								GameMainActivity.this, R.raw.bg_music);
						if (mediaPlayerMusic != null) {
							mediaPlayerMusic.stop();
						}
						mediaPlayerMusic.prepare();
						mediaPlayerMusic.setLooping(true);
						mediaPlayerMusic.start();
					}

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Increments musicStops even when nothing is playing, so any StartMusicThread that is still
	 * pending does not start. The player is released and set to null, so the next start builds a
	 * new one.
	 */
	public synchronized void stopMusic() {
		musicStops++;
		try {
			if (mediaPlayerMusic != null) {
				mediaPlayerMusic.stop();
				mediaPlayerMusic.release();
				mediaPlayerMusic = null;
			}
		} catch (Exception e) {
		}

	}

	
}
