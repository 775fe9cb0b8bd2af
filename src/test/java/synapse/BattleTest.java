package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

public class BattleTest {

	/** Job 1: Robocode loads the robot, in a melee too, and it moves and takes every turn. */
	@Test
	public void takesEveryTurnInMelee() {
		assertTakesEveryTurn(new Battle(2, "synapse.BaseBot*,sample.Fire,sample.SpinBot,sample.Walls"), 2);
	}

	/** Job 2: it dodges a shooter's bullets, far better than a robot that sits still. */
	@Test
	public void dodgesBullets() {
		Battle b = new Battle(3, "synapse.BaseBot*,sample.Fire");
		assertTakesEveryTurn(b, 3);
		// The baseline: the damage Fire deals to a robot that sits still over the same rounds.
		int onDuck = new Battle(3, "sample.SittingDuck,sample.Fire").results[1].getBulletDamage();
		// BaseBot must take less than half of the baseline.
		assertTrue(b.results[1].getBulletDamage() + " of " + onDuck, b.results[1].getBulletDamage() * 2 < onDuck);
		// Job 4: Fire shoots itself out of energy, the robot rams it, then stands still.
		assertTrue(b.results[0].getRamDamage() > 0);
		// The last snapshot is the end of the last round.
		IRobotSnapshot[] last = b.turns.get(b.turns.size() - 1).getRobots();
		assertEquals(RobotState.DEAD, last[1].getState());
		assertEquals(0, last[0].getVelocity(), 0);
	}

	/** Job 4: with no wave in the air it closes in and keeps near 400 from the target. */
	@Test
	public void keepsPreferredDistance() {
		Battle b = new Battle(2, "synapse.BaseBot*,sample.SittingDuck");
		// Turns 100 to 400 leave out the closing in; the median of the sorted distances must be
		// near 400.
		double[] distances = b.turns.stream().filter(t -> t.getTurn() > 100 && t.getTurn() < 400).mapToDouble(t -> {
			IRobotSnapshot[] r = t.getRobots();
			return Math.hypot(r[0].getX() - r[1].getX(), r[0].getY() - r[1].getY());
		}).sorted().toArray();
		assertEquals(Arrays.toString(distances), 400, distances[distances.length / 2], 30);
	}

	private static void assertTakesEveryTurn(Battle b, int rounds) {
		assertTrue(b.errors.toString(), b.errors.isEmpty());
		assertEquals("synapse.BaseBot*", b.results[0].getTeamLeaderName());
		// Turn 1 is seen once for each round.
		assertEquals(rounds, b.turns.stream().filter(t -> t.getTurn() == 1).count());
		assertTrue(b.turns.stream().map(ITurnSnapshot::getRobots).anyMatch(r -> r[0].getVelocity() != 0));
		// The console must show no exception and no skipped or unperformed turn.
		assertFalse(b.console.toString(), b.console.toString().matches("(?s).*(Exception|skipped turn|not performed).*"));
	}
}
