package calvitec.com.game.battle;

class DualSlotManager
{
	public CardHand[] slots;
	public int points;

	/**
	 * Only slots[0] is created here. slots[1] stays null until setSlots supplies it, so buy
	 * must not run before that.
	 */
	DualSlotManager()
	{
		this.slots = new CardHand[2];
		this.slots[0] = new CardHand();
		this.slots[0].setCapacity(20);
	}

	/**
	 * Returns 2 when the item id is 0, 1 when slots[1] is full, and 0 on success.
	 */
	public int buy(int row)
	{
		int itemId = this.slots[0].getItemId(row);
		if(itemId == 0)
			return 2;
		if(this.slots[1].isFull())
			return 1;
		boolean stackable = this.slots[0].isStackable(itemId);
		// The price is read before removal so the entry is still present.
		int price = this.slots[0].getPrice(row);
		if(stackable)
		{
			this.slots[1].addItem(itemId, 1);
			this.slots[0].removeAt(row, 1);
		}
		else
		{
			int[] removed = this.slots[0].takeEntry(row);
			this.slots[1].addEntry(removed);
			this.slots[0].removeAt(row, 1);
		}
		this.points -= price;
		return 0;
	}

	/**
	 * slots[0] receives a copy of stock, while slots[1] holds bag itself, so later changes to
	 * slots[1] reach the caller's hand.
	 */
	public void setSlots(CardHand stock, CardHand bag, int unusedA, int unusedB, int pointZero, int dirZero)
	{
		if(stock == null || bag == null)
			return;
		this.slots[0].clear();
		this.slots[0].copyFrom(stock);
		this.slots[1] = bag;
		this.points = 0;
	}
}
