package synapse;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.DeathEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

/**
 * The robot that Robocode loads: it keeps its own and its target's state, its radar on the target,
 * and runs its modules every turn.
 */
public class BaseBot extends AdvancedRobot {
	// Counted over the whole battle: statics keep their values from round to round.
	public static int shotsFiredBattleEnemy;
	public static int shotsHitBattleEnemy;

	public long time;
	public Point2D.Double location;
	public Point2D.Double oldLocation;
	public Point2D.Double oldOldLocation;
	public double heading;
	public double velocity;
	public double oldVelocity;
	public double oldOldVelocity;
	public double rollingAverageVelocity;
	public long lastStopped;
	public Enemy target;
	public double preferredDistance;
	public int lastIncomingBulletFlightTime;

	private final List<Module> modules = new ArrayList<Module>();

	@Override
	public void run() {
		// The gun and radar turn independently, so a body turn neither drags the radar off the
		// target nor the gun along.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		AutoSurfer drive = new AutoSurfer(this);
		drive.active = true;
		modules.add(drive);
		while (true) {
			updateState();
			if (target != null && target.live && target.ctime == time) {
				// Only when the target was scanned this very turn; twice the offset overshoots, so
				// the radar sweeps past the target and sees it again next turn.
				setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(target.bearing - getRadarHeadingRadians()));
			} else {
				// With no fresh scan, the radar spins without end until some robot is scanned.
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			}
			// Modules run only once there is a target, as they read it.
			if (target != null) {
				for (Module m : modules) {
					m.tick();
				}
				// Cleared after the modules read it, so a turn without a scan never reads the same
				// drop a second time.
				target.energyDrop = 0;
			}
			execute();
		}
	}

	private void updateState() {
		time = getTime();
		Point2D.Double now = new Point2D.Double(getX(), getY());
		// On the first turn all three locations are the current one, so none is ever null.
		oldOldLocation = oldLocation == null ? now : oldLocation;
		oldLocation = location == null ? now : location;
		location = now;
		heading = getHeadingRadians();
		oldOldVelocity = oldVelocity;
		oldVelocity = velocity;
		velocity = getVelocity();
		// The new speed weighs a tenth: from 0, a steady 8 gives 0.8 after one turn.
		rollingAverageVelocity = (rollingAverageVelocity * 9 + velocity) / 10;
		if (velocity == 0) {
			lastStopped = time;
		}
		if (target != null) {
			// Refreshed from the robot's own move every turn, measured to the target's last seen
			// location.
			target.distance = location.distance(target.location);
			target.bearing = Util.absoluteBearing(location, target.location);
		}
	}

	/** Drives to a point, back as front. */
	public void goTo(double x, double y) {
		double angle = Utils.normalRelativeAngle(Util.absoluteBearing(location, new Point2D.Double(x, y)) - getHeadingRadians());
		setTurnRightRadians(Util.backAsFrontTurn(angle));
		// Backing up, the distance is negated.
		setAhead(location.distance(x, y) * Util.backAsFrontAhead(angle));
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		// One target at a time: another robot's scan is never read as the target's.
		if (target == null || !target.live) {
			// The first robot scanned after the last target died becomes the new target.
			target = new Enemy(e.getName());
		}
		if (target.name.equals(e.getName())) {
			target.update(e, this);
			if (target.fired()) {
				shotsFiredBattleEnemy++;
			}
		}
	}

	@Override
	public void onRobotDeath(RobotDeathEvent e) {
		if (target != null && target.name.equals(e.getName())) {
			target.live = false;
		}
	}

	@Override
	public void onHitByBullet(HitByBulletEvent e) {
		// Counts a hit from any robot, not just the target.
		shotsHitBattleEnemy++;
		// The shooter gains three times the power back, which would hide its next shot's drop.
		if (target != null && target.name.equals(e.getName())) {
			target.energy += 3 * e.getPower();
		}
		useEvent(e);
	}

	@Override
	public void onHitRobot(HitRobotEvent e) {
		// A collision costs the other robot .6 energy, which is no shot.
		if (target != null && target.name.equals(e.getName())) {
			target.energy -= Rules.ROBOT_HIT_DAMAGE;
		}
		useEvent(e);
	}

	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		useEvent(e);
	}

	@Override
	public void onDeath(DeathEvent e) {
		useEvent(e);
	}

	@Override
	public void onWin(WinEvent e) {
		useEvent(e);
	}

	private void useEvent(Event e) {
		for (Module m : modules) {
			m.useEvent(e);
		}
	}

	@Override
	public void onPaint(Graphics2D g) {
		for (Module m : modules) {
			m.doPaint(g);
		}
	}
}
