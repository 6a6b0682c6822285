/*
 * Starts the game: the constructor publishes the MIDlet and one canvas in static fields, shows the
 * canvas and runs it on its own thread, while the lifecycle callbacks are empty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PlaneTankGame1 extends MIDlet {

    public static MIDlet midlet; 
    public static PlaneTankCanvas canvas;

    public PlaneTankGame1() 
    {		

	PlaneTankGame1.midlet = this;
	canvas = new PlaneTankCanvas();

	Display.getDisplay(this).setCurrent(canvas);
		
	// The canvas must implement Runnable, and its loop starts here, before startApp is called.
	Thread thread = new Thread(canvas);
	thread.start();

    }
	
    protected final void startApp() throws MIDletStateChangeException
    {}
	
    protected final void pauseApp()
    {}

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {}
}
