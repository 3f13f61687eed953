/*
 * Runs the app the way a user meets it, through menu buttons, the touch slider, accessibility
 * ticks, Back, pause and resume, and the sound test. Each test checks views, the static game state
 * in Sounds, Board and Layout, and the recorded sound playbacks. A custom SoundPool shadow offsets
 * the stream ids it returns and remembers the last stream given to setVolume. With that, a test
 * can tell that panning went to the steps stream that play returned, not to a sound id.
 */
package com.talvaro.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import game.brick.Board;
import game.brick.Layout;
import game.brick.Sounds;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** What a user does with the app, each run through MainActivity as a user meets it. */
@Config(shadows = MainActivityTest.ShadowPanningSoundPool.class)
public class MainActivityTest extends ActivityTestBase {

    /** Numbers streams apart from sounds, as a device does, and keeps the stream last panned. */
    @Implements(SoundPool.class)
    public static class ShadowPanningSoundPool extends ShadowSoundPool {
        /**
         * Holds the streamId of the latest setVolume call, and stays 0 until one is made.
         */
        int pannedStreamId;

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            // Adding 100 makes each returned stream id differ from the id the base shadow returns,
            // so panning with the wrong id fails the panned-stream checks.
            return 100 + super._play(soundId, left, right, priority, loop, rate, playerId);
        }

