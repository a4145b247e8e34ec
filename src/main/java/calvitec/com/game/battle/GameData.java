/*
 * Loads the shared data tables, names and images into static fields in load, then runs the screens
 * as a state machine keyed by gameState: update advances the frame's logic, draw opens the batch
 * and draws the screen of the current state, and touchDown sends a tap to the handler of that same
 * state. Each screen's buttons are drawn by grid or button and tested by gridHit or hit with the
 * same coordinates, so a change to one must be copied to the other. campaign stays null until a
 * game is started or continued.
 */
package calvitec.com.game.battle;

import app.grid.DataFile;
import app.grid.DialogRenderer;
import app.grid.Sprite;

import java.io.IOException;

/**
 * The game screen: the data tables, the images and the state machine that draws each screen and
 * routes touches. One instance exists (GameApp.screen); the campaign of a started game hangs from
 * it.
 */
class GameData
{
	/**
	 * Appended to the unit id in loadUnitSprite to name a portrait file.
	 */
	public static final String IMAGE_EXT = ".flt";

	/**
	 * City rows as used here: 2 the owning faction, 5 and 6 the map position, 13 gold, 17 to 20
	 * neighbouring city ids, 26 the monthly order.
	 */
	public static int[][] cities;
	/**
	 * Faction rows: 1 the home city, 2 the ruler's hero id, and a non-zero 4 makes the faction
	 * choosable at a new game.
	 */
	public static int[][] factions;
	public static int[][] heroTemplates;
	public static int[][] skillStats;
	/**
	 * Preset item rows of Item.dat, indexed by item id; their width sets slotFieldCount.
	 */
	public static int[][] presetRows;
	public static int slotFieldCount;
	/**
	 * Troop.dat rows by troop type; column 6 is the kind 0 to 3 that troopName and the battle
	 * tints read.
	 */
	public static int[][] troopStats;
	public static int[][] bookRecords;
	/**
	 * Formation index, then 15 rows of 15 cells each, filled from Formation.dat in load.
	 */
	public static int[][][] formationMap;
	/**
	 * Item ids onAdShown draws from at random for the lucky item reward.
	 */
	public static int[] luckyItems;
	/**
	 * Shop.dat rows of shop number 1 to 4, item id and count; newGame stocks the four shops from
	 * them.
	 */
	public static int[][] shopStock;
	/**
	 * Variables scripts read and write.
	 */
	public static int[][] itemStats;
	public static byte[] itemCounts;
	public static int[][] unitTable;
	public static int[][] unitExtras;
	public static Switches switches;
	public static SaveCounter saveCounters;

	public static String[] cityNames;
	public static String[] factionNames;
	public static String[] unitNames;
	public static String[] SPEAKER_NAMES;
	public static String[] missionNames;
	public static String[] itemNames;
	public static String[] bookTitles;
	/**
	 * Index 0 is empty so that titles 1 to 4 line up with stats 19 to 22 in drawUnit.
	 */
	public static String[] masterTitles = { "", "体魄", "武力", "智谋", "统率" };
	/**
	 * Indexed by the unit's rank, stats[29].
	 */
	public static String[] rankNames = { "士卒", "校尉", "都尉", "中郎将", "将军", "大将军", "大都督" };
	public static String hpLabel = "生命+";
	public static String expRewardLabel = "获得经验";
	public static String itemRewardLabel = "获得";
	public static String notifyText = "天下太平！";

	public static Sprite mapSprite;
	public static Sprite cityIcon;
	public static Sprite[] factionFlags;
	public static Sprite factionHighlight;
	public static Sprite cityMarker;
	public static Sprite cityInfoPanel;
	public static Sprite[] unitPortraits = new Sprite[16];
	public static Sprite titleSprite;
	public static SoundPlayer soundPlayer;
	public static SoundPlayer musicPlayer;

	/**
	 * States handled here: 1 title, 2 city, 3 ruler choice, 4 and 6 unit lists, 5 one unit, 7
	 * attack party, 9 missions, 13 menu, 15 map, 16 battle, 22 shop, 27 lineups, 39 ending, 40
	 * alert before a defence, 41 message, 42 defeat, 78 spoils.
	 */
	public static short gameState;
	/**
	 * The menu's first entry returns to this state.
	 */
	public static short savedGameState;
	public static int nextState;
	public static int loadState = 1;
	public static int frameCount;
	public static int sceneFlag;
	public static int stageId;
	public static int eventLock;
	public static int eventFlag;
	/**
	 * Set to 5 by every changeState; touchMap ignores taps while it is above zero.
	 */
	public static int cooldownTicks;
	/**
	 * BattleScene.end stores 20 when side 0 wins and 30 when side 1 wins.
	 */
	public static int battleEvent;
	public static int battleSid;
	public static int battleTemplateId;
	public static int battlesWon;
	public static int battlesLost;
	public static int duelWins;
	public static int totalRecruited;
	/**
	 * With attackingUnits, handed to setupBattle in mode 5 by the first tap on the alert of state
	 * 40.
	 */
	public static int attackedCity;
	public static Unit[] attackingUnits;
	public static int shopId;
	public static String pendingText;
	/**
	 * onAdShown reads the type and count of the reward, then clears the type.
	 */
	public static int pendingRewardType;
	public static int pendingRewardCount;
	public static int adsInitialized;
	public static GameApp app;
	public static int touchX;
	public static int touchY;
	public static int touchStartX;
	public static int touchStartY;
	public static int touchPressed;
	public static int dragDistanceX;
	public static int dragDistanceY;
	/**
	 * Shake offset that playScene sets and the map of a background-less script is drawn with.
	 */
	public static int offsetX;
	public static int offsetY;
	/**
	 * Set to 1 when the picker's plus or minus key is pressed, cleared on every touchUp.
	 */
	public static int increaseKeyHeld;
	public static int decreaseKeyHeld;

	public Campaign campaign;
	public Canvas canvas;
	public int playerFaction;
	public int currentFaction;
	public int highlightFaction;
	/**
	 * One entry per city id; the map's loops run over ids 2 to 48.
	 */
	public int[] cityHidden = new int[49];
	public int pendingEvent;
	/**
	 * update sets 1 while a script runs on the map, else 0.
	 */
	public int dialogState;
	/**
	 * The city screen's city, the unit lists and the unit, picker and shop in use.
	 */
	public int openCity;
	public Unit[] unitList;
	public Unit openUnit;
	public int unitMode;
	public int bagAction;
	/**
	 * The group picked in unit mode 4, or -1 before one is picked; entering modes 2 to 4 resets
	 * it.
	 */
	public int selectedGroup = -1;
	public boolean pickerOpen;
	public int recruitType;
	public int[] shownItem;
	/**
	 * Where the shop's back button leads: set by triggerEvent(22), 2 when opened from the city and
	 * 15 otherwise.
	 */
	private short shopReturn;
	/**
	 * Frames of the current script shake; playScene ends the shake when it reaches 15.
	 */
	private int shakeFrames;
	public PartySelection party;
	public int attackTarget;
	private String statusName;
	private String statusText;
	/**
	 * Hero ids of the rulers offered in state 3; a 0 ends the list, and every loop over it stops
	 * there.
	 */
	private int[] rulers = new int[14];

