package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * The robot's movement state, as AutoSurfer predicts it turn by turn.
 */
public class BotState implements Cloneable {
	public Point2D.Double location;
	public double heading;
	public double velocity;
	public long time;
	public int clockwise;
	public double danger;

	public BotState(BaseBot bot) {
		// Shares the robot's point; iterate always builds a new one and never writes into it.
		location = bot.location;
		heading = bot.heading;
		velocity = bot.velocity;
		time = bot.time;
	}

	@Override
	public BotState clone() {
		try {
			return (BotState) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The state one turn later, driving toward the heading back as front: Robocode's turn rate,
	 * acceleration 1, deceleration 2, top speed 8.
	 */
	public BotState iterate(double wantedHeading) {
		BotState next = clone();
		double relative = Utils.normalRelativeAngle(wantedHeading - heading);
		// The turn rate falls with speed: 10 - .75 * |v| degrees, so 4 at speed 8.
		double maxTurn = Rules.getTurnRateRadians(velocity);
		next.heading = Utils.normalAbsoluteAngle(heading + Util.limit(-maxTurn, Util.backAsFrontTurn(relative), maxTurn));
		int direction = Util.backAsFrontAhead(relative);
		next.velocity = Util.limit(-Rules.MAX_VELOCITY,
				velocity + direction * (velocity * direction < 0 ? Rules.DECELERATION : Rules.ACCELERATION), Rules.MAX_VELOCITY);
		// It moves by the new speed along the new heading.
		next.location = new Point2D.Double(location.x + next.velocity * Math.sin(next.heading),
				location.y + next.velocity * Math.cos(next.heading));
		next.time++;
		return next;
	}
}
