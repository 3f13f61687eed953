/*
 * A ball view for a brick-breaking game. It keeps its centre in board coordinates, where y grows
 * away from the screen's top, and flips y whenever it draws or tests against screen rectangles.
 * getNextPosition computes a time-scaled step along angle. The bounce methods (bricks, walls,
 * racket) reflect angle and play effects through Sounds.effectPool. Game-wide state is shared
 * through static fields on Sounds and the Board.cellTypes grid: score, playState, difficulty,
 * level, the board layout and the game loop. When a wall ends the game or the last candy is taken,
 * playState is set to 0 and a score or next-level dialog takes over.
 */
package com.talvaro.ball;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import game.brick.Board;
import game.brick.Layout;
import game.brick.Prefs;
import game.brick.Sounds;
import game.brick.Util;
import game.brick.Vector2;

public class Ball extends AppCompatImageView {

    public int centerX, centerY, angle;
    // milliseconds
    public long lastTimeMillis = -1;

    /**
     * Kept for string lookups, preferences and dialogs, which all run after construction.
     */
    public Context context;

    public Ball(Context context) {
        super(context);

        this.context = context;

        // The view is added to the board layout before getLayoutParams is read, because a view
        // only gets layout params once it has a parent; the cast expects that parent to be a
        // RelativeLayout.
        Sounds.boardLayout.addView(this);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
        p.width = Layout.ballDiameter;
        p.height = Layout.racketHeight;
        setLayoutParams(p);

        setImageBitmap(Util.loadScaledBitmap(context, R.raw.ball, Layout.ballDiameter, Layout.racketHeight));

        // The start point is horizontally centred (boardWidth plus paddingLeft, halved) and sits
        // above sliderHeight plus one cell and one racket height; setPosition then clamps it into
        // the board.
        setPosition((Layout.boardWidth + Layout.paddingLeft) / 2, Layout.sliderHeight + Layout.cellHeight + Layout.racketHeight);

        setVisibility(VISIBLE);
    }

    private Rect getScreenRect() {
        // Screen-space box, y flipped. For example, boardHeight 1000, centerY 100, racketHeight 20
        // and cellMargin 10 give top 885 and bottom 905; the box height is racketHeight, not
        // ballDiameter.
        return new Rect(centerX - Layout.ballDiameter / 2, Layout.boardHeight - centerY - Layout.racketHeight / 2 - Layout.cellMargin / 2,
                centerX + Layout.ballDiameter / 2, Layout.boardHeight - centerY + Layout.racketHeight / 2 - Layout.cellMargin / 2);
    }

    private Rect getBoardRect() {
        // Unflipped box in board coordinates, used only by the wall checks.
        return new Rect(centerX - Layout.ballDiameter / 2, centerY - Layout.racketHeight / 2,
                centerX + Layout.ballDiameter / 2, centerY + Layout.racketHeight / 2);
    }

    /**
     * Reflects angle off rectangle b (screen coordinates) when the ball's screen box overlaps it.
     * It returns false, leaving angle as is, when there is no overlap or when none of the chosen
     * edges is touched.
     */
    public boolean bounceOff(Rect b) {

        Rect a = getScreenRect();

        if (!Rect.intersects(a, b)) return false;

        // The quadrant picks which two edges of b can be struck. A horizontal edge maps angle to
        // 360 - angle (60 becomes 300). A vertical edge maps it to 180 - angle in the first
        // half-turn (60 becomes 120) and to 540 - angle past 180 (200 becomes 340), so the result
        // stays within 0 to 360.
        if (angle > 0 && angle <= 90) {
            // Thin strip along b's bottom edge.
            if (Rect.intersects(a, new Rect(b.left, b.bottom, b.right, b.bottom - 1))) {
                angle = 360 - angle;
                return true;
            } else if (Rect.intersects(a, new Rect(b.left, b.top, b.left + 1, b.bottom))) {
                angle = 180 - angle;
                return true;
            }
        } else if (angle > 90 && angle <= 180) {
            if (Rect.intersects(a, new Rect(b.left, b.bottom, b.right, b.bottom - 1))) {
                angle = 360 - angle;
                return true;
            } else if (Rect.intersects(a, new Rect(b.right - 1, b.top, b.right, b.bottom))) {
                angle = 180 - angle;
                return true;
            }
        } else if (angle > 180 && angle <= 270) {
            if (Rect.intersects(a, new Rect(b.left, b.top, b.right, b.top + 1))) {
                angle = 360 - angle;
                return true;
            } else if (Rect.intersects(a, new Rect(b.right - 1, b.top, b.right, b.bottom))) {
                angle = 540 - angle;
                return true;
            }
        } else {
            if (Rect.intersects(a, new Rect(b.left, b.top, b.right, b.top + 1))) {
                angle = 360 - angle;
                return true;
            } else if (Rect.intersects(a, new Rect(b.left, b.top, b.left + 1, b.bottom))) {
                angle = 540 - angle;
                return true;
            }
        }

        return false;
    }


