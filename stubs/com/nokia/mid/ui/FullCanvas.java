package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which a Nokia phone brings itself: a canvas
 * that covers the whole screen. On this MIDP 2 emulator it switches full-screen mode as it is
 * made. Compiled with the project, left out of the MIDlet jar.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
