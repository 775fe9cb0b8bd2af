package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * The target's state, taken from its scans.
 */
public class Enemy {
	public final String name;
	public double energy;
	// The energy lost since the previous scan; BaseBot clears it once its modules have read it.
	public double energyDrop;
	public Point2D.Double location;
	public Point2D.Double oldLocation;
	public Point2D.Double oldOldLocation;
	public double distance;
	// Absolute, from the robot to the enemy.
	public double bearing;
	public double heading;
	public double velocity;
	public double rollingAverageVelocity;
	public long lastStopped;
	public long ctime;
	public boolean live = true;

	public Enemy(String name) {
		this.name = name;
	}

	/** An energy drop of more than 0 and at most 3 reads as a shot. */
	public boolean fired() {
		return energyDrop > 0 && energyDrop <= Rules.MAX_BULLET_POWER;
	}

	void update(ScannedRobotEvent e, BaseBot bot) {
		// Absolute bearing is the robot's heading plus the scan's relative bearing.
		bearing = bot.getHeadingRadians() + e.getBearingRadians();
		distance = e.getDistance();
		Point2D.Double seen = new Point2D.Double(bot.getX() + distance * Math.sin(bearing),
				bot.getY() + distance * Math.cos(bearing));
		if (location == null) {
			// On the first scan every location is the seen point and the energy is preset, so the
			// first drop is 0.
			location = oldLocation = seen;
			energy = e.getEnergy();
		}
		oldOldLocation = oldLocation;
		oldLocation = location;
		location = seen;
		// Positive when energy was lost; a gain gives a negative drop, which never reads as a
		// shot.
		energyDrop = energy - e.getEnergy();
		energy = e.getEnergy();
		heading = e.getHeadingRadians();
		velocity = e.getVelocity();
		rollingAverageVelocity = (rollingAverageVelocity * 9 + velocity) / 10;
		ctime = e.getTime();
		if (velocity == 0) {
			lastStopped = ctime;
		}
	}
}
