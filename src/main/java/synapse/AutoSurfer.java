/*
 * Wave-surfing movement for a Robocode bot: when the target fires it records a wave, and it drops
 * waves once they have passed the bot. Each tick it simulates orbiting both ways against the
 * surfed wave and the next one, then steers along the direction with the lowest predicted danger.
 * Danger is read from the guess-factor bins of the Segmentation with the best fitness, and those
 * bins learn from bullets that hit the bot or hit its own bullets. Segmentations, wall bounds and
 * preferred distances are static, so all instances share them; waves and orbit direction belong to
 * each instance. tick must call manageWaves first so that waves and indices are current.
 */
package synapse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.DeathEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.AverageVelocity;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Orthogonality;
import synapse.segmentation.Velocity;

public class AutoSurfer extends Module implements Drive {
	private final BaseBot bot;

	/**
	 * Kept in the order set by Wave's compareTo; tick surfs first() and uses higher() to reach
	 * later waves.
	 */
	private final TreeSet<Wave> waves = new TreeSet<Wave>();

	private static final double INITIAL_PREFERRED_DISTANCE = 400;
	/**
	 * normalPreferredDistance is recomputed from the enemy hit rate; currentPreferredDistance is
	 * the value used this tick and is overridden while no waves exist.
	 */
	private static double normalPreferredDistance = INITIAL_PREFERRED_DISTANCE;
	private static double currentPreferredDistance;
	/**
	 * Hysteresis: it turns on once the enemy hit rate exceeds 15% and turns off only when the rate
	 * drops to 8% or below.
	 */
	private static boolean flattenerEnabled = false;

	private static final float BIN_SMOOTHING_VALUE = 1.75f;

	private int clockwise = 1;

	private static final double HALF_PI = Math.PI / 2;

	/**
	 * Length of the probe that smoothWest checks against each wall.
	 */
	private static final double WALKING_STICK = 160;

	private static final double WALL_MARGIN = 20;

	/**
	 * Walls sit WALL_MARGIN inside the battlefield edges and are set in the constructor.
	 */
	private static double wallSouth;
	private static double wallWest;
	private static double wallNorth;
	private static double wallEast;

	private static LinkedList<Axis> axes;
	/**
	 * One Segmentation per subset of axes: bit j of the array index selects axis j, so 5 axes give
	 * 32 entries, and entry 0 uses no axis.
	 */
	private static Segmentation[] segments;

	private final static int NUM_WAVEBUCKETS = 32;

	/**
	 * Segment index that each segmentation reports for the bot's current state; it is refreshed
	 * every tick and stored into new waves.
	 */
	private static int[] indices;

	public AutoSurfer(BaseBot bot) {
		this.bot = bot;
		wallSouth = WALL_MARGIN;
		wallWest = WALL_MARGIN;
		wallNorth = bot.getBattleFieldHeight() - WALL_MARGIN;
		wallEast = bot.getBattleFieldWidth() - WALL_MARGIN;
		currentPreferredDistance = normalPreferredDistance;
		bot.preferredDistance = normalPreferredDistance;

		// Built only once, so learned bins carry over to later instances.
		if (segments == null) {
			axes = new LinkedList<Axis>();
			axes.add(new Velocity(12));
			axes.add(new AverageVelocity(6));
			axes.add(new LastStopped(6));
			axes.add(new Orthogonality(6));
			axes.add(new Acceleration());

			segments = new Segmentation[1 << axes.size()];
			for (int i = 0; i < segments.length; i++) {
				LinkedList<Axis> segAx = new LinkedList<Axis>();
				for (int j = 0; j < axes.size(); j++)
					if ((i & (1 << j)) > 0)
						segAx.add(axes.get(j));
				// Integer division makes the ratio 1 only for the full subset, so depth is 3 there
				// and 10 for every other entry.
				float depth = 10 - 7 * (segAx.size() / axes.size());
				segments[i] = new Segmentation(NUM_WAVEBUCKETS, segAx.toArray(new Axis[0]), depth, true);
			}
			// Gives the unsegmented entry a small weight at guess factor 0, so it holds data
			// before any real hit.
			segments[0].registerHit(0, 0, false, .1f, 1);
		}
		indices = new int[segments.length];
	}

	@Override
	public String toString() {
		return "AutoSurfer";
	}

