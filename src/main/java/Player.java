/*
 * Simulates and draws the one player vehicle on a track built from blocks, keeping every value in
 * static fields that the constructor resets. Positions, speeds and forces are fixed point with 8
 * fraction bits (value << 8), and each tick's t is in 1/1024 of a time unit. manage(t) runs one
 * tick: collisions with opponents and items, then friction, acceleration, speed, sprite frame,
 * position, lap and bonus, in that order. The order matters: compute_friction sets Limit_x for
 * compute_position, and compute_position saves Block_old so compute_lap can see a lap wrap. draw()
 * projects the player through the track camera and calls display_car for the sprites.
 */
import javax.microedition.lcdui.Graphics;

// PLAYER
public class Player
{
	/**
	 * Every field is static, so constructing a Player overwrites the state of the single player.
	 * Boost_timer, Frame_echarpe, Limit_x and the whole-unit X, Y and Z are set later by the tick
	 * methods.
	 */
	public Player(int mass, int speed_maxz, int x, int y, int z, int place)
	{
		// RESET
		Mass = (short) mass;
		// Out of 256: a bounce in compute_position keeps 64/256, a quarter, of the vertical speed.
		Restitution = 64;
		
		Block_old = 0;
		Block = 0;
		Y_ground = 0;
		X_prec = x << 8;
		Y_prec = y << 8;
		Z_prec = z << 8;
		Angle = 0;
		Angle_total = 0;
		Angle_jump = 0;
		Lap = 0;
		Lap_nb = 3;
		Race_status = PLAYER_STATUS_START;
		
		// Accel_min is the braking force used whenever the race is not running, and Accel_max is
		// the forward push while racing. So the "min" value is four times the "max" one.
		Accel_min = 200 << 8;
		Accel_max = 50 << 8;
		Speed_maxz = speed_maxz << 8;
		Speed_collisionx = 0;
		Speed_x = 0;
		Speed_y = 0;
		Speed_z = 0;
		Place = (byte) place;
		On_ground = true;		
		On_mine = false;
		
		Frame_ship = PLAYER_SPRITE_FORWARD;
		Money = 0;
		Boost_speed = 0;
		Boost_nb = 0;
		Boost_enable = false;	
		Missile_nb = 0;	
		Tat_diff = 0;
		Tat_timer = 0;
		Tat_enable = false;		
		Wheel_timer = 0;
		Wheel_percentx = 0;
		Wheel_percenty = 0;		
	}
	
	public static void close()
	{
	}
			
	/**
	 * Index into Track.Blocks. Block_old holds the index from before the latest compute_position
	 * call.
	 */
	public static int Block;
	public static int Block_old;
	/**
	 * Whole-unit copies of the *_prec values (>> 8). Z counts from the start of the current block,
	 * not from the start of the track.
	 */
	public static int X;
	public static int Y;
	public static int Z;
	public static int X_prec;
	public static int Y_prec;
	public static int Z_prec;
	/**
	 * Road height under the player, derived from the distance along a sloped block.
	 */
	public static int Y_ground;
	
	/**
	 * Angle is the share of the current block's turn reached so far. Angle_total sums the turns of
	 * blocks already passed, wrapped to [0, GameData.PI2). Angle_absolute adds the two.
	 */
	public static int Angle;
	public static int Angle_total;
	public static int Angle_absolute;
	/**
	 * Slope drop found when crossing into a lower block; compute_acceleration reads it on the next
	 * tick.
	 */
	public static int Angle_jump;
	
	public static int Force_x;
	public static int Force_y;
	public static int Force_z;
	public static int Accel_x;
	public static int Accel_y;
	public static int Accel_z;
	public static int Speed_x;
	public static int Speed_y;
	public static int Speed_z;
	/**
	 * Lateral knock-back from a side hit with a rock. compute_position decays it toward 0.
	 */
	public static int Speed_collisionx;
	public static int Speed_maxz;
	public static int Friction_x;
	public static int Friction_y;
	public static int Friction_z;
	
	public static int Accel_min;
	public static int Accel_max;
	public static int Lap;
	public static int Lap_nb;
	/**
	 * Half the usable road width in whole units, set by compute_friction each tick.
	 */
	public static int Limit_x;
	public static int Money;
	
	public static int Boost_timer;
	/**
	 * Lap time minus the target split, shown while Tat_enable is set. Tat_timer counts that
	 * display time.
	 */
	public static int Tat_diff;
	public static int Tat_timer;
	public static int Wheel_timer;
	/**
	 * Range -25600..25600, where 25600 is full deflection for display_car.
	 */
	public static int Wheel_percentx;
	public static int Wheel_percenty;
	
	public static boolean On_ground;
	public static boolean On_vibration;
	public static boolean On_mine;
	public static boolean Boost_enable;
	public static boolean Tat_enable;
	
	public static short Mass;
	public static short Restitution;
	public static byte Race_status;
	public static byte Place;
	public static byte Frame_ship;
	public static byte Frame_echarpe;
	public static byte Boost_nb;
	public static byte Boost_speed;
	public static byte Missile_nb;
	public static byte Wheel_dy;
	
