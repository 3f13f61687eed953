/*
 * Shows the player's racket as an image that adds itself to the board layout, sized multiplier
 * cells wide and one cell high, at a fixed height above the bottom inset and slider. positionX
 * holds the racket centre: setPosition clamps it and moves the view, and getRect builds the hit
 * box from that centre and racketY.
 */
package com.talvaro.ball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import game.brick.Layout;
import game.brick.Sounds;
import game.brick.Util;

public class Racket extends AppCompatImageView {
    public int positionX;
    public int racketWidth;
    public int racketY;

    /**
     * Sounds.boardLayout must already be set, since the view adds itself there and then casts its
     * layout params to RelativeLayout params.
     */
    public Racket(Context context, float multiplier) {
        super(context);
        Sounds.boardLayout.addView(this);
        racketWidth = Math.round(Layout.cellWidth * multiplier);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.width = racketWidth;
        params.height = Layout.cellHeight;
        this.setLayoutParams(params);
        Bitmap bitmap = Util.loadScaledBitmap(context, R.raw.racket, racketWidth, Layout.cellHeight);
        this.setImageBitmap(bitmap);
        // racketY is the vertical centre, so the view's top sits half a cell higher.
        this.racketY = Layout.boardHeight - Layout.bottomInset - Layout.sliderHeight - Layout.cellHeight / 2;
        this.setY(racketY - Layout.cellHeight / 2);
        this.setPosition(Layout.boardWidth / 2);
        this.setVisibility(VISIBLE);
    }

    /**
     * Example: positionX 300, racketWidth 100, racketY 1000 and cellHeight 40 give the rect 250,
     * 980, 350, 1020; unlike the view's x, it leaves out paddingLeft.
     */
    public Rect getRect() {
        return new Rect(
                positionX - racketWidth / 2,
                racketY - Layout.cellHeight / 2,
                positionX + racketWidth / 2,
                racketY + Layout.cellHeight / 2);
    }

    public void setPosition(int x) {
        // Clamp the racket centre so the racket stays on the board
        positionX = x < racketWidth / 2 ? racketWidth / 2 : x;
        positionX = positionX > Layout.boardWidth - racketWidth / 2 ?
                Layout.boardWidth - racketWidth / 2 : positionX;
        this.setX(positionX - racketWidth / 2 + Layout.paddingLeft);
    }
}
