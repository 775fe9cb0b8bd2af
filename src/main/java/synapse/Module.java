package synapse;

import java.awt.Graphics2D;

import robocode.Event;

/**
 * A part of the robot that BaseBot runs every turn and hands its events and painting to.
 */
public abstract class Module {
	/**
	 * BaseBot ticks every module whatever this holds.
	 */
	public boolean active;

	public abstract void tick();

	public abstract void useEvent(Event e);

	public abstract void doPaint(Graphics2D g);
}