	/**
	 * Rebuilt every tick: wind friction from the track, extra drag inside the block width, and
	 * very high longitudinal drag at the road edges.
	 */
	public static void compute_friction()
	{
		// Example: a block Width of 20 gives Limit_x 9, so X_prec is confined to ±2304.
		Limit_x = (Track.Blocks[Block].Width - 2) / 2;
		// Only the low byte of Track.Wind_friction is used, giving 0..255.
		Friction_x = Track.Wind_friction & 255;
		Friction_y = Friction_x;
		Friction_z = Friction_x;
		
		// While X lies strictly inside ±Width/2, Friction_z rises by 32 whichever side the player
		// is on.
		if ((X >-Track.Blocks[Block].Width / 2) && (X < Track.Blocks[Block].Width / 2))
		{
			if (X < 0)
			{
				Friction_z += 32;
			}
			else
			{
				Friction_z += 32;
			}
		}
		// Lateral friction is twice the longitudinal one, capped at 64. compute_speed multiplies
		// by (256 - Friction_x)/256, so at most a quarter of Speed_x is lost per call. Example:
		// wind 10 gives Friction_z 42, doubled to 84, capped to 64.
		Friction_x = 2 * Friction_z;
		
		if (Friction_x > 64)
		{
			Friction_x = 64;
		}
		
		// Touching a road edge sets Friction_z to 200, so compute_speed caps Speed_z near 56/256
		// of Speed_maxz.
		if ((X_prec <= -Limit_x << 8) || (X_prec >= Limit_x << 8))
		{
			Friction_z = 200;
		}					
	}	
	
	/**
	 * Chooses the ship and echarpe frames and eases the front-wheel (x) and jump (y) tilt values
	 * that display_car draws.
	 */
	public static void compute_frame(int t)
	{
		Wheel_dy = 0;
		if (On_ground)
		{			
			// Jitter for the wheels on the ground: the remainder of a random number by the ship's
			// entry 12 in Ships_positions.
			Wheel_dy = (byte)(GameData.getrandom() % GameData.Ships_positions[GameData.getrecord_shipsel()][12]);
		}
		
		Frame_ship = PLAYER_SPRITE_FORWARD;
		Frame_echarpe = (byte)(GameData.getrandom() & 1);
		
		if (Race_status == PLAYER_STATUS_RACE)
		{						
			if (CarCanvas.Key_left)
			{
				Frame_ship = PLAYER_SPRITE_LEFT;
				// 51200 * t / 1024 is 50 per t. With t = 512 the value goes from 0 to the -25600
				// limit.
				Wheel_percentx -= 51200 * t / 1024;
				if (Wheel_percentx < -25600)
				{
					Wheel_percentx = -25600;
				}				
			}
			else if (CarCanvas.Key_right)
			{
				Frame_ship = PLAYER_SPRITE_RIGH;
				Wheel_percentx += 51200 * t / 1024;
				if (Wheel_percentx > 25600)
				{
					Wheel_percentx = 25600;
				}				
			}
			else
			{
				// With no steering key held, the tilt returns to centre twice as fast as it
				// builds, and the clamp stops it from passing 0.
				if (Wheel_percentx < 0)
				{
					Wheel_percentx += 102400 * t / 1024;
					if (Wheel_percentx > 0)
					{
						Wheel_percentx = 0;						
					}
				}
				else
				{
					Wheel_percentx -= 102400 * t / 1024;
					if (Wheel_percentx < 0)
					{
						Wheel_percentx = 0;						
					}
				}
			}
		}
		
		// In the air the y tilt follows the sign of Speed_y at 100 per t. On the ground it settles
		// back to 0 at 200 per t.
		if (On_ground == false)
		{
			if (Speed_y >= 0)
			{
				Wheel_percenty += 102400 * t / 1024;
				if (Wheel_percenty > 25600)
				{
					Wheel_percenty = 25600;
				}				
			}
			else
			{
				Wheel_percenty -= 102400 * t / 1024;
				if (Wheel_percenty < -25600)
				{
					Wheel_percenty = -25600;
				}				
			}
		}
		else
		{
			if (Wheel_percenty < 0)
			{
				Wheel_percenty += 204800 * t / 1024;
				if (Wheel_percenty > 0)
				{
					Wheel_percenty = 0;						
				}
			}
			else
			{
				Wheel_percenty -= 204800 * t / 1024;
				if (Wheel_percenty < 0)
				{
					Wheel_percenty = 0;						
				}
			}			
		}		
	}
	
	/**
	 * Builds Force and Accel for all three axes from track curve, keys, jump and status. Accel is
	 * Force × Mass, and compute_speed divides by Mass again, so Mass cancels apart from rounding.
	 */
	public static void compute_acceleration(int t)
	{		
		// HORIZONTAL
		Force_x = 0;
		if (On_ground)
		{
			// On a curve, the lateral push grows with forward speed and acts against the block's
			// Angle.
			Force_x = -(Track.Blocks[Block].Angle * Speed_z / 256);
		}
		
		if (CarCanvas.Key_right)
		{
			// Steering force is at least 60 << 8 (15360), or half of Speed_z when larger. Example:
			// Speed_z 51200 gives 25600. Holding both keys cancels out.
			if ((Speed_z / 2) < 60 * 256)
			{
				Force_x += 60 << 8;
			}
			else
			{
				Force_x += Speed_z / 2;
			}
		}
		if (CarCanvas.Key_left)
		{
			if ((Speed_z / 2) < 60 * 256)
			{
				Force_x -= 60 << 8;
			}
			else
			{
				Force_x += -Speed_z / 2;
			}			
		}
		
		Accel_x = Force_x * Mass;
		if (Race_status != PLAYER_STATUS_RACE)
		{
			Accel_x = 0;
		}
		
		// VERTICAL
		Force_y = 0;
		// A jump needs a running race, contact with the road and more than 20 << 8 of forward
		// speed.
		if ((Race_status == PLAYER_STATUS_RACE) && On_ground && (Speed_z > 20 * 256))
		{
			if (CarCanvas.Key_sel)
			{
				// The key flag is cleared so that one press gives one jump.
				CarCanvas.Key_sel = false;
				// Example: Speed_z 10240 gives 70 × 10240 >> 4 = 44800.
				Force_y = (70 * Speed_z) >> 4;
				On_ground = false;
			}
			else if (Angle_jump != 0)
			{
				// A ramp launch scales with the slope drop plus 5. Example: Angle_jump 10 and
				// Speed_z 10240 give 15 × 10240 × 11 >> 8 = 6600.
				Force_y = (((Angle_jump + 5) * Speed_z * 11) >> 8);
				On_ground = false;
			}
		}
		
		// Gravity always applies. On the ground compute_position zeroes Speed_y, so it does not
		// build up there.
		Accel_y = (Force_y - (Track.Gravity << 8)) * Mass;
				
		// LONGITUDINAL (SCROLL)
		Force_z = 0;
		// Forward force exists only on the ground, so an airborne player keeps its Speed_z.
		if (On_ground)
		{
			if (Race_status != PLAYER_STATUS_RACE)
			{
				Force_z = -Accel_min;
			}
			else
			{
				Force_z = Accel_max;
			}
			if (Accel_z > Accel_max)
			{
				Accel_z = Accel_max;
			}
		}
		Accel_z = Force_z * Mass;
	}
	
