package calvitec.com.game.battle;

class DualSlotManager
{
	public CardHand[] slots;
	public int points;

	/**
	 * Only slots[0] is created here. slots[1] stays null until setSlots supplies it, so tryPlay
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
	public int tryPlay(int cardId)
	{
		int idx = this.slots[0].getItemId(cardId);
		if(idx == 0)
			return 2;
		if(this.slots[1].isFull())
			return 1;
		boolean swapped = this.slots[0].isStackable(idx);
		// The price is read before removal so the entry is still present.
		int value = this.slots[0].getPrice(cardId);
		if(swapped)
		{
			this.slots[1].addItem(idx, 1);
			this.slots[0].removeAt(cardId, 1);
		}
		else
		{
			int[] removed = this.slots[0].takeEntry(cardId);
			this.slots[1].addEntry(removed);
			this.slots[0].removeAt(cardId, 1);
		}
		this.points -= value;
		return 0;
	}

	/**
	 * slots[0] receives a copy of a, while slots[1] holds b itself, so later changes to slots[1]
	 * reach the caller's hand.
	 */
	public void setSlots(CardHand a, CardHand b, int unusedA, int unusedB, int pointZero, int dirZero)
	{
		if(a == null || b == null)
			return;
		this.slots[0].clear();
		this.slots[0].copyFrom(a);
		this.slots[1] = b;
		this.points = 0;
	}
}
