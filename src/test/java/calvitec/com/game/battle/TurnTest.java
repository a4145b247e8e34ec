/*
 * Plays the app under Robolectric. Each test starts a new game through Launcher, taps screen
 * points, steps frames, and then checks the static GameData, GameClock and GTS fields and the
 * GameApp.screen instance. endTurn is the shared step: it taps (760, 430), then steps one frame at
 * a time while campaign.factionPhase stays positive, and records each highlighted faction along
 * the way. Some tests rewrite static city and faction rows before they end the turn.
 */
package calvitec.com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TurnTest
{
	private Launcher launcher;
	private GameData game;

	/**
	 * A new game of the first scenario, playing the first ruler offered.
	 */
	@Before
	public void newGame()
	{
		launcher = Launcher.newGame();
		game = GameApp.screen;
	}

	private int endTurn(Set<Integer> factionsSeen)
	{
		launcher.tap(760, 430);
		int frames = 0;
		// The cap of 2000 stops a phase that never returns to 0, and the assertions that follow
		// then fail. When the cap is hit, frames ends at 2001, because the post-increment also
		// runs on the check that fails. If the tap leaves factionPhase at 0, no frame is stepped
		// and the set stays empty.
		while(game.campaign.factionPhase > 0 && frames++ < 2000)
		{
			launcher.frames(1);
			factionsSeen.add(game.highlightFaction);
		}
		return frames;
	}

	@Test
	public void newGameReachesTheMapWithTheChosenRuler()
	{
		assertEquals(15, GameData.gameState);
		assertEquals(20, GameData.stageId);
		int ruler = GameData.factions[1][2];
		assertEquals(ruler, game.campaign.playerUnit.attrs[4]);
		assertEquals(1, game.playerFaction);
		assertEquals(1, game.currentFaction);
		assertEquals(GameData.factions[1][1], game.campaign.homeCity);
		assertEquals(1, GameData.cities[game.campaign.homeCity][2]);
		assertEquals(194, GameClock.year);
		assertEquals(1, GameClock.month);
	}

	@Test
	public void cityTapFocusesItAndSlidesThePanelIn()
	{
		int city = 30;
		launcher.tap(GameData.cities[city][5], GameData.cities[city][6] - 10);
		assertEquals(city, game.campaign.focusedCity);
		int start = game.campaign.panelPos[0];
		launcher.frames(10);
		assertTrue(game.campaign.panelPos[0] < start);
		assertTrue(game.campaign.panelPos[0] - game.campaign.panelPos[2] <= 1);
	}

	@Test
	public void endingATurnRunsEveryAiFactionOnceAndAdvancesTheMonth()
	{
		Set<Integer> seen = new HashSet<>();
		endTurn(seen);
		Set<Integer> expected = new HashSet<>();
		// Faction 0 is expected, plus each faction from 2 up whose column 4 is non-zero; player
		// faction 1 is never added.
		expected.add(0);
		for(int f = 2; f < GameData.factions.length; f++)
		{
			if(GameData.factions[f][4] != 0)
				expected.add(f);
		}
		assertEquals(expected, seen);
		assertEquals(2, GameClock.month);
		assertEquals(15, GameData.gameState);
	}

	@Test
	public void anAiFactionAtWarSparesTheCityOfItsAlly()
	{
		int ally = 30;
		for(int c = 2; c < GameData.cities.length; c++)
		{
			// Each city with column 1 equal to 1, other than the home city, is given owner 2 in
			// column 2, except city 30, which gets 3.
			if(GameData.cities[c][1] == 1 && c != game.campaign.homeCity)
				GameData.cities[c][2] = c == ally ? 3 : 2;
		}
		GameData.factions[2][7] = 3;
		GameData.factions[2][18] = 1000;
		GameData.factions[3][18] = 0;
		GameData.factions[1][18] = 5000;
		endTurn(new HashSet<>());
		assertEquals(3, GameData.cities[ally][2]);
	}

	@Test
	public void theNextTurnResetsTheAdCountAndShowsTheFullScreenAd()
	{
		GTS.adShowCount = 5;
		assertTrue(launcher.activity.fullScreenReady);
		endTurn(new HashSet<>());
		assertEquals(0, GTS.adShowCount);
		assertNull(launcher.activity.fullScreenAd);
	}

	@Test
	public void holdingAllCitiesEndsTheGameWithVictory()
	{
		for(int c = 2; c < GameData.cities.length; c++)
			GameData.cities[c][2] = 1;
		endTurn(new HashSet<>());
		assertEquals(39, GameData.gameState);
		assertTrue(game.campaign.endingText.contains("统一"));
		launcher.tap(400, 240);
		assertEquals(1, GameData.gameState);
	}
}
