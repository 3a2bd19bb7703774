/*
 * Computes a start delay for each view in a transition so that views animate in a staggered wave
 * measured from one edge of the scene root. getStartDelay picks the view's start or end position
 * and finds the scene root's on-screen bounds and centre point, which is the epicenter when one is
 * set. getDistance measures from the chosen side, and getSideLength divides that by the root's
 * width or height to get a fraction of the transition duration. setSide selects the edge; start
 * and end gravities are resolved against the layout direction inside getDistance.
 */
package androidx.transition;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import support.core.view.ViewCompat;

public class SidePropagation extends VisibilityPropagation {
    /**
     * Divides the scaled duration, so a larger value shrinks every delay proportionally.
     */
    private float propagationSpeed = 3.0F;
    /**
     * Any value other than the left, right, top, bottom, start or end gravity makes getDistance
     * return 0, so every view gets no delay.
     */
    private int side = Gravity.BOTTOM;

    public void setSide(int side) {
        this.side = side;
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues, TransitionValues endValues) {
        int directionMultiplier = 1;
        if (startValues == null && endValues == null) {
            return 0L;
        } else {
            TransitionValues positionValues = startValues;
            Rect epicenter = transition.getEpicenter();
            // Appearing views use the end position, all others the start position.
            if (endValues != null && this.getViewVisibility(startValues) != 0) {
                positionValues = endValues;
            } else {
                // Views that are not appearing, meaning views that were visible at the start or
                // have no end values, get negated delays, which reverses the order of the wave.
                directionMultiplier = -1;
            }

            int viewCenterX = this.getViewX(positionValues);
            int viewCenterY = this.getViewY(positionValues);
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            // The bounds are in screen coordinates and include the root's current translation,
            // matching the coordinate space of getViewX and getViewY.
            int left = loc[0] + Math.round(sceneRoot.getTranslationX());
            int top = loc[1] + Math.round(sceneRoot.getTranslationY());
            int right = left + sceneRoot.getWidth();
            int bottom = top + sceneRoot.getHeight();
            int sceneRootCenterX;
            int sceneRootCenterY;
            if (epicenter != null) {
                sceneRootCenterX = epicenter.centerX();
                sceneRootCenterY = epicenter.centerY();
            } else {
                sceneRootCenterX = (left + right) / 2;
                sceneRootCenterY = (top + bottom) / 2;
            }

            // Example: the side is bottom, the root spans top 0 to bottom 1000 at height 1000, and
            // a view is centred horizontally with centre y 500; the distance is 500 + 0, so the
            // fraction is 0.5.
            float distance = (float) this.getDistance(sceneRoot, viewCenterX, viewCenterY, sceneRootCenterX, sceneRootCenterY, left, top, right, bottom) / (float) this.getSideLength(sceneRoot);
            long duration = transition.getDuration();
            if (duration < 0L) {
                // A negative duration means none was set, so 300 ms is used as the base.
                duration = 300L;
            }

            // Continuing the example with duration 300 and speed 3: 300 / 3 * 0.5 = 50 ms for an
            // appearing view and -50 ms otherwise.
            return Math.round((float) (directionMultiplier * duration) / this.propagationSpeed * distance);
        }
    }

    private int getDistance(View view, int viewCenterX, int viewCenterY, int sceneRootCenterX, int sceneRootCenterY, int left, int top, int right, int bottom) {
        int side = this.side;
        // 8388611 and 8388613 are Gravity.START and Gravity.END; layout direction 1 is
        // right-to-left, so START becomes RIGHT (5) there and LEFT (3) otherwise, and END the
        // reverse.
        if (side == 8388611) {
            side = ViewCompat.getLayoutDirection(view) == 1 ? 5 : 3;
        } else if (side == 8388613) {
            side = ViewCompat.getLayoutDirection(view) == 1 ? 3 : 5;
        }

        switch (side) {
            // Each case measures the distance from the edge opposite the chosen side, plus the
            // perpendicular offset from the centre point, so views near that opposite edge and
            // near the centre line get the smallest distance.
            case 3:
                return right - viewCenterX + Math.abs(sceneRootCenterY - viewCenterY);
            case 5:
                return viewCenterX - left + Math.abs(sceneRootCenterY - viewCenterY);
            case 48:
                return bottom - viewCenterY + Math.abs(sceneRootCenterX - viewCenterX);
            case 80:
                return viewCenterY - top + Math.abs(sceneRootCenterX - viewCenterX);
            default:
                return 0;
        }
    }

    private int getSideLength(ViewGroup sceneRoot) {
        int side = this.side;
        // Horizontal sides, including start and end, normalise by the root's width; top, bottom
        // and any other value use its height.
        return side != 3 && side != 5 && side != 8388611 && side != 8388613 ? sceneRoot.getHeight() : sceneRoot.getWidth();
    }
}