	/**
	 * A new screen loads its data on its first frame, even when an earlier one has run in this
	 * process.
	 */
	GameData()
	{
		loadState = 1;
	}

	public void load()
	{
		loadTables();
		skillStats = table("/db/Skill.dat");
		presetRows = table("/db/Item.dat");
		// Item.dat needs at least one row; CardHand rows take the width of the first one.
		slotFieldCount = presetRows[0].length;
		troopStats = table("/db/Troop.dat");
		shopStock = table("/db/Shop.dat");
		// Only the first row of Lucky.dat is used.
		luckyItems = table("/db/Lucky.dat")[0];
		int[][] formations = table("/db/Formation.dat");
		// Every 15 rows of Formation.dat make one formation, so the row count must be a multiple
		// of 15; row 17, for example, becomes row 2 of formation 1.
		formationMap = new int[formations.length / 15][15][];
		for(int i = 0; i < formations.length; i++)
			formationMap[i / 15][i % 15] = formations[i];
		cityNames = names("/db/CityName.txt");
		factionNames = names("/db/ForceName.txt");
		unitNames = names("/db/HeroName.txt");
		// The same array as unitNames, not a copy, so speakers and units share ids.
		SPEAKER_NAMES = unitNames;
		missionNames = names("/db/MissName.txt");
		itemNames = names("/db/ItemName.txt");
		bookTitles = names("/db/BookName.txt");
		mapSprite = sprite("res/map.png");
		cityIcon = sprite("res/city.png");
		factionHighlight = sprite("res/highlight.png");
		cityMarker = sprite("res/marker.png");
		cityInfoPanel = sprite("res/cityinfo.png");
		titleSprite = sprite("res/title.png");
		// Flags are indexed by faction id; index 0 stays null because the loop starts at 1.
		factionFlags = new Sprite[factions.length];
		for(int i = 1; i < factions.length; i++)
			factionFlags[i] = sprite("res/flag" + i + ".png");
		soundPlayer = new SoundPlayer();
		musicPlayer = new SoundPlayer();
		canvas = new Canvas();
		// With everything loaded, the title screen comes up.
		changeState((short) 1);
	}

	/**
	 * The tables and counters that play changes, as a new game starts them.
	 */
	private static void loadTables()
	{
		cities = table("/db/City.dat");
		factions = table("/db/Force.dat");
		heroTemplates = table("/db/Hero.dat");
		bookRecords = table("/db/Book.dat");
		// Fresh arrays replace the old ones, so a new or continued game starts from empty
		// variables and zeroed battle counters.
		itemStats = new int[100][2];
		itemCounts = new byte[100];
		unitTable = new int[300][16];
		unitExtras = new int[300][16];
		switches = new Switches(200);
		saveCounters = new SaveCounter();
		battlesWon = 0;
		battlesLost = 0;
		duelWins = 0;
		totalRecruited = 0;
	}

	private static int[][] table(String path)
	{
		return DataFile.readTable(path);
	}

	private static String[] names(String path)
	{
		// Each line of the file is one name, and its line number is the id.
		return DialogRenderer.loadTextFile(path).split("\n");
	}

	private static Sprite sprite(String path)
	{
		Sprite sprite = new Sprite();
		sprite.load(path);
		return sprite;
	}

	/**
	 * Switches the screen to state n.
	 */
	public void changeState(short n)
	{
		gameState = n;
		// The short wait keeps the map from answering taps for the first ticks of a new state.
		cooldownTicks = 5;
	}

	public void triggerEvent(short n)
	{
		// Only the shop records its way back: from the city (state 2) it returns there, from
		// anywhere else to the map.
		if(n == 22)
			shopReturn = gameState == 2 ? 2 : (short) 15;
		changeState(n);
	}

	/**
	 * Events worth a line in the message bar: 1 a level gained, 5 a general joined.
	 */
	public static void logEvent(int type, int id)
	{
		if(type == 1)
			DialogRenderer.enqueueMessage(unitNames[id] + "升级了！");
		else if(type == 5)
			DialogRenderer.enqueueMessage(unitNames[id] + "加入了" + factionNames[GameApp.screen.campaign.units[id].stats[2]] + "！");
	}

	public static void setEntityState(int state, int id)
	{
	}

	/**
	 * Shows a ruler and what its faction is doing, and highlights the faction's cities.
	 */
	public void showStatus(int heroId, String text)
	{
		statusName = unitNames[heroId];
		statusText = text;
		// The ruler's faction, stats[2], gets highlighted; startPlayerTurn clears it again.
		highlightFaction = campaign.units[heroId].stats[2];
	}

	public void showItemInfo(int[] row)
	{
		shownItem = row;
	}

	public void notifyNewItem(int itemId)
	{
		DialogRenderer.enqueueMessage("获得了" + itemNames[itemId]);
	}

	public void loadUnitSprite(int id)
	{
		// Each portrait loads once and stays cached; the cache holds ids 0 to 15.
		if(unitPortraits[id] == null)
			unitPortraits[id] = sprite("unit/" + id + IMAGE_EXT);
	}

	/**
	 * The scene's music stops with it.
	 */
	public void endScene()
	{
		musicPlayer.reset();
	}

	/**
	 * Carries out what a script asks of the scene: one unit's move a frame (pendingCount falls
	 * with each), and a shake of 15 frames that holds the script while it lasts.
	 */
	private void playScene(ScriptRunner script)
	{
		if(script.pendingCount > 0)
		{
			// Only the first unit from index 1 with order 8 is cleared each frame, so n pending
			// moves take n frames.
			for(int i = 1; i < campaign.unitCount; i++)
			{
				if(campaign.units[i].orders[0] == 8)
				{
					campaign.units[i].orders[0] = 0;
					break;
				}
			}
			script.pendingCount--;
		}
		if(script.waiting > 0)
		{
			offsetX = DialogRenderer.randomInt(-4, 5);
			offsetY = DialogRenderer.randomInt(-4, 5);
			// After the 15th frame the script's wait and shake values and the map offset all
			// return to 0, which lets the script go on.
			if(++shakeFrames >= 15)
			{
				script.waiting = script.shakeX = script.shakeY = 0;
				offsetX = offsetY = shakeFrames = 0;
			}
		}
	}

	/**
	 * Applies the reward of the ad just shown: 1 gold to the home city, 2 lucky items, 4 a save.
	 */
	public void onAdShown()
	{
		int count = pendingRewardCount;
		switch(pendingRewardType)
		{
		case 1:
			// Gold goes to the home city's column 13.
			cities[campaign.homeCity][13] += count;
			DialogRenderer.showToast("获得金钱" + count);
			break;
		case 2:
			// luckyItems must not be empty, since randomBelow picks an index below its length.
			int item = luckyItems[DialogRenderer.randomBelow(luckyItems.length)];
			campaign.panelInventory.addStock(item, count);
			notifyNewItem(item);
			break;
		case 4:
			try
			{
				// A failed write shows a toast instead of ending the game.
				SaveGame.save(this);
				DialogRenderer.showToast("游戏已保存！");
			}
			catch(IOException e)
			{
				DialogRenderer.showToast("保存失败！");
			}
			break;
		}
		// With the type cleared, a repeat call matches no case and gives nothing.
		pendingRewardType = 0;
	}

