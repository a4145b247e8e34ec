/*
 * Holds the strategic campaign state and runs the turn loop over the static city and faction
 * tables in GameData, whose rows are read and written by column index. The state covers a roster
 * of 300 units, the troop stock, mission selections, the shops and the battle side tables.
 * beginTurn opens the faction phase; updateTick then steps the script runner and, every 10 ticks,
 * runs one non-player faction through runFactionTurn, and once all have gone it calls advanceTurn
 * and processTraining to close the month. Battles are prepared by setupBattle, startDuel or
 * startDuelBattle, which fill sideStats, sideAlive and sideUnits; startBattle builds troop rows
 * and the BattleScene, and finishBattle applies the outcome and calls endBattle. Stats derived
 * from gear and skills exist only after recalcUnitStats, so callers that change gear run it before
 * refilling stats 34 and 35 from 44 and 45.
 */
package calvitec.com.game.battle;

import app.grid.DialogRenderer;
import com.badlogic.gdx.graphics.Color;

/**
 * Every Unit lives in units by index; sideUnits, defenders and the arrays returned by findUnitsAt
 * or collectUnitsInCity hold references into it, so a change made through any of them changes the
 * roster.
 */
class Campaign {
	public int unitCount = 0;
// 玩家当前操作的领主
	public Unit playerUnit = null;

	/**
	 * Filled by initUnits with 300 slots: index 0 stays null and 1 to 299 each come from
	 * createUnit with a template id equal to the index. Many loops start at 80 and read units[i]
	 * without a null check, so they rely on every slot from 1 up being filled.
	 */
	public Unit[] units;

	public Unit[] reserveUnits;
	public Unit[] escortUnits;
	public Unit[] captiveUnits;
	public GameData game;
	public ScriptRunner eventManager;
	public MissionTable missions;

	public BattleScene battle;
	/**
	 * Set to units[71] by the constructor. setHeroLevel reconfigures it as the city defender in
	 * battle modes 4 and 5, and startBattle spawns starting units for whichever side it stands on.
	 */
	public Unit hero = null;

	/**
	 * Starts at 240 by 320 and is overwritten with the renderer's screen size in the constructor.
	 */
	public int[] screenRect = new int[] { 0, 0, 240, 320 };

	/**
	 * Capacity of selectedIds; addSelectedId refuses with 1 once selectedCount reaches it.
	 */
	public int maxSelected = 100;
	public int selectedCount = 0;
	public int scoutCity = 0;
	public int homeCity = 0;
	public int lastTouchX = 0;
	public int focusedCity = 0;
	public int pressX = 0;
	public int pressY = 0;
	public int[] cityScores = new int[16];

	public int[][] buildingTable = new int[][] { { 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 2, 6, 4, 8, 10, 15, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 500, 200, 200, 200, 200, 0, 0, 100, 100, 100, 200, 100, 500, 0, 0, 0, 0, 0 } };

	/**
	 * drawCityMap draws the city info panel at [0],[1] and moves [0] halfway toward [2] on each
	 * frame.
	 */
	public int[] panelPos = new int[] { 0, 0, 0, 0 };
	/**
	 * Scratch copies for rebuildTroopStock, the same size as stockIds.
	 */
	private int[] savedStockIds = new int[8];
	private int[] savedStockAmounts = new int[8];
	private int savedCount = 0;
	public String messageText = "";
	public int factionPhase = 0;
	/**
	 * setHeroLevel picks a row by totalLevel / 10, clamped to the last row. Column 0 is the troop
	 * count per group and columns 1 to 3 are the troop types of groups 1 to 3; a type of 0 leaves
	 * that group empty.
	 */
	private int[][] heroLevelTable = new int[][] { { 5, 36, 39, 0 }, { 10, 36, 42, 39 }, { 15, 37, 42, 39 },
			{ 20, 37, 42, 39 }, { 25, 37, 42, 39 }, { 28, 37, 43, 39 }, { 32, 37, 43, 40 }, { 35, 38, 43, 40 },
			{ 38, 38, 44, 40 }, { 42, 38, 44, 41 }, { 45, 38, 41, 41 } };
	public int selectedCity;
	public int[] selectedIds;
	/**
	 * With stockAmounts and stockCount, a stock list of up to 8 entries.
	 */
	public int[] stockIds;
	public int[] stockAmounts;
	public int stockCount;
	public CardHand equipmentShop;
	public CardHand marketShop;
	public CardHand academyShop;
	public CardHand panelInventory;
	public CardHand traderShop;
	public DualSlotManager shopDialog;
	public SelectionCursor numberPicker;

	/**
	 * advanceTurn sets the timer to 1 and the frame to 0; drawHud draws the date banner while the
	 * timer is positive and clears it once the frame passes 20.
	 */
	public int dateBannerTimer;
	public int dateBannerFrame;
	public String dateBannerText;
	public int factionTimer;
	public int battleMode;
	public String endingText;
	/**
	 * Indexed by side, where side 0 is the one whose exp, gold and city gains finishBattle
	 * applies. [side][0] is the slot count, [1] the number still alive and [2] the slot currently
	 * fighting; sideAlive marks each of up to 10 slots 1 or 0, and sideUnits holds the units.
	 */
	public int[][] sideStats;
	public int[][] sideAlive;
	public Unit[][] sideUnits;

	/**
	 * finishBattle hands the beaten side's units here, with defenderCount and unitCursor 0, before
	 * raising event 78.
	 */
	public Unit[] defenders;
	public int defenderCount;
	public int unitCursor;
	public int funds;
	public int turnCount;
	public int actionCount;
	public String lastActorName;
	/**
	 * Reset to 0 by each battle setup; finishBattle adds the gold won per fight and credits the
	 * sum to homeCity on victory.
	 */
	public static int harvestGold;
	/**
	 * One entry per side-0 slot, reset to 30 by each battle setup; finishBattle adds each fight's
	 * exp to the fighting slot and pays the totals out on victory.
	 */
	public static int[] expTotals;
	public static int[] skillExpTotals;
	public static int rewardItemId;
	/**
	 * Ten rows chosen by turnCount / 10, capped at the last row, in rollEquipStats. Each row
	 * offers nine troop types and each group draws one at random, so later turns roll from later
	 * rows.
	 */
	private static int[][] troopTiers = new int[][] { { 36, 39, 42, 36, 39, 42, 36, 39, 42 },
			{ 36, 39, 42, 36, 39, 42, 37, 40, 43 }, { 36, 39, 42, 37, 40, 43, 37, 40, 43 },
			{ 37, 40, 43, 37, 40, 43, 37, 40, 43 }, { 38, 41, 44, 37, 40, 43, 37, 40, 43 },
			{ 38, 41, 44, 38, 41, 44, 37, 40, 43 }, { 38, 41, 44, 38, 41, 44, 38, 41, 44 },
			{ 47, 48, 51, 38, 41, 44, 38, 41, 44 }, { 47, 48, 51, 47, 48, 51, 38, 41, 44 },
			{ 47, 48, 51, 47, 48, 51, 47, 48, 51 } };
	public int factionCursor;
	public int duelTargetId;
	/**
	 * Indexed by stats[25] clamped to 0..5 in growUnit; each row lists stats 19 to 22 in the order
	 * they are tried for the one-point growth.
	 */
	private static int[][] statOrder = new int[][] { { 19, 20, 21, 22 }, { 20, 19, 21, 22 }, { 21, 19, 22, 20 },
			{ 22, 19, 21, 20 }, { 20, 19, 21, 22 }, { 20, 21, 22, 19 } };

	/**
	 * Order matters: initUnits must run before hero reads units[71], and createUnit runs while
	 * turnCount is still 0, so rollEquipStats draws every starting unit's troops from the first
	 * troopTiers row. The shops and panelInventory are created after the units, so nothing reached
	 * from createUnit may use them.
	 */
	Campaign(GameData game) {
		this.game = game;
		screenRect[0] = 0;
		screenRect[1] = 0;
		screenRect[2] = DialogRenderer.screenWidth;
		screenRect[3] = DialogRenderer.screenHeight;
		unitCount = initUnits();
		hero = units[71];
		// showEnding counts years from 194, so the start year set here and the one used there must
		// agree.
		GameClock.setDate(194, 1, 1, 1);
		eventManager = new ScriptRunner();
		eventManager.loadDefs();
		missions = new MissionTable();
		missions.load();
		selectedIds = new int[maxSelected];
		stockIds = new int[8];
		stockAmounts = new int[8];
		stockCount = 0;
		equipmentShop = new CardHand();
		equipmentShop.setCapacity(20);
		marketShop = new CardHand();
		marketShop.setCapacity(20);
		academyShop = new CardHand();
		academyShop.setCapacity(20);
		panelInventory = new CardHand();
		panelInventory.setCapacity(60);
		traderShop = new CardHand();
		traderShop.setCapacity(20);
		shopDialog = new DualSlotManager();
		numberPicker = new SelectionCursor();
	}

	/**
	 * Appends count rows to troopRows, one per troop, each holding the troop type and its group
	 * (1 to 3). A group is refused whole if it would reach 150 rows, so troopRows never
	 * overflows: with troopRowCount at 140, a group of 10 gives 150 and is skipped.
	 */
	private void addTroops(Unit warLord, int troopType, int count, int group) {
		if (troopType < 1 || count < 1)
			return;
		if (warLord == null || warLord.troopRows == null || warLord.troopRowCount + count >= 150)
			return;
		for(int i=0;i<count;i++) {
			int id = warLord.troopRowCount;
			warLord.troopRows[id][0] = troopType;
			warLord.troopRows[id][1] = 0;
			warLord.troopRows[id][2] = 0;
			warLord.troopRows[id][3] = group;
			warLord.troopRowCount++;
		}
	}

	/**
	 * Raises the level in stats[36] by one, up to 65. Below 65 it also grants and spends one skill
	 * point and adds one to the first stat in the statOrder row for stats[25] that is still under
	 * 100; stage 2, for example, tries 21, 19, 22 and 20 in turn. Going from 64 to 65 gives
	 * neither.
	 */
	private void growUnit(Unit warLord) {
		warLord.stats[36]++;
		if (warLord.stats[36] > 65)
			warLord.stats[36] = 65;
		if (warLord.stats[36] < 65) {

			warLord.stats[43] = 1;
			assignSkillPoints(warLord);
			int stage = warLord.stats[25];
			if (stage > 5)
				stage = 5;
			if (stage < 0)
				stage = 0;
			for(int i=0;i<4; i++) {
				int slot = statOrder[stage][i];
				if (warLord.stats[slot] >= 100)
					continue;
				warLord.stats[slot]++;
				break;
			}
		}
		int level = warLord.stats[36];
		if (level < 1)
			level = 1;
		if (level > 30)
			level = 30;
		// Card rows 2, 10 and 7 are regenerated from the item ids in stats 6, 5 and 7 at the level
		// clamped to 1..30. recalcUnitStats compares exactly these rows with those stats for its
		// flag bonuses, so the ids keep matching.
		setEquipRow(warLord, 2, panelInventory.createItemRow(warLord.stats[6], level, level));
		setEquipRow(warLord, 10, panelInventory.createItemRow(warLord.stats[5], level, level));
		setEquipRow(warLord, 7, panelInventory.createItemRow(warLord.stats[7], level, level));
		addSkillExp(warLord, DialogRenderer.randomInt(100, 300));
		// Recalculation comes before the refill so maxSlots already reflects the new level; every
		// group holding a troop type is then refilled to it.
		recalcUnitStats(warLord);
		if (warLord.equipSlots[3] > 0)
			warLord.equipSlots[4] = warLord.maxSlots;
		if (warLord.equipSlots[5] > 0)
			warLord.equipSlots[6] = warLord.maxSlots;
		if (warLord.equipSlots[7] > 0)
			warLord.equipSlots[8] = warLord.maxSlots;
	}

	/**
	 * Adds amount to stats[34], capped at stats[44], and shows only what was really restored: at
	 * 90 of 100, an amount of 30 gives 120, which is cut back to 100, and the toast shows 20.
	 * Nothing is shown when the unit was already full.
	 */
	public static void healUnit(Unit warLord, int amount) {
		warLord.stats[34] += amount;
		if (warLord.stats[34] > warLord.stats[44]) {
			amount -= (warLord.stats[34] - warLord.stats[44]);
			warLord.stats[34] = warLord.stats[44];
		}
		if (amount > 0)
			DialogRenderer.showToast(GameData.hpLabel + String.valueOf(amount));
	}

	/**
	 * attrs[4] holds the template id; ids 1 and 12 are not combatants, and createUnit stores the
	 * result in attrs[23].
	 */
	public static boolean isCombatant(Unit actor) {
		return actor.attrs[4] != 1 && actor.attrs[4] != 12;
	}

	/**
	 * Each level costs 100 times the current level, so level 5 needs 500 exp in stats[37].
	 */
	public static int getExpNeeded(Unit warLord) {
		return warLord.stats[36] * 100;
	}

	public static void addEnergy(Unit warLord, int amount) {
		warLord.stats[35] += amount;
		if (warLord.stats[35] > warLord.stats[45])
			warLord.stats[35] = warLord.stats[45];
	}

	/**
	 * Rank in stats[29] costs 300 per rank plus 100 in skill exp, so rank 2 needs 700.
	 */
	public static int getRankCost(Unit warLord) {
		return warLord.stats[29] * 300 + 100;
	}

	/**
	 * A unit already in the faction keeps its whole state. Otherwise it joins with attrs[24] set
	 * to 60 plus randomBelow(20), attrs[25] 1 and attrs[3] moved to the faction's column-1 city;
	 * stats 34 and 35 are refilled from 44 and 45, and stats 42 and 43 are cleared.
	 */
	private void setAllegiance(Unit warLord, int factionId) {
		if (warLord.stats[2] == factionId) {
			return;
		}
		warLord.stats[2] = factionId;
		warLord.attrs[24] = DialogRenderer.randomBelow(20) + 60;
		warLord.attrs[25] = 1;
		warLord.attrs[3] = GameData.factions[factionId][1];
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
		warLord.stats[42] = 0;
		warLord.stats[43] = 0;
	}

	/**
	 * Points sideStats[1][2] at the lowest opponent slot still alive; when none is alive the old
	 * value stays. finishBattle calls it only while sideStats[1][1] is at least 1.
	 */
	private void findFirstDefender() {
		for(int id=0;id<sideStats[1][0];id++) {
			if (sideAlive[1][id] == 1) {
				sideStats[1][2] = id;
				return;
			}
		}
	}

	/**
	 * Writes a training report for a unit away training. When randomBelow(10) returns 7, the first
	 * book record from index 1 whose column 1 is 0 is given away; otherwise one of stats 19 to 22
	 * may rise by one.
	 */
	private void writeRumor(Unit warLord) {
		lastActorName = GameData.unitNames[warLord.attrs[4]];

		int bookId = 0;
		if (DialogRenderer.randomBelow(10) == 7) {
			for(int i=1;i<GameData.bookRecords.length;i++) {
				if (GameData.bookRecords[i][1] == 0) {
					bookId = i;
					break;
				}
			}
		}
		if (bookId > 0) {
			messageText = "主公，我近日在" + GameData.cityNames[DialogRenderer.randomInt(1, 47)] + "城内修炼，一个老者给了我一本《" + GameData.bookTitles[bookId]
					+ "》。特此献给主公！";
			// Marking column 1 keeps the same book from being handed out a second time.
			GameData.bookRecords[bookId][1] = 1;
		} else {
			int index = DialogRenderer.randomBelow(4);
			String title = GameData.masterTitles[index + 1];
			// index 0..3 picks stat 19 to 22 and the matching masterTitles entry at index + 1. A
			// stat at 99 or above is left as is and gets the no-progress message.
			int statIndex = index + 19;
			if (warLord.stats[statIndex] < 99) {
				warLord.stats[statIndex]++;
				messageText = "主公，我近日在" + GameData.cityNames[DialogRenderer.randomInt(1, 47)] + "城内刻苦修炼。今日终于有了突破！&" + title + "+1";
			} else {
				messageText = "主公，这些日子我一直在" + GameData.cityNames[DialogRenderer.randomInt(1, 47)] + "城内刻苦修炼。但却没有成果！难道是我没有进步的空间了？";
			}
		}
		// The text is left in messageText and the unit's name in lastActorName before event 41 is
		// raised; processTraining hands over its completion message the same way.
		game.triggerEvent((short) 41);
	}

