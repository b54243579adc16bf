import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VoodooKart extends MIDlet
{
	// donnees
	public CarCanvas Canvas = new CarCanvas(this);  // canvas
	private static boolean Destroyed = false, Running = true;


	// fonctions
	public final void startApp()
	{
        // activation du menu & affichage des infos
        if (Running)
        {
            Display.getDisplay(this).setCurrent(Canvas);
            Canvas.start();
        }
	}


	public final void pauseApp()
	{
        Canvas.stop();
	}


	public final void destroyApp(boolean unconditional)
	{
		// destruction canvas
		if (Destroyed) return;
		// The flag makes shutdown run only once, and clearing Running keeps startApp from
		// showing the canvas again.
		Destroyed = true;
		Canvas.stop();
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		Running = false;
    }
}
