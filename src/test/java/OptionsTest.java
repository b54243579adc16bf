/*
 * Drives the Options page by key presses and checks the settings on CarCanvas and GameData: the
 * music level reaches a recording player, the language page switches every string to French, reset
 * clears progress but keeps settings, and cancelling back to the main menu writes the record
 * buffer to the store.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Music and effects volume, vibration, language (English and French switch every text),
 * reset (progress reset, settings kept); saved on leaving Options.
 */
public class OptionsTest
{
	@Test
	public void settings_language_reset_saved()
	{
		Game.start();
		Game.to_menu();
		assertEquals("Play", GameData.get_string(GameData.Str_menu_main)[0]);
		Game.keys(Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_OPTIONS, CarCanvas.Menu_page);
		Recorder theme = new Recorder();
		// The recording player takes entry 5 of GameData.Mids, so the volume the game sets on it
		// can be read back.
		GameData.Mids[5] = theme;
		Game.press(Game.KEY_RIGHT);
		assertEquals(3, CarCanvas.Music_on);
		// Music setting 3 reaches the player as a level of 75.
		assertEquals(75, theme.Level);
		Game.keys(Game.KEY_DOWN, Game.KEY_LEFT);
		assertEquals(1, CarCanvas.Sound_on);
		Game.keys(Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(false, CarCanvas.Vibra_on);
		// the flags page: French
		Game.keys(Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_LANG, CarCanvas.Menu_page);
		Game.keys(Game.KEY_RIGHT, Game.KEY_FIRE, Game.KEY_CANCEL);
		assertEquals(1, GameData.getrecord(GameData.Record_offset_language));
		assertEquals("Son", GameData.get_string(GameData.Str_menu_options)[0]);
		assertEquals("Jouer", GameData.get_string(GameData.Str_menu_main)[0]);
		// reset: the confirm dialog, then progress gone and settings kept
		GameData.setrecord_track(3, 1);
		// Progress is set directly so that the reset has something to clear.
		GameData.setrecord_money(999);
		Game.keys(Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_RESET, CarCanvas.Menu_page);
		Game.press(Game.KEY_OK);
		assertEquals(CarCanvas.MENU_CHOICE_OPTIONS, CarCanvas.Menu_page);
		assertEquals(0, GameData.getrecord_track(3));
		assertEquals(0, GameData.getrecord_money());
		assertEquals(1, GameData.getrecord(GameData.Record_offset_language));
		assertEquals(3, GameData.getrecord(GameData.Record_offset_music));
		// leaving Options saves
		Game.press(Game.KEY_CANCEL);
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		byte[] saved = null;
		// Record 1 is read straight from the store, opened without creating it, so the check sees
		// what was written.
		try { RecordStore store = RecordStore.openRecordStore(GameData.Record_name, false); saved = store.getRecord(1); store.closeRecordStore(); }
		catch (Exception e) { throw new AssertionError(e); }
		assertArrayEquals(GameData.Recordtab, saved);
		assertEquals(0, saved[GameData.Record_offset_vibra]);
		assertEquals(1, saved[GameData.Record_offset_sound]);
	}
}