    public final void showScoreDialog(int score) {
        AlertDialog.Builder dialog;

        // The Material alert theme is used from API 21 on; older devices get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(context);
        }

        String message = context.getString(R.string.your_score) + ": " + score + "\n";
        // Difficulties 1 to 4 map to the same preference keys that saveScore writes, and
        // bounceOffWalls saves before calling this, so the value is loaded after the save.
        int bestScore = 0;

        // A difficulty outside 1 to 4 leaves bestScore at 0.
        switch (Sounds.difficulty) {
            case 1:
                bestScore = Prefs.loadBestScore(context, "score_play_easy");
                break;
            case 2:
                bestScore = Prefs.loadBestScore(context, "score_play_medium");
                break;
            case 3:
                bestScore = Prefs.loadBestScore(context, "score_play_hard");
                break;
            case 4:
                bestScore = Prefs.loadBestScore(context, "score_play_pro");
                break;
        }

        message = message + context.getString(R.string.your_best_score) + ": " + bestScore;

        dialog.setTitle(context.getString(R.string.score))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    // Yes is the only button; it sends the activity back, then dismisses the
                    // dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        Sounds.activity.onBackPressed();

                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    public void startGameLoop() {
        // The loop is started only when it is neither running nor paused, so repeated calls do not
        // start it twice and a paused loop is left for other code to resume.
        if (!Sounds.gameLoop.isRunning() && !Sounds.gameLoop.isPaused()) {
            Sounds.gameLoop.start();
        }
    }

    /**
     * Returns false when the ball touches none of the two walls its quadrant can reach. Otherwise
     * it returns true after either reflecting angle or, on the low-y edge, ending the game, which
     * leaves angle unchanged.
     */
    public boolean bounceOffWalls() {
        //Hit wall
        if (angle > 0 && angle <= 90) {
            // The two middle arguments to play differ by wall: 1,1 for one edge, and 0,1 or 1,0
            // for the others.
            int answer = checkBottomOrRightWall();

            if (answer == -1) return false;

            // bottomWall is what checkBottomOrRightWall returns for the high-y edge.
            if (answer == Sounds.bottomWall) {
                Sounds.effectPool.play(Sounds.wallSoundId, 1, 1, 1, 0, 1f);
                angle = 360 - angle;
            } else {
                Sounds.effectPool.play(Sounds.wallSoundId, 0, 1, 1, 0, 1f);
                angle = 180 - angle;
            }
        } else if (angle > 90 && angle <= 180) {
            int answer = checkBottomOrLeftWall();

            if (answer == -1) return false;

            if (answer == Sounds.bottomWall) {
                Sounds.effectPool.play(Sounds.wallSoundId, 0, 1, 1, 0, 1f);
                angle = 360 - angle;
            } else {
                Sounds.effectPool.play(Sounds.wallSoundId, 1, 0, 1, 0, 1f);
                angle = 180 - angle;
            }
        } else if (angle > 180 && angle <= 270) {
            int answer = checkTopOrLeftWall();

            if (answer == -1) return false;

            if (answer == Sounds.leftWall) {
                Sounds.effectPool.play(Sounds.wallSoundId, 1, 0, 1, 0, 1f);
                // Same as 540 - angle, e.g. 200 becomes 340, matching the vertical-edge rule in
                // bounceOff.
                angle = 360 - angle + 180;
            } else {
                // Any answer other than leftWall is the low-y edge, which ends the game and
                // leaves the angle unchanged.
                Sounds.effectPool.play(Sounds.endgameSoundId, 1, 1, 1, 0, 1f);
                Sounds.playState = 0;

                // Saved before the dialog so that the dialog's best-score lookup sees it.
                saveScore(Sounds.score);
                showScoreDialog(Sounds.score);
            }

        } else {
            int answer = checkTopOrRightWall();

            if (answer == -1) return false;

            if (answer == Sounds.topWall) {
                Sounds.effectPool.play(Sounds.endgameSoundId, 1, 1, 1, 0, 1f);
                Sounds.playState = 0;

                saveScore(Sounds.score);
                showScoreDialog(Sounds.score);
            } else {
                Sounds.effectPool.play(Sounds.wallSoundId, 0, 1, 1, 0, 1f);
                angle = 360 - angle + 180;
            }
        }

        return true;
    }

