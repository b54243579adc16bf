public final class TrackBlock
{
	// trackblock_obstacle
	public static final byte TRACKBLOCK_ZONE_MAX = 4;
	public static final byte TRACKBLOCK_ZONE_LEFT = 0;
	public static final byte TRACKBLOCK_ZONE_LEFTR = 1;
	public static final byte TRACKBLOCK_ZONE_RIGHR = 2;
	public static final byte TRACKBLOCK_ZONE_RIGH = 3;
	// trackblock obsts type
	public static final byte TRACKBLOCK_TYPE_MAX = 5;
	public static final byte TRACKBLOCK_TYPE_0 = 0;
	public static final byte TRACKBLOCK_TYPE_1 = 1;
	public static final byte TRACKBLOCK_TYPE_2 = 2;
	public static final byte TRACKBLOCK_TYPE_3 = 3;
	public static final byte TRACKBLOCK_TYPE_4 = 4;
	// trackblock friction effect
	public static final byte TRACKBLOCK_MAX_FRICTION_DEC = 8;
	// trackblock restitution effect
	public static final byte TRACKBLOCK_MAX_RESTITUTION_DEC = 8;
	// donnees
	public int		Length_absolute;  // longueur absolue du trackblock
	public short	Length;  // longueur du trackblock
	public short	Angle;  // angle du trackblock
	public short	Slope;  // pente du trackblock
	public short	Width;  // largeur du trackblock
	public short	Height;  // hauteur du trackblock
	public short	Depth;  // profondeur du trackblock
	// obstacles
	public byte[]	Index = new byte[TRACKBLOCK_ZONE_MAX];  // index de l'obstacle
	public byte[]	Obsts_nb = new byte[TRACKBLOCK_ZONE_MAX];  // nombre
	public byte[]	Obsts_texture = new byte[TRACKBLOCK_ZONE_MAX];  // texture
	public byte[]	Obsts_flip = new byte[TRACKBLOCK_ZONE_MAX];  // flip


	// methodes
	public void close()
	{
		// After close the zone arrays are null, so the block must not be used for obstacles again.
		Index = Obsts_nb = Obsts_texture = Obsts_flip = null;
	}
}