	/**
	 * The title's continue: a new campaign filled from the save.
	 */
	private void continueGame()
	{
		// Tables are reset before the campaign exists, so the save's values land on fresh tables.
		loadTables();
		campaign = new Campaign(this);
		try
		{
			SaveGame.load(this);
		}
		catch(IOException e)
		{
			DialogRenderer.showToast("读取存档失败！");
			// On a failed read the campaign is dropped and the screen stays on the title.
			campaign = null;
			return;
		}
		changeState((short) 15);
	}

	/**
	 * A new game: the campaign of scenario 0 (stage 20) or 1 (stage 30), then the choice of ruler.
	 */
	private void newGame(int mode)
	{
		loadTables();
		campaign = new Campaign(this);
		campaign.initCityDefaults(mode);
		stageId = mode == 0 ? 20 : 30;
		// Index 0 is null, so column 0 of every Shop.dat row must be 1 to 4.
		CardHand[] shops = { null, campaign.equipmentShop, campaign.marketShop, campaign.academyShop, campaign.traderShop };
		for(int[] row : shopStock)
			shops[row[0]].addStock(row[1], row[2]);
		int n = 0;
		// Factions with a non-zero column 4 and a ruler are listed; with faction 1 (ruler 5) and
		// faction 3 (ruler 9) choosable, rulers becomes 5, 9, 0.
		for(int f = 1; f < factions.length; f++)
		{
			if(factions[f][4] != 0 && factions[f][2] > 0)
				rulers[n++] = factions[f][2];
		}
		rulers[n] = 0;
		changeState((short) 3);
	}

	private void chooseRuler(int heroId)
	{
		// The lord is set first because the faction, home city and refreshes below all read
		// playerUnit.
		campaign.selectCityLord(heroId);
		playerFaction = campaign.playerUnit.stats[2];
		currentFaction = playerFaction;
		campaign.homeCity = factions[playerFaction][1];
		campaign.refreshAssignments();
		campaign.refreshCityStatus();
		changeState((short) 15);
		// The month's script starts only after the map state is set.
		campaign.eventManager.start(campaign, campaign.eventManager.findMonthScript(campaign, GameClock.getMonthKey()));
	}

	/**
	 * Called when the AI factions have all moved: the player's turn starts.
	 */
	private void startPlayerTurn()
	{
		// The ad count restarts with each player turn.
		GTS.adShowCount = 0;
		highlightFaction = 0;
		statusName = null;
		GTS activity = GameApp.activity;
		// The full-screen ad is posted to the main handler only when one is loaded and ready.
		if(activity.fullScreenAd != null && activity.fullScreenReady)
			GTS.mainHandler.post(new FullScreenAdRunnable(activity));
	}

	public void update()
	{
		// The short-circuit keeps campaign unread on other states, where it can be null, as on the
		// title.
		dialogState = gameState == 15 && campaign.eventManager.isRunning() ? 1 : 0;
		if(campaign != null && campaign.eventManager.isRunning())
			playScene(campaign.eventManager);
		if(pendingText != null)
		{
			DialogRenderer.enqueueMessage(pendingText);
			pendingText = null;
		}
		// A scene that sets sceneFlag to 1 returns to the map on the next frame, and the flag
		// clears.
		if(sceneFlag == 1)
		{
			sceneFlag = 0;
			changeState((short) 15);
		}
		// Mission progress is checked on the map and on the mission list.
		if(gameState == 15 || gameState == 9)
			campaign.updateMissionProgress(1, 0);
		if(gameState == 16 && campaign.battle != null)
			campaign.battle.update();
		if(gameState == 2 && pickerOpen)
			campaign.numberPicker.tick();
		if(gameState == 15)
		{
			// The phase is read before updateTick so that the step from a positive phase to 0,
			// when the last AI faction finishes, starts the player's turn once.
			int phase = campaign.factionPhase;
			// The AI factions wait while a toast (an attack's outcome) is on screen.
			eventLock = DialogRenderer.toastY >= -30 ? 1 : 0;
			campaign.updateTick();
			if(phase > 0 && campaign.factionPhase == 0)
				startPlayerTurn();
			// A finished script asks for the map (nextState 8), which is where scripts run; an
			// end code that chose another screen, such as the city for 1, keeps it.
			nextState = 0;
		}
	}

	public void draw()
	{
		DialogRenderer.clearScreen(0);
		// Every screen draws between begin and end; the message bar and toast come last so they
		// lie on top.
		DialogRenderer.batch.begin();
		switch(gameState)
		{
		case 1:
			titleSprite.setPosition(0, 0);
			titleSprite.draw(DialogRenderer.batch);
			DialogRenderer.drawScaledText("群雄逐鹿", 300, 90, 5, 2.5f);
			button("新游戏 剧本一", 327, 220);
			button("新游戏 剧本二", 327, 290);
			if(SaveGame.exists())
				button("继续游戏", 327, 360);
			break;
		case 13:
			DialogRenderer.drawText("菜单", 400, 20);
			grid(MENU, 1, 327, 60, BUTTON_W, BUTTON_H);
			break;
		case 3:
			DialogRenderer.drawText("选择你要扮演的君主", 20, 10);
			for(int i = 0; rulers[i] > 0; i++)
			{
				Unit ruler = campaign.units[rulers[i]];
				// Three rulers to a row, 280 px apart and 80 px down: ruler 4 sits at 300, 130.
				// touchDown tests the same positions.
				button(unitNames[rulers[i]] + " " + factionNames[ruler.stats[2]], 20 + i % 3 * 280, 50 + i / 3 * 80);
			}
			break;
		case 15:
			if(campaign.eventManager.isRunning())
			{
				// A script without a background plays over the map, which its shake moves.
				if(campaign.eventManager.drawBackground == 0)
					campaign.drawCityMap(offsetX, offsetY);
				campaign.eventManager.draw(canvas);
			}
			else
				campaign.drawHud();
			// The status line of an AI ruler takes the place of the map buttons.
			if(statusName != null)
			{
				DialogRenderer.drawMaskRect(0, 0, 560, 26);
				DialogRenderer.drawColoredText(statusName + "：" + statusText, 6, 3, 5);
			}
			else if(!campaign.eventManager.isRunning())
			{
				button("结束回合", MAP_BUTTON_X, 410, MAP_BUTTON_W, BUTTON_H);
				button("任务", MAP_BUTTON_X, 290, MAP_BUTTON_W, BUTTON_H);
				// City ids start at 2, so a focusedCity below 2 means none; an own city offers
				// entering, an enemy city next to one of the player's cities with units offers
				// attack.
				if(campaign.focusedCity > 1 && cities[campaign.focusedCity][2] == playerFaction)
					button("进城", MAP_BUTTON_X, 350, MAP_BUTTON_W, BUTTON_H);
				else if(campaign.focusedCity > 1 && attackFrom(campaign.focusedCity) > 0)
					button("攻击", MAP_BUTTON_X, 350, MAP_BUTTON_W, BUTTON_H);
			}
			break;
		case 2:
			drawCity();
			break;
		case 4:
		case 6:
			drawUnitList();
			break;
		case 5:
			drawUnit();
			break;
		case 22:
			drawShop();
			break;
		case 7:
			drawParty();
			break;
		case 9:
			drawMissions();
			break;
		case 27:
			drawLineups();
			break;
		case 16:
			if(campaign.battle != null)
				campaign.battle.draw();
			break;
		case 78:
			drawSpoils();
			break;
		case 40:
			campaign.drawCityMap(0, 0);
			DialogRenderer.drawTextBox(DialogRenderer.alertText, 100, 150, 654, 160, 2, 1);
			break;
		case 42:
			campaign.drawCityMap(0, 0);
			DialogRenderer.drawTextBox("战斗失败，我军撤退了……", 100, 150, 654, 160, 2, 1);
			break;
		case 39:
			DialogRenderer.drawTextBox(campaign.endingText, 40, 60, 774, 360, 2, 1);
			break;
		case 41:
			campaign.drawCityMap(0, 0);
			DialogRenderer.drawTextBox(campaign.lastActorName + "：&" + campaign.messageText, 100, 150, 654, 160, 2, 1);
			break;
		}
		DialogRenderer.updateMessage();
		DialogRenderer.updateToast();
		DialogRenderer.batch.end();
	}

