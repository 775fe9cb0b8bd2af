package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * An enemy bullet in the air, known by its origin, time and speed; waves are ordered by the time
 * they were fired.
 */
public class Wave implements Comparable<Wave> {
	public final Point2D.Double origin;
	public final long ctime;
	public final double power;
	public final double velocity;
	public final double heading;
	// The angle that guess factors -1 to 1 span: twice the maximum escape angle.
	public final double extent;
	public final int clockwise;
	public final int segmentation;
	public final int[] indices;
	public final int bestSegment;
	private BulletCondition hit = BulletCondition.ARRIVING;

	public Wave(Enemy shooter, Point2D.Double target, int clockwise, int segmentation, int[] indices, int bestSegment) {
		// Needs the shooter's oldOldLocation set, and shares that point.
		origin = shooter.oldOldLocation;
		// Fired from where the shooter stood two scans back, in that turn: its energy drop shows
		// two turns later.
		ctime = shooter.ctime - 2;
		power = shooter.energyDrop;
		// Bullet speed is 20 - 3 * power: 14 for power 2.
		velocity = Rules.getBulletSpeed(power);
		heading = Util.absoluteBearing(origin, target);
		// The maximum escape angle is asin(8 / speed) on each side: asin(8 / 14) for power 2.
		extent = 2 * Math.asin(Rules.MAX_VELOCITY / velocity);
		this.clockwise = clockwise;
		this.segmentation = segmentation;
		this.indices = indices;
		this.bestSegment = bestSegment;
	}

	public BulletCondition getHit() {
		return hit;
	}

	public void setHit(BulletCondition hit) {
		this.hit = hit;
	}

	@Override
	public int compareTo(Wave o) {
		// Only the firing time counts, so in a sorted set two waves of the same turn count as one.
		return Long.compare(ctime, o.ctime);
	}

	/** The guess factor of a point, -1 to 1, signed by the wave's clockwise. */
	public static double getGuessFactor(Wave w, double x, double y) {
		double offset = Utils.normalRelativeAngle(Util.absoluteBearing(w.origin, new Point2D.Double(x, y)) - w.heading);
		// Half the extent maps to ±1, and anything farther out is clamped.
		return w.clockwise * Util.limit(-1, offset * 2 / w.extent, 1);
	}
}
