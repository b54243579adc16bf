import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text window: lines cut to the window width less 4, with 2 pixels of margin on each
 * side.
 */
public class ExText
{
	// donnees
	public int		X, Y, Width, Height;  // fenetre
	public int		Height_title;  // hauteur du titre
	public int		Lines_nb, Lines_nbdraw, Line_cur;  // lignes : total, visibles, premiere affichee
	public int		Color_title, Color_text;  // couleurs
	public int		Timer_scroll;  // attente avant la ligne suivante
	public Vector	Lines = new Vector();  // texte coupe en lignes
	public String	Text_last;  // texte deja coupe
	public int		Width_last;  // largeur a laquelle il a ete coupe


	// methodes
	public void set_window(int x, int y, int width, int height)
	{
		X = x;  Y = y;  Width = width;  Height = height;
	}

	public void set_color_title(int r, int g, int b) { Color_title = (r << 16) | (g << 8) | b; }

	public void set_color_text(int r, int g, int b) { Color_text = (r << 16) | (g << 8) | b; }

	public void update(Graphics g, String title, String text)
	{
		int font_height = GameData.Font_main.getHeight();
		Height_title = (title.length() != 0) ? font_height + 2 : 0;
		// The text is cut again only when it or the width changes.
		if (text != Text_last || Width != Width_last) { cut_lines(text); Text_last = text; Width_last = Width; }
		Lines_nb = Lines.size();
		// Example: height 4 * font + 2 with a title of font + 2 leaves room for 3 lines.
		Lines_nbdraw = (Height - Height_title) / font_height;
		if (Lines_nbdraw > Lines_nb) { Lines_nbdraw = Lines_nb; }
		// Keeps Line_cur within 0 to Lines_nb - Lines_nbdraw, and at 0 when every line fits.
		if (Line_cur > Lines_nb - Lines_nbdraw) { Line_cur = Lines_nb - Lines_nbdraw; }
		if (Line_cur < 0) { Line_cur = 0; }
	}

	public void cut_lines(String text)
	{
		// Lines end at each '\n', and a line wider than the window is cut at its last space.
		int start = 0, end, line, cut, space, i, width = Width - 4;
		Lines.removeAllElements();
		// With <=, an empty text still gives one empty line, and a text ending in '\n' gives a
		// last empty line.
		while (start <= text.length())
		{
			end = text.indexOf('\n', start);
			if (end < 0) { end = text.length(); }
			line = start;
			do {
				space = -1;
				// Grows the line one character at a time while it fits, keeping the last space
				// seen.
				for (i = line; i < end && GameData.Font_main.stringWidth(text.substring(line, i + 1)) <= width; i++) { if (text.charAt(i) == ' ') { space = i; } }
				// A word wider than the window is cut where it stops fitting, but at least one
				// character is taken, so the loop always moves on.
				cut = (i >= end) ? end : ((space > line) ? space : Math.max(i, line + 1));
				Lines.addElement(text.substring(line, cut));
				// Spaces at the start of the next piece are dropped.
				for (line = cut; line < end && text.charAt(line) == ' '; line++);
			} while (line < end);
			start = end + 1;
		}
	}

	public void draw(Graphics g, String title, String text, int xoffs, int yoffs)
	{
		int y = Y + yoffs;
		if (Height_title != 0)
		{
			g.setColor(Color_title);
			g.drawString(title, X + (Width - GameData.Font_main.stringWidth(title)) / 2, y, Graphics.TOP | Graphics.LEFT);
			y += Height_title;
		}
		g.setColor(Color_text);
		// update must run first, so that Lines_nbdraw and Line_cur stay inside Lines.
		for (int i = Line_cur; i < Line_cur + Lines_nbdraw; i++)
		{
			g.drawString((String)Lines.elementAt(i), X + 2 + xoffs, y, Graphics.TOP | Graphics.LEFT);
			y += GameData.Font_main.getHeight();
		}
	}

	public void manage(int time)
	{
		boolean up = CarCanvas.Key_up || CarCanvas.Key_menu_up, down = CarCanvas.Key_down || CarCanvas.Key_menu_down;
		// One line a press, then one every 128 units while the key is held.
		if (!up && !down) { Timer_scroll = 0; return; }
		Timer_scroll -= time;
		if (Timer_scroll > 0) return;
		Timer_scroll = 128;
		if (up && Line_cur > 0) { Line_cur--; }
		if (down && Line_cur < Lines_nb - Lines_nbdraw) { Line_cur++; }
	}
}
