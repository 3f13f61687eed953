/*
 * Tests the ball of a Beginner game by placing it directly and then either letting the game loop
 * move it through idle or calling one of its bounce and hit checks on its own. Each test then
 * checks the ball's angle, the board's cell types, the score, the play state, the latest dialog or
 * toast, and which effect sounds played. Angles are whole degrees, and the expected values follow
 * mirror rules: a side wall turns a into 180 - a (mod 360), and a top or bottom surface turns a
 * into 360 - a.
 */
package com.talvaro.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;

import game.brick.Board;
import game.brick.Layout;
import game.brick.Prefs;
import game.brick.Sounds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Play, level cleared and game over through a Beginner game, and the bounce rules they rest on. */
public class BallTest extends ActivityTestBase {
    /**
     * Set in startBeginner to the ball that the Beginner game created, so each test acts on the
     * live ball.
     */
    private Ball ball;
    private ShadowSoundPool effects;

    @Before
    public void startBeginner() {
        click(R.id.button_beginner);
        ball = Sounds.ball;
        effects = shadowOf(Sounds.effectPool);
    }

    /** Places the ball so that its box on the screen is centred on (x, y), at the given angle. */
    private void place(int x, int y, int angle) {
        // setPosition is given the height mirrored against boardHeight and moved by half a cell
        // margin, so screen y 0 becomes boardHeight - cellMargin / 2.
        ball.setPosition(x, Layout.boardHeight - y - Layout.cellMargin / 2);
        ball.setAngle(angle);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog, which hands the click on after the next frame. */
    private void clickDialog(int which) {
        dialog().getButton(which).performClick();
        // 20 ms is more than one 16 ms frame, so the deferred click has reached its listener
        // before the caller asserts.
        idle(20);
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void gameLoopMovesAndBouncesBall() {
        // At 90 degrees the ball keeps its x and adds ballSpeed to centerY on each tick, which
        // over 1000 ms is 1000 / tickMillis ticks; the tolerance of 2 allows for rounding.
        place(540, 800, 90);
        int y = ball.centerY;
        idle(1000);
        assertEquals(540, ball.centerX);
        assertEquals(y + Layout.ballSpeed * 1000 / Sounds.tickMillis, ball.centerY, 2);
        // At the left side, heading 120, the wall turns it to 180 - 120 = 60, and the wall sound
        // plays at full left volume.
        place(0, 800, 120);
        idle(50);
        assertEquals(60, ball.angle);
        assertEquals(1f, effects.getResourcePlaybacks(R.raw.snd_wall).get(0).leftVolume, 0f);
        // Landing at the racket's centre, 300 reflects to 360 - 300 = 60.
        place(Sounds.racket.positionX, Sounds.racket.racketY, 300);
        idle(20);
        assertEquals(60, ball.angle);
        assertTrue(effects.wasResourcePlayed(R.raw.snd_racket));
        // From below at row 1, column 4, the brick (type 2) turns into type 3 and the angle 60
        // becomes 300.
        place(540, 2 * Layout.cellHeight, 60);
        idle(20);
        assertEquals(300, ball.angle);
        assertEquals(3, Board.cellTypes[1][4]);
    }

    @Test
    public void lastCandyOffersNextLevel() {
        // Rows 0 columns 0 to 7 are emptied, which leaves column 8 as the only candy; x below is
        // the centre of column 8.
        for (int col = 0; col < 8; col++) Board.cellTypes[0][col] = 0;
        Sounds.score = 4;
        place(8 * Layout.cellWidth + Layout.cellMargin + Layout.cellWidth / 2, Layout.cellHeight, 60);
        idle(20);
        assertEquals(5, Sounds.score);
        // Play state 0 holds while the next-level dialog is open.
        assertEquals(0, Sounds.playState);
        assertEquals("Level 1 cleared. Play the next level?", message());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Level 2 has two candy rows of 9 and its bricks in row 2, and the score carries over.
        assertEquals(18, Board.countCandies());
        assertEquals(2, Board.cellTypes[2][0]);
        assertEquals(5, Sounds.score);
        assertEquals(1, Sounds.playState);
        assertEquals(View.VISIBLE, activity.gameLayout.getVisibility());
        // The loop starts again only after frames run, so time must pass before checking it.
        idle(100);
        assertTrue(Sounds.gameLoop.isRunning());
    }

    @Test
    public void nextLevelNoGoesToMenu() {
        // Sets the state the game is in after a level is cleared, so the dialog can be tested
        // without clearing a level.
        Sounds.playState = 0;
        ball.showNextLevelDialog();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        assertEquals(View.GONE, activity.gameLayout.getVisibility());
    }

    @Test
    public void ballPastRacketEndsGame() {
        Sounds.score = 3;
        // Height boardHeight puts the ball past the racket, and the bottom ends the game instead
        // of bouncing it.
        place(540, Layout.boardHeight, 250);
        idle(20);
        assertTrue(effects.wasResourcePlayed(R.raw.snd_endgame));
        assertEquals(0, Sounds.playState);
        // A best score is saved under the Beginner key, and with no earlier best the score of 3
        // becomes the best.
        assertEquals(3, Prefs.loadBestScore(activity, "score_play_easy"));
        assertEquals("Your score: 3\nYour best score: 3", message());
        // After the loop stops, the ball must neither move nor play its sound, so the pool's
        // record is cleared first.
        idle(100);
        assertFalse(Sounds.gameLoop.isRunning());
        shadowOf(Sounds.ballPool).clearPlayed();
        int x = ball.centerX;
        idle(1000);
        assertEquals(x, ball.centerX);
        assertFalse(shadowOf(Sounds.ballPool).wasResourcePlayed(R.raw.snd_ball));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        assertEquals(0, activity.gameState);
    }

    @Test
    public void gameOverKeepsHigherBestOfItsLevel() {
        // Difficulty 3 reads and writes "score_play_hard", so the stored 5 stays above the new 2
        // and the easy key keeps its default 0; the bottom wall leaves the angle at 300.
        Prefs.saveBestScore(activity, "score_play_hard", 5);
        Sounds.difficulty = 3;
        Sounds.score = 2;
        place(540, Layout.boardHeight, 300);
        assertTrue(ball.bounceOffWalls());
        assertEquals(300, ball.angle);
        assertEquals(5, Prefs.loadBestScore(activity, "score_play_hard"));
        assertEquals(0, Prefs.loadBestScore(activity, "score_play_easy"));
        assertEquals("Your score: 2\nYour best score: 5", message());
    }

    @Test
    public void wallsBounceByQuarter() {
        // x 5000 and 0 hit the right and left walls, and y -5000 hits the top. For example 200 at
        // the left becomes 180 - 200 = -20, which is 340, and 60 at the top becomes 360 - 60 =
        // 300.
        int[][] cases = {
                // x, y, angle before, angle after
                {5000, 800, 60, 120}, {540, -5000, 60, 300},
                {0, 800, 120, 60}, {540, -5000, 120, 240},
                {0, 800, 200, 340}, {5000, 800, 300, 240},
        };
        for (int[] c : cases) {
            place(c[0], c[1], c[2]);
            assertTrue(ball.bounceOffWalls());
            assertEquals(c[3], ball.angle);
        }
        // Each of the six wall hits plays the wall sound once, and none of them ends the game.
        assertEquals(6, effects.getResourcePlaybacks(R.raw.snd_wall).size());
        assertEquals(1, Sounds.playState);
        place(540, 800, 200);
        assertFalse(ball.bounceOffWalls());
        assertEquals(200, ball.angle);
        // In a bottom corner the bottom wins and ends the game.
        place(0, Layout.boardHeight, 200);
        assertTrue(ball.bounceOffWalls());
        assertEquals(200, ball.angle);
        assertEquals(0, Sounds.playState);
    }

    @Test
    public void bounceOffTestsEdgeStripsByQuarter() {
        // Each quarter tests only the two edges of the brick that the ball can approach from. 60
        // bounces from the bottom (y 300) or the left (x 100), 120 from the bottom or the right,
        // 200 from the top or the right, and 300 from the top or the left. Any other strip, the
        // centre and a far point all leave the angle as it was.
        Rect brick = new Rect(100, 100, 300, 300);
        int[][] cases = {
                // x, y, angle before, angle after (unchanged when no strip matches)
                {200, 300, 60, 300}, {100, 200, 60, 120}, {300, 200, 60, 60},
                {200, 300, 120, 240}, {300, 200, 120, 60}, {100, 200, 120, 120},
                {200, 100, 200, 160}, {300, 200, 200, 340}, {200, 300, 200, 200},
                {200, 100, 300, 60}, {100, 200, 300, 240}, {200, 200, 300, 300},
                {500, 500, 60, 60},
        };
        for (int[] c : cases) {
            place(c[0], c[1], c[2]);
            // bounceOff reports true exactly when the case expects the angle to change.
            assertEquals(c[2] != c[3], ball.bounceOff(brick));
            assertEquals(c[3], ball.angle);
        }
    }

    @Test
    public void racketAngleFollowsLandingAndIsClamped() {
        // Off-centre landings shift the reflected angle, and the result is clamped to 30 to 150. A
        // landing half a racket to the left turns 60 into 105. 200 reflects to 160 and becomes
        // 150, 340 reflects to 20 and becomes 30, and 170 reflects to 190 and becomes 150.
        Racket racket = Sounds.racket;
        racket.setPosition(540);
        int[][] cases = {
                // x offset from the racket's centre, angle before, angle after
                {0, 300, 60}, {-racket.racketWidth / 2, 300, 105}, {0, 240, 120},
                {0, 200, 150}, {0, 340, 30}, {0, 170, 150},
        };
        for (int[] c : cases) {
            place(540 + c[0], racket.racketY, c[1]);
            assertTrue(ball.bouncePaddle());
            assertEquals(c[2], ball.angle);
        }
        // Far above the racket nothing bounces, and the angle is kept.
        place(540, 800, 300);
        assertFalse(ball.bouncePaddle());
        assertEquals(300, ball.angle);
    }

    @Test
    public void bricksTakeTwoHitsStonesStayCandiesScore() {
        // x is the centre of column 4, and the height of row 2 sits just under the row 1 bricks.
        int x = 4 * Layout.cellWidth + Layout.cellMargin + Layout.cellWidth / 2;
        int below = 2 * Layout.cellHeight;
        place(x, below, 60);
        assertTrue(ball.hitBricks());
        assertEquals(3, Board.cellTypes[1][4]);
        // A hit near the middle of the board plays the brick sound at half right volume.
        assertEquals(0.5f, effects.getResourcePlaybacks(R.raw.snd_brick).get(0).rightVolume, 0f);
        place(x, below, 60);
        assertTrue(ball.hitBricks());
        assertEquals(0, Board.cellTypes[1][4]);
        assertTrue(effects.wasResourcePlayed(R.raw.snd_broken_brick));
        // Type 4 is a stone: it still bounces the ball but keeps its type.
        Board.cellTypes[1][4] = 4;
        place(x, below, 60);
        assertTrue(ball.hitBricks());
        assertEquals(4, Board.cellTypes[1][4]);
        assertTrue(effects.wasResourcePlayed(R.raw.snd_stone));
        // With row 1 column 4 cleared, the ball reaches the candy above it, the score rises to 1,
        // and the toast counts the 8 candies left of 9.
        Board.cellTypes[1][4] = 0;
        place(x, Layout.cellHeight, 60);
        assertTrue(ball.hitBricks());
        assertEquals(0, Board.cellTypes[0][4]);
        assertEquals(1, Sounds.score);
        assertEquals("Got 1 candy. 8 remain", ShadowToast.getTextOfLatestToast());
        // Emptying columns 2 to 8 and taking column 0 leaves only column 1, which tests the plural
        // "candies" and the singular "remains".
        for (int col = 2; col < 9; col++) Board.cellTypes[0][col] = 0;
        place(Layout.cellMargin + Layout.cellWidth / 2, Layout.cellHeight, 60);
        assertTrue(ball.hitBricks());
        assertEquals("Got 2 candies. 1 remains", ShadowToast.getTextOfLatestToast());
        // At height 800 there is no cell to hit, so hitBricks returns false.
        place(x, 800, 60);
        assertFalse(ball.hitBricks());
    }
}
