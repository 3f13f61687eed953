/*
 * Holds the game's shared static state: sound pools, references to the activity, ball, racket and
 * board layout, the game loop, sound IDs, and the level, play state and score. The pools are built
 * as the class initializes, and the static block installs the loop listener at the same moment, so
 * the first access to any member prepares both. loadSounds must run before any stored sound ID is
 * used, since the IDs are only assigned there. The loop reads playState and ball on every tick, so
 * both must be set before gameLoop is started.
 */
package game.brick;

import android.animation.TimeAnimator;
import android.content.Context;
import android.media.SoundPool;
import android.widget.RelativeLayout;

import com.talvaro.ball.Ball;
import com.talvaro.ball.MainActivity;
import com.talvaro.ball.R;
import com.talvaro.ball.Racket;

/**
 * Shared game objects and sound pools.
 */

public class Sounds {
    // Pools for sounds
    public static SoundPool ballPool = Util.createSoundPool(10);
    /**
     * Only one stream is allowed, so one effect plays at a time and a new effect competes with the
     * sound already playing.
     */
    public static SoundPool effectPool = Util.createSoundPool(1);
    public static SoundPool stepPool = Util.createSoundPool(10);
    public static SoundPool testPool = Util.createSoundPool(1);

    public static MainActivity activity;
    public static Ball ball;
    public static Racket racket;
    public static RelativeLayout boardLayout;
    /**
     * Ball.startGameLoop starts this loop. Each frame of a running game makes at most one bounce,
     * and the loop ends once playState is no longer 1, so the next game starts it again.
     */
    public static TimeAnimator gameLoop = new TimeAnimator();

    static {
        gameLoop.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // Any state other than 1, including the default 0, ends the animator on its next
                // tick. Walls are checked first, then the paddle, and bricks only when neither
                // reports a bounce. ball must already be assigned, or the call on a null reference
                // throws.
                if (playState != 1) animation.end();
                else if (!ball.bounceOffWalls() && !ball.bouncePaddle()) ball.hitBricks();
            }
        });
    }

    // Sound ID
    public static int ballSoundId;
    public static int testLeftSoundId;
    public static int testRightSoundId;
    public static int wallSoundId;
    public static int endgameSoundId;

    public static int stepsSoundId;
    public static int earnSoundId;
    public static int brickSoundId;
    public static int brokenBrickSoundId;
    public static int stoneSoundId;
    public static int racketSoundId;
    public static int stepsStreamId;
    public static int level = 1;
    /**
     * The loop treats 1 as running; every other value stops it.
     */
    public static int playState;
    public static int score = 0;
    /**
     * Layout.computeLayout reads this value for ballSpeed.
     */
    public static int tickMillis = 10;

    /**
     * Four distinct codes, one per wall side.
     */
    public static int leftWall = 1;
    public static int rightWall = 2;
    public static int bottomWall = 3;
    public static int topWall = 4;

    public static int difficulty = 0;

    /**
     * Each load call returns an ID right away while decoding continues in the background, so an ID
     * can be played only after its pool has finished loading it. The seven effect sounds share
     * effectPool; the ball, the two test sounds and the steps each use their own pool.
     */
    public static void loadSounds(Context context) {
        // Asynchronously load sounds from resources
        wallSoundId = Sounds.effectPool.load(context, R.raw.snd_wall, 1);
        endgameSoundId =Sounds.effectPool.load(context, R.raw.snd_endgame, 1);
        earnSoundId = Sounds.effectPool.load(context, R.raw.snd_earn, 1);

        brickSoundId = Sounds.effectPool.load(context, R.raw.snd_brick, 1);
        brokenBrickSoundId = Sounds.effectPool.load(context, R.raw.snd_broken_brick, 1);
        racketSoundId = Sounds.effectPool.load(context, R.raw.snd_racket, 1);
        stoneSoundId = Sounds.effectPool.load(context, R.raw.snd_stone,  1);

        ballSoundId = Sounds.ballPool.load(context, R.raw.snd_ball, 1);
        testLeftSoundId = Sounds.testPool.load(context, R.raw.snd_test_left, 1);
        testRightSoundId = Sounds.testPool.load(context, R.raw.snd_test_right, 1);
        stepsSoundId = stepPool.load(context, R.raw.snd_steps, 1);

    }

}
