/*
 * Covers the in-game menu that back opens, the reward ads and their per-turn limit, saving and
 * continuing, and the HTTP helper. menu(i) taps row i of a menu laid out in 60-pixel steps at x
 * 427. gold() reads column 13 of the home city's row, which the gold reward changes. @Before sets
 * the static GTS.adShowCount to 0 after the new game, because the ad tests count from it.
 */
package calvitec.com.game.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private Launcher launcher;
	private GameData game;
	private Campaign campaign;

	@Before
	public void newGame()
	{
		launcher = Launcher.newGame();
		game = GameApp.screen;
		campaign = game.campaign;
		GTS.adShowCount = 0;
	}

	private void menu(int i)
	{
		launcher.tap(427, 85 + i * 60);
	}

	private int gold()
	{
		return GameData.cities[campaign.homeCity][13];
	}

	@Test
	public void backOpensTheMenuOnTheMapAndInTheCityOnly()
	{
		// Back on the map opens the menu (state 13), and its first row returns to the state it
		// came from. From the city that is 2, while the trade dialog's state 22 ignores back.
		launcher.back();
		assertEquals(13, GameData.gameState);
		menu(0);
		assertEquals(15, GameData.gameState);
		game.openCity = campaign.homeCity;
		game.changeState((short) 2);
		launcher.back();
		assertEquals(13, GameData.gameState);
		menu(0);
		assertEquals(2, GameData.gameState);
		campaign.openTradeDialog(2);
		launcher.back();
		assertEquals(22, GameData.gameState);
	}

	@Test
	public void fiveAdsATurnThenTheLimitUntilTheNextTurn() throws ReflectiveOperationException
	{
		launcher.back();
		// Taps stop once five ads are counted, and the cap of 20 stops a loop that never reaches
		// five.
		for(int taps = 0; taps < 20 && GTS.adShowCount < 5; taps++)
			menu(2);
		assertEquals(5, GTS.adShowCount);
		int gold = gold();
		menu(2);
		// The sixth ad in the turn is refused with a toast and pays no gold.
		assertEquals("这回合广告次数已用完，请下回合再看！", Launcher.toast());
		assertEquals(gold, gold());
		// Ending the turn sets GTS.adShowCount back to 0.
		menu(0);
		launcher.frames(6);
		launcher.tap(760, 430);
		for(int i = 0; i < 2000 && campaign.factionPhase > 0; i++)
			launcher.frames(1);
		assertEquals(0, GTS.adShowCount);
	}

	@Test
	public void withNoAdReadyTheRewardIsNotRecordedAndTheAdsReload() throws ReflectiveOperationException
	{
		launcher.back();
		// With no reward ad loaded, the gold row shows a toast. Nothing is paid, counted or left
		// pending in pendingRewardType, and the tap loads a new ad.
		launcher.activity.rewardAd = null;
		int gold = gold();
		menu(2);
		assertEquals("请保持网络连接！稍后再试", Launcher.toast());
		assertEquals(gold, gold());
		assertEquals(0, GTS.adShowCount);
		assertEquals(0, GameData.pendingRewardType);
		assertNotNull(launcher.activity.rewardAd);
		// The save row behaves the same: without its ad no save file is written, and a new ad is
		// loaded.
		launcher.activity.saveRewardAd = null;
		menu(1);
		assertTrue(!SaveGame.exists());
		assertNotNull(launcher.activity.saveRewardAd);
	}

	@Test
	public void anyRewardAdFallsBackToTheSaveAdAndCountsNothing()
	{
		launcher.activity.rewardAd = null;
		// With the reward ad missing, showAnyRewardAd uses the save ad, which is then cleared, and
		// counts nothing.
		launcher.activity.showAnyRewardAd();
		launcher.frames(1);
		assertNull(launcher.activity.saveRewardAd);
		assertEquals(0, GTS.adShowCount);
		assertEquals(0, GameData.pendingRewardType);
	}

	@Test
	public void eachRewardTypeDoesWhatItSays()
	{
		launcher.back();
		int gold = gold();
		menu(2);
		// Row 2 pays 1000 gold. loadAllAds reloads the ads before the next row, and row 3 adds one
		// item that must be in GameData.luckyItems.
		assertEquals(gold + 1000, gold());
		launcher.activity.loadAllAds();
		int items = campaign.panelInventory.size;
		menu(3);
		assertEquals(items + 1, campaign.panelInventory.size);
		int item = campaign.panelInventory.data[items][0];
		boolean lucky = false;
		for(int id : GameData.luckyItems)
			lucky |= id == item;
		assertTrue(lucky);
		menu(1);
		assertTrue(SaveGame.exists());
		// Row 4 closes the activity.
		menu(4);
		assertTrue(launcher.activity.isFinishing());
	}

	@Test
	public void aSavedGameContinuesWhereItWasSaved()
	{
		launcher.tap(760, 430);
		for(int i = 0; i < 2000 && campaign.factionPhase > 0; i++)
			launcher.frames(1);
		launcher.frames(40);
		// Month 2's script is answered at 200,400, then the home city's column-17 neighbour is
		// taken as in the battle tests, winning once the hero's stats[34] is zeroed.
		launcher.tap(200, 400);
		launcher.frames(80);
		int target = GameData.cities[campaign.homeCity][17];
		launcher.tap(GameData.cities[target][5], GameData.cities[target][6] - 10);
		launcher.tap(780, 375);
		launcher.tap(100, 110);
		launcher.tap(534, 447);
		launcher.tap(200, 80);
		campaign.hero.stats[34] = 0;
		launcher.frames(8);
		assertEquals(game.playerFaction, GameData.cities[target][2]);
		campaign.panelInventory.addStock(13, 1);
		launcher.frames(1);
		launcher.back();
		menu(1);
		// clone() on int[][] copies only the outer array, so each row is cloned too; otherwise the
		// copy would follow later changes.
		int[][] cities = GameData.cities.clone();
		for(int i = 0; i < cities.length; i++)
			cities[i] = cities[i].clone();
		int[] stats = campaign.playerUnit.stats.clone();
		int[] bag = campaign.panelInventory.data[0].clone();
		int mission = campaign.missions.data[3][8];
		int player = campaign.playerUnit.attrs[0];

		// A fresh start stands for a new launch of the app, and the tap at 427,385 on the title
		// continues the saved game into state 15.
		launcher = Launcher.start();
		launcher.tap(427, 385);
		game = GameApp.screen;
		campaign = game.campaign;
		assertEquals(15, GameData.gameState);
		// The clock must read year 194, month 2, the month the game was saved in.
		assertEquals(194, GameClock.year);
		assertEquals(2, GameClock.month);
		for(int i = 0; i < cities.length; i++)
			assertArrayEquals(cities[i], GameData.cities[i]);
		assertEquals(player, campaign.playerUnit.attrs[0]);
		assertArrayEquals(stats, campaign.playerUnit.stats);
		assertArrayEquals(bag, campaign.panelInventory.data[0]);
		assertEquals(mission, campaign.missions.data[3][8]);
		assertEquals(2, campaign.missions.data[3][3]);
		assertEquals(1, campaign.eventManager.scriptDef[2][1]);
		assertEquals(1, GameData.battlesWon);
		assertEquals(game.playerFaction, campaign.playerUnit.stats[2]);
	}

	@Test
	public void sendGetReachesAServerOnTheLoopbackAddress() throws Exception
	{
		CountDownLatch received = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ping", exchange -> {
			received.countDown();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try
		{
			GameData.app.sendGet("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
			// The latch waits up to 10 seconds for the handler, so the check holds whichever
			// thread sendGet sends the request from.
			assertTrue(received.await(10, TimeUnit.SECONDS));
		}
		finally
		{
			// The server is stopped in finally so a failed wait does not leave the port bound.
			server.stop(0);
		}
	}
}