	@Override
	public void tick() {
		manageWaves();
		if (!active) {
			return;
		}
		adjustParameters();

		Wave w = null;
		if (waves.isEmpty()) {
			// In one-on-one with no waves, it drives onto a target whose energy is near 0, closes
			// to 150 when the target has under half our energy, and backs off to 700 when our own
			// energy is nearly gone.
			if (bot.getOthers() == 1) {
				if (bot.target != null) {
					if (Utils.isNear(bot.target.energy, 0)) {
						bot.goTo(bot.target.location.x, bot.target.location.y);
						return;
					}
					if (bot.target.energy + .1 < bot.getEnergy() / 2 && bot.getEnergy() > .1) {
						currentPreferredDistance = 150;
					} else if (bot.getEnergy() < .1) {
						currentPreferredDistance = 700;
					}
				}
			} else if (bot.getOthers() == 0) {
				bot.setAhead(0);
				return;
			}
		} else {
			currentPreferredDistance = normalPreferredDistance;

			w = waves.first();
			// A wave that was shot down, or whose radius is more than 10 past the bot, is skipped
			// and the next wave is surfed instead; that next wave may be null.
			if (w.getHit() == BulletCondition.HIT_BULLET || w.velocity * (bot.time - w.ctime) > bot.location.distance(w.origin) + 10) {
				w = waves.higher(w);
			}
		}
		BotState hereNow = new BotState(bot);
		hereNow.clockwise = clockwise;
		hereNow.danger = getDanger(w, hereNow.location, bot.time);

		// Looks two waves deep; the safest state's clockwise becomes the orbit direction kept for
		// the next tick.
		BotState safest = pathDanger(hereNow, waves, 2, w);
		clockwise = safest.clockwise;

		double heading = smoothHeading(bot.location, w, safest.clockwise);
		double relativeHeading = Utils.normalRelativeAngle(heading - bot.getHeadingRadians());

		bot.setTurnRightRadians(Util.backAsFrontTurn(relativeHeading));
		// The 200 distance is only a target, because the move is reissued every tick.
		bot.setAhead(200 * Util.backAsFrontAhead(relativeHeading));
	}

	/** Look into the future... */
	private BotState pathDanger(BotState startingState, TreeSet<Wave> waves, int limit, Wave startingWave) {
		// Steps BotState.iterate tick by tick for each orbit direction until getDanger returns -1
		// or, with no waves, 20 ticks pass. It returns the simulated state with the smallest
		// danger, including any recursive danger against the next arriving wave.
		BotState safest = startingState.clone();
		Wave next = null;

		if ((limit > 0 && startingWave != null) || waves.isEmpty()) {
			if (!waves.isEmpty()) {
				next = startingWave;
				// Finds the next later wave that is still ARRIVING.
				do {
					next = waves.higher(next);
				} while (next != null && next.getHit() != BulletCondition.ARRIVING);
			}
			if (next != null && limit > 1) {
				// Stopping at the start also costs the danger of the best path against the next
				// wave.
				safest.danger += pathDanger(safest, waves, limit - 1, next).danger;
			}

			double minDanger = Double.MAX_VALUE;
			for (int clockwise = -1; clockwise < 2; clockwise += 2) {
				BotState b = startingState;
				do {
					b = b.iterate(smoothHeading(b.location, startingWave, clockwise));
					b.clockwise = clockwise;
					b.danger = getDanger(startingWave, b.location, b.time);
					// -1 means the path ends here: the wave has passed, the bot is near the
					// target, or the follow goal has been met.
					if (-1 == b.danger || (waves.isEmpty() && b.time - startingState.time > 20)) {
						break;
					}
					// Recursion runs only for states that could still beat the current minimum,
					// which prunes the search.
					if (next != null && limit > 1 && b.danger < minDanger) {
						b.danger += pathDanger(b, waves, limit - 1, next).danger;
					}
					if (b.danger < minDanger) {
						minDanger = b.danger;
						safest = b;
					}
				} while (true);
			}
			return safest;
		} else {
			return safest;
		}
	}

