/*
 * Base for segmentation axes: subclasses supply a range, a segment count and a per-bot value,
 * which the final methods scale into a bucket index.
 */
package synapse.segmentation;

import synapse.BaseBot;
import synapse.Enemy;
import synapse.Util;

public abstract class Axis {

  public abstract double getMin();

  public abstract double getMax();

  public abstract int getNumSegments();

  public abstract double getAxisValue(Enemy e);

  public abstract double getAxisValue(BaseBot bot);

  public abstract String toString();

  public final int getSegmentationIndex(Enemy e) {
    return getSegmentationIndex(getAxisValue(e));
  }

  public final int getSegmentationIndex(BaseBot bot) {
    return getSegmentationIndex(getAxisValue(bot));
  }

  // Maps the value from [min, max] onto a segment index, clamped to the valid range
  private int getSegmentationIndex(double val) {
    // With 10 segments over 0 to 1, 0.37 scales to 3.7 and truncates to 3, while exactly 1 scales
    // to 10 and clamps to 9.
    return (int) Util.limit(0, getNumSegments() * (val - getMin()) / (getMax() - getMin()), getNumSegments() - 1);
  }

  public double getValueMultiplier() {
    return 0.9;
  }

}
