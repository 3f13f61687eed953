/*
 * Runs a menu screen and an audio-led ball game in one activity, swapping two layouts and tracking
 * which is shown in gameState (0 menu, 1 game). onCreate sizes the board from the screen and loads
 * sounds and bitmaps; a menu button sets a difficulty and calls startGame, which clears any
 * previous game, builds the banner, level background, racket, ball and slider, then starts two
 * handler loops and a looping step sound. One loop advances the ball each tick; the other plays
 * panned ball sounds at an interval set by the ball's height. Game state is shared through static
 * fields of Sounds and Layout, and onPause, onResume and back navigation stop or restart the
 * loops.
 */
package com.talvaro.ball;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import game.brick.Board;
import game.brick.Layout;
import game.brick.Sounds;
import game.brick.Util;
import game.brick.Vector2;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * onCreate gives each id here this activity as its click listener, so onClick needs a matching
     * case for each one.
     */
    public static final int[] BUTTON_IDS = {
            R.id.button_beginner, R.id.button_intermediate,
            R.id.button_hard, R.id.button_pro,
            R.id.button_test};
    public FrameLayout gameLayout;
    public LinearLayout menuLayout;
    /**
     * 0 while the menu is shown, 1 while a game runs; onBackPressed, onPause and onResume branch
     * on it.
     */
    public int gameState = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so the
     * ball loop runs on that thread.
     */
    public Handler gameHandler = new Handler();
    /**
     * Reposts itself every Sounds.tickMillis ms while Sounds.playState is 1. The loop ends when
     * playState changes or the callbacks are removed.
     */
    public Runnable ballRunnable = new Runnable() {

        @Override
        public void run() {
            if (Sounds.playState == 1) {
                Vector2 ballPosition = Sounds.ball.getNextPosition();
                Sounds.ball.setPosition(Math.round(ballPosition.posX), Math.round(ballPosition.posY));
                Sounds.ball.startGameLoop();
                // tickMillis is both this tick period and a factor in Layout.ballSpeed in
                // startGame, so changing it changes both.
                gameHandler.postDelayed(ballRunnable, Sounds.tickMillis);
            }
        }
    };
    public Handler soundHandler = new Handler();
    public Runnable soundRunnable = new Runnable() {
        // Stream ids of ball sounds still tracked, oldest first, so the oldest can be stopped once
        // ten are alive.
        public ArrayList<Integer> ballSounds = new ArrayList<>();

        @Override
        public void run() {
            // Example: the ball at the top (centerY 0) gives a 100 ms gap, and at the bottom
            // (centerY equal to boardHeight) a 400 ms gap.
            if (Sounds.playState == 1) {
                // The lower the ball, the longer the pause between ball sounds
                int timeSlot = Math.round(Sounds.ball.centerY * 300f / Layout.boardHeight + 100);
                // Keep at most 10 ball sound streams alive
                if (ballSounds.size() >= 10) {
                    // The oldest id is taken off the list before its stream is stopped, so the
                    // list never holds a stopped stream.
                    int streamID = ballSounds.get(0);
                    ballSounds.remove(0);
                    Sounds.ballPool.stop(streamID);
                }
                // Pan the sound by the ball's horizontal position
                float volRight = Math.abs(Sounds.ball.centerX) * 1f / Layout.boardWidth;
                // Example: centerX at a quarter of boardWidth gives volRight 0.25 and left volume
                // 0.75; loop 0 plays the sound once at rate 1.
                int streamID = Sounds.ballPool.play(Sounds.ballSoundId, 1 - volRight, volRight, 0, 0, 1);
                // SoundPool.play returns 0 when it fails, so only streams that started are
                // tracked.
                if (streamID > 0) ballSounds.add(streamID);
                soundHandler.postDelayed(soundRunnable, timeSlot);
            }
        }
    };

    /**
     * Called after createRacket in startGame; bringToFront raises the ball above the views its
     * parent already holds.
     */
    public final void createBall() {
        Sounds.ball = new Ball(this);
        Sounds.ball.bringToFront();
    }

    @Override
    public void onBackPressed() {
        // In the menu the default back handling runs; during a game back stops it and returns to
        // the menu instead of leaving the activity.
        switch (gameState) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                stopGame();
                gameLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
                gameState = 0;
                break;
        }
    }

    @Override
    public void onClick(View button) {
        // The test button only plays the left and right channel check and starts no game.
        switch (button.getId()) {
            case R.id.button_beginner:
                // The score is cleared before every game started from the menu.
                Sounds.score = 0;
                // Every game started from the menu begins at level 1; only the difficulty differs
                // between buttons.
                startGame(1, 1);
                break;
            case R.id.button_intermediate:
                Sounds.score = 0;
                startGame(2, 1);
                break;
            case R.id.button_hard:
                Sounds.score = 0;
                startGame(3, 1);
                break;
            case R.id.button_pro:
                Sounds.score = 0;
                startGame(4, 1);
                break;
            case R.id.button_test:
                announceLeftRight();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is set before anything else so other classes can reach this
        // activity through Sounds.
        Sounds.activity = this;
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // computeLayout must run first, since it fills the Layout values read by the board sizing
        // below.
        Layout.computeLayout(MainActivity.this, displayMetrics.widthPixels, displayMetrics.heightPixels);
        gameLayout = findViewById(R.id.gamelayout);
        menuLayout = findViewById(R.id.screen_main);
        Sounds.boardLayout = findViewById(R.id.mainLayout);
        Sounds.boardLayout.setX(0);
        // The board sits below a strip of height topInset, the same height addBanner gives the
        // banner; for example maxSide 2340, topInset 200 and bottomInset 100 give a board 2040
        // high.
        Sounds.boardLayout.setY(Layout.topInset);
        FrameLayout.LayoutParams boardLayoutParam = (FrameLayout.LayoutParams) Sounds.boardLayout.getLayoutParams();
        boardLayoutParam.width = Layout.minSide;
        boardLayoutParam.height = Layout.maxSide - Layout.topInset - Layout.bottomInset;
        Sounds.boardLayout.setLayoutParams(boardLayoutParam);
        for (int buttonId : BUTTON_IDS)
            findViewById(buttonId).setOnClickListener(this);
        // Sounds and bitmaps load here once, before startGame can use them.
        Sounds.loadSounds(MainActivity.this);
        Board.loadBitmaps(MainActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loops are removed rather than playState changed, so onResume can repost them, and
        // the step stream is paused rather than stopped so it can continue.
        if (gameState == 1) {
            gameHandler.removeCallbacks(ballRunnable);
            soundHandler.removeCallbacks(soundRunnable);
            Sounds.stepPool.pause(Sounds.stepsStreamId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume gameState is still 0, so nothing is posted before a game starts.
        if (gameState == 1) {
            Sounds.ball.resetTimer();
            gameHandler.post(ballRunnable);
            soundHandler.post(soundRunnable);
            // stepsStreamId holds the looping step stream started in startGame.
            Sounds.stepPool.resume(Sounds.stepsStreamId);
        }
    }

    public ImageView bannerView;

    /**
     * Each call makes a new ImageView in the outer game layout, spanning the board width at the
     * top; stopGame removes it before the next game adds another.
     */
    public final void addBanner() {
        bannerView = new ImageView(this);
        gameLayout.addView(bannerView);
        bannerView.setX(0);
        bannerView.setY(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        params.width = Layout.boardWidth;
        params.height = Layout.topInset;
        bannerView.setLayoutParams(params);
        Bitmap bitmap = Util.loadScaledBitmap(MainActivity.this, R.raw.banner, Layout.boardWidth, Layout.topInset);
        bannerView.setImageBitmap(bitmap);
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setClickable(false);
    }

    public final void createRacket() {
        // Multiplier 2 makes the racket two cells wide; the Racket constructor adds itself to the
        // board layout.
        Sounds.racket = new Racket(this, 2);
    }

    /**
     * startGame calls this first to clear the previous game; removing the callbacks ends both
     * loops even though playState stays 1.
     */
    public final void stopGame() {
        gameHandler.removeCallbacks(ballRunnable);
        soundHandler.removeCallbacks(soundRunnable);
        // Clears the racket, ball, slider and tick views, all of which live in the board layout.
        Sounds.boardLayout.removeAllViews();
        // The banner sits in the outer layout, so it is dropped on its own.
        gameLayout.removeView(bannerView);
        Sounds.stepPool.stop(Sounds.stepsStreamId);
    }

    /**
     * Touches anywhere on the strip move the racket to the touch x, taken in the slider's own
     * coordinates, and pan the step sound to match.
     */
    public final void addSlider() {
        sliderView = new ImageView(this);
        Sounds.boardLayout.addView(sliderView);
        sliderView.setX(Layout.paddingLeft + Layout.cellMargin);
        // Places the slider sliderHeight plus one cellMargin above the board bottom, inset by left
        // padding and margin.
        sliderView.setY(Layout.boardHeight - Layout.sliderHeight - Layout.cellMargin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderView.getLayoutParams();
        params.width = Layout.boardWidth - Layout.paddingLeft - Layout.paddingRight - Layout.cellMargin * 2;
        params.height = Layout.sliderHeight;
        sliderView.setLayoutParams(params);
        Bitmap bitmap = Util.loadScaledBitmap(MainActivity.this, R.raw.moving, Layout.boardWidth, Layout.sliderHeight);
        sliderView.setImageBitmap(bitmap);
        sliderView.setVisibility(View.VISIBLE);
        sliderView.setClickable(true);
        sliderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Sounds.racket.setPosition(Math.round(event.getX()));
                // Example: a touch at half of boardWidth gives volRight 0.5, so both channels play
                // at half volume.
                float volRight = Math.round(event.getX()) * 1f / Layout.boardWidth;
                Sounds.stepPool.setVolume(Sounds.stepsStreamId, 1 - volRight, volRight);
                // Returning true consumes the touch, so the later move events of the same gesture
                // keep reaching this listener.
                return true;
            }
        });
    }

    /**
     * Holds whichever slider startGame created, plain or with ticks.
     */
    public ImageView sliderView;

    /**
     * Used when accessibility is active: the slider image is not clickable and a row of focusable
     * ticks drives the racket instead.
     */
    public final void addSliderWithTicks() {
        sliderView = new ImageView(this);
        Sounds.boardLayout.addView(sliderView);
        sliderView.setX(Layout.paddingLeft + Layout.cellMargin);
        sliderView.setY(Layout.boardHeight - Layout.sliderHeight - Layout.cellMargin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderView.getLayoutParams();
        params.width = Layout.boardWidth - Layout.paddingLeft - Layout.paddingRight - Layout.cellMargin * 2;
        params.height = Layout.sliderHeight;
        sliderView.setLayoutParams(params);
        Bitmap bitmap = Util.loadScaledBitmap(MainActivity.this, R.raw.moving, Layout.boardWidth, Layout.sliderHeight);
        sliderView.setImageBitmap(bitmap);
        sliderView.setVisibility(View.VISIBLE);
        sliderView.setClickable(false);
        // One accessible tick per racket-wide section; focusing a tick moves the racket there
        int tickCount = Layout.boardWidth / Layout.racketWidth;
        for (int tick = 0; tick < tickCount; ++tick) {
            int tickX = Layout.racketWidth * tick;
            ImageView tickView = new ImageView(MainActivity.this);
            Sounds.boardLayout.addView(tickView);
            params = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
            params.width = Layout.racketWidth;
            params.height = Layout.sliderHeight;
            tickView.setLayoutParams(params);
            tickView.setX(tickX);
            tickView.setY(Layout.boardHeight - Layout.sliderHeight);
            tickView.setClickable(true);
            // The description is the 1-based tick number, while the tag keeps the 0-based index
            // used for positioning.
            tickView.setContentDescription(Integer.toString(tick + 1));
            tickView.setTag(tick);
            ViewCompat.setAccessibilityDelegate(tickView, new AccessibilityDelegateCompat() {
                @Override
                public boolean performAccessibilityAction(View v, int action, Bundle args) {
                    // Every action is consumed here without calling super.
                    return true;
                }

                @Override
                public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    // Runs when the tick sends an accessibility event, such as on focus; example:
                    // index 2 with racketWidth 216 moves the racket centre to 432 + 108 = 540 and
                    // pans the steps to 0.5.
                    int pos = (int) host.getTag();
                    Sounds.racket.setPosition(pos * Layout.racketWidth + Layout.racketWidth / 2);
                    float volRight = (pos * Layout.racketWidth + Layout.racketWidth / 2) * 1f / Layout.boardWidth;
                    Sounds.stepPool.setVolume(Sounds.stepsStreamId, 1 - volRight, volRight);
                    return true;
                }
            });
            // Raises each tick above the slider image so the ticks receive the accessibility
            // focus.
            tickView.bringToFront();
        }
    }

    /**
     * Plays the left test sound in the left channel only, then after 3000 ms the right test sound
     * in the right channel only, each with a matching toast.
     */
    public final void announceLeftRight() {
        Sounds.testPool.play(Sounds.testLeftSoundId, 1, 0, 0, 0, 1);
        Toast.makeText(this, getString(R.string.left), Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, getString(R.string.right), Toast.LENGTH_LONG).show();
                Sounds.testPool.play(Sounds.testRightSoundId, 0, 1, 0, 0, 1);
            }
        }, 3000);
    }

    public void startGame(int difficulty, int level) {
        stopGame();
        Sounds.difficulty = difficulty;
        Sounds.level = level;
        // Ball speed scales with the chosen difficulty
        switch (difficulty) {
            case 1:
                Layout.ballSpeed = (Layout.unitSize * 1 * Sounds.tickMillis / 1000);
                break;
            case 2:
                Layout.ballSpeed = (Layout.unitSize * 2 * Sounds.tickMillis / 1000);
                break;
            case 3:
                Layout.ballSpeed = (Layout.unitSize * 3 * Sounds.tickMillis / 1000);
                break;
            case 4:
                Layout.ballSpeed = (Layout.unitSize * 4 * Sounds.tickMillis / 1000);
                break;
        }
        menuLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
        gameState = 1;
        addBanner();
        // The level must be generated before Board.render draws it into the board background.
        Board.generateLevel(Sounds.level);
        Sounds.boardLayout.setBackground(new BitmapDrawable(getResources(), Board.render()));
        createRacket();
        createBall();
        // Both slider methods add their views after the racket and ball, so the slider or ticks
        // sit on top.
        if (Util.isAccessibilityActive(this)) addSliderWithTicks();
        else addSlider();
        Sounds.ball.setAngle(Util.randomInt(20) + 60);
        // playState must be 1 before posting, or both runnables would return on their first run
        // without reposting.
        Sounds.playState = 1;
        gameHandler.post(ballRunnable);
        soundHandler.post(soundRunnable);
        // Loop -1 repeats the step sound until stopped; its id is kept for panning, pausing,
        // resuming and stopping.
        Sounds.stepsStreamId = Sounds.stepPool.play(Sounds.stepsSoundId, 1, 1, 0, -1, 1);
    }

    /**
     * These static accessors return the given activity's loop handlers and runnables.
     */
    public static Runnable getBallRunnable(MainActivity mainActivity) {
        return mainActivity.ballRunnable;
    }

    public static Handler getGameHandler(MainActivity mainActivity) {
        return mainActivity.gameHandler;
    }

    public static Runnable getSoundRunnable(MainActivity mainActivity) {
        return mainActivity.soundRunnable;
    }

    public static Handler getSoundHandler(MainActivity mainActivity) {
        return mainActivity.soundHandler;
    }
}
