import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Progress and settings written to the record store are what the next start reads. */
public class PersistTest
{
	@Test
	public void saved_then_loaded_at_start()
	{
		Game.start();
		Game.to_menu();
		// progress through a ship purchase, settings through Options
		GameData.setrecord_money(GameData.Ship_money[1]);
		Game.play(GameData.GAMEDATA_MODE_ARCADE, 0, 1);
		Game.in(CarCanvas.STATE_CHAR, 5000);
		Game.press(Game.KEY_FIRE);
		Game.in(CarCanvas.STATE_INGAME, 5000);
		// Quitting the race keeps the purchase; the money went to the ship.
		Game.keys(Game.KEY_CANCEL, Game.KEY_DOWN, Game.KEY_OK);
		Game.in(CarCanvas.STATE_MENU, 5000);
		Game.to_menu();
		// In Options, left takes music from its default 2 down to 1.
		Game.keys(Game.KEY_DOWN, Game.KEY_FIRE, Game.KEY_LEFT, Game.KEY_CANCEL);
		// the next start reads the store into a new buffer
		GameData.Recordtab = null;
		GameData.loadRecord();
		assertEquals(1, GameData.getrecord(GameData.Record_offset_music));
		assertEquals(1, GameData.getrecord_ship(1));
		assertEquals(1, GameData.getrecord_shipsel());
		assertEquals(0, GameData.getrecord_money());
		// a record of another layout is not read: defaults instead, the first track open
		try { RecordStore store = RecordStore.openRecordStore(GameData.Record_name, false); store.setRecord(1, new byte[10], 0, 10); store.closeRecordStore(); }
		catch (Exception e) { throw new AssertionError(e); }
		GameData.Recordtab = null;
		GameData.loadRecord();
		assertEquals(1, GameData.getrecord_track(0));
		assertEquals(2, GameData.getrecord(GameData.Record_offset_music));
	}
}
