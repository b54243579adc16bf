/*
 * Moves and draws every track object: rival karts, pickup items, mines and fired missiles, told
 * apart by Type. Each frame manage sets a speed (speed_ia_script for rival karts), advances Z_prec
 * across Track blocks and laps, recomputes Depth_player against the static Player through
 * compute_depth, then applies type effects: missile hits, place and money changes, or sending
 * items on to the next lap. draw then picks a mipmap level from the depth offset and renders a
 * shadow plus either the kart (display_car) with smoke, or an item sprite. Shared state lives in
 * the static Player, Track, GameData and CarCanvas fields.
 */
import javax.microedition.lcdui.Graphics;

public class Opponent
{
	// constantes
	// opponent items
	public static final int	OPPONENT_DEPTH_APPEAR = 192;
	/**
	 * Compared against Xplode_time, which accumulates frame time, so the explosion lasts 6 * 1024
	 * = 6144 time units.
	 */
	public static final int	OPPONENT_XPLODE_TIME = 6;
	/**
	 * Height in 1/256 units (1.0) that a fired missile's Y_prec eases toward in manage.
	 */
	public static final int	OPPONENT_MISSILE_Y = 1 * 256;
	public static final byte OPPONENT_ITEMS_NB = 6;
	public static final byte OPPONENT_MAX_MISSILE_GO = 2;
	/**
	 * Type values; only MISSILE_GO and OPPONENT have their own branches in manage, and every other
	 * value falls into the item branches.
	 */
	public static final byte OPPONENT_TYPE_GOLDAN = 0;
	public static final byte OPPONENT_TYPE_BOOST = 1;
	public static final byte OPPONENT_TYPE_MISSILE = 2;
	public static final byte OPPONENT_TYPE_MINE = 3;
	public static final byte OPPONENT_TYPE_MISSILE_GO = 4;
	public static final byte OPPONENT_TYPE_OPPONENT = 5;

	// donnees
	// general
	public int	Lap, Lap_old;  // tour de piste
	/**
	 * Block_origin is kept so set_nextlap can put an item back on the block it started from.
	 */
	public int	Block, Block_old, Block_origin;  // bloc de piste
	/**
	 * X_prec and Z_prec are fixed point with 8 fractional bits, while Z_origin holds whole units.
	 */
	public int	X_prec, Y_prec, Z_prec, Z_prec_old, Z_origin;  // position
	public int	Speed_z;  // vitesse en z
	public byte	Index;  // index dans le tableau
	// divers
	public int		Depth_player, Depth_player_old;  // position / au joueur
	public byte		Character, Ship_index;  // personnage et vaisseau
	public boolean	Alive;  // etat
	public byte		Type;  // type
	/**
	 * Random vertical jitter added to the head sprite in display_car; manage resets it to 0 at the
	 * start of each frame.
	 */
	public byte 	Wheel_dy;  // animation de roulement
	// xplode
	public boolean	Xplode;
	public int		Xplode_time;
	// opponent angry
	public boolean Angry;


	// constructeur
	public Opponent(int index, int type, int lap, int block, int x, int y,
		int z, int speed, boolean alive)
	{
		// general
		Index = (byte)index;  Type = (byte)type;
		// Old values start equal to the current ones, so the first frame sees no lap or block
		// change.
		Lap_old = Lap = lap;  Block_origin = Block = Block_old = block;
		// Only x is shifted here, so callers must pass z already scaled by 256, and y is stored
		// unscaled.
		X_prec = x << 8;  Z_prec_old = Z_prec = z;  Y_prec = y;
		Z_origin = Z_prec >> 8;
		Speed_z = speed << 8;
		// etat
		Alive = alive;
		// coordonnees
		Depth_player = Depth_player_old = 0;
	}


	// methodes
	public void close()
	{
	}


