/*
 * Gives every activity test a freshly started MainActivity on a 360 by 640 dp, xxhdpi screen, with
 * new sound pools, and ends the static game loop afterwards. Subclasses move time only through
 * idle, which steps the main looper one ball tick at a time, and press views through click. In
 * startActivity the pools must be replaced before the activity is built, so that its sounds load
 * into pools whose shadows belong to this test.
 */
package com.talvaro.ball;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import game.brick.Sounds;
import game.brick.Util;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts MainActivity on a phone-like display, with frames every 16 ms of Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = {"com.talvaro.ball"})
public abstract class ActivityTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startActivity() {
        // With the choreographer paused and a fixed 16 ms delay, frames fire only as the looper's
        // clock is advanced, so idle alone decides when frames run.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Sounds and its pools are static and outlive a test, so each test loads into new pools
        // that take its own shadows.
        Sounds.ballPool = Util.createSoundPool(10);
        Sounds.effectPool = Util.createSoundPool(1);
        Sounds.stepPool = Util.createSoundPool(10);
        Sounds.testPool = Util.createSoundPool(1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void endGameLoop() {
        // The loop is static, so ending it stops it from running on into the next test.
        Sounds.gameLoop.end();
    }

    /** Runs the main looper for the given time in steps of the ball's tick, as a device would. */
    protected void idle(long millis) {
        // The loop runs whole ticks, so the time is rounded up to a multiple of tickMillis; if
        // tickMillis were 10, idle(25) would advance 30 ms.
        for (long t = 0; t < millis; t += Sounds.tickMillis)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Sounds.tickMillis));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }
}
