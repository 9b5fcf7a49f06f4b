import javax.microedition.lcdui.Canvas;

/**
 * Canvas as seen by TBookMIDlet, whichever class draws it.
 */
public interface TBookCanvasInit {
	public void setMidletA(TBookMIDlet midlet);

	public Canvas getCanvasA();

	public void setScreenModeA(boolean fullScreen);
}