	// next lap
	public void set_nextlap()
	{
		// Lap is incremented and the old values are set to match, so the next depth comparison
		// does not register a jump from the reset.
		Block_old = Block_origin;  Lap_old = ++Lap;  Z_prec_old = Z_origin << 8;
		Block = Block_old;  Z_prec = Z_prec_old;
	}


	// calcul de la distance curvilineaire entre deux coordonnees
	public static int compute_depth(int lap1, int block1, int z1, int lap2, int block2, int z2, boolean positive_val)
	{
		// coordonnees de depart
		int coordz1 = Track.Blocks[Track.Blocks.length - 1].Length_absolute * lap1 + Track.Blocks[block1].Length_absolute - Track.Blocks[block1].Length + z1;
		// Continuing the example, lap 1, block 0, z 20 gives 150 + 100 - 100 + 20 = 170, so depth
		// is 170 - 110 = 60.
		int coordz2 = Track.Blocks[Track.Blocks.length - 1].Length_absolute * lap2 + Track.Blocks[block2].Length_absolute - Track.Blocks[block2].Length + z2;
		// calcul depth
		int depth = coordz2 - coordz1;
		// verification
		if (!positive_val)
		{
			// cycle en avant
			while (depth >= Track.Blocks[Track.Blocks.length - 1].Length_absolute) depth -= Track.Blocks[Track.Blocks.length - 1].Length_absolute;
			// cycle en arriere
			while (depth <= -Track.Blocks[Track.Blocks.length - 1].Length_absolute) depth += Track.Blocks[Track.Blocks.length - 1].Length_absolute;
		}
		// When positive_val is false, the loops above strip whole laps so the result lies strictly
		// between minus and plus one lap length (320 with a lap of 150 becomes 20); when it is
		// true, the raw difference, laps included, is returned.
		return depth;
	}

	// opponent est derriere le joueur ?
	public boolean is_behind_player(boolean with_x, int offset, int depth)
	{
		// coordonnees en x et y
		int dx = (X_prec - Player.X_prec);
		// en profondeur
		if ((with_x && ((dx < -GameData.Opponent_deltax_collision[OPPONENT_TYPE_OPPONENT]) || (dx > GameData.Opponent_deltax_collision[OPPONENT_TYPE_OPPONENT]))) || (Depth_player > offset) || (Depth_player < depth)) return false;
		// derriere le joueur
		return true;
	}


	// collision ?
	// return true si collision, sinon false
	public boolean is_collision(Opponent other_elem)
	{
		// calcul dx, dy, dz entre opponent et autre element
		int dx = (X_prec - other_elem.X_prec);
		// dy is compared against ±512, which is two whole units in the 1/256 scale.
		int dy = Y_prec - other_elem.Y_prec;
		// Both calls pass lap 0, so only the in-lap distance counts; old_dz uses this object's
		// previous Z so a fast mover that jumped past the window in one frame is still caught.
		int old_dz = compute_depth(0, Block, Z_prec_old >> 8, 0, other_elem.Block, other_elem.Z_prec >> 8, false);
		// A hit needs dy in range, then an X overlap (or this object lying farther out than the
		// other on the other's side of zero), then the other within -2..5 units ahead, or having
		// gone from more than 5 to at most 5 this frame.
		int dz = compute_depth(0, Block, Z_prec >> 8, 0, other_elem.Block, other_elem.Z_prec >> 8, false);
		// collision ?
		if ((dy >= -512) && (dy <= 512))
			if (((dx >= -GameData.Opponent_deltax_collision[OPPONENT_TYPE_OPPONENT]) && (dx <= GameData.Opponent_deltax_collision[OPPONENT_TYPE_OPPONENT])) ||
				((other_elem.X_prec > 0) && (X_prec > other_elem.X_prec)) ||
				((other_elem.X_prec < 0) && (X_prec < other_elem.X_prec)))
				if (((old_dz > 5) &&
					(dz <= 5)) ||
					((dz > -2) && (dz <= 5)))
					return true;
		return false; 
	}


