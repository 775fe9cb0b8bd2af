/*
 * Checks the rules on hand-built state, with no engine: a wave's guess factors, one turn of
 * BotState prediction, and how Segmentation spreads, averages, indexes and scores hits. The
 * helpers give a robot at (400, 300) at turn 100 and a power-2 wave from (400, 100).
 */
package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import synapse.segmentation.Acceleration;
import synapse.segmentation.AverageVelocity;
import synapse.segmentation.Axis;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Orthogonality;
import synapse.segmentation.Velocity;

/** The rules that surfing and learning rest on: waves, movement prediction, segmentations, axes. */
public class RulesTest {

	private static BaseBot robot(double velocity, double heading) {
		BaseBot bot = new BaseBot();
		bot.location = new Point2D.Double(400, 300);
		bot.velocity = velocity;
		bot.heading = heading;
		bot.time = 100;
		bot.target = new Enemy("enemy");
		bot.target.distance = 300;
		return bot;
	}

	/** A wave fired north from (400, 100), by a shooter whose energy dropped by 2. */
	private static Wave wave(int clockwise) {
		Enemy shooter = new Enemy("enemy");
		shooter.oldOldLocation = new Point2D.Double(400, 100);
		shooter.energyDrop = 2;
		// Power 2 gives bullet speed 20 - 3 * 2 = 14, so extent is 2 * asin(8 / 14); the target
		// lies straight north of the origin, so the wave's heading is 0.
		return new Wave(shooter, new Point2D.Double(400, 400), clockwise, 0, new int[0], 0);
	}

	@Test
	public void guessFactorIsSignedByClockwise() {
		Wave w = wave(1);
		assertEquals(Math.asin(8 / 14.0) * 2, w.extent, 1e-9);
		double half = w.extent / 2;
		assertEquals(0, Wave.getGuessFactor(w, 400, 300), 1e-9);
		// At half / 2 the offset is extent / 4, so the factor is 2 * (extent / 4) / extent = .5;
		// at half * 2 the ratio is -2, clamped to -1.
		assertEquals(.5, Wave.getGuessFactor(w, 400 + 200 * Math.sin(half / 2), 100 + 200 * Math.cos(half / 2)), 1e-9);
		assertEquals(-1, Wave.getGuessFactor(w, 400 - 200 * Math.sin(half * 2), 100 + 200 * Math.cos(half * 2)), 1e-9);
		assertEquals(-.5, Wave.getGuessFactor(wave(-1), 400 + 200 * Math.sin(half / 2), 100 + 200 * Math.cos(half / 2)), 1e-9);
	}

	@Test
	public void iterateFollowsRobocodeMovement() {
		BotState s = new BotState(robot(8, 0));
		BotState next = s.iterate(Math.PI / 2);
		assertEquals(Math.toRadians(4), next.heading, 1e-9); // 10 - .75 * 8 degrees a turn
		assertEquals(8, next.velocity, 0); // top speed
		assertEquals(400 + 8 * Math.sin(next.heading), next.location.x, 1e-9);
		assertEquals(101, next.time);
		assertEquals(6, s.iterate(Math.PI).velocity, 0); // reversing decelerates by 2
		assertEquals(0, s.iterate(Math.PI).heading, 0); // back as front: no turn
		assertEquals(1, new BotState(robot(0, 0)).iterate(0).velocity, 0); // accelerates by 1
		assertEquals(-1, new BotState(robot(0, 0)).iterate(Math.PI).velocity, 0);
	}

	@Test
	public void hitPeaksAtItsBinAndSpreads() {
		Segmentation narrow = new Segmentation(32, new Axis[0], 10, true);
		Segmentation wide = new Segmentation(32, new Axis[0], 10, true);
		// Guess factor .5 lands in bin (int) (32 * 1.5 / 2) = 24; the row is empty, so kept is 0
		// and each bin takes its spread alone: 1 there, 1 / (1 + 1) = .5 one bin away.
		narrow.registerHit(.5f, 0, true, 1, 1);
		wide.registerHit(.5f, 0, true, 1, 3);
		float[] n = narrow.getBuckets(0);
		assertEquals(1, n[24], 0);
		assertEquals(narrow.getMaximum(0), n[24], 0);
		assertEquals(.5, n[23], 1e-6);
		assertEquals(n[23], n[25], 0);
		// Four bins off, smoothing 3 gives 1 / (1 + 16 / 9), about .36, against 1 / 17 for
		// smoothing 1.
		assertTrue(wide.getBuckets(0)[20] > n[20]);
		for (float edge : new float[] { -1, 1 }) {
			Segmentation s = new Segmentation(32, new Axis[0], 10, true);
			s.registerHit(edge, 0, true, 1, 1);
			assertEquals(1, s.getBuckets(0)[edge < 0 ? 0 : 31], 0);
		}
	}

