package calvitec.com.game.battle;

import app.grid.IntTable;

/**
 * Statuses in column 3: 1 open, 2 accepted, 3 goal reached, 4 done. Scripts accept with markReady,
 * turn in with claim after the reward, reopen with markIdle and set a status with setStatus; their
 * conditions read isActive (accepted or later), isReady (under way) and isDone.
 */
class MissionTable extends IntTable
{
	public static String dataPath = "db/MissDef.dat";

	public void load()
	{
		// Loads rows into data. Column 3 holds the status, column 8 the progress.
		this.loadFromFile(dataPath, 1);
	}

	public void addProgress(int index, int count)
	{
		// Adds count to the progress in column 8.
		this.data[index][8] += count;
	}

	public void setProgress(int index, int value)
	{
		this.data[index][8] = value;
	}

	public int getType(int index)
	{
		return this.data[index][2];
	}

	public int getTarget(int index)
	{
		return this.data[index][6];
	}

	public void setStatus(int index, int status)
	{
		if(index > this.size || index < 0)
			return;
		this.data[index][3] = status;
	}

	public int getLevel(int index)
	{
		return this.data[index][5];
	}

	public boolean isActive(int index)
	{
		if(index > this.size || index < 0)
			return false;
		return this.data[index][3] > 1;
	}

	public boolean isReady(int index)
	{
		if(index > this.size || index < 0)
			return false;
		// Status 2 (markReady) and 3 (markRunning) both count as ready.
		return this.data[index][3] == 2 || this.data[index][3] == 3;
	}

	public boolean isDone(int index)
	{
		if(index > this.size || index < 0)
			return false;
		return this.data[index][3] == 4;
	}

	public void markReady(int index)
	{
		if(index > this.size || index < 0)
			return;
		this.data[index][3] = 2;
	}

	public void markIdle(int index)
	{
		if(index > this.size || index < 0)
			return;
		this.data[index][3] = 1;
	}

	public void markRunning(int index)
	{
		if(index > this.size || index < 0)
			return;
		this.data[index][3] = 3;
	}

	public void claim(int index)
	{
		if(index > this.size || index < 0)
			return;
		// When column 4 is 1, the mission returns to idle with progress reset, so it can be done
		// again. Otherwise it stays done with status 4.
		if(this.data[index][4] == 1)
		{
			this.data[index][3] = 1;
			this.data[index][8] = 0;
		}
		else
			this.data[index][3] = 4;
	}
}
