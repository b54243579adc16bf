/*
 * Runs the game's main loop on a full-screen canvas: a thread started by start() measures a
 * clamped time step, calls tick() to advance the current screen, then repaints and sleeps so each
 * frame lasts at least 32 ms. Screens form a small state machine (logo, menu, in-game, character,
 * win, lose) in which tick() lazily calls initState on entry, dispatches to a per-state tick that
 * returns the next state, and calls closeState before switching; paint() dispatches to the
 * matching per-state paint. Almost all data sits in static fields shared between the loop thread
 * and the key and visibility callbacks: key flags, timers in 1/1024-second units, menu cursors,
 * and sound players held in GameData.Mids. Sound helpers prefetch, start, stop and close those
 * players, and a startup probe records which sound type the device handles. Drawing helpers center
 * text, dialogs, tiled frames and menu transitions inside a game area clamped to 240 by 320 and
 * centered on the screen.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The single instance stores itself in the static Canvas field, so every static helper below
 * repaints through that reference and needs the constructor to have run first; the PlayerListener
 * callback is empty.
 */
public class CarCanvas extends GameCanvas implements Runnable, PlayerListener {
	/*
	 *  constants
	 */
	// softkeys
	public static final byte SOFTKEYS_OK						= 0;
	/**
	 * OK, CANCEL and BACK double as frame indexes into the softkey image, which softkey_draw
	 * splits into three equal-width frames.
	 */
	public static final byte SOFTKEYS_CANCEL					= 1;
	public static final byte SOFTKEYS_BACK						= 2;
	/**
	 * Arguments for softkey_set; each SET value turns on a fixed combination of the three softkey
	 * flags, and NONE (or any unlisted value) leaves them all off.
	 */
	public static final byte SOFTKEYS_SET_NONE					= 0;
	public static final byte SOFTKEYS_SET_OK					= 1;
	public static final byte SOFTKEYS_SET_CANCEL				= 2;
	public static final byte SOFTKEYS_SET_BACK					= 3;
	public static final byte SOFTKEYS_SET_OKCANCEL				= 4;
	public static final byte SOFTKEYS_SET_OKBACK				= 5;
	// loading
	public static final byte LOADING_NONE						= 0;
	/**
	 * Phases read by paint: INIT draws only the loading text, EXIT draws nothing, NONE paints the
	 * current state; initState moves through INIT, EXIT and NONE in that order.
	 */
	public static final byte LOADING_INIT						= 1;
	public static final byte LOADING_EXIT						= 2;
	// state
	public static final byte STATE_NOCHANGE						= 0;
	/**
	 * STATE_NOCHANGE (0) has two roles: per-state tick methods return it to stay put, and
	 * State_cleanup holds it while the current State has not been initialized yet.
	 */
	public static final byte STATE_LOGO							= 1;
	public static final byte STATE_MENU							= 2;
	public static final byte STATE_INGAME						= 3;
	public static final byte STATE_LOSE							= 4;
	public static final byte STATE_WIN							= 5;
	public static final byte STATE_CHAR							= 6;
	public static final byte STATE_QUIT							= 7;
	// menu
	public static final byte MENU_CHOICE_MAIN					= 0;
	public static final byte MENU_CHOICE_MODE					= 1;
	public static final byte MENU_CHOICE_OPTIONS				= 2;
	public static final byte MENU_CHOICE_HELP					= 3;
	public static final byte MENU_CHOICE_CREDITS				= 4;
	public static final byte MENU_CHOICE_QUIT					= 5;
	public static final byte MENU_CHOICE_LANG					= 6;
	public static final byte MENU_CHOICE_RESET					= 7;
	public static final byte MENU_CHOICE_HELPGEN				= 8;
	public static final byte MENU_CHOICE_HELPARC				= 9;
	public static final byte MENU_CHOICE_HELPTAT				= 10;
	public static final byte MENU_CHOICE_TRACK					= 11;
	public static final byte MENU_CHOICE_SHIP					= 12;
	/**
	 * Rows of the options page, in the order draw_menu_options draws them and tickMenu_nochange
	 * switches on them.
	 */
	public static final byte MENUSUB_CHOICE_MUSIC				= 0;
	public static final byte MENUSUB_CHOICE_SOUND				= 1;
	public static final byte MENUSUB_CHOICE_VIBRA				= 2;
	public static final byte MENUSUB_CHOICE_LANG				= 3;
	public static final byte MENUSUB_CHOICE_RESET				= 4;
	/**
	 * Rows of the in-game quit dialog: tickInGame returns STATE_INGAME (a restart) for row 0 and
	 * STATE_MENU for any other row.
	 */
	public static final byte MENU_QUIT_RESTART					= 0;
	public static final byte MENU_QUIT_QUIT						= 1;
	/**
	 * A menu transition runs START, then UP, CHANGE, DOWN and back to NONE; manage_transition_1
	 * replaces START with UP at once and advances one phase each time MENU_TRANSITION_TIME
	 * elapses.
	 */
	public static final byte MENU_TRANSITION_NONE				= 0;
	public static final byte MENU_TRANSITION_START				= 1;
	public static final byte MENU_TRANSITION_UP					= 2;
	public static final byte MENU_TRANSITION_CHANGE				= 3;
	public static final byte MENU_TRANSITION_DOWN				= 4;
	public static final byte MENU_TRANSITION_1					= 0;
	/**
	 * Measured in Step_time units of 1/1024 s, so 0x100 = 256 units is about 250 ms per transition
	 * phase and per carousel slide.
	 */
	public static final int MENU_TRANSITION_TIME				= 0x100;
	// sound
	public static final byte SOUND_TYPE_0						= 0;
	public static final byte SOUND_TYPE_1						= 1;
	public static final byte SOUND_TYPE_2						= 2;
	public static final byte SOUND_TYPE_3						= 3;
	// hud
	public static final byte HUD_MSG_3							= 0;
	public static final byte HUD_MSG_2							= 1;
	public static final byte HUD_MSG_1							= 2;
	public static final byte HUD_MSG_GO							= 3;
	public static final byte HUD_MSG_NEXTLAP					= 4;
	public static final byte HUD_MSG_FINISHED					= 5;
	public static final byte HUD_MSG_BOOST						= 6;
	public static final byte HUD_MSG_MISSILE					= 7;
	public static final byte HUD_MSG_GOLDAN						= 8;
	public static final byte HUD_MSG_MINE						= 9;
	public static final byte HUD_FIRE_NONE						= 0;
	public static final byte HUD_FIRE_DOWN						= 1;
	public static final byte HUD_FIRE_UP						= 2;
	// characters
	public static final byte CHARACTER_MAX						= 6;
	public static final byte CHARACTER_0						= 0;
	public static final byte CHARACTER_1						= 1;
	public static final byte CHARACTER_2						= 2;
	public static final byte CHARACTER_3						= 3;
	public static final byte CHARACTER_4						= 4;
	public static final byte CHARACTER_5						= 5;
	/**
	 * Character_state picks the row of character texts and decides whether the character screen
	 * leads into a race (START) or back to the menu.
	 */
	public static final byte CHARACTER_STATE_START				= 0;
	public static final byte CHARACTER_STATE_WIN				= 1;
	public static final byte CHARACTER_STATE_LOSE				= 2;
	// podium
	public static final int PODIUM_TIME_1						= 0x800;
	public static final int PODIUM_TIME_2						= 0x990;
	public static final int PODIUM_TIME_3						= 0x1990;
	public static final int PODIUM_TIME_4						= 0x4000;
	public static final int PODIUM_TIME_5						= 0x45DC;
	
	/*
	 *  declarations
	 */
	public static VoodooKart Midlet;
	/**
	 * Static self-reference set by the constructor; initState, tickMenu_nochange and the loop use
	 * it to repaint or stop the canvas.
	 */
	public static CarCanvas Canvas;
	// thread
	public static Thread AnimationThread							= null;
	// keys
	public static boolean Key_pressed, Key_up, Key_down, Key_left, Key_right, Key_sel, Key_menu_sel, Key_menu_cancel, Key_menu_up, Key_menu_down, Key_sound, Key_cheat, Key_pause;
	/**
	 * Key flags are written by keyPressed and keyReleased and read by tick on the loop thread;
	 * since keyPressed clears all flags first, only the flags of the most recent key are ever set,
	 * though one key can set several.
	 */
	public static boolean Key_0, Key_1, Key_2, Key_3, Key_4, Key_5, Key_6, Key_7, Key_8, Key_9;
	// timers
	public static long Timer;
	/**
	 * Time spent in the current state in 1/1024-second units, raised by Step_time each tick and
	 * zeroed by initState and by several menu changes.
	 */
	public static long Timer_state;
	/**
	 * Countdown in Step_time units after which tick_sound stops a clip started by play_sound_2.
	 */
	public static long Timer_sound;
	public static long Timer_sounderr;
	/**
	 * Milliseconds measured by test_sound for its restart probes; Timer_sound1 is -1 when a player
	 * was not in a playable state.
	 */
	public static long Timer_sound1;
	public static long Timer_sound2;
	/**
	 * Step_time is the last frame length in 1/1024 s, clamped to 32..127; Global_time uses the
	 * same unit and starts at -3072 in initInGame, so the pre-race countdown runs through negative
	 * values.
	 */
	public static int Step_time, Global_time;

	// display infos
	public static int Screen_width, Screen_height;
	/**
	 * Game area clamped to the screen and centered on it; all state drawing clips to this
	 * rectangle.
	 */
	public static int Game_startx, Game_starty, Game_width, Game_height, Game_midx, Game_midy;
	// misc game info
	public static boolean Quit, Pause, Focus_lost;
	public static byte Loading;
	/**
	 * Set by hideNotify and showNotify so the next paint first clears the whole screen to black.
	 */
	public static boolean Is_notify = false;
	
	public static String Version;
	/**
	 * Softkey_invert swaps the left and right softkey positions and dialog labels; the three
	 * softkey flags are set by softkey_set and read by softkey_draw.
	 */
	public static boolean Softkey_invert, Softkey_ok, Softkey_cancel, Softkey_back;

	// sound
	public static boolean Sound_enable, Vibra_enable, Vibra_on;
	/**
	 * Sound_index is the player currently in use, or -1 after stop_sound; Sound_bank is set to 1
	 * by test_sound when seeking works.
	 */
	public static int Sound_index, Sound_bank;
	/**
	 * Music_on and Sound_on are volume steps that index Str_percent and become level volume * 25
	 * in volume_sound, so step 4 gives level 100.
	 */
	public static byte Music_on, Sound_on, Sound_test;
	
	// lang
	public static int Flags_width_max_nb, Flags_width_nb, Flags_height_nb, Flags_width, Flags_height, Flags_space_width, Flags_space_height, Flags_movey, Flags_speed;
	
	// cheats
	public static boolean Cheat_code = false;

	// debug
	public static long Timer_frames;
	public static int Frames;
	public static int Frames_nb;
	
	/*
	 *  objects
	 */
	public static ExText MyText;
	/**
	 * State_next holds the value returned by the per-state tick; State_cleanup is STATE_NOCHANGE
	 * until initState has run for State, after which tick sets it to a nonzero value.
	 */
	public static byte State, State_next, State_cleanup;
	// main
	public static ExImage Company, Publisher, Softkeys;
	// menu
	public static byte Menu_page, Menu_level1, Menu_level2;
	/**
	 * Menu_movey is an 8.8 fixed-point scroll offset shared by the scrolling background and the
	 * podium bob; Menu_speed is its rate in pixels per 1024 units.
	 */
	public static int Menu_movex, Menu_movey, Menu_speed, Menu_transition_mode, Menu_transition_type, Menu_transition_time;
	public static boolean Menu_intro, Menu_transition_sel;
	// ingame
	public static Track MyTrack;
	public static Player MyPlayer;
	/**
	 * Empty array outside arcade mode, so loops over opponents simply do nothing there.
	 */
	public static Opponent MyOpponents[];
	// hud
	public static int Hud_timer, Hud_time, Hud_message, Hud_firey;
	public static ExImage Hud_backs;
	/**
	 * Glyph order of the bitmap HUD font: the drawString overload with an image finds each
	 * character's index here, and characters not listed leave a blank glyph-width gap.
	 */
	public static String Hud_font_alpha = "0123456789/'\"G_$x+-<>";
	// character
	public static int Character_index, Character_state, Character_imgs[], Characters_win[] = new int[]{0,0,0};
	public static String Character_texts[];
	// win
	public static boolean Finished;
	/**
	 * Position of a newly set best time on the track's score list, or 3 for none; a value below 3
	 * makes initMenu reopen the track page.
	 */
	public static byte Score_position;
	public static int Arrow_movex, Arrow_speed;
	/**
	 * Ship_dir is the carousel slide direction (-1, 0 or 1) and Ship_timer its elapsed time,
	 * shared by the track and ship pages.
	 */
	public static int Ship_dir, Ship_timer;
	

	/**
	 * functions
	 */
	protected final void hideNotify()
	{
		// Clearing sound here and setting Focus_lost makes tick ignore frames until the user
		// presses select after the canvas returns.
		Focus_lost = true;
		Is_notify = true;
		stop_sound();
	}

	/**
	 * Menu music is restarted on return, and a running race is paused unless the quit dialog is
	 * already open.
	 */
	protected final void showNotify()
	{
		Focus_lost = false;
		Is_notify = true;
		// music
		if (State == STATE_MENU && Music_on != 0) { play_sound_1(5, true); }
		// pause
		if (State == STATE_INGAME && !Quit) { Pause = true; }
	}

	/**
	 * Clamps the requested size to the screen and centers it; for a 360x640 screen and a 240x320
	 * request, the area starts at (60,160) with midpoint (180,320), while a 176x208 screen gets
	 * the whole screen.
	 */
	public static void update_gamesize(int width, int height)
	{
		if (width > Screen_width) { width = Screen_width; }
		if (height > Screen_height) { height = Screen_height; }
		Game_width = width;
		Game_height = height;
		Game_startx = (Screen_width - Game_width) >> 1;
		Game_starty = (Screen_height - Game_height) >> 1;
		Game_midx = Game_startx + (Game_width >> 1);
		Game_midy = Game_starty + (Game_height >> 1);
	}

	/**
	 * The requested game size is fixed at 240x320, so only the screen size changes the result.
	 */
	public static void set_gamesize(int width, int height)
	{
		Screen_width = width;
		Screen_height = height;
		update_gamesize(240, 320);
	}
	
	/**
	 * Keeps the game area centered when the platform reports a new canvas size.
	 */
	protected void sizeChanged(int width, int height)
	{
		set_gamesize(width, height);
	}


	/**
	 * Order matters: the game size is set before anything draws, and records are loaded before the
	 * music, sound and vibration settings are read from them.
	 */
	public CarCanvas(VoodooKart midlet)
	{
		super(false);
		setFullScreenMode(true);

		// objects
		Midlet = midlet; Canvas = this;
		// timers
		Timer = System.currentTimeMillis();
		// version
		Version = "Ver. " + midlet.getAppProperty("MIDlet-Version");

		// display infos
		Softkey_invert = false;
		set_gamesize(getWidth(), getHeight());

		// test records
		GameData.loadRecord();
		// A stored language index outside the language list is clamped to the last language, for
		// example 7 becomes 4 with five languages, and the fixed record is saved.
		if (GameData.getrecord(GameData.Record_offset_language) >= GameData.Str_language.length) { GameData.setrecord(GameData.Str_language.length - 1, GameData.Record_offset_language); }
		GameData.saveRecord();
		
		// sound
		Sound_enable = true;
		Music_on = GameData.getrecord(GameData.Record_offset_music);
		Sound_on = GameData.getrecord(GameData.Record_offset_sound);
		// vibra
		Vibra_enable = true;
		Vibra_on = (GameData.getrecord(GameData.Record_offset_vibra) != 0);

		// state
		State = STATE_LOGO;	State_cleanup = STATE_NOCHANGE;
		
		// objects
		MyText = new ExText();		
		// softkeys
		Softkeys = new ExImage("/SoftKeys.png");
		
		// 3 means no fresh best time, so initMenu opens on the main page.
		Score_position = 3;
	}