	/** Get the danger of a given location at a given time from a wave. */
	private double getDanger(Wave w, Point2D.Double location, long t) {

		// A point within 36 of the target, or within 45 while the bot is not already that close,
		// ends the path so the bots do not collide.
		double distance = location.distance(bot.target.location);
		if ((distance < 36) || (distance < 45 && bot.target.location.distance(bot.location) > 36)) {
			return -1;
		}

		// Null wave, AutoSurfer is just following. Just move so we're near the
		// target
		if (w == null) {
			// With no wave, danger is the gap from the preferred distance; the path ends after 25
			// ticks, when the gap is under 15, or when the target is not live.
			if (t - bot.time > 25 || (Math.abs(distance - currentPreferredDistance) < 15 || !bot.target.live)) {
				return -1;
			} else {
				return Math.abs(distance - currentPreferredDistance);
			}
		}

		// The bullet has passed the danger area: -1 ends the path there
		distance = w.origin.distance(location);
		// Ends the path once the wave radius reaches the point.
		if (w.velocity * (t - w.ctime) > distance) {
			return -1;
		}

		// The bullet has not passed the danger area, so it is dangerous.
		// Figure out its danger.
		double danger = 0;

		// Since we split our attention into 32 bins, we will do some
		// fractional accounting to make up for this.
		double measuredDangerWidth = 0;

		// Calculate the width of the bot we're observing.
		double angle = (Util.absoluteBearing(w.origin, location) + Math.PI) % HALF_PI;
		if (angle > Math.PI / 4) {
			angle = HALF_PI - angle;
		}
		double angularBotWidth = Math.atan(18 / Math.cos(angle) / distance) * 2;

		// Calculate the segment boundries
		angle = Wave.getGuessFactor(w, location.x, location.y);
		// Guess factor g in [-1,1] maps to bin 16(g+1), widened by the bot's half-width in
		// guess-factor units plus one bin each side. For g=0 and width/extent 0.05: start 14, end
		// 17.
		int startingBin = (int) Math.max(((NUM_WAVEBUCKETS * (angle + 1 - angularBotWidth / w.extent)) / 2) - 1, 0);
		int endingBin = (int) Math.min(((NUM_WAVEBUCKETS * (angle + 1 + angularBotWidth / w.extent)) / 2) + 1,
				(NUM_WAVEBUCKETS - 1));

		// Go from the starting to ending angle to add our danger
		angle = ((angle * w.extent) / 2) + w.heading;
		danger = 0;
		double startingAngle = angle - angularBotWidth / 2;
		double endingAngle = angle + angularBotWidth / 2;

		float[] buckets = segments[w.segmentation].getBuckets(w.bestSegment);
		double bucketMax = segments[w.segmentation].getMaximum(w.bestSegment);

		for (int i = startingBin; i < endingBin; i++) {
			// Each bin spans extent/32, starting from heading − extent/2.
			double bucketLeft = w.heading + (w.extent * ((i / (double) NUM_WAVEBUCKETS) - .5));
			if (bucketLeft + w.extent / NUM_WAVEBUCKETS > startingAngle && bucketLeft < endingAngle) {
				// Scaled by the tallest bin; edge bins count only their covered fraction.
				double dangerMod = buckets[i] / bucketMax;
				if (bucketLeft < startingAngle) {
					double fraction = 1 - (NUM_WAVEBUCKETS / w.extent) * (startingAngle - bucketLeft);
					danger += dangerMod * fraction;
					measuredDangerWidth += fraction;
				} else if (bucketLeft + w.extent / NUM_WAVEBUCKETS > endingAngle) {
					double fraction = (endingAngle - bucketLeft) * NUM_WAVEBUCKETS / w.extent;
					danger += dangerMod * fraction;
					measuredDangerWidth += fraction;
				} else {
					danger += dangerMod;
					measuredDangerWidth += 1;
				}
			}
		}
		// Closer than the preferred distance to the wave origin, danger blends toward 1 with
		// weight (1−d/pref)^4; at 200 of 400 the weight is 0.0625.
		if (distance < currentPreferredDistance) {
			double dangerMod = 1 - (distance / currentPreferredDistance);
			dangerMod *= dangerMod;
			dangerMod *= dangerMod;
			danger = danger * (1 - dangerMod) + (dangerMod);
		}
		// Averaged over the covered width in bins.
		return danger / measuredDangerWidth;
	}

	/**
	 * Bends a perpendicular heading so that it doesn't go into the walls.
	 */
	private double smoothHeading(Point2D.Double location, Wave w, int clockwise) {
		if (w != null) {
			// The wave's own clockwise flips the sense, so the direction is relative to how the
			// bot moved when the wave was fired.
			clockwise *= w.clockwise;
		}
		double distance = bot.target.location.distance(location);
		// The offset from the outward bearing is π/2 times distance/preferred, clamped to [.5,
		// 1.25] (1.5 with no waves). Too close gives under 90°, moving away; too far turns inward.
		double h = Util.absoluteBearing(w != null ? w.origin : bot.target.location, location)
				+ (HALF_PI * clockwise * (bot.target.live ? Util.limit(.5, distance / currentPreferredDistance,
						waves.isEmpty() ? 1.5 : 1.25) : 1));

		// Bend the heading to avoid walls
		h = smoothAngle(location.x, location.y, h, clockwise);
		return h;
	}

