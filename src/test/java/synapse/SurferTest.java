/*
 * Drives AutoSurfer by hand through tick and useEvent, with a proxy peer in place of the engine,
 * and reads its private state by reflection. One test fires and lands a wave and checks a new
 * surfer sees the learning; the other sets the battle-wide shot counts.
 */
package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.TreeSet;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * AutoSurfer driven turn by turn, outside a battle, on a robot whose peer answers an 800 x 600
 * field, one other robot and 100 energy.
 */
public class SurferTest {

	private static BaseBot robotFacingTarget() {
		BaseBot bot = new BaseBot();
		bot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(SurferTest.class.getClassLoader(),
				new Class<?>[] { IAdvancedRobotPeer.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getBattleFieldWidth":
						return 800.0;
					case "getBattleFieldHeight":
						return 600.0;
					case "getOthers":
						return 1;
					case "getEnergy":
						return 100.0;
					}
					Class<?> r = m.getReturnType();
					// Any other call returns the zero of its primitive type, read from a new
					// one-element array, or null for objects and void.
					return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
				}));
		bot.time = 100;
		// The robot stands 300 north of the target, which lies at bearing pi and was scanned this
		// very turn.
		bot.location = bot.oldOldLocation = new Point2D.Double(400, 400);
		bot.velocity = 8;
		bot.target = new Enemy("enemy");
		bot.target.location = bot.target.oldOldLocation = new Point2D.Double(400, 100);
		bot.target.distance = 300;
		bot.target.bearing = Math.PI;
		bot.target.energy = 100;
		bot.target.ctime = bot.time;
		return bot;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// Always looks the field up on AutoSurfer; a null owner reads a static.
		Field f = AutoSurfer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Job 3: a hit is recorded in every segmentation, and the next wave surfs by the fittest. */
	@Test
	public void learnsFromHits() throws Exception {
		BaseBot bot = robotFacingTarget();
		AutoSurfer surfer = new AutoSurfer(bot);
		surfer.active = true;
		surfer.tick();
		// The first tick runs with no energy drop; this drop of 2 before the second is the shot
		// the test then finds as a wave.
		bot.target.energyDrop = 2;
		surfer.tick();
		TreeSet<Wave> waves = field(surfer, "waves");
		Wave w = waves.first();
		assertEquals(0, w.segmentation);

		bot.time = w.ctime + 10;
		// Speed 14 for power 2 covers 140 in the ten turns since firing, so the bullet sits on the
		// wave, a quarter of extent off north.
		double angle = w.extent / 4;
		surfer.useEvent(new HitByBulletEvent(0, new Bullet(angle, 400 + 140 * Math.sin(angle),
				100 + 140 * Math.cos(angle), 2, "enemy", "synapse.BaseBot", true, 1)));
		assertEquals(BulletCondition.HIT_TARGET, w.getHit());

		// What is learned stays in the next round's surfer.
		surfer = new AutoSurfer(bot);
		surfer.active = true;
		surfer.tick();
		// Read from the class, not the surfer, so the data outlasts the surfer that filled it.
		Segmentation[] segments = field(null, "segments");
		for (int s = 0; s < segments.length; s++) {
			assertTrue("segmentation " + s, segments[s].getFitness(w.indices[s]) > 0);
		}
		float[] bins = segments[0].getBuckets(0);
		// With 32 bins, bin 24 is guess factor .5 and bin 8 is -.5; the wave's clockwise picks
		// which one peaks.
		assertEquals(segments[0].getMaximum(0), bins[w.clockwise > 0 ? 24 : 8], 0);

		// With one hit everywhere, the velocity-only segmentation weighs most (1.2).
		bot.target.energyDrop = 2;
		bot.target.ctime = ++bot.time;
		surfer.tick();
		waves = field(surfer, "waves");
		assertEquals(1, waves.last().segmentation);
	}

	/** Job 5: after 50 enemy shots, the preferred distance follows the enemy's hit rate. */
	@Test
	public void adaptsToHitRate() {
		BaseBot bot = robotFacingTarget();
		AutoSurfer surfer = new AutoSurfer(bot);
		surfer.active = true;
		try {
			BaseBot.shotsFiredBattleEnemy = 50;
			BaseBot.shotsHitBattleEnemy = 25;
			surfer.tick();
			assertEquals(400, bot.preferredDistance, 1e-9);
			BaseBot.shotsFiredBattleEnemy = 60;
			BaseBot.shotsHitBattleEnemy = 24;
			surfer.tick();
			assertEquals(480, bot.preferredDistance, 1e-9);
			BaseBot.shotsHitBattleEnemy = 40;
			surfer.tick();
			assertEquals(500, bot.preferredDistance, 1e-9);
		} finally {
			// The counts are statics, so they are reset for whatever test runs next.
			BaseBot.shotsFiredBattleEnemy = BaseBot.shotsHitBattleEnemy = 0;
		}
	}
}
