/*
 * Presses * once from the main menu and checks, for every mode, that all tracks and all ships are
 * open; a second press leaves one track open and ship 2 locked again.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The * key unlocks every track and ship, and locks them again. */
public class CheatTest
{
	@Test
	public void star_toggles_unlock()
	{
		Game.start();
		Game.to_menu();
		Game.press(Game.KEY_CHEAT);
		for (int m = 0; m < GameData.GAMEDATA_MODES_NUMBER; m++)
		{
			GameData.setrecord_modesel(m);
			assertEquals(GameData.GAMEDATA_TRACKS_NUMBER, GameData.get_tracksunlocked());
			for (int s = 0; s < GameData.GAMEDATA_SHIPS_NUMBER; s++) assertEquals(1, GameData.getrecord_ship(s));
		}
		Game.press(Game.KEY_CHEAT);
		assertEquals(1, GameData.get_tracksunlocked());
		assertEquals(0, GameData.getrecord_ship(2));
	}
}
