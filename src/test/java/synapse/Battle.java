/*
 * Runs one battle in a single shared engine on an 800 by 600 field and keeps what it reports:
 * every turn's snapshot, the first robot's console output, any errors and the results. The
 * constructor waits for the battle to end, so all fields are filled when it returns.
 */
package synapse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import robocode.BattleResults;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * A battle in Robocode's real engine, run from its home folder (the tests' working directory),
 * with the robots first named first in every turn's snapshot.
 */
class Battle extends BattleAdaptor {
	/**
	 * Created once and reused by every Battle in the test run.
	 */
	private static final RobocodeEngine ENGINE = new RobocodeEngine(new File("."));

	final StringBuilder console = new StringBuilder();
	final List<ITurnSnapshot> turns = new ArrayList<ITurnSnapshot>();
	final List<String> errors = new ArrayList<String>();
	BattleResults[] results;

	Battle(int rounds, String robots) {
		ENGINE.addBattleListener(this);
		ENGINE.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				ENGINE.getLocalRepository(robots)), true);
		// Removing the listener keeps later battles from feeding this object.
		ENGINE.removeBattleListener(this);
	}

	@Override
	public void onTurnEnded(TurnEndedEvent e) {
		turns.add(e.getTurnSnapshot());
		// Only robot 0, the first named, has its output gathered.
		console.append(e.getTurnSnapshot().getRobots()[0].getOutputStreamSnapshot());
	}

	@Override
	public void onBattleError(BattleErrorEvent e) {
		errors.add(e.getError());
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent e) {
		results = e.getIndexedResults();
	}
}
