package synapse;

/**
 * What became of the bullet a wave stands for.
 */
public enum BulletCondition {
	/**
	 * A wave starts out ARRIVING and stays so until it is resolved.
	 */
	ARRIVING, HIT_TARGET, HIT_BULLET, MISSED_TARGET
}
