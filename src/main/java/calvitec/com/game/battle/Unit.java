package calvitec.com.game.battle;

import app.grid.Sprite;

/**
 * A general. Campaign.createUnit allocates the arrays: attrs (ids, city, state, loyalty), stats
 * (template columns, then level, exp, HP, energy and the derived values from 34 on), the equipment
 * rows in cards and the troop groups in equipSlots.
 */
class Unit
{
	public int[] attrs;
	public int[] stats;
	public int[] tickCounters;
	public int[] battleCounts;
	public int[] extraStats;
	public int[] rankCounts;
	public int[] derived;
	public int[] equipBonus;
	public int[][] iconCells;
	public CardHand cards;
	public byte[] skillLevels;
	public int[] categoryScores;
	public int[] flags;
	public int[] equipSlots;
	public int maxSlots;
	/**
	 * Troops in battle: type id, column, row and group per row.
	 */
	public int[][] troopRows;
	public int troopRowCount;
	/**
	 * A move a script gives: 8 in [0] while it runs, the target column and row in [2] and [3].
	 */
	public int[] orders = new int[4];
	public int capacity;
	public int count;
	public Sprite portrait;
}
