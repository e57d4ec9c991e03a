// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.c;

/** One point of a data set. */
public class i {

    private final float x;
    private final float y;

    public i(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
