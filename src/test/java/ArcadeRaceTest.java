import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An arcade race on the first track, won with the fastest ship: the encounter dialog, the
 * race against seven opponents, the podium and the result dialog; the win unlocks the next
 * track, whose race has weather.
 */
public class ArcadeRaceTest
{
	/**
	 * Static so that the lambda passed to drive can set them.
	 */
	static boolean Boosted, Struck, Gold, Mine_alert, Missile_taken;

	@Test
	public void race_win_unlocks_next_track()
	{
		Game.start();
		Game.to_menu();
		// Exactly the price of ship 2, so that it can be bought.
		GameData.setrecord_money(GameData.Ship_money[2]);
		Game.play(GameData.GAMEDATA_MODE_ARCADE, 0, 2);
		// encounter
		Game.in(CarCanvas.STATE_CHAR, 5000);
		assertEquals(CarCanvas.CHARACTER_STATE_START, CarCanvas.Character_state);
		assertTrue(CarCanvas.Character_texts[0].length() > 0);
		Game.press(Game.KEY_FIRE);
		// countdown, then the race
		Game.in(CarCanvas.STATE_INGAME, 5000);
		assertEquals(7, CarCanvas.MyOpponents.length);
		// Places count from 0: 7 is last of eight, and 0 is first.
		assertEquals(7, Player.Place);
		// Global_time is negative during the countdown.
		assertTrue(CarCanvas.Global_time < 0);
		Game.until(() -> Player.Race_status == Player.PLAYER_STATUS_RACE && Player.Speed_z > 30 << 8, 8000);
		CarCanvas.Canvas.keyPressed(Game.KEY_FIRE);
		Game.until(() -> !Player.On_ground, 1000);
		CarCanvas.Canvas.keyReleased(Game.KEY_FIRE);
		Game.drive(true, () -> {
			Boosted |= Player.Boost_enable;
			Gold |= CarCanvas.Hud_message == CarCanvas.HUD_MSG_GOLDAN;
			Missile_taken |= CarCanvas.Hud_message == CarCanvas.HUD_MSG_MISSILE;
			Mine_alert |= CarCanvas.Hud_message == CarCanvas.HUD_MSG_MINE;
			for (int o = 0; o < CarCanvas.MyOpponents.length; o++) Struck |= CarCanvas.MyOpponents[o].Xplode;
			// Each check runs once per step of the drive loop, so a message shown briefly is still
			// caught.
			return Player.Race_status == Player.PLAYER_STATUS_FINISHED; }, 150000);
		assertTrue(Boosted && Gold && Missile_taken && Mine_alert && Struck);
		// The race ends with Lap 3.
		assertEquals(3, Player.Lap);
		assertEquals(0, Player.Place);
		// the prize on top of the money of the race, which never goes below 0
		assertTrue(Player.Money >= GameData.Track_moneys[0][0]);
		assertEquals(6, CarCanvas.Characters_win[0]);
		// podium, then the result dialog: the opponent lost, and a second page for the next track
		Game.in(CarCanvas.STATE_CHAR, 30000);
		assertEquals(CarCanvas.CHARACTER_STATE_LOSE, CarCanvas.Character_state);
		assertEquals(GameData.get_string(GameData.Str_nexttrack), CarCanvas.Character_texts[1]);
		assertEquals(1, GameData.getrecord_track(1));
		assertEquals(0, GameData.getrecord_place(0));
		assertEquals(Player.Money, GameData.getrecord_money());
		// the next track, odd, has rain
		Game.keys(Game.KEY_FIRE, Game.KEY_FIRE);
		Game.play(GameData.GAMEDATA_MODE_ARCADE, 1, 2);
		Game.in(CarCanvas.STATE_CHAR, 5000);
		Game.press(Game.KEY_FIRE);
		Game.in(CarCanvas.STATE_INGAME, 5000);
		assertEquals(Track.TRACK_WEATHER_RAIN, Track.Weather_type);
	}
}
