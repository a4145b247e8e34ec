package calvitec.com.game.battle;

/**
 * Counters kept with the save; slot 8 grows with each mission reward.
 */
class SaveCounter
{
	public int[] data = new int[16];
}