	/**
	 * Integrates each Accel over t/1024 (the Mass cancels), applies friction, then clamps each
	 * axis.
	 */
	public static void compute_speed(int t)
	{
		// HORIZONTAL
		Speed_x += (Accel_x * t) / (1024 * Mass);
		Speed_x = (Speed_x * (256 - Friction_x)) / 256;
		// Lateral speed is clamped to ±PLAYER_SPEED_MAX << 8 (2304).
		if (Speed_x > PLAYER_SPEED_MAX * 256)
		{
			Speed_x = PLAYER_SPEED_MAX << 8;
		}
		
		if (Speed_x < -PLAYER_SPEED_MAX * 256)
		{
			Speed_x = -PLAYER_SPEED_MAX << 8;
		}
		
		// VERTICAL
		Speed_y += (Accel_y * t) / (1024 * Mass);
		// Only upward speed is capped, at 5 << 8. The downward speed is limited by friction alone.
		Speed_y = (Speed_y * (256 - Friction_y)) / 256;
		if (Speed_y > 5 * 256)
		{
			Speed_y = 5 << 8;
		}
		
		// LONGITUDINAL
		if (Race_status != PLAYER_STATUS_FINISHED)		
		{
			Speed_z += (Accel_z * t) / (1024 * Mass);
			
			// The forward cap is Speed_maxz reduced by friction, minus a slope term Speed_maxz ×
			// sinus(Slope) >> 17. Example: Speed_maxz 25600 with Friction_z 42 gives 21400 before
			// the slope term.
			int z = ((Speed_maxz * (256 - Friction_z)) / 256) - ((Speed_maxz * GameData.sinus(Track.Blocks[Block].Slope)) >> 17);
			// The floor of 0 is applied before the cap, so the cap has the last word.
			if (Speed_z < 0)
			{
				Speed_z = 0;
			}
			
			if (Speed_z > z)
			{
				Speed_z = z;
			}
		}
		else
		{
			// After the finish, speed eases toward PLAYER_SPEED_MIN << 8 at 3 per time unit
			// of the remaining gap.
			Speed_z += ((PLAYER_SPEED_MIN * 256) - Speed_z) * t * 3 / 1024;
		}
	}
	
