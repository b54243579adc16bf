import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ExImage
{
	// donnees
	public short	Width, Height;  // taille
	/**
	 * Filled only when the pixels flag is set, or by the sized constructor; otherwise null.
	 */
	public int[]	Image_data;  // pixels ARGB, ligne apres ligne
	public Image	Img;  // image affichable


	// constructeurs
	public ExImage(String file)
	{
		// A file that cannot be read leaves Img null and the size 0.
		try { set_image(Image.createImage(file), false); }
		catch (IOException e) {}
	}

	public ExImage(byte[] data, boolean pixels)
	{
		set_image(Image.createImage(data, 0, data.length), pixels);
	}

	/**
	 * Img stays null here, so this buffer can only be drawn with from_pixels true.
	 */
	public ExImage(int width, int height, boolean pixels)
	{
		// tampon vierge, dessine depuis ses pixels
		Width = (short)width;  Height = (short)height;
		Image_data = new int[width * height];
	}

	private void set_image(Image img, boolean pixels)
	{
		Img = img;
		Width = (short)img.getWidth();  Height = (short)img.getHeight();
		// Only images whose pixels are read by the track keep a copy of them.
		if (pixels) { Image_data = new int[Width * Height]; img.getRGB(Image_data, 0, Width, 0, 0, Width, Height); }
	}


	// methodes
	public void close()
	{
		Img = null;  Image_data = null;
	}

	public void draw(Graphics g, int x, int y, int transform, boolean from_pixels)
	{
		draw(g, 0, 0, x, y, Width, Height, transform, from_pixels);
	}

	public void draw(Graphics g, int sx, int sy, int x, int y, int w, int h, int transform, boolean from_pixels)
	{
		// The source region is cut to the image, and the destination moves with the cut, so that
		// a region reaching outside the image draws only its inside part.
		int sx2 = Math.min(sx + w, Width), sy2 = Math.min(sy + h, Height);
		// When mirrored, the part cut off on the right lands on the left, so x moves by it.
		// Example: sx 0, w 10, Width 6 gives sx2 6 and x += 4.
		if (transform == Sprite.TRANS_MIRROR) { x += sx + w - sx2; } else if (sx < 0) { x -= sx; }
		if (sx < 0) { sx = 0; }
		if (sy < 0) { y -= sy; sy = 0; }
		// From here w and h are the kept part; a region wholly outside the image draws nothing.
		w = sx2 - sx;  h = sy2 - sy;
		if (w <= 0 || h <= 0) return;
		if (from_pixels)
		{
			// drawRGB is cut to the clip here, as drawRegion is by the Graphics.
			int x2 = Math.min(x + w, g.getClipX() + g.getClipWidth()), y2 = Math.min(y + h, g.getClipY() + g.getClipHeight());
			// A cut on the left or top of the clip moves the source start by the same amount.
			if (x < g.getClipX()) { sx += g.getClipX() - x; x = g.getClipX(); }
			if (y < g.getClipY()) { sy += g.getClipY() - y; y = g.getClipY(); }
			// Rows step by the image's Width. The transform is not applied on this path.
			if (x2 > x && y2 > y) { g.drawRGB(Image_data, sy * Width + sx, Width, x, y, x2 - x, y2 - y, true); }
		}
		else { g.drawRegion(Img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT); }
	}

	/**
	 * h and w must not be 0: they divide. Columns are not cut, so x to x + w must lie inside a
	 * row. Example: src 4 wide, w 8: i * 4 / 8 takes each source pixel twice.
	 */
	public void copy(ExImage src, int x, int y, int w, int h)
	{
		// src is stretched to w x h, nearest pixel; only the rows inside this image are written
		for (int j = Math.max(0, -y); j < h && y + j < Height; j++)
		{
			int line = (j * src.Height / h) * src.Width, pos = (y + j) * Width + x;
			for (int i = 0; i < w; i++) Image_data[pos + i] = src.Image_data[line + i * src.Width / w];
		}
	}
}
