package synapse;

import java.awt.geom.Point2D;

import robocode.util.Utils;

/**
 * Geometry in Robocode's angles: radians, 0 is north, clockwise.
 */
public class Util {

	public static double absoluteBearing(Point2D.Double from, Point2D.Double to) {
		// With atan2(dx, dy), 0 is north and angles grow clockwise.
		return Math.atan2(to.x - from.x, to.y - from.y);
	}

	public static double limit(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}

	// A relative angle behind the robot is turned as the back's angle, driving backwards.
	public static double backAsFrontTurn(double angle) {
		// Beyond 90 degrees it turns the back instead: 170 degrees becomes -10.
		return Math.abs(angle) > Math.PI / 2 ? Utils.normalRelativeAngle(angle + Math.PI) : angle;
	}

	public static int backAsFrontAhead(double angle) {
		// Exactly 90 degrees still drives forward.
		return Math.abs(angle) > Math.PI / 2 ? -1 : 1;
	}
}