	/**
	 * Each call rotates the heading so the wall being checked sits to the west; a second pass in
	 * reverse order catches headings pushed into another wall near corners.
	 */
	private double smoothAngle(double x, double y, double angle, int oDir) {
		angle = smoothWest(wallNorth - y, angle - HALF_PI, oDir) + HALF_PI;
		angle = smoothWest(wallEast - x, angle + Math.PI, oDir) - Math.PI;
		angle = smoothWest(y - wallSouth, angle + HALF_PI, oDir) - HALF_PI;
		angle = smoothWest(x - wallWest, angle, oDir);
		angle = smoothWest(y - wallSouth, angle + HALF_PI, oDir) - HALF_PI;
		angle = smoothWest(wallEast - x, angle + Math.PI, oDir) - Math.PI;
		angle = smoothWest(wallNorth - y, angle - HALF_PI, oDir) + HALF_PI;
		return angle;
	}

	private double smoothWest(double dist, double angle, int oDir) {
		// When the probe along the heading would cross the wall, the heading becomes the angle at
		// which the probe just touches it. With dist 80 and oDir 1 that is acos(0.5) − π/2 = −π/6.
		if (dist < WALKING_STICK && dist < -WALKING_STICK * Math.sin(angle)) {
			return Math.acos(oDir * dist / WALKING_STICK) - oDir * HALF_PI;
		}
		return angle;
	}

	private void manageWaves() {

		if (bot.target.fired()) {
			// The wave uses the bot's position from two ticks earlier, and the sign of its lateral
			// velocity then sets the wave's clockwise.
			int clockwise = bot.oldOldVelocity * Math.sin(bot.heading - Util.absoluteBearing(bot.oldOldLocation, bot.target.oldOldLocation)) > 0 ? -1
					: 1;

			double bestFitness = 0;
			int bestSegmentation = 0;
			int bestSegment = 0;
			// Picks the segmentation with the highest fitness at its current index; ties keep the
			// lower entry, and entry 0 wins if no fitness is above 0.
			for (int s = 0; s < segments.length; s++) {
				double fit = segments[s].getFitness(indices[s]);
				if (fit > bestFitness) {
					bestSegmentation = s;
					bestFitness = fit;
					bestSegment = indices[s];
				}
			}
			Wave newest = new Wave(bot.target, bot.oldOldLocation, clockwise, bestSegmentation, indices,
					bestSegment);
			bot.lastIncomingBulletFlightTime = (int) (bot.target.distance / newest.velocity);
			waves.add(newest);
		}

		long time = bot.time;
		for (Iterator<Wave> i = waves.iterator(); i.hasNext();) {
			Wave w = i.next();
			// Once a wave is past the bot plus the margin, its segmentation is credited whatever
			// the hit state, and an unhit wave is marked missed.
			if ((time - w.ctime) * w.velocity > w.origin.distance(bot.location) + WALL_MARGIN) {
				segments[w.segmentation].registerSuccess(w.bestSegment);
				if (w.getHit() == BulletCondition.ARRIVING) {
					w.setHit(BulletCondition.MISSED_TARGET);
				}
				i.remove();
			}
		}

		// Indices are refreshed after waves are created, so a new wave carries the indices from
		// the previous tick.
		int[] newIndices = new int[segments.length];
		for (int i = 0; i < segments.length; i++) {
			newIndices[i] = segments[i].getIndex(bot);
		}
		indices = newIndices;

	}

	private void adjustParameters() {
		// After 50 enemy shots, the preferred distance is 400·clamp(.4+2·hitRate, 1, 1.25): a hit
		// rate of 0.35 gives 440, and any rate of 0.3 or less gives 400.
		if (BaseBot.shotsFiredBattleEnemy > 50) {
			boolean isBad;
			if (flattenerEnabled) {
				isBad = BaseBot.shotsHitBattleEnemy / (float) BaseBot.shotsFiredBattleEnemy > .08f;
			} else {
				isBad = BaseBot.shotsHitBattleEnemy / (float) BaseBot.shotsFiredBattleEnemy > .15f;
			}
			if (flattenerEnabled != isBad) {
				flattenerEnabled = isBad;
			}
			currentPreferredDistance = normalPreferredDistance = INITIAL_PREFERRED_DISTANCE
					* Util.limit(1, .4 + 2.0 * BaseBot.shotsHitBattleEnemy / BaseBot.shotsFiredBattleEnemy, 1.25);
			bot.preferredDistance = normalPreferredDistance;
		}
	}

