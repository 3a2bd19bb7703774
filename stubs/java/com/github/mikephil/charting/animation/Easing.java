// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): the easing
// option that the app's fund-flow charts animate with. Only the members the app calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        /** Quadratic ease-in for the first half of the run, ease-out for the second. */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float u = 1f - t;
            return 1f - 2f * u * u;
        }
    }
}