	/**
	 * The default button size; hit assumes it.
	 */
	private static final int BUTTON_W = 200;
	private static final int BUTTON_H = 50;
	/**
	 * The map's buttons stand right of the easternmost cities.
	 */
	private static final int MAP_BUTTON_X = 714;
	private static final int MAP_BUTTON_W = 130;

	private static void button(String label, int x, int y)
	{
		button(label, x, y, BUTTON_W, BUTTON_H);
	}

	private static void button(String label, int x, int y, int w, int h)
	{
		DialogRenderer.drawMaskRect(x, y, w, h);
		DialogRenderer.drawFrame(x, y, w, h);
		// The label is centred across by its measured width and down with 20 px taken as its
		// height, so a 50 px button puts it 15 px down.
		DialogRenderer.drawText(label, x + (w - DialogRenderer.measureTextWidth(label)) / 2, y + (h - 20) / 2);
	}

	private static boolean hit(int x, int y, int bx, int by)
	{
		return x >= bx && x < bx + BUTTON_W && y >= by && y < by + BUTTON_H;
	}

	/**
	 * Draws the labels as buttons of w x h, cols to a row, 10 px apart, from x, y.
	 */
	private static void grid(String[] labels, int cols, int x, int y, int w, int h)
	{
		for(int i = 0; i < labels.length; i++)
			button(labels[i], x + i % cols * (w + 10), y + i / cols * (h + 10), w, h);
	}

	/**
	 * The index of the grid button under tx, ty, or -1.
	 */
	private static int gridHit(int count, int cols, int x, int y, int w, int h, int tx, int ty)
	{
		// Taps left of or above the grid are refused first, because integer division would put a
		// tap a few px outside into column or row 0.
		if(tx < x || ty < y)
			return -1;
		int col = (tx - x) / (w + 10);
		int row = (ty - y) / (h + 10);
		int i = row * cols + col;
		// A remainder of w or more falls in the 10 px gap: with w 200, a tap 205 px right of x
		// lands in the gap after column 0. Places past count in the last row answer -1 too.
		if(col >= cols || (tx - x) % (w + 10) >= w || (ty - y) % (h + 10) >= h || i >= count)
			return -1;
		return i;
	}

	public void touchDown(int x, int y)
	{
		switch(gameState)
		{
		case 1:
			if(hit(x, y, 327, 220))
				newGame(0);
			else if(hit(x, y, 327, 290))
				newGame(1);
			else if(hit(x, y, 327, 360) && SaveGame.exists())
				continueGame();
			break;
		case 13:
			touchMenu(gridHit(MENU.length, 1, 327, 60, BUTTON_W, BUTTON_H, x, y));
			break;
		case 3:
			for(int i = 0; rulers[i] > 0; i++)
			{
				if(hit(x, y, 20 + i % 3 * 280, 50 + i / 3 * 80))
				{
					chooseRuler(rulers[i]);
					return;
				}
			}
			break;
		case 15:
			touchMap(x, y);
			break;
		case 2:
			touchCity(x, y);
			break;
		case 4:
		case 6:
			touchUnitList(x, y);
			break;
		case 5:
			touchUnit(x, y);
			break;
		case 22:
			touchShop(x, y);
			break;
		case 7:
			touchParty(x, y);
			break;
		case 9:
			// Any tap on the mission list returns to the map.
			changeState((short) 15);
			break;
		case 27:
			touchLineups(x, y);
			break;
		case 16:
			campaign.battle.touchDown(x, y);
			break;
		case 78:
			touchSpoils(x, y);
			break;
		case 40:
			// Any tap on the alert starts the defence of attackedCity.
			campaign.setupBattle(null, attackingUnits, 5, attackedCity);
			break;
		case 42:
			changeState((short) 15);
			break;
		case 39:
			// After the ending the campaign is dropped and the title comes back.
			campaign = null;
			changeState((short) 1);
			break;
		case 41:
			changeState((short) 15);
			break;
		}
	}

	/**
	 * A tap on a city focuses it and slides its panel in from the right edge; the button ends
	 * the turn. Nothing answers while the AI factions move.
	 */
	private void touchMap(int x, int y)
	{
		// Taps are also ignored during the first ticks after a state change.
		if(campaign.factionPhase > 0 || cooldownTicks > 0)
			return;
		// A grid of one cell tests a single rectangle: 0 means the tap is inside.
		if(gridHit(1, 1, MAP_BUTTON_X, 410, MAP_BUTTON_W, BUTTON_H, x, y) == 0)
		{
			campaign.beginTurn();
			return;
		}
		if(gridHit(1, 1, MAP_BUTTON_X, 290, MAP_BUTTON_W, BUTTON_H, x, y) == 0)
		{
			changeState((short) 9);
			return;
		}
		// Enter and attack share one rectangle; the owner of the focused city decides which
		// applies, as in draw.
		if(gridHit(1, 1, MAP_BUTTON_X, 350, MAP_BUTTON_W, BUTTON_H, x, y) == 0 && campaign.focusedCity > 1 && cities[campaign.focusedCity][2] == playerFaction)
		{
			openCity = campaign.focusedCity;
			changeState((short) 2);
			return;
		}
		if(gridHit(1, 1, MAP_BUTTON_X, 350, MAP_BUTTON_W, BUTTON_H, x, y) == 0 && campaign.focusedCity > 1 && attackFrom(campaign.focusedCity) > 0)
		{
			startAttack(campaign.focusedCity);
			return;
		}
		for(int c = 2; c < 49; c++)
		{
			int dx = cities[c][5] - x;
			// The icon's centre is 10 px above the city's stored y; a tap within 20 px hits. A
			// city at 300, 200 is hit by a tap at 310, 195: 100 + 25 is below 400.
			int dy = cities[c][6] - 10 - y;
			if(dx * dx + dy * dy < 20 * 20)
			{
				// The panel restarts from the right edge only when the focus moves to another
				// city.
				if(campaign.focusedCity != c)
				{
					campaign.panelPos[0] = DialogRenderer.screenWidth;
					campaign.panelPos[1] = 40;
					campaign.panelPos[2] = DialogRenderer.screenWidth - 180;
				}
				campaign.focusedCity = c;
				return;
			}
		}
	}

