// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.c;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Line data set. Only the entries, label, axis dependency, line colour and width are kept; the
 * other settings are accepted and ignored.
 */
public class k {

    /** Line drawing mode. */
    public enum a {
        CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private final List<i> entries;
    private final String label;
    private c.a.a.a.b.i.a axisDependency = c.a.a.a.b.i.a.LEFT;
    private int color = 0xFF000000;
    private float lineWidth = 1f;

    public k(List<i> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<i> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void k0(c.a.a.a.b.i.a axisDependency) {
        this.axisDependency = axisDependency;
    }

    public c.a.a.a.b.i.a getAxisDependency() {
        return axisDependency;
    }

    public void v0(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void x0(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void n0(boolean value) {
    }

    public void w0(boolean value) {
    }

    public void F0(boolean value) {
    }

    public void E0(float value) {
    }

    public void m0(boolean value) {
    }

    public void o0(int color) {
    }

    public void D0(int color) {
    }

    public void G0(a mode) {
    }

    public void B0(float value) {
    }

    public void l0(int color) {
    }

    public void y0(boolean drawFilled) {
    }

    public void A0(Drawable fill) {
    }

    public void z0(int fillColor) {
    }
}
