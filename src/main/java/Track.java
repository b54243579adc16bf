/*
 * Builds and animates a pseudo-3D race track on a J2ME canvas from a packed byte table, with
 * weather, falling leaves and a bird. load() and read() parse the same table: resource names
 * first, then road blocks and item records, filling Blocks, Items and the image arrays. Each
 * frame, manage() eases the camera toward the player, creates BackBuffer on its first call, and
 * advances weather, leaves and bird, so it must run before the first draw(). draw() paints the
 * sky, walks the blocks forward to the display distance and back, and projects each block's four
 * corners through Camera_pos and Camera_dir. It then draws road scanlines, roadside obstacles,
 * banners and opponents from far to near. All of this state sits in static fields shared by every
 * method.
 */
import javax.microedition.lcdui.Graphics;

public class Track
{
	public final static int	TRACK_UNIT_DEC1 									= 15;
	public final static int TRACK_UNIT_DEC2										= 7;
	public final static int TRACK_DEPTH_MIN										= 1;
	/**
	 * TRACK_DISPLAY_MAX*96, that is 24576 camera-depth units, is the far limit past which
	 * obstacles, banners and objects are skipped.
	 */
	public final static int TRACK_DISPLAY_MAX									= 256;
	public final static int TRACK_DEPTH_MAX_MISC								= 192;
	/**
	 * Opponents and items are gathered for drawing only while their Depth_player is below this
	 * bound.
	 */
	public final static int TRACK_DEPTH_MAX_OBJ									= 192;
	/**
	 * Weather type values double as indexes into Weather_particlesnb.
	 */
	public final static byte TRACK_WEATHER_NONE									= 0;
	public final static byte TRACK_WEATHER_RAIN									= 1;
	public final static byte TRACK_WEATHER_SNOW									= 2;
	public final static byte TRACK_WEATHER_ASHES								= 3;
	public final static byte TRACK_WEATHER_GHOSTS								= 4;
	/**
	 * Sizes every Leaf_ array allocated by leaf_init().
	 */
	public final static int TRACK_LEAF_MAX										= 4;
	public final static int TRACK_LEAF_STATE_OFF								= 0;
	public final static int TRACK_LEAF_STATE_ON									= 1;

	public static byte[] 	Data_load;
	public static byte 		Gravity, Wind_friction;
	public static int			Camera_focale, Camera_angle;
	/**
	 * World position with 8 fractional bits, since world points are shifted left by 8 before
	 * Camera_pos is subtracted from them.
	 */
	public static int[] 		Camera_pos = { 0, 0, 0 };
	/**
	 * Rows are the camera's x, height and depth axes with components near 128 for a unit vector,
	 * so each dot product is shifted right by 8.
	 */
	public static int[][] 	Camera_dir = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
	public static TrackBlock[]	Blocks;                                                // Les differents morceaux constituant la route, et leurs caracteristiques
	/**
	 * Corner order for all three arrays: 0 near-left, 1 near-right, 2 far-left, 3 far-right of the
	 * block being drawn.
	 */
	public static int[][] 	World_points = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } },
											Camera_points = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } },
											Screen_points = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * BackBuffer is a strip of Game_width by 61 pixels made by manage(); draw_line() renders road
	 * scanlines into it and draw_block() flushes them to the screen.
	 */
	public static ExImage 	Sky1, Sky2, Track_imgs[], Obsts_imgs[], BackBuffer;
	/**
	 * Sky_liney1 holds the topmost screen line the road reached in the last draw(), and manage()
	 * places the sky layers from it.
	 */
	public static int 		Road_middleheight, Sky_x1, Sky_y1, Sky_liney1, Sky_x2, Sky_y2;
	public static byte 		Sky_ur, Sky_ug, Sky_ub, Sky_dr, Sky_dg, Sky_db;
	/**
	 * The sideways curve offset is Radius*sinus(angle)>>15, so a bend shifts the road by at most
	 * Radius pixels.
	 */
	public static int		Radius = 50;                                            // Arbitraire
	/**
	 * Objects_sorted is a 64-slot scratch list, so the opponents and items in one block must fit
	 * in 64 entries.
	 */
	public static Opponent	Items[], Objects_sorted[];
	public static short		Weather_time, Weather_x, Weather_y, Weather_width, Weather_height, Weather_windangle, Weather_windanglewanted, Storm_time, Storm_timenext, Storm_number;
	/**
	 * Weather_particlesnb gives the particle count for each weather type, none first.
	 */
	public static byte		Weather_type, Weather_wanted, Weather_nb, Weather_particlesnb[] = { 0, 40, 40, 40, 40 };
	public static boolean	Weather_active[], Storm_on, Storm_weather_on;
	/**
	 * Weather_pos and Weather_dir hold an x,y pair per particle at 2i and 2i+1; positions keep 4
	 * fractional bits, so a short covers about plus or minus 2047 pixels.
	 */
	public static short		Weather_pos[], Weather_dir[], Weather_dpos[], Weather_speed[];
	public static byte		Weather_frame[]; 

	/**
	 * Per-leaf state: each leaf swings along an arc of Leaf_radius around its centre, with
	 * Leaf_alpha running from 0 up to Leaf_alpha_max.
	 */
	public static int		Leaf_centerx[], Leaf_centery[], Leaf_radius[], Leaf_slope[], Leaf_alpha[], Leaf_alpha_max[], Leaf_speed[], Leaf_vx[], Leaf_vy[], Leaf_x[], Leaf_y[], Leaf_nb;
	public static boolean 	Leaf_enable, Leaf_state[];
	/**
	 * Bird_posx and Bird_posy keep 8 fractional bits; Bird_time counts either flight time or the
	 * wait before the next flight.
	 */
	public static int 		Bird_posx, Bird_posy, Bird_dirx, Bird_diry, Bird_speed, Bird_time;
	public static boolean	Bird_enable;

//---------------------------------------------------------------------

public Track(byte[] tabdata)          
{
	// Only the table is kept here; read() must still be called to build Blocks, Items and the
	// image arrays before manage() or draw().
	Data_load = tabdata; 
	
	Gravity = 10;                    // XXX a modifier sur chaque circuit???
	Wind_friction = 4;               // XXX a moduler sur chaque circuit???

	// Road_middleheight is the screen row, below Game_starty, where camera height zero projects.
	Road_middleheight = CarCanvas.Game_height-120;
	Camera_focale = 300;
	Camera_angle = 0;
	Objects_sorted = new Opponent[64];
	
	// load() runs before the weather and leaf setup, which do not depend on it.
	load();
	
	weather_init( CarCanvas.Game_startx, CarCanvas.Game_starty, CarCanvas.Game_width, CarCanvas.Game_height );
	leaf_init();
}

//---------------------------------------------------------------------

public void close() 
{ 
	int i;
	
	// Blocks, Items and Track_imgs are closed and dropped, while Obsts_imgs entries are only
	// dropped; BackBuffer exists only after manage() has run.
	for( i = 0; i < Blocks.length; i++ ) { Blocks[i].close(); Blocks[i] = null; }
	Blocks = null;
	
	for( i = 0; i < Items.length; i++ ) { Items[i].close(); Items[i] = null; }
	Items = null;
	
	for( i = 0; i < Track_imgs.length; i++ ) { Track_imgs[i].close(); Track_imgs[i] = null; }
	Track_imgs = null;
	
	for( i = 0; i < Obsts_imgs.length; i++ ) Obsts_imgs[i] = null; 
	Obsts_imgs = null;
	
	BackBuffer.close(); BackBuffer = null; 
	
	Objects_sorted = null;
	weather_close();
	leaf_close();
}

//---------------------------------------------------------------------

