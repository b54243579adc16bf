/*
 * Starts and stops the game once so its statics are set up, then tests its classes by direct calls
 * and CarCanvas key flags, restoring the default record before each test; track checks load race1,
 * whose lap is 2400 road units.
 */
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the game rests on, on the game's classes once its MIDlet has started and stopped. */
public class RulesTest
{
	@BeforeClass
	public static void start_and_stop()
	{
		Game.start();
		Game.to_menu();
		Game.stop();
	}

	@Before
	public void fresh_records()
	{
		GameData.set_default_records(false, false, -1);
	}

	@Test
	public void records_per_mode_and_score_insertion()
	{
		assertEquals(57, GameData.Record_offset_score);
		assertEquals(249, GameData.Record_offset_end);
		GameData.setrecord_modesel(GameData.GAMEDATA_MODE_TIMEATT);
		GameData.setrecord_tracksel(2);
		GameData.setrecord_money(1234);
		// 1234 is 0x04D2, written high byte first into the four bytes at Record_offset_money + 4
		// that the time attack selection uses, so bytes 3 and 4 hold 0x04 and 0xD2.
		assertEquals(0x04, GameData.Recordtab[GameData.Record_offset_money + 4 + 2]);
		assertEquals((byte)0xD2, GameData.Recordtab[GameData.Record_offset_money + 4 + 3]);
		// times rank lowest first; slower than the three is slot 3, unplaced
		int[] seed = GameData.Track_scores[2];
		// seed[2] + 1 is slower than every seeded time, so it takes no slot.
		assertEquals(3, GameData.setrecord_score(seed[2] + 1, true));
		// seed[0] + 1 ranks right after seed[0]: the slots become seed[0], seed[0] + 1, seed[1],
		// and seed[2] drops out; 100 then pushes them all down one.
		assertEquals(1, GameData.setrecord_score(seed[0] + 1, true));
		assertEquals(0, GameData.setrecord_score(100, true));
		assertEquals(100, GameData.getrecord_score(2, 0));
		assertEquals(seed[0], GameData.getrecord_score(2, 1));
		assertEquals(seed[0] + 1, GameData.getrecord_score(2, 2));
		// the other mode keeps its own money, selection and empty slots
		GameData.setrecord_modesel(GameData.GAMEDATA_MODE_ARCADE);
		assertEquals(0, GameData.getrecord_money());
		assertEquals(0, GameData.getrecord_tracksel());
		// Arcade's selected track is 0, so these scores go to track 0 and leave track 2's arcade
		// slots at 0; 5000 fills the empty first slot.
		assertEquals(0, GameData.setrecord_score(5000, true));
		assertEquals(1, GameData.setrecord_score(6000, true));
		assertEquals(0, GameData.getrecord_score(2, 0));
	}

	@Test
	public void convert_time_both_forms()
	{
		assertEquals("--------", CarCanvas.convert_time(0, false, false));
		// Times count 1/1024 s, so n << 10 is n seconds: 66560 = 65 << 10, one minute and five
		// seconds.
		assertEquals("01'05\"000", CarCanvas.convert_time(66560, false, false));
		assertEquals("01'01'01", CarCanvas.convert_time(3661 << 10, false, true));
		assertEquals("-01\"500", CarCanvas.convert_time(-1536, true, false));
		// One unit short of 60 s is 1023/1024 s = 999.02 thousandths, shown as 999; from 60 s on
		// only >60 is printed.
		assertEquals("+59\"999", CarCanvas.convert_time((60 << 10) - 1, true, false));
		assertEquals(">60\"", CarCanvas.convert_time(60 << 10, true, false));
	}

	@Test
	public void manage_level_clamps_wraps_and_grid_max()
	{
		CarCanvas.resetKeys();
		CarCanvas.Key_up = true;
		// Up held: from 0 of 5 the level stays at 0, or wraps to 4 with the fourth argument set.
		assertEquals(0, CarCanvas.manage_level(false, (byte)0, 5, false, false));
		assertEquals(4, CarCanvas.manage_level(false, (byte)0, 5, true, false));
		CarCanvas.resetKeys();
		CarCanvas.Key_right = true;
		assertEquals(4, CarCanvas.manage_level(true, (byte)4, 5, false, false));
		assertEquals(0, CarCanvas.manage_level(true, (byte)4, 5, true, false));
		// two flags in a row of three: no move onto the empty cell
		assertEquals(1, CarCanvas.manage_level((byte)1, 3, 1, 2, true, true, false, false));
		CarCanvas.resetKeys();
		CarCanvas.Key_down = true;
		// Down moves one row of 3: 1 goes to 4, while 2 would reach 5, past the last of 5 items,
		// and stays.
		assertEquals(4, CarCanvas.manage_level((byte)1, 3, 2, 5, true, true, false, false));
		assertEquals(2, CarCanvas.manage_level((byte)2, 3, 2, 5, true, true, false, false));
		CarCanvas.resetKeys();
	}