	// collision ?
	// return true si collision, sinon false
	public boolean manage_collision(Opponent other_elem)
	{
		// collision ?
		if (is_collision(other_elem)) return true;
		return false; 
	}


	// scripts de gestion de la vitesse
	public void speed_ia_script(int time)
	{
		int speed_ia;  // vitesse de l'ia opponent
		// tracksel selects the per-track row of every GameData speed table read below.
		byte tracksel = GameData.getrecord_tracksel();
		// Lap_nb is treated as the race length; once this kart's Lap reaches it, the finished-race
		// branch runs instead.
		if (Lap < Player.Lap_nb)
		{
			int speed_lap;  // vitesse classique
			// vitesse classique / opponent
			switch (Lap)
			{
				// All three cases use the same formula: base speed scaled by 256, times the lap
				// percentage, plus Index * delta. Example: base 20, 90 percent, Index 2, delta 64
				// gives 5120 * 90 / 100 + 128 = 4736. The percent tables need an entry for every
				// lap below Lap_nb.
				case 0:
					speed_lap = (GameData.Opponent_speed[tracksel] << 8) * GameData.Opponent_speed_percent[tracksel][Lap] / 100 + Index * GameData.Opponent_speed_delta[tracksel];
					break;
				case 1:
					speed_lap = (GameData.Opponent_speed[tracksel] << 8) * GameData.Opponent_speed_percent[tracksel][Lap] / 100 + Index * GameData.Opponent_speed_delta[tracksel];
					break;
				default:
					speed_lap = (GameData.Opponent_speed[tracksel] << 8) * GameData.Opponent_speed_percent[tracksel][Lap] / 100 + Index * GameData.Opponent_speed_delta[tracksel];
					break;
			}
			// opponent en colere
			if (Angry)
				speed_lap = speed_lap * GameData.Opponent_speed_angry_percent[tracksel][Lap] / 100;
			// Ahead by 2 units or more: beyond 288 + Index * 10 (318 for Index 3) the kart copies
			// the player's speed so the gap stops growing.
			if (Depth_player >= 2)
			{
				// devant le joueur
				if (Depth_player >= 288 + Index * 10)
					speed_ia = Player.Speed_z;
				else
				{
					// Angry is cleared once the kart is at least 96 + Index * 10 units ahead.
					if (Depth_player >= 96 + Index * 10) Angry = false;
					speed_ia = speed_lap;
				}
			}
			else
			{
				// derriere le joueur
				int depth_limit = -96 - (CarCanvas.MyOpponents.length - Index - 1) * 10;
				// Example with 4 opponents: Index 0 gets -96 - 30 = -126, Index 3 gets -96.
				// Farther behind than this, the kart runs at the player's maximum speed to catch
				// up.
				if (Depth_player <= depth_limit)
					speed_ia = Player.Speed_maxz;
				else
				{
					// vient de rattraper le joueur
					if (Depth_player_old <= depth_limit) Angry = true;
					// is_behind_player(true, -2, -5) is true only when the kart is 2 to 5 units
					// behind and within collision width in X; it then slows to two thirds of the
					// player's speed.
					if (!is_behind_player(true, -2, -5))
						speed_ia = speed_lap;
					else speed_ia = Player.Speed_z * 2 / 3;
				}
			}
		}
		else
		{
			// course terminee
			Angry = false;
			// After the race, speed eases toward 5120 by time * 3 / 1024 of the gap: from 4096
			// with time 64 it becomes 4096 + 1024 * 192 / 1024 = 4288.
			if (!is_behind_player(true, -2, -5))
				speed_ia = Speed_z + (5120 - Speed_z) * time * 3 / 1024;
			else speed_ia = Player.Speed_z * 2 / 3;
		}
		// manage reads Speed_z right after this call, so the value stored here drives this frame's
		// movement.
		Speed_z = speed_ia;
	}


