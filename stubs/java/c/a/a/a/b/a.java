// Stand-in for the charting library that is not served here, written from its callers.
package c.a.a.a.b;

/** Members shared by the X and Y axes: range and label count. */
public class a extends b {

    private float min;
    private float max;
    private int labelCount = 6;

    public void D(float min) {
        this.min = min;
    }

    public void C(float max) {
        this.max = max;
    }

    public void L(int labelCount) {
        this.labelCount = labelCount;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
