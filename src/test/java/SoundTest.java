import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The logo probes the players on a first start and stores the sound type; the menu plays Theme at the music volume, again once shown after hidden. */
public class SoundTest
{
	@Test
	public void probe_once_then_theme_at_music_volume()
	{
		Game.start();
		Game.to_menu();
		int type = GameData.getrecord(GameData.Record_offset_soundtype);
		assertTrue("sound type " + type, type >= CarCanvas.SOUND_TYPE_1 && type <= CarCanvas.SOUND_TYPE_3);
		// After probing only the Theme slot stays loaded; the probe's five sounds are released.
		for (int i = 0; i < 5; i++) assertNull(GameData.Mids[i]);
		Game.until(() -> GameData.Mids[5].getState() == Player.STARTED, 3000);
		// the menu's music: looped, at the music volume (kept by a recorder in the Theme's slot)
		Game.stop();
		Recorder theme = new Recorder();
		GameData.Mids[5] = theme;
		CarCanvas.initMenu();
		assertEquals(Player.STARTED, theme.State);
		// A loop count of -1 plays the Theme without end.
		assertEquals(-1, theme.Loop_count);
		// Volume is the setting times 25, so a setting of 2 gives 50.
		assertEquals(CarCanvas.Music_on * 25, theme.Level);
		// hidden, then shown again: the menu's music stops, then plays again
		CarCanvas.Canvas.hideNotify();
		assertEquals(Player.REALIZED, theme.State);
		CarCanvas.Canvas.showNotify();
		assertEquals(Player.STARTED, theme.State);
		// once a type is stored, the logo neither loads the probe's sounds nor probes again
		CarCanvas.initLogo();
		// Zero means no probe runs, and slot 0 stays empty after streaming.
		assertEquals(0, CarCanvas.Sound_test);
		GameData.stream_get();
		assertNull(GameData.Mids[0]);
	}
}
