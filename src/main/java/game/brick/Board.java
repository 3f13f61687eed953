package game.brick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.talvaro.ball.R;

/**
 * Board of bricks and candies, and its rendering.
 * Cell types: 0 empty, 1 candy, 2 brick, 3 broken brick, 4 stone.
 */

public class Board {
    /**
     * Matrix to describe the type of every cell (rows X columns)
     */
    public static int[][] cellTypes = new int[20][9];
    // Candy color index of every cell
    public static int[][] cellColors = new int[20][9];

    // Candy images, one per color
    public static Bitmap[] candyBitmaps;
    public static Bitmap brickBitmap;
    public static Bitmap brokenBrickBitmap;
    public static Bitmap stoneBitmap;

    /**
     * Helper function to init next level board.
     *
     * @param fillRows How many rows we want to initialize.
     */
    public static void generateLevel(int fillRows) {
        // Initialize rows to be filled
        for (int row = 0; row < fillRows; row++) {
            for (int col = 0; col < 9; col++) {
                cellTypes[row][col] = 1;
                // Colors run from 0 to 3 inclusive, one for each entry of candyBitmaps.
                cellColors[row][col] = Util.randomInt(3);
            }
        }

        // Row of bricks under the candies
        for (int col = 0; col < 9; col++) {
            // fillRows must be 0 to 19, since this row is indexed directly.
            cellTypes[fillRows][col] = 2;
        }

        // Initialize stones
        if (fillRows > 3) {
            // Both picks may land on the same column, leaving only one stone.
            for (int i = 0; i < 2; i++) {
                // Columns 1..7, never the edge columns
                cellTypes[fillRows][Util.randomInt(6) + 1] = 4;
            }
        }

        // Clear the rows below
        for (int row = fillRows + 1; row < 20; row++)
            for (int col = 0; col < 9; col++)
                cellTypes[row][col] = 0;

    }

    /**
     * @return How many candy cells are left
     */
    public static int countCandies() {
        // Counts only candy cells (type 1). Bricks, broken bricks and stones are not counted.
        int counter = 0;
        for (int row = 0; row < 20; row++)
            for (int col = 0; col < 9; col++)
                if (cellTypes[row][col] == 1)
                    counter++;

        return counter;
    }

    /**
     * Sizes are read from Layout, so computeLayout must run first. A zero cell size makes the
     * scaling throw.
     */
    public static void loadBitmaps(Context context) {
        candyBitmaps = new Bitmap[4];

        // Candy picture
        candyBitmaps[0] = Util.loadScaledBitmap(context, R.raw.blue_candy, Layout.cellWidth, Layout.cellHeight);
        candyBitmaps[1] = Util.loadScaledBitmap(context, R.raw.dark_blue_candy, Layout.cellWidth, Layout.cellHeight);
        candyBitmaps[2] = Util.loadScaledBitmap(context, R.raw.yello_candy, Layout.cellWidth, Layout.cellHeight);
        candyBitmaps[3] = Util.loadScaledBitmap(context, R.raw.orange_candy, Layout.cellWidth, Layout.cellHeight);

        brickBitmap = Util.loadScaledBitmap(context, R.raw.brick, Layout.cellWidth, Layout.cellHeight);
        brokenBrickBitmap = Util.loadScaledBitmap(context, R.raw.broken_brick, Layout.cellWidth, Layout.cellHeight);
        stoneBitmap = Util.loadScaledBitmap(context, R.raw.stone, Layout.cellWidth, Layout.cellHeight);
    }

    /**
     * Create a matrix image according to current set up.
     *
     * @return Bitmap, which should be drawn on the canvas.
     */
    public static Bitmap render() {
        // The config comes from brickBitmap, so loadBitmaps must have run first. Each call
        // allocates a new bitmap for the caller.
        Bitmap board = Bitmap.createBitmap(Layout.boardWidth, Layout.boardHeight, Board.brickBitmap.getConfig());
        Canvas boardCanvas = new Canvas(board);

        int left = 0, top = 0;

        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 9; col++) {
                // Find out the position of cell
                left = col * Layout.cellWidth + Layout.cellMargin;
                // Rows start at the top with no margin, while columns start after cellMargin.
                top = row * Layout.cellHeight;

                // Draw the cell by its type
                switch (cellTypes[row][col]) {
                    case 2:
                        boardCanvas.drawBitmap(brickBitmap, left, top, null);
                        break;
                    case 1:
                        int candyIndex = cellColors[row][col];
                        boardCanvas.drawBitmap(candyBitmaps[candyIndex], left, top, null);
                        break;
                    case 3:
                        boardCanvas.drawBitmap(brokenBrickBitmap, left, top, null);

                        break;
                    case 4:
                        boardCanvas.drawBitmap(stoneBitmap, left, top, null);

                        break;
                    // Empty cells (0) and any unknown type draw nothing.
                    default:
                        break;
                }
            }
        }

        // Draw border
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 165, 0));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        boardCanvas.drawRect(0, 0, Layout.boardWidth, Layout.boardHeight, paint);
        return board;
    }


}