public static void load()
{
	// The table starts with a count byte followed by that many strings, each a length byte and one
	// byte per character.
	int 			i, pos = 0;
	StringBuffer 	string = new StringBuffer( 32 );
	byte			tabb[] = Data_load;
	
	for( i = (tabb[pos++]&0xFF); i > 0; i-- )
	{
		// Each name is looked up with GameData.getindex() and loaded with the flag true; read()
		// later maps this first list to Track_imgs.
		for( int j = (tabb[pos++]&0xFF); j > 0; j-- ) string.append( (char)tabb[pos++]  ); 
		GameData.load_data( GameData.getindex(string.toString()), true );
		string.delete( 0, string.length() );
	}
	
	// The second list is loaded with the flag false and becomes Obsts_imgs in read().
	for( i = (tabb[pos++]&0xFF); i > 0; i-- )
	{
		for( int j = (tabb[pos++]&0xFF); j > 0; j-- ) string.append( (char)tabb[pos++]  ); 
		GameData.load_data( GameData.getindex(string.toString()), false );
		string.delete( 0, string.length() );
	}
	
	// A third length-prefixed string is read only to move past it, which keeps the layout the same
	// as in read().
	for( int j = (tabb[pos++]&0xFF); j > 0; j-- ) string.append( (char)tabb[pos++]  ); 
	string.delete( 0, string.length() );
	string = null;
}
	
//---------------------------------------------------------------------

public static void read( boolean inverse )
{
	int 			i, j, k, m, n, r, pos = 0, taille;
	StringBuffer 	string = new StringBuffer( 32 );
	byte			tabb[] = Data_load;
	
	// read() reparses the same three header sections from the start, turning each name into an
	// entry of GameData.Imgs offset by RES_FIRSTPNG, so load() must have loaded those resources.
	Track_imgs = new ExImage[ j = (tabb[pos++]&0xFF) ];
	for( k = 0; k < j; k++ )
	{
		for( m = (tabb[pos++]&0xFF); m > 0; m-- ) string.append( (char)tabb[pos++]  ); 
		Track_imgs[k] = GameData.Imgs[GameData.getindex( string.toString() )-GameData.RES_FIRSTPNG];
		string.delete( 0, string.length() );
	}
	
	Obsts_imgs = new ExImage[ j = (tabb[pos++]&0xFF) ];
	for( k = 0; k < j; k++ )
	{
		for( m = (tabb[pos++]&0xFF); m > 0; m-- ) string.append( (char)tabb[pos++]  ); 
		Obsts_imgs[k] = GameData.Imgs[GameData.getindex( string.toString() )-GameData.RES_FIRSTPNG];
		string.delete( 0, string.length() );
	}
	
	for( m = (tabb[pos++]&0xFF); m > 0; m-- ) string.append( (char)tabb[pos++]  ); 
	string.delete( 0, string.length() );
	string = null;
	
	// Each block record is 20 bytes: signed slope, signed angle, a 16-bit little-endian length,
	// then four groups of index, obstacle count, texture and flip bytes.
	Blocks = new TrackBlock[ j = (tabb[pos++]&0xFF) ];
	for( k = 0; k < j; k++ ) Blocks[k] = new TrackBlock();
	for( k = n = 0; k < j; k++ )
	{
		// With inverse set, angle, width, textures and obstacles go to the mirrored slot r while
		// slope and length stay at k; for 10 blocks, record k=2 fills slot 7.
		r = ((!inverse) ? k : j-k-1);
		
		Blocks[k].Slope = tabb[pos++];
		Blocks[r].Angle = tabb[pos++];
		Blocks[k].Length = (short)((tabb[pos++]&0xFF)|((tabb[pos++]&0xFF)<<8));								// la longueur de piste en unite
		Blocks[r].Width = 21;                                                                                       // 21 VALEUR arbitraire... largeur de la piste !!!
		// Height and Depth split Length by the slope, as sinus and cosinus return values scaled by
		// 32768.
		Blocks[k].Height = (short)((Blocks[k].Length*GameData.sinus(Blocks[k].Slope))>>15);                         // hauteur parcourue sur le bloc
		Blocks[k].Depth = (short)((Blocks[k].Length*GameData.cosinus(Blocks[k].Slope))>>15);                        // profondeur parcourue sur le bloc
		// Length_absolute accumulates lengths, so lengths 100 and 200 give 100 and 300.
		n += Blocks[k].Length;
		Blocks[k].Length_absolute = n;                                                                              // longueur cumulee jusqu'a la fin du bloc
		for( m = 0; m < 4; m++ )
		{
			Blocks[r].Index[m] = (byte)(tabb[pos++]&0xFF);
			Blocks[r].Obsts_nb[m] = (byte)(tabb[pos++]&0xFF);
			Blocks[r].Obsts_texture[m] = (byte)(tabb[pos++]&0xFF);
			Blocks[r].Obsts_flip[m] = (byte)(tabb[pos++]&0xFF);
		}
	}
	
	// Two item sections follow, each prefixed by its 16-bit byte size; only the one matching
	// getrecord_modesel() is parsed, and the other is jumped over by that size.
	for( k = 0; k < 2; k++ )
	{
		int x, y, z;
		
		taille = (tabb[pos++]&0xFF)|((tabb[pos++]&0xFF)<<8);
		
		if( k == GameData.getrecord_modesel() )
		{
			// A section holds two lists, each a count byte plus 8-byte records; an odd track
			// selection skips the first list, 1+count*8 bytes.
			if( (GameData.getrecord_tracksel()&1) == 1 ) pos += 1+(tabb[pos]*8);
			Items = new Opponent[ tabb[pos++]+2 ];
			for( i = 0; i < Items.length-2; i++, pos+=8 )
			{
				// Each record is type, a second byte, then x, y and z as signed 16-bit values; y
				// and z are passed shifted left by 8.
				x = (short)((tabb[pos+2]&0xFF)|((tabb[pos+3]&0xFF)<<8));
				y = (short)((tabb[pos+4]&0xFF)|((tabb[pos+5]&0xFF)<<8));
				z = (short)((tabb[pos+6]&0xFF)|((tabb[pos+7]&0xFF)<<8));
				Items[i] = new Opponent( i, tabb[pos+0], 0, tabb[pos+1], x, y<<8, z<<8, 0, true );
			}
 			for( ; i < Items.length; i++ ) Items[i] = new Opponent( i, Opponent.OPPONENT_TYPE_MISSILE_GO, 0, 0, 0, 0, 0, 0, false ); 	// Deux objets supplementaires, inactifs
		}
		else pos += taille;
	}
}

//---------------------------------------------------------------------------------------------------------------------

public void draw_line( ExImage img, int y, int xs, int xe, int v, int du, boolean flip, boolean wrap )
{
	int j, u;
	int[] tab = img.Image_data;
	int[] bake = BackBuffer.Image_data;

	// The row goes from xs up to but not including xe, so a span wholly right of the screen or
	// ending before column 0 draws nothing.
	if( xs >= CarCanvas.Game_width || xe < 0 ) return;
	
	// u is the texture column with 15 fractional bits, stepped by du per pixel; flipping starts at
	// the far end and walks backwards.
	if( !flip ) u = 0;
	else
	{
		u = (xe-xs)*du;
		du = -du;
	}
	// Left clipping advances u by the skipped pixels so the visible texels stay where they would
	// be unclipped.
	if( xs < 0 ) { u -= xs*du; xs = 0; }
	if( xe > CarCanvas.Game_width ) xe = CarCanvas.Game_width;
	
	j = y*BackBuffer.Width+xs;
	if( (xe-xs) <= 0 ) return;
	
	if( !wrap )
	{
		// Without wrapping, row v is folded into u so that u>>15 indexes the pixel array directly.
		u += (v*img.Width)<<15;
		
		// The span is copied eight pixels per pass, then the remaining 4, 2 and 1 pixels are
		// picked from the bits of the count; 13 pixels give 8, then 4, then 1.
		for( int i = 0; i+7 < xe-xs; i+=8 )
		{
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
		}
		if( ((xe-xs)&4) != 0 )
		{
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
		} 
		if( ((xe-xs)&2)!=0 )
		{
			bake[j++] = tab[u>>15]; u += du;
			bake[j++] = tab[u>>15]; u += du;
		}
		if( ((xe-xs)&1)!=0 ) bake[j++] = tab[u>>15];
	}
	else
	{
		// Wrapping masks the column with Width-1, which repeats the texture only when its width is
		// a power of two.
		v *= img.Width;
		int p = img.Width-1;
		
		for( int i = 0; i+7 < xe-xs; i+=8 )
		{
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
		}
		if( ((xe-xs)&4) != 0 )
		{
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
		} 
		if( ((xe-xs)&2)!=0 )
		{
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
			bake[j++] = tab[v+((u>>15)&p)]; u += du;
		}
		if( ((xe-xs)&1)!=0 ) bake[j++] = tab[v+((u>>15)&p)];
	}
}	

