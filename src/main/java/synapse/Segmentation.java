package synapse;

import synapse.segmentation.Axis;

/**
 * What is learned of the enemy's aim: a row of guess factor bins for each combination of the axes'
 * segments.
 */
public class Segmentation {
	private final Axis[] axes;
	private final float depth;
	private final boolean rolling;
	private final float[][] buckets;
	// Real hits in each row, and the waves that passed while the row was chosen.
	private final int[] hits;
	private final int[] successes;

	/** With rolling, the bins are a rolling average as deep as depth; else the hits add up. */
	public Segmentation(int numBuckets, Axis[] axes, float depth, boolean rolling) {
		// One row for each combination: axes of 12 and 6 segments give 72 rows; no axes give 1.
		int rows = 1;
		for (Axis a : axes) {
			rows *= a.getNumSegments();
		}
		this.axes = axes;
		this.depth = depth;
		this.rolling = rolling;
		buckets = new float[rows][numBuckets];
		hits = new int[rows];
		successes = new int[rows];
	}

	public int getIndex(BaseBot bot) {
		int index = 0;
		for (Axis a : axes) {
			// The last axis varies fastest: segments 6 and 5 of axes of 12 and 6 give 6 * 6 + 5 =
			// 41.
			index = index * a.getNumSegments() + a.getSegmentationIndex(bot);
		}
		return index;
	}

	/** A hit at a guess factor, -1 to 1; only a real hit counts as data. */
	public void registerHit(float guessFactor, int index, boolean real, float weight, float smoothing) {
		float[] row = buckets[index];
		// With 32 bins, .5 falls in bin 24; 1 would be 32 and is clamped to 31.
		int bin = (int) Util.limit(0, row.length * (guessFactor + 1) / 2, row.length - 1);
		// Once the hits reach depth, each new hit has the same weight: with depth 2, a third hit
		// counts a third.
		float kept = Math.min(hits[index], depth);
		for (int i = 0; i < row.length; i++) {
			// Falls off as 1 / (1 + d² / s²): with smoothing 1, each neighbour gets half.
			float spread = weight / (1 + (i - bin) * (i - bin) / (smoothing * smoothing));
			row[i] = rolling ? (row[i] * kept + spread) / (kept + 1) : row[i] + spread;
		}
		// A hit that isn't real still shapes the bins but doesn't raise the count.
		if (real) {
			hits[index]++;
		}
	}

	public float[] getBuckets(int index) {
		return buckets[index];
	}

	public float getMaximum(int index) {
		// Starts at 0, so a row with no data reads 0.
		float max = 0;
		for (float b : buckets[index]) {
			max = Math.max(max, b);
		}
		return max;
	}

	/**
	 * The row's real hits per wave surfed by it, plus one, times the product of the axes' value
	 * multipliers: no real hit scores 0, and a row that has learned much but guided few waves
	 * scores most.
	 */
	public double getFitness(int index) {
		// One real hit and one success give .5.
		double fitness = hits[index] / (1.0 + successes[index]);
		for (Axis a : axes) {
			fitness *= a.getValueMultiplier();
		}
		return fitness;
	}

	public void registerSuccess(int index) {
		successes[index]++;
	}
}