    /**
     * The top edge is tested first, so in a corner the game-ending top result wins over leftWall;
     * -1 means neither edge is reached.
     */
    public final int checkTopOrLeftWall() {
        Rect r = getBoardRect();
        if (r.top <= Layout.cellMargin) return Sounds.topWall;
        if (r.left <= Layout.cellMargin) return Sounds.leftWall;

        return -1;
    }

    public final int checkTopOrRightWall() {
        Rect r = getBoardRect();
        if (r.top <= Layout.cellMargin) return Sounds.topWall;
        else if (r.right >= Layout.boardWidth - Layout.cellMargin) return Sounds.rightWall;

        return -1;
    }

    /**
     * Scans a fixed 20 by 9 grid row by row and handles only the first brick the ball bounces off,
     * returning true at once. Any further overlaps wait for a later call.
     */
    public boolean hitBricks() {

        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 9; col++) {

                // Cell rectangles are built from the column with a cellMargin offset and from the
                // row with none, and are compared against the ball's screen box inside bounceOff.
                int a = col * Layout.cellWidth + Layout.cellMargin;
                int b = row * Layout.cellHeight;

                Rect r = new Rect(a, b, a + Layout.cellWidth,
                        b + Layout.cellHeight);

                // pan runs from 0 at column 0 to 1 at column 8 and feeds the two middle play
                // arguments as 1 - pan and pan; column 2, for example, gives 0.75 and 0.25.
                float pan = col * 1f / 8f;

                // cell types: 0 empty, 1 candy brick, 2 and 3 breakable brick stages, 4 unbreakable
                switch (Board.cellTypes[row][col]) {
                    case 0:
                        break;

                    // Unbreakable bricks only bounce the ball; their type never changes.
                    case 4:
                        if (bounceOff(r)) {
                            Sounds.effectPool.play(Sounds.stoneSoundId, 1f - pan, pan, 1, 0, 1f);
                            return true;
                        }

                        break;

                    case 2:
                        if (bounceOff(r)) {
                            Sounds.effectPool.play(Sounds.brickSoundId, 1f - pan, pan, 1, 0, 1f);

                            // Each hit that changes a cell type re-renders the whole board into
                            // the layout background so the change shows.
                            Board.cellTypes[row][col] = 3;
                            Sounds.boardLayout.setBackground(new BitmapDrawable(getResources(), Board.render()));

                            return true;
                        }

                        break;

                    case 3:
                        if (bounceOff(r)) {
                            Sounds.effectPool.play(Sounds.brokenBrickSoundId, 1f - pan, pan, 1, 0, 1f);

                            Board.cellTypes[row][col] = 0;
                            Sounds.boardLayout.setBackground(new BitmapDrawable(getResources(), Board.render()));

                            return true;
                        }

                        break;

                    case 1:
                        if (bounceOff(r)) {
                            Sounds.effectPool.play(Sounds.earnSoundId, 1f - pan, pan, 1, 0, 1f);

                            Board.cellTypes[row][col] = 0;
                            Sounds.boardLayout.setBackground(new BitmapDrawable(getResources(), Board.render()));

                            // The score counts candies, and it is saved when the game ends.
                            Sounds.score += 1;
                            int remainingCandies = Board.countCandies();

                            String message;

                            // When Board.countCandies() reaches 0, the next-level dialog is shown
                            // instead of a toast.
                            if (remainingCandies == 0) {
                                Sounds.playState = 0;
                                showNextLevelDialog();
                            } else {
                                // Singular "candy" only when the score is exactly 1.
                                if (Sounds.score == 1) {
                                    message = context.getString(R.string.got) + " " + Sounds.score + " " + context.getString(R.string.candy);
                                } else {
                                    message = context.getString(R.string.got) + " " + Sounds.score + " " + context.getString(R.string.candies);
                                }

                                // 3 left gives "remain", while 1 left gives "remains".
                                if (remainingCandies > 1) {
                                    message = message + ". " + remainingCandies + " " + context.getString(R.string.remain);
                                } else {
                                    message = message + ". " + remainingCandies + " " + context.getString(R.string.remains);
                                }

                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }

                            return true;
                        }

                        break;
                }
            }
        }
        return false;
    }

    public int getColumn() {
        // Integer division of the board-space centre, e.g. centerX 250 and cellWidth 100 give
        // column 2.
        return centerX / Layout.cellWidth;
    }

    /**
     * Returns the next centre without moving the ball; centerX and centerY stay unchanged until
     * setPosition is called.
     */
    public Vector2 getNextPosition() {
        Vector2 v = new Vector2(centerX, centerY);

        // After a reset (-1) there is no elapsed time to measure yet, so this step uses exactly
        // ballSpeed and starts timing.
        if (lastTimeMillis == -1) {
            lastTimeMillis = System.currentTimeMillis();
            return Vector2.offsetPoint(v, Layout.ballSpeed, Math.toRadians(angle));
        }

        long timeSinceUpdate = System.currentTimeMillis() - lastTimeMillis;
        lastTimeMillis = System.currentTimeMillis();

        // The step scales with elapsed time. For example, ballSpeed 10, 32 ms elapsed and
        // tickMillis 16 give 20.
        return Vector2.offsetPoint(v, (Layout.ballSpeed * timeSinceUpdate) / Sounds.tickMillis, Math.toRadians(angle));
    }

    public int getRow() {
        // Integer division of centerY, which is measured in board coordinates.
        return centerY / Layout.cellHeight;
    }

    /*
     * returns true if the pad is hit; the new angle depends on how far from
     * the pad's center the ball lands and is kept between 30 and 150 degrees
     */
    public boolean bouncePaddle() {
        Rect b = getScreenRect();
        Rect a = Sounds.racket.getRect();

        if (!Rect.intersects(
                b, a)) return false;

        // Both centres are screen x values, so fraction is positive when the ball lands left of
        // the pad's centre.
        int centerBall = b.left + (b.right - b.left) / 2;
        int centerPad = a.left + (a.right - a.left) / 2;

        // For example, pad width 200, pad centre 500 and ball centre 450 give 50 * 0.3 / 200 =
        // 0.075.
        float fraction = (centerPad - centerBall) * 0.3f / a.width();

        if (angle > 270 && angle <= 360) {
            // With fraction 0.075 and angle 300: round(300 * 0.925) = 278, so angle becomes 82. A
            // centred hit (fraction 0) turns 300 into 60.
            angle = 360 - Math.round(angle * (1F - fraction));
        } else if (angle > 180 && angle <= 270) {
            // A centred hit at 200 gives 160, which the clamp below lowers to 150.
            angle = 360 - Math.round(angle * (1F - fraction));
        }

        // Angles outside 181 to 360 are not recomputed above and are only clamped here.
        if (angle > 150) angle = 150;
        if (angle < 30) angle = 30;

        Sounds.effectPool.play(Sounds.racketSoundId, 1, 1, 1, 0, 1f);

        return true;
    }

    public void resetTimer() {
        // The next getNextPosition then takes a fixed ballSpeed step, so a long gap since the last
        // call is not turned into one large step.
        lastTimeMillis = -1;
    }

    public final int checkBottomOrLeftWall() {
        Rect r = getBoardRect();

        // The bottom edge is tested first, so in a corner it wins over leftWall.
        if (r.bottom >= Layout.boardHeight - Layout.cellMargin) return Sounds.bottomWall;
        else if (r.left <= Layout.cellMargin) return Sounds.leftWall;

        return -1;
    }

    public final int checkBottomOrRightWall() {
        Rect r = getBoardRect();

        // The bottom edge is tested first, so in a corner the result is bottomWall and the angle
        // becomes 360 - angle.
        if (r.bottom >= Layout.boardHeight - Layout.cellMargin) return Sounds.bottomWall;
        else if (r.right >= Layout.boardWidth - Layout.cellMargin) return Sounds.rightWall;

        return -1;
    }

    public void setAngle(int n) {
        angle = n;
    }

    /**
     * Shows the level number. Yes starts the next level at the same difficulty, and No leaves
     * through onBackPressed.
     */
    public final void showNextLevelDialog() {
        AlertDialog.Builder dialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder(context);
        }

        // Shows the current level; the increment happens only when Yes is pressed.
        String message = context.getString(R.string.next_level, Sounds.level);

        dialog.setTitle(context.getString(R.string.score))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // The level number is incremented before startGame reads it.
                        Sounds.level += 1;
                        Sounds.activity.startGame(Sounds.difficulty, Sounds.level);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Sounds.activity.onBackPressed();

                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    public void setPosition(int x, int y) {
        // Clamps the centre so the ball stays inside the margins. For example, ballDiameter 20 and
        // cellMargin 10 give a minimum x of 20. The upper y limit uses racketHeight / 2, while the
        // lower y limit uses ballDiameter / 2.
        if (x < Layout.ballDiameter / 2 + Layout.cellMargin)
            x = Layout.ballDiameter / 2 + Layout.cellMargin;
        if (x > Layout.boardWidth - Layout.ballDiameter / 2 - Layout.cellMargin)
            x = Layout.boardWidth - Layout.ballDiameter / 2 - Layout.cellMargin;
        if (y < Layout.ballDiameter / 2 + Layout.cellMargin)
            y = Layout.ballDiameter / 2 + Layout.cellMargin;
        if (y > Layout.boardHeight - Layout.racketHeight / 2 - Layout.cellMargin)
            y = Layout.boardHeight - Layout.racketHeight / 2 - Layout.cellMargin;

        centerX = x;
        centerY = y;

        // setX takes the left edge, so half the diameter is subtracted from the centre.
        setX(centerX - Layout.ballDiameter / 2);
        // Flips y, using the same shift as getScreenRect.
        setY(Layout.boardHeight - centerY - Layout.racketHeight / 2 - Layout.cellMargin / 2);
    }

    /**
     * A difficulty outside 1 to 4 saves nothing.
     */
    public final void saveScore(int score) {
        // These keys are the ones showScoreDialog loads for each difficulty.
        switch (Sounds.difficulty) {
            case 1:
                Prefs.saveBestScore(context, "score_play_easy", score);
                break;
            case 2:
                Prefs.saveBestScore(context, "score_play_medium", score);
                break;
            case 3:
                Prefs.saveBestScore(context, "score_play_hard", score);
                break;
            case 4:
                Prefs.saveBestScore(context, "score_play_pro", score);
                break;
        }
    }
}
