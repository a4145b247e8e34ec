/*
 * Follows the event scripts in campaign.eventManager frame by frame: narration, blocking dialogs,
 * choices, a script that starts at its month, a duel and collect missions. @Before stops on the
 * map with the first month's script just started. firstMonth() plays it out, and endTurn() waits
 * at most 2000 frames for factionPhase to return to 0. Missions are rows of missions.data: column
 * 3 advances through 1 to 4 and column 8 holds a count. Column 1 of a scriptDef row turns to 1
 * once that script has run.
 */
package calvitec.com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest
{
	private Launcher launcher;
	private Campaign campaign;
	private ScriptRunner script;

	/**
	 * A new game: the first month's script starts with the map.
	 */
	@Before
	public void newGame()
	{
		launcher = Launcher.onMap();
		campaign = GameApp.screen.campaign;
		script = campaign.eventManager;
	}

	private void firstMonth()
	{
		launcher.firstMonth();
		assertFalse(script.isRunning());
	}

	private void endTurn()
	{
		launcher.tap(760, 430);
		for(int i = 0; i < 2000 && campaign.factionPhase > 0; i++)
			launcher.frames(1);
	}

	@Test
	public void aScriptNarratesWaitsForItsDialogTakesAChoiceAndFinishes()
	{
		assertTrue(script.isRunning());
		launcher.frames(8);
		// Eight frames in, the script is narrating (textMode 1). After 100 more it waits in a
		// blocking dialog until the tap at 400,100.
		assertEquals(1, script.textMode);
		launcher.frames(100);
		assertEquals(1, script.dialogMode);
		assertEquals(1, script.blocking);
		launcher.tap(400, 100);
		launcher.frames(2);
		assertEquals(1, script.choiceMode);
		// The choice's first option holds 2 in column 1, and the tap at 600,400 takes the second
		// option.
		assertEquals(2, script.choices[0][1]);
		launcher.tap(600, 400);
		launcher.frames(6);
		// The choice writes 100 and 200 into registers 1 and 2 and sets mission 3 to 2 and mission
		// 7 to 1.
		assertEquals(100, script.registers[1]);
		assertEquals(200, script.registers[2]);
		assertEquals(2, campaign.missions.data[3][3]);
		assertEquals(1, campaign.missions.data[7][3]);
		launcher.frames(60);
		launcher.tap(400, 100);
		launcher.frames(5);
		// Once finished, switch 5 is on, scriptDef row 1 is marked run and the game is back in
		// state 15.
		assertEquals(1, GameData.switches.values[5]);
		assertFalse(script.isRunning());
		assertEquals(1, script.scriptDef[1][1]);
		assertEquals(15, GameData.gameState);
	}

	@Test
	public void aMonthScriptStartsAtItsMonth()
	{
		firstMonth();
		// Row 2 of scriptDef is unmarked until month 2, when its script starts with the turn.
		assertEquals(0, script.scriptDef[2][1]);
		endTurn();
		assertEquals(2, GameClock.month);
		assertTrue(script.isRunning());
		launcher.frames(40);
		assertEquals(3, script.choices[0][1]);
		launcher.tap(200, 400);
		launcher.frames(80);
		assertFalse(script.isRunning());
		assertEquals(1, script.scriptDef[2][1]);
	}

	private static int exp(Unit unit)
	{
		// Experience combines two columns as stats[37] + stats[36] * 1000, e.g. 300 and 2 give
		// 2300, so a reward that carries into stats[36] still raises it.
		return unit.stats[37] + unit.stats[36] * 1000;
	}

	/**
	 * The first month, then option x of month 2's choice: 200 the challenge, 600 the market.
	 * Returns the player's exp before it.
	 */
	private int secondMonth(int x)
	{
		firstMonth();
		endTurn();
		launcher.frames(40);
		// The choice sits at y 340: x 200 takes the challenge, which leads to state 16, and x 600
		// the market, state 22.
		launcher.tap(x, 340);
		launcher.frames(3);
		return exp(campaign.playerUnit);
	}

	/**
	 * Mission 7 (the duel) is left in month 1 and accepted with the challenge in month 2.
	 */
	@Test
	public void aDuelWonIsToldAsAWinAndItsMissionIsPaid()
	{
		int exp = secondMonth(200);
		assertEquals(16, GameData.gameState);
		assertEquals(campaign.units[120], campaign.sideUnits[1][0]);
		// Zeroing the opponent's stats[34] ends the duel for the player, counted in
		// GameData.duelWins, and the script resumes with the win text.
		campaign.units[120].stats[34] = 0;
		launcher.frames(3);
		assertEquals(1, GameData.duelWins);
		assertTrue(script.isRunning());
		launcher.frames(5);
		assertEquals(1, script.textMode);
		assertEquals("主公武艺超群，赢得了比武！", script.texts[script.textIndex]);
		launcher.frames(80);
		assertFalse(script.isRunning());
		// Mission 7 reaches 4, the ruler gets at least 300 experience and one item 6, and
		// selectedCount is 1.
		assertEquals(4, campaign.missions.data[7][3]);
		assertEquals(1, campaign.selectedCount);
		assertTrue(exp(campaign.playerUnit) >= exp + 300);
		assertEquals(1, campaign.panelInventory.countItem(6));
	}

	@Test
	public void aLaterMonthTurnsTheCollectMissionInOnceTheMarketFilledIt()
	{
		int exp = secondMonth(600);
		assertEquals(22, GameData.gameState);
		// Two taps on the item at 104,154 and one at 104,62 buy enough to bring mission 3 to 3.
		launcher.tap(104, 154);
		launcher.tap(104, 154);
		launcher.tap(104, 62);
		launcher.frames(6);
		assertEquals(3, campaign.missions.data[3][3]);
		endTurn();
		assertEquals(3, GameClock.month);
		launcher.frames(80);
		assertFalse(script.isRunning());
		// Month 3's script turns the filled mission in: it reaches 4, with at least 200 experience
		// and two of item 4.
		assertEquals(4, campaign.missions.data[3][3]);
		assertTrue(exp(campaign.playerUnit) >= exp + 200);
		assertEquals(2, campaign.panelInventory.countItem(4));
	}

	@Test
	public void aCollectMissionFollowsTheBagsCount()
	{
		firstMonth();
		int[] mission = campaign.missions.data[3];
		// Each frame the mission's column 8 follows the bag's count of item 13. At two, column 3
		// becomes 3, and dropping back to one returns it to 2.
		campaign.panelInventory.addStock(13, 1);
		launcher.frames(1);
		assertEquals(1, mission[8]);
		assertEquals(2, mission[3]);
		campaign.panelInventory.addStock(13, 1);
		launcher.frames(1);
		assertEquals(2, mission[8]);
		assertEquals(3, mission[3]);
		campaign.panelInventory.removeSlot(13, 1);
		launcher.frames(1);
		assertEquals(2, mission[3]);
	}
}
