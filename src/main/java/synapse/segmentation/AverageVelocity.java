/*
 * Segments a bot by its rolling average speed as a fraction of the maximum velocity, in twelve
 * segments over 0 to 1 by default.
 */
package synapse.segmentation;

import robocode.Rules;

import synapse.BaseBot;
import synapse.Enemy;

public class AverageVelocity extends Axis {

    private final int segments;

    public AverageVelocity() {
        this(12);
    }

    public AverageVelocity(int segments) {
        this.segments = segments;
    }

    public double getMin() {
        return 0;
    }

    public double getMax() {
        return 1;
    }

    public int getNumSegments() {
        return segments;
    }

    /**
     * The absolute value folds reverse driving onto forward, so an average of -4 with a maximum of
     * 8 gives 0.5, which is segment 6 of 12.
     */
    public double getAxisValue(Enemy e) {
        return Math.abs(e.rollingAverageVelocity / Rules.MAX_VELOCITY);
    }


    public double getAxisValue(BaseBot bot) {
        return Math.abs(bot.rollingAverageVelocity / Rules.MAX_VELOCITY);
    }

    public String toString() {
        return "Average Velocity";
    }

}
