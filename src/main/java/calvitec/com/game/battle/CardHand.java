package calvitec.com.game.battle;

import app.grid.IntTable;

/**
 * Item rows of GameData.slotFieldCount columns: 0 id, 1 type, 2 level, 4 stackable, 5 price, 6
 * count, 14 kind, 15 value, 18 gift value, 20 and 21 the requirement, 24 to 28 flat bonuses. A
 * bag or shop keeps its items in the first size rows; a unit's equipment uses fixed rows.
 */
class CardHand extends IntTable
{
	public void setCapacity(int rows)
	{
		allocate(rows, GameData.slotFieldCount);
	}

	/**
	 * A copy of the item's preset row at the given level: the value grows by column 16 a level.
	 */
	public int[] createItemRow(int itemId, int level, int count)
	{
		int[] row = new int[GameData.slotFieldCount];
		System.arraycopy(GameData.presetRows[itemId], 0, row, 0, row.length);
		row[2] = level;
		row[6] = count;
		row[15] += row[16] * (level - 1);
		return row;
	}

	public int getItemId(int row)
	{
		return data[row][0];
	}

	public int getItemValue(int row)
	{
		return data[row][15];
	}

	public int getItemKind(int row)
	{
		return data[row][14];
	}

	public int getPrice(int row)
	{
		return data[row][5];
	}

	public boolean isStackable(int itemId)
	{
		return GameData.presetRows[itemId][4] == 1;
	}

	public boolean isFull()
	{
		return size >= rowCapacity;
	}

	public int countItem(int itemId)
	{
		int n = 0;
		for(int i = 0; i < size; i++)
		{
			if(data[i][0] == itemId)
				n += data[i][6];
		}
		return n;
	}

	/**
	 * Stacks onto a row of the same item, or takes a new row. Returns 0 when the hand is full.
	 */
	public int addItem(int itemId, int count)
	{
		int row = indexOf(0, itemId);
		if(row >= 0)
		{
			data[row][6] += count;
			return 1;
		}
		if(isFull())
			return 0;
		appendRow(createItemRow(itemId, 1, count));
		return 1;
	}

	/**
	 * Stackable items share a row; others take a row each while there is room.
	 */
	public void addStock(int itemId, int count)
	{
		if(isStackable(itemId))
		{
			addItem(itemId, count);
			return;
		}
		for(int i = 0; i < count && !isFull(); i++)
			appendRow(createItemRow(itemId, 1, 1));
	}

	public int addEntry(int[] row)
	{
		if(isFull())
			return 0;
		appendRow(row);
		data[size - 1][6] = 1;
		return 1;
	}

	public void returnRow(int[] row)
	{
		addEntry(row.clone());
	}

	public int[] takeEntry(int row)
	{
		return data[row].clone();
	}

	/**
	 * Takes count from the row's stack; an emptied row is removed and the later rows move up.
	 */
	public void removeAt(int row, int count)
	{
		data[row][6] -= count;
		if(data[row][6] < 1)
			removeRow(row);
	}

	public void releaseSlot(int row, int count)
	{
		removeAt(row, count);
	}

	/**
	 * Takes up to count of the item from its rows.
	 */
	public void removeSlot(int itemId, int count)
	{
		for(int row = size - 1; row >= 0 && count > 0; row--)
		{
			if(data[row][0] != itemId)
				continue;
			int taken = Math.min(count, data[row][6]);
			count -= taken;
			removeAt(row, taken);
		}
	}
}
