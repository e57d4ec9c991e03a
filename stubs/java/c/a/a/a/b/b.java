// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.b;

/** Base of the chart's parts: an enabled flag and a text colour. */
public class b {

    private boolean enabled = true;
    private int textColor = 0xFF000000;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void h(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