	@Test
	public void track_read_blocks_reversed_and_items()
	{
		new Track(GameData.stream_read("race1"));
		Track.read(false);
		assertEquals(2, Track.Track_imgs.length);
		assertEquals(2, Track.Obsts_imgs.length);
		int n = Track.Blocks.length, total = 0;
		int[] angles = new int[n], slopes = new int[n];
		for (int k = 0; k < n; k++)
		{
			total += Track.Blocks[k].Length;
			// Length_absolute is the running total of Length up to this block, so the last block's
			// value is the lap length.
			assertEquals(total, Track.Blocks[k].Length_absolute);
			angles[k] = Track.Blocks[k].Angle;
			slopes[k] = Track.Blocks[k].Slope;
		}
		assertEquals(2400, total);
		int[] types = new int[5];
		for (int i = 0; i < Track.Items.length; i++) types[Track.Items[i].Type]++;
		assertEquals("[3, 3, 3, 3, 2]", java.util.Arrays.toString(types));
		assertFalse(Track.Items[Track.Items.length - 1].Alive);
		int even_block = Track.Items[0].Block;
		// odd track: the reversed layout and the second list
		GameData.setrecord_tracksel(1);
		Track.read(true);
		for (int k = 0; k < n; k++)
		{
			// On the odd track the angles are read back to front, while the slopes stay in block
			// order.
			assertEquals(angles[n - 1 - k], Track.Blocks[k].Angle);
			assertEquals(slopes[k], Track.Blocks[k].Slope);
		}
		assertEquals(even_block + 1, Track.Items[0].Block);
		// time attack: boosts and mines only
		GameData.setrecord_modesel(GameData.GAMEDATA_MODE_TIMEATT);
		GameData.setrecord_tracksel(0);
		Track.read(false);
		types = new int[5];
		for (int i = 0; i < Track.Items.length; i++) types[Track.Items[i].Type]++;
		assertEquals("[0, 3, 0, 3, 2]", java.util.Arrays.toString(types));
	}

	@Test
	public void compute_depth_wraps_within_a_lap()
	{
		new Track(GameData.stream_read("race1"));
		Track.read(false);
		// laps apart: brought back within one lap either way, unless the value is asked whole
		assertEquals(10, Opponent.compute_depth(0, 0, 10, 2, 0, 20, false));
		assertEquals(4810, Opponent.compute_depth(0, 0, 10, 2, 0, 20, true));
		assertEquals(-10, Opponent.compute_depth(1, 0, 10, 0, 0, 0, false));
		// Block 23 at 50 lies 2350 into the lap: a lap ahead gives 2400 + 2350 - 10 = 4740, less
		// one lap 2340, while the same two points within one lap keep -2340.
		assertEquals(2340, Opponent.compute_depth(0, 0, 10, 1, 23, 50, false));
		// within a lap the gap is kept as it is
		assertEquals(-2340, Opponent.compute_depth(0, 23, 50, 0, 0, 10, false));
	}

	@Test
	public void player_collides_with_each_item_type()
	{
		new Player(100, 100, 0, 0, 0, 7);
		assertTrue(Player.manage_collision(item(Opponent.OPPONENT_TYPE_GOLDAN, 0)));
		assertEquals(Player.PLAYER_MONEY_GOLDAN, Player.Money);
		Opponent boost = item(Opponent.OPPONENT_TYPE_BOOST, 0);
		assertTrue(Player.manage_collision(boost));
		assertEquals(1, boost.Lap);
		assertTrue(Player.manage_collision(item(Opponent.OPPONENT_TYPE_BOOST, 0)));
		assertEquals(Player.PLAYER_BOOST_MAXNUMBER, Player.Boost_nb);
		assertTrue(Player.manage_collision(item(Opponent.OPPONENT_TYPE_MISSILE, 0)));
		assertEquals(1, Player.Missile_nb);
		// a mine stops the car and takes money, never below 0
		Player.Speed_z = 80 << 8;
		assertTrue(Player.manage_collision(item(Opponent.OPPONENT_TYPE_MINE, 0)));
		assertEquals(0, Player.Speed_z);
		assertEquals(0, Player.Money);
		assertTrue(Player.On_mine);
		// the player's own missile, and a mine beside the car, touch nothing
		assertFalse(Player.manage_collision(item(Opponent.OPPONENT_TYPE_MISSILE_GO, 0)));
		assertFalse(Player.manage_collision(item(Opponent.OPPONENT_TYPE_MINE, 3)));
		// an opponent hit from behind stops the car
		Player.Speed_z = 80 << 8;
		assertTrue(Player.manage_collision(item(Opponent.OPPONENT_TYPE_OPPONENT, 0)));
		assertEquals(0, Player.Speed_z);
	}

