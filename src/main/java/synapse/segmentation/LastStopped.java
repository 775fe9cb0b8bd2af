/*
 * Segments a bot by the time since it last stopped divided by the target distance, in ten segments
 * over 0 to 1 by default.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

public class LastStopped extends Axis {

    private final int segments;

    public LastStopped() {
        this(10);
    }

    public LastStopped(int segments) {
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
        // At distance 400, 100 turns since stopping gives 0.25, which is segment 2 of 10, and 400
        // or more turns fills the top segment.
        return (e.ctime - e.lastStopped) / e.distance;
    }

    public double getAxisValue(BaseBot bot) {
        return (bot.time - bot.lastStopped) / bot.target.distance;
    }

    public String toString() {
        return "Last Stopped";
    }

    public double getValueMultiplier() {
        return 0.95;
    }

}
