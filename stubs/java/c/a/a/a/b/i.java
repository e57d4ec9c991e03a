// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.b;

/** Y axis. Settings other than range, label count, colour and enabled flag are ignored. */
public class i extends a {

    /** Which Y axis a data set is plotted against. */
    public enum a {
        LEFT, RIGHT
    }

    public void K(float value) {
    }

    public void E(boolean value) {
    }

    public void G(boolean value) {
    }

    public void J(int color) {
    }

    public void M(int labelCount, boolean force) {
        L(labelCount);
    }
}
