/*
 * Starts a time attack race, checks that pausing with # holds Global_time still and that resuming
 * moves it on, then opens the quit dialog once for Restart and once for Quit.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pause with #, and the in-race quit dialog on the left softkey: Restart or Quit. */
public class PauseQuitTest
{
	@Test
	public void pause_restart_and_quit()
	{
		Game.start();
		Game.play(GameData.GAMEDATA_MODE_TIMEATT, 0, 0);
		Game.in(CarCanvas.STATE_INGAME, 5000);
		Game.until(() -> Player.Race_status == Player.PLAYER_STATUS_RACE, 5000);
		Game.press(Game.KEY_PAUSE);
		assertTrue(CarCanvas.Pause);
		int time = CarCanvas.Global_time;
		Game.sleep(300);
		assertEquals(time, CarCanvas.Global_time);
		Game.press(Game.KEY_PAUSE);
		Game.until(() -> CarCanvas.Global_time > time, 1000);
		// quit dialog: Restart
		Game.press(Game.KEY_CANCEL);
		assertTrue(CarCanvas.Quit);
		assertEquals(CarCanvas.MENU_QUIT_RESTART, CarCanvas.Menu_level1);
		Game.press(Game.KEY_OK);
		// A negative Global_time marks the countdown before the start, so this waits until the
		// restarted race is set up anew.
		Game.until(() -> CarCanvas.State_cleanup != CarCanvas.STATE_NOCHANGE && CarCanvas.Global_time < 0, 3000);
		assertEquals(CarCanvas.STATE_INGAME, CarCanvas.State);
		// quit dialog: Quit
		Game.keys(Game.KEY_CANCEL, Game.KEY_DOWN);
		assertEquals(CarCanvas.MENU_QUIT_QUIT, CarCanvas.Menu_level1);
		Game.press(Game.KEY_OK);
		Game.until(() -> CarCanvas.State == CarCanvas.STATE_MENU, 3000);
	}
}
