// Stand-in for the charting library that is not served here, written from its callers.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear
    }
}
