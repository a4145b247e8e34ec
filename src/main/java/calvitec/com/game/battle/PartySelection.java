/*
 * Holds a list of candidate units with a parallel array of selection flags, lets the player pick
 * up to five, and draws and sorts the list. allocate must run first to create the arrays. setup
 * must also run before drawList or toggle, since both read normalRow's height. add appends units
 * up to capacity, and startPicking sets phase 1, the only phase in which drawList draws. toggle
 * maps a touch y to a row. sortBy reorders units and flags together so each flag stays with its
 * unit, and getSelected returns picks in current list order.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;
import app.grid.Sprite;

class PartySelection
{
	/**
	 * Only indices 0 to count-1 hold units. The rest stay null.
	 */
	public Unit[] members;
	/**
	 * selected[i] belongs to members[i], so every reorder must swap both arrays at the same index.
	 */
	private boolean[] selected;
	/**
	 * Index of the first visible row. It is reset to 0 here and not otherwise changed in this
	 * class.
	 */
	private int scrollStart;
	private int count;
	private int capacity;
	/**
	 * 0 after setup and 1 after startPicking. drawList draws nothing unless it is 1.
	 */
	private int phase;
	private int visibleRows;
	private Sprite normalRow;
	private Sprite selectedRow;

	/**
	 * Count how many units are currently selected
	 */
	public int countSelected()
	{
		int n = 0;
		for(int i = 0; i < count; i++)
		{
			if(this.selected[i])
				n++;
		}
		return n;
	}

	/**
	 * Allocate storage for a given number of units
	 */
	public void allocate(int capacity)
	{
		this.members = new Unit[capacity];
		this.selected = new boolean[capacity];
		for(int i = 0; i < capacity; i++)
			selected[i] = false;
		this.capacity = capacity;
		// Resetting count drops any units added before.
		this.count = 0;
	}

	/**
	 * Draw the visible rows of units with their stats
	 */
	public void drawList(int x, int top)
	{
		if(this.phase != 1)
			return;
		// Every row is spaced by the normal sprite's height, selected rows included.
		int rowH = this.normalRow.height;
		int idx = this.scrollStart;
		int row = 0;
		// At most visibleRows rows show, starting from scrollStart.
		while(idx < this.count && row < this.visibleRows)
		{
			Sprite sp;
			if(this.selected[idx])
			{
				this.selectedRow.setPosition(x, top + rowH * row);
				sp = this.selectedRow;
			}
			else
			{
				this.normalRow.setPosition(x, top + rowH * row);
				sp = this.normalRow;
			}
			sp.draw(DialogRenderer.batch);

			String name = GameData.unitNames[this.members[idx].attrs[4]];
			int rowY = top + 8 + rowH * row;
			DialogRenderer.drawText(name, x + 8, rowY);

			// Seven numbers, 71 px apart from col+71 to col+497. They are stats 19, 20, 21, 22,
			// 46, 47 and then extraStats[0], the same order as sortBy types 1 to 7.
			int col = x + 18;
			DialogRenderer.drawNumber(0, col + 71, rowY, this.members[idx].stats[19], 0);
			DialogRenderer.drawNumber(0, col + 142, rowY, this.members[idx].stats[20], 0);
			DialogRenderer.drawNumber(0, col + 213, rowY, this.members[idx].stats[21], 0);
			DialogRenderer.drawNumber(0, col + 284, rowY, this.members[idx].stats[22], 0);
			DialogRenderer.drawNumber(0, col + 71 + 284, rowY, this.members[idx].stats[46], 0);
			DialogRenderer.drawNumber(0, col + 71 + 355, rowY, this.members[idx].stats[47], 0);
			DialogRenderer.drawNumber(0, col + 71 + 426, rowY, this.members[idx].extraStats[0], 0);

			idx++;
			row++;
		}
	}

	/**
	 * Initialize the selection state and cache drawable sprites
	 */
	public void setup(int rows, Sprite normal, Sprite selected)
	{
		this.visibleRows = rows;
		this.normalRow = normal;
		this.selectedRow = selected;
		this.scrollStart = 0;
		this.phase = 0;
	}

	/**
	 * Add a unit into the candidate list
	 */
	public void add(Unit member)
	{
		// Rejects the add once count reaches capacity. Extra units are silently ignored.
		if(this.count >= this.capacity)
			return;
		this.members[this.count++] = member;
	}

	/**
	 * Select or unselect the unit at the given touch position
	 */
	public void toggle(int y)
	{
		// The row comes from the normal sprite height plus the scroll offset. For example, a
		// height of 40 with y = 85 gives row 2, so index = scrollStart + 2.
		int index = y / this.normalRow.height + this.scrollStart;
		// A touch below the last unit does nothing.
		if(index >= this.count)
			return;
		// Unselecting is always allowed. Selecting is refused while five are already selected, and
		// a toast is shown instead.
		if(this.selected[index])
			this.selected[index] ^= true;
		else
		{
			if(this.countSelected() >= 5)
			{
				DialogRenderer.showToast("\u6700\u591a\u53ea\u80fd5\u4eba\u53c2\u6218\uff01");
			}
			else
				this.selected[index] ^= true;
		}
	}

	/**
	 * Return an array of all selected units
	 */
	public Unit[] getSelected()
	{
		int n = 0;
		for(int i = 0; i < this.count; i++)
		{
			if(this.selected[i])
				n++;
		}
		// Returns null, not an empty array, when nothing is selected, so callers must check for
		// it.
		if(n == 0)
			return null;

		Unit[] out = new Unit[n];
		int m = 0;
		for(int i = 0; i < this.count; i++)
		{
			if(this.selected[i])
			{
				out[m] = this.members[i];
				m++;
			}
		}
		return out;
	}

	/**
	 * Begin selection phase
	 */
	public void startPicking()
	{
		this.scrollStart = 0;
		this.phase = 1;
	}

	/**
	 * Sort the list by the requested attribute type
	 */
	public void sortBy(int type)
	{
		// Types outside 1 to 7 leave the order unchanged.
		if(type < 1 || type > 7)
			return;
		switch(type)
		{
		case 1:
			// Exchange sort, descending by stats[19]. For example, 3, 7, 5: i=0 swaps in 7 giving
			// 7, 3, 5, then i=1 swaps 5 and 3 giving 7, 5, 3. It is not stable, so equal values
			// may change places. The other cases differ only in the key they compare.
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].stats[19] > this.members[i].stats[19])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		case 2:
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].stats[20] > this.members[i].stats[20])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		case 3:
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].stats[21] > this.members[i].stats[21])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		case 4:
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].stats[22] > this.members[i].stats[22])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		case 5:
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].stats[46] > this.members[i].stats[46])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		case 6:
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].stats[47] > this.members[i].stats[47])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		case 7:
			for(int i = 0; i < this.count - 1; i++)
			{
				for(int j = i + 1; j < this.count; j++)
				{
					if(this.members[j].extraStats[0] > this.members[i].extraStats[0])
					{
						Unit tmp = this.members[i];
						this.members[i] = this.members[j];
						this.members[j] = tmp;
						boolean bb = this.selected[i];
						this.selected[i] = this.selected[j];
						this.selected[j] = bb;
					}
				}
			}
			break;
		}
	}
}