	/**
	 * Each call makes a new thread; run keeps looping while AnimationThread is non-null.
	 */
	public void start()
	{
		Focus_lost = false;
		AnimationThread = new Thread(this);
		AnimationThread.start();
	}

	/**
	 * Clearing AnimationThread ends run after the current frame, and run then calls destroyApp.
	 */
	public void stop() { AnimationThread = null; stop_sound(); }

	/**
	 * Each frame computes Step_time, ticks the game, repaints synchronously through
	 * serviceRepaints, and sleeps the rest of 32 ms if the frame finished early.
	 */
	public void run() 
	{
		int wait_min = 32;
		while (AnimationThread != null) {
			// time step
			long wait_time = System.currentTimeMillis();
			// The minus binds before the shift, so this is elapsed milliseconds times 1024 divided
			// by 1000; a 50 ms frame gives 51200 / 1000 = 51 units.
			Step_time = (int)(wait_time - Timer << 10) / 1000;
			// Capping at 127 (about 124 ms) keeps long stalls, such as the first frame after
			// construction, from making huge jumps; the floor matches the 32 ms minimum frame.
			if (Step_time > 127)	{ Step_time = 127; }
			if (Step_time < wait_min) { Step_time = wait_min; }
			Timer = wait_time;

			tick();
			Canvas.repaint(0,0,getWidth(),getHeight());
			Canvas.serviceRepaints();
			
			// elapsed time of the frame
			wait_time = System.currentTimeMillis() - Timer;
			// Only the remainder up to 32 ms is slept, so a 20 ms frame sleeps 12 ms and a slow
			// frame does not sleep.
			if (wait_time < wait_min)	{ try { Thread.sleep(wait_min - wait_time); } catch (InterruptedException ie) {} }
			Thread.yield();
		}
		// Reached only after stop() clears AnimationThread.
		Midlet.destroyApp(true);
	}

	/**
	 * Listed raw key codes are matched first, and only unmatched codes go through getGameAction,
	 * so a digit key never also triggers its game action.
	 */
	public void checkKeys(int keycode, boolean pressed)
	{
		Key_pressed = pressed;
		switch(keycode)
		{
		// Raw codes -7 and -6 drive the select and cancel flags used by the menus and the quit
		// dialog.
		case -7 :		Key_sel = pressed; Key_menu_sel = pressed; break;
		case -6 :		Key_menu_cancel = pressed; break;
		case 1 :		Key_menu_up = pressed; break;
		case 6 :		Key_menu_down = pressed; break;
		case KEY_POUND:	Key_pause = pressed; break;
		case KEY_STAR :	Key_cheat = pressed; break;
		case KEY_NUM0:	Key_0 = pressed; break;
		case KEY_NUM1 :	Key_1 = pressed; break;
		// Digits 2, 4, 6 and 8 also steer, and 5 also selects, so numeric keypads work without
		// game-action mapping.
		case KEY_NUM2 :	Key_2 = pressed; Key_up = pressed; break;
		case KEY_NUM3:	Key_3 = pressed; break;
		case KEY_NUM4 :	Key_4 = pressed; Key_left = pressed; break;
		case KEY_NUM5 :	Key_5 = pressed; Key_sel = pressed; Key_menu_sel = pressed; break;
		case KEY_NUM6 :	Key_6 = pressed; Key_right = pressed; break;
		case KEY_NUM7:	Key_7 = pressed; break;
		case KEY_NUM8 :	Key_8 = pressed; Key_down = pressed; break;
		case KEY_NUM9:	Key_9 = pressed; break;
		default :
			switch(getGameAction(keycode))
			{
			case UP :		Key_up = pressed; break;
			case LEFT :		Key_left = pressed; break;
			case RIGHT :	Key_right = pressed; break;
			case DOWN :		Key_down = pressed; break;
			case FIRE :		Key_sel = pressed; Key_menu_sel = pressed; break;
			case GAME_A :	Key_sound = pressed; break;
			default :		break;
			}
		}
	}

	/**
	 * Clearing first means only the newest key's flags are set, even if another key is still held.
	 */
	protected void keyPressed(int keycode)
	{
		resetKeys();
		checkKeys(keycode, true);
	}
	
	/**
	 * Any release clears every flag, whichever key was released.
	 */
	protected void keyReleased(int keycode)
	{
		resetKeys();		
	}
	
	/**
	 * The loop also calls this after consuming input (initState, tickMenu, tickCharacter) so one
	 * press acts only once.
	 */
	public static void resetKeys()
	{
		Key_pressed = Key_up = Key_down = Key_left = Key_right = Key_sel = Key_menu_sel = Key_menu_cancel = Key_menu_up = Key_menu_down = Key_sound = Key_pause = Key_cheat = false;
		Key_0 = Key_1 = Key_2 = Key_3 = Key_4 = Key_5 = Key_6 = Key_7 = Key_8 = Key_9 = false;
	}

	/**
	 * All flags are cleared first, so each call fully replaces the previous softkey set.
	 */
	public static void softkey_set(int type)
	{
		Softkey_ok = Softkey_cancel = Softkey_back = false;
		switch (type)
		{
		case SOFTKEYS_SET_OK:	Softkey_ok = true; break;
		case SOFTKEYS_SET_CANCEL: Softkey_cancel = true; break;
		case SOFTKEYS_SET_BACK:	Softkey_back = true; break;
		case SOFTKEYS_SET_OKCANCEL:	Softkey_ok = Softkey_cancel = true; break;
		case SOFTKEYS_SET_OKBACK:	Softkey_ok = Softkey_back = true; break;
		}
	}

	/**
	 * The softkey image holds three equal frames; with a 90-pixel-wide image each frame is 30
	 * pixels and OK, CANCEL and BACK start at x 0, 30 and 60.
	 */
	public static void softkey_draw(Graphics g)
	{
		int width = Softkeys.Width / 3;
		short height = Softkeys.Height;
		int start_x1 = Game_startx + 1;
		int start_x2 = Game_startx + Game_width - 1 - width;
		int start_y = Game_starty + Game_height - 1 - height;
		// OK sits on the right and cancel or back on the left, and Softkey_invert swaps the sides.
		if (Softkey_ok)
		{
			if (Softkey_invert == false)	{ Softkeys.draw(g, SOFTKEYS_OK * width, 0, start_x2, start_y, width, Softkeys.Height, 0, false); }
			else							{ Softkeys.draw(g, SOFTKEYS_OK * width, 0, start_x1, start_y, width, Softkeys.Height, 0, false); }
		}
		if (Softkey_cancel)
		{
			if (Softkey_invert)				{ Softkeys.draw(g, SOFTKEYS_CANCEL * width, 0, start_x2, start_y, width, Softkeys.Height, 0, false); }
			else							{ Softkeys.draw(g, SOFTKEYS_CANCEL * width, 0, start_x1, start_y, width, Softkeys.Height, 0, false); }
		}
		if (Softkey_back)
		{
			if (Softkey_invert)				{ Softkeys.draw(g, SOFTKEYS_BACK * width, 0, start_x2, start_y, width, Softkeys.Height, 0, false); }
			else							{ Softkeys.draw(g, SOFTKEYS_BACK * width, 0, start_x1, start_y, width, Softkeys.Height, 0, false); }
		}
	}

	/**
	 * Loading is set to INIT and repainted synchronously so the loading text shows while the
	 * state's resources load, then EXIT repaints nothing before normal painting resumes.
	 */
	public static void initState(int state)
	{
		Loading = LOADING_INIT;
		Canvas.repaint(0,0,Screen_width,Screen_height);
		Canvas.serviceRepaints();
		switch(state)
		{
		case STATE_LOGO:	initLogo(); break;
		case STATE_MENU:	initMenu(); break;
		case STATE_INGAME:	initInGame(); break;
		case STATE_LOSE:	initLose(); break;
		case STATE_WIN:		initWin(); break;
		case STATE_CHAR:	initCharacter(); break;
		}
		Loading = LOADING_EXIT;
		Canvas.repaint(0,0,Screen_width,Screen_height);
		Canvas.serviceRepaints();
		// Keys pressed during loading and time spent loading are discarded so the new state starts
		// from a clean input and a zero Timer_state.
		resetKeys();
		Timer_state = 0;
		Loading = LOADING_NONE;
	}
	
	/**
	 * Releases the resources of the state being left; tick calls it before switching State.
	 */
	public static void closeState(int state)
	{
		switch(state)
		{
		case STATE_LOGO:	closeLogo(); break;
		case STATE_MENU:	closeMenu(); break;
		case STATE_INGAME:	closeInGame(); break;
		case STATE_LOSE:	closeLose(); break;
		case STATE_WIN:		closeWin(); break;
		case STATE_CHAR:	closeCharacter(); break;
		}
	}

