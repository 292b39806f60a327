/*
 * Drives GameMainActivity under Robolectric the way a player would: it starts the activity with or
 * without a level extra, drags pieces through real touch events on the board view, presses
 * buttons, keys and dialog buttons, and then checks the views, saved score, settings, sounds and
 * ad requests. Private activity fields are read and forced by reflection, and after every action
 * the main looper is drained so that posted work finishes before the assertions run.
 */
package com.evvenor.flyingAirliner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Each job of the game, started as Android starts GameMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
	/**
	 * A level of 0 or less sends no extra, leaving the activity to choose the level from saved
	 * progress; setup() runs create, start and resume before the looper is drained.
	 */
	private static ActivityController<GameMainActivity> launch(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameMainActivity.class);
		if (level > 0) {
			intent.putExtra("level", level);
		}
		ActivityController<GameMainActivity> c = Robolectric.buildActivity(GameMainActivity.class,
				intent).setup();
		idle();
		return c;
	}

	private static GameMainActivity start(int level) {
		return launch(level).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name, Object value) throws Exception {
		Field f = GameMainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		if (value != null) {
			f.set(o, value);
		}
		return (T) f.get(o);
	}

	private static String text(GameMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(GameMainActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static int shownRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The board is taken as the first child of rlMain, and the event is placed at the center of
	 * the cell's column; the row position uses that same width-based cell size.
	 */
	private static void touch(GameMainActivity a, int action, int cell) {
		View board = ((ViewGroup) a.findViewById(R.id.rlMain)).getChildAt(0);
		int cols = a.logic.getCols();
		float size = board.getWidth() / (float) cols;
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cell % cols + 0.5f) * size,
				(cell / cols + 0.5f) * size, 0));
	}

	private static void drag(GameMainActivity a, int from, int to) {
		touch(a, MotionEvent.ACTION_DOWN, from);
		touch(a, MotionEvent.ACTION_UP, to);
		idle();
	}

	/** Drags each cell's own piece home, as a player would. */
	private static void solve(GameMainActivity a) {
		PuzzleLogic l = a.logic;
		int n = l.getRows() * l.getCols();
		for (int cell = 0; cell < n; cell++) {
			for (int other = cell + 1; other < n && l.getPiece(cell) != cell; other++) {
				if (l.getPiece(other) == cell) {
					drag(a, other, cell);
				}
			}
		}
	}

	/**
	 * Collects the messages logged under the ad tag, so tests can see which ad requests reached
	 * the SDK and in what order.
	 */
	private static List<String> adLog() {
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdBuddiz")) {
			log.add(item.msg);
		}
		return log;
	}

	/**
	 * Polls the field up to 100 times, 20 ms apart, and returns null if the player is still unset
	 * after that.
	 */
	private static MediaPlayer music(GameMainActivity a) throws Exception {
		for (int i = 0; i < 100 && field(a, "mediaPlayerMusic", null) == null; i++) {
			Thread.sleep(20);
		}
		return field(a, "mediaPlayerMusic", null);
	}

	/**
	 * Gives every data source default media info so that ShadowMediaPlayer can prepare and start
	 * the music.
	 */
	private static void playableMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Expects progress starting at level 1 with a 3-row board, and a 4-row board when level 4 is
	 * asked for, matching GameConfig.getDifficultySize.
	 */
	@Test
	public void startShowsShuffledBoardOfSavedLevel() {
		GameMainActivity a = start(0);
		Typeface font = ((TextView) a.findViewById(R.id.tvgMove)).getTypeface();
		assertNotEquals(Typeface.DEFAULT, font);
		for (int id : new int[] { R.id.tvgTime, R.id.tvCrtLev, R.id.tvAllLevs,
				R.id.tvMoveSteps, R.id.tvTimePassed }) {
			assertSame(font, ((TextView) a.findViewById(id)).getTypeface());
		}
		assertEquals(" 1", text(a, R.id.tvAllLevs));
		assertEquals("00 :00", text(a, R.id.tvTimePassed));
		assertEquals("0", text(a, R.id.tvMoveSteps));
		assertEquals(5, GameMainActivity.GameLevel);
		assertEquals(3, a.logic.getRows());
		assertFalse(a.logic.isSolved());

		a = start(4);
		assertEquals(" 4", text(a, R.id.tvAllLevs));
		assertEquals(4, a.logic.getRows());
	}

	/**
	 * Expects a drag to swap two pieces, count one move and play the press sound.
	 */
	@Test
	public void dragSwapsPiecesAndCountsMoves() throws Exception {
		GameMainActivity a = start(0);
		int first = a.logic.getPiece(0), second = a.logic.getPiece(1);
		drag(a, 0, 1);
		assertEquals(second, a.logic.getPiece(0));
		assertEquals(first, a.logic.getPiece(1));
		assertEquals("1", text(a, R.id.tvMoveSteps));
		SoundPool sounds = field(a, "soundPool", null);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_action_down));

		// On the 3x3 board, cell 12 falls in row 4, below the board, so that release reverts;
		// dropping on the starting cell reverts too, and neither adds a move.
		drag(a, 2, 2);
		drag(a, 2, 3 * 4);
		assertEquals(1, a.logic.getMoves());
		assertEquals(second, a.logic.getPiece(0));
		assertEquals("1", text(a, R.id.tvMoveSteps));
	}

	/**
	 * After 1.5 s of real time the clock should read one or two seconds; while paused it stays
	 * frozen.
	 */
	@Test
	public void clockCountsSecondsStopsWhenPausedAndAsksForAds() throws Exception {
		GameMainActivity a = start(0);
		Thread.sleep(1500);
		idle();
		assertTrue(text(a, R.id.tvTimePassed).matches("0:0[12]"));

		a.isGamePause = true;
		String paused = text(a, R.id.tvTimePassed);
		Thread.sleep(1100);
		idle();
		assertEquals(paused, text(a, R.id.tvTimePassed));

		a.isGamePause = false;
		// One tick takes 89 seconds to 90, shown as 1 minute 30 seconds, and the test expects an
		// interstitial ad to be requested at that point.
		field(a, "timePassed", 89);
		ShadowLog.clear();
		Thread.sleep(1100);
		idle();
		assertTrue(text(a, R.id.tvTimePassed).startsWith("1:3"));
		assertTrue(adLog().contains("showAd GameMainActivity"));
	}

	/**
	 * Expects a win to set isGameOver, play the win sound, vibrate for 100 ms, save finishLevel 1
	 * with a score of calScore(3, moves, time), store a play count of 1 and move the ad layout to
	 * the end of its parent.
	 */
	@Test
	public void winningRecordsScoreAndSavesProgress() throws Exception {
		GameMainActivity a = start(0);
		solve(a);
		int moves = a.logic.getMoves();
		assertTrue(a.isGameOver);
		assertEquals(String.valueOf(moves), text(a, R.id.tvMoveSteps));
		SoundPool sounds = field(a, "soundPool", null);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.win));
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		GameScore saved = GameConfig.readUserScore();
		assertEquals(1, saved.finishLevel);
		int time = field(a, "timePassed", null);
		assertEquals(GameScore.calScore(3, moves, time), saved.findLevelScore(1).getScore());
		assertEquals(1, GameConfig.prefs.getInt("playCounts", 0));
		ViewGroup parent = (ViewGroup) a.findViewById(R.id.lladmob).getParent();
		assertEquals(R.id.lladmob, parent.getChildAt(parent.getChildCount() - 1).getId());
		// No rate question at level 1, since the default threshold is level 3.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The view ignores touches on a solved board, so this drag adds no move.
		drag(a, 0, 1);
		assertEquals(moves, a.logic.getMoves());
	}

	/**
	 * Declining at level 3 moves the threshold to level 6; accepting at level 5 opens the store
	 * page and stops the question at any level.
	 */
	@Test
	public void rateQuestionOpensStoreOrRecordsDecline() {
		GameMainActivity a = start(3);
		solve(a);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(GameConfig.isShowRateDialog(5));
		assertTrue(GameConfig.isShowRateDialog(6));

		a = start(5);
		solve(a);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.evvenor.flyingAirliner",
				shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(GameConfig.isShowRateDialog(100));
	}

	/**
	 * Next is refused with a toast until the current level is finished; once it is, the board
	 * slides to a freshly shuffled level 2, and at level 5 the all-done toast shows instead.
	 */
	@Test
	public void nextOpensFinishedLevelsSuccessorOnly() {
		GameMainActivity a = start(0);
		click(a, R.id.ibNext);
		assertEquals(a.getString(R.string.cnotcontinue), ShadowToast.getTextOfLatestToast());
		assertEquals(" 1", text(a, R.id.tvAllLevs));

		solve(a);
		a.findViewById(R.id.ibNext).performClick();
		assertNotNull(a.findViewById(R.id.rlMain).getAnimation());
		assertEquals(" 2", text(a, R.id.tvAllLevs));
		assertFalse(a.logic.isSolved());

		click(start(5), R.id.ibNext);
		assertEquals(a.getString(R.string.AllDone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previousOpensLevelBefore() {
		GameMainActivity a = start(2);
		click(a, R.id.ibPrev);
		assertEquals(" 1", text(a, R.id.tvAllLevs));
		click(a, R.id.ibPrev);
		assertEquals(a.getString(R.string.firstAlready), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Restart must deal a new shuffled board object at the same level and reset both moves and the
	 * clock to zero.
	 */
	@Test
	public void restartDealsNewBoardOfSameLevel() throws Exception {
		GameMainActivity a = start(2);
		drag(a, 0, 1);
		field(a, "timePassed", 7);
		PuzzleLogic old = a.logic;
		click(a, R.id.ibRestar);
		assertNotSame(old, a.logic);
		assertFalse(a.logic.isSolved());
		assertEquals(" 2", text(a, R.id.tvAllLevs));
		assertEquals("0", text(a, R.id.tvMoveSteps));
		assertEquals("00 :00", text(a, R.id.tvTimePassed));
		assertEquals(0, (int) field(a, "timePassed", null));
	}

	/**
	 * The preview dialog should show the level's own picture, and opening it also requests a video
	 * ad.
	 */
	@Test
	public void previewShowsLevelPicture() {
		GameMainActivity a = start(2);
		click(a, R.id.ibPicPre);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof PicPreview && d.isShowing());
		ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
		assertEquals(R.drawable.hy2, shownRes((ImageView) content.getChildAt(0)));
		assertTrue(adLog().contains("showVideoAd GameMainActivity"));
	}

	/**
	 * Turning sound off releases the music player and shows the off icon; turning it on starts a
	 * new player and shows the on icon.
	 */
	@Test
	public void soundButtonTurnsMusicOffAndOn() throws Exception {
		playableMusic();
		GameMainActivity a = start(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music(a)).getState());
		ImageView button = (ImageView) a.findViewById(R.id.ibSett);
		click(a, R.id.ibSett);
		assertNull(field(a, "mediaPlayerMusic", null));
		assertEquals(R.drawable.sd_off, shownRes(button));
		click(a, R.id.ibSett);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music(a)).getState());
		assertEquals(R.drawable.sd_on, shownRes(button));
	}

	/**
	 * Two steps down from the maximum of 1 stop at 0, and two steps up stop at MAX_VOL; the keys
	 * are consumed, so they never change the system volume.
	 */
	@Test
	public void volumeKeysStepGameVolumeAndAreConsumed() {
		GameMainActivity a = start(0);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(0, SoundManager.getSoundVol(a));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(SoundManager.MAX_VOL, SoundManager.getSoundVol(a));
	}

	private static AlertDialog back(GameMainActivity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Cancelling the leave question resumes play, the negative button leaves the game paused, and
	 * only the positive button finishes the activity.
	 */
	@Test
	public void backKeyAsksBeforeLeaving() {
		GameMainActivity a = start(0);
		back(a).cancel();
		idle();
		assertFalse(a.isGamePause);
		press(back(a), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isGamePause);
		assertFalse(a.isFinishing());
		press(back(a), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	/**
	 * Pausing releases the music and writes the current level; a new launch with no extra then
	 * opens that saved level, 2.
	 */
	@Test
	public void pauseSavesProgressAndResumeRestartsMusic() throws Exception {
		playableMusic();
		ActivityController<GameMainActivity> c = launch(0);
		GameMainActivity a = c.get();
		music(a);
		a.userScore.level = 2;
		c.pause();
		assertNull(field(a, "mediaPlayerMusic", null));
		assertEquals(2, GameConfig.readUserScore().level);
		c.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music(a)).getState());

		assertEquals(" 2", text(start(0), R.id.tvAllLevs));
	}

	/**
	 * Launch caches and shows an ad; while paused, a video ad request never reaches the SDK, and
	 * destroying the activity logs onDestroy as the next entry.
	 */
	@Test
	public void adsGoToTheAdSdkOnlyInFront() {
		ActivityController<GameMainActivity> c = launch(0);
		assertTrue(adLog().contains("cacheAds GameMainActivity"));
		assertTrue(adLog().contains("showAd GameMainActivity"));
		c.pause();
		int asked = adLog().size();
		GlobalInfo.onShowVideoAd();
		assertEquals(asked, adLog().size());
		c.stop().destroy();
		assertEquals("onDestroy", adLog().get(asked));
	}
}