	/**
	 * Moves the player: lateral clamp, forward progress through blocks, turn angles, height with
	 * bounce and landing, and detection of a ramp.
	 */
	public static void compute_position(int t)
	{
		// Saved before Block advances. compute_lap compares the two to count laps, and the JUMP
		// step below compares their slopes.
		Block_old = Block;
		
		// HORIZONTAL (STRAIG)
		X_prec += ((Speed_x + Speed_collisionx) * t) / 1024;
		// Collision speed loses 2t/1024 of itself per call. Example: t = 128 removes a quarter.
		Speed_collisionx += (0 - Speed_collisionx) * t * 2 / 1024;				// BRAKE COLLISION
			
		// The sign applies before the shift, so the bound is (-Limit_x) << 8. Scraping either edge
		// sets On_vibration for manage.
		if (X_prec <= -Limit_x << 8)
		{
			On_vibration = true;
			X_prec = -Limit_x << 8;
		}
		
		if (X_prec >= Limit_x << 8)
		{
			On_vibration = true;
			X_prec = Limit_x << 8;
		}
		
		X = X_prec >> 8;
		
		// LONGITUDINAL (SCROLL)
		int z = ((X_prec * Track.Blocks[Block].Angle) >> 5);
		if (((Speed_z + z) < (Speed_z >> 1)))
		{
			z = -(Speed_z >> 1);
		}
		// An active boost adds Boost_speed << 8, 12288 with PLAYER_BOOST_MAXSPEED.
		Z_prec += ((Speed_z + z + (Boost_speed << 8)) * t) / 1024;
		
		// A while loop, so a large step can cross several blocks in one tick, adding each block's
		// turn and wrapping Block to 0. Each block Length must be positive or this loop never
		// ends.
		while (Z_prec >= (Track.Blocks[Block].Length << 8))
		{
			Z_prec -= Track.Blocks[Block].Length << 8;
			Angle_total += Track.Blocks[Block].Angle;
			
			Block++;
			if (Block >= Track.Blocks.length)
			{
				Block = 0;
			}
		}
		
		Z = Z_prec >> 8;
	
		// ANGLE
		Angle = (Track.Blocks[Block].Angle) * Z / Track.Blocks[Block].Length;
				
		while (Angle_total < 0)
		{
			Angle_total += GameData.PI2;
		}
		
		while (Angle_total >= GameData.PI2)
		{
			Angle_total -= GameData.PI2;
		}
		
		Angle_absolute = Angle_total + Angle;
				
		while (Angle_absolute < 0)
		{
			Angle_absolute += GameData.PI2;
		}
		
		while (Angle_absolute >= GameData.PI2)
		{
			Angle_absolute -= GameData.PI2;
		}
		
		// VERTICAL
		if (Speed_y >= 3 * 256)
		{
			Y_prec += ((Speed_y * t) / 1024) * 5;
		}
		else
		{
			Y_prec += ((Speed_y * t) / 1024) * 4;
		}
		
		Y_ground = (Z_prec * GameData.sinus(Track.Blocks[Block].Slope)) >> 15;
		
		// The player's height above the road is capped at 5 << 8.
		if (Y_prec > 5 * 256)
		{
			Y_prec = 5 << 8;
		}
		
		if (On_ground == false)
		{
			// Touching down slower than 2 << 8 lands the player. A faster touchdown bounces with
			// Restitution/256 of the speed reversed. Example: -1024 becomes 256.
			if (Y_prec <= 0)
			{
				Y_prec = 0;
				if ((Speed_y >= -2 * 256) && (Speed_y <= 0))
				{
					On_ground = true;
				}
				else
				{
					Speed_y = -Speed_y * Restitution / 256;
				}
			}
		}
		
		if (On_ground)
		{
			Y_prec = 0;
			Speed_y = 0;
		}
		
		Y = Y_prec >> 8;
		
		// JUMP	
		if ((Block != Block_old) && (Track.Blocks[Block_old].Slope >= 0) && (Track.Blocks[Block_old].Slope > Track.Blocks[Block].Slope + 5))
		{
			Angle_jump = Track.Blocks[Block_old].Slope - Track.Blocks[Block].Slope;
		}
		else
		{
			Angle_jump = 0;
		}
	}

	/**
	 * Target forward speed after the finish, reached through the easing in compute_speed.
	 */
	public static final int PLAYER_SPEED_MIN = 20;
	/**
	 * Lateral speed limit in whole units, 9 << 8 = 2304.
	 */
	public static final int PLAYER_SPEED_MAX = 9;

	// PICTURE
	public static final byte PLAYER_SPRITE_FORWARD = 1;
	public static final byte PLAYER_SPRITE_LEFT = 0;
	public static final byte PLAYER_SPRITE_RIGH = 2;
	
	// STATUS
	public static final byte PLAYER_STATUS_START = 	0;			// off the line
	public static final byte PLAYER_STATUS_RACE = 	1;			// playing
	public static final byte PLAYER_STATUS_FINISHED = 2;		// game over

	// BONUS
	public static final byte PLAYER_BOOST_MAXNUMBER = 1;		// max number of boosters in memory		
	public static final byte PLAYER_BOOST_MAXSPEED = 48;		// added speed during boosting
	public static final byte PLAYER_BOOST_MAXTIME = 4;			// duration of boost
	
	public static final byte PLAYER_MISS_MAXNUMBER = 9;		// max number of missile in memory
	public static final short PLAYER_MISS_MAXSPEED = 125;
	
	// MONEY
	public static final int PLAYER_MONEY_PLACE = 20;
	public static final int PLAYER_MONEY_XPLODE = 40;
	public static final int PLAYER_MONEY_MINE = 60;			  // subtracted money when you hit a mine
	public static final int PLAYER_MONEY_GOLDAN = 50;         // added money when you take the gold anchor
	
	// COLLISION
	public static final int PLAYER_COLLISION_MINY = -16 * 32; // collision amputation downwad
	public static final int PLAYER_COLLISION_MAXY = +16 * 32; // collision amputation upward
	/**
	 * MINZ and MAXZ bound the obstacle's Depth_player for a hit, as tested in is_collision.
	 */
	public static final int PLAYER_COLLISION_MINZ = -2;       // collision amputation backward
	public static final int PLAYER_COLLISION_MAXZ = +5;       // collision amputation forward
	public static final int PLAYER_OVVERRIDE_MAXZ = +2; 	  // override collision forward				   

	public static final int PLAYER_COLLISION_NONE = 0;
	public static final int PLAYER_COLLISION_FRONT = 1;
	public static final int PLAYER_COLLISION_SIDE = 2;
	