//---------------------------------------------------------------------

public void draw_obstacles( Graphics g, TrackBlock block, int pos, int angs, int ange )
{
	int	wx, px, py, pz, cx, cy, cz, k, m, side = 0, flip = 0;
	// pos picks one of four obstacle slots; draw() uses slots 0 and 3, which anchor to the left
	// and right road edges.
	ExImage img = Obsts_imgs[ block.Obsts_texture[pos] ];
	int[][] tab;

	if( block.Obsts_flip[pos] != 0 ) flip = 2;    
	// For slots 0 and 2, side is -1, so the sprite is placed with its right edge on the road edge.
	if( pos == 0 || pos == 2 ) side = -1;         
	if( pos == 0 || pos == 1 ) wx = World_points[0][0];
	else wx = World_points[1][0];

	// Obstacles are spaced evenly along the block and drawn from far to near; with 4 of them, at
	// fractions 3/4, 1/2, 1/4 and 0, and a count of 0 draws none.
	for( k = block.Obsts_nb[pos]-1; k >= 0; k-- )
	{
		py = World_points[0][1] + (block.Height*k)/block.Obsts_nb[pos];
		pz = World_points[0][2] + (block.Depth*k)/block.Obsts_nb[pos];
		px = (wx<<8)-Camera_pos[0]; py = (py<<8)-Camera_pos[1]; pz = (pz<<8)-Camera_pos[2];
		cx = (px*Camera_dir[0][0]+py*Camera_dir[0][1]+pz*Camera_dir[0][2])>>8;
		cy = (px*Camera_dir[1][0]+py*Camera_dir[1][1]+pz*Camera_dir[1][2])>>8;
		cz = (px*Camera_dir[2][0]+py*Camera_dir[2][1]+pz*Camera_dir[2][2])>>8;
		
		// Points at camera depth under 128 or past the display limit are skipped, which also keeps
		// the divide by cz away from zero.
		if( cz < 128 || cz >= TRACK_DISPLAY_MAX*96 ) continue;
		
		// The curve offset uses the angle interpolated to this obstacle's fraction of the block,
		// between angs and ange.
		px = CarCanvas.Game_midx+(Camera_focale*cx)/cz+((Radius*GameData.sinus(angs+((ange-angs)*k)/block.Obsts_nb[pos]))>>15);
		py = CarCanvas.Game_starty+Road_middleheight-(Camera_focale*cy)/cz;
		tab = GameData.Miscs_mipmaps[GameData.getrecord_tracksel()/2][block.Obsts_texture[pos]];
		// The mipmap level grows with depth and stays under tab.length thanks to the depth check;
		// with 4 levels and cz 12288, level 2 is used.
		m = (cz*tab.length)/(TRACK_DISPLAY_MAX*96);       // niveau de mipmap selon la profondeur

		// Each mipmap entry gives the source x, source y, width and height; a nonzero Obsts_flip
		// passes 2 as the draw transform.
		img.draw( g, tab[m][0], tab[m][1], px+(side*tab[m][2]), py-tab[m][3], tab[m][2], tab[m][3], flip, false );
	}
}

//---------------------------------------------------------------------

public void draw_obstacles_special_banner( Graphics g, int type, int xs, int xe, int y, int z )
{
	int 			i, j, p, w, h, left;
	ExImage 		img = null;

	// Pole width, pole height and banner height all scale with Camera_focale/z; at z 3840 they are
	// 10, 200 and 60 pixels.
	if( (p = (Camera_focale*128)/z ) < 2 ) p = 2;     // largeur des poteaux
	j = (Camera_focale*2560)/z;                        // hauteur des poteaux
	w = xe-xs;
	h = (Camera_focale*768)/z;                         // hauteur de la banniere
	// y is moved up by the pole height so the banner hangs from the pole tops.
	y -= j;

	CarCanvas.setColor( g, 64, 64, 64 );
	// Each pole is drawn as a dark half and a light half.
	g.fillRect( xs-p, y, p/2, j );
	g.fillRect( xe, y, p/2, j );
	CarCanvas.setColor( g, 192, 192, 192 );
	g.fillRect( xs-p/2, y, p/2, j );
	g.fillRect( xe+p/2, y, p/2, j );

	switch( type )
	{
	case 0: img = null; break;
	case 1: img = GameData.Imgs[8]; break;
	case 2: img = GameData.Imgs[GameData.Banner_imgs[GameData.getrecord_tracksel()/2]-GameData.RES_FIRSTPNG]; break;
	}
	if( img == null ) 
	{
		// Damier noir et blanc
		for( i = 0; i < 2; i++ ) 
		{
			for( j = 0; j < 5; j++ )
			{
				// The checkerboard is 2 rows by 5 columns, and a cell is black when its row and
				// column have the same parity.
				if( ((i&1)==0 && (j&1)==0) || ((i&1)!=0 && (j&1)!=0) ) CarCanvas.setColor( g, 0, 0, 0 );
				else CarCanvas.setColor( g, 255, 255, 255 );
				g.fillRect( xs+(j*w)/5, y+(i*h)/2, w/5, h/2 );
			}
		}
	}
	else
	{
		// The banner is shrunk proportionally to fit BackBuffer's width, then copied and drawn in
		// strips of at most Height-2 lines, each strip from its own rows of the banner.
		if( w > BackBuffer.Width ) { h = (h*BackBuffer.Width)/w; w = BackBuffer.Width; }
		// With the 61-line buffer made by manage(), a 150-line banner is drawn in strips of 59, 59
		// and 32 lines.
		left = h;
		do 
		{
			if( left > BackBuffer.Height-2 ) j = BackBuffer.Height-2; else j = left;
			BackBuffer.copy( img, 0, left-h, w, h );
			BackBuffer.draw( g, 0, 0, xs, y, w, j, 0, true );
			left -= j;
			y += j;
		}
		while( left > 0 );
	}
}

//---------------------------------------------------------------------

public void draw_obstacles_special( Graphics g, TrackBlock[] block, int pos, int angs, int ange )
{
	int px, px2, py, pz, cx, cx2, cy, cz, xs, xe, y, type = -1;

	// Banners appear only on block 0 (type 0, checkerboard), block length/3 (type 1) and block
	// 2*length/3 (type 2); with 30 blocks these are 0, 10 and 20.
	if( pos == 0 ) type = 0;
	else if( pos == 1*block.length/3 ) type = 1;
	else if( pos == 2*block.length/3 ) type = 2;
	
	if( type >= 0 )
	{
		px = (World_points[0][0]<<8)-Camera_pos[0];
		px2 = (World_points[1][0]<<8)-Camera_pos[0];
		py = (World_points[0][1]<<8)-Camera_pos[1];
		pz = (World_points[0][2]<<8)-Camera_pos[2];
		// Both banner ends use the near edge of the block and the depth of its left corner, so the
		// banner is drawn as facing the camera.
		cx = (px*Camera_dir[0][0]+py*Camera_dir[0][1]+pz*Camera_dir[0][2])>>8;           	// abscisse camera, bord gauche
		cx2 = (px2*Camera_dir[0][0]+py*Camera_dir[0][1]+pz*Camera_dir[0][2])>>8;         	// abscisse camera, bord droit
		cy = (px*Camera_dir[1][0]+py*Camera_dir[1][1]+pz*Camera_dir[1][2])>>8;         		// hauteur camera
		cz = (px*Camera_dir[2][0]+py*Camera_dir[2][1]+pz*Camera_dir[2][2])>>8;         		// profondeur camera
		if( cz < 128 || cz >= TRACK_DISPLAY_MAX*96 ) return;

		// Both ends get the curve offset of the block's start angle.
		xs = CarCanvas.Game_midx+(Camera_focale*cx)/cz+((Radius*GameData.sinus(angs))>>15);
		xe = CarCanvas.Game_midx+(Camera_focale*cx2)/cz+((Radius*GameData.sinus(angs))>>15);
		y = CarCanvas.Game_starty+Road_middleheight-(Camera_focale*cy)/cz;
		draw_obstacles_special_banner( g, type, xs, xe, y, cz );
	}
}
	
