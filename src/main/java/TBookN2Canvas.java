/**
 * Canvas for MIDP 2 Nokia phones.
 */
public class TBookN2Canvas extends TBookN1Canvas {
	public void setScreenMode(boolean fullScreen) {
		// A MIDP 2 call, which the parent class never makes.
		setFullScreenMode(fullScreen);
	}
}
