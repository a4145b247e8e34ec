package calvitec.com.game.battle;

import app.grid.Animator;
import app.grid.DataFile;
import app.grid.DialogRenderer;
import app.grid.IntTable;
import app.grid.Sprite;

/**
 * The UI layouts: table 26 places the number picker's label and number, grids 30 to 33 hold the
 * option rectangles (x, y, w, h) of a choice of 2, 3, 4 and more options. sprites[1] and
 * animators[1] draw the panels behind them.
 */
class Canvas
{
	public IntTable[] tables = new IntTable[27];
	public Sprite[] sprites = new Sprite[2];
	public GridPair[] grids = new GridPair[34];
	public Animator[] animators = new Animator[2];

	Canvas()
	{
		tables[26] = new IntTable();
		tables[26].loadFromFile("db/Layout26.dat", 0);
		for(int i = 30; i < 34; i++)
		{
			grids[i] = new GridPair();
			grids[i].firstGrid = DataFile.readTable("/db/Layout" + i + ".dat");
		}
		sprites[1] = new Sprite(DialogRenderer.loadTexture("sys/panel.png"));
		animators[1] = new Animator(DialogRenderer.loadTexture("sys/choice.png"), 1);
	}

	/**
	 * Returns the index of the grid row whose rectangle holds the point, or -1.
	 */
	public int pick(int grid, int x, int y)
	{
		int[][] rows = grids[grid].firstGrid;
		for(int i = 0; i < rows.length; i++)
		{
			if(x >= rows[i][0] && x < rows[i][0] + rows[i][2] && y >= rows[i][1] && y < rows[i][1] + rows[i][3])
				return i;
		}
		return -1;
	}
}
