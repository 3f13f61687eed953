package game.brick;

import android.content.Context;
import android.util.TypedValue;

// Computes all the remaining geometry
// The unit size is based on millimeters
public class Layout {

    public static int minSide, maxSide;
    // Game dimensions
    public static int boardWidth, boardHeight;
    // Outside paddings
    public static int paddingLeft, paddingRight, topInset, bottomInset;
    // Default unit size
    public static int unitSize;
    // Default unit size without tuning
    public static int defaultUnit;
    public static int cellWidth;
    public static int cellHeight;
    public static int cellMargin;

    public static int ballDiameter;
    public static int ballSpeed;

    public static int racketWidth, racketHeight;
    public static int sliderHeight;

    public Layout(){}

    /**
     * minSide is always the shorter side, whatever the orientation.
     */
    public static void computeLayout(Context context, int width, int height){
        if(height > width){
            minSide = width;
            maxSide = height;
        }else{
            minSide = height;
            maxSide = width;
        }

        // Ten millimetres in pixels for this display. At 480 dpi, 10 mm gives 189.
        unitSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10.0F, context.getResources().getDisplayMetrics()));
        defaultUnit = unitSize;

        // Top inset is an eighth of the longer side
        topInset = maxSide / 8;

        // At bottom
        bottomInset = 0;



        paddingLeft = 0;
        paddingRight = 0;

        cellMargin = unitSize / 10;

        boardWidth = minSide - paddingLeft - paddingRight;
        boardHeight = maxSide - topInset - bottomInset;

        ballDiameter = Math.round( unitSize / 3.33f);
        racketHeight = Math.round( unitSize / 3.33f);

        // Nine columns fit between the two margins. A 1080 board with margin 18 gives (1080 - 36)
        // / 9 = 116.
        cellWidth = (boardWidth - cellMargin * 2) / 9;
        // Row height is taken from the width, so 1080 gives rows of 54.
        cellHeight = boardWidth / 20;

        // Reading Sounds.tickMillis initializes Sounds and its pools. Integer division: 189 * 10
        // / 1000 = 1.
        ballSpeed = unitSize * 1 * Sounds.tickMillis / 1000;

        racketWidth = unitSize / 5;

        sliderHeight = defaultUnit;
    }

}