//---------------------------------------------------------------------

public void draw_object( Graphics g, TrackBlock block, int angs, int ange, Opponent item )
{                                                        
	// The item's height and depth are measured from the block's near corner, and py follows the
	// slope so it sits on the road surface at the item's distance.
	int px = item.X_prec;
	int py = (World_points[0][1]<<8)+((item.Z_prec*GameData.sinus(block.Slope))>>15);
	int py0 = py;
	py += item.Y_prec;
	int pz = (World_points[0][2]<<8)+item.Z_prec;
	
	// Coordinates are shifted right by 2 before the dot products and the results by 6, giving the
	// same net shift of 8 with less room for int overflow.
	px = (px-Camera_pos[0])>>2; py0 = (py0-Camera_pos[1])>>2; py = (py-Camera_pos[1])>>2; pz = (pz-Camera_pos[2])>>2;
	int pxHD = (px*Camera_dir[0][0]+py*Camera_dir[0][1]+pz*Camera_dir[0][2])>>6;           	// abscisse camera
	int py0HD = (px*Camera_dir[1][0]+py0*Camera_dir[1][1]+pz*Camera_dir[1][2])>>6;         		// hauteur camera du sol
	int pyHD = (px*Camera_dir[1][0]+py*Camera_dir[1][1]+pz*Camera_dir[1][2])>>6;         		// hauteur camera de l'objet
	pz = (px*Camera_dir[2][0]+py*Camera_dir[2][1]+pz*Camera_dir[2][2])>>6;         		// profondeur camera
	// Projection divides by pz+1536, so objects down to depth -1408 still have a divisor of at
	// least 128.
	if( pz < -1408 || pz >= TRACK_DISPLAY_MAX*96 ) return;						// VALEUR arbitraire
	
	// item.draw() gets screen x, ground y, object y and depth; the curve angle is interpolated by
	// the item's share of block.Length.
	item.draw( g, CarCanvas.Game_midx+(Camera_focale*pxHD)/(pz+1536)+((Radius*GameData.sinus(angs+((ange-angs)*(item.Z_prec>>8))/block.Length))>>15),
					CarCanvas.Game_starty+Road_middleheight-(Camera_focale*py0HD)/(pz+1536), 
					CarCanvas.Game_starty+Road_middleheight-(Camera_focale*pyHD)/(pz+1536), pz );
}

//---------------------------------------------------------------------

public void draw_opponents( Graphics g, int i, int angs, int ange )
{
	int 		j, k = 0;
	Opponent	optemp; 
	
	// One index runs over MyOpponents, then over Items; opponents are kept from depth -3 and items
	// from depth 0, both below TRACK_DEPTH_MAX_OBJ.
	for( j = 0; j < CarCanvas.MyOpponents.length+Items.length; j++ )
	{
		if( j < CarCanvas.MyOpponents.length )
		{
			if( CarCanvas.MyOpponents[j].Block != i || !CarCanvas.MyOpponents[j].Alive ||
				CarCanvas.MyOpponents[j].Depth_player < -3 || CarCanvas.MyOpponents[j].Depth_player >= TRACK_DEPTH_MAX_OBJ ) continue;
			Objects_sorted[k++] = CarCanvas.MyOpponents[j];
		}
		else
		{
			if( Items[j-CarCanvas.MyOpponents.length].Block != i || !Items[j-CarCanvas.MyOpponents.length].Alive ||
				Items[j-CarCanvas.MyOpponents.length].Depth_player < 0 || Items[j-CarCanvas.MyOpponents.length].Depth_player >= TRACK_DEPTH_MAX_OBJ ) continue;
			Objects_sorted[k++] = Items[j-CarCanvas.MyOpponents.length];
		} 
	}

	// A l'envers juste pour l'affichage
	for( j = 0; j < k-1; j++ )
	{
		// This exchange sort orders by decreasing Depth_player, so the farthest object is drawn
		// first and nearer ones cover it.
		for( int k2 = j+1; k2 < k; k2++ )
		{
			if( Objects_sorted[j].Depth_player < Objects_sorted[k2].Depth_player )
			{
				optemp = Objects_sorted[j];
				Objects_sorted[j] = Objects_sorted[k2];
				Objects_sorted[k2] = optemp;
			}
		}
	}

	for( j= 0; j < k; j++ ) draw_object( g, Blocks[i], angs, ange, Objects_sorted[j] );
}

//---------------------------------------------------------------------