	/**
	 * Indexed by the city's order, column 26, which city menu entries 0 to 2 set.
	 */
	private static final String[] ORDER_NAMES = { "无", "训练", "训练并进攻" };
	/**
	 * touchCity reads the index: 0 to 2 orders, 3 to 5 recruiting, 6 and 7 unit lists, 8 the map,
	 * 9 to 12 the shops.
	 */
	private static final String[] CITY_MENU = { "命令：无", "命令：训练", "命令：进攻", "招募步兵", "招募弓兵", "招募骑兵", "武将", "在野武将",
			"返回地图", "武器店", "市场", "学馆", "商人" };
	/**
	 * Troop type ids recruited by city menu entries 3, 4 and 5.
	 */
	private static final int[] RECRUIT_TYPES = { 36, 39, 42 };
	/**
	 * Shop types handed to openTradeDialog by city menu entries 9 to 12.
	 */
	private static final int[] SHOP_TYPES = { 1, 2, 3, 99 };
	/**
	 * The order of the keys matches the cases of touchCity's picker switch.
	 */
	private static final String[] PICKER_KEYS = { "－", "＋", "最大", "确定", "取消" };
	/**
	 * Gold a recruited soldier costs.
	 */
	public static final int TROOP_COST = 20;

	private static String troopName(int type)
	{
		// The kind in troopStats column 6 (0 to 3) picks the word and the type id follows, so two
		// types of one kind stay apart.
		return new String[] { "兵", "步兵", "弓兵", "骑兵" }[troopStats[type][6]] + type;
	}

	private String stockText()
	{
		String text = "兵源：";
		for(int i = 0; i < campaign.stockCount; i++)
			text += troopName(campaign.stockIds[i]) + "×" + campaign.stockAmounts[i] + " ";
		return text;
	}

	/**
	 * The city screen (state 2): the monthly order, recruiting with the number picker, the units,
	 * the free units and the shops.
	 */
	private void drawCity()
	{
		// Without an open city, the home city is shown.
		if(openCity < 2)
			openCity = campaign.homeCity;
		int[] city = cities[openCity];
		DialogRenderer.drawText(cityNames[openCity] + "  金钱" + city[13] + "  命令：" + ORDER_NAMES[city[26]], 20, 14);
		DialogRenderer.drawText(stockText(), 20, 44);
		// Thirteen entries, four to a row, fill four rows of 200 x 46 from 14, 80; touchCity tests
		// the same grid.
		grid(CITY_MENU, 4, 14, 80, 200, 46);
		if(pickerOpen)
		{
			campaign.numberPicker.draw(canvas);
			grid(PICKER_KEYS, 5, 117, 340, 116, 46);
		}
	}

	private void touchCity(int x, int y)
	{
		int[] city = cities[openCity];
		if(pickerOpen)
		{
			SelectionCursor picker = campaign.numberPicker;
			switch(gridHit(5, 5, 117, 340, 116, 46, x, y))
			{
			case 0:
				picker.handleKey(1);
				decreaseKeyHeld = 1;
				break;
			case 1:
				picker.handleKey(0);
				increaseKeyHeld = 1;
				break;
			case 2:
				picker.handleKey(3);
				picker.handleKey(4);
				picker.handleKey(2);
				break;
			case 3:
				picker.handleKey(3);
				picker.handleKey(3);
				// Gold, stock and the recruit count change only when key 4 answers 1 and the value
				// is above 0; 7 soldiers cost 7 × 20 = 140 gold.
				if(picker.handleKey(4) == 1 && picker.value > 0)
				{
					city[13] -= picker.value * TROOP_COST;
					campaign.addTroopStock(recruitType, picker.value);
					totalRecruited += picker.value;
					DialogRenderer.showToast("招募了" + troopName(recruitType) + "×" + picker.value);
				}
				pickerOpen = false;
				break;
			case 4:
				pickerOpen = false;
				break;
			}
			// While the picker is open it takes every tap, so the menu beneath never answers.
			return;
		}
		int i = gridHit(CITY_MENU.length, 4, 14, 80, 200, 46, x, y);
		if(i < 0)
			return;
		if(i < 3)
			city[26] = i;
		else if(i < 6)
		{
			recruitType = RECRUIT_TYPES[i - 3];
			// The picker's limit is what the gold buys: 150 gold allows 7 soldiers.
			campaign.numberPicker.setup(city[13] / TROOP_COST, "招募" + troopName(recruitType));
			pickerOpen = true;
		}
		else if(i < 8)
		{
			unitList = campaign.collectUnitsInCity(openCity, i - 6);
			changeState((short) (i == 6 ? 4 : 6));
		}
		else if(i == 8)
			changeState((short) 15);
		else
			campaign.openTradeDialog(SHOP_TYPES[i - 9]);
	}

	/**
	 * The player's units (state 4) or the free units (state 6) of the open city; index 0 of the
	 * list is empty.
	 */
	private void drawUnitList()
	{
		DialogRenderer.drawText(cityNames[openCity] + (gameState == 4 ? " 武将" : " 在野武将"), 20, 14);
		String[] labels = new String[unitList.length];
		labels[0] = "返回";
		for(int i = 1; i < unitList.length; i++)
			labels[i] = unitNames[unitList[i].attrs[4]] + " Lv" + unitList[i].stats[36];
		grid(labels, 4, 14, 50, 200, 40);
		if(gameState == 6 && openUnit != null)
		{
			DialogRenderer.drawText("选中：" + unitNames[openUnit.attrs[4]], 20, 400);
			grid(new String[] { "招募", "挑战" }, 2, 420, 400, 200, 46);
		}
	}

