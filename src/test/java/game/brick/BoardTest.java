/*
 * Checks the static level generator without an activity: which rows a level number fills, the
 * random placement of stones over many runs, and that countCandies counts only candy cells.
 * Board's arrays are shared statics, so each test begins by generating a level.
 */
package game.brick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BoardTest {

    @Test
    public void generateLevelFillsCandyRowsBricksUnderAndClearsBelow() {
        // Filling every cell with 3 first shows that generation overwrites stale cells in every
        // row, including those below the level.
        for (int[] row : Board.cellTypes) Arrays.fill(row, 3);
        Board.generateLevel(2);
        for (int col = 0; col < 9; col++) {
            assertEquals(1, Board.cellTypes[0][col]);
            assertEquals(1, Board.cellTypes[1][col]);
            // Candy cells take a colour from 0 to 3.
            assertTrue(Board.cellColors[1][col] >= 0 && Board.cellColors[1][col] <= 3);
            assertEquals(2, Board.cellTypes[2][col]);
            for (int row = 3; row < 20; row++) assertEquals(0, Board.cellTypes[row][col]);
        }
        assertEquals(18, Board.countCandies());
    }

    @Test
    public void stonesOnlyFromFourRowsAndNeverAtTheEdges() {
        Board.generateLevel(3);
        for (int col = 0; col < 9; col++) assertEquals(2, Board.cellTypes[3][col]);
        // Stones are random, so 200 runs exercise their placement: level 4's brick row holds one
        // or two stones and never one in column 0 or 8, while its four candy rows count 36.
        for (int run = 0; run < 200; run++) {
            Board.generateLevel(4);
            int stones = 0;
            for (int col = 0; col < 9; col++) if (Board.cellTypes[4][col] == 4) stones++;
            assertTrue(stones == 1 || stones == 2);
            assertEquals(2, Board.cellTypes[4][0]);
            assertEquals(2, Board.cellTypes[4][8]);
            // Stones, bricks and broken bricks are not counted as candies.
            assertEquals(36, Board.countCandies());
        }
    }
}
