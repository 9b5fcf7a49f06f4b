import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for any MIDP phone: paint and keys go to the MIDlet.
 */
public class TBookCanvas extends Canvas implements TBookCanvasInit {
	private TBookMIDlet midlet;

	public void setMidlet(TBookMIDlet midlet) {
		this.midlet = midlet;
	}

	public Canvas getCanvas() {
		return this;
	}

	/**
	 * MIDP 2 only
	 */
	public void setScreenMode(boolean fullScreen) {
		// setFullScreenMode exists only from MIDP 2, so this class cannot serve a MIDP 1 phone.
		setFullScreenMode(fullScreen);
	}

	protected void paint(Graphics graphics) {
		midlet.paint(graphics);
	}

	protected void keyPressed(int keyCode) {
		// The game action lets the MIDlet handle arrows alike whatever key code the phone sends.
		midlet.keyPressed(keyCode, getGameAction(keyCode));
	}
}