	private void touchUnitList(int x, int y)
	{
		if(gameState == 6 && openUnit != null)
		{
			int action = gridHit(2, 2, 420, 400, 200, 46, x, y);
			if(action == 0)
			{
				Unit[] own = campaign.collectUnitsInCity(openCity, 0);
				// Index 0 of the list is empty, so a length above 1 means the city holds a unit of
				// the player's; the recruit joins its faction, else the player unit's.
				campaign.joinFactionOf(openUnit, own.length > 1 ? own[1] : campaign.playerUnit);
				DialogRenderer.showToast(unitNames[openUnit.attrs[4]] + "加入了我军！");
				// The list is rebuilt so the recruit leaves the free units.
				unitList = campaign.collectUnitsInCity(openCity, 1);
				openUnit = null;
				return;
			}
			if(action == 1)
			{
				campaign.startDuelBattle(campaign.playerUnit, openUnit);
				openUnit = null;
				return;
			}
		}
		int i = gridHit(unitList.length, 4, 14, 50, 200, 40, x, y);
		if(i == 0)
		{
			openUnit = null;
			changeState((short) 2);
		}
		else if(i > 0)
		{
			openUnit = unitList[i];
			// Only the player's own units open their detail; a tap on a free unit just selects it
			// for recruit or challenge.
			if(gameState == 4)
			{
				unitMode = 0;
				changeState((short) 5);
			}
		}
	}

	/**
	 * touchUnit reads the index: 0 to 3 bag actions, 4 to 6 modes 2 to 4, 7 training, 8 back.
	 */
	private static final String[] UNIT_MENU = { "装备", "使用", "赠送", "出售", "技能", "阵形", "编队", "修炼", "返回" };
	/**
	 * Indexed by checkRequirement's answer; 0 means the requirement is met.
	 */
	private static final String[] REQUIREMENT_NAMES = { "", "体魄", "武力", "智谋", "统率", "等级" };
	/**
	 * Indexed by checkSkillLearnable's answer 0 to 3.
	 */
	private static final String[] SKILL_ANSWERS = { "学会了", "修为不足，不能学习", "前置技能等级不足", "技能已满级" };

	/**
	 * The unit's detail (state 5) with its actions; unitMode 1 picks from the bag for bagAction
	 * (0 equip, 1 use, 2 gift, 3 sell), 2 learns a skill, 3 picks a formation, 4 fills a group
	 * from the city's stock.
	 */
	private void drawUnit()
	{
		Unit u = openUnit;
		int[] s = u.stats;
		if(unitMode == 0)
		{
			// Stats read here: 34 and 44 HP and its maximum, 35 and 45 energy and its maximum, 36
			// level, 37 exp, 38 merit, 43 skill points, 46 and 47 attack and defence.
			String[] lines = { unitNames[u.attrs[4]] + "  等级" + s[36] + "  经验" + s[37] + "/" + Campaign.getExpNeeded(u),
					"军衔" + rankNames[s[29]] + "  功勋" + s[38] + "/" + Campaign.getRankCost(u),
					"生命" + s[34] + "/" + s[44] + "  精力" + s[35] + "/" + s[45],
					masterTitles[1] + s[19] + " " + masterTitles[2] + s[20] + " " + masterTitles[3] + s[21] + " " + masterTitles[4] + s[22],
					"攻击" + s[46] + " 防御" + s[47] + " 命中" + s[48] + " 闪避" + s[49],
					"暴击" + s[50] + " 抗性" + s[51] + " 连击" + s[52] + " 兵力上限" + u.maxSlots,
					"技能点" + s[43] + "  忠诚" + u.attrs[24] + "  阵形" + u.equipSlots[1],
					"部队：" + groupText(u, 0) + " " + groupText(u, 1) + " " + groupText(u, 2) };
			for(int i = 0; i < lines.length; i++)
				DialogRenderer.drawText(lines[i], 20, 20 + i * 30);
			grid(UNIT_MENU, 3, 20, 270, 200, 46);
		}
		else if(unitMode == 1)
		{
			CardHand bag = campaign.panelInventory;
			// Bag row i shows at label i + 1, after the back button.
			String[] labels = new String[bag.size + 1];
			labels[0] = "返回";
			for(int i = 0; i < bag.size; i++)
				labels[i + 1] = itemNames[bag.data[i][0]] + "×" + bag.data[i][6];
			grid(labels, 4, 14, 20, 200, 40);
		}
		else if(unitMode == 2)
		{
			String[] labels = new String[skillStats.length];
			labels[0] = "返回";
			for(int i = 1; i < labels.length; i++)
				labels[i] = "技" + i + ":" + u.skillLevels[i];
			grid(labels, 10, 7, 20, 75, 36);
		}
		else if(unitMode == 3)
		{
			String[] labels = new String[formationMap.length + 1];
			labels[0] = "返回";
			for(int i = 1; i < labels.length; i++)
				labels[i] = "阵形" + (i - 1);
			grid(labels, 7, 7, 20, 110, 46);
			// The preview draws the unit's formation 13 px a cell from 330, 110. Cells 1 to 3 take
			// rows 0 to 2 of the icon strip, 17 px apart, and any higher value the fourth: cell 2
			// reads from y 181.
			int[][] rows = formationMap[u.equipSlots[1]];
			for(int r = 0; r < 15; r++)
			{
				for(int c = 0; c < 15; c++)
				{
					int cell = rows[r][c];
					if(cell > 0)
						DialogRenderer.drawTextureRegion(DialogRenderer.utilTexture, 406, 164 + 17 * (cell < 4 ? cell - 1 : 3), 12, 12, 330 + c * 13, 110 + r * 13);
				}
			}
		}
		else
		{
			String[] labels = { "返回", groupText(u, 0), groupText(u, 1), groupText(u, 2) };
			grid(labels, 4, 14, 20, 200, 46);
			DialogRenderer.drawText(selectedGroup < 0 ? "选择部队" : "选择兵源", 20, 90);
			// At least one label exists, so with no stock the grid still shows the empty label at
			// 0.
			String[] stock = new String[Math.max(campaign.stockCount, 1)];
			stock[0] = "空";
			for(int i = 0; i < campaign.stockCount; i++)
				stock[i] = troopName(campaign.stockIds[i]) + "×" + campaign.stockAmounts[i];
			grid(stock, 4, 14, 120, 200, 46);
		}
	}

	private static String groupText(Unit u, int group)
	{
		// Group g keeps its troop type in equipSlots 3 + 2g and its count in 4 + 2g: group 2 uses
		// slots 7 and 8.
		int id = u.equipSlots[group * 2 + 3];
		return id > 0 ? troopName(id) + "×" + u.equipSlots[group * 2 + 4] : "空";
	}

