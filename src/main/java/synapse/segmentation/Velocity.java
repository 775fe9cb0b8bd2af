/*
 * Segments a bot by its current speed as a fraction of the maximum velocity, in twelve segments
 * over 0 to 1 by default.
 */
package synapse.segmentation;

import robocode.Rules;

import synapse.BaseBot;
import synapse.Enemy;

public class Velocity extends Axis {

    private final int segments;

    public Velocity() {
        this(12);
    }

    public Velocity(int segments) {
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

    public double getAxisValue(Enemy e) {
        // A velocity of -6 gives 0.75, which is segment 9 of 12, and full speed 8 scales to 12,
        // clamped to 11.
        return Math.abs(e.velocity / Rules.MAX_VELOCITY);
    }


    public double getAxisValue(BaseBot bot) {
        return Math.abs(bot.velocity / Rules.MAX_VELOCITY);
    }

    public String toString() {
        return "Velocity";
    }

    public double getValueMultiplier() {
        return 1.2;
    }

}
