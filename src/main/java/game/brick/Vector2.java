package game.brick;

/**
 * A 2D point in screen coordinates.
 * offsetPoint shifts a point by a length along an angle.
 */

public class Vector2 {
    public float posX;
    public float posY;

    public Vector2(float x, float y) {
        posX = x;
        posY = y;
    }

    public Vector2(double x, double y) {
        posX = (float) x;
        posY = (float) y;
    }

    /**
     * The angle is in radians. Angle 0 and length 10 from (5, 5) gives (15, 5).
     */
    public static Vector2 offsetPoint(Vector2 point, float length, double angle) {
        double offsetX = length * Math.cos(angle) + point.posX;
        double offsetY = length * Math.sin(angle) + point.posY;

        return new Vector2(offsetX, offsetY);
    }

}
