/*
 * Checks that Launcher.start reaches the title on the shipped assets and that the loaders read
 * them: city and hero tables, names, the font's glyphs, the utility texture, an image through the
 * asset manager, raw tables and the reward ad.
 */
package calvitec.com.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.grid.DataFile;
import app.grid.DialogRenderer;
import app.grid.FltTexture;
import app.grid.IntTable;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startReachesTheTitleOnTheShippedAssets()
	{
		Launcher.start();
		assertEquals(1, GameData.gameState);
		assertEquals(2, GameData.loadState);
		assertEquals(49, GameData.cities.length);
		assertEquals(300, GameData.heroTemplates.length);
		assertTrue(GameData.cityNames[2].length() > 0);
		assertTrue(DialogRenderer.font.getData().hasGlyph('城'));
		assertEquals(512, DialogRenderer.utilTexture.getWidth());
		assertNotNull(GameApp.activity.rewardAd);
		assertTrue(GameApp.activity.rewardReady);
	}

	@Test
	public void fltImageLoadsThroughTheAssetManager()
	{
		Launcher.start();
		// The unit image's path takes GameData.IMAGE_EXT, and the loader returns an FltTexture of
		// 24x32.
		Texture texture = DialogRenderer.loadTexture("/unit/1" + GameData.IMAGE_EXT);
		assertTrue(texture instanceof FltTexture);
		assertEquals(24, texture.getWidth());
		assertEquals(32, texture.getHeight());
	}

	@Test
	public void tablesReadTheShippedFormat()
	{
		Launcher.start();
		// readTable gives the file's three rows of four values, and returns null for a file that
		// does not exist.
		int[][] rows = DataFile.readTable("/db/Layout31.dat");
		assertEquals(3, rows.length);
		assertEquals(4, rows[0].length);
		assertEquals(390, rows[2][1]);
		IntTable table = new IntTable();
		// loadFromFile returns the rows read, 3, while rowCapacity keeps the 5 asked for.
		assertEquals(3, table.loadFromFile("db/Layout31.dat", 5));
		assertEquals(5, table.rowCapacity);
		assertEquals(360, table.data[1][2]);
		assertEquals(null, DataFile.readTable("/db/none.dat"));
	}
}
