// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.b;

import c.a.a.a.d.e;

/** X axis. Position, granularity and grid settings are accepted and ignored. */
public class h extends a {

    /** Position of the axis. */
    public enum a {
        BOTTOM
    }

    private e formatter;

    public void T(a position) {
    }

    public void I(boolean value) {
    }

    public void H(float granularity) {
    }

    public void F(boolean drawGridLines) {
    }

    public void P(e formatter) {
        this.formatter = formatter;
    }

    public e getFormatter() {
        return formatter;
    }
}
