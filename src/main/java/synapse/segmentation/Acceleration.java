/*
 * Segments a bot by how far its current velocity sits from its rolling average velocity, using six
 * segments over -4 to 2.7 by default.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

public class Acceleration extends Axis {

  private final int segments;

  public Acceleration() {
    this(6);
  }

  public Acceleration(int segments) {
    this.segments = segments;
  }

  public double getMin() {
    return -4;
  }

  public double getMax() {
    return 2.7;
  }

  public int getNumSegments() {
    return segments;
  }

  /**
   * Zero, with velocity equal to the average, maps to segment 3 of six, since 6 * 4 / 6.7 is about
   * 3.58.
   */
  public double getAxisValue(Enemy e) {
    return e.velocity - e.rollingAverageVelocity;
  }

  public double getAxisValue(BaseBot bot) {
    return bot.velocity - bot.rollingAverageVelocity;
  }

  public String toString() {
    return "Acceleration";
  }

}