        @Implementation
        protected void setVolume(int streamId, float left, float right) {
            // Only records the stream; the volumes are not kept.
            pannedStreamId = streamId;
        }
    }

    private static int pannedStepStream() {
        // Shadow.extract yields this class because the class-level Config installs it for every
        // SoundPool.
        return ((ShadowPanningSoundPool) Shadow.extract(Sounds.stepPool)).pannedStreamId;
    }

    @Test
    public void startShowsMenu() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_main).getVisibility());
        for (int id : MainActivity.BUTTON_IDS)
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gamelayout).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        // 360 dp at xxhdpi, three pixels a dp, gives a board width of 1080 px.
        assertEquals(1080, Layout.boardWidth);
        assertNotNull(Board.stoneBitmap);
    }

    @Test
    public void beginnerStartsGameAndBallMoves() {
        click(R.id.button_beginner);
        assertEquals(View.GONE, activity.findViewById(R.id.screen_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gamelayout).getVisibility());
        // Banner, then board, racket, ball and slider.
        assertEquals(2, activity.gameLayout.getChildCount());
        assertEquals(3, Sounds.boardLayout.getChildCount());
        assertEquals(Sounds.racket.getRect().top, Sounds.racket.getY(), 0f);
        // Level 1 has candies in row 0, bricks in row 1 and an empty row 2.
        assertEquals(1, Board.cellTypes[0][0]);
        assertEquals(2, Board.cellTypes[1][8]);
        assertEquals(0, Board.cellTypes[2][4]);
        assertEquals(1, Sounds.difficulty);
        assertTrue(shadowOf(Sounds.stepPool).wasResourcePlayed(R.raw.snd_steps));
        int y = Sounds.ball.centerY;
        idle(3000);
        assertNotEquals(y, Sounds.ball.centerY);
        assertTrue(Sounds.gameLoop.isRunning());
        assertTrue(shadowOf(Sounds.ballPool).wasResourcePlayed(R.raw.snd_ball));
    }

    @Test
    public void proStartsFasterAtLevelOne() {
        click(R.id.button_pro);
        assertEquals(4, Sounds.difficulty);
        // Speed per tick is four units a second, scaled by tickMillis / 1000.
        assertEquals(Layout.unitSize * 4 * Sounds.tickMillis / 1000, Layout.ballSpeed);
        // Pro starts at level 1: one candy row of 9, with bricks under it.
        assertEquals(9, Board.countCandies());
        for (int col = 0; col < 9; col++) assertEquals(2, Board.cellTypes[1][col]);
    }

    @Test
    public void touchingSliderMovesRacket() {
        click(R.id.button_beginner);
        long now = SystemClock.uptimeMillis();
        // Touching the slider at x 300 centres the racket there and pans the steps stream that was
        // returned when it started.
        activity.sliderView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        assertEquals(300, Sounds.racket.positionX);
        assertEquals(Sounds.stepsStreamId, pannedStepStream());
        activity.sliderView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5000, 10, 0));
        // A touch at 5000 is clamped so that the racket's right edge meets the board's edge.
        assertEquals(Layout.boardWidth - Sounds.racket.racketWidth / 2, Sounds.racket.positionX);
    }

    @Test
    public void accessibleTickCentresRacket() {
        AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        click(R.id.button_beginner);
        // There is one tick per racket width; with integer division, a leftover strip narrower
        // than the racket gets no tick.
        int ticks = Layout.boardWidth / Layout.racketWidth;
        // The racket, the ball, the slider and one view a tick.
        assertEquals(3 + ticks, Sounds.boardLayout.getChildCount());
        // Tags count from 0 and spoken labels from 1, so tag 20 reads "21", and hovering it
        // centres the racket at 20 * racketWidth + racketWidth / 2.
        View tick = Sounds.boardLayout.findViewWithTag(20);
        assertEquals("21", tick.getContentDescription());
        tick.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        assertEquals(20 * Layout.racketWidth + Layout.racketWidth / 2, Sounds.racket.positionX);
        assertEquals(Sounds.stepsStreamId, pannedStepStream());
    }

    @Test
    public void ballSoundRepeatsByHeightAndPansByX() {
        click(R.id.button_beginner);
        idle(500);
        ShadowSoundPool pool = shadowOf(Sounds.ballPool);
        // Angle 0 is meant to keep the ball at one height, so that the repeat rate is measured at
        // a single height; setPosition takes raw coordinates here, not place's screen ones.
        Sounds.ball.setAngle(0);
        Sounds.ball.setPosition(100, 100);
        pool.clearPlayed();
        idle(1000);
        List<ShadowSoundPool.Playback> low = pool.getResourcePlaybacks(R.raw.snd_ball);
        assertTrue(low.size() >= 6);
        // Right volume follows x as a share of the 1080 px board, and near the left side the left
        // volume stays above 0.8.
        assertEquals(Sounds.ball.centerX / 1080f, low.get(low.size() - 1).rightVolume, 0.02f);
        assertTrue(low.get(0).leftVolume > 0.8f);
        Sounds.ball.setPosition(100, 1500);
        // The wait lets the repeat scheduled at the old height run out before counting starts.
        idle(400);
        pool.clearPlayed();
        idle(1000);
        assertTrue(pool.getResourcePlaybacks(R.raw.snd_ball).size() <= 3);
    }

    @Test
    public void backLeavesGameThenApp() {
        click(R.id.button_hard);
        // Back during a game returns to the menu and empties the board layout.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gamelayout).getVisibility());
        assertEquals(0, Sounds.boardLayout.getChildCount());
        click(R.id.button_beginner);
        activity.onBackPressed();
        // Leaving the second game leaves one child in the game layout, and the ball stays still.
        assertEquals(1, activity.gameLayout.getChildCount());
        int y = Sounds.ball.centerY;
        idle(1000);
        assertEquals(y, Sounds.ball.centerY);
        assertFalse(activity.isFinishing());
        // Back at the menu finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsLoopsAndResumeRestartsTimer() {
        click(R.id.button_intermediate);
        // At 90 degrees only centerY changes, so height alone measures the travel.
        Sounds.ball.setAngle(90);
        idle(100);
        controller.pause();
        int y = Sounds.ball.centerY;
        shadowOf(Sounds.ballPool).clearPlayed();
        idle(2000);
        assertEquals(y, Sounds.ball.centerY);
        assertFalse(shadowOf(Sounds.ballPool).wasResourcePlayed(R.raw.snd_ball));
        controller.resume();
        idle(50);
        // A ball that kept its old timer would jump by two seconds' travel.
        assertTrue(Sounds.ball.centerY > y);
        // 100 * ballSpeed / tickMillis is the travel in 100 ms, more than the 50 ms idled after
        // the resume can cover.
        assertTrue(Sounds.ball.centerY - y < 100 * Layout.ballSpeed / Sounds.tickMillis);
        assertTrue(shadowOf(Sounds.ballPool).wasResourcePlayed(R.raw.snd_ball));
    }

    @Test
    public void soundTestPlaysLeftThenRight() {
        // The test plays the left sample at once, at full left and zero right volume, and the
        // right sample follows within 3 s.
        click(R.id.button_test);
        ShadowSoundPool pool = shadowOf(Sounds.testPool);
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.snd_test_left).get(0).leftVolume, 0f);
        assertEquals(0f, pool.getResourcePlaybacks(R.raw.snd_test_left).get(0).rightVolume, 0f);
        assertEquals("left", ShadowToast.getTextOfLatestToast());
        assertFalse(pool.wasResourcePlayed(R.raw.snd_test_right));
        idle(3000);
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.snd_test_right).get(0).rightVolume, 0f);
        assertEquals("right", ShadowToast.getTextOfLatestToast());
    }
}