	/**
	 * Monthly upkeep for the player's cities from id 2 on, then the countdown of the player's
	 * alliances.
	 */
	private void runMonthlyEvents() {
		int playerFaction = game.playerFaction;
		for(int cityId=2;cityId<GameData.cities.length;cityId++) {
			if (GameData.cities[cityId][2] != playerFaction)
				continue;
			// Columns 29 and 28 both reset to twice column 7, and gold in column 13 grows by 8 per
			// point of column 8; column 8 at 30 adds 240.
			GameData.cities[cityId][29] = GameData.cities[cityId][7] * 2;
			GameData.cities[cityId][28] = GameData.cities[cityId][29];
			GameData.cities[cityId][13] += GameData.cities[cityId][8] * 8;
			// One roll per city: below 5 lowers column 12 by 3, 5 to 7 lowers column 10 by 4, and
			// 8 or 9 lowers attrs[24] of the unit in column 4 by 5. Each change is skipped when it
			// would go below 0.
			int roll = DialogRenderer.randomBelow(100);
			if (roll < 5) {
				DialogRenderer.enqueueMessage(GameData.cityNames[cityId] + "城里有人在散步谣言！治安下降了！");
				if (GameData.cities[cityId][12] >= 3)
					GameData.cities[cityId][12] -= 3;
			} else if (roll < 8) {
				DialogRenderer.enqueueMessage(GameData.cityNames[cityId] + "城里有人在搞破坏！城防下降了！");
				if (GameData.cities[cityId][10] >= 4)
					GameData.cities[cityId][10] -= 4;
			} else if (roll < 10) {
				if (GameData.cities[cityId][4] > 0) {
					DialogRenderer.enqueueMessage(GameData.cityNames[cityId] + "城里有人在离间太守！");
					int heroId = GameData.cities[cityId][4];
					if (units[heroId].attrs[24] >= 5)
						units[heroId].attrs[24] -= 5;
				}
			}
			if (GameData.cities[cityId][26] > 0)
				trainCityUnits(cityId);
			if (GameData.cities[cityId][26] == 2)
				attackAdjacent(cityId);
		}

		// Faction columns 10 to 12 count down the alliances held in columns 7 to 9. When a timer
		// reaches 0 the partner in slot - 3 is named in the message and only then cleared, so the
		// message has to be built first.
		for(int slot=10;slot<13;slot++) {
			if (GameData.factions[playerFaction][slot] <= 0)
				continue;
			GameData.factions[playerFaction][slot]--;
			if (GameData.factions[playerFaction][slot] != 0)
				continue;
			DialogRenderer.enqueueMessage("与" + GameData.factionNames[GameData.factions[playerFaction][slot - 3]] + "势力的同盟到期了！");
			GameData.factions[playerFaction][slot - 3] = 0;
		}
	}

	/**
	 * Adds the column-4 unit's stats[20] to column 27 each call; at 500 or more the store resets
	 * and one attack follows. A stats[20] of 80 reaches 560 on the seventh call.
	 */
	private void attackAdjacent(int srcCity) {
		int actorId = GameData.cities[srcCity][4];
		if (actorId < 1)
			return;
		GameData.cities[srcCity][27] += units[actorId].stats[20];
		if (GameData.cities[srcCity][27] < 500)
			return;
		GameData.cities[srcCity][27] = 0;
		int faction = GameData.cities[srcCity][2];
		for(int slot=17;slot<21;slot++) {
			int cId = GameData.cities[srcCity][slot];
			if (cId == 0)
				continue;
			int tf = GameData.cities[cId][2];
			if (tf == faction)
				continue;
			if (tf > 0 && GameData.factions[faction][7] == tf)
				continue;
			if (tf > 0 && GameData.factions[faction][8] == tf)
				continue;
			if (tf > 0 && GameData.factions[faction][9] == tf)
				continue;
			// Only the first eligible neighbour in columns 17 to 20 is fought, and the return
			// below ends the method on a loss as well; equal computeCityPower counts as a loss.
			if (computeCityPower(srcCity) > computeCityPower(cId)) {
				transferCityOwnership(cId, faction);
				DialogRenderer.enqueueMessage(
						GameData.factionNames[faction] + "军对" + GameData.cityNames[cId] + "发动攻击!   并赢得了胜利");
				GameData.logEvent(9, cId);
			} else {
				DialogRenderer.enqueueMessage(
						GameData.factionNames[faction] + "军对" + GameData.cityNames[cId] + "发动攻击!   但失败了！");
				GameData.logEvent(10, cId);
			}
			return;
		}
	}

