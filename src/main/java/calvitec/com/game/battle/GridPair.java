/*
 * Holds two int grids together. Nothing here creates them.
 */
package calvitec.com.game.battle;

class GridPair
{
	public int[][] firstGrid;
	public int[][] secondGrid;
}