	// gestion
	public void manage(int time)
	{
		// variables
		int speed_ia;  // vitesse de l'ia opponent
		// Reset before the Alive check, so dead objects and items never keep a stale jitter.
		Wheel_dy = 0;
		// manage obstacles
		if (!Alive) return;
		// test en fonction du type de l'opponent
		switch (Type)
		{
			case OPPONENT_TYPE_OPPONENT:
				// move in function of player position
			    speed_ia_script(time);
				// xplode ?
				if (Xplode)
				{
					// animation
				    Xplode_time += time;
				    // Speed_z is recomputed by speed_ia_script every frame, so the halving below
				    // only slows the current frame.
				    if (Xplode_time >= OPPONENT_XPLODE_TIME * 1024)
				    {
				    	Xplode = false;
				    	Xplode_time = 0;
				    }
					// ralentissement
				    Speed_z /= 2;
				}
				speed_ia = Speed_z;
				// update opponent wheel y position for animation
				if (Player.Race_status != Player.PLAYER_STATUS_START)
					Wheel_dy = (byte)(GameData.getrandom() % GameData.Ships_positions[Ship_index][12]);
				break;
			// A fired missile adds the player's boost (scaled by 256) plus 3840 (15.0) to its own
			// speed, and moves Y toward OPPONENT_MISSILE_Y by time / 1024 of the remaining gap.
			case OPPONENT_TYPE_MISSILE_GO:
				// boost speed
				speed_ia = Speed_z + (Player.Boost_speed << 8) +
					3840;
				// correct y - redress line to player
				if (Y_prec != OPPONENT_MISSILE_Y)
					Y_prec += (OPPONENT_MISSILE_Y - Y_prec) * time / 1024;
				break;
			default:
				// items
				if (Player.Race_status == Player.PLAYER_STATUS_FINISHED)
					Alive = false;
				// Items creep at half the player's speed only while 1 to 191 units ahead, and
				// otherwise stand still.
				if ((Depth_player > 0) && (Depth_player < OPPONENT_DEPTH_APPEAR))
					speed_ia = Player.Speed_z * 1 / 2;
				else speed_ia = 0;
				break;
		}
		// prec lap, prec block & z
		Lap_old = Lap;  Block_old = Block;  Z_prec_old = Z_prec;
		// depart course
		if (Player.Race_status != Player.PLAYER_STATUS_START)
			Z_prec += (speed_ia - (speed_ia * GameData.sinus(Track.Blocks[Block].Slope) >> 17)) * time >> 10;
		// A loop rather than an if, so one large step can cross several blocks; passing the last
		// block wraps Block to 0 and increments Lap.
		while (Z_prec >= (Track.Blocks[Block].Length << 8))
		{
			Z_prec -= (Track.Blocks[Block].Length << 8);
			if (++Block >= Track.Blocks.length)
			{
				Block = 0;
				Lap++;
			}
		}
		// calcul depth / opponents
		Depth_player_old = Depth_player;
		// Items keep the full lap difference, so one the player has passed turns negative and is
		// recycled below; karts and missiles get the lap-wrapped distance.
		Depth_player = compute_depth(Player.Lap, Player.Block, Player.Z, Lap, Block, Z_prec >> 8, Type != OPPONENT_TYPE_OPPONENT && Type != OPPONENT_TYPE_MISSILE_GO);
		// manage collision mine / player / opponents
		if (!Alive) return;
		switch (Type)
		{
			// A missile dies at 192 units ahead; otherwise the first opponent it hits explodes,
			// the player earns money, and the loop stops.
			case OPPONENT_TYPE_MISSILE_GO:
				// destroy ?
				if (Depth_player >= OPPONENT_DEPTH_APPEAR)
					Alive = false;
				// collision opponent
				else for (int o = 0; o < CarCanvas.MyOpponents.length; o++)
					// collision ?
					if (manage_collision(CarCanvas.MyOpponents[o]))
					{
						Alive = false;
						CarCanvas.MyOpponents[o].Xplode = true;
						CarCanvas.MyOpponents[o].Xplode_time = 0;
						Player.Money += Player.PLAYER_MONEY_XPLODE;
						break;
					}
				break;
			// Place changes when a kart crosses the 2-unit mark: moving ahead of the player raises
			// Place (with an arcade money penalty clamped at 0), and falling behind lowers it
			// (with a reward). The bounds keep Place within 0..number of opponents.
			case OPPONENT_TYPE_OPPONENT:
				// test place du joueur
				if (Player.Race_status == Player.PLAYER_STATUS_RACE)
				{
					// joueur devant ?
					if (Player.Place < CarCanvas.MyOpponents.length)
					{
						// en avant
						if ((Depth_player_old <= 2) && (Depth_player > 2))
						{
							Player.Place++;
							if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE)
							{
								// calcul money
								Player.Money -= Player.PLAYER_MONEY_PLACE;
								if (Player.Money < 0) Player.Money = 0;
							}
						}
					}
					// joueur derriere ?
					if (Player.Place > 0)
					{
						// en arriere
						if ((Depth_player_old > 2) && (Depth_player <= 2))
						{
							Player.Place--;
							if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE)
								Player.Money += Player.PLAYER_MONEY_PLACE;
						}
					}
				}
				break;
			default:
				// Items left behind the player are moved to their starting spot one lap on.
				if (Depth_player < 0)
				{
					// update de l'etat lap
					set_nextlap();
				}
				break;
		}
	}


	// affichage
	public void draw(Graphics g, int ofs_x, int ofs_y, int character_car_y, int ofs_z)
	{
		// variables
		int car_w, car_y, depth_index;
		// position sur la route en y
		car_y = character_car_y;
		// affichage shadow
		if (ofs_z >> 8 < 2 * 1)
			depth_index = 0;
		else if (ofs_z >> 8 < 2 * 2)
			depth_index = 1;
		else if (ofs_z >> 8 < 2 * 3 + 1)
			depth_index = 2;
		else if (ofs_z >> 8 < 2 * 4 + 1)
			depth_index = 3;
		else if (ofs_z >> 8 < 2 * 5 + 2)
			depth_index = 4;
		else if (ofs_z >> 8 < 2 * 6 + 3)
			depth_index = 5;
		else if (ofs_z >> 8 < 2 * 7 + 6)
			depth_index = 6;
		else if (ofs_z >> 8 < 2 * 8 + 8)
			depth_index = 7;
		else if (ofs_z >> 8 < 2 * 9 + 10)
			depth_index = 8;
		else if (ofs_z >> 8 < 2 * 10 + 12)
			depth_index = 9;
		else if (ofs_z >> 8 < 2 * 11 + 16)
			depth_index = 10;
		else depth_index = 11;
		// depth_index is one of 12 mipmap rows chosen from ofs_z in whole units, with thresholds
		// 2, 4, 7, 9, 12, 15, 20, 24, 28, 32 and 38; ofs_z 2560 gives 10, so index 4. The row's
		// entries 2 and 3 set the size, centring the shadow on ofs_x with its bottom at ofs_y.
		GameData.Imgs[52].draw(g,
			GameData.Shadow_mipmaps[depth_index][0],
			GameData.Shadow_mipmaps[depth_index][1],
			ofs_x - GameData.Shadow_mipmaps[depth_index][2] / 2,
			ofs_y - GameData.Shadow_mipmaps[depth_index][3],
			GameData.Shadow_mipmaps[depth_index][2],
			GameData.Shadow_mipmaps[depth_index][3],
			0, false);
		// type d'objet a afficher
		if (Type == OPPONENT_TYPE_OPPONENT)
		{
			// affichage body
			display_car(g, Ship_index, Character, depth_index, ofs_x, car_y);
			// animation xplode
			if (Xplode)
			{
				// car_w and car_y are reused as the smoke size; four puffs each get a small random
				// offset and are placed around the car.
				car_w = GameData.Smoke_mipmaps[depth_index][2];
				car_y = GameData.Smoke_mipmaps[depth_index][3];
				ofs_x -= car_w;
				ofs_y -= car_y;
				// affichage
				GameData.Imgs[66].draw(g,
					GameData.Smoke_mipmaps[depth_index][0],
					GameData.Smoke_mipmaps[depth_index][1],
					ofs_x + (3 - GameData.getrandom() % 6), ofs_y + (3 - GameData.getrandom() % 6),
					car_w, car_y,
					0, false);
				GameData.Imgs[66].draw(g,
					GameData.Smoke_mipmaps[depth_index][0],
					GameData.Smoke_mipmaps[depth_index][1],
					ofs_x + car_w + (3 - GameData.getrandom() % 6), ofs_y + (3 - GameData.getrandom() % 6),
					car_w, car_y,
					0, false);
				GameData.Imgs[66].draw(g,
					GameData.Smoke_mipmaps[depth_index][0],
					GameData.Smoke_mipmaps[depth_index][1],
					ofs_x + car_w - car_w / 2 + (3 - GameData.getrandom() % 6), ofs_y - car_y + (3 - GameData.getrandom() % 6),
					car_w, car_y,
					0, false);
				GameData.Imgs[66].draw(g,
					GameData.Smoke_mipmaps[depth_index][0],
					GameData.Smoke_mipmaps[depth_index][1],
					ofs_x + car_w - car_w / 2 + (3 - GameData.getrandom() % 6), ofs_y + (3 - GameData.getrandom() % 6),
					car_w, car_y,
					0, false);
			}
		}
		else
		{
			// gestion missile1 / missile2
			if (Type == OPPONENT_TYPE_MISSILE_GO) car_y = Type;
			else if ((Type == OPPONENT_TYPE_MINE) && ((CarCanvas.Timer_state >> 8 & 0x1) != 0))
				car_y = Type;
			else car_y = Type - 1;
			// affichage item
			GameData.Imgs[38].draw(g,
				GameData.Items_mipmaps[depth_index][0],
				GameData.Items_mipmaps[depth_index][1] + car_y * GameData.Items_mipmaps[0][3],
				ofs_x - GameData.Items_mipmaps[depth_index][2] / 2,
				character_car_y - GameData.Items_mipmaps[depth_index][3],
				GameData.Items_mipmaps[depth_index][2],
				GameData.Items_mipmaps[depth_index][3],
				0, false);
		}
	}


	// affichage vaisseau
	public void display_car(Graphics g, int ship_index, int character, int depth_index, int ofs_x, int ofs_y)
	{
		// variables
		int car_w, car_h;
		// Both warmup offsets stay 0 here, but they are still added into the wheel positions.
		int warmup_offset_x = 0, warmup_offset_y = 0;
		// p[0..1] is the anchor, p[2..9] are wheel positions, and p[10..11] is the head's top-left
		// corner.
		int[] p = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		int Wheel_idx = 1, Position_idx = 5, Head_idx = 0;
		// preparation des donnees de clipping / centrer image
		car_w = GameData.Ships_mipmaps[ship_index][depth_index][2];
		car_h = GameData.Ships_mipmaps[ship_index][depth_index][3];
		// 3D position
		p[0] = ofs_x;  p[1] = ofs_y;
		// body depth
		p[10] = p[0] - car_w / 2 + GameData.Ships_mipmaps[ship_index][depth_index][4] - GameData.Heads_mipmaps[depth_index][Head_idx][4];
		// The head is placed from the body's top-left plus the body row's attach offsets (entries
		// 4 and 5), minus the head's own offsets, then raised by the head height.
		p[11] = p[1] - car_h + GameData.Ships_mipmaps[ship_index][depth_index][5] - GameData.Heads_mipmaps[depth_index][Head_idx][5]
			- GameData.Heads_mipmaps[depth_index][Head_idx][3];
		// calcul coordonnees
		if (depth_index == 0)
		{
			// roues avant + arriere
			p[2] = p[0] - GameData.Ships_positions[ship_index][1] - GameData.Wheels_mipmaps[ship_index][Wheel_idx + 0][2] / 2 + GameData.Ships_positions[ship_index][Position_idx + 0] + warmup_offset_x;
			// Wheels are positioned and drawn only at the nearest mipmap level. Draw order is rear
			// wheel, head, front wheel, then body, so each later image overlaps the earlier ones.
			p[3] = p[1] - GameData.Ships_positions[ship_index][2] - GameData.Wheels_mipmaps[ship_index][Wheel_idx + 1][3] / 2 + GameData.Ships_positions[ship_index][Position_idx + 1];
			p[4] = p[0] + GameData.Ships_positions[ship_index][1] - GameData.Wheels_mipmaps[ship_index][Wheel_idx + 0][2] / 2 + GameData.Ships_positions[ship_index][Position_idx + 0] + warmup_offset_x;
			p[5] = p[1] - GameData.Ships_positions[ship_index][2] - GameData.Wheels_mipmaps[ship_index][Wheel_idx + 1][3] / 2 + GameData.Ships_positions[ship_index][Position_idx + 1];
			p[6] = p[0] - GameData.Ships_positions[ship_index][3] - GameData.Wheels_mipmaps[ship_index][0][2] / 2;
			p[7] = p[1] - GameData.Ships_positions[ship_index][4] - GameData.Wheels_mipmaps[ship_index][0][3] / 2 + warmup_offset_y;
			p[8] = p[0] + GameData.Ships_positions[ship_index][3] - GameData.Wheels_mipmaps[ship_index][1][2] / 2;
			p[9] = p[1] - GameData.Ships_positions[ship_index][4] - GameData.Wheels_mipmaps[ship_index][1][3] / 2 + warmup_offset_y;
			// affichage roue arriere
			GameData.Imgs[GameData.Wheel_imgs[ship_index] - GameData.RES_FIRSTPNG].draw(g,
				GameData.Wheels_mipmaps[ship_index][Wheel_idx][0],
				GameData.Wheels_mipmaps[ship_index][Wheel_idx][1],
				p[2], p[3],
				GameData.Wheels_mipmaps[ship_index][Wheel_idx][2],
				GameData.Wheels_mipmaps[ship_index][Wheel_idx][3],
				0, false);
		}
		// affichage tete
		GameData.Imgs[GameData.Head_imgs[character] - GameData.RES_FIRSTPNG].draw(g,
			GameData.Heads_mipmaps[depth_index][Head_idx][0],
			GameData.Heads_mipmaps[depth_index][Head_idx][1],
			p[10], p[11] + Wheel_dy,
			GameData.Heads_mipmaps[depth_index][Head_idx][2],
			GameData.Heads_mipmaps[depth_index][Head_idx][3],
			0, false);
		// Same nearest-level condition as above; this front wheel goes after the head and before
		// the body.
		if (depth_index == 0)
		{
			// affichage roue avant
			GameData.Imgs[GameData.Wheel_imgs[ship_index] - GameData.RES_FIRSTPNG].draw(g,
				GameData.Wheels_mipmaps[ship_index][0][0],
				GameData.Wheels_mipmaps[ship_index][0][1],
				p[6], p[7],
				GameData.Wheels_mipmaps[ship_index][0][2],
				GameData.Wheels_mipmaps[ship_index][0][3],
				0, false);
		}
		// affichage carrosserie
		GameData.Imgs[GameData.Ship_imgs[ship_index] - GameData.RES_FIRSTPNG].draw(g,
			GameData.Ships_mipmaps[ship_index][depth_index][0],
			GameData.Ships_mipmaps[ship_index][depth_index][1],
			p[0] - car_w / 2, p[1] - car_h,
			car_w, car_h,
			0, false);
	}
}
