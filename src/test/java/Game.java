import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: the MIDlet VoodooKart in MicroEmulator's headless mode, in this JVM (one a test
 * class: surefire forks each class, so each starts on an empty record store), played through the
 * canvas with the key codes that CarCanvas.checkKeys reads.
 */
public class Game
{
	public static final int KEY_OK = -7, KEY_CANCEL = -6, KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_FIRE = -5;
	public static final int KEY_BOOST = '8', KEY_MISSILE = '2', KEY_PAUSE = '#', KEY_CHEAT = '*';
	public static Throwable Error_game;  // what the game's threads threw

	public static void start()
	{
		// Exceptions on the game's threads are kept, so that until and drive fail at once rather
		// than time out.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { Error_game = e; e.printStackTrace(); });
		// The screen is 240 x 320.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "VoodooKart", "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF" });
		until(() -> CarCanvas.Canvas != null && CarCanvas.State == CarCanvas.STATE_LOGO, 10000);
	}

	/** Stops the game's thread, which ends the MIDlet: its statics stay, for direct calls. */
	public static void stop()
	{
		CarCanvas.Canvas.stop();
		until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof VoodooKart), 3000);
	}

	/** From the logo (after its sound probe) or any menu page to the main menu. */
	public static void to_menu()
	{
		until(() -> CarCanvas.State != CarCanvas.STATE_LOGO || CarCanvas.Sound_test == 0, 10000);
		// Cancel inside the menu, fire elsewhere, passes the logo, the intro and open pages, until
		// the main menu is shown and idle.
		until(() -> { if (CarCanvas.State == CarCanvas.STATE_MENU && !CarCanvas.Menu_intro && CarCanvas.Menu_page == CarCanvas.MENU_CHOICE_MAIN && idle()) return true;
			press(CarCanvas.State == CarCanvas.STATE_MENU && !CarCanvas.Menu_intro ? KEY_CANCEL : KEY_FIRE); return false; }, 30000);
	}

	/** Waits for the state, set up. */
	public static void in(byte state, long ms)
	{
		until(() -> CarCanvas.State == state && idle(), ms);
	}

	public static boolean idle()
	{
		// Set up means State_cleanup is not STATE_NOCHANGE; in the menu the page transition must
		// also be over.
		return CarCanvas.State_cleanup != CarCanvas.STATE_NOCHANGE && (CarCanvas.State != CarCanvas.STATE_MENU || CarCanvas.Menu_transition_mode == CarCanvas.MENU_TRANSITION_NONE);
	}

	/** One press, held for a few frames, then the menu's transition waited out. */
	public static void press(int key)
	{
		CarCanvas.Canvas.keyPressed(key);
		sleep(120);
		CarCanvas.Canvas.keyReleased(key);
		until(Game::idle, 5000);
		sleep(60);
	}

	public static void keys(int... keys) { for (int k : keys) press(k); }

	/** Main menu, Play, the mode, the track and the ship: the race, or the encounter dialog before it. */
	public static void play(int mode, int track, int ship)
	{
		to_menu();
		press(KEY_FIRE);
		while (CarCanvas.Menu_level1 != mode) press(mode > CarCanvas.Menu_level1 ? KEY_DOWN : KEY_UP);
		press(KEY_FIRE);
		select(track);
		press(KEY_FIRE);
		select(ship);
		press(KEY_FIRE);
	}

	/** Left or right on the track and ship pages, each move waited out. */
	public static void select(int item)
	{
		// Ship_dir back at 0 means the move has ended; pressing before that could be lost.
		while (CarCanvas.Menu_level1 != item) { press(item > CarCanvas.Menu_level1 ? KEY_RIGHT : KEY_LEFT); until(() -> CarCanvas.Ship_dir == 0, 2000); }
	}

	/**
	 * Drives in the middle lane until done: boosts at once, and with aim, takes the lane of an
	 * opponent ahead and fires its missiles there.
	 */
	public static void drive(boolean aim, BooleanSupplier done, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		int held = 0;
		while (!done.getAsBoolean())
		{
			if (Error_game != null) fail("the game threw " + Error_game);
			if (System.currentTimeMillis() > end) fail("timed out: lap " + Player.Lap + ", block " + Player.Block + ", place " + Player.Place);
			int x = 0, key = 0;
			// Only while missiles remain: the first opponent between 60 and 160 ahead that has not
			// exploded gives the lane to aim at.
			for (int o = 0; aim && Player.Missile_nb != 0 && o < CarCanvas.MyOpponents.length; o++)
			{
				if (CarCanvas.MyOpponents[o].Depth_player > 60 && CarCanvas.MyOpponents[o].Depth_player < 160 && !CarCanvas.MyOpponents[o].Xplode) { x = CarCanvas.MyOpponents[o].X_prec; break; }
			}
			// Order of choice: nothing outside the race, boost first, fire when within 96 of the
			// target lane, else steer toward it. With no target x is 0, the middle lane.
			if (Player.Race_status != Player.PLAYER_STATUS_RACE) key = 0;
			else if (Player.Boost_nb != 0) key = KEY_BOOST;
			else if (x != 0 && Math.abs(Player.X_prec - x) < 96) key = KEY_MISSILE;
			else if (Player.X_prec > x + 96) key = KEY_LEFT;
			else if (Player.X_prec < x - 96) key = KEY_RIGHT;
			// A key stays pressed across loops and is released only when another is chosen.
			if (key != held) { if (held != 0) CarCanvas.Canvas.keyReleased(held); if (key != 0) CarCanvas.Canvas.keyPressed(key); held = key; }
			sleep(20);
		}
		// Let go at the end, so that the next step starts with no key held.
		if (held != 0) CarCanvas.Canvas.keyReleased(held);
	}

	public static void until(BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (Error_game != null) fail("the game threw " + Error_game);
			if (System.currentTimeMillis() > end) fail("timed out in state " + CarCanvas.State + ", page " + CarCanvas.Menu_page);
			sleep(20);
		}
	}

	public static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}
}
