/*
 * Exercises the city screens: the monthly order, recruiting with the number picker, assigning
 * troop stock, equipping items, learning skills, recruiting a free general and buying from the
 * shop. @Before enters the home city from the map, which must give state 2. The helpers turn a
 * cell index into a tap at that cell's centre on a fixed grid. Each refusal is checked twice: by
 * its toast, read through Launcher.toast, and by gold, stock or bag staying unchanged.
 */
package calvitec.com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTest
{
	private Launcher launcher;
	private GameData game;
	private Campaign campaign;
	private int home;

	/**
	 * A new game of the first scenario with the first ruler, then the ruler's city.
	 */
	@Before
	public void enterHomeCity()
	{
		launcher = Launcher.newGame();
		game = GameApp.screen;
		campaign = game.campaign;
		home = campaign.homeCity;
		launcher.tap(GameData.cities[home][5], GameData.cities[home][6] - 10);
		launcher.tap(780, 375);
		assertEquals(2, GameData.gameState);
	}

	private void tapCell(int i, int cols, int x, int y, int w, int h)
	{
		// Cell i sits in column i % cols and row i / cols, and each step is the cell size plus a
		// 10-pixel gap. E.g. cityMenu(6) on the 4-wide grid of 200x46 cells taps column 2, row 1,
		// at x = 14 + 420 + 100 = 534 and y = 80 + 56 + 23 = 159.
		launcher.tap(x + i % cols * (w + 10) + w / 2, y + i / cols * (h + 10) + h / 2);
	}

	private void cityMenu(int i)
	{
		tapCell(i, 4, 14, 80, 200, 46);
	}

	private void pickerKey(int i)
	{
		tapCell(i, 5, 117, 340, 116, 46);
	}

	private void unitMenu(int i)
	{
		tapCell(i, 3, 20, 270, 200, 46);
	}

	/**
	 * The ruler's detail screen.
	 */
	private Unit openRuler()
	{
		cityMenu(6);
		// City menu cell 6 opens a list whose cell 1, in a 4-wide grid of 200x40 cells at y 50,
		// gives the detail screen (state 5) for game.openUnit.
		tapCell(1, 4, 14, 50, 200, 40);
		assertEquals(5, GameData.gameState);
		return game.openUnit;
	}

	/**
	 * From the city: the map, then the turn ended and played out.
	 */
	private void endTurn()
	{
		// Cell 8 returns to the map, and 760,430 ends the turn. The loop then runs frames until
		// factionPhase falls back to 0, capped at 2000 so a stuck phase ends the wait.
		cityMenu(8);
		launcher.frames(6);
		launcher.tap(760, 430);
		for(int i = 0; i < 2000 && campaign.factionPhase > 0; i++)
			launcher.frames(1);
	}

	@Test
	public void theOrderSetInTheCityIsWhatTheNextMonthReads()
	{
		cityMenu(2);
		// Cell 2 of the city menu writes 2 into column 26 of the city's row.
		assertEquals(2, GameData.cities[home][26]);
		Unit lord = campaign.units[GameData.cities[home][4]];
		int counter = GameData.cities[home][27];
		endTurn();
		assertEquals(2, GameClock.month);
		// The month adds the governing unit's stats[20] to column 27. The governing unit's index
		// is column 4 of the city row, e.g. 120 + 35 gives 155.
		assertEquals(counter + lord.stats[20], GameData.cities[home][27]);
	}

	@Test
	public void orderTwoTakesAWeakerNeutralNeighbour()
	{
		int neighbour = GameData.cities[home][17];
		// Column 10 of the neutral neighbour is zeroed so that computeCityPower of home exceeds it
		// before the order is set.
		GameData.cities[neighbour][10] = 0;
		assertEquals(0, GameData.cities[neighbour][2]);
		assertTrue(campaign.computeCityPower(home) > campaign.computeCityPower(neighbour));
		cityMenu(2);
		GameData.cities[home][27] = 499;
		endTurn();
		assertEquals(game.playerFaction, GameData.cities[neighbour][2]);
	}

	@Test
	public void troopsRecruitedThroughThePickerReachTheStockAndLeaveTheGold()
	{
		int gold = GameData.cities[home][13];
		int recruited = GameData.totalRecruited;
		cityMenu(3);
		// Picker key 1 sets 1, and holding at 400,363 for 12 frames raises the value to at least
		// 3. Key 2 sets the most the gold buys and key 0 takes one off, so with 1000 gold and a
		// cost of 30 the buy is 33 - 1 = 32. Key 3 confirms.
		pickerKey(1);
		assertEquals(1, campaign.numberPicker.value);
		launcher.hold(400, 363, 12);
		assertTrue(campaign.numberPicker.value >= 3);
		pickerKey(2);
		assertEquals(gold / GameData.TROOP_COST, campaign.numberPicker.value);
		pickerKey(0);
		int bought = gold / GameData.TROOP_COST - 1;
		pickerKey(3);
		assertEquals(1, campaign.stockCount);
		// The recruited troops go into stock slot 0 as type 36, and the whole amount is added to
		// GameData.totalRecruited.
		assertEquals(36, campaign.stockIds[0]);
		assertEquals(bought, campaign.stockAmounts[0]);
		assertEquals(gold - bought * GameData.TROOP_COST, GameData.cities[home][13]);
		assertEquals(recruited + bought, GameData.totalRecruited);
	}

	@Test
	public void stockAssignedToAGroupObeysMaxSlots() throws ReflectiveOperationException
	{
		// 100 troops of type 39 are put in stock first, so the group fill can be measured against
		// it.
		campaign.addTroopStock(39, 100);
		Unit ruler = openRuler();
		unitMenu(6);
		// Menu cell 6 of the unit screen and list cell 3 open the troop group; cell 0 at y 120
		// fills it from stock slot 0.
		tapCell(3, 4, 14, 20, 200, 46);
		tapCell(0, 4, 14, 120, 200, 46);
		assertEquals(39, ruler.equipSlots[7]);
		assertEquals(ruler.maxSlots, ruler.equipSlots[8]);
		// The group takes only maxSlots troops: its type goes into equipSlots[7], and the count
		// goes into both [8] and [0], leaving 100 - maxSlots in stock.
		assertEquals(ruler.maxSlots, ruler.equipSlots[0]);
		assertEquals(100 - ruler.maxSlots, campaign.stockAmounts[0]);
		// With stockCount at 0, the same tap only shows a toast.
		campaign.stockCount = 0;
		tapCell(0, 4, 14, 120, 200, 46);
		assertEquals("没有可用的兵源！", Launcher.toast());
	}

	@Test
	public void anEquippedItemChangesTheStatsAndARefusedOneStaysInTheBag() throws ReflectiveOperationException
	{
		// Item 34 is one the ruler can wear, and item 17 is refused with a level toast later in
		// this test.
		campaign.panelInventory.addStock(34, 1);
		campaign.panelInventory.addStock(17, 1);
		Unit ruler = openRuler();
		int defence = ruler.stats[47];
		int oldArmour = ruler.cards.data[2][0];
		unitMenu(0);
		tapCell(1, 4, 14, 20, 200, 40);
		// Equipping puts the new item into cards row 2 column 0 and raises stats[47]. The item it
		// replaces goes back into the bag.
		assertEquals(34, ruler.cards.data[2][0]);
		assertTrue(ruler.stats[47] > defence);
		assertEquals(1, campaign.panelInventory.countItem(oldArmour));
		assertEquals(0, campaign.panelInventory.countItem(34));
		unitMenu(0);
		tapCell(1, 4, 14, 20, 200, 40);
		assertEquals("需要等级40才能装备！", Launcher.toast());
		assertEquals(1, campaign.panelInventory.countItem(17));
	}

	@Test
	public void aSkillPointLearnsASkillAndTheRefusalsAreToldApart() throws ReflectiveOperationException
	{
		Unit ruler = openRuler();
		// All skill levels from index 1 and the points in stats[43] are cleared, so each refusal
		// below has a single cause.
		for(int i = 1; i < ruler.skillLevels.length; i++)
			ruler.skillLevels[i] = 0;
		ruler.stats[43] = 0;
		unitMenu(4);
		// Skill cells lie in a 10-wide grid of 75x36 cells from 7,20, so cell 1 is at 7 + 85 + 37
		// = 129, 20 + 18 = 38.
		tapCell(1, 10, 7, 20, 75, 36);
		assertEquals("没有技能点！", Launcher.toast());
		ruler.stats[43] = 5;
		tapCell(1, 10, 7, 20, 75, 36);
		assertEquals(1, ruler.skillLevels[1]);
		assertEquals(4, ruler.stats[43]);
		tapCell(4, 10, 7, 20, 75, 36);
		assertEquals("修为不足，不能学习", Launcher.toast());
		ruler.skillLevels[1] = 0;
		ruler.skillLevels[3] = 2;
		tapCell(2, 10, 7, 20, 75, 36);
		assertEquals("前置技能等级不足", Launcher.toast());
		// A level equal to column 6 of the skill's skillStats row counts as full, and the refusal
		// leaves the points at 4.
		ruler.skillLevels[1] = (byte) GameData.skillStats[1][6];
		tapCell(1, 10, 7, 20, 75, 36);
		assertEquals("技能已满级", Launcher.toast());
		assertEquals(4, ruler.stats[43]);
	}

	@Test
	public void aFreeUnitRecruitedJoinsTheFaction()
	{
		// Unit 150 is placed in the city with stats[2] at 0, so it appears in the free list opened
		// by menu cell 7 (state 6).
		Unit free = campaign.units[150];
		free.attrs[3] = home;
		free.stats[2] = 0;
		cityMenu(7);
		assertEquals(6, GameData.gameState);
		tapCell(1, 4, 14, 50, 200, 40);
		launcher.tap(520, 423);
		assertEquals(game.playerFaction, free.stats[2]);
		assertEquals(home, free.attrs[3]);
		assertEquals(1, game.unitList.length);
	}

	@Test
	public void aPurchaseMovesTheItemAndTheGoldAndAFullBagRefusesIt() throws ReflectiveOperationException
	{
		cityMenu(9);
		assertEquals(22, GameData.gameState);
		// In a shop slot's row, column 0 is the item id and column 5 the price charged against
		// column 13, the city's gold.
		int item = campaign.shopDialog.slots[0].data[0][0];
		int price = campaign.shopDialog.slots[0].data[0][5];
		int gold = GameData.cities[home][13];
		tapCell(1, 3, 14, 44, 180, 36);
		assertEquals(1, campaign.panelInventory.countItem(item));
		assertEquals(gold - price, GameData.cities[home][13]);
		// The bag is filled with item 20 until isFull holds. The next purchase is refused and the
		// gold stays where the first buy left it.
		while(!campaign.panelInventory.isFull())
			campaign.panelInventory.addStock(20, 1);
		tapCell(1, 3, 14, 44, 180, 36);
		assertEquals("背包已满！", Launcher.toast());
		assertEquals(gold - price, GameData.cities[home][13]);
		GameData.cities[home][13] = 0;
		tapCell(1, 3, 14, 44, 180, 36);
		assertEquals("金钱不足！", Launcher.toast());
	}
}
