/*
 * Saves game state to a local file and reads it back with one routine, walk, that serves both
 * directions. Each sync overload writes when the output stream is set and returns the value
 * unchanged; otherwise it reads, and every caller assigns the result back. No array lengths or
 * unit counts are written, so loading relies on the receiving arrays and unitCount having the same
 * sizes as when the file was saved.
 */
package calvitec.com.game.battle;

import app.grid.IntTable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved game: one local file with everything play changes. Writing and reading walk the
 * same fields in the same order; reading fills the arrays of a freshly started campaign.
 */
class SaveGame
{
	private static final String FILE = "save.dat";
	private DataOutputStream out;
	private DataInputStream in;

	static boolean exists()
	{
		return Gdx.files.local(FILE).exists();
	}

	static void save(GameData game) throws IOException
	{
		SaveGame file = new SaveGame();
		FileHandle handle = Gdx.files.local(FILE);
		// Passing false overwrites any earlier file rather than appending to it.
		file.out = new DataOutputStream(handle.write(false));
		file.walk(game);
		file.out.close();
	}

	/**
	 * Reads the file into the game's new campaign.
	 */
	static void load(GameData game) throws IOException
	{
		SaveGame file = new SaveGame();
		file.in = new DataInputStream(Gdx.files.local(FILE).read());
		file.walk(game);
		file.in.close();
	}

	/**
	 * Exactly one of out and in is set, by save or load, before walk runs.
	 */
	private int sync(int value) throws IOException
	{
		if(out != null)
		{
			out.writeInt(value);
			return value;
		}
		return in.readInt();
	}

	private void sync(int[] values) throws IOException
	{
		for(int i = 0; i < values.length; i++)
			values[i] = sync(values[i]);
	}

	private void sync(int[][] rows) throws IOException
	{
		for(int[] row : rows)
			sync(row);
	}

	/**
	 * A byte is widened to a sign-extended int when written and narrowed back when read, so -1
	 * makes the round trip as -1.
	 */
	private void sync(byte[] values) throws IOException
	{
		for(int i = 0; i < values.length; i++)
			values[i] = (byte) sync(values[i]);
	}

	/**
	 * The whole data array is written, not only the first size entries.
	 */
	private void sync(IntTable table) throws IOException
	{
		table.size = sync(table.size);
		sync(table.data);
	}

	private void walk(GameData game) throws IOException
	{
		Campaign campaign = game.campaign;
		GameClock.year = sync(GameClock.year);
		GameClock.month = sync(GameClock.month);
		GameClock.day = sync(GameClock.day);
		GameClock.dayPart = sync(GameClock.dayPart);
		GameClock.subDayProgress = sync(GameClock.subDayProgress);
		sync(GameData.cities);
		sync(GameData.factions);
		sync(GameData.bookRecords);
		sync(GameData.itemStats);
		sync(GameData.itemCounts);
		sync(GameData.unitTable);
		sync(GameData.unitExtras);
		sync(GameData.switches.values);
		sync(GameData.saveCounters.data);
		GameData.stageId = sync(GameData.stageId);
		GameData.battlesWon = sync(GameData.battlesWon);
		GameData.battlesLost = sync(GameData.battlesLost);
		GameData.duelWins = sync(GameData.duelWins);
		GameData.totalRecruited = sync(GameData.totalRecruited);
		// Slot 0 is skipped; the loop covers units 1 through unitCount-1.
		for(int i = 1; i < campaign.unitCount; i++)
		{
			Unit u = campaign.units[i];
			sync(u.attrs);
			sync(u.stats);
			sync(u.extraStats);
			sync(u.equipBonus);
			sync(u.cards);
			sync(u.skillLevels);
			sync(u.flags);
			sync(u.equipSlots);
			u.maxSlots = sync(u.maxSlots);
			u.capacity = sync(u.capacity);
			u.count = sync(u.count);
		}
		sync(campaign.panelInventory);
		sync(campaign.equipmentShop);
		sync(campaign.marketShop);
		sync(campaign.academyShop);
		sync(campaign.traderShop);
		campaign.stockCount = sync(campaign.stockCount);
		sync(campaign.stockIds);
		sync(campaign.stockAmounts);
		sync(campaign.missions);
		campaign.selectedCount = sync(campaign.selectedCount);
		sync(campaign.selectedIds);
		sync(campaign.eventManager.scriptDef);
		sync(campaign.eventManager.registers);
		campaign.funds = sync(campaign.funds);
		campaign.turnCount = sync(campaign.turnCount);
		// The player unit is stored as its attrs[0] and read back as an index into units; with no
		// player unit, 0 is written and loading selects units[0].
		campaign.playerUnit = campaign.units[sync(campaign.playerUnit == null ? 0 : campaign.playerUnit.attrs[0])];
		campaign.homeCity = sync(campaign.homeCity);
		game.playerFaction = sync(game.playerFaction);
		// Both saving and loading leave currentFaction set to the player's faction.
		game.currentFaction = game.playerFaction;
	}
}
