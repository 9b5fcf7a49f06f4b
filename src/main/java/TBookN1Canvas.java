import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.FullCanvas;

/**
 * Canvas for MIDP 1 Nokia phones: paint and keys go to the MIDlet. Calls no MIDP 2 method.
 */
public class TBookN1Canvas extends FullCanvas implements TBookCanvasInit {
	private TBookMIDlet midlet;

	/**
	 * Must be called before the canvas is shown, since paint and keyPressed use midlet unchecked.
	 */
	public void setMidlet(TBookMIDlet midlet) {
		this.midlet = midlet;
	}

	public Canvas getCanvas() {
		return this;
	}

	/**
	 * A FullCanvas is full screen already.
	 */
	public void setScreenMode(boolean fullScreen) {
	}

	protected void paint(Graphics graphics) {
		midlet.paint(graphics);
	}

	protected void keyPressed(int keyCode) {
		// getGameAction is MIDP 1, so key handling stays usable on older phones.
		midlet.keyPressed(keyCode, getGameAction(keyCode));
	}
}
