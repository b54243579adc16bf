/*
 * From the main menu four Down presses and Fire open the quit dialog; Cancel returns to the main
 * menu, while OK ends the MIDlet and leaves CarCanvas.AnimationThread null.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

/** Quit from the main menu asks first; cancel goes back, OK ends the MIDlet. */
public class QuitTest
{
	@Test
	public void quit_dialog_cancel_then_ok()
	{
		Game.start();
		Game.to_menu();
		Game.keys(Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_QUIT, CarCanvas.Menu_page);
		Game.press(Game.KEY_CANCEL);
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		Game.keys(Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_FIRE);
		Game.press(Game.KEY_OK);
		Game.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof VoodooKart), 3000);
		assertEquals(null, CarCanvas.AnimationThread);
	}
}