	@Test
	public void rollingAverageIsAsDeepAsDepth() {
		Segmentation s = new Segmentation(32, new Axis[0], 2, true);
		for (int i = 0; i < 3; i++) {
			// Smoothing .01 keeps each hit's spread to its own bin, and three hits at guess factor
			// 0 leave bin 16 at 1, since each average of ones is 1.
			s.registerHit(0, 0, true, 1, .01f);
		}
		s.registerHit(-1, 0, true, 1, .01f);
		// The fourth hit has kept = min(3, 2) = 2, so bin 16 becomes (1 * 2 + about 0) / 3 and bin
		// 0 becomes (0 * 2 + 1) / 3.
		assertEquals(2 / 3f, s.getBuckets(0)[16], 1e-6);
		assertEquals(1 / 3f, s.getBuckets(0)[0], 1e-6);
	}

	@Test
	public void indexCombinesTheAxes() {
		BaseBot bot = robot(4, Math.PI / 2);
		Segmentation s = new Segmentation(32, new Axis[] { new Velocity(12), new Orthogonality(6) }, 10, true);
		// The index is the first axis's segment times 6 plus the second's, so 41 is segments 6 and
		// 5; 12 * 6 rows make 71 the last.
		assertEquals(6 * 6 + 5, s.getIndex(bot));
		assertEquals(32, s.getBuckets(12 * 6 - 1).length);
	}

	@Test
	public void fitnessNeedsRealHitsAndWeighsAxes() {
		Segmentation none = new Segmentation(32, new Axis[0], 10, true);
		Segmentation two = new Segmentation(32, new Axis[] { new Velocity(), new LastStopped() }, 10, true);
		none.registerHit(0, 0, false, .1f, 1);
		// A hit that is not real still fills the bins but leaves hits at 0, so the fitness is 0.
		assertEquals(0, none.getFitness(0), 0);
		none.registerHit(0, 0, true, 1, 1);
		two.registerHit(0, 3, true, 1, 1);
		assertEquals(1, none.getFitness(0), 1e-9);
		// One real hit and no successes gives 1 / (1 + 0), times the two axes' multipliers; row 4
		// has no hit, so it scores 0.
		assertEquals(1.2 * .95, two.getFitness(3), 1e-6);
		assertEquals(0, two.getFitness(4), 0);
		none.registerSuccess(0);
		assertEquals(.5, none.getFitness(0), 1e-9);
	}

	/** Job 7: each axis maps the robot's and an enemy's state onto a segment. */
	@Test
	public void axesMapStateOntoSegments() {
		BaseBot bot = robot(-4, Math.PI / 2);
		bot.rollingAverageVelocity = 4;
		bot.lastStopped = 40;
		Enemy e = new Enemy("enemy");
		e.distance = 300;
		e.velocity = 8;
		e.rollingAverageVelocity = -8;
		e.ctime = 100;
		e.lastStopped = 100;
		e.heading = 0;
		e.bearing = Math.PI / 2;

		assertEquals(6, new Velocity(12).getSegmentationIndex(bot));
		assertEquals(11, new Velocity(12).getSegmentationIndex(e));
		assertEquals(3, new AverageVelocity(6).getSegmentationIndex(bot));
		assertEquals(5, new AverageVelocity(6).getSegmentationIndex(e));
		assertEquals(1, new LastStopped(6).getSegmentationIndex(bot)); // 60 turns at 300: .2
		assertEquals(0, new LastStopped(6).getSegmentationIndex(e));
		assertEquals(5, new Orthogonality(6).getSegmentationIndex(bot));
		assertEquals(0, new Orthogonality(6).getSegmentationIndex(e)); // moving away: clamped
		assertEquals(0, new Acceleration().getSegmentationIndex(bot)); // -8, below -4
		assertEquals(5, new Acceleration().getSegmentationIndex(e)); // 16, above 2.7
	}
}
