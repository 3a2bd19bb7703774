/*
 * Converts between fling velocity and fling distance with a spline deceleration model. The model
 * is tuned by the system scroll friction and a physical coefficient derived from screen density.
 * getFlingDistance maps a velocity in pixels per second to a distance in pixels. getFlingVelocity
 * is its inverse: its argument is treated as a distance and raised to the power (D − 1) / D, which
 * undoes the distance formula's power D / (D − 1).
 */
package app.util;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingPhysics {
    private static final float SCROLL_FRICTION = ViewConfiguration.getScrollFriction();
    /**
     * ln(0.78) / ln(0.9), about 2.358, which is the exponent D in the distance formula.
     */
    private static final float DECELERATION_RATE = (float) (Math.log(0.78D) / Math.log(0.9D));
    private static final float INFLEXION = 0.35F;

    private static double getSplineFlingDuration(Context context, double velocity) {
        double l = Math.log(velocity / (double) (SCROLL_FRICTION * getPhysicalCoefficient(context)));
        return (DECELERATION_RATE - 1.0) * l / DECELERATION_RATE;
    }

    public static int getFlingVelocity(Context context, double duration) {
        // The power form is computed as exp of a scaled logarithm; the cast to int truncates
        // before abs is applied.
        return Math.abs((int) (Math.exp(getSplineFlingDuration(context, duration)) * SCROLL_FRICTION * getPhysicalCoefficient(context) / INFLEXION));
    }

    private static double getPhysicalCoefficient(Context context) {
        // Example: density 2 gives 320 ppi, and 320 * 386.0878 * 0.84 is about 103780 pixels per
        // second squared.
        float ppi = context.getResources().getDisplayMetrics().density * 160.0F;
        // Gravity in inches per second squared, scaled to pixels.
        return ppi * 386.0878F * 0.84F;
    }

    private static double getSplineDeceleration(Context context, int velocity) {
        return Math.log((double) (INFLEXION * (float) Math.abs(velocity) / (SCROLL_FRICTION * getPhysicalCoefficient(context))));
    }

    public static double getFlingDistance(Context context, int velocity) {
        double spl = getSplineDeceleration(context, velocity);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        // Equals friction × coefficient × (0.35 × |velocity| / (friction × coefficient)) raised to
        // the power D / (D − 1).
        return SCROLL_FRICTION * getPhysicalCoefficient(context) * Math.exp(DECELERATION_RATE / decelMinusOne * spl);
    }
}
