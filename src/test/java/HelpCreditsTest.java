/*
 * Enters Help from the main menu, opens each of its three text pages, checks that each scrolls to
 * its last line and back to the first, then opens Credits, which must have more lines than fit.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Help (General, Arcade, Time attack) and Credits, scrolling text dialogs. */
public class HelpCreditsTest
{
	@Test
	public void help_pages_and_credits_scroll()
	{
		Game.start();
		Game.to_menu();
		Game.keys(Game.KEY_DOWN, Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_HELP, CarCanvas.Menu_page);
		byte[] pages = { CarCanvas.MENU_CHOICE_HELPGEN, CarCanvas.MENU_CHOICE_HELPARC, CarCanvas.MENU_CHOICE_HELPTAT };
		String[][] texts = { GameData.Str_help_gen, GameData.Str_help_arc, GameData.Str_help_tat };
		for (int p = 0; p < pages.length; p++)
		{
			while (CarCanvas.Menu_level1 != p) Game.press(Game.KEY_DOWN);
			Game.press(Game.KEY_FIRE);
			assertEquals(pages[p], CarCanvas.Menu_page);
			scrolls(GameData.get_string(texts[p]));
			Game.press(Game.KEY_CANCEL);
			assertEquals(CarCanvas.MENU_CHOICE_HELP, CarCanvas.Menu_page);
		}
		Game.keys(Game.KEY_CANCEL, Game.KEY_DOWN, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_CREDITS, CarCanvas.Menu_page);
		assertTrue(scrolls(GameData.get_string(GameData.Str_credits)) > 0);
	}

	/** Down to the last line and no further, then up to the first; how far it went. */
	static int scrolls(String text)
	{
		// Compared as references: ExText keeps the very String it last cut, so this waits until
		// the page's own text has been laid out.
		Game.until(() -> CarCanvas.MyText.Text_last == text, 2000);
		int last = CarCanvas.MyText.Lines_nb - CarCanvas.MyText.Lines_nbdraw;
		assertEquals(0, CarCanvas.MyText.Line_cur);
		// One press more than there are lines to scroll: Line_cur must still stop at last.
		for (int i = 0; i <= last; i++) Game.press(Game.KEY_DOWN);
		assertEquals(last, CarCanvas.MyText.Line_cur);
		while (CarCanvas.MyText.Line_cur > 0) Game.press(Game.KEY_UP);
		return last;
	}
}
