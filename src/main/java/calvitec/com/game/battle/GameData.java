package calvitec.com.game.battle;

import app.grid.DataFile;
import app.grid.DialogRenderer;
import app.grid.Sprite;

/**
 * The game screen: the data tables, the images and the state machine that draws each screen and
 * routes touches. One instance exists (GameApp.screen); the campaign of a started game hangs from
 * it.
 */
class GameData
{
	public static final String IMAGE_EXT = ".flt";

	public static int[][] cities;
	public static int[][] factions;
	public static int[][] heroTemplates;
	public static int[][] unitStats;
	public static int[][] presetRows;
	public static int slotFieldCount;
	public static int[][] troopStats;
	public static int[][] bookRecords;
	public static int[][][] formationMap;
	public static int[] luckyItems;
	public static int[][] shopStock;
	/**
	 * Variables scripts read and write.
	 */
	public static int[][] itemStats = new int[100][2];
	public static byte[] itemCounts = new byte[100];
	public static int[][] unitTable = new int[300][16];
	public static int[][] unitExtras = new int[300][16];
	public static Switches switches = new Switches(200);
	public static SaveCounter panelSaveCounter = new SaveCounter();

	public static String[] cityNames;
	public static String[] factionNames;
	public static String[] unitNames;
	public static String[] SPEAKER_NAMES;
	public static String[] heroNames;
	public static String[] itemNames;
	public static String[] bookTitles;
	public static String[] masterTitles = { "", "体魄", "武力", "智谋", "统率" };
	public static String[] rankNames = { "士卒", "校尉", "都尉", "中郎将", "将军", "大将军", "大都督" };
	public static String goldLabel = "生命+";
	public static String goldRewardLabel = "获得经验";
	public static String troopRewardLabel = "获得";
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

	public static short gameState;
	public static short savedGameState;
	public static int nextState;
	public static int loadState = 1;
	public static int frameCount;
	public static int sceneFlag;
	public static int stageId;
	public static int eventLock;
	public static int eventFlag;
	public static int cooldownTicks;
	public static int battleEvent;
	public static int battleSid;
	public static int battleTemplateId;
	public static int battlesWon;
	public static int battlesLost;
	public static int duelWins;
	public static int totalRecruited;
	public static int attackedCity;
	public static Unit[] attackingUnits;
	public static int unitsCityId;
	public static String pendingText;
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
	public static int offsetX;
	public static int offsetY;
	public static int increaseKeyHeld;
	public static int decreaseKeyHeld;