public void draw_block( Graphics g, TrackBlock block, int angs, int ange )
{
	// Camera_points must already hold the block's four corners in camera space, as set by draw();
	// angs and ange are the curve angles at the near and far edges.
	int i, k = 128, p, ls, angp, angp2, xs, xe, dxs, dxe, ys, ye, dy, iz, iz2, diz, u, u2, du, a, a2, da, line, v, x, xl, xr, tu;
	
	// Le bloc doit etre en partie devant la camera et dans la distance d'affichage
	if( Camera_points[2][2] <= k || Camera_points[0][2] >= 32768 ) return;

	ls = 0;
	p = block.Length;
	angp = angs;
	angp2 = ange;

	// Le bord proche est coupe sur le plan de profondeur minimale
	if( Camera_points[0][2] < k ) 
	{
		// Each near corner slides along its side edge to depth 128; with near depth -128 and far
		// depth 384 the factor is 256/512, so it moves halfway.
		Camera_points[0][0] += ((Camera_points[2][0]-Camera_points[0][0])*(k-Camera_points[0][2]))/(Camera_points[2][2]-Camera_points[0][2]);
		Camera_points[0][1] += ((Camera_points[2][1]-Camera_points[0][1])*(k-Camera_points[0][2]))/(Camera_points[2][2]-Camera_points[0][2]);
		Camera_points[1][0] += ((Camera_points[3][0]-Camera_points[1][0])*(k-Camera_points[1][2]))/(Camera_points[3][2]-Camera_points[1][2]);
		Camera_points[1][1] += ((Camera_points[3][1]-Camera_points[1][1])*(k-Camera_points[1][2]))/(Camera_points[3][2]-Camera_points[1][2]);
		Camera_points[0][1] = -520;
		Camera_points[1][1] = -520;
		// The texture start ls and the start angle are moved by the same factor so they stay
		// matched to the clipped edge.
		ls += ((p-ls)*(k-Camera_points[0][2]))/(Camera_points[2][2]-Camera_points[0][2]);
		angp += ((angp2-angp)*(k-Camera_points[0][2]))/(Camera_points[2][2]-Camera_points[0][2]);
		Camera_points[0][2] = k;
		Camera_points[1][2] = k;
	}

	for( i = 0; i < 4; i++ )
	{
		// Perspective divide: with focale 300, a camera x of -2560 at depth 3840 lands 200 pixels
		// left of centre.
		Screen_points[i][0] = (CarCanvas.Game_width>>1)+(Camera_focale*Camera_points[i][0])/Camera_points[i][2];
		Screen_points[i][1] = CarCanvas.Game_starty+Road_middleheight-(Camera_focale*Camera_points[i][1])/Camera_points[i][2];
	}
 
	// Nothing is drawn if the near edge is above the window, the far edge is below it, or the near
	// edge projects higher than the far edge.
	if( Screen_points[0][1] < CarCanvas.Game_starty || Screen_points[2][1] >= CarCanvas.Game_starty+CarCanvas.Game_height || Screen_points[0][1] < Screen_points[2][1] ) return;

	xs = Screen_points[0][0]<<15; 
	xe = Screen_points[1][0]<<15; 
	ys = Screen_points[0][1]; 
	ye = Screen_points[2][1];
	// 1/z, u/z and angle/z are linear on screen, so they are stepped per line and divided back by
	// iz; 2^27/1024 gives 131072 and 2^27/4096 gives 32768.
	iz = (1<<27)/Camera_points[0][2];
	iz2 = (1<<27)/Camera_points[2][2];
	u = ls*iz;
	u2 = p*iz2;
	a = angp*iz;
	a2 = angp2*iz2;
	// Interpolation en 1/z d'une ligne ecran a l'autre
	if( ye-ys != 0 ) 
	{
		dxs = ((Screen_points[2][0]-Screen_points[0][0])<<15)/(ye-ys); 
		dxe = ((Screen_points[3][0]-Screen_points[1][0])<<15)/(ye-ys); 
		diz = (iz2-iz)/(ye-ys);
		du = (u2-u)/(ye-ys);
		da = (a2-a)/(ye-ys);
	}
	else { dxs = 0; dxe = 0; diz = 0; du = 0; da = 0; }
	// A near edge below the window moves every interpolant up by the hidden lines, so the first
	// drawn line starts at the bottom row.
	if( ys >= CarCanvas.Game_starty+CarCanvas.Game_height )
	{
		dy = ys-(CarCanvas.Game_starty+CarCanvas.Game_height-1); 
		xs -= dxs*dy; 
		xe -= dxe*dy; 
		iz -= diz*dy; 
		u -= du*dy; 
		a -= da*dy; 
		ys = CarCanvas.Game_starty+CarCanvas.Game_height-1; 
	}
	if( ye < CarCanvas.Game_starty ) ye = CarCanvas.Game_starty;                             

	line = BackBuffer.Height-1;
	// Sky_liney1 keeps the highest road row seen this frame, which manage() uses next to place the
	// sky.
	if( ye < Sky_liney1 ) Sky_liney1 = ye;

	// Les lignes sont construites dans BackBuffer de bas en haut puis affichees par paquets
	for( ; ys > ye && iz > 32*128; iz -= diz, ys-- )
	{
		// v is the texture row, masked by Height-1 below, so texture heights must be powers of
		// two.
		v = (u/iz)*2;                       
		x = (Radius*GameData.sinus(a/iz))>>15;
		xl = (xs>>15)+x;           
		xr = (xe>>15)+x;
		// tu maps the road width onto the whole texture width; Index[0], Index[1] and Index[3]
		// texture the left verge, the road and the right verge.
		if( xr-xl != 0 ) tu = ((Track_imgs[block.Index[0]].Width-1)<<15)/(xr-xl);
		else tu = 0;
		draw_line( Track_imgs[block.Index[0]], line, 0, xl, v&(Track_imgs[block.Index[0]].Height-1), tu, true, true );      // Partie Gauche
		if( xr-xl != 0 ) tu = ((Track_imgs[block.Index[1]].Width-1)<<15)/(xr-xl);
		else tu = 0;
		draw_line( Track_imgs[block.Index[1]], line, xl, xr, v&(Track_imgs[block.Index[1]].Height-1), tu, false, false );   // Partie Milieu
		if( xr-xl != 0 ) tu = ((Track_imgs[block.Index[3]].Width-1)<<15)/(xr-xl);
		else tu = 0;
		draw_line( Track_imgs[block.Index[3]], line, xr, CarCanvas.Game_width, v&(Track_imgs[block.Index[3]].Height-1), tu, false, true );    // Partie Droite
		// Rows fill BackBuffer from its bottom line upward; once it is full, it is drawn with its
		// top at the current screen line and refilled.
		if( --line < 0 ) 
		{
			BackBuffer.draw( g, CarCanvas.Game_startx, ys, 0, true ); 
			line = BackBuffer.Height-1;
		}
		xs -= dxs; xe -= dxe; 
		u -= du;
		a -= da;
	}
	// On affiche le reste du tampon
	if( line < BackBuffer.Height-1 ) BackBuffer.draw( g, 0, line+1, CarCanvas.Game_startx, ys+1, BackBuffer.Width, BackBuffer.Height-1-line, 0, true ); 
}

//---------------------------------------------------------------------

public void draw_sky( Graphics g )
{                      
	int k;
	
	if( Sky_y1 > 0 ) { CarCanvas.setColor( g, Sky_ur&0xFF, Sky_ug&0xFF, Sky_ub&0xFF ); g.fillRect( CarCanvas.Game_startx, CarCanvas.Game_starty, CarCanvas.Game_width, Sky_y1 ); }
	if( Sky_y1+Sky1.Height >= 0 && Sky_y1 < CarCanvas.Game_height )
	{
		// The tiling start is stepped left by whole image widths until it is not positive; Sky_x1
		// 150 with 64-pixel tiles starts at -42, then 22, 86 and so on.
		for( k = Sky_x1; k > 0; k -= Sky1.Width );
		for( ; k < CarCanvas.Game_width; k += Sky1.Width )
			Sky1.draw( g, 0, 0, CarCanvas.Game_startx+k, CarCanvas.Game_starty+Sky_y1, Sky1.Width, Sky1.Height, 0, false );
	}
	
	// The bird is drawn between the two sky layers, and the lightning fill covers the top one and
	// the bird.
	bird_draw( g );
	
	if( Storm_on ) { CarCanvas.setColor( g, 255, 255, 255 ); g.fillRect( CarCanvas.Game_startx, CarCanvas.Game_starty, CarCanvas.Game_width, Sky_y1+Sky1.Height ); }
	 
	if( Sky_y2+Sky2.Height >= 0 && Sky_y2 < CarCanvas.Game_height )
	{
		for( k = Sky_x2; k > 0; k -= Sky2.Width );
		for( ; k < CarCanvas.Game_width; k += Sky2.Width )
			Sky2.draw( g, 0, 0, CarCanvas.Game_startx+k, CarCanvas.Game_starty+Sky_y2, Sky2.Width, Sky2.Height, 0, false );
	} 

	// The lower sky colour fills from the bottom of the Sky2 layer to the window bottom, where the
	// road later draws over it.
	if( Sky_y2+Sky2.Height < CarCanvas.Game_height ) 
	{
		CarCanvas.setColor( g, Sky_dr&0xFF, Sky_dg&0xFF, Sky_db&0xFF );
		g.fillRect( CarCanvas.Game_startx, CarCanvas.Game_starty+Sky_y2+Sky2.Height, CarCanvas.Game_width, CarCanvas.Game_height-(Sky_y2+Sky2.Height) );
	}
}

//---------------------------------------------------------------------

