import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The company logo, the intro, the main menu; a fresh store gets defaults, its language from the locale. */
public class StartTest
{
	@Test
	public void logo_intro_menu_and_default_records() throws Exception
	{
		// Set before start, since a fresh store takes its language from this locale.
		System.setProperty("microedition.locale", "fr-FR");
		Game.start();
		Game.until(() -> CarCanvas.Company != null, 5000);
		assertEquals(CarCanvas.STATE_LOGO, CarCanvas.State);
		// no key: the logo gives way to the intro, the intro to the main menu
		Game.until(() -> CarCanvas.State == CarCanvas.STATE_MENU && CarCanvas.Menu_intro && GameData.Imgs[37] != null, 12000);
		Game.until(() -> !CarCanvas.Menu_intro, 12000);
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		assertEquals(5, GameData.get_string(GameData.Str_menu_main).length);
		// defaults, French from the locale
		assertEquals(1, GameData.getrecord(GameData.Record_offset_language));
		assertEquals("Jouer", GameData.get_string(GameData.Str_menu_main)[0]);
		assertEquals(2, GameData.getrecord(GameData.Record_offset_music));
		assertEquals(2, GameData.getrecord(GameData.Record_offset_sound));
		assertEquals(1, GameData.getrecord(GameData.Record_offset_vibra));
		// Only the first track and the first ship start unlocked.
		assertEquals(1, GameData.getrecord_track(0));
		assertEquals(0, GameData.getrecord_track(1));
		assertEquals(1, GameData.getrecord_ship(0));
		assertEquals(0, GameData.getrecord_ship(1));
		assertEquals(0, GameData.getrecord_money());
		RecordStore store = RecordStore.openRecordStore(GameData.Record_name, false);
		// Record 1 holds the whole table, so the defaults are written to the store, not only kept
		// in memory.
		assertArrayEquals(GameData.Recordtab, store.getRecord(1));
		store.closeRecordStore();
	}
}