	@Override
	public void useEvent(Event e) {
		if (e instanceof HitRobotEvent) {
			return;
		} else if (e instanceof HitByBulletEvent) {
			registerHit(((HitByBulletEvent) e).getBullet(), BulletCondition.HIT_TARGET);
		} else if (e instanceof BulletHitBulletEvent) {
			registerHit(((BulletHitBulletEvent) e).getHitBullet(), BulletCondition.HIT_BULLET);
		} else if (e instanceof DeathEvent) {
		} else if (e instanceof WinEvent) {
		}
	}

	private void registerHit(Bullet bullet, BulletCondition bulletCondition) {
		for (Wave w : waves) {
			// Matches on bullet speed and power, plus the bullet lying within 50 of the wave
			// radius; the first match in wave order is used.
			if (Utils.isNear(bullet.getVelocity(), w.velocity) && Utils.isNear(bullet.getPower(), w.power)) {
				if (Math.abs(w.origin.distance(bullet.getX(), bullet.getY()) - (bot.time - w.ctime) * w.velocity) < 50) {
					w.setHit(bulletCondition);
					int i = 0;
					for (Segmentation s : segments) {
						// Each segmentation learns the guess factor at the index saved in the wave
						// when it was fired.
						s.registerHit((float) Wave.getGuessFactor(w, bullet.getX(), bullet.getY()), w.indices[i], true,
								1, BIN_SMOOTHING_VALUE);
						i++;
					}
					return;
				}
			}
		}
	}

	@Override
	public void doPaint(Graphics2D g) {
		if (!active) {
			return;
		}

		g.setStroke(new BasicStroke(0));
		double bright = 0;
		// Waves are drawn only in one-on-one.
		if (bot.getOthers() == 1) {
			double time = bot.getTime();
			for (Wave w : waves) {
				double radius = (time - w.ctime) * w.velocity;
				double arcSegment = w.extent / NUM_WAVEBUCKETS;
				for (int i = 0; i < NUM_WAVEBUCKETS; i++) {
					// Bin brightness is relative to the tallest bin and sets the alpha.
					double segmentHeading = w.heading + w.clockwise * (arcSegment * i - (w.extent / 2));
					bright = segments[w.segmentation].getBuckets(w.bestSegment)[i]
							/ segments[w.segmentation].getMaximum(w.bestSegment);
					Color waveColor;
					switch (w.getHit()) {
					case HIT_TARGET:
						waveColor = new Color(0, 255, 0, (int) (255 * (.5 + .5 * bright)));
						break;
					case HIT_BULLET:
						waveColor = new Color(0, 0, 255, (int) (255 * (.25 + .75 * bright)));
						break;
					default:
						waveColor = new Color(223, 218, 169, (int) (255 * (.15 + .85 * bright)));
					}
					g.setColor(waveColor);
					bright *= 2;
					int thickness = 3;
					// Each bin is drawn as a band from radius+3 to radius+6; x uses sin and y uses
					// cos because Robocode headings run clockwise from north.
					g.fillPolygon(
							new int[] { (int) (w.origin.x + (radius + thickness + 3) * Math.sin(segmentHeading)),
									(int) (w.origin.x + (radius + thickness) * Math.sin(segmentHeading)),
									(int) (w.origin.x + (radius + thickness) * Math.sin(segmentHeading + arcSegment)),
									(int) (w.origin.x + (radius + thickness + 3) * Math.sin(segmentHeading + arcSegment)) },
							new int[] { (int) (w.origin.y + (radius + thickness + 3) * Math.cos(segmentHeading)),
									(int) (w.origin.y + (radius + thickness) * Math.cos(segmentHeading)),
									(int) (w.origin.y + (radius + thickness) * Math.cos(segmentHeading + arcSegment)),
									(int) (w.origin.y + (radius + thickness + 3) * Math.cos(segmentHeading + arcSegment)) },
							4);
				}
			}
		}
	}
}
