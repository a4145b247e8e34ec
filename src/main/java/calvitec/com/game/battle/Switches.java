package calvitec.com.game.battle;

/**
 * The on/off and counter variables event scripts set and test.
 */
class Switches
{
	public int[] values;

	Switches(int count)
	{
		values = new int[count];
	}
}