	/**
	 * Per-state paint runs only after Loading returns to NONE and after the state's init has run,
	 * because the paint methods use resources the init loaded.
	 */
	public void paint(Graphics g)
	{
		if (Is_notify == true)
		{
			Is_notify = false;
			// Clearing the whole screen removes anything the platform drew over the canvas while
			// it was hidden.
			clear_rect(g, 0, 0, Screen_width, Screen_height, 0,0,0,255);
		}
		GameData.Font_main.setFont(g);
		switch(Loading)
		{
		case LOADING_NONE:
		default:	break;
		case LOADING_INIT:
			// The loading text is drawn only on 320-pixel-tall screens, aligned to the
			// bottom-right corner with a 2-pixel margin.
			if (Screen_height == 320) { drawString(g, GameData.get_string(GameData.Str_loading), Screen_width - 2 - GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_loading)), Screen_height - 2 - GameData.Font_main.getHeight(), 255,255,0,true,false); }
			return;
		case LOADING_EXIT:	return;
		}
		// Everything after this is clipped to the centered game area.
		g.setClip(Game_startx, Game_starty, Game_width, Game_height);
		// State has changed but its init has not run yet, so there is nothing valid to draw.
		if (State_cleanup == STATE_NOCHANGE)	{ return; }
		switch (State)
		{
		// Each state sets its default softkeys before painting; the state's paint may override
		// them, as paintMenu and paintInGame do.
		case STATE_LOGO :		softkey_set(SOFTKEYS_SET_OK); paintLogo(g); break;
		case STATE_MENU :		paintMenu(g); break;
		case STATE_INGAME :		softkey_set(SOFTKEYS_SET_BACK); paintInGame(g); break;
		case STATE_LOSE :		softkey_set(SOFTKEYS_SET_OK); paintLose(g); break;
		case STATE_WIN :		softkey_set(SOFTKEYS_SET_OK); paintWin(g); break;
		case STATE_CHAR :		softkey_set(SOFTKEYS_SET_OK); paintCharacter(g); break;
		}
		// Softkeys are drawn last so they sit on top of the state's content.
		if (Loading == LOADING_NONE) { softkey_draw(g); }
	}

	/**
	 * Runs once per frame on the loop thread: focus gate, timer, cheat toggle, lazy init, sound
	 * countdown, the state's own tick, then any state switch.
	 */
	public static void tick()
	{
		// MAIN
		if (Focus_lost)	{ if (Key_sel || Key_menu_sel) { Focus_lost = false; }	else { return; } }
		Timer_state += Step_time;
		// cheats
		if (Key_cheat) { Key_cheat = false; Cheat_code = !Cheat_code; GameData.set_default_records(Cheat_code, true, -1); }
		State_next = STATE_NOCHANGE;
		// A new state is initialized at the start of the tick after the switch, so its own tick
		// runs in the same frame as its init.
		if (State_cleanup == STATE_NOCHANGE) { initState(State); State_cleanup = STATE_LOGO; }
		tick_sound(Step_time);
		switch (State)
		{
		case STATE_LOGO :	State_next = tickLogo(); break;
		case STATE_MENU :	State_next = tickMenu(); break;
		case STATE_INGAME :	State_next = tickInGame(); break;
		case STATE_LOSE :	State_next = tickLose(); break;
		case STATE_WIN :	State_next = tickWin(); break;
		case STATE_CHAR :	State_next = tickCharacter(); break;
		}
		// The old state is closed before State changes, and resetting State_cleanup makes the next
		// tick initialize the new one.
		if (State_next != STATE_NOCHANGE)
		{
			closeState(State);
			State = State_next;
			State_cleanup = STATE_NOCHANGE;
		}
	}

	/**
	 * Vibrates only when Vibra_on is set; any exception from the display is ignored.
	 */
	public static void play_vibra(int freq, int time)
	{
		try { if (Vibra_on) { Display.getDisplay(Midlet).vibrate(time); } }
		catch(Exception e) {}
	}

	/**
	 * Builds a player from in-memory bytes and realizes it; if anything throws, the exception is
	 * ignored and the slot keeps its previous value.
	 */
	public static void load_sound(int index, byte data[], String type)
	{
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			GameData.Mids[index] = Manager.createPlayer(stream, type);
			stream.close(); stream = null;
			GameData.Mids[index].realize();
		} catch(Exception e) { }
	}

	/**
	 * Every non-null player gets a loop count of 1 and the sound volume; prefetching is skipped
	 * for sound type 3.
	 */
	public static void init_sound()
	{
		Timer_sound = 0;
		for (int sound_index = 0 ; sound_index < GameData.Mids.length ; sound_index++)
		{
			if (GameData.Mids[sound_index] != null)
			{
				try {
					if (GameData.getrecord(GameData.Record_offset_soundtype) != SOUND_TYPE_3)	{ GameData.Mids[sound_index].prefetch(); }
					GameData.Mids[sound_index].setLoopCount(1);
					volume_sound(sound_index, Sound_on);
				} catch(Exception e) { }
			}
		}
	}

	/**
	 * Counts down the clip started by play_sound_2; 512 units at 32 units per frame stops it after
	 * 16 frames, about 500 ms.
	 */
	public static void tick_sound(int step_time)
	{
		if (Sound_index >= 0)
		{
			if (Timer_sound > 0)
			{
				Timer_sound -= step_time;
				try { if (Timer_sound <= 0) { Timer_sound = 0; GameData.Mids[Sound_index].stop(); }	} catch(Exception e) {}
			}
		}
	}

	/**
	 * Probes the device in up to three steps using five test players and stores the result as the
	 * sound-type record; every test player is closed and its slot set to null whatever the
	 * outcome.
	 */
	public static void test_sound(int sound_loop, int sound_cut1, int sound_cut2, int sound_cut3, int sound_cut4)
	{
		// test loop
		Sound_bank = -1;
		// If seeking to 2 s after 1 s reports a positive position, seeking works and Sound_bank
		// becomes 1, which skips the timing probes.
		try { GameData.Mids[sound_loop].prefetch(); GameData.Mids[sound_loop].setMediaTime(1000000L); if (GameData.Mids[sound_loop].setMediaTime(2000000L) > 0) Sound_bank = 1; }
		catch(Exception e) {}
		release_sound(sound_loop); GameData.Mids[sound_loop] = null;
		Timer_sound1 = 0;
		// Restarts two players alternately ten times and records the elapsed milliseconds, or -1
		// as soon as either is not prefetched or started.
		if (Sound_bank != 1)
		{
			try { GameData.Mids[sound_cut1].prefetch(); ((VolumeControl)GameData.Mids[sound_cut1].getControl("VolumeControl")).setLevel(5);
			      GameData.Mids[sound_cut2].prefetch(); ((VolumeControl)GameData.Mids[sound_cut2].getControl("VolumeControl")).setLevel(5);
					long wait_time = System.currentTimeMillis();
					for (int i = 0 ; i < 10 ; i++) {
						int state = GameData.Mids[sound_cut1].getState();
						if ((state == javax.microedition.media.Player.STARTED) || (state == javax.microedition.media.Player.PREFETCHED)) { GameData.Mids[sound_cut1].stop(); GameData.Mids[sound_cut1].start(); }
						else { Timer_sound1 = -1; break; }
						state = GameData.Mids[sound_cut2].getState();
						if ((state == javax.microedition.media.Player.STARTED) || (state == javax.microedition.media.Player.PREFETCHED)) { GameData.Mids[sound_cut2].stop(); GameData.Mids[sound_cut2].start(); }
						else { Timer_sound1 = -1; break; }
					}
					if (Timer_sound1 != -1) { Timer_sound1 = System.currentTimeMillis() - wait_time; }
			}
			catch(Exception e) {}
		}
		release_sound(sound_cut1); GameData.Mids[sound_cut1] = null;
		release_sound(sound_cut2); GameData.Mids[sound_cut2] = null;
		Timer_sound2 = 0;
		// The second probe, full prefetch, start, stop and deallocate cycles, runs only when the
		// first gave no positive time or took over 2500 ms.
		if (Sound_bank != 1 && (Timer_sound1 <= 0 || Timer_sound1 > 2500))
		{
			try { ((VolumeControl)GameData.Mids[sound_cut3].getControl("VolumeControl")).setLevel(5);
				  ((VolumeControl)GameData.Mids[sound_cut4].getControl("VolumeControl")).setLevel(5);
					long wait_time = System.currentTimeMillis();
					for (int i = 0 ; i < 10 ; i++) {
						GameData.Mids[sound_cut3].prefetch(); GameData.Mids[sound_cut3].start(); GameData.Mids[sound_cut3].stop(); GameData.Mids[sound_cut3].deallocate();
						GameData.Mids[sound_cut4].prefetch(); GameData.Mids[sound_cut4].start(); GameData.Mids[sound_cut4].stop(); GameData.Mids[sound_cut4].deallocate();
					}
					Timer_sound2 = System.currentTimeMillis() - wait_time;
			}
			catch(Exception e) {}
		}
		release_sound(sound_cut3); GameData.Mids[sound_cut3] = null;
		release_sound(sound_cut4); GameData.Mids[sound_cut4] = null;
		// save
		if (Sound_bank == 1) { GameData.setrecord(SOUND_TYPE_1, GameData.Record_offset_soundtype); }
		else {
			if (Timer_sound1 > 0) { GameData.setrecord(SOUND_TYPE_2, GameData.Record_offset_soundtype); }
			else { GameData.setrecord(SOUND_TYPE_3, GameData.Record_offset_soundtype); }
			if (Timer_sound1 > 2500 && Timer_sound2 > 2500)	{ Sound_on = 0; GameData.setrecord(Sound_on, GameData.Record_offset_sound); }
		}
		GameData.saveRecord();
	}

	/**
	 * Level is volume * 25, so step 3 gives 75; the player at sound_index must exist and expose a
	 * VolumeControl.
	 */
	public static void volume_sound(int sound_index, int volume)
	{
		((VolumeControl)GameData.Mids[sound_index].getControl("VolumeControl")).setLevel(volume*25);
	}

	/**
	 * Brings the player to the prefetched state by falling through the cases, then starts it; with
	 * loop_on it loops forever at the music volume.
	 */
	public static void play_sound_1(int sound_index, boolean loop_on)
	{
		// For sound type 3 the current player is stopped and deallocated before another starts.
		if (GameData.getrecord(GameData.Record_offset_soundtype) == SOUND_TYPE_3)	{ stop_sound(); }
		try {
			Sound_index = sound_index;
			// Zeroing Timer_sound keeps tick_sound from cutting this sound off.
			Timer_sound = 0;
			// Unrealized players fall through realize, prefetch and stop, realized ones through
			// prefetch and stop, started ones only stop, prefetched ones need nothing, and any
			// other state returns without playing.
			switch(GameData.Mids[Sound_index].getState())
			{
			default:	return;
			case javax.microedition.media.Player.CLOSED:		Timer_sounderr += 10;
			case javax.microedition.media.Player.UNREALIZED:	Timer_sounderr += 10; GameData.Mids[Sound_index].realize();
			case javax.microedition.media.Player.REALIZED:		Timer_sounderr += 10; GameData.Mids[Sound_index].prefetch();
			case javax.microedition.media.Player.STARTED:		GameData.Mids[Sound_index].stop(); break;
			case javax.microedition.media.Player.PREFETCHED:	break;
			}
			if (loop_on)	{ GameData.Mids[Sound_index].setLoopCount(-1); volume_sound(Sound_index, Music_on); }
			GameData.Mids[Sound_index].start();
		} catch(Exception e) {}
	}
	
	/**
	 * Prepares the player with the same fall-through as play_sound_1, starts it 100 microseconds
	 * before second sound_time, and lets tick_sound stop it 512 units later.
	 */
	public static void play_sound_2(int sound_index, long sound_time)
	{
		try {
			Sound_index = sound_index;
			switch(GameData.Mids[Sound_index].getState())
			{
			default:				return;
			case javax.microedition.media.Player.CLOSED:		Timer_sounderr += 10;
			case javax.microedition.media.Player.UNREALIZED:	GameData.Mids[sound_index].realize(); Timer_sounderr += 10;
			case javax.microedition.media.Player.REALIZED:		GameData.Mids[sound_index].prefetch(); Timer_sounderr += 10;
			case javax.microedition.media.Player.STARTED:		GameData.Mids[Sound_index].stop(); break;
			case javax.microedition.media.Player.PREFETCHED:	break;
			}
			// Media time is in microseconds, so sound_time 2 seeks to 1,999,900.
			GameData.Mids[Sound_index].setMediaTime(sound_time*1000000L-100L);
			Timer_sound = 512;
			GameData.Mids[Sound_index].start();
		} catch(Exception e) {}
	}

	/**
	 * Stops and deallocates the player at Sound_index; the index is cleared to -1 even if stopping
	 * throws, so a second call does nothing.
	 */
	public static void stop_sound()
	{
		if (Sound_index >= 0 && GameData.Mids[Sound_index] != null) {
	     try { GameData.Mids[Sound_index].stop(); GameData.Mids[Sound_index].deallocate(); }
		 catch(Exception e) { }
		 Sound_index = -1;
		}
	}

	/**
	 * stop_sound acts on the current Sound_index, not on sound_index, before this player is
	 * closed.
	 */
	public static void release_sound(int sound_index)
	{
		if (GameData.Mids[sound_index] != null)
		{
			stop_sound();
			GameData.Mids[sound_index].close();
		}
	}

	public void playerUpdate(javax.microedition.media.Player player, String event, Object eventData) { }

	/**
	 * Delay is in seconds but compared against Timer_state in 1/1024-second units, so
	 * wait_leave(8) passes after 8000 units, about 7.8 s, or at once on a select key.
	 */
	public static boolean wait_leave(int delay)
	{
		return (Key_sel || Key_menu_sel || (Timer_state > (delay*1000)));
	}

	public static void drawString(Graphics g, String s, int x, int y) { g.drawString(s, x, y, 0); }
	/**
	 * The shadow is a dark copy offset 2 pixels down and right, or with borders four copies offset
	 * 1 pixel in each direction, drawn before the colored text.
	 */
	public static void drawString(Graphics g, String s, int x, int y, int r, int green, int b, boolean shadow, boolean borders)
	{
		if (shadow)
		{
			if (borders == false)		{ setColor(g, 32,32,32); drawString(g, s, x+2, y+2); }
			else
			{
				setColor(g, 32,32,32);
				drawString(g, s, x+1, y); drawString(g, s, x-1, y);
				drawString(g, s, x, y+1); drawString(g, s, x, y-1);
			}
		}
		setColor(g, r, green, b);
		drawString(g, s, x, y);
	}
	/**
	 * Glyph width is the image width divided by the alphabet length and the image holds two glyph
	 * rows; with a 210-pixel image and 21 glyphs, each glyph is 10 pixels, and "1/3" centered at x
	 * 120 starts at 105.
	 */
	public static void drawString(Graphics g, ExImage alpha_img, String alpha, int row, String s, int x, int y, boolean middle)
	{
		int letter_width = alpha_img.Width / alpha.length();
		int letter_height = alpha_img.Height / 2;

		if (middle)	{ x -= s.length()*letter_width/2; }
		for (int i = 0 ; i < s.length() ; i++)
		{
			for (int j = 0 ; j < alpha.length() ; j++)
			{
				if (alpha.charAt(j) == s.charAt(i))
				{
					alpha_img.draw(g, j*letter_width, row*letter_height, x, y, letter_width, letter_height, 0, false);
					break;
				}
			}
			x += letter_width;
		}
	}
	/**
	 * Width assumes every character is one glyph wide; height is half the image because the image
	 * holds two rows.
	 */
	public static int StringWidth(ExImage alpha_img, String alpha, String string) { return (string.length() * (alpha_img.Width / alpha.length())); }
	public static int StringHeight(ExImage alpha_img) { return (alpha_img.Height / 2); }
	
	
	/*
	 * LOGO
	 */
	public static boolean initLogo()
	{
		// images
		Company = new ExImage("/Core.png");
		// Both logos load the same image file; paintLogo shows Publisher on page 0 and Company on
		// any other page.
		Publisher = new ExImage("/Core.png");
		// sound
		if (GameData.getrecord(GameData.Record_offset_soundtype) == CarCanvas.SOUND_TYPE_0)
		{
			// Sound type 0 means the device has not been probed, so the five test players are
			// loaded now and Sound_test delays the probe until tickLogo.
			GameData.load_data(GameData.RES_SndT0, false);
			GameData.load_data(GameData.RES_SndT1, false);
			GameData.load_data(GameData.RES_SndT2, false);
			GameData.load_data(GameData.RES_SndT3, false);
			GameData.load_data(GameData.RES_SndT4, false);
			GameData.stream_get();
			Sound_test = 1;
		}
		else			{ Sound_test = 0; }
		// init
		Menu_page = 1;

		// Menu_page starts at 1, so tickLogo begins on the Company page.
		return true;
	}

	/**
	 * Closing the logo sets Menu_intro, so the menu opens with its intro screen.
	 */
	public static void closeLogo()
	{
		GameData.close_data();
		Company.close(); Company = null;
		Publisher.close(); Publisher = null;
		Menu_intro = true;
	}

	/**
	 * Page 0 draws Publisher on black; other pages draw Company centered on a dark red background.
	 */
	public static void paintLogo(Graphics g)
	{
		if (Menu_page == 0)
		{
			clear_rect(g, 0, 0, Screen_width, Screen_height, 0,0,0,255);
			Publisher.draw(g, Game_midx - (Publisher.Width >> 1), Game_midy - (Publisher.Height >> 1), 0, false);
		}
		else
		{
			clear_rect(g, 0, 0, Screen_width, Screen_height, 0x72,0x2C,0x2C,0xFF);
			Company.draw(g, Game_midx - (Company.Width >> 1), Game_midy - (Company.Height >> 1), 0, false);
		}
	}

	/**
	 * Page 0 lasts 4 s or until select; the other page advances Sound_test from 1 to 2 on its
	 * first tick and runs the probe on the next, so the logo has been painted before the probe
	 * blocks, then leaves for the menu after 8 s or select.
	 */
	public static byte tickLogo()
	{
		// logo or sound
		if (Menu_page == 0) {
			if (wait_leave(4)) { Menu_page = 1; }
			resetKeys();
		}
		else {
			// sound
			if (Sound_test == 1) { Sound_test++; }
			else if (Sound_test == 2) { test_sound(0, 1, 2, 3, 4); Sound_test = 0; }
			if (wait_leave(8)) { return STATE_MENU; }
		}
		return STATE_NOCHANGE;
	}


	/*
	 * LOSE
	 */
	public static boolean initLose()
	{
		return true;
	}

	/**
	 * The lose and win states return to the menu on their first tick; closing them still releases
	 * loaded data.
	 */
	public static void closeLose()
	{
		GameData.close_data();
	}

	public static void paintLose(Graphics g)
	{
	}

	public static byte tickLose()
	{
		return STATE_MENU;
	}

	/*
	 * WIN
	 */
	public static boolean initWin()
	{
		return true;
	}

	public static void closeWin()
	{
		GameData.close_data();
	}

	public static void paintWin(Graphics g)
	{
	}

	public static byte tickWin()
	{
		return STATE_MENU;
	}

	/*
	 * CHARACTER
	 */
	public static boolean initCharacter()
	{
		// After a race, stores the race time as a score, and for a top-three place updates the
		// place record, track availability and money (capped at 9999) before saving.
		byte track_tr = GameData.getrecord_tracksel(); boolean win = false, the_end = false;
		// win
		if (Character_state != CHARACTER_STATE_START) { Score_position = (byte)GameData.setrecord_score(Global_time, true);
			if (Player.Place < 3) {
				// A win requires a place at least as good as the track's stored place; when the
				// first-place count reaches the track count, the end screen uses CHARACTER_4.
				if (Player.Place <= GameData.getrecord_place(GameData.getrecord_tracksel()))	{ win = true; GameData.setrecord_place(GameData.getrecord_tracksel(), Player.Place); if (GameData.get_placenumber(GameData.GAMEDATA_PLACE_FIRST) == GameData.GAMEDATA_TRACKS_NUMBER) { Character_index = CHARACTER_4; the_end = true; } }
				GameData.setrecord_track(GameData.get_placenumber(GameData.GAMEDATA_PLACE_FIRST), 1);
				GameData.setrecord_money(GameData.getrecord_money() + Player.Money); if (GameData.getrecord_money() > 9999) { GameData.setrecord_money(9999); }
				GameData.saveRecord();
			}
		}
		
		// Arcade mode shows the character's own message, plus a second page on a win.
		if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE) {
			int char_msg = 0;
			String msgs[][] = GameData.get_string(GameData.Characters_texts[Character_index]);
			switch (Character_state) {
			// After a loss, the message depends on how far along the track list the player is;
			// character 2 on track 4 gets message 0, on track 5 message 1.
			case CHARACTER_STATE_LOSE:
				switch (Character_index)
				{
				case 0 : if (track_tr < 1) { char_msg = 0; } else { char_msg = 1; } break;
				case 1 : if (track_tr < 3) { char_msg = 0; } else { char_msg = 1; } break;
				case 2 : if (track_tr < 5) { char_msg = 0; } else { char_msg = 1; } break;
				case 3 : if (track_tr < 6) { char_msg = 0; } else { char_msg = 1; } break;
				case 4 : if (track_tr < 7) { char_msg = 0; } else { char_msg = 1; } break;
				}
				break;
			// Start and win messages are picked at random from the row for Character_state.
			default:	char_msg = GameData.getrandom() % msgs[Character_state].length;
			}
			// A win adds a CHARACTER_5 page saying the end, the next track, or that the next track
			// is not open, depending on the_end and whether Player.Place is 0.
			if (win) { Character_imgs = new int[2]; Character_texts = new String[2];
					   Character_imgs[0] = Character_index; Character_imgs[1] = CHARACTER_5;
					   Character_texts[0] = msgs[Character_state][char_msg];
					   if (the_end)	{ Character_texts[1] = GameData.get_string(GameData.Str_theend_arcade); }
					   else if (Player.Place == 0)	{ Character_texts[1] = GameData.get_string(GameData.Str_nexttrack); } else { Character_texts[1] = GameData.get_string(GameData.Str_nexttracknot); }
			}
			else	   { Character_imgs = new int[1]; Character_texts = new String[1];
					     Character_imgs[0] = Character_index;
					     Character_texts[0] = msgs[Character_state][char_msg];
			}
		}
		else {
			// Other modes show a single CHARACTER_5 page whose text depends on win, the_end and
			// Player.Place.
			Character_imgs = new int[1]; Character_texts = new String[1];
			Character_imgs[0] = CHARACTER_5;
			if (win)	   { if (the_end)	{ Character_texts[0] = GameData.get_string(GameData.Str_theend_timeattack); }
							 else if (Player.Place == 0)						{ Character_texts[0] = GameData.get_string(GameData.Str_nexttrack); }
			                 else							{ Character_texts[0] = GameData.get_string(GameData.Str_nexttracknot); }
			}
			else	   { Character_texts[0] = GameData.get_string(GameData.Str_theend_timeattack_failed); }
		}
		GameData.load_data(GameData.RES_Chars, false);
		GameData.load_data(GameData.RES_HBack, false);
		GameData.load_data(GameData.RES_MBack, false);
		GameData.stream_get();
		// Imgs[27] is the frame image used by draw_hud_background and draw_arrow, so it must be
		// loaded before any dialog draws.
		Hud_backs = GameData.Imgs[27];
		// init
		Menu_page = 0;
		MyText.Line_cur = 0;
		Menu_movey = 0; Menu_speed = 20;

		return true;
	}

	public static void closeCharacter()
	{
		GameData.close_data();
		Character_imgs = null;
		Character_texts = null;
	}
	
	/**
	 * For the first 256 units the portrait slides in from the right and the name and dialog slide
	 * with it; at Timer_state 128 with a 240-pixel area the offset is 120.
	 */
	public static void paintCharacter(Graphics g)
	{
		final int sx = 128, sy = 128;
		int start_y = Game_starty, move_x = 0;


		// move
		if (Timer_state < 256)	{ move_x = Game_width * (256 - (int)Timer_state) / 256; }
		// Portraits are 128x128 cells: the column is the character and the row is 1 after a loss.
		int my_char = Character_imgs[Menu_page];
		int char_msg = 0;
		if (Character_state == CHARACTER_STATE_LOSE) { char_msg = 1; }
		
		draw_menu_scroll(g, GameData.Imgs[42]);
		
		// characters
		GameData.Imgs[24].draw(g, my_char * sx, char_msg * sy, Game_startx + Game_width - sx - move_x, start_y, sx, sy, 0, false);
		// name
		drawString(g, GameData.get_string(GameData.Str_characters)[Character_imgs[Menu_page]], Game_startx + 2 - move_x, start_y +sy - GameData.Font_main.getHeight() - 2, 255, 255, 0,true,false);

		// dialog
		draw_dialog(g, "", Character_texts[Menu_page], "", "", Game_midx - 100 + move_x, Game_starty + sy + 18, 200, Game_height - sy - 36, 1, 0);
	}
	
	/**
	 * Each page waits 32 s or until select; after the last page the screen leads into the race for
	 * START and back to the menu otherwise.
	 */
	public static byte tickCharacter()
	{
		MyText.manage(Step_time);
		// touch
		if (wait_leave(32))
		{
			Timer_state = 0; MyText.Line_cur = 0;
			resetKeys();
			if (Menu_page >= Character_imgs.length - 1)
			{
				if (Character_state == CHARACTER_STATE_START) { return STATE_INGAME; } else { return STATE_MENU; }
			}
			else { Menu_page++; }
		}
		return STATE_NOCHANGE;
	}
	
	/*
	 * MENU
	 */

	public static void draw_menu_background(Graphics g, ExImage back_image)
	{
		// The background is centered vertically in the game area after the whole screen is cleared
		// to black.
		int start_y = Game_starty + ((Game_height - back_image.Height) >> 1);
		// background
		clear_rect(g, 0,0, Screen_width, Screen_height, 0,0,0,255);
		back_image.draw(g, Game_midx - (back_image.Width >> 1), start_y, 0, false);
	}

	/**
	 * Draws a red bar 64 pixels wider than the text with four 11-pixel corner pieces from the
	 * frame image; the side fills are drawn only when the bar is taller than 22 pixels.
	 */
	public static void draw_arrow(Graphics g, int start_y, int width)
	{
		int x = Game_midx - (((width+64)) >> 1);
		int y = start_y - 3;
		int sx = (width+64);
		int sy = GameData.Font_main.getHeight()+4;
		setColor(g, 0xd0,0,0);
		g.fillRect(x + 11, y, sx - 22, sy);
		if (sy - 22 > 0) { g.fillRect(x, y + 11, 11, sy - 22); g.fillRect(x + sx - 11, y + 11, 11, sy - 22); }
		Hud_backs.draw(g, 48, 0, x, y, 11, 11, 0, false);
		Hud_backs.draw(g, 59, 0, x + sx - 11, y, 11, 11, 0, false);
		Hud_backs.draw(g, 48, 11, x, y + sy - 11, 11, 11, 0, false);
		Hud_backs.draw(g, 59, 11, x + sx - 11, y + sy - 11, 11, 11, 0, false);
	}

	/**
	 * Menu_movey is 8.8 fixed point; at speed 20 and a 32-unit step it grows by 160, about 0.6
	 * pixels, and wraps at the image height so tiles cover the area from just above the top.
	 */
	public static void draw_menu_scroll(Graphics g, ExImage back)
	{
			Menu_movey += (Menu_speed << 8)*Step_time/1024;
			while (Menu_movey >= (back.Height << 8))	{ Menu_movey -= (back.Height << 8); }
			for (int y = -(Menu_movey >> 8) ; y < Game_height ; y += back.Height) {
				for (int x = Game_startx ; x < Game_startx + Game_width ; x += back.Width) {
					back.draw(g, x, Game_starty + y, 0, false);
				}
			}
	}

	/**
	 * Rows are spaced by the font height plus 3 and centered as a block 15 pixels below the
	 * midpoint; the selected row gets the red bar and loses its shadow.
	 */
	public static void draw_menu_main(Graphics g)
	{
		int sy = Game_midy - (GameData.get_string(GameData.Str_menu_main).length * (GameData.Font_main.getHeight()+3))/2 + 15;
		for (int m = 0 ; m < GameData.get_string(GameData.Str_menu_main).length ; m++)
		{
			int width = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_menu_main)[m]);
			if (m == Menu_level1) { draw_arrow(g, sy, width); drawString(g, GameData.get_string(GameData.Str_menu_main)[m], Game_midx - width/2, sy, 255, 255, 0, false, false); }
			else             { drawString(g, GameData.get_string(GameData.Str_menu_main)[m], Game_midx - width/2, sy, 255, 255, 0, true, false); }
			sy += GameData.Font_main.getHeight()+3;
		}
	}

	public static void draw_menu_help(Graphics g)
	{
		int sy = Game_midy - (GameData.get_string(GameData.Str_menu_help).length * (GameData.Font_main.getHeight()+3))/2 + 15;
		for (int m = 0 ; m < GameData.get_string(GameData.Str_menu_help).length ; m++)
		{
			int width = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_menu_help)[m]);
			if (m == Menu_level1) { draw_arrow(g, sy, width); drawString(g, GameData.get_string(GameData.Str_menu_help)[m], Game_midx - width/2, sy, 255, 255, 0, false, false); }
			else             { drawString(g, GameData.get_string(GameData.Str_menu_help)[m], Game_midx - width/2, sy, 255, 255, 0, true, false); }
			sy += GameData.Font_main.getHeight()+3;
		}
	}


	public static void draw_menu_credit(Graphics g)
	{
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[3], GameData.get_string(GameData.Str_credits), "", "", 192,240,1,0);
	}

	/**
	 * Music and sound rows show their Str_percent step, vibration shows on or off, and rows are
	 * grey when their feature is disabled or, for language, when only one language exists.
	 */
	public static void draw_menu_options(Graphics g)
	{
		int sy = Game_midy - (GameData.get_string(GameData.Str_menu_options).length * (GameData.Font_main.getHeight()+3))/2 + 15;
		String option_s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_MUSIC] + " " + GameData.get_string(GameData.Str_percent)[Music_on];
		int width = GameData.Font_main.stringWidth(option_s);
		if (Menu_level1 == MENUSUB_CHOICE_MUSIC)	{ draw_arrow(g, sy, width); if (Sound_enable == false) { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, false, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, false, false); }}
		else								{ if (Sound_enable == false) { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, true, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, true, false); } }
		sy += GameData.Font_main.getHeight()+3;
		option_s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_SOUND] + " " + GameData.get_string(GameData.Str_percent)[Sound_on];
		width = GameData.Font_main.stringWidth(option_s);
		if (Menu_level1 == MENUSUB_CHOICE_SOUND)	{ draw_arrow(g, sy, width); if (Sound_enable == false) { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, false, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, false, false); } }
		else								{ if (Sound_enable == false) { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, true, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, true, false); } }
		sy += GameData.Font_main.getHeight()+3;
		option_s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_VIBRA] + " " + (Vibra_on ? GameData.get_string(GameData.Str_onoff)[0] : GameData.get_string(GameData.Str_onoff)[1]);
		width = GameData.Font_main.stringWidth(option_s);
		if (Menu_level1 == MENUSUB_CHOICE_VIBRA)	{ draw_arrow(g, sy, width); if (Vibra_enable == false) { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, false, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, false, false); } }
		else								{ if (Vibra_enable == false) { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, true, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, true, false); } }
		sy += GameData.Font_main.getHeight()+3;
		option_s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_LANG];
		width = GameData.Font_main.stringWidth(option_s);
		if (Menu_level1 == MENUSUB_CHOICE_LANG)		{ draw_arrow(g, sy, width); if (GameData.Str_language.length > 1) { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, false, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, false, false); } }
		else								{ if (GameData.Str_language.length > 1) { drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, true, false); } else { drawString(g, option_s, Game_midx - width/2, sy, 192, 192, 192, true, false); } }
		sy += GameData.Font_main.getHeight()+3;
		option_s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_RESET];
		width = GameData.Font_main.stringWidth(option_s);
		if (Menu_level1 == MENUSUB_CHOICE_RESET)	{ draw_arrow(g, sy, width); drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, false, false); }
		else								{ drawString(g, option_s, Game_midx - width/2, sy, 255, 255, 0, true, false); }
	}
	/**
	 * Shows the quit confirmation with the first two action labels as softkey texts.
	 */
	public static void draw_menu_quit(Graphics g, int level)
	{
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[4], GameData.get_string(GameData.Str_quit), GameData.get_string(GameData.Str_actions)[0],  GameData.get_string(GameData.Str_actions)[1], 192,128,1,0);
	}
	
	/**
	 * Lays out up to three flags per row; with five languages that is 3 per row and 1 + 4 / 3 = 2
	 * rows, with 12-pixel gaps, centered on the game area.
	 */
	public static void draw_menu_lang(Graphics g)
	{
		Flags_width_max_nb = 3;
		Flags_width = GameData.Imgs[39].Width;
		Flags_height = GameData.Imgs[39].Height;
		Flags_space_width = 12;
		Flags_space_height = 12;
		if (GameData.Str_language.length - 1 < Flags_width_max_nb)	{ Flags_width_nb = GameData.Str_language.length; }
		else							{ Flags_width_nb = Flags_width_max_nb; }
		Flags_height_nb = 1 + ((GameData.Str_language.length - 1) / Flags_width_max_nb);
		
		int reset_y = 100;
		// The pulse moves by Flags_speed pixels per 1024 units and reverses at 0 and 100 pixels,
		// driving the highlight color from 127 to 255.
		Flags_movey += (Flags_speed << 8)*Step_time>>10;
		if (Flags_movey > (reset_y << 8))	{ Flags_movey = (reset_y << 8); Flags_speed = -Flags_speed; }
		else if (Flags_movey < 0) 			{ Flags_movey = 0;	Flags_speed = -Flags_speed; }
		int move_y = Flags_movey >> 8;

		
		int start_x = Game_midx - ((((Flags_width + Flags_space_width) * Flags_width_nb) - Flags_space_width) / 2);
		int start_y = Game_midy - ((((Flags_height + Flags_space_height) * Flags_height_nb) - Flags_space_height) / 2);

		// The grid walks languages in index order; the cursor gets a pulsing yellow frame and the
		// stored language a green one.
		int x = start_x, y = start_y + 15, char_index = 0, my_char = 0, my_chosenchar = GameData.getrecord(GameData.Record_offset_language);
		for (int j = 0 ; j < Flags_height_nb ; j++)
		{
			x = start_x;
			for (int i = 0 ; i < Flags_width_nb ; i++)
			{
				if (char_index >= GameData.Str_language.length) { break; }
				my_char = char_index;
				// selected language
				if (char_index == Menu_level1) { setColor(g, 127+(move_y*128/reset_y),127+(move_y*128/reset_y),0); g.fillRect(x-2, y-2, Flags_width+4, Flags_height+4); }
				// chosen language
				else if (my_char == my_chosenchar) {	setColor(g, 0x20,0xFF,0x20); g.fillRect(x-2, y-2, Flags_width+4, Flags_height+4); }
				// Flag images are found by name and converted from a resource index to an Imgs
				// index by subtracting RES_FIRSTPNG.
				my_char = GameData.getindex("Lang_" + char_index);
				GameData.Imgs[my_char - GameData.RES_FIRSTPNG].draw(g, x, y, 0, false);
				char_index++;
				x += Flags_width + Flags_space_width;
			}
			y += Flags_height + Flags_space_height;
		}
	}
	
	public static void draw_menu_reset(Graphics g)
	{
		draw_dialog(g, GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_RESET], GameData.get_string(GameData.Str_reset), GameData.get_string(GameData.Str_actions)[0],  GameData.get_string(GameData.Str_actions)[1], 192,240,1,0);
	}

	/**
	 * Lists the modes with the same centered layout as the main menu.
	 */
	public static void draw_menu_mode(Graphics g)
	{
		int sy = Game_midy - (GameData.get_string(GameData.Str_menu_mode).length * (GameData.Font_main.getHeight()+3))/2 + 15;
		for (int m = 0 ; m < GameData.get_string(GameData.Str_menu_mode).length ; m++)
		{
			int width = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_menu_mode)[m]);
			if (m == Menu_level1) { draw_arrow(g, sy, width); drawString(g, GameData.get_string(GameData.Str_menu_mode)[m], Game_midx - width/2, sy, 255, 255, 0, false, false); }
			else if (m == GameData.getrecord(GameData.Record_offset_language))	{ drawString(g, GameData.get_string(GameData.Str_menu_mode)[m], Game_midx - width/2, sy, 255, 255, 0, true, false); }
			else             { drawString(g, GameData.get_string(GameData.Str_menu_mode)[m], Game_midx - width/2, sy, 255, 255, 0, true, false); }
			sy += GameData.Font_main.getHeight()+3;
		}
	}

	/**
	 * Loads every flag and all menu images before calling stream_get, then picks the start page:
	 * the track page on the selected track after a fresh best time, otherwise the main page.
	 */
	public static boolean initMenu()
	{
		// lang
		for (int i = 0 ; i < GameData.Str_language.length ; i++)	{ GameData.load_data(GameData.getindex("Lang_" + i), false); }
		// image
		GameData.load_data(GameData.RES_Intro, false);
		GameData.load_data(GameData.RES_MBack, false);
		GameData.load_data(GameData.RES_HBack, false);
		GameData.load_data(GameData.RES_Logo, false);
		GameData.load_data(GameData.RES_HMenu, false);
		GameData.load_data(GameData.RES_Font01, false);
		GameData.load_data(GameData.RES_MCars, false);
		GameData.load_data(GameData.RES_MHuds, false);
		GameData.load_data(GameData.RES_MTracks, false);
		GameData.load_data(GameData.RES_Theme, false);
		GameData.stream_get();
		Hud_backs = GameData.Imgs[27];

		// init
		if (Score_position < 3) { Menu_page = MENU_CHOICE_TRACK; Menu_level1 = GameData.getrecord_tracksel(); Arrow_speed = 50<<8; }
		else { Menu_page = 0; Menu_level1 = 0; Arrow_speed = 10<<8; }
		resetKeys();
		Quit = true; Pause = true;
		// Player 5 is the menu music, started only when the music volume is above 0.
		if (Music_on != 0) { play_sound_1(5, true); }
		Menu_transition_mode = MENU_TRANSITION_NONE;
		Menu_transition_type = MENU_TRANSITION_1;
		Menu_transition_time = 0;
		Menu_movey = 0; Menu_speed = 20;
		return true;
	}

	public static void closeMenu()
	{
		GameData.close_data();
		stop_sound();
	}

	/**
	 * The intro shows only the background and the sliding logo; otherwise the scrolling
	 * background, the page and the transition overlay are drawn in that order, so the overlay
	 * covers the page.
	 */
	public static void paintMenu(Graphics g)
	{
		// intro
		if (Menu_intro)
		{
			draw_menu_background(g, GameData.Imgs[37]);
			draw_menu_logo(g, GameData.Imgs[41], false);
			return;
		}
		draw_menu_scroll(g, GameData.Imgs[42]);
		switch(Menu_page)
		{
		case MENU_CHOICE_MAIN: 		softkey_set(SOFTKEYS_SET_OK); draw_menu_logo(g, GameData.Imgs[41], true); draw_menu_main(g); break;
		case MENU_CHOICE_MODE: 		softkey_set(SOFTKEYS_SET_OKBACK); draw_menu_logo(g, GameData.Imgs[41], true); draw_menu_mode(g); break;
		case MENU_CHOICE_OPTIONS:	softkey_set(SOFTKEYS_SET_OKBACK);
																							  draw_menu_logo(g, GameData.Imgs[41], true); draw_menu_options(g);
																							  setColor(g, 0xC0,0xFF,0xC0); drawString(g, Version, Game_midx - GameData.Font_main.stringWidth(Version)/2, Game_starty + Game_height - GameData.Font_main.getHeight() - 1);
			break;

		case MENU_CHOICE_HELP : 	softkey_set(SOFTKEYS_SET_OKBACK); draw_menu_logo(g, GameData.Imgs[41], true); draw_menu_help(g); break;
		case MENU_CHOICE_CREDITS :	softkey_set(SOFTKEYS_SET_BACK); draw_menu_credit(g); break;
		case MENU_CHOICE_QUIT:		softkey_set(SOFTKEYS_SET_OKCANCEL);	draw_menu_quit(g, MENU_QUIT_RESTART); break;
		case MENU_CHOICE_LANG:		softkey_set(SOFTKEYS_SET_OKBACK); draw_menu_logo(g, GameData.Imgs[41], true); draw_menu_lang(g); break;
		case MENU_CHOICE_RESET:		softkey_set(SOFTKEYS_SET_OKCANCEL);	draw_menu_reset(g); break;
		case MENU_CHOICE_HELPGEN:	softkey_set(SOFTKEYS_SET_BACK); draw_menu_help_gen(g); break;
		case MENU_CHOICE_HELPARC:	softkey_set(SOFTKEYS_SET_BACK); draw_menu_help_arc(g); break;
		case MENU_CHOICE_HELPTAT: 	softkey_set(SOFTKEYS_SET_BACK); draw_menu_help_tat(g); break;
		case MENU_CHOICE_TRACK:		softkey_set(SOFTKEYS_SET_OKBACK); draw_menu_track(g); break;
		case MENU_CHOICE_SHIP:		softkey_set(SOFTKEYS_SET_OKBACK); draw_menu_ship(g);  break;
		}
		paint_transition(g);
	}

	/**
	 * During the intro only the 8-second wait runs; with no transition the page handles input;
	 * during a transition the page switch happens when the mode reaches CHANGE. Keys are reset
	 * afterwards so each press acts once.
	 */
	public static byte tickMenu()
	{
		byte next_state = STATE_NOCHANGE;
		// intro
		if (Menu_intro)
		{
			if (wait_leave(8)) { Menu_intro = false; }
		}
		else if (Menu_transition_mode == MENU_TRANSITION_NONE) { tickMenu_nochange(); }
		else { manage_transition(); if (Menu_transition_mode == MENU_TRANSITION_CHANGE)	{ next_state = tickMenu_change(); } }
		resetKeys();
		return next_state;
	}
	
	/**
	 * Confirming or cancelling only starts a transition with Menu_transition_sel set to true or
	 * false; the actual page change waits for tickMenu_change at the covered midpoint.
	 */
	public static void tickMenu_nochange()
	{
		switch(Menu_page)
		{
		case MENU_CHOICE_MAIN:
			// Vertical lists clamp at both ends instead of wrapping.
			Menu_level1 = manage_level(false, Menu_level1, GameData.get_string(GameData.Str_menu_main).length, false, false);
			if (Key_sel) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; }
			break;
		case MENU_CHOICE_MODE:
			Menu_level1 = manage_level(false, Menu_level1, GameData.GAMEDATA_MODES_NUMBER, false, false);
			if (Key_sel) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; }
			break;
		case MENU_CHOICE_HELP:
			Menu_level1 = manage_level(false, Menu_level1, GameData.get_string(GameData.Str_menu_help).length, false, false);
			if (Key_sel) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; }
			break;
		case MENU_CHOICE_CREDITS:
			MyText.manage(Step_time);
			break;
		case MENU_CHOICE_QUIT:
			MyText.manage(Step_time);
			// Confirming quit stops the loop thread, which then destroys the app.
			if (Key_menu_sel) { Canvas.stop(); }
			break;
		case MENU_CHOICE_OPTIONS:
			Menu_level1 = manage_level(false, Menu_level1, GameData.get_string(GameData.Str_menu_options).length, false, false);
			switch(Menu_level1)
			{
			case MENUSUB_CHOICE_MUSIC:
				if (Sound_enable)
				{
					// Left and right step the music volume with wrap-around; going up from 0
					// starts the music, going down to 0 stops it, and other changes only set the
					// volume.
					Menu_level2 = manage_level(true, Music_on, GameData.get_string(GameData.Str_percent).length, true, false);
					if (Menu_level2 != Music_on)
					{
						byte last_music = Music_on; Music_on = Menu_level2;
						GameData.setrecord(Music_on, GameData.Record_offset_music);
						if (last_music == 0) { play_sound_1(5,true); }
						else if (Music_on == 0) { stop_sound(); }
						else { volume_sound(5, Music_on); }
					}
				}
				break;
			case MENUSUB_CHOICE_SOUND:
				if (Sound_enable)	{ Menu_level2 = manage_level(true, Sound_on, GameData.get_string(GameData.Str_percent).length, true, false); if (Menu_level2 != Sound_on) { Sound_on = Menu_level2; GameData.setrecord(Sound_on, GameData.Record_offset_sound); } }
				break;
			case MENUSUB_CHOICE_VIBRA:
				// Select or left/right flips vibration and stores 1 or 0 in the record.
				if (Vibra_enable)	{ Menu_level2 = manage_level(true, (byte)(Vibra_on == false ? 0 : 1), 2, true, false);
					// toggle vibra
					if (Key_sel || Menu_level2 != ((byte)(Vibra_on == false ? 0 : 1)))		{ Vibra_on = !Vibra_on; GameData.setrecord(Vibra_on == false ? 0 : 1, GameData.Record_offset_vibra); }
				}
				break;
			case MENUSUB_CHOICE_LANG:
				if (Key_sel) { if (GameData.Str_language.length > 1) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; } }
				break;
			case MENUSUB_CHOICE_RESET:
				if (Key_sel) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; }
				break;
			}
			break;
		case MENU_CHOICE_LANG:
			// get index of flag selected
			Menu_level1 = manage_level((byte)Menu_level1, Flags_width_nb, Flags_height_nb, GameData.Str_language.length, true, true, false, false);
			if (Key_sel) { GameData.setrecord(Menu_level1, GameData.Record_offset_language); }
			break;
		case MENU_CHOICE_RESET:
			MyText.manage(Step_time);
			if (Key_sel) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; }
			break;
		case MENU_CHOICE_TRACK:
			// A new track can be picked only when no slide is running; the move direction starts a
			// 256-unit slide, after which Ship_dir returns to 0.
			if (Ship_dir == 0)	{ byte lastmod = Menu_level1;
								  Menu_level1 = manage_level(true, Menu_level1, GameData.GAMEDATA_TRACKS_NUMBER, false, false);
								  if (lastmod < Menu_level1) { Ship_dir = 1; Ship_timer = 0; } else if (lastmod > Menu_level1)	{ Ship_dir = -1; Ship_timer = 0; }
			}
			else { Ship_timer += Step_time; if (Ship_timer >= MENU_TRANSITION_TIME)	{ Ship_dir = 0; } }
			// A track with a zero record cannot be entered.
			if (Key_sel) { if (GameData.getrecord_track(Menu_level1) != 0) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; } }
			break;
		case MENU_CHOICE_SHIP:
			if (Ship_dir == 0)	{ byte lastmod = Menu_level1;
								  Menu_level1 = manage_level(true, Menu_level1, GameData.GAMEDATA_SHIPS_NUMBER, false, false);
								  if (lastmod < Menu_level1) { Ship_dir = 1; Ship_timer = 0; } else if (lastmod > Menu_level1)	{ Ship_dir = -1; Ship_timer = 0; }
			}
			else { Ship_timer += Step_time; if (Ship_timer >= MENU_TRANSITION_TIME)	{ Ship_dir = 0; } }
			// A ship can be chosen if owned or if the money covers its price.
			if (Key_sel) { if (GameData.getrecord_ship(Menu_level1) != 0 || GameData.getrecord_money() >= GameData.Ship_money[Menu_level1]) { Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true; } }
			break;
		case MENU_CHOICE_HELPGEN:
		case MENU_CHOICE_HELPARC:
		case MENU_CHOICE_HELPTAT:
			MyText.manage(Step_time); break;
		}
		// Cancel on any page except the main page starts a transition back.
		if (Key_menu_cancel)
		{
			switch (Menu_page)
			{
			case MENU_CHOICE_MAIN: break;
			case MENU_CHOICE_LANG:			Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_RESET:			Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_OPTIONS:		Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_MODE: 			Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_TRACK:			Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_SHIP:			Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			default :						Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			}
		}
				
	}

	/**
	 * Runs at the midpoint of a transition, while the screen is covered, to change page and
	 * cursor; with restart_timer set, the previous cursor is kept in Menu_level2 for going back
	 * and Timer_state restarts.
	 */
	public static byte tickMenu_change()
	{
		byte next_state = STATE_NOCHANGE;
		boolean restart_timer = false;
		byte last_level1 = Menu_level1;
		if (Menu_transition_sel)
		{
			switch (Menu_page)
			{
			case MENU_CHOICE_MAIN:
				// Row n of the main menu opens page n + 1, and the mode page opens on the stored
				// mode.
				Menu_transition_mode = MENU_TRANSITION_DOWN; Menu_page = (byte)(Menu_level1 + 1);
				if (Menu_page == MENU_CHOICE_MODE)	{ Menu_level1 = GameData.getrecord_modesel(); } else { Menu_level1 = 0; }
				restart_timer = true; MyText.Line_cur = 0;
				break;
			case MENU_CHOICE_MODE:
				// The chosen mode is saved before the track page opens on the stored track with a
				// faster arrow bob.
				Menu_transition_mode = MENU_TRANSITION_DOWN; GameData.setrecord_modesel(Menu_level1); GameData.saveRecord(); Menu_page = MENU_CHOICE_TRACK; Menu_level1 = GameData.getrecord_tracksel(); Arrow_speed = 50<<8; Ship_dir = 0; restart_timer = true;
				break;
			case MENU_CHOICE_OPTIONS:
				switch (Menu_level1)
				{
				case MENUSUB_CHOICE_LANG:	Menu_transition_mode = MENU_TRANSITION_DOWN; Menu_page = MENU_CHOICE_LANG; Menu_level1 = GameData.getrecord(GameData.Record_offset_language); Flags_movey = 0; Flags_speed = 150; break;
				case MENUSUB_CHOICE_RESET:	Menu_transition_mode = MENU_TRANSITION_DOWN; Menu_page = MENU_CHOICE_RESET; break;
				}
				break;
			// On entry Menu_level2 keeps the help row; going back restores it and sets Menu_level2
			// to 2, so cancelling the help page puts the main cursor on row 2, which opens Help.
			case MENU_CHOICE_HELP:
				switch (Menu_level1)
				{
				case 0: Menu_page = MENU_CHOICE_HELPGEN; break;
				case 1: Menu_page = MENU_CHOICE_HELPARC; break;
				case 2: Menu_page = MENU_CHOICE_HELPTAT; break;
				}
				Menu_level1 = 0;
				MyText.Line_cur = 0; Menu_transition_mode = MENU_TRANSITION_DOWN;
				restart_timer = true;
				break;
			case MENU_CHOICE_RESET :
				// Confirming reset restores default records and returns to options.
				GameData.set_default_records(false, true, -1); Menu_page = MENU_CHOICE_OPTIONS; Menu_transition_mode = MENU_TRANSITION_DOWN;
				break;
			case MENU_CHOICE_TRACK:
				Menu_transition_mode = MENU_TRANSITION_DOWN; GameData.setrecord_tracksel(Menu_level1); GameData.saveRecord(); Menu_page = MENU_CHOICE_SHIP; Menu_level1 = GameData.getrecord_shipsel(); Score_position = 3; Arrow_speed = 50<<8; Ship_dir = 0; restart_timer = true;
				break;
			// Selecting an unowned ship deducts its price and marks it owned before saving; the
			// race character comes from the track pair plus a random 0 or 1, so track 5 gives 2 or
			// 3.
			case MENU_CHOICE_SHIP:
				Menu_transition_mode = MENU_TRANSITION_DOWN; GameData.setrecord_shipsel(Menu_level1);
				if (GameData.getrecord_ship(Menu_level1) == 0) { GameData.setrecord_money(GameData.getrecord_money() - GameData.Ship_money[Menu_level1]); GameData.setrecord_ship(Menu_level1, 1); }
				GameData.saveRecord();
				Character_index = GameData.getrecord_tracksel() / 2 + (GameData.getrandom() % 2);
				// Arcade goes through the character screen first; other modes start the race
				// directly.
				if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE) { Character_state = CHARACTER_STATE_START; return STATE_CHAR; }
				return STATE_INGAME;
			}
		}
		else
		{
			switch (Menu_page)
			{
			case MENU_CHOICE_MAIN: break;
			case MENU_CHOICE_MODE:
				Menu_page = MENU_CHOICE_MAIN; Menu_level1 = 0;
				restart_timer = true; Menu_transition_mode = MENU_TRANSITION_DOWN;
				break;
			case MENU_CHOICE_OPTIONS:
				// Leaving options saves the records and puts the main cursor on row 1, the Options
				// row.
				Menu_page = MENU_CHOICE_MAIN; Menu_level1 = 1; GameData.saveRecord(); Menu_transition_mode = MENU_TRANSITION_DOWN; Arrow_speed = 10<<8;
				break;
			case MENU_CHOICE_LANG:
				Menu_page = MENU_CHOICE_OPTIONS; Menu_level1 = MENUSUB_CHOICE_LANG; Menu_transition_mode = MENU_TRANSITION_DOWN;
				break;
			case MENU_CHOICE_RESET :
				Menu_page = MENU_CHOICE_OPTIONS; Menu_level1 = MENUSUB_CHOICE_RESET; Menu_transition_mode = MENU_TRANSITION_DOWN;
				break;
			case MENU_CHOICE_HELPGEN:
			case MENU_CHOICE_HELPARC:
			case MENU_CHOICE_HELPTAT:
				Menu_page = MENU_CHOICE_HELP; Menu_level1 = Menu_level2; last_level1 = 2;
				Menu_transition_mode = MENU_TRANSITION_DOWN; restart_timer = true;
				break;
			case MENU_CHOICE_TRACK:
				Menu_page = MENU_CHOICE_MODE; Menu_level1 = GameData.getrecord_modesel(); Score_position = 3;
				restart_timer = true;
				Menu_transition_mode = MENU_TRANSITION_DOWN; Arrow_speed = 10<<8;
				break;
			case MENU_CHOICE_SHIP:
				Menu_page = MENU_CHOICE_TRACK; Menu_level1 = GameData.getrecord_tracksel();
				restart_timer = true;
				Menu_transition_mode = MENU_TRANSITION_DOWN;
				break;
			default :
				Menu_page = MENU_CHOICE_MAIN; Menu_level1 = Menu_level2;
				Menu_transition_mode = MENU_TRANSITION_DOWN; Arrow_speed = 10<<8;
				break;
			}
		}
		if (restart_timer)	{ Menu_level2 = last_level1; Timer_state = 0; }
		return next_state;
	}
	/*
	 * INGAME
	 */
	public static void initInGame()
	{
		// The track index picks a pair by track / 2 for the world, banner, sky images and colors,
		// while its lowest bit selects the read variant and the weather.
		byte track_choice = GameData.getrecord_tracksel();
		byte shipsel_choice = GameData.getrecord_shipsel();
		// backs
		int tracks_backs[] = { GameData.RES_Back01_1, GameData.RES_Back01_2, GameData.RES_Back02_1, GameData.RES_Back02_2, GameData.RES_Back03_1, GameData.RES_Back03_2, GameData.RES_Back04_1, GameData.RES_Back04_2 };

		// The race always uses the 240x320 game area centered on the screen.
		update_gamesize(240, 320);
		// init
		GameData.load_data(GameData.RES_HBack, false);
		GameData.load_data(GameData.RES_Font01, false);
		GameData.load_data(GameData.RES_Shadow, false);
		GameData.load_data(GameData.RES_Bird, false);
		GameData.load_data(GameData.RES_Go, false);
		GameData.load_data(GameData.RES_Items, false);
		GameData.load_data(GameData.RES_Huds, false);
		GameData.load_data(GameData.RES_Smoke, false);

		GameData.load_data(GameData.RES_Banner01, true);
		GameData.load_data(GameData.RES_Head00, false);
		// Banner and world data are chosen per track pair, so tracks 2 and 3 share both.
		GameData.load_data(GameData.Banner_imgs[track_choice / 2], true);

		for (int i = 0 ; i < GameData.Ship_imgs.length ; i++) { GameData.load_data(GameData.Ship_imgs[i], false); GameData.load_data(GameData.Wheel_imgs[i], false); }	// ships
		for (int i = 0 ; i < GameData.Head_imgs.length ; i++) { GameData.load_data(GameData.Head_imgs[i], false); }	// characters


		GameData.load_data(track_choice / 2, false);
		// Each track pair has two sky images in tracks_backs. For example, track 3 uses indices 2
		// and 3, which hold Back02_1 and Back02_2.
		GameData.load_data(tracks_backs[track_choice / 2 * 2], false);
		GameData.load_data(tracks_backs[track_choice / 2 * 2 + 1], false);

		// stream
		GameData.stream_get();

		Hud_backs = GameData.Imgs[27];
		MyTrack = GameData.Wrds[track_choice / 2];
		// Even tracks get no weather; odd tracks get rain below 4, snow below 6 and ashes
		// otherwise, so tracks 1 and 3 rain, 5 snows and 7 has ashes.
		MyTrack.read((track_choice & 1) != 0);
		if ((track_choice & 1) == 0) { MyTrack.weather_set(Track.TRACK_WEATHER_NONE); }
		else if (track_choice < 4) { MyTrack.weather_set(Track.TRACK_WEATHER_RAIN); }
		else if (track_choice < 6) { MyTrack.weather_set(Track.TRACK_WEATHER_SNOW); }
		else { MyTrack.weather_set(Track.TRACK_WEATHER_ASHES); }
		MyTrack.Sky1 = GameData.Imgs[tracks_backs[track_choice / 2 * 2] - GameData.RES_FIRSTPNG];
		MyTrack.Sky2 = GameData.Imgs[tracks_backs[track_choice / 2 * 2 + 1] - GameData.RES_FIRSTPNG];
		MyTrack.Sky_ur = (byte)GameData.Sky_colors[track_choice / 2][0];
		MyTrack.Sky_ug = (byte)GameData.Sky_colors[track_choice / 2][1];
		MyTrack.Sky_ub = (byte)GameData.Sky_colors[track_choice / 2][2];
		MyTrack.Sky_dr = (byte)GameData.Sky_colors[track_choice / 2][3];
		MyTrack.Sky_dg = (byte)GameData.Sky_colors[track_choice / 2][4];
		MyTrack.Sky_db = (byte)GameData.Sky_colors[track_choice / 2][5];
		// Camera x starts at minus half the first block's width, in 8.8 fixed point.
		MyTrack.Camera_pos[0] = -((MyTrack.Blocks[0].Width / 2) << 8);

		// player & opponents
		int player_block = 0, player_x = 40;
		int player_places[] = { -4, 4 }, player_nb = 0, your_place = 0;
		// In arcade mode, the player starts on the side at offset 4 behind 7 opponents. Other modes
		// race alone.
		if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE) { your_place = player_places[1]; player_nb = 7; }
		MyPlayer = new Player(100, GameData.Ship_speed[shipsel_choice], your_place, player_block, player_x, player_nb);
		if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE) {
			MyOpponents = new Opponent[player_nb];
			for (int o = 0 ; o < MyOpponents.length ; o++)
			{
				// Opponents are spaced increasingly far apart: offsets of 30, 40, 50 and so on put
				// them at 70, 110, 160 along the block, moving to the next block (wrapping to
				// block 0) when past its length, and alternating lanes by o & 1.
				player_x += ((o * 10) + 30);
				if (player_x >= MyTrack.Blocks[player_block].Length) { player_x -= MyTrack.Blocks[player_block].Length;
					player_block++; if (player_block == MyTrack.Blocks.length) { player_block = 0; }
				}
				MyOpponents[o] = new Opponent(o, Opponent.OPPONENT_TYPE_OPPONENT, 0, player_block, player_places[o & 1], 85, player_x<<8, 0, true);
				MyOpponents[o].Character = CHARACTER_5;
			}
			// All opponents are generic except the last two, which get the track pair's two
			// characters in random order.
			if (GameData.getrandom() % 2 == 0) { MyOpponents[MyOpponents.length - 2].Character = (byte)(track_choice / 2); MyOpponents[MyOpponents.length - 1].Character = (byte)(track_choice / 2 + 1); }
			else							{ MyOpponents[MyOpponents.length - 1].Character = (byte)(track_choice / 2); MyOpponents[MyOpponents.length - 2].Character = (byte)(track_choice / 2 + 1); }
			// Named characters have fixed ships; generic ones use ship 0 below track 4, a random
			// ship of two below track 7, and a random ship of three after that.
			for (int o = 0 ; o < MyOpponents.length ; o++) {
				switch(MyOpponents[o].Character)
				{
				case CHARACTER_0 :
				case CHARACTER_1 : MyOpponents[o].Ship_index = 0; break;
				case CHARACTER_2 : MyOpponents[o].Ship_index = 1; break;
				case CHARACTER_3 : 
				case CHARACTER_4 : MyOpponents[o].Ship_index = 2; break;
				case CHARACTER_5 : if (track_choice < 4) { MyOpponents[o].Ship_index = 0; }
					               else if(track_choice < 7) { MyOpponents[o].Ship_index = (byte)(GameData.getrandom() % 2); }
								   else { MyOpponents[o].Ship_index = (byte) (GameData.getrandom() % 3); }
								   break;
				}
			}
		}
		else { MyOpponents = new Opponent[0]; }
		// sound
		init_sound();
		// various
		Pause = false; Quit = false; Finished = false; Score_position = 3;
		// The race clock starts 3072 units (3 s) before zero, which manage_hud uses for the 3, 2,
		// 1 countdown.
		Global_time = -3072;
		Menu_level1 = 0;
		// The countdown image starts 70 pixels above the game area.
		Hud_time = 0; Hud_firey = - (70 * 256);
		Menu_movey = 0; Menu_speed = 50;
	}

	/**
	 * Releases track data, the player and all opponents, then restores the 240x320 game area.
	 */
	public static void closeInGame()
	{
		GameData.close_data();
		MyTrack = null;
		MyPlayer.close(); MyPlayer = null;
		for (int i = 0 ; i < MyOpponents.length ; i++) { MyOpponents[i].close(); MyOpponents[i] = null; } MyOpponents = null;
		update_gamesize(240, 320);
	}

	/**
	 * The track and HUD are drawn first, then the pause or quit overlay with its own softkeys on
	 * top.
	 */
	void paintInGame(Graphics g)
	{
		MyTrack.draw(g);
		draw_hud(g);
		if (Pause) { softkey_set(SOFTKEYS_SET_BACK); draw_pause(g); } if (Quit) { softkey_set(SOFTKEYS_SET_OKCANCEL); draw_quit(g); }
	}
	
	/**
	 * Pause toggling is blocked while the quit dialog is open, and a paused race only scrolls the
	 * pause text.
	 */
	public static byte tickInGame()
	{
		// pause management
		if (Key_pause) { Key_pause = false; if (Quit == false) { Pause = !Pause; } }
		if (Pause) { MyText.manage(Step_time); return STATE_NOCHANGE; }

		// quit management
		if (Key_menu_cancel) { Key_menu_cancel = false; Quit = !Quit; Menu_level1 = CarCanvas.MENU_QUIT_RESTART; }
		if (Quit)
		{
			if (Key_up) { Key_up = false; if (Menu_level1 > CarCanvas.MENU_QUIT_RESTART) { Menu_level1--; } }
			else if (Key_down) { Key_down = false; if (Menu_level1 < GameData.get_string(GameData.Str_ingame_quit).length - 1) { Menu_level1++; } }
			else if (Key_menu_sel) { Key_menu_sel = false; Quit = false; if (Menu_level1 == MENU_QUIT_RESTART) { return STATE_INGAME; } else { return STATE_MENU; } }
			return STATE_NOCHANGE;
		}

		// Player, opponents, track and HUD advance in this order each unpaused frame.
		MyPlayer.manage(Step_time);
		for (int i = 0 ; i < MyOpponents.length ; i++) { MyOpponents[i].manage(Step_time); }
		MyTrack.manage(Step_time);
		manage_hud(Step_time);
		// win/lose
		if (MyPlayer.Race_status == Player.PLAYER_STATUS_FINISHED) {
			if (Finished == false) {
				// After finishing, a select press (or 16 s) first jumps Timer_state to
				// PODIUM_TIME_2 if it is earlier; once past it, the next press sets Finished and
				// jumps to PODIUM_TIME_4.
				if (wait_leave(16)) {
						resetKeys();
						if (Timer_state < PODIUM_TIME_2) { Timer_state = PODIUM_TIME_2; }
						else { Finished = true; Timer_state = PODIUM_TIME_4; }
				}
			}
			else {
				// Outside arcade, a place of 3 or worse goes straight to the menu; every other
				// case goes to the character screen.
				if (Timer_state > PODIUM_TIME_5) {
					// lose
					if ((GameData.getrecord_modesel() != GameData.GAMEDATA_MODE_ARCADE) && Player.Place >= 3)	{ return STATE_MENU; }
					// win
					else							{ return STATE_CHAR; }
				}
			}
		}
		return STATE_NOCHANGE;
	}

	/**
	 * Picks the countdown message from Global_time: below -2048 shows 3 and slides the image down,
	 * -2048 to -1024 shows 2, -1024 to 0 shows 1, and 0 to 1024 shows GO and slides it back up.
	 */
	public static void manage_hud(int step_time)
	{
		// A message expires once Hud_timer reaches Hud_time, leaving Hud_message at -1.
		if (Hud_time != 0) { if (Hud_timer < Hud_time) { Hud_timer += step_time; } else { Hud_time = 0; Hud_message = -1; } }
		if (Global_time < -PODIUM_TIME_1) {
			set_hud_message(HUD_MSG_3, 1024);
			// The image moves step/4 pixels per frame, 8 pixels at a 32-unit step, and stops at
			// half the area height minus 70, which is 90 pixels for 320.
			Hud_firey += step_time << 6; if (Hud_firey > ((Game_height / 2 - 70) << 8)) { Hud_firey = ((Game_height / 2 - 70) << 8); }
		}
		else if (Global_time < -1024) {
			set_hud_message(HUD_MSG_2, 1024);
		}
		else if (Global_time < 0) {
			set_hud_message(HUD_MSG_1, 1024);
		}
		else if (Global_time < 1024) {
			set_hud_message(HUD_MSG_GO, 1024);
			Hud_firey -= step_time << 6; if (Hud_firey < -(70 * 256)) { Hud_firey = -(70 * 256); }
		}		
	}
	
	public static void draw_hud(Graphics g)
    {
		// Glyph width of the HUD font, used to right-align HUD strings.
		int char_width = GameData.Imgs[25].Width / Hud_font_alpha.length();
		
		// message
		draw_hud_message(g);
		
		
		// laps
		String s = ""; if (Player.Lap < Player.Lap_nb) { s = (Player.Lap + 1) + "/" + Player.Lap_nb; } else { s = MyPlayer.Lap_nb + "/" + Player.Lap_nb; }
		// The lap counter shows the lap in progress, or Lap_nb/Lap_nb after the last lap.
		drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, s, Game_startx + 2, Game_starty + 2, false);
		// mode
		if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE)
		{
			// places
			s = (Player.Place + 1) + "/" + (MyOpponents.length + 1);
			// Arcade mode shows the place out of all racers in the top-right corner and the
			// missile count below it.
			drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, s, Game_startx + Game_width - 2 - s.length() * char_width, Game_starty + 2, false);

			// ammos
			s = ""+Player.Missile_nb;
			drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, s, Game_startx + Game_width - 2 - 20 - s.length() * char_width, Game_starty + 26, false);
			GameData.Imgs[36].draw(g, 0, 0, Game_startx + Game_width - 18, Game_starty + 26, 16, 16, 0, false);
		}
		else if ((Player.Lap > 0) && Player.Tat_enable == true)
		{
			s = convert_time(Player.Tat_diff, true, false);
			// The time-attack difference blinks on bit 256 of Tat_timer and uses glyph row 1 when
			// the player is behind.
			if ((Player.Tat_timer & 256) != 0)
			{
				drawString(g, GameData.Imgs[25], Hud_font_alpha, (Player.Tat_diff >= 0 ? 0 : 1), s, Game_startx + Game_width - 2 - s.length() * char_width, Game_starty + 2, false);
			}
		}
		if (Player.Race_status != Player.PLAYER_STATUS_FINISHED)
		{
			// boost / reserve
			if (Player.Boost_nb != 0 || Player.Boost_enable)
			{
				int bar_width = 22, bar_height = 0;
				if (Player.Boost_enable)
				{
					// The boost bar shrinks as Boost_timer grows toward 4096; at 1024 it is 25
					// percent used and 75 pixels tall, tiled with 16-pixel pieces inside a clip.
					int boost_percent = 100 * Player.Boost_timer / 4096; bar_height = 100 - boost_percent;
					int bar_x = Game_startx + Game_width - bar_width - 4, bar_y = Game_starty + Game_height - bar_height - 4;
					g.setClip(bar_x, bar_y, bar_width, bar_height);
					for (int i = bar_y + bar_height - 16 ; i > bar_y - 16 ; i -= 16) { GameData.Imgs[36].draw(g, 26*3, 16, bar_x, i, 22, 16, 0, false); }
					g.setClip(Game_startx, Game_starty, Game_width, Game_height);
					// The flame above the bar cycles through three frames, each lasting 128 units.
					switch ((Global_time % (128*3)) / 128)
					{
					case 0 : GameData.Imgs[36].draw(g, 26*3, 30, bar_x + (bar_width / 2) - 15, bar_y - 12, 30, 24, 0, false); break;
					case 1 : GameData.Imgs[36].draw(g, 108, 30, bar_x + (bar_width / 2) - 15, bar_y - 12, 30, 24, 0, false); break;
					case 2 : GameData.Imgs[36].draw(g, 26*3, 54, bar_x + (bar_width / 2) - 15, bar_y - 12, 30, 24, 0, false); break;
					}
				}
				else
				{
					// With boost stored but not active, the full 100-pixel reserve bar is drawn.
					bar_height = 100;
					int bar_x = Game_startx + Game_width - bar_width - 2, bar_y = Game_starty + Game_height - bar_height - 2;
					for (int i = bar_y + bar_height - 16 ; i > bar_y ; i -= 16) { GameData.Imgs[36].draw(g, 26*3, 0, bar_x, i, 22, 16, 0, false); }
				}
			}
			// rearviews
			int rearvs = 0;
			// Up to two opponents behind the player trigger a blinking rear-view mark on the side
			// given by the sign of their X_prec.
			for (int i = 0 ; i < MyOpponents.length && rearvs < 2 ; i++)
			{
				if (MyOpponents[i].is_behind_player(false, 0, -30))
				{
					if ((Global_time & 0x100) != 0)
					{
						int rearv_x = 0;
						if (MyOpponents[i].X_prec < 0)
						{
							rearv_x = Game_startx + 20; GameData.Imgs[36].draw(g, 0, 16, rearv_x, Game_starty + Game_height - 28 - 6 - 1, 28, 34, 0, false);
						}
						else
						{
							rearv_x = Game_startx + Game_width - 20 - 28; GameData.Imgs[36].draw(g, 28, 16, rearv_x, Game_starty + Game_height - 28 - 6 - 1, 28, 34, 0, false);
						}
					}
					rearvs++;
				}
			}
		}
	}
	
	/**
	 * Shows the version string in a dialog titled with action label 6.
	 */
	public static void draw_pause(Graphics g)
	{
		String s = Version;
		draw_dialog(g,  GameData.get_string(GameData.Str_actions)[6], s, "", "", 192, 80,1,1);
	}

	/**
	 * The quit dialog draws its rows over the frame background, centered, with the red bar behind
	 * the cursor row.
	 */
	public static void draw_quit(Graphics g)
	{
		int width = 192, height = GameData.Font_main.getHeight() * 4;
		draw_hud_background(g, Game_midx - (width >> 1), Game_midy - (height >> 1), width, height);

		int text_y = Game_midy - ((GameData.Font_main.getHeight() + 2) * GameData.get_string(GameData.Str_ingame_quit).length) / 2;
		for (int s = 0 ; s < GameData.get_string(GameData.Str_ingame_quit).length ; s++)
		{
			int string_width = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_ingame_quit)[s]);
			if (s == Menu_level1)
			{
				draw_arrow(g, text_y, string_width);
				setColor(g, 68, 32, 35);
			}
			else { setColor(g, 68, 32, 35); }
			drawString(g, GameData.get_string(GameData.Str_ingame_quit)[s], Game_midx - string_width / 2, text_y);
			text_y += GameData.Font_main.getHeight() + 2;
		}
	}

	/**
	 * Centers the dialog box on the game area and delegates to the positioned overload.
	 */
	public static void draw_dialog(Graphics g, String title, String string, String ok_s, String cancel_s, int box_width, int box_height, int text_xoffs, int text_yoffs)
	{
		draw_dialog(g, title, string, ok_s, cancel_s, Game_midx - (box_width >> 1), Game_midy - (box_height >> 1), box_width, box_height, text_xoffs, text_yoffs);
	}

	/**
	 * One text line is reserved for softkey labels when either label is non-empty; MyText.update
	 * runs before the background so the line counts are known when sizing it.
	 */
	public static void draw_dialog(Graphics g, String title, String string, String ok_s, String cancel_s, int box_x, int box_y, int box_width, int box_height, int text_xoffs, int text_yoffs)
	{
		int txt_height = box_height;
		int txt_x = 0;
		if (ok_s.length() != 0 || cancel_s.length() != 0)	{ txt_height -= GameData.Font_main.getHeight(); }
		// textbox
		MyText.set_window(box_x, box_y + (box_height - txt_height)/2, box_width, txt_height);
		MyText.set_color_title(68,32,35);
		MyText.set_color_text(68,32,35);
		MyText.update(g, title, string);
		// background
		if (MyText.Lines_nbdraw < MyText.Lines_nb) { txt_x = 3; }
		draw_hud_background(g, MyText.X - txt_x, MyText.Y, MyText.Width + (txt_x * 2), box_height);
		MyText.draw(g, title, string, text_xoffs, text_yoffs);
		// scroll
		int scroll_height = MyText.Height - (MyText.Height_title + 2);
		int hachures_height = (scroll_height * MyText.Lines_nbdraw) / MyText.Lines_nb;
		if (MyText.Lines_nbdraw < MyText.Lines_nb)
		{
			int hachure_y = (MyText.Line_cur * scroll_height) / MyText.Lines_nb;
			setColor(g, 68,32,35);
			g.drawRect(MyText.X + MyText.Width + 1, MyText.Y + MyText.Height_title + 1, 3, (scroll_height));
			g.drawRect(MyText.X + MyText.Width + 2, MyText.Y + MyText.Height_title + 1 + hachure_y,1, (hachures_height));
		}
		
		// softkeys texts
		setColor(g, 68,32,35);
		String left_s = "", right_s = "";
		// Cancel goes on the left and OK on the right, matching softkey_draw, unless
		// Softkey_invert swaps them.
		if (Softkey_invert == false) { left_s = cancel_s; right_s = ok_s; } else { left_s = ok_s; right_s = cancel_s; }
		drawString(g, left_s, MyText.X + 2, MyText.Y + box_height - GameData.Font_main.getHeight());
		drawString(g, right_s, MyText.X + MyText.Width - 2 - GameData.Font_main.stringWidth(right_s), MyText.Y + box_height - GameData.Font_main.getHeight());		
	}

	public static void setColor(Graphics g, int r, int gr, int b)
	{
		g.setColor(r, gr, b);
	}
	
	/**
	 * Clips to the whole screen so the fill can cover areas outside the game area, then restores
	 * the game-area clip for later drawing.
	 */
	public static void clear_rect(Graphics g, int x, int y, int width, int height, int r, int gr, int b, int alpha)
	{
		g.setClip(0,0, Screen_width, Screen_height );
		setColor(g, r, gr, b);
		g.fillRect(x, y, width, height);
		g.setClip(Game_startx, Game_starty, Game_width, Game_height);
	}

	/**
	 * Fills the box with 24-pixel tiles from the frame image, then draws 12-pixel edges and
	 * corners just outside it; each pass is clipped to the box limited to the game area in the
	 * direction it tiles.
	 */
	public static void draw_hud_background(Graphics g, int box_x, int box_y, int box_width, int box_height)
	{
		int back_width = 24, back_height = 24;
		int back_x = box_x, back_y = box_y, back_width2 = box_width, back_height2 = box_height;
		int clip_x = back_x, clip_y = back_y, clip_w = back_width2, clip_h = back_height2;

		if (clip_x < Game_startx) { clip_x = Game_startx; }
		if (clip_x + clip_w >= Game_startx + Game_width) { clip_w = Game_startx + Game_width - clip_x; }
		if (clip_y < Game_starty) { clip_y = Game_starty; }
		if (clip_y + clip_h >= Game_starty + Game_height) { clip_h = Game_starty + Game_height - clip_y;
		}
		g.setClip(clip_x, clip_y, clip_w, clip_h);
		for (int y = box_y ; y < box_y + box_height ; y += back_height) { for (int x = box_x ; x < box_x + box_width ; x += back_width) { Hud_backs.draw(g, 12, 12, x, y, back_width, back_height, 0, false); } }
		g.setClip(clip_x,Game_starty, clip_w, Game_height);
		for (int x = box_x ; x < box_x + box_width ; x += back_width)
		{
			Hud_backs.draw(g, 12, 0, x, back_y - 12, back_width, 12, 0, false);
			Hud_backs.draw(g, 12, 36, x, back_y + back_height2, back_width, 12, 0, false);
		}
		g.setClip(Game_startx, clip_y, Game_width, clip_h);
		for (int y = box_y ; y < box_y + box_height ; y += back_height)
		{
			Hud_backs.draw(g, 0, back_height - 10, back_x - 12, y, 12, back_height, 0, false);
			Hud_backs.draw(g, 36, back_height - 10, back_x + back_width2, y, 12, back_height, 0, false);
		}
		g.setClip(Game_startx, Game_starty, Game_width, Game_height);
		Hud_backs.draw(g, 0, 0, back_x - 12, back_y - 12, 12, 12, 0, false);
		Hud_backs.draw(g, 36, 0, back_x + back_width2, back_y - 12, 12, 12, 0, false);
		Hud_backs.draw(g, 0, 36, back_x - 12, back_y + back_height2, 12, 12, 0, false);
		Hud_backs.draw(g, 36, 36, back_x + back_width2, back_y + back_height2, 12, 12, 0, false);
	}

	/**
	 * Left/right or up/down moves the level by one; rebound wraps around, otherwise it clamps.
	 * With max 4 at level 3, up gives 0 with rebound and 3 without.
	 */
	public static byte manage_level(boolean horizontal, byte level, int max, boolean rebound, boolean invert)
	{
		boolean down = false, up = false;
		if (horizontal == false)
		{
			if (invert == false)	{ down = (Key_up || Key_menu_up); up = (Key_down || Key_menu_down); }
			else					{ up = (Key_up || Key_menu_up); down = (Key_down || Key_menu_down); }
		}
		else
		{
			if (invert == false) 	{ down = Key_left; up = Key_right; }
			else					{ up = Key_left; down = Key_right; }
		}
		if (down) { level--; if (level < 0) { if (rebound == false) { level = 0; } else { level = (byte)(max - 1); } } }
		else if (up) { level++; if (level >= max) { if (rebound == false) { level = (byte)(max - 1); } else { level = 0; } } }
		
		return level;
	}

	/**
	 * Moves on a grid of width_nb columns and height_nb rows; a move landing on an index at or
	 * past max keeps the old level, so with 5 items in rows of 3, moving right from index 4 stays
	 * at 4.
	 */
	public static byte manage_level(byte cur_level, int width_nb, int height_nb, int max, boolean rebound_horiz, boolean rebound_vert, boolean invert_horiz, boolean invert_vert)
	{
		boolean left = false, right = false, up = false, down = false;
		int x = cur_level % width_nb, y = cur_level / width_nb;
		if (invert_vert == false) { up = (Key_up || Key_menu_up); down = (Key_down || Key_menu_down); } else { down = (Key_up || Key_menu_up); up = (Key_down || Key_menu_down); }
		if (invert_horiz == false) { left = Key_left; right = Key_right; } else { right = Key_left; left = Key_right; }
		if (left) { x--; if (x < 0) { if (rebound_horiz == false) { x = 0; } else { x = (byte)(width_nb - 1); } } }
		else if (right) { x++; if (x >= width_nb) { if (rebound_horiz == false) { x = (byte)(width_nb - 1); } else { x = 0; } } }
		if (up) { y--; if (y < 0) { if (rebound_vert == false) { y = 0; } else { y = (byte)(height_nb - 1); } } }
		else if (down) { y++; if (y >= height_nb) { if (rebound_vert == false) { y = (byte)(height_nb - 1); } else { y = 0; } } }
		if (x + (y * width_nb) >= max)	{ return cur_level; }
		return (byte)(x + (y * width_nb));
	}

	public static void manage_transition()
	{
		switch (Menu_transition_type)
		{
		case MENU_TRANSITION_1:
			manage_transition_1();
			break;
		}
	}

	/**
	 * START becomes UP on the first call; each time 256 units pass, the mode advances one step,
	 * and after DOWN the transition ends.
	 */
	public static void manage_transition_1()
	{
		if (Menu_transition_mode == MENU_TRANSITION_START)	{ Menu_transition_time = 0; Menu_transition_mode = MENU_TRANSITION_UP; }

		Menu_transition_time+=Step_time;
		if (Menu_transition_time >= MENU_TRANSITION_TIME)
		{
			Menu_transition_time = 0;
			Menu_transition_mode++; if (Menu_transition_mode > MENU_TRANSITION_DOWN)	{ Menu_transition_mode = MENU_TRANSITION_NONE; }
		}
	}

	public static void paint_transition(Graphics g)
	{
		switch (Menu_transition_type)
		{
		case MENU_TRANSITION_1:
			paint_transition_1(g);
			break;
		}
	}

	/**
	 * Black bands grow from every edge until they meet, then shrink during DOWN; with a 240-pixel
	 * width the side bands reach 160 pixels at full time and 80 at half. With mode NONE and time 0
	 * the bands have zero size.
	 */
	public static void paint_transition_1(Graphics g)
	{
		int width, height;
		if (Menu_transition_mode < MENU_TRANSITION_DOWN)
		{
			width = ((Game_width >> 1) + 40) * Menu_transition_time / MENU_TRANSITION_TIME;
			height = ((Game_height >> 1) + 40) * Menu_transition_time/ MENU_TRANSITION_TIME;
		}
		else
		{
			width = ((Game_width >> 1) + 40) * (MENU_TRANSITION_TIME - Menu_transition_time)/ MENU_TRANSITION_TIME;
			height = ((Game_height >> 1) + 40) * (MENU_TRANSITION_TIME - Menu_transition_time)/ MENU_TRANSITION_TIME;
		}
		// horiz
		setColor(g, 0x0,0x0,0x0);
		g.fillRect(Game_startx,Game_starty, width, Game_height);
		g.fillRect(Game_startx + Game_width - width,Game_starty, width, Game_height);
		g.fillRect(Game_startx + width,Game_starty, Game_width - 2 * width, height);
		g.fillRect(Game_startx + width,Game_starty + Game_height - height, Game_width - 2 * width, height);
	}
	

	
	/**
	 * Draws white text on a filled box sized to the text plus a small margin, at an offset from
	 * the game-area origin.
	 */
	public static void paint_info(Graphics g, String text, int x, int y, int r, int gr, int b)
	{
		setColor(g, r, gr, b);
		g.fillRect(Game_startx + x,Game_starty + y, GameData.Font_main.stringWidth(text) + 3,GameData.Font_main.getHeight() + 2);
		setColor(g,255,255,255);
		drawString(g, text, Game_startx + x + 1, Game_starty + y + 1);
	}

	
	/**
	 * Time is in 1/1024 s. The plain form gives minutes, seconds and milliseconds, so 64000
	 * becomes 01'02"500, with dashes for 0; the hundredth form gives a signed difference, so -1536
	 * becomes -01"500, and 60 s or more shows >60".
	 */
	public static String convert_time(int time, boolean hundredth, boolean with_hours)
	{
		String s = "";
		if (hundredth == false)
		{
			if (time == 0)	{ s = "--------"; }
			else {
				int hours =  ((time>>10) / 3600);
				int minutes = (((time>>10) - hours*3600) / 60);
				int seconds = ((time>>10) - minutes*60 - hours*3600);
				int millis = (time * 1000 >> 10) - ((hours*3600) + (minutes*60) + seconds) * 1000;
				if (with_hours)	{ s += (hours < 10 ? "0" : "") + hours + "'" + (minutes < 10 ? "0" : "") + minutes + "'" + (seconds < 10 ? "0" : "") + seconds; }
				else				{ s += (minutes < 10 ? "0" : "") + minutes + "'" + (seconds < 10 ? "0" : "") + seconds + "\"" + (millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis; }
			}
		}
		else
		{
			if (time >= 60<<10)	{ s += ">60\""; }
			else
			{
				String sign = "";
				if(time >= 0) { sign =  "+"; } else { time = -time; sign =  "-"; }
				int minutes = 0;
				int seconds = ((time>>10) - minutes*60);
				int millis = ((time * 1000) >> 10) - ((minutes*60) + seconds) * 1000;
				s += sign + (seconds < 10 ? "0" : "") + seconds + "\"" + (millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis;
			}
		}
		return s;
	}
	

	
	/**
	 * The timer restarts only when the message changes or has expired, so calling this every frame
	 * does not keep resetting it.
	 */
	public static void set_hud_message(int message, int time)
	{
		if (Hud_message != message || Hud_time == 0)
		{
			Hud_message = message;
			Hud_time = time;
			Hud_timer = 0;
		}
	}

	

	/**
	 * In scroll mode the logo bobs up to 4 pixels sideways; otherwise it appears after 0x200 units
	 * and slides from the right edge to x 20 over 0x100 units, reaching 130 halfway on a 240-pixel
	 * area.
	 */
	public static void draw_menu_logo(Graphics g, ExImage image, boolean scroll)
	{
		final int move_max = 4;
		if (scroll)
		{
			// scroll
			Arrow_movex += (Arrow_speed * Step_time >> 10);
			if (Arrow_movex <= - (move_max << 8))	{ Arrow_movex = - (move_max << 8); Arrow_speed = -Arrow_speed; }
			if (Arrow_movex >= (move_max << 8))	{ Arrow_movex = (move_max << 8); Arrow_speed = -Arrow_speed; }
			int start_x = (image.Width / 2) - (Arrow_movex >> 8);

			int start_y = Game_starty + 10;
			image.draw(g, Game_midx - start_x, start_y, 0, false);
		}
		else
		{
			if (Timer_state >= 0x200)
			{
				// slide in from the right edge
				int move_time = (int)(Timer_state - 0x200);
				int start_x;
				if (move_time < 0x100) { start_x = Game_width - ((Game_width - 20) * move_time / 0x100); } else { start_x = 20; }
				int start_y = Game_starty + 6;
				image.draw(g, Game_startx + start_x, start_y, 0, false);
			}
		}
	}
	public static void draw_menu_track(Graphics g)
	{
		int start_x = 0, start_y = Game_starty + 20;
		int track_width = 240, track_height = 160;

		// tracks
		start_x = - (Menu_level1 * Game_width);
		if (Ship_dir != 0 && Ship_timer < MENU_TRANSITION_TIME) { start_x += (Ship_dir * (MENU_TRANSITION_TIME - Ship_timer) * Game_width) / MENU_TRANSITION_TIME; }
		for (int t = 0 ; t < GameData.GAMEDATA_TRACKS_NUMBER ; t++)
		{
			// All tracks are drawn during a slide, only the current one otherwise; two consecutive
			// tracks share one picture column, t / 2.
			if (Ship_dir != 0 || t == Menu_level1) { GameData.Imgs[45].draw(g, (t / 2) * track_width, 0, Game_midx - (track_width >> 1) + start_x, Game_starty + Game_height - track_height, track_width, track_height, 0, false); }
			start_x += Game_width;
		}

		// name
		int string_width = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_tracks)[Menu_level1]);
		drawString(g, GameData.get_string(GameData.Str_tracks)[Menu_level1], Game_midx - (string_width / 2), start_y, 255, 255, 0, true, false);

		// arrows
		int move_max = 8;
		int arrow_width = 72, arrow_height = 48;
		Arrow_movex += (Arrow_speed * Step_time >> 10);
		if (Arrow_movex <= - (move_max << 8))	{ Arrow_movex = - (move_max << 8); Arrow_speed = -Arrow_speed; }
		if (Arrow_movex >= (move_max << 8))	{ Arrow_movex = (move_max << 8); Arrow_speed = -Arrow_speed; }
		int arrows_width = string_width + (arrow_width * 2);
		int arrow_height_shift = arrow_height / 4;
		// The left arrow is hidden on the first track and the right arrow on track 7.
		if (Menu_level1 > 0)	{ GameData.Imgs[44].draw(g, (arrow_width * 2), 0, Game_midx - (arrows_width / 2) - (Arrow_movex >> 8), start_y - arrow_height_shift, arrow_width, arrow_height, 0, false); }
		if (Menu_level1 < 7) { GameData.Imgs[44].draw(g, (arrow_width * 3), 0, Game_midx + (arrows_width / 2) - arrow_width + (Arrow_movex >> 8), start_y - arrow_height_shift, arrow_width, arrow_height, 0, false); }

		
		// checkmark
		if (GameData.getrecord_track(Menu_level1) == 0) { GameData.Imgs[44].draw(g, (arrow_width * 4), 0, Game_startx + 160, Game_starty + 70, arrow_width, arrow_height, 0, false); }
		else { GameData.Imgs[44].draw(g, (arrow_width * 5), 0, Game_startx + 160, Game_starty + 70, arrow_width, arrow_height, 0, false); }

		// score
		start_y += 50;
		short time_frame = (short)((Timer_state >> 11) % 4);	// (128*16)
		// The three best times are listed, and a time just set on the selected track is shown
		// green.
		for (int s = 0 ; s < 3 ; s++)
		{
			String score_s = convert_time(GameData.getrecord_score(Menu_level1, s), false, false);
			if (s == Score_position && Menu_level1 == GameData.getrecord_tracksel())
			{
				drawString(g, score_s, Game_midx - (GameData.Font_main.stringWidth(score_s) / 2), start_y, 0, 255, 0, true, false);
			}
			else
			{
				drawString(g, score_s, Game_midx - (GameData.Font_main.stringWidth(score_s) / 2), start_y, 255, 255, 0, true, false);
			}			
			start_y += GameData.Font_main.getHeight() + 4;
		}
		
		// A stored place of 0 to 2 shows the matching trophy frame.
		if (GameData.getrecord_place(Menu_level1) < 3)
		{
			int trophy_height = 48, trophy_width = 48;
			GameData.Imgs[35].draw(g, (0 + GameData.getrecord_place(Menu_level1) * trophy_width), 0, Game_startx + 16, Game_starty + 70, trophy_width, trophy_height, 0, false);
		}
	}

	/**
	 * Shows the player's money, the selected ship's price and name, the ship carousel with the
	 * same slide as the track page, arrows limited to ships 0 to 2, and the owned or locked mark.
	 */
	public static void draw_menu_ship(Graphics g)
	{
		int start_x = 0, start_y = Game_starty + 30 + 8 + 16;
		int my_offset = 82;
		int arrow_width = 72, arrow_height = 48;
		String my_s = "";

		// money
		my_s = "x" + GameData.getrecord_money();
		GameData.Imgs[44].draw(g, arrow_width, 0, Game_startx + 10, start_y - 24, arrow_width, arrow_height, 0, false);
		drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, my_s, Game_startx + 10 + my_offset, start_y - StringHeight(GameData.Imgs[25]) / 2, false);
		start_y += 54;

		// price
		my_s = "x" + GameData.Ship_money[Menu_level1];
		int price_width = my_offset + StringWidth(GameData.Imgs[25], Hud_font_alpha, my_s);
		GameData.Imgs[44].draw(g, (0), 0, Game_midx - price_width/2, start_y - 24, arrow_width, arrow_height, 0, false);
		drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, my_s, Game_midx - price_width/2 + my_offset, start_y - StringHeight(GameData.Imgs[25]) / 2, false);
		start_y += 40;

		// name
		int string_width = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_ships)[Menu_level1]);
		drawString(g, GameData.get_string(GameData.Str_ships)[Menu_level1], Game_startx + 10, start_y, 255, 255, 0, true, false);
		start_y += 60;

		// ships
		start_x = - (Menu_level1 * Game_width);
		if (Ship_dir != 0 && Ship_timer < MENU_TRANSITION_TIME) { start_x += (Ship_dir * (MENU_TRANSITION_TIME - Ship_timer) * Game_width) / MENU_TRANSITION_TIME; }
		for (int t = 0 ; t < GameData.GAMEDATA_SHIPS_NUMBER ; t++)
		{
			if (Ship_dir != 0 || t == Menu_level1)  { GameData.Imgs[43].draw(g, t*180, 0, Game_midx - 90 + start_x, start_y - 50, 180, 100, 0, false); }
			start_x += Game_width;
		}

		// arrows
		int move_max = 8;
		Arrow_movex += (Arrow_speed * Step_time >> 10);
		if (Arrow_movex <= - (move_max << 8))	{ Arrow_movex = - (move_max << 8); Arrow_speed = -Arrow_speed; }
		if (Arrow_movex >= (move_max << 8))	{ Arrow_movex = (move_max << 8); Arrow_speed = -Arrow_speed; }
		start_y += 80;
		string_width = 68 * 3;
		if (Menu_level1 > 0)	{ GameData.Imgs[44].draw(g, (arrow_width * 2), 0, Game_midx - (string_width >> 1) - (Arrow_movex >> 8), start_y - (arrow_height / 2), arrow_width, arrow_height, 0, false); }
		if (Menu_level1 < 2)	{ GameData.Imgs[44].draw(g, (arrow_width * 3), 0, Game_midx + (string_width >> 1) - arrow_width + (Arrow_movex >> 8), start_y - (arrow_height / 2), arrow_width, arrow_height, 0, false); }

		
		// checkmark
		if (GameData.getrecord_ship(Menu_level1) == 0) { GameData.Imgs[44].draw(g, (arrow_width * 4), 0, Game_midx - 36, start_y - 24, arrow_width, arrow_height, 0, false); }
		else { GameData.Imgs[44].draw(g, (arrow_width * 5), 0, Game_midx - 36, start_y - 24, arrow_width, arrow_height, 0, false); }

	}

	/**
	 * The three help pages share the help title and differ only in their text.
	 */
	public static void draw_menu_help_gen(Graphics g)
	{
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[2], GameData.get_string(GameData.Str_help_gen), "", "", 192, 240,1,0);
	}
	
	public static void draw_menu_help_arc(Graphics g)
	{
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[2], GameData.get_string(GameData.Str_help_arc), "", "", 192, 240,1,0);
	}


	public static void draw_menu_help_tat(Graphics g)
	{
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[2], GameData.get_string(GameData.Str_help_tat), "", "", 192, 240,1,0);
	}

	
	/**
	 * The podium drops from above the area between PODIUM_TIME_1 and TIME_2, halfway at 2248, then
	 * the money counts up over 4096 units, so 100 money reads 50 at TIME_2 + 2048.
	 */
	public static void draw_hud_finished(Graphics g)
	{
		// podium
		int podium_xrel = -70, podium_yrel = 66;
		int podium_x = Game_midx + podium_xrel, podium_end_y = Game_starty + podium_yrel, podium_y = 0;
		int podium_y2 = 0, dy = 0;
		int move_max = 8, money_display = 0;
		
		// podium set
		Menu_movey += (Menu_speed << 8)*Step_time>>10;	// move
		// Overshooting the bob limit sets the offset to exactly 8 pixels and reverses the speed;
		// reaching 0 reverses it upward.
		if (Menu_movey >= (move_max << 8))	{ Menu_movey -= (Menu_movey - (move_max << 8)); Menu_speed = -Menu_speed; }
		else if (Menu_movey <= 0) 			{ Menu_movey = 0;	Menu_speed = -Menu_speed; }
		int move_y = Menu_movey >> 8;
		if (Timer_state < PODIUM_TIME_1)							{ podium_y = -Game_height; }
		else if (Timer_state < PODIUM_TIME_2)						{ podium_y = -Game_height + ((podium_end_y + Game_height) * ((int)Timer_state - PODIUM_TIME_1)/(PODIUM_TIME_2 - PODIUM_TIME_1)); }
		else														{ podium_y = podium_end_y;
		if (Timer_state < PODIUM_TIME_3)							{ money_display = ((Player.Money * ((int)Timer_state - PODIUM_TIME_2))/(PODIUM_TIME_3 - PODIUM_TIME_2)); }
		else														{ money_display = Player.Money; }
		}
		// podium draw
		podium_y2 = podium_y;
		GameData.Imgs[36].draw(g, 0, 82+2, podium_x, podium_y, 140, 56, 0, false); // podium
		for (int i = 0 ; i < 3 ; i++)
		{
			// characters
			if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE || Characters_win[i] == CHARACTER_MAX) {
				// Entries equal to CHARACTER_MAX bob two and a half times as far, and in modes
				// other than arcade only those entries are drawn.
				if (Characters_win[i] < CHARACTER_MAX) { dy = move_y; } else { dy = (move_y * 5 / 2); }
				GameData.Imgs[36].draw(g, GameData.Characters_coords[Characters_win[i]][0], GameData.Characters_coords[Characters_win[i]][1],
										  podium_x + GameData.Podium_coords[i][0] - GameData.Characters_coords[Characters_win[i]][2]/2, podium_y2 + GameData.Podium_coords[i][1] - (GameData.Characters_coords[Characters_win[i]][3]) - dy,
								  GameData.Characters_coords[Characters_win[i]][2], GameData.Characters_coords[Characters_win[i]][3], 0, false);
			}
		}
		
		// time & cash
		podium_y2 += podium_yrel;
		// The race time and the counted money are drawn centered with the bitmap font below the
		// podium.
		drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, "" + convert_time(Global_time, false, false), Game_midx, podium_y2, true);
		podium_y2+=28;
		String my_s = "$x"+money_display;
		drawString(g, GameData.Imgs[25], Hud_font_alpha, 0, my_s, Game_midx, podium_y2, true);
	}

	/**
	 * Before Global_time 1024 the countdown frame is drawn at Hud_firey; after that the podium is
	 * drawn once the player has finished.
	 */
	public static void draw_hud_message(Graphics g)
	{
		if (Global_time < 1024) {
			int message = 0;
			switch (Hud_message)
			{
			case HUD_MSG_3: message = 0; break;
			case HUD_MSG_2: message = 1; break;
			case HUD_MSG_1: message = 2; break;
			default: message = 3; break;
			}
			GameData.Imgs[26].draw(g, GameData.Go_mipmaps[message][0], GameData.Go_mipmaps[message][1], Game_midx - GameData.Go_mipmaps[message][2]/2, Game_starty + (Hud_firey >> 8), GameData.Go_mipmaps[message][2], GameData.Go_mipmaps[message][3], 0, false);
		}
		else if (Player.Race_status == Player.PLAYER_STATUS_FINISHED) { draw_hud_finished(g); }
	}
}
