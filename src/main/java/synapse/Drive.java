package synapse;

/**
 * A module that moves the robot.
 */
public interface Drive {
}
