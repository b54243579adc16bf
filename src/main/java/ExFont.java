/*
 * Wraps one bold, medium, proportional system font: sets it on a Graphics and gives its line
 * height and its string widths.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ExFont
{
	// donnees
	public Font	Font_sys = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);  // police du jeu


	// methodes
	public void setFont(Graphics g) { g.setFont(Font_sys); }

	public int getHeight() { return Font_sys.getHeight(); }

	public int stringWidth(String s) { return Font_sys.stringWidth(s); }
}