public void draw( Graphics g )
{
	int done, i, j, cur, save, px, py, pz;

	done = 0;
	draw_sky( g );
	if( Storm_on )                        // L'eclair n'est affiche qu'une fois, avec le ciel
	{
		Storm_on = false; 
	}

	// World_points[1] is not reset: the backward walk subtracts the same Height and Depth added
	// here, so it returns to its start unless the forward walk passes the player's block a second
	// time.
	World_points[0][0] = 0; World_points[0][1] = 0; World_points[0][2] = 0;
	cur = Player.Block;
	// i accumulates block angles starting from the player's heading, giving the curve angle at
	// each block's far end.
	i = -Player.Angle;
	World_points[0][2] = 0;
	// On avance jusqu'au premier bloc au-dela de la distance d'affichage
	while( done == 0 )
	{
		// Block indexes wrap to 0, so the track is treated as a closed loop.
		if( cur == Blocks.length ) cur = 0;
		i += Blocks[cur].Angle; 
		World_points[0][0] = -Blocks[cur].Width/2; 
		World_points[0][1] += Blocks[cur].Height; 
		World_points[0][2] += Blocks[cur].Depth;
		World_points[1][0] = Blocks[cur].Width/2; 
		World_points[1][1] += Blocks[cur].Height; 
		World_points[1][2] += Blocks[cur].Depth;

		px = (World_points[0][0]<<8)-Camera_pos[0];
		py = (World_points[0][1]<<8)-Camera_pos[1];
		pz = (World_points[0][2]<<8)-Camera_pos[2];
		Camera_points[2][2] = (px*Camera_dir[2][0]+py*Camera_dir[2][1]+pz*Camera_dir[2][2])>>8; 		// profondeur camera

		// The walk stops once a far edge reaches camera depth 32768, which is the same limit
		// draw_block() uses.
		done = (Camera_points[2][2] >= 32768) ? 1 : 0;
		cur++;
	}
	
	Sky_liney1 = CarCanvas.Game_starty+CarCanvas.Game_height;
	
	// cur was advanced once past the last block visited, so it steps back to it.
	cur--;
	// Puis on dessine du plus loin au plus proche, jusqu'au bloc du joueur
	while( done == 1 )
	{
		if( cur < 0 ) cur = Blocks.length-1;
		save = i;
		i -= Blocks[cur].Angle;  
		// At the player's block the near-edge angle is forced to 0 so the road in front of the
		// player starts straight.
		if( cur == Player.Block ) i = 0;
		
		// The previous near edge becomes this block's far edge, and the new near edge is found by
		// stepping back by the block's Height and Depth.
		World_points[2][0] = World_points[0][0];
		World_points[2][1] = World_points[0][1];
		World_points[2][2] = World_points[0][2];
		World_points[3][0] = World_points[1][0];
		World_points[3][1] = World_points[1][1];
		World_points[3][2] = World_points[1][2];
		
		World_points[0][1] -= Blocks[cur].Height;
		World_points[0][2] -= Blocks[cur].Depth;
		World_points[1][1] -= Blocks[cur].Height;
		World_points[1][2] -= Blocks[cur].Depth;
		
		// Passage des 4 coins du bloc dans le repere camera
		for( j = 0; j < 4; j++ )
		{
			px = (World_points[j][0]<<8)-Camera_pos[0];
			py = (World_points[j][1]<<8)-Camera_pos[1];
			pz = (World_points[j][2]<<8)-Camera_pos[2];
			
			Camera_points[j][0] = (px*Camera_dir[0][0]+py*Camera_dir[0][1]+pz*Camera_dir[0][2])>>8; 	// abscisse camera
			Camera_points[j][1] = (px*Camera_dir[1][0]+py*Camera_dir[1][1]+pz*Camera_dir[1][2])>>8;         	// hauteur camera
			Camera_points[j][2] = (px*Camera_dir[2][0]+py*Camera_dir[2][1]+pz*Camera_dir[2][2])>>8;         	// profondeur camera
		}

		// Per block, the road comes first, then edge obstacles, banners and opponents, so objects
		// cover the road of their own block but are covered by nearer blocks.
		draw_block( g, Blocks[cur], i, save );
		draw_obstacles( g, Blocks[cur], 0, i, save );
		draw_obstacles( g, Blocks[cur], 3, i, save );
		draw_obstacles_special( g, Blocks, cur, i, save );
		draw_opponents( g, cur, i, save );

		if( cur == Player.Block ) done = 0;
		else { cur--; }
	}
	
	// The player, weather and leaves are drawn last, over the whole scene.
	Player.draw( g );
	
	if( Weather_type != TRACK_WEATHER_NONE ) weather_draw( g );

	leaf_draw( g );
}

//---------------------------------------------------------------------