	private void touchUnit(int x, int y)
	{
		Unit u = openUnit;
		if(unitMode == 0)
		{
			int i = gridHit(UNIT_MENU.length, 3, 20, 270, 200, 46, x, y);
			if(i < 0)
				return;
			if(i < 4)
			{
				bagAction = i;
				unitMode = 1;
			}
			else if(i < 7)
			{
				// Entries 4, 5 and 6 become modes 2, 3 and 4.
				unitMode = i - 2;
				selectedGroup = -1;
			}
			else if(i == 7)
			{
				// Training sets the unit's activity to 3 and clears attrs[28], then returns to the
				// unit list.
				u.attrs[13] = 3;
				u.attrs[28] = 0;
				DialogRenderer.showToast(unitNames[u.attrs[4]] + "出发修炼了");
				unitList = campaign.collectUnitsInCity(openCity, 0);
				changeState((short) 4);
			}
			else
			{
				unitList = campaign.collectUnitsInCity(openCity, 0);
				changeState((short) 4);
			}
			return;
		}
		if(unitMode == 1)
		{
			// Minus one turns the back button into -1 and a miss into -2.
			int i = gridHit(campaign.panelInventory.size + 1, 4, 14, 20, 200, 40, x, y) - 1;
			if(i >= 0)
				useBagItem(u, i);
			// Any bag row or back returns to the unit's detail; a miss keeps the bag open.
			if(i >= -1)
				unitMode = 0;
		}
		else if(unitMode == 2)
		{
			int skill = gridHit(skillStats.length, 10, 7, 20, 75, 36, x, y);
			if(skill == 0)
				unitMode = 0;
			else if(skill > 0)
				learnSkill(u, skill);
		}
		else if(unitMode == 3)
		{
			int f = gridHit(formationMap.length + 1, 7, 7, 20, 110, 46, x, y);
			// Label f shows formation f - 1, so the formation is stored one lower.
			if(f == 0)
				unitMode = 0;
			else if(f > 0)
				u.equipSlots[1] = f - 1;
		}
		else
		{
			int group = gridHit(4, 4, 14, 20, 200, 46, x, y);
			if(group == 0)
				unitMode = 0;
			else if(group > 0)
				selectedGroup = group - 1;
			// The same tap is tested against the group row (y 20) and the stock grid (y 120),
			// which do not overlap.
			int stock = gridHit(Math.max(campaign.stockCount, 1), 4, 14, 120, 200, 46, x, y);
			if(stock >= 0 && selectedGroup >= 0)
			{
				int answer = campaign.moveStockToGroup(u, selectedGroup, stock);
				if(answer == 1)
					DialogRenderer.showToast("没有可用的兵源！");
				else if(answer == 2)
					DialogRenderer.showToast("兵源已满，换下的士兵无处安置！");
				// The stock list is rebuilt after each attempt, whatever the answer.
				campaign.rebuildTroopStock();
			}
		}
	}

	/**
	 * Equips, uses, gives or sells bag row i for the open unit, as bagAction says.
	 */
	private void useBagItem(Unit u, int i)
	{
		int[] item = campaign.panelInventory.data[i];
		switch(bagAction)
		{
		case 0:
			int requirement = campaign.checkRequirement(u, i);
			// Types 40 to 49 go to equipment row 10, type 20 to row 2, type 30 to row 7; any other
			// type can't be equipped.
			int target = item[1] >= 40 && item[1] < 50 ? 10 : item[1] == 20 ? 2 : item[1] == 30 ? 7 : -1;
			if(requirement > 0)
				DialogRenderer.showToast("需要" + REQUIREMENT_NAMES[requirement] + item[21] + "才能装备！");
			else if(target < 0)
				DialogRenderer.showToast("这件物品不能装备！");
			else if(campaign.equipItem(u, i, target) == 1)
				campaign.recalcUnitStats(u);
			break;
		case 1:
			// Only types below 20 with a non-zero kind in column 14 can be used.
			if(item[1] >= 20 || item[14] == 0)
			{
				DialogRenderer.showToast("这件物品不能使用！");
				break;
			}
			campaign.useItem(u, i);
			campaign.recalcUnitStats(u);
			break;
		case 2:
			campaign.giveRelationBonus(u.attrs[0], i);
			break;
		case 3:
			campaign.sellItem(openCity, i);
			break;
		}
	}

	/**
	 * Spends a skill point (stats[43]) on the skill when checkSkillLearnable allows it.
	 */
	private void learnSkill(Unit u, int skill)
	{
		if(u.stats[43] < 1)
		{
			DialogRenderer.showToast("没有技能点！");
			return;
		}
		// Skills come in groups of ten: skill 14 belongs to group (14 - 1) / 10 = 1.
		int answer = campaign.checkSkillLearnable(u, (skill - 1) / 10, skill);
		if(answer == 0)
		{
			u.skillLevels[skill]++;
			u.stats[43]--;
			campaign.recalcUnitStats(u);
		}
		// The toast shows for every answer, success included.
		DialogRenderer.showToast(SKILL_ANSWERS[answer]);
	}

	/**
	 * The shop (state 22): a tap on one of the shop's items buys it with the home city's gold.
	 */
	private void drawShop()
	{
		// Slot 0 is the shop's stock and slot 1 the player's bag.
		CardHand shop = campaign.shopDialog.slots[0];
		CardHand bag = campaign.shopDialog.slots[1];
		DialogRenderer.drawText("金钱" + cities[campaign.homeCity][13] + "  背包" + bag.size + "/" + bag.rowCapacity, 20, 14);
		String[] labels = new String[shop.size + 1];
		labels[0] = "返回";
		for(int i = 0; i < shop.size; i++)
			labels[i + 1] = itemNames[shop.data[i][0]] + " " + shop.data[i][5];
		grid(labels, 3, 14, 44, 180, 36);
		if(shownItem != null && shownItem[0] > 0)
			DialogRenderer.drawTextBox(itemNames[shownItem[0]] + "&价格" + shownItem[5] + "&效果" + shownItem[15], 600, 44, 240, 120, 2, 1);
		// Up to 24 bag items show, three to a row.
		for(int i = 0; i < bag.size && i < 24; i++)
			DialogRenderer.drawScaledText(itemNames[bag.data[i][0]], 600 + i % 3 * 80, 200 + i / 3 * 30, 1, 0.8f);
	}

	private void touchShop(int x, int y)
	{
		DualSlotManager dialog = campaign.shopDialog;
		int i = gridHit(dialog.slots[0].size + 1, 3, 14, 44, 180, 36, x, y) - 1;
		// Back returns to the screen recorded by triggerEvent.
		if(i == -1)
			changeState(shopReturn);
		if(i < 0)
			return;
		showItemInfo(dialog.slots[0].data[i]);
		String name = itemNames[dialog.slots[0].data[i][0]];
		// The price, column 5, is checked against the home city's gold before the purchase.
		if(dialog.slots[0].getPrice(i) > cities[campaign.homeCity][13])
		{
			DialogRenderer.showToast("金钱不足！");
			return;
		}
		switch(dialog.buy(i))
		{
		case 0:
			// The home city's gold changes by the dialog's points, which are then cleared so they
			// count once.
			cities[campaign.homeCity][13] += dialog.points;
			dialog.points = 0;
			DialogRenderer.showToast("购买了" + name);
			break;
		case 1:
			DialogRenderer.showToast("背包已满！");
			break;
		case 2:
			DialogRenderer.showToast("这里没有物品！");
			break;
		}
	}

	/**
	 * The order of the entries matches touchMenu's cases.
	 */
	private static final String[] MENU = { "继续", "保存游戏（看广告）", "看广告得金钱", "看广告得道具", "退出游戏" };