	/**
	 * Applies the pickup or hit effect of one obstacle and returns true when it had one. The
	 * player's own missile (OPPONENT_TYPE_MISSILE_GO) is ignored.
	 */
	public static boolean manage_collision(Opponent obstacle)
	{
		boolean b = false;
		if (obstacle.Alive && (obstacle.Type != Opponent.OPPONENT_TYPE_MISSILE_GO))
		{
			// EXPLOSION ALERT 
			if ((obstacle.Type == Opponent.OPPONENT_TYPE_MINE) && (obstacle.Depth_player > 140) && (obstacle.Depth_player <= 170))
			{
				CarCanvas.set_hud_message(CarCanvas.HUD_MSG_MINE, 1990);
			}
			
			// Per-type half width: the lateral gap must be within ±deltax.
			int type = is_collision(obstacle, GameData.Opponent_deltax_collision[obstacle.Type]);
			if (type != PLAYER_COLLISION_NONE)
			{
				switch (obstacle.Type)
				{
					// ANCHOR
					case Opponent.OPPONENT_TYPE_GOLDAN:
						Money += PLAYER_MONEY_GOLDAN;
						obstacle.set_nextlap();
						CarCanvas.set_hud_message(CarCanvas.HUD_MSG_GOLDAN, 1024);
						b = true;
						break;
						
					// BOOSTER
					case Opponent.OPPONENT_TYPE_BOOST:
						// Only one booster can be held, so picking one up while holding one adds
						// nothing.
						Boost_nb++;
						if (Boost_nb > PLAYER_BOOST_MAXNUMBER)
						{
							Boost_nb = PLAYER_BOOST_MAXNUMBER;
						}
						obstacle.set_nextlap();
						CarCanvas.set_hud_message(CarCanvas.HUD_MSG_BOOST, 1024);
						b = true;
						break;
						
					// MISSILE BONUS
					case Opponent.OPPONENT_TYPE_MISSILE:
						Missile_nb++;
						if (Missile_nb > PLAYER_MISS_MAXNUMBER)
						{
							Missile_nb = PLAYER_MISS_MAXNUMBER;
						}
						obstacle.set_nextlap();
						CarCanvas.set_hud_message(CarCanvas.HUD_MSG_MISSILE, 1024);
						b = true;
						break;
						
					// MINE
					case Opponent.OPPONENT_TYPE_MINE:
						// A mine costs money only in GAMEDATA_MODE_ARCADE, floored at 0. In every
						// mode it stops forward motion and the boost.
						if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE)
						{
							Money -= PLAYER_MONEY_MINE;
							if (Money < 0)
							{
								Money = 0;
							}
						}
						// draw() reads this to overlay the red flash.
						On_mine = true;
						Boost_enable = false;
						Boost_speed = 0;
						Speed_z = 0;
						obstacle.set_nextlap();
                        b = true;
						break;
						
					// ROCK
					case Opponent.OPPONENT_TYPE_OPPONENT:
						// A rock is not removed. A front hit stops the player, and a side hit
						// throws them sideways at three times their lateral speed, reversed.
						// Example: Speed_x 1000 gives -3000, which then decays in
						// compute_position.
						if (type == PLAYER_COLLISION_FRONT)
						{
							Speed_z = 0;
						}
						else
						{
							Speed_collisionx = -Speed_x * 3;
						}
						b = true;
						break;
						
					// Other types have no effect and return false.
					default:
						break;
				}
			}
		}
		return b;
 	}
		
	// COLLISION
	public static int is_collision(Opponent obstacle, int deltax)
	{
		int type = PLAYER_COLLISION_NONE;
		int x = X_prec - obstacle.X_prec;
		int y = Y_prec - obstacle.Y_prec;
		if ((y >= PLAYER_COLLISION_MINY) && (y <= PLAYER_COLLISION_MAXY) && (x >= -deltax) && (x <= deltax))
		{
			if ((obstacle.Depth_player_old > PLAYER_COLLISION_MAXZ) && (obstacle.Depth_player <= PLAYER_COLLISION_MAXZ))
			{
				type = PLAYER_COLLISION_FRONT;
			}
			else if ((obstacle.Depth_player > PLAYER_COLLISION_MINZ) && (obstacle.Depth_player <= PLAYER_COLLISION_MAXZ))
			{
				type = PLAYER_COLLISION_SIDE;
			}
		}		
		
		return type;
	}
	
	/**
	 * Fills the three podium slots. The player's slot gets CHARACTER_MAX and the rest take opponents
	 * in descending depth order.
	 */
	public static void sort_places()
	{
		// RESET
		for (int i = 0; i < 3; i++)
		{
			if (i == Place)
			{
				CarCanvas.Characters_win[i] = CarCanvas.CHARACTER_MAX;
			}
			else
			{
				CarCanvas.Characters_win[i] = 0;
			}
		}
		
		// ===== CHAMPIONSHIP
		if (GameData.getrecord_modesel() == GameData.GAMEDATA_MODE_ARCADE)
		{		
			// COPY
			for (int i = 0; i < CarCanvas.MyOpponents.length; i++)
			{
				Track.Objects_sorted[i] = CarCanvas.MyOpponents[i];
			}
			
			// BUBBLE
			for (int i = 0; i < CarCanvas.MyOpponents.length - 1; i++)
			{
				for (int j = i + 1; j < CarCanvas.MyOpponents.length; j++)
				{
					int depth_i = Opponent.compute_depth(0, 0, 0, Track.Objects_sorted[i].Lap, Track.Objects_sorted[i].Block, Track.Objects_sorted[i].Z_prec >> 8, true);
					int depth_j = Opponent.compute_depth(0, 0, 0, Track.Objects_sorted[j].Lap, Track.Objects_sorted[j].Block, Track.Objects_sorted[j].Z_prec >> 8, true);
					if (depth_i < depth_j)
					{
						Opponent tmp = Track.Objects_sorted[i];
						Track.Objects_sorted[i] = Track.Objects_sorted[j];
						Track.Objects_sorted[j] = tmp;
					}
				}
			}
			
			// Opponents fill the free slots in order around the player's slot. Example: with Place
			// 1, slot 0 takes the top opponent, slot 1 the player and slot 2 the second opponent.
			int j = 0;
			for (int i = 0; i < 3; i++)
			{
				if (CarCanvas.Characters_win[i] == 0)
				{
					CarCanvas.Characters_win[i] = Track.Objects_sorted[j++].Character;
				}
			}						

			// CHANGE CHAMPION 
			if (Place == 0)
			{
				CarCanvas.Character_state = CarCanvas.CHARACTER_STATE_LOSE;
			}
			else
			{
				CarCanvas.Character_state = CarCanvas.CHARACTER_STATE_WIN;
			}
			
			// CHANGE UNLOCKED CHAMPION
			for (int i = 0; i < CarCanvas.MyOpponents.length; i++)
			{
				if (Track.Objects_sorted[i].Character < CarCanvas.CHARACTER_5)
				{
					CarCanvas.Character_index = Track.Objects_sorted[i].Character;
					break;	
				}
			}												
		}
        // ===== SINGLE RACE
        else
        {
			if (Place < 3)
			{
				CarCanvas.Character_state = CarCanvas.CHARACTER_STATE_WIN;
			}
			else
			{
				CarCanvas.Character_state = CarCanvas.CHARACTER_STATE_LOSE;
			}
        }
	}
	
	/**
	 * Key_8 spends a booster for PLAYER_BOOST_MAXTIME time units. Key_2 fires one missile, reusing
	 * the first OPPONENT_TYPE_MISSILE_GO item in Track.Items, even if that missile is already alive.
	 */
	public static void manage_bonus(int t)
	{
		// Clearing Key_8 makes one press spend exactly one booster.
		if ((Boost_nb != 0) && CarCanvas.Key_8)
		{
			CarCanvas.Key_8 = false;
			Boost_nb--;
			Boost_enable = true;
			Boost_timer = 0;
			Boost_speed = PLAYER_BOOST_MAXSPEED;
		}
		
		if (Boost_enable)
		{
			Boost_timer += t;
			// The boost lasts 4 × 1024 of accumulated t.
			if (Boost_timer >= 1024 * PLAYER_BOOST_MAXTIME)
			{
				Boost_enable = false;
				Boost_speed = 0;
			}
		}
		
		if ((Missile_nb != 0) && CarCanvas.Key_2)
		{
			// Key_2 is cleared even when no missile item exists. Missile_nb drops only when one is
			// found.
			CarCanvas.Key_2 = false;
			
			for (int i = 0; i < Track.Items.length; i++)
			{
				if (Track.Items[i].Type == Opponent.OPPONENT_TYPE_MISSILE_GO)
				{
					Missile_nb--;
					Track.Items[i].Alive = true;
					Track.Items[i].Lap = Track.Items[i].Lap_old = Lap;
					Track.Items[i].Block = Track.Items[i].Block_old = Block;
					Track.Items[i].X_prec = X_prec;
					// The missile starts at a height of at least 1 << 8, above the road.
					Track.Items[i].Y_prec = (Y_prec < 1 * 256)?(1 * 256):Y_prec;
					Track.Items[i].Z_prec = Track.Items[i].Z_prec_old = Z_prec;
					Track.Items[i].Depth_player = Track.Items[i].Depth_player_old = 0;
					// It travels 30 << 8 faster than the player's top speed, starting at depth 0,
					// level with the player.
					Track.Items[i].Speed_z = Speed_maxz + (30 * 256);
					break;
				}
			}
		}
	}
	
	/**
	 * One simulation tick of t/1024 time units.
	 */
	public static void manage(int t)
	{
		// No collisions during the countdown. Each list stops at its first hit, so at most one
		// opponent and one item act per tick.
		if (Race_status != PLAYER_STATUS_START)
		{
			// COLLISION
			for (int i = 0; i < CarCanvas.MyOpponents.length; i++)
			{
				if (manage_collision(CarCanvas.MyOpponents[i]))
				{
					On_vibration = true;
                    break;
				}
			}
			
			// COLLISION
			for (int j = 0; j < Track.Items.length; j++)
			{
				if (manage_collision(Track.Items[j]))
				{
					On_vibration = true;
                    break;
				}
			}
		}
					
		// 1. FORCE
		compute_friction();
		compute_acceleration(t);
		
		// 2. SPEED AND ACCEL
		compute_speed(t);
		
		// 3. POSITION AND MOVEMENT
		compute_frame(t);
		compute_position(t);
		// Must follow compute_position, which has just updated Block and Block_old.
		compute_lap(t);
		if (Race_status == PLAYER_STATUS_RACE)
		{
			manage_bonus(t);
		}
		
		// VIBRATION		
		if (On_vibration)
		{			
			// Vibration requested by edge contact or a collision in this tick is played once, then
			// cleared.
			CarCanvas.play_vibra(100, 100);
			On_vibration = false;
		}
	}
	
	/**
	 * Advances the race clock, the split display and the race status, and settles money and places
	 * at the finish.
	 */
	public static void compute_lap(int t)
	{		
		// Global_time starts negative during the countdown. The race begins when it reaches 0.
		// TIME
		if (Race_status != PLAYER_STATUS_FINISHED)
		{
			// GLOBAL
			CarCanvas.Global_time += t;
		}
		
		// TAT
		if (Tat_enable)
		{
			// The split stays on screen for 5120 of t, which is 5 time units.
			Tat_timer += t;
			if (Tat_timer >=  5120)
			{
				Tat_timer = 0;
				Tat_enable = false;
			}
		}
						
		// COUNTDOWN
		if ((Race_status == PLAYER_STATUS_START) && (CarCanvas.Global_time >= 0))
		{
			Race_status = PLAYER_STATUS_RACE;
		}
			
		// END OF LAP
		if (Block < Block_old)
		{
			Lap++;
			
			// NEXT LAP
			Tat_enable = true;
			// Target split is the record score for rank 0 shared out per lap. Example: record
			// 90000, Lap_nb 3, Lap 1 gives 30000, so a Global_time of 32000 gives +2000.
			Tat_diff = CarCanvas.Global_time - (Lap * GameData.getrecord_score(GameData.getrecord_tracksel(), 0) / Lap_nb);
			if (Lap >= Lap_nb)
			{
				Race_status = PLAYER_STATUS_FINISHED;
				// From here on the player is finished: Global_time stops and compute_speed eases
				// toward the minimum speed.
				CarCanvas.Timer_state = 0L;				
				
				switch (GameData.getrecord_modesel())
				{
					// ===== CHAMPIONSHIP
					case GameData.GAMEDATA_MODE_ARCADE:
						//  WIN MONEY					
						if (Place < 3)
						{
							Money += GameData.Track_moneys[GameData.getrecord_tracksel()][Place];
						}
						else
						{
							Money = 0;
						}
						break;
	
					// ===== SINGLE RACE
					case GameData.GAMEDATA_MODE_TIMEATT:
						Place = 0;
						// Place counts the record scores, in rank order 0..2, not beaten by
						// Global_time. Example: scores 60000/70000/80000 and time 65000 give Place
						// 1.
						while ((Place < 3) && (CarCanvas.Global_time >= GameData.getrecord_score(GameData.getrecord_tracksel(), Place)))
						{
							Place++;
						}
						
						// WIN MONEY
						if (Place < 3)
						{
							Money = GameData.Track_moneys[GameData.getrecord_tracksel()][Place];
							
							int add = 0;
							int remaining = 0;
							int total = 0;
							
							// BONUS
							if (Place != 0)
							{
								// The bonus shares the reward gap to the next better place
								// linearly, by how far the time is under this place's score.
								// Example: rewards 100/60, remaining 5000 of 10000, gives +20, so
								// 80 in all.
								add = (GameData.Track_moneys[GameData.getrecord_tracksel()][Place - 1]) - (GameData.Track_moneys[GameData.getrecord_tracksel()][Place]);
								remaining = GameData.getrecord_score(GameData.getrecord_tracksel(), Place) - CarCanvas.Global_time;
								total = GameData.getrecord_score(GameData.getrecord_tracksel(), Place) - GameData.getrecord_score(GameData.getrecord_tracksel(), Place - 1);
							}
							else
							{
								// First place adds up to half its reward, with the time margin
								// capped at 6 × 1024. Example: reward 100 and margin 3072 give
								// +25.
								add = GameData.Track_moneys[GameData.getrecord_tracksel()][0] / 2;
								remaining = GameData.getrecord_score(GameData.getrecord_tracksel(), 0) - CarCanvas.Global_time;
								total = 6 * 1024;
								if (remaining > total)
								{
									remaining = total;
								}
							}
							
							// LINEAR 
							if (total == 0)
							{
								Money += add;
							}
							else
							{
								Money += add * remaining / total;
							}
						}
						else
						{
							Money = 0;
						}
						break;						
				}
				sort_places();
			}
			else
			{
				CarCanvas.set_hud_message(CarCanvas.HUD_MSG_NEXTLAP, 1024);
			}
		}
	}
			
	/**
	 * Places the body, both wheels, the echarpe and the head around an anchor at (x, y): x at the
	 * centre of the body and y at its bottom edge.
	 */
	public static void display_car(Graphics g, int sprite, int img, int frame, int x, int y)
	{
		int sprites[] = {0, 0,				// BODY
						 0, 0, 0, 0,		// WHEEL FRONT
						 0, 0,				// WHEEL REAR
						 0, 0,
						 0,	0				// ECHARPE
						};
		
		int p = 0, q = 0,
		w = 0, h = 0,
		wheel = 0,
		sx = 0, sy = 0;
		
		// WIDTH AND HEIGHT PLAYER
		w = GameData.Ships_mipmaps[sprite][frame][2];
		h = GameData.Ships_mipmaps[sprite][frame][3];					
		
		// WHEEL 
		if (On_ground)
		{
			// Above 30 << 8 on the ground, the rear wheel jitters by Wheel_dy and the echarpe
			// moves the other way.
			if (Speed_z >= 30 * 256)
			{					
				p = Wheel_dy;
				q = -Wheel_dy;
			}
		}
		else
		{
			// In the air, the rear wheel and head shift by the y tilt's share of 25600, using ship
			// entry 14 or 15 and half or a third of the head height. Example: 12800 gives half of
			// entry 14.
			if (Wheel_percenty >= 0)
			{
				p = Wheel_percenty * GameData.Ships_positions[sprite][14] / 25600;
				q = -Wheel_percenty * (GameData.HeadsP_mipmaps[Frame_ship][3] / 2) / 25600;
			}
			else
			{
				p = Wheel_percenty * GameData.Ships_positions[sprite][15] / 25600;
				q = -Wheel_percenty * (GameData.HeadsP_mipmaps[Frame_ship][3] / 3) / 25600;
			}
		}
		
		// WHEEL FRONT
		if (Wheel_percentx < -(256 * 90))
		{
			wheel = 2;
			sx = 7;
			sy = -GameData.Ships_positions[sprite][11];
		}
		else if (Wheel_percentx > (256 * 90))
		{
			wheel = 3;
			sx = 9;
			sy = +GameData.Ships_positions[sprite][11];
		}
		else
		{
			wheel = 1;
			sx = 5;
			sy = Wheel_percentx * GameData.Ships_positions[sprite][13] / (256 * 90);
		}

		// BODY
		sprites[0] = x;
		sprites[1] = y - GameData.Ships_positions[sprite][0]; 
		
		// WHEEL FRONT
		sprites[2] = sprites[0] - GameData.Ships_positions[sprite][1] - GameData.Wheels_mipmaps[sprite][wheel][2] / 2 + GameData.Ships_positions[sprite][sx] + sy;
		sprites[3] = sprites[1] - GameData.Ships_positions[sprite][2] - GameData.Wheels_mipmaps[sprite][wheel][3] / 2 + GameData.Ships_positions[sprite][sx + 1];
		
		// WHEEL REAR
		sprites[6] = sprites[0] - GameData.Ships_positions[sprite][3] - GameData.Wheels_mipmaps[sprite][0][2] / 2;
		sprites[7] = sprites[1] - GameData.Ships_positions[sprite][4] - GameData.Wheels_mipmaps[sprite][0][3] / 2 + p;
		
		// ECHARPE
		sprites[10] = sprites[0] - w / 2 + GameData.Ships_mipmaps[sprite][frame][4] - GameData.HeadsE_positions[sprite][0];
		sprites[11] = sprites[1] - h + GameData.Ships_mipmaps[sprite][frame][5] - GameData.HeadsE_positions[sprite][1] - GameData.HeadsE_mipmaps[Frame_echarpe][3] - q;

		// AFFICHAGE MIPMAP
		GameData.Imgs[GameData.Wheel_imgs[sprite] - GameData.RES_FIRSTPNG].draw(g, 
 				GameData.Wheels_mipmaps[sprite][wheel][0], 
 				GameData.Wheels_mipmaps[sprite][wheel][1], 
				sprites[2], 
		        sprites[3],
				GameData.Wheels_mipmaps[sprite][wheel][2], 
				GameData.Wheels_mipmaps[sprite][wheel][3], 
		        0,
		        false);
	  
		// AFFICHAGE MIPMAP
		GameData.Imgs[28].draw(g, 
 				GameData.HeadsE_mipmaps[Frame_echarpe][0], 
 				GameData.HeadsE_mipmaps[Frame_echarpe][1], 
				sprites[10], 
		        sprites[11],
				GameData.HeadsE_mipmaps[Frame_echarpe][2], 
				GameData.HeadsE_mipmaps[Frame_echarpe][3], 
		        0,
		        false);
  
		// AFFICHAGE MIPMAP
		GameData.Imgs[28].draw(g, 
 				GameData.HeadsP_mipmaps[Frame_ship][0], 
 				GameData.HeadsP_mipmaps[Frame_ship][1], 
				sprites[10] + GameData.HeadsP_positions[sprite][0], 
		        sprites[11] - GameData.HeadsP_positions[sprite][1],
				GameData.HeadsP_mipmaps[Frame_ship][2], 
				GameData.HeadsP_mipmaps[Frame_ship][3], 
		        0,
		        false);
  
		// AFFICHAGE MIPMAP
		GameData.Imgs[GameData.Wheel_imgs[sprite] - GameData.RES_FIRSTPNG].draw(g, 
 				GameData.Wheels_mipmaps[sprite][0][0], 
 				GameData.Wheels_mipmaps[sprite][0][1], 
				sprites[6], 
		        sprites[7],
				GameData.Wheels_mipmaps[sprite][0][2], 
				GameData.Wheels_mipmaps[sprite][0][3], 
		        0,
		        false);
  
		// AFFICHAGE MIPMAP
		GameData.Imgs[GameData.Ship_imgs[sprite] - GameData.RES_FIRSTPNG].draw(g, 
 				GameData.Ships_mipmaps[sprite][frame][0], 
 				GameData.Ships_mipmaps[sprite][frame][1], 
				sprites[0] - w / 2, 
		        sprites[1] - h,
				w, 
				h, 
		        0,
		        false);		
	}
    
    /**
     * Projects the player at a fixed camera depth, draws its road shadow and the car, and shows
     * the mine flash.
     */
    public static void draw(Graphics g)
    {
	    // ===== PLAYER
		int sprite = GameData.getrecord_shipsel();
		int frame = 0;				
		// Fixed depth 3 << 10 = 3072. Screen x is Game_midx + Camera_focale × (X_prec - camera x)
		// / 3072.
		int z = 3 << 10;
		int x = CarCanvas.Game_midx + (Track.Camera_focale * (X_prec - Track.Camera_pos[0])) / z;
		int h = CarCanvas.Game_starty + Track.Road_middleheight - (Track.Camera_focale * (Y_ground + Y_prec - Track.Camera_pos[1])) / z;				
		
		// SHADOW
		int m = CarCanvas.Game_starty + Track.Road_middleheight - (Track.Camera_focale * (Y_ground - Track.Camera_pos[1])) / z;
		GameData.Imgs[52].draw(g, 
				GameData.Shadow_mipmaps[frame][0], 
				GameData.Shadow_mipmaps[frame][1],
				x - GameData.Shadow_mipmaps[frame][2] / 2, 
                m - GameData.Shadow_mipmaps[frame][3],
				GameData.Shadow_mipmaps[frame][2], 
				GameData.Shadow_mipmaps[frame][3], 
                0,
                false);
		
		// CAR
		display_car(g, sprite, 0, frame, x, h);
		
		// MINE
		if (On_mine && (CarCanvas.Global_time >= 2048))
		{
			On_mine = false;
			CarCanvas.clear_rect(g, CarCanvas.Game_startx, CarCanvas.Game_starty, CarCanvas.Game_width, CarCanvas.Game_height, 255, 0, 0, 128);
		}
		else
		{
			On_mine = false;
		}		
	}
}
