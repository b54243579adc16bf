import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A time-attack race alone; the lap-time difference against the best time flashes, and a
 * top-three time is recorded, with its money, and shown highlighted on the track page.
 */
public class TimeAttackTest
{
	static boolean Flash_on, Flash_off;

	@Test
	public void best_time_recorded_and_highlighted()
	{
		Game.start();
		Game.play(GameData.GAMEDATA_MODE_TIMEATT, 0, 0);
		Game.in(CarCanvas.STATE_INGAME, 5000);
		assertEquals(0, CarCanvas.MyOpponents.length);
		Game.drive(false, () -> Player.Lap == 1, 60000);
		assertTrue(Player.Tat_enable);
		assertTrue(Player.Tat_diff < 0);
		// Bit 256 of the timer switches the difference on and off; both phases must appear before
		// the display ends.
		Game.drive(false, () -> { Flash_on |= (Player.Tat_timer & 256) != 0; Flash_off |= Player.Tat_enable && (Player.Tat_timer & 256) == 0; return !Player.Tat_enable; }, 10000);
		assertTrue(Flash_on && Flash_off);
		Game.drive(false, () -> Player.Race_status == Player.PLAYER_STATUS_FINISHED, 120000);
		int time = CarCanvas.Global_time;
		assertEquals(0, Player.Place);
		// More than the track's first-place prize, so the record time added money.
		assertTrue(Player.Money > GameData.Track_moneys[0][0]);
		Game.in(CarCanvas.STATE_CHAR, 30000);
		assertEquals(GameData.get_string(GameData.Str_nexttrack), CarCanvas.Character_texts[0]);
		Game.press(Game.KEY_FIRE);
		// the track page, the new best time highlighted
		Game.in(CarCanvas.STATE_MENU, 5000);
		assertEquals(CarCanvas.MENU_CHOICE_TRACK, CarCanvas.Menu_page);
		assertEquals(0, CarCanvas.Score_position);
		// The new time takes slot 0 and the previous best moves down to slot 1.
		assertEquals(time, GameData.getrecord_score(0, 0));
		assertEquals(GameData.Track_scores[0][0], GameData.getrecord_score(0, 1));
		assertEquals(Player.Money, GameData.getrecord_money());
	}
}
