/*
 * Plays whole battles through Launcher taps and frames, then checks the campaign and the static
 * GameData tables afterwards. Each test starts from a new game past the first month. The target is
 * column 17 of the home city's row. attack() walks from the map to the lineup state 27. fight()
 * sends a fighter in, which gives state 16, and zeroes a chosen general's stats[34] between frames
 * so that general is the one that falls. The tests then read gameState, battleEvent, the battle
 * counters and the cities table to see what the result handed over.
 */
package calvitec.com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleTest
{
	private Launcher launcher;
	private GameData game;
	private Campaign campaign;
	private Unit ruler;
	private int home;
	private int target;

	/**
	 * A new game of the first scenario with the first ruler; the target is a neighbour of the
	 * ruler's city.
	 */
	@Before
	public void newGame()
	{
		launcher = Launcher.newGame();
		game = GameApp.screen;
		campaign = game.campaign;
		ruler = campaign.playerUnit;
		home = campaign.homeCity;
		// Column 17 of a city row holds another city's id; column 18 is used the same way further
		// on to find a next target.
		target = GameData.cities[home][17];
	}

	/**
	 * From the map: the target, the attack button, the ruler, the march, the lineups.
	 */
	private void attack()
	{
		// A city is tapped 10 pixels above the point in columns 5 and 6 of its row; the next tap
		// hits the attack button, which must give state 7.
		launcher.tap(GameData.cities[target][5], GameData.cities[target][6] - 10);
		launcher.tap(780, 375);
		assertEquals(7, GameData.gameState);
		// The first tap picks the ruler in the list and the second starts the march; the lineup
		// state 27 must follow.
		launcher.tap(100, 110);
		launcher.tap(534, 447);
		assertEquals(27, GameData.gameState);
	}

	/**
	 * Sends side 0's fighter i into the fight, then lets the given general fall.
	 */
	private void fight(int i, Unit falls)
	{
		launcher.tap(200, 80 + i * 50);
		assertEquals(16, GameData.gameState);
		launcher.frames(3);
		// Three frames let the fight begin before the general's stats[34] is zeroed, and two more
		// let the battle register the fall.
		falls.stats[34] = 0;
		launcher.frames(2);
	}

	@Test
	public void aWonAttackHandsTheCityOverAndRewardsTheFighter()
	{
		// Experience combines two columns as stats[37] + stats[36] * 1000, e.g. 450 and 5 give
		// 5450, so a rise in either column shows.
		int exp = ruler.stats[37] + ruler.stats[36] * 1000;
		attack();
		fight(0, campaign.hero);
		assertEquals(20, GameData.battleEvent);
		assertNull(campaign.battle);
		assertEquals(15, GameData.gameState);
		// Column 2 of a city row holds the owning faction, so a won attack must write the player's
		// faction there.
		assertEquals(game.playerFaction, GameData.cities[target][2]);
		assertEquals(1, GameData.battlesWon);
		assertTrue(ruler.stats[37] + ruler.stats[36] * 1000 > exp);
		assertEquals(target, ruler.attrs[3]);
		// A second attack from the newly taken city onto its column-18 neighbour shows the map
		// accepts orders again after the six frames.
		target = GameData.cities[target][18];
		launcher.frames(6);
		attack();
	}

	@Test
	public void aLostAttackLeavesTheCity()
	{
		int owner = GameData.cities[target][2];
		attack();
		fight(0, ruler);
		assertEquals(30, GameData.battleEvent);
		assertEquals(42, GameData.gameState);
		assertEquals(owner, GameData.cities[target][2]);
		assertEquals(1, GameData.battlesLost);
		// State 42 waits for a tap, which returns to state 15.
		launcher.tap(400, 240);
		assertEquals(15, GameData.gameState);
	}

	/**
	 * The target holds the second faction's ruler: a first fight won brings the city's hero, a
	 * second the spoils. Returns the ruler.
	 */
	private Unit winAgainstARuler()
	{
		// Row 2 of factions gives the ruler's unit index in column 2; column 1 is read later as
		// the city that faction keeps.
		Unit enemy = campaign.units[GameData.factions[2][2]];
		// Handing the target to faction 2 and placing its ruler there makes that ruler the first
		// defender in sideUnits[1][0].
		GameData.cities[target][2] = 2;
		enemy.attrs[3] = target;
		attack();
		assertEquals(enemy, campaign.sideUnits[1][0]);
		fight(0, enemy);
		assertEquals(27, GameData.gameState);
		// After the first defender falls, sideStats[1][2] is 1 and the lineup stays open for the
		// next defender.
		assertEquals(1, campaign.sideStats[1][2]);
		fight(0, campaign.hero);
		assertEquals(78, GameData.gameState);
		launcher.frames(1);
		return enemy;
	}

	@Test
	public void aWonFightBringsTheNextDefenderAndExecutingARulerPassesTheTitle()
	{
		Unit enemy = winAgainstARuler();
		// The button at 617,323 on the spoils screen (state 78) is expected to zero the ruler's
		// attrs[13] and set attrs[25] of unit 104 to 5.
		launcher.tap(617, 323);
		assertEquals(0, enemy.attrs[13]);
		assertEquals(5, campaign.units[104].attrs[25]);
		launcher.frames(2);
		assertEquals(15, GameData.gameState);
	}

	@Test
	public void spoilsRecruitAndReleaseTheDefeated()
	{
		Unit enemy = winAgainstARuler();
		// The button at 417,323 sends the defeated ruler to faction 2's city from factions[2][1]
		// and keeps it in faction 2.
		launcher.tap(417, 323);
		assertEquals(GameData.factions[2][1], enemy.attrs[3]);
		assertEquals(2, enemy.stats[2]);

		Unit free = campaign.units[150];
		free.attrs[3] = home;
		launcher.frames(6);
		launcher.tap(GameData.cities[home][5], GameData.cities[home][6] - 10);
		launcher.tap(780, 375);
		// The x is the centre of the fourth column in a grid of 200-wide cells with 10-pixel gaps
		// from 14: 14 + 630 + 100 = 744.
		launcher.tap(14 + 210 * 3 + 100, 80 + 56 + 23);
		launcher.tap(324, 70);
		launcher.tap(730, 423);
		assertEquals(27, GameData.gameState);
		fight(0, free);
		assertEquals(78, GameData.gameState);
		// The third spoils button, at 217,323, takes the defeated general into the player's
		// faction.
		launcher.tap(217, 323);
		assertEquals(game.playerFaction, free.stats[2]);
	}

	@Test
	public void aLostDefenceHandsTheCityOver()
	{
		Unit raider = campaign.units[104];
		// A raid is staged by naming the attacked city and the attackers, then firing event 40;
		// the tap at 400,240 moves it on to the lineup.
		GameData.attackedCity = home;
		GameData.attackingUnits = new Unit[] { raider };
		game.triggerEvent((short) 40);
		launcher.frames(1);
		launcher.tap(400, 240);
		assertEquals(27, GameData.gameState);
		assertEquals(ruler, campaign.sideUnits[0][0]);
		fight(0, ruler);
		// The ruler's fall keeps the lineup open; the hero's fall as fighter 1 ends the battle
		// with the home city owned by faction 2.
		assertEquals(27, GameData.gameState);
		fight(1, campaign.hero);
		assertEquals(15, GameData.gameState);
		assertEquals(2, GameData.cities[home][2]);
	}

	@Test
	public void aLostDefenceSendsTheGeneralsWhoStayToTheirOwnFactionsCity()
	{
		// The ruler is moved to the target, a city the player now owns, so only the two generals
		// set up below defend home.
		GameData.cities[target][2] = game.playerFaction;
		ruler.attrs[3] = target;
		Unit wonOver = campaign.units[95], stays = campaign.units[96];
		for(Unit u : new Unit[] { wonOver, stays })
		{
			u.stats[2] = game.playerFaction;
			u.attrs[3] = home;
			u.attrs[13] = 1;
			u.attrs[25] = 1;
		}
		GameData.attackedCity = home;
		GameData.attackingUnits = new Unit[] { campaign.units[104] };
		game.triggerEvent((short) 40);
		launcher.frames(1);
		launcher.tap(400, 240);
		assertEquals(wonOver, campaign.sideUnits[0][0]);
		fight(0, wonOver);
		fight(1, stays);
		fight(2, campaign.hero);
		// After the loss, the first defender passes to faction 2 while the second moves to the
		// target, the player's other city.
		assertEquals(2, wonOver.stats[2]);
		assertEquals(target, stays.attrs[3]);
	}
}