	/**
	 * The menu (state 13) that Back opens on the map and in the city.
	 */
	private void touchMenu(int i)
	{
		switch(i)
		{
		case 0:
			changeState(savedGameState);
			break;
		case 1:
			// The three ad entries pass 4, 1 and 2, the numbers onAdShown switches on.
			GameApp.activity.showRewardAd(4, 1);
			break;
		case 2:
			GameApp.activity.showRewardAd(1, 1000);
			break;
		case 3:
			GameApp.activity.showRewardAd(2, 1);
			break;
		case 4:
			GameApp.saveAndExit();
			break;
		}
	}

	/**
	 * Indexed by a mission's column 3, 1 to 4.
	 */
	private static final String[] MISSION_STATES = { "", "未接", "进行中", "可交付", "已完成" };

	/**
	 * The accepted missions (state 9) with their progress; a tap returns to the map.
	 */
	private void drawMissions()
	{
		String[] names = campaign.getSelectedNames();
		DialogRenderer.drawText(names.length == 0 ? "没有任务" : "任务", 20, 14);
		for(int i = 0; i < names.length; i++)
		{
			int[] mission = campaign.missions.data[campaign.selectedIds[i]];
			// Columns 8 and 7 give the mission's progress and its goal.
			DialogRenderer.drawText(names[i] + "  " + mission[8] + "/" + mission[7] + "  " + MISSION_STATES[mission[3]], 40, 50 + i * 30);
		}
	}

	/**
	 * The player's city next to the target that has units to send, or 0.
	 */
	private int attackFrom(int target)
	{
		if(cities[target][2] == playerFaction)
			return 0;
		// Columns 17 to 20 hold the neighbours; the first one owned by the player with units wins.
		for(int slot = 17; slot < 21; slot++)
		{
			int next = cities[target][slot];
			if(next > 0 && cities[next][2] == playerFaction && campaign.findUnitsAt(next, 0) != null)
				return next;
		}
		return 0;
	}

	/**
	 * touchParty passes the index plus 1 to sortBy.
	 */
	private static final String[] SORT_NAMES = { "体魄", "武力", "智谋", "统率", "攻击", "防御", "战功" };

	/**
	 * The units of the neighbouring city become the candidates for the attack (state 7).
	 */
	private void startAttack(int target)
	{
		Unit[] units = campaign.findUnitsAt(attackFrom(target), 0);
		party = new PartySelection();
		party.allocate(units.length);
		party.setup(8, sprite("res/row.png"), sprite("res/rowsel.png"));
		for(Unit u : units)
			party.add(u);
		party.startPicking();
		attackTarget = target;
		changeState((short) 7);
	}

	private void drawParty()
	{
		DialogRenderer.drawText("进攻" + cityNames[attackTarget] + "：选择出征武将（最多5人）", 20, 10);
		grid(SORT_NAMES, 7, 20, 40, 106, 46);
		party.drawList(20, 100);
		grid(new String[] { "出征", "返回" }, 2, 434, 424, 200, 46);
	}

	private void touchParty(int x, int y)
	{
		int sort = gridHit(7, 7, 20, 40, 106, 46, x, y);
		if(sort >= 0)
			party.sortBy(sort + 1);
		else if(y >= 100 && y < 420)
			party.toggle(y - 100);
		// The action buttons are tested on every tap, apart from the sort and list tests.
		int action = gridHit(2, 2, 434, 424, 200, 46, x, y);
		if(action == 1)
			changeState((short) 15);
		else if(action == 0)
		{
			Unit[] chosen = party.getSelected();
			// getSelected answers null when nobody is chosen.
			if(chosen == null)
				DialogRenderer.showToast("请选择出征武将！");
			else
				campaign.setupBattle(chosen, null, 4, attackTarget);
		}
	}

	/**
	 * Both sides' fighters (state 27): a tap on a living fighter of side 0 sends it against side
	 * 1's current one. A fight the player's own unit doesn't lead plays itself.
	 */
	private void drawLineups()
	{
		for(int side = 0; side < 2; side++)
		{
			for(int i = 0; i < campaign.sideStats[side][0]; i++)
			{
				Unit u = campaign.sideUnits[side][i];
				String mark = campaign.sideAlive[side][i] == 1 ? "" : "（败）";
				// sideStats[1][2] is side 1's current fighter.
				if(side == 1 && i == campaign.sideStats[1][2])
					mark = "（出战）";
				button(unitNames[u.attrs[4]] + " 生命" + u.stats[34] + mark, 20 + side * 454, 60 + i * 50, 360, 40);
			}
		}
		DialogRenderer.drawText("选择出战的武将", 20, 20);
	}

	private void touchLineups(int x, int y)
	{
		int i = gridHit(campaign.sideStats[0][0], 1, 20, 60, 360, 40, x, y);
		// Only a living fighter of side 0 can be sent.
		if(i < 0 || campaign.sideAlive[0][i] != 1)
			return;
		campaign.sideStats[0][2] = i;
		Unit fighter = campaign.sideUnits[0][i];
		// A fighter other than the player's own unit fights in auto play.
		campaign.startBattle(fighter, campaign.sideUnits[1][campaign.sideStats[1][2]], fighter != campaign.playerUnit);
		changeState((short) 16);
	}

	/**
	 * Skips the city's own hero and empty places; after the last captive the map comes back.
	 */
	private Unit captive()
	{
		while(campaign.unitCursor < campaign.defenderCount)
		{
			Unit u = campaign.defenders[campaign.unitCursor];
			if(u != null && u != campaign.hero)
				return u;
			campaign.unitCursor++;
		}
		return null;
	}

	/**
	 * The spoils (state 78): the reward item, then each defeated general: recruit, release or
	 * execute.
	 */
	private void drawSpoils()
	{
		campaign.drawCityMap(0, 0);
		if(Campaign.rewardItemId > 0)
			DialogRenderer.drawText("战利品：" + itemNames[Campaign.rewardItemId], 100, 110);
		Unit u = captive();
		if(u == null)
		{
			// With no captive left, the map comes back.
			changeState((short) 15);
			return;
		}
		DialogRenderer.drawTextBox("俘虏了" + unitNames[u.attrs[4]] + "，如何处置？", 100, 150, 654, 100, 2, 1);
		grid(new String[] { "招降", "释放", "斩首" }, 3, 117, 300, 200, 46);
	}

	private void touchSpoils(int x, int y)
	{
		Unit u = captive();
		int action = gridHit(3, 3, 117, 300, 200, 46, x, y);
		if(u == null || action < 0)
			return;
		if(action == 0)
			campaign.joinFactionOf(u, campaign.sideUnits[0][0]);
		else if(action == 1 && u.stats[2] > 0)
			u.attrs[3] = campaign.findCityOfFaction(u.stats[2]);
		else if(action == 2)
			campaign.handleUnitDeath(u.attrs[0]);
		// Both drawSpoils and touchSpoils call captive, so moving the cursor here brings the next
		// captive on the next frame.
		campaign.unitCursor++;
	}

	public void touchMove(int x, int y)
	{
	}

	public void touchUp(int x, int y)
	{
		increaseKeyHeld = 0;
		decreaseKeyHeld = 0;
	}

	public void touchDialog(int x, int y)
	{
		campaign.eventManager.updateChoice(canvas, x, y);
	}
}
