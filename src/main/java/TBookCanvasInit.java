import javax.microedition.lcdui.Canvas;

/**
 * Canvas as seen by TBookMIDlet, whichever class draws it.
 */
public interface TBookCanvasInit {
	public void setMidlet(TBookMIDlet midlet);

	/**
	 * Gives the Canvas itself, since this interface is not a Canvas type.
	 */
	public Canvas getCanvas();

	public void setScreenMode(boolean fullScreen);
}