	@Test
	public void championship_prize_adds_to_the_money_of_the_race()
	{
		new Track(GameData.stream_read("race1"));
		Track.read(false);
		new Player(100, 100, 0, 0, 0, 0);
		CarCanvas.MyOpponents = new Opponent[] { item(Opponent.OPPONENT_TYPE_OPPONENT, 0), item(Opponent.OPPONENT_TYPE_OPPONENT, 0) };
		Player.Money = Player.PLAYER_MONEY_GOLDAN;
		Player.Lap = 2;
		Player.Block = 0;
		Player.Block_old = 5;
		// On lap 2, going from block 5 back to block 0 crosses the line again and finishes the
		// race, so the prize Track_moneys[0][0] is added to the gold money already held.
		Player.compute_lap(0);
		assertEquals(Player.PLAYER_STATUS_FINISHED, Player.Race_status);
		assertEquals(Player.PLAYER_MONEY_GOLDAN + GameData.Track_moneys[0][0], Player.Money);
	}

	@Test
	public void banner_strips_draw_its_rows_in_turn()
	{
		Track track = new Track(GameData.stream_read("race1"));
		Track.BackBuffer = new ExImage(240, 61, true);
		// a banner of two rows, red above blue, drawn 150 lines high: three strips
		ExImage banner = new ExImage(4, 2, true);
		// Pixels 0 to 3 are the top row, opaque red, and 4 to 7 the bottom row, opaque blue.
		for (int i = 0; i < 8; i++) banner.Image_data[i] = i < 4 ? 0xFFFF0000 : 0xFF0000FF;
		GameData.Imgs[8] = banner;
		Image screen = Image.createImage(240, 320);
		track.draw_obstacles_special_banner(screen.getGraphics(), 1, 20, 120, 600, 300 * 768 / 150);
		int[] column = new int[150];
		screen.getRGB(column, 0, 1, 50, 100, 1, 150);
		// The column at x = 50 from y = 100 is read; alpha is forced opaque so only colour counts,
		// and each of the banner's 2 rows must fill 75 of the 150 lines.
		for (int y = 0; y < 150; y++) assertEquals("line " + y, y < 75 ? 0xFFFF0000 : 0xFF0000FF, column[y] | 0xFF000000);
	}

	/** An object on the player's line, at x road units, just reached from the front. */
	static Opponent item(int type, int x)
	{
		Opponent o = new Opponent(0, type, 0, 0, x, 0, 0, 0, true);
		o.Depth_player_old = 10;
		o.Depth_player = 3;
		return o;
	}

	@Test
	public void text_wraps_to_the_window_and_scrolls_within_it()
	{
		ExText text = new ExText();
		int font = GameData.Font_main.getHeight();
		// Lines are cut to 96 units (Width - 4), and the height holds 4 font lines plus 2.
		text.set_window(0, 0, 100, 4 * font + 2);
		text.update(null, "", "one two three four five six seven eight nine ten eleven twelve\n\nAVeryLongWordThatCannotFitInTheWindow");
		for (int i = 0; i < text.Lines_nb; i++) assertTrue(GameData.Font_main.stringWidth((String)text.Lines.elementAt(i)) <= 96);
		assertTrue(text.Lines.contains(""));
		assertEquals(4, text.Lines_nbdraw);
		assertTrue(text.Lines_nb > 5);
		// a title takes a line's room
		text.update(null, "Title", text.Text_last);
		// The title takes font + 2, so (4 × font + 2 - font - 2) / font = 3 lines remain.
		assertEquals(3, text.Lines_nbdraw);
		CarCanvas.resetKeys();
		CarCanvas.Key_down = true;
		// Each call of 1000 units outlasts the 128-unit wait, so every call scrolls one line; 20
		// calls reach the bottom, where Line_cur stops at Lines_nb - 3.
		for (int i = 0; i < 20; i++) text.manage(1000);
		assertEquals(text.Lines_nb - 3, text.Line_cur);
		CarCanvas.resetKeys();
		CarCanvas.Key_up = true;
		for (int i = 0; i < 20; i++) text.manage(1000);
		assertEquals(0, text.Line_cur);
		CarCanvas.resetKeys();
		text.update(null, "", "");
		// Even an empty text yields one line: cut_lines adds the empty substring once before its
		// loop ends.
		assertEquals(1, text.Lines_nb);
	}
}