	public Campaign campaign;
	public Canvas canvas;
	public int playerFaction;
	public int currentFaction;
	public int highlightFaction;
	public int[] cityHidden = new int[49];
	public int pendingEvent;
	public int dialogState;
	private String statusName;
	private String statusText;
	private int[] statusRulers = new int[14];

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
		cities = table("/db/City.dat");
		factions = table("/db/Force.dat");
		heroTemplates = table("/db/Hero.dat");
		unitStats = table("/db/Skill.dat");
		presetRows = table("/db/Item.dat");
		slotFieldCount = presetRows[0].length;
		troopStats = table("/db/Troop.dat");
		bookRecords = table("/db/Book.dat");
		shopStock = table("/db/Shop.dat");
		luckyItems = table("/db/Lucky.dat")[0];
		int[][] formations = table("/db/Formation.dat");
		formationMap = new int[formations.length / 15][15][];
		for(int i = 0; i < formations.length; i++)
			formationMap[i / 15][i % 15] = formations[i];
		cityNames = names("/db/CityName.txt");
		factionNames = names("/db/ForceName.txt");
		unitNames = names("/db/HeroName.txt");
		SPEAKER_NAMES = unitNames;
		heroNames = names("/db/MissName.txt");
		itemNames = names("/db/ItemName.txt");
		bookTitles = names("/db/BookName.txt");
		mapSprite = sprite("res/map.png");
		cityIcon = sprite("res/city.png");
		factionHighlight = sprite("res/highlight.png");
		cityMarker = sprite("res/marker.png");
		cityInfoPanel = sprite("res/cityinfo.png");
		titleSprite = sprite("res/title.png");
		factionFlags = new Sprite[factions.length];
		for(int i = 1; i < factions.length; i++)
			factionFlags[i] = sprite("res/flag" + i + ".png");
		soundPlayer = new SoundPlayer();
		musicPlayer = new SoundPlayer();
		canvas = new Canvas();
		changeState((short) 1);
	}

	private static int[][] table(String path)
	{
		return DataFile.readTable(path);
	}

	private static String[] names(String path)
	{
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
		cooldownTicks = 5;
	}

	public void triggerEvent(short n)
	{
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
		highlightFaction = campaign.units[heroId].stats[2];
	}

	public void showItemInfo(int[] row)
	{
	}

	public void notifyNewItem(int itemId)
	{
		DialogRenderer.enqueueMessage("获得了" + itemNames[itemId]);
	}

	public void loadUnitSprite(int id)
	{
		if(unitPortraits[id] == null)
			unitPortraits[id] = sprite("unit/" + id + IMAGE_EXT);
	}

	public void endScene()
	{
	}

	public void onAdShown()
	{
	}

	/**
	 * A new game: the campaign of scenario 0 (stage 20) or 1 (stage 30), then the choice of ruler.
	 */
	private void newGame(int mode)
	{
		campaign = new Campaign(this);
		campaign.initCityDefaults(mode);
		stageId = mode == 0 ? 20 : 30;
		int n = 0;
		for(int f = 1; f < factions.length; f++)
		{
			if(factions[f][4] != 0 && factions[f][2] > 0)
				statusRulers[n++] = factions[f][2];
		}
		statusRulers[n] = 0;
		changeState((short) 3);
	}

	private void chooseRuler(int heroId)
	{
		campaign.selectCityLord(heroId);
		playerFaction = campaign.playerUnit.stats[2];
		currentFaction = playerFaction;
		campaign.homeCity = factions[playerFaction][1];
		campaign.refreshAssignments();
		campaign.refreshCityStatus();
		changeState((short) 15);
	}

	/**
	 * Called when the AI factions have all moved: the player's turn starts.
	 */
	private void startPlayerTurn()
	{
		GTS.adShowCount = 0;
		highlightFaction = 0;
		statusName = null;
		GTS activity = GameApp.saver;
		if(activity.fullScreenAd != null && activity.fullScreenReady)
			GTS.mainHandler.post(new FullScreenAdRunnable(activity));
	}

	public void update()
	{
		dialogState = campaign != null && campaign.eventManager.isRunning() ? 1 : 0;
		if(nextState == 8)
		{
			nextState = 0;
			if(gameState == 2)
				changeState((short) 15);
		}
		if(gameState == 15)
		{
			int phase = campaign.cityPhase;
			// The AI factions wait while a toast (an attack's outcome) is on screen.
			eventLock = DialogRenderer.toastY >= -30 ? 1 : 0;
			campaign.updateTick();
			if(phase > 0 && campaign.cityPhase == 0 && gameState == 15)
				startPlayerTurn();
		}
	}

	public void draw()
	{
		DialogRenderer.clearScreen(0);
		DialogRenderer.batch.begin();
		switch(gameState)
		{
		case 1:
			titleSprite.setPosition(0, 0);
			titleSprite.draw(DialogRenderer.batch);
			DialogRenderer.drawScaledText("群雄逐鹿", 300, 90, 5, 2.5f);
			button("新游戏 剧本一", 327, 220);
			button("新游戏 剧本二", 327, 290);
			break;
		case 3:
			DialogRenderer.drawText("选择你要扮演的君主", 20, 10);
			for(int i = 0; statusRulers[i] > 0; i++)
			{
				Unit ruler = campaign.units[statusRulers[i]];
				button(unitNames[statusRulers[i]] + " " + factionNames[ruler.stats[2]], 20 + i % 3 * 280, 50 + i / 3 * 80);
			}
			break;
		case 15:
			if(campaign.eventManager.isRunning())
				campaign.eventManager.draw(canvas);
			else
				campaign.drawHud();
			if(statusName != null)
			{
				DialogRenderer.drawMaskRect(0, 0, 560, 26);
				DialogRenderer.drawColoredText(statusName + "：" + statusText, 6, 3, 5);
			}
			else if(!campaign.eventManager.isRunning())
			{
				button("结束回合", 680, 410);
			}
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

	private static final int BUTTON_W = 200;
	private static final int BUTTON_H = 50;

	private static void button(String label, int x, int y)
	{
		DialogRenderer.drawMaskRect(x, y, BUTTON_W, BUTTON_H);
		DialogRenderer.drawFrame(x, y, BUTTON_W, BUTTON_H);
		DialogRenderer.drawText(label, x + (BUTTON_W - DialogRenderer.measureTextWidth(label)) / 2, y + 15);
	}

	private static boolean hit(int x, int y, int bx, int by)
	{
		return x >= bx && x < bx + BUTTON_W && y >= by && y < by + BUTTON_H;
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
			break;
		case 3:
			for(int i = 0; statusRulers[i] > 0; i++)
			{
				if(hit(x, y, 20 + i % 3 * 280, 50 + i / 3 * 80))
				{
					chooseRuler(statusRulers[i]);
					return;
				}
			}
			break;
		case 15:
			touchMap(x, y);
			break;
		case 39:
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
		if(campaign.cityPhase > 0 || cooldownTicks > 0)
			return;
		if(hit(x, y, 680, 410))
		{
			campaign.beginTurn();
			return;
		}
		for(int c = 2; c < 49; c++)
		{
			int dx = cities[c][5] - x;
			int dy = cities[c][6] - 10 - y;
			if(dx * dx + dy * dy < 20 * 20)
			{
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
		campaign.eventManager.update_choice(canvas, x, y);
	}
}
