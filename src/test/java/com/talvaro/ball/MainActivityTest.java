package com.talvaro.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import game.brick.Sounds;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"com.talvaro.ball"})
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Sounds is static and outlives the test's main looper.
        Sounds.gameLoop.end();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsMenu() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_main).getVisibility());
        for (int id : MainActivity.BUTTON_IDS)
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gamelayout).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void beginnerStartsGameAndBallMoves() {
        activity.findViewById(R.id.button_beginner).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.screen_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gamelayout).getVisibility());
        int y = Sounds.ball.centerY;
        idle(3000);
        assertNotEquals(y, Sounds.ball.centerY);
        assertTrue(Sounds.gameLoop.isRunning());
    }
}
