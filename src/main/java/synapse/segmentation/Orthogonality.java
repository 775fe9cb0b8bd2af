/*
 * Segments a bot by the sine of its heading minus the bearing, in six segments over 0 to 1 by
 * default.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;

public class Orthogonality extends Axis {

  private final int segments;

  public Orthogonality() {
    this(6);
  }

  public Orthogonality(int segments) {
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
    // Sine is signed, so any negative result clamps into segment 0 along with values near zero.
    return Math.sin(e.heading - e.bearing);
  }

  public double getAxisValue(BaseBot bot) {
    return Math.sin(bot.heading - bot.target.bearing);
  }

  public String toString() {
    return "Orthogonality";
  }

}