	/**
	 * Builds slots 1 to 299 from one shared data array in which only indexes 0 and 4 change per
	 * unit; createUnit copies the values, so reusing the array is fine.
	 */
	private int initUnits() {
		this.unitCount = 300;
		units = new Unit[300];
		int[] data = { 0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for(int i=1;i<unitCount;i++) {
			data[0] = i;
			data[4] = i;
			units[i] = createUnit(data);
		}
		return unitCount;
	}

	/**
	 * Each unit in the city whose attrs[29] is at most 1 spends 200 gold on raising a random
	 * column from 7 to 10 by randomInt(2, 7), capped at 100. The loop stops as soon as gold falls
	 * below 200, so 450 gold and three units buy two trainings and leave 50.
	 */
	private void trainCityUnits(int cityId) {
		Unit[] list = findUnitsAt(cityId, 0);
		if (list == null)
			return;
		for(int i=0;i<list.length;i++) {
			if (GameData.cities[cityId][13] < 200)
				return;
			// advanceTurn clears attrs[29] for units 80 and up every month.
			if (list[i].attrs[29] <= 1) {
				int slot = DialogRenderer.randomBelow(4) + 7;
				GameData.cities[cityId][slot] += DialogRenderer.randomInt(2, 7);
				if (GameData.cities[cityId][slot] > 100)
					GameData.cities[cityId][slot] = 100;
				GameData.cities[cityId][13] -= 200;
			}
		}
	}

	/**
	 * Two passes over units 80 to 199 with the same test: the first sizes the array, the second
	 * fills it. Returns null when nothing matches; mode 1 keeps the first five by index.
	 */
	private Unit[] findFactionTroops(int faction, int mode) {
		int count = 0;
		for(int i=80;i<200;i++) {
			if (units[i].attrs[13] == 1 && units[i].attrs[25] != 0 && units[i].stats[2] == faction) {
				count++;
				if (mode == 1 && count >= 5)
					break;
			}
		}
		if (count == 0)
			return null;
		Unit[] warList = new Unit[count];
		int filled = 0;
		for(int i=80;i<200;i++) {
			if (units[i].attrs[13] == 1 && units[i].attrs[25] != 0 && units[i].stats[2] == faction) {
				warList[filled] = units[i];
				filled++;
				if (mode == 1 && filled >= 5)
					return warList;
			}
		}
		return warList;
	}

	/**
	 * A non-player faction's turn: city upkeep like runMonthlyEvents but without the random
	 * incidents, the alliance countdown, and the build-up toward an attack.
	 */
	private void runFactionTurn(int factionId) {
		game.showStatus(GameData.factions[factionId][2], GameData.factionNames[factionId] + "势力策略中...");
		for(int cityId=2;cityId<GameData.cities.length;cityId++) {
			if (GameData.cities[cityId][2] != factionId)
				continue;
			GameData.cities[cityId][29] = GameData.cities[cityId][7] * 2;
			GameData.cities[cityId][28] = GameData.cities[cityId][29];
			GameData.cities[cityId][13] += GameData.cities[cityId][8] * 8;
			// Column 21 counts down on each faction turn; drawCityMap shows a foreign city's
			// details only while it is nonzero.
			if (GameData.cities[cityId][21] > 0)
				GameData.cities[cityId][21]--;
			if (GameData.cities[cityId][1] == 1)
				trainCityUnits(cityId);
		}
		for(int slot=10;slot<13;slot++) {
			if (GameData.factions[factionId][slot] <= 0)
				continue;
			GameData.factions[factionId][slot]--;
			if (GameData.factions[factionId][slot] != 0)
				continue;
			if (GameData.factions[factionId][slot - 3] == playerUnit.stats[2])
				DialogRenderer.enqueueMessage("与" + GameData.factionNames[factionId] + "势力的同盟到期了！");
			GameData.factions[factionId][slot - 3] = 0;
		}
		if (factionId != playerUnit.stats[2]) {
			// Each turn adds column 17 plus the unit count in column 15, refreshed by
			// refreshCityStatus, to column 18. At 40 + 10 per turn it passes 900 on the 19th turn;
			// planAttack resets it whenever it resolves an attack.
			GameData.factions[factionId][18] += GameData.factions[factionId][17] + GameData.factions[factionId][15];
			if (GameData.factions[factionId][18] > 900)
				planAttack(factionId);
		}
	}

	/**
	 * A won value of 0 builds the defeat text and any other value the victory summary. The year
	 * count includes the start year 194, so finishing in 196 reports 3 years.
	 */
	private void showEnding(int won) {
		int faction = playerUnit.stats[2];
		endingText = won == 0
				? "你丢了所有城池，停止了逐鹿中原的脚步，退出了历史舞台.....&英雄！从头再来吧！"
				: "你统一了全国，其间历经" + String.valueOf(GameClock.year - 194 + 1)
						+ "年，大小战役" + String.valueOf(GameData.battlesWon + GameData.battlesLost)
						+ "次，并赢得其中的" + String.valueOf(GameData.battlesWon)
						+ "次战斗，比武胜利" + String.valueOf(GameData.duelWins)
						+ "次，广招天下英雄" + String.valueOf(GameData.factions[faction][15])
						+ "人，招募士兵累计" + String.valueOf(GameData.totalRecruited)
						+ "人，你的功绩无人能及，你就是三国国第一霸主！& &示例工作室制作开发&2014年10月&www.games.example";
		game.triggerEvent((short) 39);
		DialogRenderer.menuIndex = 0;
	}

	/**
	 * Collects up to 8 foreign, unallied neighbours of the faction's cities, then picks the one
	 * whose owner has the lowest column 18; on a tie the earlier target is kept. Returns 1 when an
	 * attack took place.
	 */
	private int planAttack(int factionId) {
		int[] targets = new int[9];
		int count = 0;
		for(int cityId=2;cityId<GameData.cities.length;cityId++) {
			if (GameData.cities[cityId][1] == 1 && GameData.cities[cityId][2] == factionId) {
				for(int slot=17;slot<21;slot++) {
					int adj = GameData.cities[cityId][slot];
					int owner = GameData.cities[adj][2];
					if (adj > 0 && owner != factionId && (owner == 0 || GameData.factions[factionId][7] != owner
							&& GameData.factions[factionId][8] != owner && GameData.factions[factionId][9] != owner)) {
						targets[count] = adj;
						count++;
					}
					if (count == 8)
						break;
				}
				if (count == 8)
					break;
			}
		}
		if (count == 0)
			return 0;
		int weakest = 99999;
		int pick = 0;
		for(int i=0;i<count;i++) {
			int owner = GameData.cities[targets[i]][2];
			if (GameData.factions[owner][18] < weakest) {
				weakest = GameData.factions[owner][18];
				pick = i;
			}
		}
		int target = targets[pick];
		// A target the player does not hold is resolved at once: the attacker wins when its own
		// column 18 is at least the weakest owner's, and its column 18 is reset either way.
		if (GameData.cities[target][2] != playerUnit.stats[2]) {
			if (GameData.factions[factionId][18] >= weakest) {
				transferCityOwnership(target, factionId);
				GameData.factions[factionId][18] = 0;
				DialogRenderer.showToast(GameData.factionNames[factionId] + "军对" + GameData.cityNames[target]
						+ "发动攻击!   并赢得了胜利");
				GameData.logEvent(9, target);
			} else {
				GameData.factions[factionId][18] = 0;
				DialogRenderer.showToast(GameData.factionNames[factionId] + "军对" + GameData.cityNames[target]
						+ "发动攻击!   但失败了！");
				GameData.logEvent(10, target);
			}
			return 1;
		}
		// Player-owned targets are left alone before year 197 and when the faction has no eligible
		// troops. Column 18 is then kept, so the attempt repeats on the next turn.
		if (GameClock.year < 197)
			return 0;
		GameData.attackedCity = target;
		// Up to five attacking units are stored with the target city for the defence battle raised
		// by event 40.
		if ((GameData.attackingUnits = findFactionTroops(factionId, 1)) != null) {
			GameData.factions[factionId][18] = 0;
			DialogRenderer.alertText = GameData.factionNames[factionId] + "势力对你的城市【" + GameData.cityNames[target]
					+ "】发起了进攻！请进行防守战！";
			game.triggerEvent((short) 40);
			return 1;
		}
		return 0;
	}

	/**
	 * Marks the faction inactive by setting column 4 to 0 and frees its cities whose column 1 is
	 * 1. Every unit with attrs[16] 3 in it becomes faction-less with attrs[13] 2 and attrs 24 and
	 * 25 cleared; units keep their city in attrs[3].
	 */
	private void disbandFaction(int factionId) {
		Unit lord;
		GameData.factions[factionId][4] = 0;
		for(int cityId=1;cityId<GameData.cities.length; cityId++) {
			if (GameData.cities[cityId][1] == 1 && GameData.cities[cityId][2] == factionId)
				GameData.cities[cityId][2] = 0;
		}
		for(int i=1;i<unitCount; i++) {
			if (units[i] == null)
				continue;
			lord = units[i];
			if (lord.attrs[16] != 3)
				continue;
			if (lord.stats[2] != factionId)
				continue;
			lord.attrs[13] = 2;
			lord.stats[2] = 0;
			lord.attrs[25] = 0;
			lord.attrs[24] = 0;
		}
	}

	/**
	 * Returns 1 when the list is full, 2 when missionId is already listed, and 0 after appending
	 * it.
	 */
	public int addSelectedId(int missionId) {
		if (selectedCount >= maxSelected)
			return 1;
		for(int i=0;i<selectedCount; i++) {
			if (selectedIds[i] == missionId)
				return 2;
		}
		selectedIds[selectedCount] = missionId;
		selectedCount++;
		return 0;
	}

	/**
	 * Template ids 30 to 35 never gain exp, and levels stop at 60. At most one level is gained per
	 * call and the surplus stays in stats[37]: at level 3 with 250 exp, adding 400 gives 650, so
	 * the unit reaches level 4 with 350, short of the 400 now needed.
	 */
	public int addExp(Unit warLord, int amount) {
		if (warLord.attrs[4] > 29 && warLord.attrs[4] < 36)
			return 0;
		if (warLord.stats[36] >= 60) {
			warLord.stats[36] = 60;
			DialogRenderer.showToast("等级已满！");
			return 0;
		}
		warLord.stats[37] += amount;
		int needed = getExpNeeded(warLord);
		if (warLord.stats[37] < needed)
			return 0;
		warLord.stats[36]++;
		warLord.stats[37] -= needed;
		// Each level also grants one point in stats 42 and 43; assignSkillPoints spends stats[43].
		// maxSlots follows the new level only after the next recalcUnitStats.
		warLord.stats[42]++;
		warLord.stats[43]++;
		// The refill uses stats 44 and 45 as they stand, before any recalcUnitStats for the new
		// level.
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
		if (warLord.stats[2] == playerUnit.stats[2])
			GameData.logEvent(1, warLord.attrs[4]);
		return 1;
	}

	/**
	 * Builds a unit from data, which needs at least 11 entries, and from the template row selected
	 * by data[4]. When data[4] is 0 or past the end of heroTemplates, a diagnostic line is
	 * printed.
	 */
	public Unit createUnit(int[] data) {
		if (data[4] >= GameData.heroTemplates.length || data[4] == 0) {
			System.out.print("\n错误生成NPC，[SID,id,Sen,XN,YM:]");
			System.out.print(data[0]);
			System.out.print(",");
			System.out.print(data[4]);
			System.out.print(",");
			System.out.print(data[3]);
			System.out.print(",");
			System.out.print(data[1]);
			System.out.print(",");
			System.out.print(data[2]);
			System.out.print(",");
		}
		Unit warLord = new Unit();
		warLord.attrs = new int[30];

		// attrs 0 to 10 come straight from data; initUnits passes the unit's index in entries 0
		// and 4.
		warLord.attrs[0] = data[0];
		warLord.attrs[1] = data[1];
		warLord.attrs[2] = data[2];
		warLord.attrs[3] = data[3];
		warLord.attrs[4] = data[4];
		warLord.attrs[5] = data[5];
		warLord.attrs[6] = data[6];
		warLord.attrs[7] = data[7];
		warLord.attrs[8] = data[8];
		warLord.attrs[9] = data[9];
		warLord.attrs[10] = data[10];
		warLord.attrs[13] = 1;
		warLord.attrs[14] = 0;
		warLord.attrs[15] = 0;
		warLord.attrs[16] = GameData.heroTemplates[data[4]][1];
		warLord.attrs[17] = 0;
		warLord.attrs[18] = 0;
		warLord.attrs[19] = 0;
		warLord.attrs[20] = 0;
		warLord.attrs[21] = 0;
		warLord.attrs[22] = 0;
		if (isCombatant(warLord)) {
			warLord.attrs[23] = 1;
		} else {
			warLord.attrs[23] = 0;
		}
		warLord.attrs[24] = 0;
		warLord.attrs[25] = 0;
		warLord.attrs[26] = 0;

		warLord.stats = new int[60];
		// Every column of the template row, counted by the width of row 0, is copied into stats;
		// fields assigned afterwards override template values.
		for(int i=0;i<GameData.heroTemplates[0].length; i++) {
			warLord.stats[i] = GameData.heroTemplates[data[4]][i];
		}
		if (warLord.stats[2] > 0)
			warLord.attrs[24] = 80;
		warLord.stats[53] = 12;
		if (warLord.stats[1] == 2)
			warLord.attrs[5] = 1;
		// The starting level comes from template column 18, and stats[43] below holds five points
		// for assignSkillPoints to spend.
		warLord.stats[36] = warLord.stats[18];
		warLord.stats[37] = 0;
		warLord.stats[38] = 0;
		warLord.stats[42] = 0;
		// Five starting points, spent by assignSkillPoints below for units with stats[1] == 3.
		warLord.stats[43] = 5;
		warLord.tickCounters = new int[] { 0, 0, 0, 0 };
		warLord.battleCounts = new int[] { 0, 0, 0, 0, 0 };
		warLord.extraStats = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		warLord.rankCounts = new int[] { 0, 0, 0, 0, 0 };
		warLord.derived = new int[15];
		warLord.equipBonus = new int[15];
		warLord.equipBonus[3] = 4;
		warLord.equipBonus[4] = 2;
		warLord.iconCells = new int[8][2];
		warLord.cards = new CardHand();
		warLord.cards.setCapacity(15);
		// Template columns 15, 16 and 17 name preset items for card rows 7, 10 and 11.
		if (warLord.stats[15] > 0)
			loadEquipRow(warLord, warLord.stats[15], 7);
		if (warLord.stats[16] > 0)
			loadEquipRow(warLord, warLord.stats[16], 10);
		if (warLord.stats[17] > 0)
			loadEquipRow(warLord, warLord.stats[17], 11);
		warLord.skillLevels = new byte[GameData.skillStats.length];
		warLord.categoryScores = new int[5];
		warLord.flags = new int[5];
		// recalcUnitStats must come before rollEquipStats, which fills troop counts from maxSlots,
		// and before stats 44 and 45 are copied into 34 and 35 below. Skills granted afterwards by
		// assignSkillPoints count toward the derived stats only at the next recalcUnitStats.
		recalcUnitStats(warLord);
		warLord.equipSlots = new int[12];
		rollEquipStats(warLord);
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
		assignSkillPoints(warLord);
		game.loadUnitSprite(warLord.stats[11]);
		warLord.portrait = GameData.unitPortraits[warLord.stats[11]];
		System.out.print("\n生成NPC：SID" + String.valueOf(data[0]));
		return warLord;
	}

	/**
	 * Reassigns non-player units to cities each month. Foreign cities whose column 1 is 1 lose
	 * their governor and unit count first; player cities keep theirs.
	 */
	public void refreshAssignments() {
		int playerFaction = playerUnit.stats[2];

		for(int cityId=2;cityId<GameData.cities.length; cityId++) {
			if (GameData.cities[cityId][1] == 1 && GameData.cities[cityId][2] != playerFaction) {
				GameData.cities[cityId][4] = 0;
				GameData.cities[cityId][24] = 0;
			}
		}

		for(int heroId=80;heroId<GameData.heroTemplates.length; heroId++) {
			Unit actor = units[heroId];
			if (actor.attrs[13] != 1 || actor.attrs[3] == 0)
				continue;
			int aFaction = units[heroId].stats[2];
			if (aFaction == game.playerFaction || aFaction == 0)
				continue;

			// A ruler (attrs[25] 5) keeps that mark. Every other placed unit drops to 1 and
			// becomes 3 only when it is the first unit in its city, which also makes it the city's
			// governor.
			if (units[heroId].attrs[25] != 5)
				units[heroId].attrs[25] = 1;

			for(int cityId=2;cityId<GameData.cities.length; cityId++) {
				if (GameData.cities[cityId][1] != 1 || GameData.cities[cityId][2] != aFaction)
					continue;
				// Column 24 allows five units per city, accepting counts 0 to 4. A faction with
				// cities A and B and 7 units puts 5 in A and 2 in B; a unit left over when every
				// city is full keeps its previous attrs[3].
				if (GameData.cities[cityId][24] > 4)
					continue;
				units[heroId].attrs[3] = cityId;
				GameData.cities[cityId][24]++;

				if (GameData.cities[cityId][24] == 1) {
					GameData.cities[cityId][4] = heroId;
					if (units[heroId].attrs[25] != 5)
						units[heroId].attrs[25] = 3;
				}
				break;
			}
		}
	}

	/**
	 * Adds to an existing entry of the same type; otherwise it appends, and when all 8 entries are
	 * used the amount is dropped without notice.
	 */
	public void addTroopStock(int troopType, int amount) {
		for(int i=0;i<stockCount; i++) {
			if (stockIds[i] != troopType)
				continue;
			stockAmounts[i] += amount;
			return;
		}
		if (stockCount >= stockIds.length)
			return;
		stockIds[stockCount] = troopType;
		stockAmounts[stockCount] = amount;
		stockCount++;
	}

	public void applyMissionReward(int missionId, Unit warLord) {
		// Reward columns: 9 is exp, 11 and 12 are an item and its count, and 13 is a mission to
		// mark idle. Type-1 missions also give their goal count of the goal item.
		if (missionId > missions.size)
			return;
		if (missionId < 0)
			return;

		if (missions.data[missionId][9] > 0) {
			addExp(warLord, missions.data[missionId][9]);
			DialogRenderer.showToast(GameData.expRewardLabel + String.valueOf(missions.data[missionId][9]));
		}
		if (missions.data[missionId][11] > 0) {
			panelInventory.addStock(missions.data[missionId][11], missions.data[missionId][12]);
			game.notifyNewItem(missions.data[missionId][11]);
			DialogRenderer.showToast(GameData.itemRewardLabel + GameData.itemNames[missions.data[missionId][11]]);
		}
		if (missions.data[missionId][13] > 0) {
			missions.markIdle(missions.data[missionId][13]);
		}
		if (missions.getType(missionId) == 1) {
			panelInventory.addStock(missions.data[missionId][6], missions.data[missionId][7]);
		}

		// Save counter 8 grows by 10 for every applied reward, whichever reward columns were set.
		GameData.saveCounters.data[8] += 10;
	}

	/**
	 * Grants a level without spending exp: stats[37] is left as is. Like addExp it stops at 60,
	 * adds a point to stats 42 and 43, and refills stats 34 and 35.
	 */
	public void levelUpUnit(Unit warLord) {
		if (warLord.stats[36] >= 60) {
			warLord.stats[36] = 60;
			DialogRenderer.showToast("等级已满！");
			return;
		}
		warLord.stats[36]++;
		warLord.stats[42]++;
		warLord.stats[43]++;
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
		if (warLord.stats[2] == playerUnit.stats[2])
			GameData.logEvent(1, warLord.attrs[4]);
	}

	/**
	 * Copies the first slotFieldCount fields of preset row itemId over card row row; any later
	 * fields keep their old values.
	 */
	public void loadEquipRow(Unit warLord, int itemId, int row) {
		int i = 0;
		while(i < GameData.slotFieldCount) {
			warLord.cards.data[row][i] = GameData.presetRows[itemId][i];
			i++;
		}
	}

	/**
	 * data must hold at least slotFieldCount entries, and only that many are copied.
	 */
	public void setEquipRow(Unit warLord, int targetRow, int[] data) {
		for(int i=0;i<GameData.slotFieldCount; i++) {
			warLord.cards.data[targetRow][i] = data[i];
		}
	}

	/**
	 * Moves warLord into ally's faction and city. Starter gear is given only when that faction is
	 * the player's, and mission progress of type 5 is updated for the unit's template id.
	 */
	public void joinFactionOf(Unit warLord, Unit ally) {
		if (warLord.stats[2] == ally.stats[2])
			return;
		if (ally.stats[2] == game.playerFaction)
			equipStarterGear(warLord);
		// Stats are recalculated before 44 and 45 are copied into 34 and 35, so the refill
		// reflects any gear just equipped.
		recalcUnitStats(warLord);
		warLord.stats[2] = ally.stats[2];
		warLord.attrs[24] = DialogRenderer.randomBelow(20) + 50;
		warLord.attrs[25] = 1;
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
		warLord.stats[42] = 0;
		warLord.stats[43] = 0;
		warLord.attrs[3] = ally.attrs[3];
		updateMissionProgress(5, warLord.attrs[4]);
		GameData.logEvent(5, warLord.attrs[4]);
	}

	public void startBattle(Unit attacker, Unit defender, boolean autoPlay) {
		GameData.soundPlayer.reset();
		// setupBattle and startDuel reset every exp total to 30, so each slot starts the fight
		// at 60 after this loop.
		for(int i=0;i<10; i++) {
			expTotals[i] = expTotals[i] + 30;
		}
		// Modes 1 and 2 build no troopRows.
		if (battleMode != 1 && battleMode != 2) {
			// Each side gets a fresh 150-row table filled group by group in the order 1, 2, 3;
			// layoutEquipSlots depends on that order. A group that would overrun addTroops' limit
			// is skipped whole.
			attacker.troopRows = new int[150][4];
			attacker.troopRowCount = 0;
			if (attacker.equipSlots[3] > 0 && attacker.equipSlots[4] > 0) {
				addTroops(attacker, attacker.equipSlots[3], attacker.equipSlots[4], 1);
			}
			if (attacker.equipSlots[5] > 0 && attacker.equipSlots[6] > 0) {
				addTroops(attacker, attacker.equipSlots[5], attacker.equipSlots[6], 2);
			}
			if (attacker.equipSlots[7] > 0 && attacker.equipSlots[8] > 0) {
				addTroops(attacker, attacker.equipSlots[7], attacker.equipSlots[8], 3);
			}
			// The attacker is laid out with side flag 0 and the defender with 1, which mirrors the
			// defender's columns.
			layoutEquipSlots(attacker, 0);
			defender.troopRows = new int[150][4];
			defender.troopRowCount = 0;
			if (defender.equipSlots[3] > 0 && defender.equipSlots[4] > 0) {
				addTroops(defender, defender.equipSlots[3], defender.equipSlots[4], 1);
			}
			if (defender.equipSlots[5] > 0 && defender.equipSlots[6] > 0) {
				addTroops(defender, defender.equipSlots[5], defender.equipSlots[6], 2);
			}
			if (defender.equipSlots[7] > 0 && defender.equipSlots[8] > 0) {
				addTroops(defender, defender.equipSlots[7], defender.equipSlots[8], 3);
			}
			layoutEquipSlots(defender, 1);
		}
		battle = new BattleScene(this);
		battle.setup(battleMode, attacker, defender);
		// Starting units are spawned only for the side hero stands on.
		if (attacker == hero) {
			battle.spawnStartingUnits(attacker, 0);
		} else if (defender == hero) {
			battle.spawnStartingUnits(defender, 1);
		}
		battle.startBattle();
		// autoPlay is assigned after battle.startBattle(), and shakeEnabled then copies it.
		battle.autoPlay = autoPlay;
		GameData.soundPlayer.play(3);
		battle.shakeEnabled = battle.autoPlay;
	}

	/**
	 * Resets the reward totals and fills the side tables for mode 3, 4 or 5, then raises event 27.
	 * Any other mode leaves the tables empty.
	 */
	public void setupBattle(Unit[] attackers, Unit[] defenders, int mode, int targetId) {
		battleMode = mode;
		boolean heroJoins = false;
		sideStats = new int[2][3];
		sideAlive = new int[2][10];
		sideUnits = new Unit[2][10];

		harvestGold = 0;
		expTotals = new int[10];
		for(int i=0;i<10;i++) {
			expTotals[i] = 30;
		}
		skillExpTotals = new int[10];

		switch (battleMode) {
		case 3:
			// Mode 3 takes both lists as given, up to 10 slots each; only defenders pass through
			// resetUnitEquip. A unit with stats[34] at 0 or below gets a dead slot and is not
			// counted as alive.
			GameData.battleTemplateId = defenders[0].attrs[4];
			GameData.battleSid = defenders[0].attrs[0];
			sideStats[0][0] = attackers.length;			//设置己方士兵数量
			sideStats[0][1] = 0;
			sideStats[0][2] = 0;
			sideStats[1][0] = defenders.length;			//设置敌方敌军数量
			sideStats[1][1] = 0;
			sideStats[1][2] = 0;

			for(int i=0;i<10; i++) {
				Unit actor;
				if (i < attackers.length) {			//己方总数量不超过10个
					actor = attackers[i];
					sideUnits[0][i] = actor;				//拷贝士兵信息
					if (actor.stats[34] < 1) {
						sideAlive[0][i] = 0;		//士兵状态
					}else {
						sideAlive[0][i] = 1;
						sideStats[0][1]++;			//己方剩余兵力计数+1
					}
				}
				if (i < defenders.length) {			//敌方总数量不超过10个
					actor = defenders[i];
					resetUnitEquip(actor);
					sideUnits[1][i] = actor;				//拷贝士兵信息
					if (actor.stats[34] < 1) {
						sideAlive[1][i] = 0;
					} else {
						sideAlive[1][i] = 1;
						sideStats[1][1]++;
					}
				}
			}
			break;

		case 4:
			GameData.battleTemplateId = 0;
			GameData.battleSid = 0;
			selectedCity = targetId;
			// Mode 4 turns hero into the city's defender: stats[44] becomes 800 per point of city
			// column 10 plus 2000, so column 10 at 20 gives 18000. It is set before setHeroLevel
			// copies stats[44] into stats[34].
			hero.stats[44] = GameData.cities[targetId][10] * 800 + 2000;
			setHeroLevel(GameData.cities[targetId][7]);
			sideStats[0][0] = attackers.length;
			sideStats[0][1] = 0;
			sideStats[0][2] = 0;
			// findUnitsAt mode 1 yields at most five guards, and hero is added after them as one
			// extra slot, so sideStats[1][0] is the guard count plus one. With no guards, hero
			// fights alone.
			Unit[] cityGuards = findUnitsAt(targetId, 1);
			if (cityGuards != null) {
				sideStats[1][0] = (cityGuards.length + 1);
				sideStats[1][1] = 0;
				sideStats[1][2] = 0;
				for(int i=0;i<cityGuards.length; i++) {
					resetUnitEquip(cityGuards[i]);
				}
				heroJoins = true;
			} else {
				cityGuards = new Unit[] { hero };
				sideStats[1][0] = 1;
				sideStats[1][1] = 0;
				sideStats[1][2] = 0;
			}
			for(int i=0;i<10; i++) {
				Unit actor;
				if (i < attackers.length) {
					actor = attackers[i];
					sideUnits[0][i] = actor;
					if (actor.stats[34] < 1) {
						sideAlive[0][i] = 0;
					} else {
						sideAlive[0][i] = 1;
						sideStats[0][1]++;
					}
				}
				if (i < cityGuards.length) {
					actor = cityGuards[i];
					sideUnits[1][i] = actor;
					if (actor.stats[34] < 1) {
						sideAlive[1][i] = 0;
					} else {
						sideAlive[1][i] = 1;
						sideStats[1][1]++;
					}
				}
			}
			if (heroJoins) {
				sideUnits[1][cityGuards.length] = hero;
				sideAlive[1][cityGuards.length] = 1;
				sideStats[1][1]++;
			}
			break;
		// Mode 5 mirrors mode 4: the target city's garrison plus hero is on side 0 and the given
		// defenders on side 1. Garrison units are not passed through resetUnitEquip.
		case 5:
			GameData.battleTemplateId = 0;
			GameData.battleSid = 0;
			selectedCity = targetId;
			hero.stats[44] = GameData.cities[targetId][10] * 800 + 2000;
			setHeroLevel(GameData.cities[targetId][7]);
			sideStats[1][0] = defenders.length;
			sideStats[1][1] = 0;
			sideStats[1][2] = 0;
			Unit[] garrison = findUnitsAt(targetId, 1);
			if (garrison != null) {
				sideStats[0][0] = (garrison.length + 1);
				sideStats[0][1] = 0;
				sideStats[0][2] = 0;
				heroJoins = true;
			} else {
				garrison = new Unit[] { hero };
				sideStats[0][0] = 1;
				sideStats[0][1] = 0;
				sideStats[0][2] = 0;
			}
			for(int i=0;i<10; i++) {
				Unit actor;
				if (i < garrison.length) {
					actor = garrison[i];
					sideUnits[0][i] = actor;
					if (actor.stats[34] < 1) {
						sideAlive[0][i] = 0;
					} else {
						sideAlive[0][i] = 1;
						sideStats[0][1]++;
					}
				}
				if (i < defenders.length) {
					actor = defenders[i];
					resetUnitEquip(actor);
					sideUnits[1][i] = actor;
					if (actor.stats[34] < 1) {
						sideAlive[1][i] = 0;
					} else {
						sideAlive[1][i] = 1;
						sideStats[1][1]++;
					}
				}
			}
			if (heroJoins) {
				sideUnits[0][garrison.length] = hero;
				sideAlive[0][garrison.length] = 1;
				sideStats[0][1]++;
			}
			break;
		}
		game.triggerEvent((short) 27);
	}

	/**
	 * Counts units from 80 up that are active, belong to faction with nonzero attrs[25], stand in
	 * a city id of 2 or more whose column 26 is 0, and have attrs[29] at 0.
	 */
	public int countFactionUnits(int faction) {
		int count = 0;
		for(int i=80;i<unitCount; i++) {
			if (units[i].attrs[13] != 1 || units[i].attrs[25] == 0 || units[i].attrs[3] < 2
					|| units[i].stats[2] != faction)
				continue;
			int loc = units[i].attrs[3];
			if (GameData.cities[loc][26] > 0 || units[i].attrs[29] != 0)
				continue;
			count++;
		}
		return count;
	}

	/**
	 * Rank in stats[29] stops at 6 and rises at most once per call, carrying the surplus in
	 * stats[38]. At rank 2 the cost is 700, so 1000 points give rank 3 with 300 left.
	 */
	public int addSkillExp(Unit warLord, int amount) {
		if (warLord.attrs[4] > 29 && warLord.attrs[4] < 36)
			return 0;
		if (warLord.stats[29] >= 6) {
			warLord.stats[29] = 6;
			return 0;
		}
		warLord.stats[38] += amount;
		int cost = getRankCost(warLord);
		if (warLord.stats[38] < cost)
			return 0;
		warLord.stats[29]++;
		warLord.stats[38] -= cost;
		if (warLord.stats[2] == playerUnit.stats[2]) {
			GameData.logEvent(8, warLord.attrs[4]);
			DialogRenderer.showToast(GameData.unitNames[warLord.attrs[4]] + "晋升为" + GameData.rankNames[warLord.stats[29]]);
		}
		return 1;
	}

	/**
	 * Returns 3 when the skill is maxed, 1 when the category score is too low, 2 when the
	 * prerequisite skill is too low, and 0 when it can be learned. The category scores are
	 * refreshed first.
	 */
	public int checkSkillLearnable(Unit warLord, int category, int skillId) {
		updateCategoryScores(warLord);

		if (warLord.skillLevels[skillId] >= GameData.skillStats[skillId][6])
			return 3;

		if (warLord.categoryScores[category] < GameData.skillStats[skillId][14])
			return 1;

		// Column 15 names a prerequisite skill and column 16 its required level; 0 in column 15
		// means there is none.
		int prevId = GameData.skillStats[skillId][15];
		int prevNeeded = GameData.skillStats[skillId][16];

		if (prevId == 0)
			return 0;

		if (warLord.skillLevels[prevId] >= prevNeeded)
			return 0;

		return 2;
	}

	/**
	 * Rebuilds the faction and city tallies from scratch, then checks for the ending and disbands
	 * factions left without land.
	 */
	public void refreshCityStatus() {
		for(int i=1;i<GameData.factions.length; i++) {
			GameData.factions[i][13] = 0;
			GameData.factions[i][15] = 0;
			GameData.factions[i][16] = 0;
		}

		for(int i=2;i<GameData.cities.length; i++) {
			GameData.factions[GameData.cities[i][2]][13]++;
			GameData.cities[i][24] = 0;
			GameData.cities[i][25] = 0;
		}

		Unit actor;
		for(int i=1;i<unitCount; i++) {
			actor = units[i];
			// Only units with attrs[16] 3 that are active, placed and carry a nonzero attrs[25]
			// are counted; equipSlots[0] is their troop total.
			if (actor.attrs[16] != 3 || actor.attrs[13] == 0 || actor.attrs[3] == 0 || actor.attrs[25] == 0)
				continue;
			GameData.factions[actor.stats[2]][15]++;

			GameData.factions[actor.stats[2]][16] += actor.equipSlots[0];

			GameData.cities[actor.attrs[3]][24]++;

			GameData.cities[actor.attrs[3]][25] += actor.equipSlots[0];
		}

		// Holding 47 or more cities wins. Holding no city, or having no counted unit, loses.
		if (GameData.factions[game.playerFaction][13] >= 47) {
			showEnding(1);
		} else if (GameData.factions[game.playerFaction][13] < 1 || GameData.factions[game.playerFaction][15] < 1) {
			showEnding(0);
		}
		// Active factions other than the player's that hold no city are disbanded.
		for(int i=1;i<GameData.factions.length; i++) {
			if (i == playerUnit.stats[2])
				continue;
			if (GameData.factions[i][4] == 0)
				continue;
			if (GameData.factions[i][13] == 0)
				disbandFaction(i);
		}
	}

	/**
	 * Gold in column 13 is capped at 99999.
	 */
	public void addCityGold(int cityId, int amount) {
		GameData.cities[cityId][13] += amount;
		if (GameData.cities[cityId][13] > 99999)
			GameData.cities[cityId][13] = 99999;
	}

	/**
	 * Loads fixed preset items into card rows 2 and 7, clears row 11 and chooses row 10, plus row
	 * 11 for stages 3 and 4, by stats[25]. Any other stage leaves row 10 as it was.
	 */
	public void equipStarterGear(Unit warLord) {
		loadEquipRow(warLord, 30, 2);
		loadEquipRow(warLord, 56, 7);
		clearEquipSlot(warLord, 11);

		switch (warLord.stats[25]) {
		case 0:
			loadEquipRow(warLord, 52, 10);
			break;
		case 1:
			loadEquipRow(warLord, 52, 10);
			break;
		case 2:
			loadEquipRow(warLord, 49, 10);
			break;
		case 3:
			loadEquipRow(warLord, 50, 10);
			loadEquipRow(warLord, 55, 11);
			break;
		case 4:
			loadEquipRow(warLord, 51, 10);
			loadEquipRow(warLord, 51, 11);
			break;
		case 5:
			loadEquipRow(warLord, 53, 10);
			break;
		}
		// All troop groups are emptied and equipSlots[1] set to 1, so a unit given starter gear
		// has no troops until stock is moved to it.
		for(int i=0;i<warLord.equipSlots.length; i++) {
			warLord.equipSlots[i] = 0;
		}
		warLord.equipSlots[1] = 1;
	}

	/**
	 * One-on-one fight in mode 1. Unlike startDuelBattle, it builds the BattleScene at once; since
	 * battleMode is 1, startBattle builds no troop rows.
	 */
	public void startDuel(Unit attacker, Unit defender) {
		battleMode = 1;
		sideStats = new int[2][3];
		sideAlive = new int[2][10];
		sideUnits = new Unit[2][10];
		harvestGold = 0;
		expTotals = new int[10];
		for(int i=0;i<10; i++) {
			expTotals[i] = 30;
		}
		skillExpTotals = new int[10];
		resetUnitEquip(defender);

		GameData.battleTemplateId = defender.attrs[4];
		GameData.battleSid = defender.attrs[0];
		sideStats[0][0] = 1;
		sideStats[0][1] = 1;
		sideStats[0][2] = 0;
		sideStats[1][0] = 1;
		sideStats[1][1] = 1;
		sideStats[1][2] = 0;
		sideAlive[0][0] = 1;
		sideAlive[1][0] = 1;
		sideUnits[0][0] = attacker;
		sideUnits[1][0] = defender;
		startBattle(sideUnits[0][0], sideUnits[1][0], false);
		game.triggerEvent((short) 16);
	}

	/**
	 * Advances each of the player's units whose attrs[13] is 3. Returns 1 when any of them
	 * produced a message this month.
	 */
	public int processTraining() {
		int faction = game.playerFaction;
		boolean changed = false;
		for(int i=80;i<unitCount; i++) {
			if (units[i].attrs[13] != 3)
				continue;
			if (units[i].stats[2] != faction)
				continue;
			units[i].attrs[28]++;
			// attrs[28] counts months of training: months 3, 6 and 9 each produce a report, 10 and
			// 11 pass silently, and month 12 returns the unit to active duty.
			if (units[i].attrs[28] == 3) {
				writeRumor(units[i]);
			} else if (units[i].attrs[28] == 6) {
				writeRumor(units[i]);
			} else if (units[i].attrs[28] == 9) {
				writeRumor(units[i]);
			} else if (units[i].attrs[28] > 11) {
				units[i].attrs[13] = 1;
				units[i].attrs[28] = 0;
				int loc = units[i].attrs[3];
				// If the city it left now belongs to another faction, the unit moves to the first
				// city of its own faction, or to 1 when the faction holds none.
				if (GameData.cities[loc][2] != faction) {
					units[i].attrs[3] = findCityOfFaction(faction);
				}
				messageText = "主公，我的修行完成了！此行收获良多，多谢主公栽培！";
				lastActorName = GameData.unitNames[units[i].attrs[4]];
				game.triggerEvent((short) 41);
			} else {
				continue;
			}
			changed = true;
		}
		return changed ? 1 : 0;
	}

	/**
	 * Column 20 of the bag row picks the tested stat (1 to 4 for stats 19 to 22, 5 for level) and
	 * column 21 the minimum. Returns the failing kind or 0, so kind 5 with 20 needed at level 18
	 * returns 5.
	 */
	public int checkRequirement(Unit warLord, int bagRow) {
		int kind = panelInventory.data[bagRow][20];
		int need = panelInventory.data[bagRow][21];
		if (kind == 0)
			return 0;
		if (kind == 1) {
			if (warLord.stats[19] < need)
				return kind;
		} else if (kind == 2) {
			if (warLord.stats[20] < need)
				return kind;
		} else if (kind == 3) {
			if (warLord.stats[21] < need)
				return kind;
		} else if (kind == 4) {
			if (warLord.stats[22] < need)
				return kind;
		} else if (kind == 5) {
			if (warLord.stats[36] < need)
				return kind;
		}
		return 0;
	}

	/**
	 * Swaps a bag item into card row targetRow and sends the old row back to the bag. Returns 0
	 * when refused and 1 when done.
	 */
	public int equipItem(Unit warLord, int bagRow, int targetRow) {
		int[] savedData = new int[GameData.slotFieldCount];
		boolean addSub = false;
		// Putting an item with column 1 of 42 or 43 into row 10 while row 11 is occupied unequips
		// row 11, so a free bag slot is required first.
		if (targetRow == 10 && warLord.cards.data[11][0] > 0) {
			if (panelInventory.data[bagRow][1] == 42 || panelInventory.data[bagRow][1] == 43) {
				if (panelInventory.isFull()) {
					DialogRenderer.showToast("背包已满！需要空位来装载卸下的武器！");
					return 0;
				}
				addSub = true;
			}
		}
		// Row 11 cannot be filled while row 10 holds such an item.
		if (targetRow == 11 && warLord.cards.data[10][0] > 0
				&& (warLord.cards.data[10][1] == 42 || warLord.cards.data[10][1] == 43)) {
			DialogRenderer.showToast("主武器为长武器或弓时，不能装备副手武器！");
			return 0;
		}
		for(int i=0;i<GameData.slotFieldCount; i++) {
			savedData[i] = warLord.cards.data[targetRow][i];
			warLord.cards.data[targetRow][i] = panelInventory.data[bagRow][i];
		}
		// The bag row is released before the old row and any unequipped row 11 are returned to the
		// bag.
		panelInventory.releaseSlot(bagRow, 1);
		if (savedData[0] > 0) {
			panelInventory.returnRow(savedData);
		}
		if (addSub) {
			panelInventory.returnRow(warLord.cards.data[11]);
			warLord.cards.data[11][0] = 0;
		}
		return 1;
	}

	/**
	 * Ignores id 0, out-of-range ids and empty slots.
	 */
	public void handleUnitDeath(int heroId) {
		if (heroId == 0 || heroId >= unitCount)
			return;
		if (units[heroId] == null)
			return;
		// attrs[13] is set to 0 first, which keeps the dead unit from being picked below as its
		// own successor.
		if (units[heroId].attrs[13] > 0)
			units[heroId].attrs[13] = 0;
		if (units[heroId].attrs[16] != 3)
			return;
		int faction = units[heroId].stats[2];
		if (faction == 0)
			return;
		if (GameData.factions[faction][15] > 0)
			GameData.factions[faction][15]--;
		// A unit marked 3 is removed as governor from every city naming its template id in column
		// 4. A ruler (5) is succeeded by the lowest-index living unit with attrs[16] 3 in the same
		// faction; when there is none, the faction is disbanded.
		if (units[heroId].attrs[25] == 3) {
			for(int i=1;i<GameData.cities.length; i++) {
				if (GameData.cities[i][4] == units[heroId].attrs[4]) {
					GameData.cities[i][4] = 0;
				}
			}
		} else if (units[heroId].attrs[25] == 5) {
			for(int i=1;i<unitCount; i++)
				if (units[i].attrs[16] == 3 && units[i].attrs[13] != 0 && units[i].stats[2] == faction) {
					units[i].attrs[25] = 5;
					DialogRenderer.enqueueMessage(
							GameData.unitNames[units[i].attrs[4]] + "继承了" + GameData.unitNames[units[heroId].attrs[4]] + "的遗志，成为了新的君主");
					return;
				}
			disbandFaction(faction);
		}
	}

	/**
	 * Lowers the target faction's column 6 by amount, floored at -100. It also ends any alliance
	 * between that faction and the player's from both sides, clearing the partner slot (7 to 9)
	 * and its timer (10 to 12).
	 */
	public void reduceLoyalty(int target, int amount) {
		if (target < 1)
			return;
		GameData.factions[target][6] -= amount;
		if (GameData.factions[target][6] < -100)
			GameData.factions[target][6] = -100;
		int faction = playerUnit.stats[2];
		for(int slot=7;slot<10;slot++) {
			if (GameData.factions[target][slot] == faction) {
				GameData.factions[target][slot] = 0;
				GameData.factions[target][slot + 3] = 0;
			}
			if (GameData.factions[faction][slot] == target) {
				GameData.factions[faction][slot] = 0;
				GameData.factions[faction][slot + 3] = 0;
			}
		}
	}

	/**
	 * Restores a unit from its template: troop types come from template columns 31 to 33, each
	 * present group is refilled to maxSlots, and equipSlots[0] gets their sum. maxSlots 30 with
	 * two groups gives 60.
	 */
	public void resetUnitEquip(Unit warLord) {
		if (warLord == null)
			return;
		int id = warLord.attrs[4];
		warLord.attrs[13] = 1;
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
		warLord.equipSlots[3] = GameData.heroTemplates[id][31];
		warLord.equipSlots[5] = GameData.heroTemplates[id][32];
		warLord.equipSlots[7] = GameData.heroTemplates[id][33];
		if (warLord.equipSlots[3] > 0) {
			warLord.equipSlots[4] = warLord.maxSlots;
		} else {
			warLord.equipSlots[4] = 0;
		}
		if (warLord.equipSlots[5] > 0) {
			warLord.equipSlots[6] = warLord.maxSlots;
		} else {
			warLord.equipSlots[6] = 0;
		}
		if (warLord.equipSlots[7] > 0) {
			warLord.equipSlots[8] = warLord.maxSlots;
		} else {
			warLord.equipSlots[8] = 0;
		}
		warLord.equipSlots[0] = warLord.equipSlots[4] + warLord.equipSlots[6] + warLord.equipSlots[8];
	}

	/**
	 * Mode 3 one-on-one with the same side setup as startDuel, but it only raises event 27 and
	 * does not call startBattle.
	 */
	public void startDuelBattle(Unit attacker, Unit defender) {
		battleMode = 3;
		sideStats = new int[2][3];
		sideAlive = new int[2][10];
		sideUnits = new Unit[2][10];
		harvestGold = 0;
		expTotals = new int[10];
		for(int i=0;i<10;i++) {
			expTotals[i] = 30;
		}
		skillExpTotals = new int[10];
		resetUnitEquip(defender);
		GameData.battleTemplateId = defender.attrs[4];
		GameData.battleSid = defender.attrs[0];
		sideStats[0][0] = 1;
		sideStats[0][1] = 1;
		sideStats[0][2] = 0;
		sideStats[1][0] = 1;
		sideStats[1][1] = 1;
		sideStats[1][2] = 0;
		sideAlive[0][0] = 1;
		sideAlive[1][0] = 1;
		sideUnits[0][0] = attacker;
		sideUnits[1][0] = defender;
		game.triggerEvent((short) 27);
	}

	/**
	 * Returns 0 and leaves funds untouched when they are short.
	 */
	public int spendFunds(int amount) {
		if (funds < amount)
			return 0;
		funds -= amount;
		return 1;
	}

	/**
	 * Moves a stock entry into group 0, 1 or 2 of a unit. Returns 1 for an empty or invalid entry,
	 * 2 when refused, and 0 on success; equipSlots[0] is then recomputed.
	 */
	public int moveStockToGroup(Unit warLord, int group, int stockIndex) {
		if (stockIndex >= stockCount || stockIds[stockIndex] < 1 || stockAmounts[stockIndex] < 1)
			return 1;
		// Group 0, 1 or 2 maps to type slot 3, 5 or 7, with the count in the slot after it.
		int dstSlot = group * 2 + 3;

		// With the same type, counts are added; any excess over maxSlots stays in the stock entry,
		// and otherwise the entry is removed. With 25 held, 20 in stock and maxSlots 40, the group
		// gets 40 and 5 stay in stock.
		if (warLord.equipSlots[dstSlot] == stockIds[stockIndex]) {
			warLord.equipSlots[dstSlot + 1] += stockAmounts[stockIndex];
			if (warLord.equipSlots[dstSlot + 1] > warLord.maxSlots) {
				stockAmounts[stockIndex] = warLord.equipSlots[dstSlot + 1] - warLord.maxSlots;
				warLord.equipSlots[dstSlot + 1] = warLord.maxSlots;
			} else {
				removeTroopStock(stockIds[stockIndex], stockAmounts[stockIndex]);
			}
		} else {
			// A different type above maxSlots would leave an excess needing a new stock entry, so
			// it is refused with 2 when all 8 entries are in use.
			if (stockAmounts[stockIndex] > warLord.maxSlots && stockCount >= stockIds.length) {
				return 2;
			}
			// A group that already holds troops swaps with the stock entry; an empty group takes
			// the whole entry. Any count above maxSlots then goes back to stock.
			if (warLord.equipSlots[dstSlot] > 0 && warLord.equipSlots[dstSlot + 1] > 0) {
				int tmpId = stockIds[stockIndex];
				int tmpAmt = stockAmounts[stockIndex];
				stockIds[stockIndex] = warLord.equipSlots[dstSlot];
				stockAmounts[stockIndex] = warLord.equipSlots[dstSlot + 1];
				warLord.equipSlots[dstSlot] = tmpId;
				warLord.equipSlots[dstSlot + 1] = tmpAmt;
			} else {
				warLord.equipSlots[dstSlot] = stockIds[stockIndex];
				warLord.equipSlots[dstSlot + 1] = stockAmounts[stockIndex];
				removeTroopStock(stockIds[stockIndex], stockAmounts[stockIndex]);
			}
			if (warLord.equipSlots[dstSlot + 1] > warLord.maxSlots) {
				addTroopStock(warLord.equipSlots[dstSlot], warLord.equipSlots[dstSlot + 1] - warLord.maxSlots);
				warLord.equipSlots[dstSlot + 1] = warLord.maxSlots;
			}
		}
		warLord.equipSlots[0] = warLord.equipSlots[4] + warLord.equipSlots[6] + warLord.equipSlots[8];
		return 0;
	}

	public void drawHud() {
		try {
			drawCityMap(0, 0);
			int x = DialogRenderer.screenWidth - 130;
			DialogRenderer.drawTextureRegion(DialogRenderer.utilTexture, 196, 62, 166, 24, x, 0);
			DialogRenderer.drawNumber(0, x + 7, 6, GameClock.year, 0);
			// Two-digit months are drawn 15 pixels further left than single digits.
			if (GameClock.month > 9) {
				DialogRenderer.drawNumber(0, x + 70, 6, GameClock.month, 0);
			} else {
				DialogRenderer.drawNumber(0, x + 85, 6, GameClock.month, 0);
			}
			if (eventManager.isRunning()) {
				eventManager.finish(game.pendingEvent);
			}
			// The banner lasts 21 frames: the frame count rises before drawing, the timer is
			// cleared once it passes 20, and that frame is still drawn. The text moves 5 pixels
			// right and shrinks by 0.01 scale per frame.
			if (dateBannerTimer > 0) {
				dateBannerFrame++;
				if (dateBannerFrame > 20) {
					dateBannerTimer = 0;
				}
				int bannerY = DialogRenderer.screenHeight / 2 - 50;
				DialogRenderer.drawMaskRect(0, bannerY, DialogRenderer.screenWidth, 100);
				DialogRenderer.drawScaledText(dateBannerText, dateBannerFrame * 5 + 200, bannerY + 20, 1,
						2.6f - dateBannerFrame * 0.01f);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateMissionProgress(int type, int target) {
		for(int i=0;i<selectedCount; i++) {
			int missionId = selectedIds[i];
			if (missions.getType(missionId) != type)
				continue;
			// Type 0 adds one for each matching target and is marked running once progress in
			// column 8 reaches the goal in column 7.
			if (type == 0) {
				if (missions.getTarget(missionId) == target)
					missions.addProgress(missionId, 1);
				if (missions.data[missionId][8] < missions.data[missionId][7])
					continue;
				missions.markRunning(missionId);
			} else if (type == 1) {
				int owned = panelInventory.countItem(missions.getTarget(missionId));
				missions.setProgress(missionId, owned);
				if (missions.data[missionId][8] < missions.data[missionId][7]) {
					missions.markReady(missionId);
					continue;
				}
				missions.markRunning(missionId);
			} else if ((type == 2 || type == 4 || type == 5) && missions.getTarget(missionId) == target) {
				missions.setProgress(missionId, 1);
				missions.markRunning(missionId);
			}
		}
	}

	/**
	 * Applies only to units with stats[1] equal to 3. Each pending point goes to the highest skill
	 * in the unit's range that is not maxed and whose category score meets skillStats column 14.
	 */
	public void assignSkillPoints(Unit warLord) {
		if (warLord.stats[1] != 3)
			return;
		if (warLord.stats[43] > 0) {
			// stats[25] sets the first skill tried: stage 2 starts at 20, 3 at 30, 4 at 40, 5 at
			// 50 and any other stage at 10, and each point scans down to skill 1.
			int level = 1;
			if (warLord.stats[25] == 2) {
				level = 11;
			} else if (warLord.stats[25] == 3) {
				level = 21;
			} else if (warLord.stats[25] == 4) {
				level = 31;
			} else if (warLord.stats[25] == 5) {
				level = 41;
			}

			for(int i=0;i<warLord.stats[43]; i++) {
				updateCategoryScores(warLord);
				for(int skill=level+9;skill>0;skill--) {
					// Skills 1 to 10 form category 0, 11 to 20 category 1, and so on; skill 30 is
					// category 2.
					int category = (skill - 1) / 10;
					if (warLord.skillLevels[skill] >= GameData.skillStats[skill][6])
						continue;
					if (warLord.categoryScores[category] < GameData.skillStats[skill][14])
						continue;
					warLord.skillLevels[skill]++;
					break;
				}
			}
			// Points that found no eligible skill are discarded along with the rest.
			warLord.stats[43] = 0;
		}
		// Records the first three learned skills with skillStats column 1 == 1 in stats 54 to 56.
		int count = 0;
		for(int skill=1;skill<warLord.skillLevels.length; skill++) {
			if (warLord.skillLevels[skill] > 0 && GameData.skillStats[skill][1] == 1) {
				warLord.stats[54 + count] = skill;
				count++;
			}
			if (count >= 3)
				break;
		}
	}

	public void clearEquipSlot(Unit warLord, int slot) {
		for(int i=0;i<GameData.slotFieldCount; i++) {
			warLord.cards.data[slot][i] = 0;
		}
	}

	/**
	 * Takes up to amount of a type. With more in stock than asked, the entry shrinks and amount is
	 * returned; otherwise the whole entry is taken and removed by shifting later entries down.
	 * With 12 held and 20 asked, 12 is returned and the entry is removed.
	 */
	public int removeTroopStock(int troopType, int amount) {
		int foundAt = -1;
		int taken = 0;
		for(int i=0;i<stockCount; i++) {
			if (stockIds[i] == troopType) {
				if (stockAmounts[i] > amount) {
					stockAmounts[i] -= amount;
					return amount;
				}
				taken = stockAmounts[i];
				stockAmounts[i] = 0;
				foundAt = i;
			}
		}
		if (foundAt >= 0) {
			if (foundAt == stockCount - 1) {
				stockIds[foundAt] = 0;
				stockCount--;
				return taken;
			}
			stockCount--;
			for(int i = foundAt;i<stockCount;i++) {
				stockIds[i] = stockIds[i + 1];
				stockAmounts[i] = stockAmounts[i + 1];
			}
		}
		return taken;
	}

	/**
	 * Returns the troop count of the first group, checked in the order 1, 2, 3, whose type equals
	 * equipId, or 0; a null equipSlots also gives 0.
	 */
	public int getEquipValue(Unit warLord, int equipId) {
		if (warLord.equipSlots == null)
			return 0;
		if (warLord.equipSlots[3] == equipId)
			return warLord.equipSlots[4];
		if (warLord.equipSlots[5] == equipId)
			return warLord.equipSlots[6];
		if (warLord.equipSlots[7] == equipId)
			return warLord.equipSlots[8];
		return 0;
	}

	/**
	 * Removes missionId and shifts later entries down, so the list stays packed in insertion
	 * order; an absent id changes nothing.
	 */
	public void removeSelected(int missionId) {
		int foundAt = -1;
		for(int i=0;i<selectedCount; i++)
			if (selectedIds[i] == missionId)
				foundAt = i;
		if (foundAt == -1)
			return;
		if (foundAt == selectedCount - 1) {
			selectedIds[foundAt] = 0;
			selectedCount--;
			return;
		}
		selectedCount--;
		for(int i = foundAt;i<selectedCount;i++)
			selectedIds[i] = selectedIds[i + 1];
	}

	/**
	 * Rolls a fresh troop setup: equipSlots[1] comes from stats[30] and [2] is set to 100. Each
	 * group draws a type from the troopTiers row for turnCount / 10, capped at 9, and is filled to
	 * maxSlots; turnCount 37 uses row 3. A null equipSlots is left alone.
	 */
	public void rollEquipStats(Unit warLord) {
		int tier;
		if (warLord.equipSlots == null)
			return;
		tier = turnCount / 10;
		if (tier > troopTiers.length - 1)
			tier = troopTiers.length - 1;
		int slots = warLord.maxSlots;
		warLord.equipSlots[1] = warLord.stats[30];
		warLord.equipSlots[2] = 100;
		warLord.equipSlots[3] = troopTiers[tier][DialogRenderer.randomBelow(9)];
		if (warLord.equipSlots[3] > 0) {
			warLord.equipSlots[4] = slots;
		} else {
			warLord.equipSlots[4] = 0;
		}
		warLord.equipSlots[5] = troopTiers[tier][DialogRenderer.randomBelow(9)];
		if (warLord.equipSlots[5] > 0) {
			warLord.equipSlots[6] = slots;
		} else {
			warLord.equipSlots[6] = 0;
		}
		warLord.equipSlots[7] = troopTiers[tier][DialogRenderer.randomBelow(9)];
		if (warLord.equipSlots[7] > 0) {
			warLord.equipSlots[8] = slots;
		} else {
			warLord.equipSlots[8] = 0;
		}
		warLord.equipSlots[0] = warLord.equipSlots[4] + warLord.equipSlots[6] + warLord.equipSlots[8];
	}

	public String[] getSelectedNames() {
		String[] select = new String[selectedCount];
		for(int i=0;i<selectedCount; i++) {
			select[i] = GameData.missionNames[selectedIds[i]];
		}
		return select;
	}

	/**
	 * Returns the lowest city id from 2 up owned by faction, or 1 when it owns none.
	 */
	public int findCityOfFaction(int faction) {
		for(int i=2;i<GameData.cities.length; i++) {
			if (GameData.cities[i][2] == faction)
				return i;
		}
		return 1;
	}

	/**
	 * Takes amount from the city's gold only when enough is held; returns 1 on success and 0
	 * otherwise.
	 */
	public int spendCityGold(int cityId, int amount) {
		if (GameData.cities[cityId][13] < amount)
			return 0;
		GameData.cities[cityId][13] -= amount;
		return 1;
	}

	/**
	 * Closes a month after every faction has moved. Assignments and the player's city upkeep come
	 * first, then per-unit refresh, then the tallies and the clock.
	 */
	public void advanceTurn() {
		refreshAssignments();
		runMonthlyEvents();
		// Units from 80 up are refreshed every month: attrs[29] is cleared, which gates
		// trainCityUnits and countFactionUnits, and stats 34 and 35 are refilled.
		for(int i=80;i<GameData.heroTemplates.length; i++) {
			units[i].attrs[29] = 0;
			units[i].stats[34] = units[i].stats[44];
			units[i].stats[35] = units[i].stats[45];
			// A placed unit with no faction may join the faction in its stats[10], but only when
			// that faction is active (column 4 equal to 1) and is not the player's.
			if (units[i].stats[2] == 0 && units[i].attrs[3] != 0) {
				int ownerFac = units[i].stats[10];
				if (ownerFac == playerUnit.stats[2])
					continue;
				if (GameData.factions[ownerFac][4] == 1 && DialogRenderer.randomBelow(12) == 2) {
					setAllegiance(units[i], ownerFac);
				}
			}
			// Dead units and the player's units are skipped; other units grow when randomBelow(9)
			// returns 2.
			if (units[i].attrs[13] == 0 || units[i].stats[2] == game.playerFaction)
				continue;
			if (DialogRenderer.randomBelow(9) == 2) {
				growUnit(units[i]);
			}
		}
		// refreshCityStatus runs after growth and recruitment, so the tallies, the ending checks
		// and disbanding all see this month's changes.
		refreshCityStatus();
		GameClock.nextMonth();
		// Scripts are keyed as year * 10 + month, so year 195 month 3 gives 1953. The key is
		// unique only for single-digit months, and only those months are looked up.
		if (GameClock.month < 10) {
			int scriptId = eventManager.findMonthScript(this, GameClock.year * 10 + GameClock.month);
			if (scriptId > 0) {
				eventManager.start(this, scriptId);
			}
		}

		dateBannerTimer = 1;
		dateBannerFrame = 0;
		dateBannerText = String.valueOf(GameClock.year) + "年" + String.valueOf(GameClock.month) + "月";
	}

	/**
	 * Rebuilds derived, stats 44 to 53, flags 2 to 4 and maxSlots from the card rows, equipBonus,
	 * stats 19 to 22 and skill levels.
	 */
	public void recalcUnitStats(Unit warLord) {
		for(int i=0;i<warLord.derived.length; i++) {
			warLord.derived[i] = 0;
		}
		// Each occupied card row (column 0 at least 1) adds its item value to the derived slot
		// chosen by its kind in column 14. Columns 24 to 28 add flat amounts to derived 4, 0, 1,
		// 12 and 3 whatever the kind.
		for(int row=0;row<warLord.cards.data.length; row++) {
			if (warLord.cards.data[row][0] < 1) {
			} else {
				int kind = warLord.cards.data[row][14];
				switch (kind) {
				case 9:
					warLord.derived[4] += warLord.cards.getItemValue(row);
					break;
				case 10:
					warLord.derived[7] += warLord.cards.getItemValue(row);
					break;
				case 11:
					warLord.derived[8] += warLord.cards.getItemValue(row);
					break;
				case 12:
					warLord.derived[9] += warLord.cards.getItemValue(row);
					break;
				case 13:
					warLord.derived[10] += warLord.cards.getItemValue(row);
					break;
				case 6:
					warLord.derived[1] += warLord.cards.getItemValue(row);
					break;
				case 7:
					warLord.derived[2] += warLord.cards.getItemValue(row);
					break;
				case 8:
					warLord.derived[3] += warLord.cards.getItemValue(row);
					break;
				case 4:
					warLord.derived[6] += warLord.cards.getItemValue(row);
					break;
				case 5:
					warLord.derived[0] += warLord.cards.getItemValue(row);
					break;
				case 2:
					warLord.derived[5] += warLord.cards.getItemValue(row);
					break;
				case 16:
					warLord.derived[11] += warLord.cards.getItemValue(row);
					break;
				case 25:
					warLord.derived[12] += warLord.cards.getItemValue(row);
					break;
				case 26:
					warLord.derived[13] += warLord.cards.getItemValue(row);
					break;
				case 27:
					warLord.derived[14] += warLord.cards.getItemValue(row);
					break;
				}
				warLord.derived[4] += warLord.cards.data[row][24];
				warLord.derived[0] += warLord.cards.data[row][25];
				warLord.derived[1] += warLord.cards.data[row][26];
				warLord.derived[12] += warLord.cards.data[row][27];
				warLord.derived[3] += warLord.cards.data[row][28];
			}
		}
		// Stats 44 to 47 grow from base values with stats 19 to 22. stats[19] at 50 gives
		// stats[44] = 400 + 1500 plus derived[5] and equipBonus[5].
		warLord.stats[44] = 400 + warLord.stats[19] * 30 + warLord.derived[5] + warLord.equipBonus[5];
		warLord.stats[45] = 50 + warLord.stats[21] * 5 + warLord.derived[6] + warLord.equipBonus[6];
		warLord.stats[46] = 20 + warLord.stats[20] * 4 + warLord.derived[0] + warLord.equipBonus[0];
		warLord.stats[47] = 15 + warLord.stats[22] * 3 + warLord.derived[1] + warLord.equipBonus[1];
		warLord.stats[48] = warLord.derived[3] + warLord.equipBonus[3];
		warLord.stats[49] = warLord.derived[4] + warLord.equipBonus[4];
		warLord.stats[50] = warLord.derived[12] + warLord.equipBonus[12];
		warLord.stats[51] = warLord.derived[13] + warLord.equipBonus[13];
		warLord.stats[52] = warLord.derived[14] + warLord.equipBonus[14];
		warLord.stats[53] = 12;

		warLord.stats[47] += warLord.skillLevels[5] * 10;
		warLord.stats[48] += warLord.skillLevels[38] * 5;
		warLord.stats[49] += warLord.skillLevels[45] * 3;

		warLord.stats[51] += warLord.skillLevels[8] * 20;
		warLord.stats[50] += warLord.skillLevels[34] * 20;
		// Only one of the five skill bonuses applies, chosen by the unit's fight style.
		switch (BattleScene.chooseFightStyle(warLord)) {
		case 0:
		case 5:
			if (warLord.skillLevels[11] > 0)
				warLord.stats[46] += warLord.skillLevels[11] * GameData.skillStats[11][12];
			break;
		case 1:
		case 6:
			if (warLord.skillLevels[31] > 0)
				warLord.stats[46] += warLord.skillLevels[31] * GameData.skillStats[31][12];
			break;
		case 2:
		case 7:
			if (warLord.skillLevels[21] > 0)
				warLord.stats[47] += warLord.skillLevels[21] * GameData.skillStats[21][12];
			break;
		case 3:
		case 8:
			if (warLord.skillLevels[1] > 0)
				warLord.stats[46] += warLord.skillLevels[1] * GameData.skillStats[1][12];
			break;
		case 4:
		case 9:
			if (warLord.skillLevels[41] > 0)
				warLord.stats[46] += warLord.skillLevels[41] * GameData.skillStats[41][12];
			break;
		default:
			break;
		}
		// Wearing the items named in stats 5, 6 and 7 (in row 10 or 11, row 2 and row 7) sets
		// flags 2 to 4. These scale stat 46 by 12/10, 47 by 13/10 and 44 by 14/10 after the skill
		// bonuses, with integer division, so 105 becomes 126.
		if (warLord.cards.data[10][0] == warLord.stats[5] || warLord.cards.data[11][0] == warLord.stats[5]) {
			warLord.flags[2] = 1;
		} else {
			warLord.flags[2] = 0;
		}
		if (warLord.cards.data[2][0] == warLord.stats[6]) {
			warLord.flags[3] = 1;
		} else {
			warLord.flags[3] = 0;
		}
		if (warLord.cards.data[7][0] == warLord.stats[7]) {
			warLord.flags[4] = 1;
		} else
			warLord.flags[4] = 0;
		if (warLord.flags[2] > 0)
			warLord.stats[46] = warLord.stats[46] * 12 / 10;
		if (warLord.flags[3] > 0)
			warLord.stats[47] = warLord.stats[47] * 13 / 10;
		if (warLord.flags[4] > 0)
			warLord.stats[44] = warLord.stats[44] * 14 / 10;

		// maxSlots is level + 5 capped at 40, plus skillLevels[27], capped at 45: level 38 gives
		// 40, and skill level 3 makes it 43.
		warLord.maxSlots = warLord.stats[36] + 5;
		if (warLord.maxSlots > 40)
			warLord.maxSlots = 40;
		warLord.maxSlots += warLord.skillLevels[27];
		if (warLord.maxSlots > 45)
			warLord.maxSlots = 45;
		// Current values are clamped last, so a lowered maximum never leaves stats 34 or 35 above
		// it.
		if (warLord.stats[34] > warLord.stats[44])
			warLord.stats[34] = warLord.stats[44];
		if (warLord.stats[35] > warLord.stats[45])
			warLord.stats[35] = warLord.stats[45];
	}

	/**
	 * Refills stats 34 and 35 to their maxima in 44 and 45.
	 */
	public void restoreFullHp(Unit warLord, int mode) {
		warLord.stats[34] = warLord.stats[44];
		warLord.stats[35] = warLord.stats[45];
	}

	/**
	 * Linear search for the unit whose attrs[4] equals heroId; 0 and unknown ids give null.
	 */
	public Unit findUnitById(int heroId) {
		if (heroId == 0)
			return null;
		for(int i=1;i<unitCount; i++) {
			if (units[i] != null && units[i].attrs[4] == heroId)
				return units[i];
		}
		return null;
	}

	/**
	 * Starts a new turn: clears the focused city and counts the turn, which rollEquipStats uses to
	 * pick its tier.
	 */
	public void beginTurn() {
		focusedCity = 0;
		turnCount++;
		// Opening the faction phase lets updateTick run one non-player faction every 10 ticks,
		// scanning from factionCursor 0.
		factionPhase = 1;
		factionCursor = 0;
		factionTimer = 10;
		if (GameClock.month < 10) {
			for(int i=80;i<290; i++) {
				// Units 80 to 289 that are active, unplaced and carry a month key in stats[26]
				// appear once GameClock.getMonthKey() reaches it. They go to the city in stats[27]
				// when it is above 1, otherwise to randomInt(2, 49), and they have no faction.
				if (units[i].attrs[3] <= 0 && units[i].attrs[13] == 1 && units[i].stats[26] > 0) {
					if (GameClock.getMonthKey() >= units[i].stats[26]) {
						int cityId = units[i].stats[27] > 1 ? units[i].stats[27] : DialogRenderer.randomInt(2, 49);
						units[i].attrs[3] = cityId;
						units[i].attrs[25] = 0;
						units[i].stats[2] = 0;
					}
				}
			}
		}
	}

	public void drawCityMap(int offsetX, int offsetY) {
		try {
			GameData.mapSprite.setPosition(offsetX, offsetY);
			GameData.mapSprite.draw(DialogRenderer.batch);
			// Cities 2 to 48 are drawn; a city flagged in game.cityHidden shows a gray icon with
			// no flag or name.
			for(int cityId=2;cityId<49; cityId++) {
				int x = GameData.cities[cityId][5] + offsetX;
				int y = GameData.cities[cityId][6] + offsetY;
				int owner = GameData.cities[cityId][2];
				if (game.highlightFaction > 0 && owner == game.highlightFaction) {
					GameData.factionHighlight.setPosition(x, y - 6);
					GameData.factionHighlight.draw(DialogRenderer.batch);
				}
				if (game.cityHidden[cityId] == 1) {
					GameData.cityIcon.setColor(Color.DARK_GRAY);
					GameData.cityIcon.setPosition(x - 16, y - 25);
					GameData.cityIcon.draw(DialogRenderer.batch);
				} else {
					GameData.cityIcon.setColor(Color.WHITE);
					GameData.cityIcon.setPosition(x - 16, y - 25);
					GameData.cityIcon.draw(DialogRenderer.batch);
					if (owner > 0) {
						GameData.factionFlags[owner].setPosition(x + 16, y - 3);
						GameData.factionFlags[owner].draw(DialogRenderer.batch);
					}
					// name drawn twice: shadow first, then the text itself
					DialogRenderer.drawScaledText(GameData.cityNames[cityId], x + 1 - 13, y + 1 - 40, 0, 0.7f);
					DialogRenderer.drawScaledText(GameData.cityNames[cityId], x - 13, y - 40, 1, 0.7f);
				}
			}
			if (focusedCity > 1) {
				int markX = GameData.cities[focusedCity][5] + offsetX;
				int markY = GameData.cities[focusedCity][6] + offsetY - 10;
				GameData.cityMarker.setPosition(markX, markY);
				GameData.cityMarker.draw(DialogRenderer.batch);
				GameData.cityInfoPanel.setPosition(panelPos[0], panelPos[1]);
				GameData.cityInfoPanel.draw(DialogRenderer.batch);
				DialogRenderer.drawText(GameData.cityNames[focusedCity], panelPos[0] + 7, panelPos[1] + 6);
				DialogRenderer.drawText(GameData.factionNames[GameData.cities[focusedCity][2]], panelPos[0] + 69, panelPos[1] + 6);
				// Details of a foreign city show as question marks while its column 21 is 0.
				if (GameData.cities[focusedCity][21] == 0 && GameData.cities[focusedCity][2] != playerUnit.stats[2]) {
					DialogRenderer.drawText("？？？", panelPos[0] + 48, panelPos[1] + 34);
				} else {
					DialogRenderer.drawText(GameData.unitNames[GameData.cities[focusedCity][4]], panelPos[0] + 48, panelPos[1] + 34);
					DialogRenderer.drawNumber(0, panelPos[0] + 47, panelPos[1] + 68, GameData.cities[focusedCity][13], 0);
					DialogRenderer.drawNumber(0, panelPos[0] + 47, panelPos[1] + 89, GameData.cities[focusedCity][9], 0);
					DialogRenderer.drawNumber(0, panelPos[0] + 47, panelPos[1] + 111, GameData.cities[focusedCity][10], 0);
					DialogRenderer.drawNumber(0, panelPos[0] + 47, panelPos[1] + 134, GameData.cities[focusedCity][12], 0);
					DialogRenderer.drawNumber(0, panelPos[0] + 47, panelPos[1] + 157, GameData.cities[focusedCity][24], 0);
					DialogRenderer.drawNumber(0, panelPos[0] + 47, panelPos[1] + 179, GameData.cities[focusedCity][25], 0);
				}
				// slide the info panel toward its target position
				if (panelPos[0] != panelPos[2]) {
					// Each frame halves the remaining distance, so moving from 0 toward 100 gives
					// 50, then 75.
					panelPos[0] += (panelPos[2] - panelPos[0]) / 2;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each category score sums skill levels over an inclusive id range: 1 to 10, 10 to 20, 20 to
	 * 30, 30 to 40 and 40 to 50. checkSkillLearnable and assignSkillPoints refresh the scores
	 * before comparing them with skillStats column 14.
	 */
	public void updateCategoryScores(Unit warLord) {
		warLord.categoryScores[0] = 0;
		for(int i=1;i<=10; i++) {
			warLord.categoryScores[0] += warLord.skillLevels[i];
		}
		warLord.categoryScores[1] = 0;
		for(int i=10;i<=20; i++) {
			warLord.categoryScores[1] += warLord.skillLevels[i];
		}
		warLord.categoryScores[2] = 0;
		for(int i=20;i<=30; i++) {
			warLord.categoryScores[2] += warLord.skillLevels[i];
		}
		warLord.categoryScores[3] = 0;
		for(int i=30;i<=40; i++) {
			warLord.categoryScores[3] += warLord.skillLevels[i];
		}
		warLord.categoryScores[4] = 0;
		for(int i=40;i<=50; i++) {
			warLord.categoryScores[4] += warLord.skillLevels[i];
		}
	}

	/**
	 * Assigns grid cells to the troop rows built by startBattle using the formation in
	 * equipSlots[1]; does nothing when troopRows is null.
	 */
	public void layoutEquipSlots(Unit warLord, int leftSide) {
		if (warLord.troopRows == null)
			return;
		int formation = warLord.equipSlots[1];
		int offset1 = 0;
		int offset2 = warLord.equipSlots[4];
		// These row offsets must match the order in which startBattle appended the groups through
		// addTroops.
		int offset3 = warLord.equipSlots[4] + warLord.equipSlots[6];
		int placed1 = 0;
		int placed2 = 0;
		int placed3 = 0;
		// The 15 by 15 formation grid is walked column by column, bottom row first. Each group's
		// troops take matching cells in that order until the group's count is placed, and surplus
		// cells stay empty.
		for(int col=0;col<15; col++) {
			for(int row=14;row>=0;row--) {
				int id = GameData.formationMap[formation][row][col];
				if (id == 1) {
					if (placed1 < warLord.equipSlots[4]) {
						// A nonzero side flag mirrors the column to 14 - col, so column 3 becomes
						// 11.
						warLord.troopRows[(offset1 + placed1)][1] = col;

						if (leftSide != 0)
							warLord.troopRows[(offset1 + placed1)][1] = 14 - col;
						warLord.troopRows[(offset1 + placed1)][2] = row;

						placed1++;
					}
				} else if (id == 2) {
					if (placed2 < warLord.equipSlots[6]) {
						warLord.troopRows[(offset2 + placed2)][1] = col;
						if (leftSide != 0)
							warLord.troopRows[(offset2 + placed2)][1] = 14 - col;
						warLord.troopRows[(offset2 + placed2)][2] = row;

						placed2++;
					}
				} else if (id == 3) {
					if (placed3 < warLord.equipSlots[8]) {
						warLord.troopRows[(offset3 + placed3)][1] = col;
						if (leftSide != 0)
							warLord.troopRows[(offset3 + placed3)][1] = 14 - col;
						warLord.troopRows[(offset3 + placed3)][2] = row;

						placed3++;
					}
				} else {
					// Cell ids 10 to 16 record icon positions in iconCells[id - 10]; other ids are
					// ignored.
					if (id < 10 || id >= 17)
						continue;
					warLord.iconCells[id - 10][0] = col;
					warLord.iconCells[id - 10][1] = row;
					if (leftSide != 0)
						warLord.iconCells[id - 10][0] = 14 - col;
				}
			}
		}
	}

	/**
	 * Weighs city columns 7, 8, 9 and 12 once, column 10 three times, the unit count in column 24
	 * at 100 and the troop total in column 25 at 5. Columns 50, 40, 30, 60, 20, 3 and 90 give 50 +
	 * 40 + 30 + 60 + 60 + 300 + 450 = 990.
	 */
	public int computeCityPower(int cityId) {
		int power = GameData.cities[cityId][7] + GameData.cities[cityId][8] + GameData.cities[cityId][9]
				+ GameData.cities[cityId][12] + GameData.cities[cityId][10] * 3 + GameData.cities[cityId][24] * 100
				+ GameData.cities[cityId][25] * 5;
		return power;
	}

	/**
	 * Compacts the stock: entries with an id or amount below 1 are dropped and repeated ids are
	 * merged in first-seen order, so [36:10, 39:0, 36:5] becomes [36:15].
	 */
	public void rebuildTroopStock() {
		savedCount = stockCount;
		stockCount = 0;
		for(int i=0;i<savedCount; i++) {
			savedStockIds[i] = stockIds[i];
			stockIds[i] = 0;
			savedStockAmounts[i] = stockAmounts[i];
			stockAmounts[i] = 0;
		}
		for(int i=0;i<savedCount; i++) {
			if (savedStockIds[i] < 1 || savedStockAmounts[i] < 1)
				continue;
			boolean found = false;
			for(int j=0;j<stockCount; j++) {
				if (stockIds[j] == savedStockIds[i]) {
					stockAmounts[j] += savedStockAmounts[i];
					found = true;
					break;
				}
			}
			if (!found) {
				stockIds[stockCount] = savedStockIds[i];
				stockAmounts[stockCount] = savedStockAmounts[i];
				stockCount++;
			}
		}
	}

	/**
	 * Applies a consumable from the bag by its kind and consumes one unit of it.
	 */
	public void useItem(Unit warLord, int bagRow) {
		int itemValue = panelInventory.getItemValue(bagRow);
		// Kinds 1 and 3 are refused without consuming the item when the unit is already full.
		// Kinds 2 and 4 to 9 add to equipBonus, which reaches stats 44 to 52 only at the next
		// recalcUnitStats.
		switch (panelInventory.getItemKind(bagRow)) {
		case 1:
			if (warLord.stats[34] < warLord.stats[44]) {
				healUnit(warLord, itemValue);
				break;
			}
			DialogRenderer.showToast("生命已满，无需用药！");
			return;
		case 2:
			warLord.equipBonus[5] += itemValue;
			break;
		case 3:
			if (warLord.stats[35] < warLord.stats[45]) {
				addEnergy(warLord, itemValue);
				break;
			}
			DialogRenderer.showToast("精力已满，无需用药！");
			return;
		case 4:
			warLord.equipBonus[6] += itemValue;
			break;
		case 5:
			warLord.equipBonus[0] += itemValue;
			break;
		case 6:
			warLord.equipBonus[1] += itemValue;
			break;
		case 7:
			warLord.equipBonus[2] += itemValue;
			break;
		case 8:
			warLord.equipBonus[3] += itemValue;
			break;
		case 9:
			warLord.equipBonus[4] += itemValue;
			break;
		case 10:
			warLord.stats[19] += itemValue;
			break;
		case 11:
			warLord.stats[20] += itemValue;
			break;
		case 12:
			warLord.stats[21] += itemValue;
			break;
		case 13:
			warLord.stats[22] += itemValue;
			break;
		case 14:
			warLord.stats[43] += itemValue;
			break;
		case 15:
			warLord.stats[42] += itemValue;
			break;
		case 16:
			warLord.maxSlots += itemValue;
			break;
		// Kind 18 clears column 6 for every faction, index 0 included, and is consumed before
		// returning.
		case 18:
			for(int i=0;i<GameData.factions.length;i++) {
				GameData.factions[i][6] = 0;
			}
			panelInventory.releaseSlot(bagRow, 1);
			return;
		case 19:
			GameData.eventFlag = 1;
			DialogRenderer.showToast(GameData.notifyText);
			break;
		default:
			break;
		}
		panelInventory.releaseSlot(bagRow, 1);
	}

	/**
	 * Returns an array one longer than the match count, with index 0 left null and matches from
	 * index 1. Mode 0 takes active units of the city's owner, mode 1 active units with no faction,
	 * and any other mode all active units in the city.
	 */
	public Unit[] collectUnitsInCity(int cityId, int mode) {
		int size = 0;
		if (mode == 0) {
			for(int i=80;i<unitCount; i++) {
				if (units[i].stats[2] != GameData.cities[cityId][2])
					continue;
				if (units[i].attrs[3] != cityId)
					continue;
				if (units[i].attrs[13] != 1)
					continue;
				size++;
			}
			Unit[] warList = new Unit[size + 1];
			size = 1;
			for(int i=80;i<unitCount; i++) {
				if (units[i].stats[2] != GameData.cities[cityId][2])
					continue;
				if (units[i].attrs[3] != cityId)
					continue;
				if (units[i].attrs[13] != 1)
					continue;
				warList[size] = units[i];
				size++;
			}
			return warList;
		}
		if (mode == 1) {
			for(int i=80;i<unitCount; i++) {
				if (units[i].stats[2] != 0)
					continue;
				if (units[i].attrs[3] != cityId)
					continue;
				if (units[i].attrs[13] != 1)
					continue;
				size++;
			}
			Unit[] warList = new Unit[size + 1];
			size = 1;
			for(int i=80;i<unitCount; i++) {
				if (units[i].stats[2] != 0)
					continue;
				if (units[i].attrs[3] != cityId)
					continue;
				if (units[i].attrs[13] != 1)
					continue;
				warList[size] = units[i];
				size++;
			}
			return warList;
		}
		for(int i=80;i<unitCount; i++) {
			if (units[i].attrs[3] != cityId)
				continue;
			if (units[i].attrs[13] != 1)
				continue;
			size++;
		}
		Unit[] warList = new Unit[size + 1];
		size = 1;
		for(int i=80;i<unitCount; i++) {
			if (units[i].attrs[3] != cityId)
				continue;
			if (units[i].attrs[13] != 1)
				continue;
			warList[size] = units[i];
			size++;
		}
		return warList;
	}

	public void updateTick() {
		if (GameData.cooldownTicks > 0) {
			GameData.cooldownTicks--;
		}
		// Script results: 1 raises event 2, 9 starts a duel, and 18 ends this tick. While a script
		// is still running, no faction turn is taken.
		int event = eventManager.update(this);
		switch (event) {
		case 1:
			game.triggerEvent((short) 2);
			break;
		case 9:
			// The script hands the unit to duel over in actionCount.
			duelTargetId = actionCount;
			startDuel(playerUnit, units[duelTargetId]);
			return;
		case 18:
			return;
		}
		if (eventManager.isRunning()) {
			return;
		}
		// The timer is decremented before the lock is tested. While eventLock holds, the timer
		// keeps falling, so the next faction runs on the first tick after the lock clears.
		// factionPhase is tested first, so the timer only moves during the faction phase.
		if (factionPhase > 0 && --factionTimer <= 0 && GameData.eventLock <= 0) {
			// Scans forward from the faction after factionCursor for one that is active (faction
			// column 4 nonzero) and is not the player's. Index 0 is never taken as a faction here;
			// it is reused as the signal that every faction has had its turn.
			int factionIndex = factionCursor + 1;
			while (true) {
				if (factionIndex >= GameData.factions.length) {
					factionIndex = 0;
					break;
				}
				if (GameData.factions[factionIndex][4] != 0 && factionIndex != playerUnit.stats[2])
					break;
				factionIndex++;
			}
			// Every faction is done. The month closes first, then training advances, and the
			// faction phase stays off until beginTurn sets factionPhase again.
			if (factionIndex == 0) {
				advanceTurn();
				processTraining();
				factionPhase = 0;
				return;
			}
			factionCursor = factionIndex;
			factionTimer = 10;
			runFactionTurn(factionIndex);
		}
	}

	/**
	 * Makes the unit with template id heroId the player's lord. Every unit of its faction from
	 * index 80 gets the starter gear, is recalculated and refilled; equipStarterGear also empties
	 * their troop groups.
	 */
	public void selectCityLord(int heroId) {
		Unit actor = findUnitById(heroId);
		if (actor == null)
			return;
		playerUnit = actor;
		int faction = actor.stats[2];
		for(int i=80;i<unitCount; i++) {
			if (units[i].stats[2] == faction) {
				equipStarterGear(units[i]);
				recalcUnitStats(units[i]);
				units[i].stats[34] = units[i].stats[44];
				units[i].stats[35] = units[i].stats[45];
			}
		}
	}

	/**
	 * Collects active units placed in the city, with attrs[25] at least 1 and belonging to its
	 * current owner. Returns null when there are none; mode 1 keeps the first five by index.
	 */
	public Unit[] findUnitsAt(int cityId, int mode) {
		int count = 0;
		for(int i=80;i<unitCount; i++) {
			if (units[i].attrs[13] != 1 || units[i].attrs[3] != cityId || units[i].attrs[25] < 1)
				continue;
			if (units[i].stats[2] != GameData.cities[cityId][2])
				continue;
			count++;
		}
		if (count == 0)
			return null;

		if (mode == 1 && count > 5)
			count = 5;
		Unit[] warList = new Unit[count];
		int filled = 0;
		for(int i=80;i<unitCount; i++) {
			if (units[i].attrs[13] != 1 || units[i].attrs[3] != cityId || units[i].attrs[25] < 1)
				continue;
			if (units[i].stats[2] != GameData.cities[cityId][2])
				continue;
			warList[filled] = units[i];
			filled++;
			if (mode == 1 && filled >= 5)
				return warList;
		}
		return warList;
	}

	/**
	 * Applies the result of the fight just finished. It either starts the next fight of a
	 * multi-unit battle or settles the whole battle by mode and then calls endBattle.
	 */
	public void finishBattle() {
		int fighterSlot = sideStats[0][2];
		int opponentSlot = sideStats[1][2];

		battle.rescueSoldiers();
		// Event 20 means the opposing slot fell: mission type 0 counts it, and the gold, exp and
		// skill exp from the fight go to the current fighter's slot. Event 30 means the fighter
		// fell.
		switch (GameData.battleEvent) {
		case 20:
			updateMissionProgress(0, sideUnits[1][opponentSlot].attrs[4]);
			sideAlive[1][opponentSlot] = 0;
			sideStats[1][1]--;
			harvestGold += battle.goldWon;
			expTotals[fighterSlot] += battle.expWon;
			skillExpTotals[fighterSlot] += battle.skillExpWon;
			break;
		case 30:
			sideAlive[0][fighterSlot] = 0;
			sideStats[0][1]--;
			break;
		}
		// No opponent left is a win for side 0.
		if (sideStats[1][1] < 1) {
			if (eventManager.isRunning()) {
				eventManager.finish(0);
			}
			switch (battleMode) {
			case 1:
				GameData.duelWins++;
				addExp(sideUnits[0][0], 10);
				updateMissionProgress(4, sideUnits[1][0].attrs[4]);
				eventManager.start(this, eventManager.findDuelScript(this, GameData.battleSid));
				game.triggerEvent((short) 15);
				break;

			case 3:
				GameData.battlesWon++;
				// Gold goes to homeCity, and each of side 0's slots receives the exp and skill exp
				// gathered for it.
				addCityGold(homeCity, harvestGold);
				// Rewards use the per-slot exp and skill exp totals gathered across all fights.
				for(int i=0;i<sideStats[0][0]; i++) {
					addExp(sideUnits[0][i], expTotals[i]);
					addSkillExp(sideUnits[0][i], skillExpTotals[i]);
				}
				// The item comes from the first opponent's stats[23] or else a random lucky item,
				// and there is none when the bag is full. Event 78 is raised before the item is
				// added.
				if (!panelInventory.isFull()) {
					if (sideUnits[1][0].stats[23] > 0) {
						rewardItemId = sideUnits[1][0].stats[23];
					} else {
						rewardItemId = GameData.luckyItems[DialogRenderer.randomBelow(GameData.luckyItems.length)];
					}
				} else {
					rewardItemId = 0;
				}
				defenders = sideUnits[1];
				defenderCount = sideStats[1][0];
				unitCursor = 0;
				game.triggerEvent((short) 78);
				if (rewardItemId > 0) {
					panelInventory.addStock(rewardItemId, 1);
					game.notifyNewItem(rewardItemId);
				}
				break;
			case 4:
				GameData.battlesWon++;
				addCityGold(homeCity, harvestGold);
				for(int i=0;i<sideStats[0][0]; i++) {
					addExp(sideUnits[0][i], expTotals[i]);
					addSkillExp(sideUnits[0][i], skillExpTotals[i]);
					// Mode 4 moves every attacker into the captured city before ownership changes.
					sideUnits[0][i].attrs[3] = selectedCity;
				}
				transferCityOwnership(selectedCity, sideUnits[0][0].stats[2]);
				updateMissionProgress(2, selectedCity);
				DialogRenderer.showToast("你攻下了" + GameData.cityNames[selectedCity]);
				DialogRenderer.enqueueMessage(GameData.factionNames[sideUnits[0][0].stats[2]] + "势力攻下了" + GameData.cityNames[selectedCity]);
				GameData.logEvent(4, selectedCity);
				// When hero was the lone defender, no defender list or item is offered.
				if (sideUnits[1][0] != hero) {
					defenders = sideUnits[1];
					defenderCount = sideStats[1][0];
					unitCursor = 0;
					if (!panelInventory.isFull() && sideUnits[1][0].stats[23] > 0) {
						rewardItemId = sideUnits[1][0].stats[23];
					} else {
						rewardItemId = 0;
					}
					if (rewardItemId > 0) {
						panelInventory.addStock(rewardItemId, 1);
						game.notifyNewItem(rewardItemId);
					}
					game.triggerEvent((short) 78);
				} else
					game.triggerEvent((short) 15);
				break;
			case 5:
				game.triggerEvent((short) 15);
				break;
			default:
				return;
			}
		} else {
			// Opponents remain and side 0 still has a fighter, so the next opponent slot is chosen
			// and the next fight begins; endBattle is not reached on this path.
			if (sideStats[0][1] >= 1) {
				findFirstDefender();
				game.triggerEvent((short) 27);
				return;
			}
			switch (battleMode) {
			case 1:
				// A lost duel leaves the player's unit at 10 in stats[34].
				sideUnits[0][0].stats[34] = 10;
				eventManager.start(this, eventManager.findDuelScript(this, GameData.battleSid));
				game.triggerEvent((short) 15);
				break;
			case 3:
			case 4:
				GameData.battlesLost++;
				// With a defeat script for the battle sid, the lord is restored and the script
				// runs; without one, the lord is restored and attrs[18] counts the loss.
				int script = eventManager.findDefeatScript(this, GameData.battleSid);
				if (script > 0) {
					sideUnits[0][0].stats[34] = sideUnits[0][0].stats[44];
					sideUnits[0][0].stats[35] = sideUnits[0][0].stats[45];
					eventManager.start(this, script);
					game.triggerEvent((short) 15);
				} else {
					sideUnits[0][0].stats[34] = sideUnits[0][0].stats[44];
					sideUnits[0][0].stats[35] = sideUnits[0][0].stats[45];
					sideUnits[0][0].attrs[18]++;
					game.triggerEvent((short) 42);
				}
				break;
			case 5:
				transferCityOwnership(selectedCity, sideUnits[1][0].stats[2]);
				if (sideUnits[0][0] == hero) {
					DialogRenderer.showToast("你的城市" + GameData.cityNames[selectedCity] + "被攻下了");
					DialogRenderer.enqueueMessage(GameData.factionNames[sideUnits[1][0].stats[2]] + "势力攻下了" + GameData.cityNames[selectedCity]);
				} else {
					for(int i=0;i<sideStats[0][0]; i++) {
						// Losing a defended city: units with stats[0] below 2 switch to the
						// attacker's faction, and others retreat to their own faction's first
						// city.
						if (sideUnits[0][i].stats[0] < 2) {
							sideUnits[0][i].stats[2] = sideUnits[1][0].stats[2];
							sideUnits[0][i].attrs[3] = findCityOfFaction(sideUnits[1][0].stats[2]);
							DialogRenderer.enqueueMessage(GameData.unitNames[sideUnits[0][i].attrs[4]] + "被招降了！");
							continue;
						}
						sideUnits[0][i].attrs[3] = findCityOfFaction(sideUnits[0][i].stats[2]);
						DialogRenderer.enqueueMessage(GameData.unitNames[sideUnits[0][i].attrs[4]] + "回到了" + GameData.cityNames[sideUnits[0][i].attrs[3]]);
					}
					DialogRenderer.showToast("你的城市" + GameData.cityNames[selectedCity] + "被攻下了！");
				}
				game.triggerEvent((short) 15);
				break;
			// Modes not handled return before endBattle, so battle stays in place.
			default:
				return;
			}
		}
		endBattle();
	}

	/**
	 * Each faction 1 to 13 with a capital in column 1 takes that city with 6000 gold, and its
	 * ruler from column 2 becomes governor with ruler mark 5 and attrs[24] 100. Modes 0 and 1 then
	 * apply fixed starting allegiances and city owners.
	 */
	public void initCityDefaults(int mode) {
		for(int f=1;f<14; f++) {
			int cityId = GameData.factions[f][1];
			if (cityId < 1)
				continue;
			int heroId = GameData.factions[f][2];
			GameData.cities[cityId][2] = f;
			GameData.cities[cityId][4] = heroId;
			GameData.cities[cityId][13] = 6000;
			units[heroId].stats[2] = f;
			units[heroId].attrs[25] = 5;
			units[heroId].attrs[24] = 100;
			units[heroId].attrs[3] = cityId;
		}

		if (mode == 0) {
			GameData.cities[19][7] = 60;
			GameData.cities[19][28] = 120;
			GameData.cities[19][29] = 120;
			GameData.cities[19][9] = 100;
			GameData.cities[19][13] = 99999;
			setAllegiance(units[104], 2);
			setAllegiance(units[105], 2);
			setAllegiance(units[106], 2);
			setAllegiance(units[107], 2);
			setAllegiance(units[108], 2);
			setAllegiance(units[109], 2);
		}
		if (1 == mode) {
			addTroopStock(36, 50);
			setAllegiance(units[94], 1);
			setAllegiance(units[95], 1);
			setAllegiance(units[213], 1);
			setAllegiance(units[178], 1);
			setAllegiance(units[104], 2);
			setAllegiance(units[105], 2);
			setAllegiance(units[106], 2);
			setAllegiance(units[107], 2);
			setAllegiance(units[108], 2);
			setAllegiance(units[109], 2);
			setAllegiance(units[116], 3);
			setAllegiance(units[118], 3);
			setAllegiance(units[119], 3);
			setAllegiance(units[121], 3);
			setAllegiance(units[122], 3);
			setAllegiance(units[191], 5);
			setAllegiance(units[192], 5);
			setAllegiance(units[193], 5);
			setAllegiance(units[133], 5);
			setAllegiance(units[134], 5);
			GameData.cities[4][2] = 5;
			setAllegiance(units[98], 7);
			setAllegiance(units[186], 7);
			setAllegiance(units[271], 7);
			setAllegiance(units[124], 8);
			setAllegiance(units[137], 8);
			setAllegiance(units[147], 8);
			setAllegiance(units[97], 9);
			setAllegiance(units[99], 9);
			setAllegiance(units[174], 9);
			setAllegiance(units[188], 10);
			setAllegiance(units[96], 11);
			setAllegiance(units[175], 12);
			setAllegiance(units[201], 12);
			setAllegiance(units[204], 12);
			setAllegiance(units[206], 12);
			setAllegiance(units[209], 12);
			GameData.cities[23][2] = 12;
			GameData.cities[25][2] = 12;
			setAllegiance(units[148], 13);
			setAllegiance(units[149], 13);
			setAllegiance(units[150], 13);
		}
	}

	/**
	 * Folds faction from into to: from is marked inactive, to's column 6 is cleared, and cities
	 * whose column 1 is 1 change owner. Every unit from 80 with attrs[16] 3 moves over with
	 * attrs[25] 1, so a former ruler loses that mark, and attrs[24] 60.
	 */
	public void mergeFaction(int from, int to) {
		GameData.factions[from][4] = 0;
		GameData.factions[to][6] = 0;

		for(int i=1;i<GameData.cities.length; i++) {
			if (GameData.cities[i][1] == 1 && GameData.cities[i][2] == from)
				GameData.cities[i][2] = to;
		}
		for(int i=80;i<GameData.heroTemplates.length; i++) {
			if (units[i].attrs[16] != 3)
				continue;
			if (units[i].stats[2] != from)
				continue;
			units[i].stats[2] = to;
			units[i].attrs[18] = to;
			units[i].attrs[25] = 1;
			units[i].attrs[24] = 60;
		}
	}

	/**
	 * Drops the scene's animation and unit references and the scene itself before requesting
	 * garbage collection. finishBattle calls it last, so battle must be non-null here.
	 */
	public void endBattle() {
		battle.opponent.animations = null;
		battle.player.animations = null;
		battle.units = null;
		battle.clearAnimations();
		battle = null;
		System.gc();
		GameData.soundPlayer.play(2);
	}

	/**
	 * States 1, 2, 3 and 99 open the equipment, market, academy and trader shops against
	 * panelInventory with homeCity's gold. For any other state, shopDialog keeps its previous
	 * slots and only GameData.shopId changes.
	 */
	public void openTradeDialog(int state) {
		GameData.shopId = state;
		int gold = GameData.cities[homeCity][13];
		switch (state) {
		case 1:
			shopDialog.setSlots(equipmentShop, panelInventory, 0, gold, 0, 0);
			game.triggerEvent((short) 22);
			break;
		case 2:
			shopDialog.setSlots(marketShop, panelInventory, 0, gold, 0, 0);
			game.triggerEvent((short) 22);
			break;
		case 3:
			shopDialog.setSlots(academyShop, panelInventory, 0, gold, 0, 0);
			game.triggerEvent((short) 22);
			break;
		case 99:
			shopDialog.setSlots(traderShop, panelInventory, 0, gold, 0, 0);
			game.triggerEvent((short) 22);
			break;
		}
		game.showItemInfo(shopDialog.slots[0].data[0]);
	}

	/**
	 * Sells a bag item for a quarter of its column 5 value with integer division (130 gives 32).
	 * The gold goes to the city in playerUnit.attrs[3], and the item is consumed.
	 */
	public void sellItem(int cityId, int bagRow) {
		int city = playerUnit.attrs[3];
		int gain = panelInventory.data[bagRow][5] / 4;
		GameData.cities[city][13] += gain;
		panelInventory.releaseSlot(bagRow, 1);
		DialogRenderer.showToast("卖出物品，得到金钱" + String.valueOf(gain));
		GameData.soundPlayer.playCue(31);
	}

	/**
	 * Configures hero from heroLevelTable row totalLevel / 10, clamped to 0..10. totalLevel 47
	 * uses row 4: maxSlots 25 and groups of types 37, 42 and 39 with 25 each, 75 in total.
	 * stats[34] is refilled from stats[44] and stats[35] set to 0, so stats[44] must be set before
	 * the call.
	 */
	public void setHeroLevel(int totalLevel) {
		hero.attrs[13] = 1;
		hero.stats[34] = hero.stats[44];
		hero.stats[35] = 0;
		int index = totalLevel / 10;
		if (index < 0)
			index = 0;
		if (index > heroLevelTable.length - 1)
			index = heroLevelTable.length - 1;
		hero.maxSlots = heroLevelTable[index][0];

		hero.equipSlots[3] = heroLevelTable[index][1];
		hero.equipSlots[5] = heroLevelTable[index][2];
		hero.equipSlots[7] = heroLevelTable[index][3];
		if (hero.equipSlots[3] > 0) {
			hero.equipSlots[4] = hero.maxSlots;
		} else {
			hero.equipSlots[4] = 0;
		}
		if (hero.equipSlots[5] > 0) {
			hero.equipSlots[6] = hero.maxSlots;
		} else {
			hero.equipSlots[6] = 0;
		}
		if (hero.equipSlots[7] > 0) {
			hero.equipSlots[8] = hero.maxSlots;
		} else {
			hero.equipSlots[8] = 0;
		}
		hero.equipSlots[0] = hero.equipSlots[4] + hero.equipSlots[6] + hero.equipSlots[8];
	}

	/**
	 * The item's column 18 value is doubled when its id matches the unit's stats 5 or 6 (15
	 * becomes 30) and added to attrs[21], capped at 100. For a unit in the player's faction it is
	 * also added to attrs[24] under the same cap; the item is consumed.
	 */
	public void giveRelationBonus(int unitId, int bagRow) {
		int relValue = panelInventory.data[bagRow][18];
		int giftId = panelInventory.data[bagRow][0];
		if (units[unitId].stats[5] == giftId || units[unitId].stats[6] == giftId) {
			relValue *= 2;
		}
		units[unitId].attrs[21] += relValue;
		if (units[unitId].attrs[21] > 100)
			units[unitId].attrs[21] = 100;
		panelInventory.releaseSlot(bagRow, 1);
		if (units[unitId].stats[2] == playerUnit.stats[2]) {
			units[unitId].attrs[24] += relValue;
			if (units[unitId].attrs[24] > 100)
				units[unitId].attrs[24] = 100;
			DialogRenderer.showToast("关系和忠诚提高" + String.valueOf(relValue) + "点！");
		} else {
			DialogRenderer.showToast("关系提高" + String.valueOf(relValue) + "点！");
		}
	}

	/**
	 * Hands a city to newOwner with no governor. Columns 7 to 10 are halved with integer division
	 * (45 becomes 22), column 12 is set to 40 and column 28 to 0.
	 */
	public void transferCityOwnership(int cityId, int newOwner) {
		GameData.cities[cityId][2] = newOwner;
		GameData.cities[cityId][4] = 0;
		GameData.cities[cityId][7] /= 2;
		GameData.cities[cityId][8] /= 2;
		GameData.cities[cityId][9] /= 2;
		GameData.cities[cityId][10] /= 2;
		GameData.cities[cityId][12] = 40;
		GameData.cities[cityId][28] = 0;
	}
}