public void manage( int time ) 
{
	int j;

	if( BackBuffer == null ) 
	{ 
		// BackBuffer is created lazily, and Sky_liney1 gets a starting value for the first sky
		// placement before any draw().
		BackBuffer = new ExImage( CarCanvas.Game_width, 61, true );
		Sky_liney1 = CarCanvas.Game_starty+Road_middleheight; 
	}

	j = 1024;
	// The camera pitch eases toward the current block's slope (kept with 8 fractional bits); a gap
	// of 1024 with time 64 closes by 192.
	Camera_angle += (((Blocks[Player.Block].Slope<<8)-Camera_angle)*128/256*time*6)/1024;
	{
		// The camera sits 1024 units from the player along the direction given by the pitch, and
		// its x follows the player's x by time/341 of the gap per call.
		int p = (j*GameData.cosinus(Camera_angle>>8))>>15;
		int k = -(j*GameData.sinus(Camera_angle>>8))>>15;
		Camera_pos[0] += ((Player.X_prec-Camera_pos[0])*time)/341;
		Camera_pos[1] = Player.Y_ground+p;
		Camera_pos[2] = Player.Z_prec+k;
	}
	
	// Row 0 stays the x axis, and rows 1 and 2 rotate height and depth by the pitch, scaled to
	// about 128 to match the shifts by 8 in draw().
	Camera_dir[0][0] = 127; Camera_dir[0][1] = 0; Camera_dir[0][2] = 0;
	Camera_dir[1][0] = 0; Camera_dir[1][1] = GameData.cosinus(Camera_angle>>8)>>8; Camera_dir[1][2] = -GameData.sinus(Camera_angle>>8)>>8;
	Camera_dir[2][0] = 0; Camera_dir[2][1] = GameData.sinus(Camera_angle>>8)>>8; Camera_dir[2][2] = GameData.cosinus(Camera_angle>>8)>>8;

	for( j = 0; j < Items.length; j++ ) Items[j].manage( time );
	
	// A full turn of the player scrolls Sky1 by two widths and Sky2 by four; a quarter turn moves
	// Sky1 by half its width.
	Sky_x1 = (-Player.Angle_absolute*2*Sky1.Width)/GameData.PI2;
	Sky_x2 = (-Player.Angle_absolute*4*Sky2.Width)/GameData.PI2;
	Sky_y2 = Sky_liney1-(Camera_angle>>9); 
	Sky_y1 = Sky_liney1-10-(Camera_angle>>10); 
	// Sky1 is kept at most 20 lines above Sky2, then both are moved up by their heights so the
	// values are top edges.
	if( Sky_y2-Sky_y1 > 20 ) Sky_y1 = Sky_y2-20; 
	Sky_y1 -= Sky1.Height; Sky_y2 -= Sky2.Height;

	// Player speed is passed scaled to the 0 to 256 range.
	weather_manage( time, (Player.Speed_z<<8)/Player.Speed_maxz );

	leaf_manage( time );

	bird_manage( time );
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_init( int xs, int ys, int width, int height )
{
	Weather_type = TRACK_WEATHER_NONE;
	Weather_wanted = Weather_type; 
	// Arrays are sized for 50 particles, with position and direction pairs needing 100 entries.
	Weather_pos = new short[100];
	Weather_dir = new short[100];
	Weather_dpos = new short[50];
	Weather_frame = new byte[50];
	Weather_active = new boolean[50];
	Weather_speed = new short[50];
	weather_window( xs, ys, width, height );
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_close()
{
	Weather_pos = null;
	Weather_dir = null;
	Weather_dpos = null;
	Weather_frame = null;
	Weather_active = null;
	Weather_speed = null;
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_window( int xs, int ys, int width, int height )
{
	Weather_x = (short)xs;
	Weather_y = (short)ys;
	Weather_width = (short)width;
	Weather_height = (short)height;
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_reset( int a )
{
	int i, d;

	// d is how far the wind drifts a particle across the window; each particle owns a column slot
	// of width (Weather_width+2|d|)/Weather_nb+1.
	d = (GameData.sinus( Weather_windangle )*Weather_width)>>15;      // decalage du au vent
	if( d >= 0 ) i = (Weather_width+(d<<1))/Weather_nb+1;
	else i = (Weather_width-(d<<1))/Weather_nb+1;
	
	// A particle respawns only while the current type equals the wanted one; otherwise it is
	// switched off, and weather_manage() calls weather_set() once none are active.
	if( Weather_type == Weather_wanted )
	{
		Weather_active[a] = true;
		// Particle a spawns in slot a plus a random offset, moved left by d when the wind blows
		// right; with width 240, 40 particles and no wind, slots are 7 pixels wide.
		Weather_pos[a<<1] = (short)((i*a+GameData.getrandom()%i)<<4);
		if( d >= 0 ) Weather_pos[a<<1] -= d<<4;
		
		switch( Weather_type )
		{
		case TRACK_WEATHER_RAIN:
			// Rain and snow start above the window, within the upper half of its height; ashes and
			// ghosts start at any height inside it.
			Weather_pos[1+(a<<1)] = (short)(-(GameData.getrandom()%(Weather_height/2))<<4);
			Weather_speed[a] = (short)(50+(GameData.getrandom()&7)*8);
			break;
		case TRACK_WEATHER_SNOW:
			Weather_pos[1+(a<<1)] = (short)(-(GameData.getrandom()%(Weather_height/2))<<4);
			Weather_speed[a] = (short)(40+(GameData.getrandom()&7)*4);
			Weather_frame[a] = (byte)(GameData.getrandom()%GameData.Snow_sprites.length);
			break;
		case TRACK_WEATHER_ASHES:
			Weather_pos[1+(a<<1)] = (short)((GameData.getrandom()%Weather_height)<<4);
			Weather_speed[a] = (short)(50+(GameData.getrandom()&7)*2);
			Weather_frame[a] = (byte)(GameData.getrandom()%GameData.Ashes_sprites.length);
			break;
		case TRACK_WEATHER_GHOSTS:
			Weather_pos[1+(a<<1)] = (short)((GameData.getrandom()%Weather_height)<<4);
			Weather_speed[a] = (short)(16+((GameData.getrandom()%16)*6));
			break;
		}
		// Speeds scale with the screen height, so a rain speed of 50 becomes 100 on a 256-line
		// screen.
		Weather_speed[a] = (short)((Weather_speed[a]*CarCanvas.Game_height)/128);
	}
	else Weather_active[a] = false;
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_reset()
{
	int i;

	for( i = 0; i < Weather_nb; i++ ) weather_reset( i );
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_set( int type )
{
	Weather_type = (byte)type;
	Weather_wanted = Weather_type;
	Weather_time = 0;
	// The particle count comes from the type's table entry and is capped at 50 to fit the arrays.
	Weather_nb = Weather_particlesnb[Weather_type];
	if( Weather_nb > 50 ) Weather_nb = 50;

	// The wind starts at -PI/12 plus a random remainder modulo PI/6, and the wanted angle begins
	// equal to it.
	Weather_windangle = (Weather_windanglewanted = (short)(-GameData.PI/12+GameData.getrandom()%(GameData.PI/6)));
	weather_reset();
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_manage( int time, int speed )     // speed doit varier de 0 a 256
{
	int 	i, j, tx = 0, ty = 16, nb = 0;

	Weather_time += time;
	// Every 2048 time units a new wind target is chosen, and the current angle closes time/1024 of
	// the gap each call.
	if( Weather_time >= 2048 ) 
	{ 
		Weather_time = 0; 
		Weather_windanglewanted = (short)(-GameData.PI/12+GameData.getrandom()%(GameData.PI/6)); 
	}
	if( Weather_windangle != Weather_windanglewanted ) Weather_windangle += ((Weather_windanglewanted-Weather_windangle)*time)/1024;

	for( i = 0; i < Weather_nb; i++ )
	{
		if( !Weather_active[i] ) continue;
		
		j = i<<1;
		nb++;
		// The fall vector is (0,16) rotated by the wind angle, so its length stays about 16.
		Weather_dir[j] = (short)((tx*GameData.cosinus(Weather_windangle)+ty*GameData.sinus(Weather_windangle))>>15);
		Weather_dir[j+1] = (short)((ty*GameData.cosinus(Weather_windangle)-tx*GameData.sinus(Weather_windangle))>>15);
		
		switch( Weather_type )
		{
		// Snow does not move sideways here; weather_draw() jitters it by Weather_dpos instead.
		case TRACK_WEATHER_SNOW: break;
		default: Weather_pos[j] += (short)((Weather_speed[i]*Weather_dir[j]*time)>>10);
		}
		
		Weather_pos[j+1] += (short)((Weather_speed[i]*Weather_dir[j+1]*time)>>10);
		Weather_dpos[i] = (short)(GameData.getrandom()&7);
		// A particle respawns once it passes the bottom or drifts more than 4 pixels beyond either
		// side of the window.
		if( Weather_pos[j+1] >= (Weather_height<<4) || Weather_pos[j] >= (Weather_width+4)<<4 || Weather_pos[j] <= -4<<4 ) weather_reset( i );
	}
	
	if( nb == 0 ) weather_set( Weather_wanted );
		
	// Orages
	if( Weather_type != TRACK_WEATHER_NONE )
	{
		Storm_time += time;
		// Every 5120 time units, on track selections below 4, up to 3 flashes are scheduled with
		// random gaps under 1024.
		if( Storm_time >= 5120 )
		{
			Storm_time = 0;
			if( GameData.getrecord_tracksel() < 4 )
			{
				Storm_number = (short)(GameData.getrandom()&3); 
				Storm_timenext = (short)(GameData.getrandom()&0x3FF); 
			}
		}
		else if( Storm_number != 0 && Storm_time >= Storm_timenext ) 
		{ 
			Storm_time = 0; 
			Storm_timenext = (short)(GameData.getrandom()&0x3FF); 
			Storm_number--; 
			// Storm_on makes draw_sky() flash the sky, and draw() clears it after one frame;
			// Storm_weather_on turns rain white for one weather_draw() call.
			Storm_weather_on = Storm_on = true; 
		}  
	}
}

//---------------------------------------------------------------------------------------------------------------------

public void weather_draw( Graphics g )
{
	int i, j, k;
	
	switch( Weather_type )
	{
	case TRACK_WEATHER_NONE: break;
	case TRACK_WEATHER_RAIN:
		// The colour is set once for all particles; a rain flash frame draws the drops white and
		// clears the flag.
		if( !Storm_weather_on ) CarCanvas.setColor( g, 192, 192, 192 );
		else { Storm_weather_on = false; CarCanvas.setColor( g, 255, 255, 255 ); }
		break;
	case TRACK_WEATHER_SNOW: break;
	case TRACK_WEATHER_ASHES: CarCanvas.setColor( g, 255, 64, 64 ); break;
	case TRACK_WEATHER_GHOSTS: CarCanvas.setColor( g, 192, 192, 192 ); break;
	}
	
	for( i = 0; i < Weather_nb; i++ )
	{
		if( !Weather_active[i] ) continue;
		
		j = i<<1;
		k = Weather_x+(Weather_pos[j]>>4);
		j = Weather_y+(Weather_pos[j+1]>>4);

		switch( Weather_type )
		{
		case TRACK_WEATHER_NONE: break;
		// Rain streaks are the direction vector scaled by 8 to 11 sixteenths, about 8 to 11 pixels
		// long; ghost streaks use 4 to 5.
		case TRACK_WEATHER_RAIN: g.drawLine( k, j, k+((Weather_dir[i<<1]*(8+(i&3)))>>4), j+((Weather_dir[1+(i<<1)]*(8+(i&3)))>>4) ); break;
		case TRACK_WEATHER_SNOW: GameData.Imgs[36].draw( g, GameData.Snow_sprites[Weather_frame[i]][0], GameData.Snow_sprites[Weather_frame[i]][1], k+Weather_dpos[i], j, 
																						 GameData.Snow_sprites[Weather_frame[i]][2], GameData.Snow_sprites[Weather_frame[i]][3], 0, false ); break;
		case TRACK_WEATHER_ASHES: GameData.Imgs[36].draw( g, GameData.Ashes_sprites[Weather_frame[i]][0], GameData.Ashes_sprites[Weather_frame[i]][1], k, j, 
																						 GameData.Ashes_sprites[Weather_frame[i]][2], GameData.Ashes_sprites[Weather_frame[i]][3], 0, false ); break;
		case TRACK_WEATHER_GHOSTS: g.drawLine( k, j, k+((Weather_dir[i<<1]*(4+(i&1)))>>4), j+((Weather_dir[1+(i<<1)]*(4+(i&1)))>>4) ); break;
		}
	}
}

//---------------------------------------------------------------------------------------------------------------------
// Tableaux pour les feuilles qui tombent dans le decor.
//---------------------------------------------------------------------------------------------------------------------

void leaf_init()
{
	Leaf_centerx = new int[TRACK_LEAF_MAX];
	Leaf_centery = new int[TRACK_LEAF_MAX];
	Leaf_radius = new int[TRACK_LEAF_MAX];
	Leaf_slope = new int[TRACK_LEAF_MAX];
	Leaf_alpha = new int[TRACK_LEAF_MAX];
	Leaf_alpha_max = new int[TRACK_LEAF_MAX];
	Leaf_speed = new int[TRACK_LEAF_MAX];
	Leaf_vx = new int[TRACK_LEAF_MAX];
	Leaf_vy = new int[TRACK_LEAF_MAX];
	Leaf_x = new int[TRACK_LEAF_MAX];
	Leaf_y = new int[TRACK_LEAF_MAX];
	Leaf_state = new boolean[TRACK_LEAF_MAX];
}

//---------------------------------------------------------------------------------------------------------------------

void leaf_close()
{
	Leaf_centerx = null;
	Leaf_centery = null;
	Leaf_slope = null;
	Leaf_radius = null;
	Leaf_alpha = null;
	Leaf_alpha_max = null;
	Leaf_speed = null;
	Leaf_vx = null;
	Leaf_vy = null;
	Leaf_x = null;
	Leaf_y = null;
	Leaf_state = null;
}

//---------------------------------------------------------------------------------------------------------------------

void leaf_set( int i, boolean fl )
{
	int x, y = 0;
	
	// The radius and, below, the sweep speed scale with the screen width relative to 128 pixels.
	Leaf_radius[i] = (30+GameData.getrandom()%20)*CarCanvas.Game_width/128;
	if( fl )
	{
		// A new leaf gets a slope just under a full turn, switches on, and starts left of the
		// window with its centre above the top edge.
		Leaf_slope[i] = GameData.PI2-1-(GameData.getrandom()%(GameData.PI/4));
		Leaf_state[i] = true;
	}
	
	x = Leaf_radius[i];
	Leaf_vx[i] = ((x*GameData.cosinus(Leaf_slope[i])+y*GameData.sinus(Leaf_slope[i]))>>15);
	Leaf_vy[i] = ((y*GameData.cosinus(Leaf_slope[i])-x*GameData.sinus(Leaf_slope[i]))>>15);
	
	if( fl ) 
	{ 
		Leaf_centerx[i] = CarCanvas.Game_startx-10; 
		Leaf_centery[i] = CarCanvas.Game_starty-CarCanvas.Game_height/2+GameData.getrandom()%(CarCanvas.Game_height/2);
	}
	else 
	{
		// A continuing leaf centres its new arc at its current position plus the new radius
		// vector, so at alpha 0 it starts where the last arc ended.
		Leaf_centerx[i] = Leaf_x[i]+Leaf_vx[i]; 
		Leaf_centery[i] = Leaf_y[i]+Leaf_vy[i];
	}
		
	Leaf_alpha[i] = 0;
	// Each arc sweeps up to PI minus a random part of PI/4.
	Leaf_alpha_max[i] = GameData.PI-(GameData.getrandom()%(GameData.PI/4));
	Leaf_speed[i] = (300+(GameData.getrandom()%100))*CarCanvas.Game_width/128;
}

//---------------------------------------------------------------------------------------------------------------------

void leaf_manage( int time )
{
	int i, k = 0;
	
	if( !Leaf_enable )
	{
		// Leaves stay off until the call where Global_time modulo 15360 plus time reaches 15360.
		if( ((CarCanvas.Global_time%15360)+time) >= 15360 ) Leaf_enable = true;
		return;
	}
	
	if( Leaf_nb == 0 ) 
	{
		// The leaf count is 1 plus a random remainder modulo 3, and all of them are started fresh.
		Leaf_nb = 1+GameData.getrandom()%3;             // VALEUR arbitraire...
		for( i = 0; i < Leaf_nb; i++ ) leaf_set( i, true );
	}
	
	for( i = 0; i < Leaf_nb; i++ )
	{
		if( Leaf_state[i] )
		{
			// The position is the centre minus the radius vector rotated by alpha.
			Leaf_x[i] = Leaf_centerx[i]-((Leaf_vx[i]*GameData.cosinus(Leaf_alpha[i])+Leaf_vy[i]*GameData.sinus(Leaf_alpha[i]))>>15);
			Leaf_y[i] = Leaf_centery[i]-((Leaf_vy[i]*GameData.cosinus(Leaf_alpha[i])-Leaf_vx[i]*GameData.sinus(Leaf_alpha[i]))>>15);
			// A leaf switches off once it is more than 10 pixels past the right or bottom edge;
			// its position then stops changing.
			if( Leaf_x[i] > CarCanvas.Game_startx+CarCanvas.Game_width+10 || Leaf_y[i] > CarCanvas.Game_starty+CarCanvas.Game_height+10 ) Leaf_state[i] = false;
			
			// Alpha is clamped to its maximum below, so this equality test starts a new arc on the
			// call after a sweep ends.
			if( Leaf_alpha[i] == Leaf_alpha_max[i] ) leaf_set( i, false );
			Leaf_alpha[i] += Leaf_speed[i]*time>>10;
			if( Leaf_alpha[i] > Leaf_alpha_max[i] ) Leaf_alpha[i] = Leaf_alpha_max[i];
		}
		else k++;
	}
	// When every leaf is off, the effect resets and waits for the next 15360 boundary.
	if( k == Leaf_nb ) { Leaf_enable = false; Leaf_nb = 0; }
}

//---------------------------------------------------------------------------------------------------------------------

void leaf_draw( Graphics g )
{
	int i;
	
	// Every leaf up to Leaf_nb is drawn, including switched-off ones, which sit past the window
	// edge; the sprite column depends on track selection / 2.
	for( i = 0; i < Leaf_nb; i++ ) 
	{
		GameData.Imgs[36].draw( g, 0+(GameData.getrecord_tracksel()/2)*44, 140, Leaf_x[i], Leaf_y[i], 44, 44, 0, false ); 
	}
}

//---------------------------------------------------------------------------------------------------------------------

public void bird_manage( int time )
{
	int top, bottom, step;
	
	if( Bird_enable )
	{  
		top = -GameData.Imgs[23].Height<<8;        
		bottom = Sky_liney1<<8;
		// At Bird_time 0 a flight starts at a random x within two screen widths, moving either
		// down from above the window or up from the horizon row.
		if( Bird_time == 0 )
		{
			Bird_posx = GameData.getrandom()%(CarCanvas.Game_width*2)<<8;
			Bird_dirx = 128;
			// En diagonale
			if( (GameData.getrandom()&1) == 0 ) { Bird_posy = top; Bird_diry = +64; }
			else { Bird_posy = bottom; Bird_diry = -64; }
			// The speed is 1280 plus a random remainder modulo 5 shifted left by 8, scaled by
			// screen width over 128.
			Bird_speed = (1280+(GameData.getrandom()%5<<8))*CarCanvas.Game_width/128;
		}
		Bird_time += time;

		step = (Bird_speed*time)>>10;
		// With Bird_dirx 128 and Bird_diry 64 in size, the bird moves twice as far sideways as
		// vertically; x wraps over two screen widths.
		Bird_posx += (step*Bird_dirx)>>8;
		if( Bird_posx >= CarCanvas.Game_width*2<<8 ) Bird_posx -= CarCanvas.Game_width*2<<8; 
		Bird_posy += (step*Bird_diry)>>8;
		// Leaving past the top or the horizon ends the flight, and the else branch then waits
		// 15360 time units before the next one.
		if( Bird_diry < 0 && Bird_posy < top || Bird_diry > 0 && Bird_posy > bottom ) { Bird_enable = false; Bird_time = 0; }  
	}
	else 
	{
		Bird_time += time;
		if( Bird_time >= 15360 ) { Bird_time = 0; Bird_enable = true; }
	}
	
}

//---------------------------------------------------------------------------------------------------------------------

public void bird_draw( Graphics g )
{
	if( Bird_enable )
	{
		// The bird scrolls against the player's heading by two screen widths per full turn, like
		// Sky1, and is wrapped into that range.
		int i = ((Bird_posx>>8)-Player.Angle_absolute*CarCanvas.Game_width*2/GameData.PI2);
		while( i < 0 ) i += CarCanvas.Game_width*2;
		while( i >= CarCanvas.Game_width*2 ) i -= CarCanvas.Game_width*2;
		// Four 24-pixel frames cycle every 2048 time units, one every 512.
		int j = (Bird_time%2048)/512;
		GameData.Imgs[23].draw( g, 0+j*24, 0, i-24 ,Bird_posy>>8, 24, 24, 0, false );
	} 
}

//---------------------------------------------------------------------------------------------------------------------
}
