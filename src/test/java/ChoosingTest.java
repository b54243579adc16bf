import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A locked track cannot be chosen; a locked ship is bought when the money covers its price, and cannot be chosen when it does not. */
public class ChoosingTest
{
	@Test
	public void locked_track_and_ship_purchase()
	{
		Game.start();
		Game.to_menu();
		Game.keys(Game.KEY_FIRE, Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_TRACK, CarCanvas.Menu_page);
		// Track 1 is locked, so fire keeps the track page.
		Game.select(1);
		Game.press(Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_TRACK, CarCanvas.Menu_page);
		Game.select(0);
		Game.press(Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_SHIP, CarCanvas.Menu_page);
		// too poor
		Game.select(1);
		// One short of the price.
		GameData.setrecord_money(GameData.Ship_money[1] - 1);
		Game.press(Game.KEY_FIRE);
		assertEquals(CarCanvas.MENU_CHOICE_SHIP, CarCanvas.Menu_page);
		assertEquals(0, GameData.getrecord_ship(1));
		// rich enough: bought, and on to the race's encounter
		GameData.setrecord_money(GameData.Ship_money[1] + 100);
		Game.press(Game.KEY_FIRE);
		Game.until(() -> CarCanvas.State == CarCanvas.STATE_CHAR, 5000);
		// What is left over the price: 100.
		assertEquals(100, GameData.getrecord_money());
		assertEquals(1, GameData.getrecord_ship(1));
		assertEquals(1, GameData.getrecord_shipsel());
	}
}
