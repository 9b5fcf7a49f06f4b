import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class TBookMIDlet extends MIDlet implements CommandListener {
	private int bgBlue;
	private int bgGreen;
	private int bgRed;

	// Data from cfg.dat:
	private String galleryName;
	private int imageCount;
	private Canvas canvas;
	private TBookCanvasInit canvasInit;
	private Image currentImage;
	private int currentIndex;

	// Step grid
	private int stepX;
	private int stepY;

	private Command exitCommand;
	private Display display;
	private DataInputStream dataInput;
	private String programVersion;

	private int clipWidth;
	private int clipHeight;
	private Form form;
	private String[] imageFormats;
	private String[] imageNotes;
	/**
	 * Stream for cfg.dat reading.
	 */
	private InputStream resourceStream;
	/**
	 * Time of the last key press. Commands arriving within 500 ms after it
	 * are ignored.
	 */
	private long lastCommandTime;

	private boolean showSplash = true;
	private boolean isMidp2;
	private boolean isNokiaFullCanvas;
	private Command backCommand;

	/**
	 * Image for the about and details forms
	 */
	private Image pointImage;

	// Image start point offsets (x,y):
	private int imageX;
	private int imageY;
	private Image splashImage;

	public TBookMIDlet() {
		super();

		try {
			splashImage = Image.createImage("/splash.png");
		} catch (Exception e) {
		}

		backCommand = new Command("Kembali", Command.CANCEL, 20);
		exitCommand = new Command("Keluar", Command.HELP, 10);

		// Load cfg.dat bin file:
		bgBlue = bgGreen = bgRed = 0xFF;

		try {
			resourceStream = getClass().getResourceAsStream("/cfg.dat");
			dataInput = new DataInputStream(resourceStream);
			// Layout of cfg.dat: image count, background red, green, blue as ints, gallery name,
			// program version, then one format and one note string per image.
			imageCount = dataInput.readInt();

			bgRed = dataInput.readInt();
			bgGreen = dataInput.readInt();
			bgBlue = dataInput.readInt();

			galleryName = readString(dataInput);
			programVersion = readString(dataInput);

			// Creating arrays for notes and image formats:
			imageFormats = new String[imageCount];
			imageNotes = new String[imageCount];

			for (int i = 0; i < imageCount; i++) {
				imageFormats[i] = readString(dataInput);
				imageNotes[i] = readString(dataInput);
			}
		} catch (Exception e) {
		}

		try {
			resourceStream.close();
		} catch (Exception e) {
		}

		try {
			pointImage = Image.createImage("/point.png");
		} catch (Exception e) {
		}

		isMidp2 = false;
		isNokiaFullCanvas = false;

		try {
			// The profile string counts as MIDP 2 only when a "2" appears after its first
			// character.
			isMidp2 = (System.getProperty("microedition.profiles")
					.indexOf("2") > 0);

			if (Class.forName("com.nokia.mid.ui.FullCanvas") != null) {
				isNokiaFullCanvas = true;
			}
		} catch (Throwable t) {
		}

		display = Display.getDisplay(this);
		if (isNokiaFullCanvas) {
			try {
				Class c;

				if (isMidp2) {
					// The Nokia canvas classes are loaded by name so devices without the Nokia API
					// still start; any failure falls back to TBookCanvas.
					c = Class.forName("TBookN2Canvas");
				} else {
					c = Class.forName("TBookN1Canvas");
				}

				canvasInit = (TBookCanvasInit) c.newInstance();
			} catch (Throwable t) {
				isNokiaFullCanvas = false;
			}
		}

		if (!isNokiaFullCanvas) {
			canvasInit = new TBookCanvas();
		}

		canvasInit.setMidlet(this);
		canvas = canvasInit.getCanvas();
		display.setCurrent(canvas);
		canvas.repaint();
	}

	public void commandAction(Command c, Displayable s) {
		// Ignore commands right after a key press:
		if ((System.currentTimeMillis() - lastCommandTime) < 500) {
			return;
		}

		if (c == backCommand) {
			showCanvas();
		} else if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Handle key codes and game actions
	 */
	public synchronized void keyPressed(int keyCode, int action) {
		// Stamped before handling so commandAction can drop commands that arrive within 500 ms.
		lastCommandTime = System.currentTimeMillis();
		// The first key press after start only leaves the splash screen and is not treated as a
		// navigation key.
		if (showSplash) {
			showSplash = false;

			if (isMidp2) {
				// On MIDP 2 devices the canvas is switched to full screen once the gallery begins.
				canvasInit.setScreenMode(true);
			}

			showImage();
		} else {
			// Map soft keys and game actions to digit keys:
			switch (keyCode) {
			// Soft and select keys:
			case -11:
			// These codes are treated as soft or select keys; UP still scrolls, anything else
			// opens details.
			case -10:
			case -7:
			case -6:
			case -1:
				if (action == Canvas.UP) {
					keyCode = Canvas.KEY_NUM2;
				} else {
					keyCode = Canvas.KEY_NUM1;
				}

				break;

			case 21:
			case 22:
				// These codes are ignored on MIDP 1 devices and open details on MIDP 2.
				if (!isMidp2) {
					return;
				}

				keyCode = Canvas.KEY_NUM1;

				break;

			case Canvas.KEY_STAR:
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				break;

			default:
				// Unknown key codes fall back to their game action, mapped onto the keypad layout
				// so one switch below handles both.
				switch (action) {
				case Canvas.UP:
					keyCode = Canvas.KEY_NUM2;

					break;

				case Canvas.LEFT:
					keyCode = Canvas.KEY_NUM4;

					break;

				case Canvas.RIGHT:
					keyCode = Canvas.KEY_NUM6;

					break;

				case Canvas.DOWN:
					keyCode = Canvas.KEY_NUM8;

					break;

				case Canvas.FIRE:
					keyCode = Canvas.KEY_NUM5;

					break;
				}

				break;
			}

			switch (keyCode) {

			// previous
			case Canvas.KEY_STAR:
				previousImage();

				return;

				// Details
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM7:
				showDetails();

				return;

				// ^
			case Canvas.KEY_NUM2:
				if (imageY < 0) {
					imageY += stepY;
				}

				showCanvas();

				return;

				// About
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM9:
				showAbout();

				return;

				// left
			case Canvas.KEY_NUM4:
				if (imageX < 0) {
					imageX += stepX;
				}

				showCanvas();

				return;

				// right
			case Canvas.KEY_NUM6:
				// Panning right/down only moves while the image still overhangs the clip edge;
				// left/up only while its origin is negative. There is no image to pan after one
				// failed to load.
				if ((currentImage != null)
						&& ((imageX + currentImage.getWidth()) > clipWidth)) {
					imageX -= stepX;
				}

				showCanvas();

				return;

				// v
			case Canvas.KEY_NUM8:
				if ((currentImage != null)
						&& ((imageY + currentImage.getHeight()) > clipHeight)) {
					imageY -= stepY;
				}

				showCanvas();

				return;

			default:
				// Any other key, including FIRE mapped to 5 and 0, advances to the next image.
				nextImage();

				break;
			}
		}
	}

	/**
	 * Draws application shape
	 */
	public synchronized void paint(Graphics graphics) {
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();

		graphics.setColor(bgRed, bgGreen, bgBlue);
		graphics.fillRect(0, 0, clipWidth, clipHeight);

		// Step grid:
		stepY = clipHeight >> 4;
		// Sixteen steps span the visible area, e.g. a 176 px wide clip gives stepX = 11.
		stepX = clipWidth >> 4;

		if (showSplash) {
			drawSplash(graphics);
		} else {
			if (currentImage != null) {
				graphics.drawImage(currentImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * To do if application is paused.
	 */
	public void pauseApp() {
	}

	/**
	 * Reads a length-prefixed string from DataInputStream
	 */
	private String readString(DataInputStream reader) throws IOException {
		// The length prefix is an int count of chars, each read as two bytes by readChar.
		char[] buf;

		// Prefix, containing number of chars:
		buf = new char[reader.readInt()];

		for (int i = 0; i < buf.length; i++) {
			buf[i] = reader.readChar();
		}

		return new String(buf);
	}

	private void showAbout() {
		form = new Form("About");
		form.append(new StringItem("Gallery: ", galleryName + " \n"));
		form.append(new StringItem("Images:  ", imageCount + " \n"));
		form.append(pointImage);
		form.append(new StringItem("Program version: ", programVersion
				+ "  \n"));
		form.append(new StringItem("Author: ", "Examplewriter 2012  \n"));
		form.append(new StringItem("Image source: ", "www.imagesource.example\n"));
		form.append(new StringItem("Emailku: ",
				"someone@mail.example \n"));
		showForm();
	}

	private void showForm() {
		form.addCommand(backCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	private void showImage() {
		try {
			// Wrap the index around at both ends of the gallery:

			if (currentIndex < 0) {
				// Stepping back from 0 lands on the last image and stepping past the end returns
				// to 0, so both directions cycle.
				currentIndex = imageCount - 1;
			} else if (currentIndex >= imageCount) {
				currentIndex = 0;
			}

			// 0.png, 1.png, etc:
			currentImage = Image.createImage("/" + currentIndex + "."
					+ imageFormats[currentIndex]);
			// Center the image on the canvas as it is now (full screen may have just been switched
			// on, after the last paint):
			imageX = ((canvas.getWidth() - currentImage.getWidth()) >> 1);
			// Centering can give negative offsets for images larger than the screen, e.g. 300 px
			// height on a 208 px canvas gives imageY = -46, which panning then walks back toward 0.
			imageY = ((canvas.getHeight() - currentImage.getHeight()) >> 1);
			display.setCurrent(canvas);
			canvas.repaint();
		} catch (Exception e) {
			currentImage = null;
			form = new Form("Image " + currentIndex);

			// An empty gallery also lands here, since imageFormats[0] does not exist; indexing the
			// arrays is only done when imageCount is positive.
			if (imageCount <= 0) {
				form.append(new StringItem("Gallery is empty", " \n"));
			} else {
				form.append(new StringItem("Can't show image #" + currentIndex
						+ ", error: ", e.toString() + ": " + e.getMessage()
						+ " \n"));
				form.append(new StringItem("Format: ", imageFormats[currentIndex]
						+ " \n"));
			}

			showForm();
		}
	}

	private void showDetails() {
		form = new Form("Image " + currentIndex + " details");

		// Notes and format are only shown when the gallery has images, notes only when present
		// and non-empty.
		if ((imageCount > 0) && (imageNotes[currentIndex] != null)
				&& (imageNotes[currentIndex].length() > 0)) {
			form.append(new StringItem("Notes: ", imageNotes[currentIndex]
					+ " \n"));
		}

		if (imageCount > 0) {
			form.append(new StringItem("Format: ", imageFormats[currentIndex]
					+ " \n"));
		}

		form.append(pointImage);
		form.append(new StringItem("Gallery: ", galleryName + " \n"));
		form.append(new StringItem("Images:  ", imageCount + " \n"));
		showForm();
	}

	/**
	 * Display simple splash screen
	 */
	private void drawSplash(Graphics graphics) {
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();

		// A full-canvas clip of 144 px is treated as 208 px so the splash fills the whole screen.
		if (isNokiaFullCanvas && (clipHeight == 144)) {
			clipHeight = 208;
		}

		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, clipWidth, clipHeight);

		if (splashImage != null) {
			graphics.drawImage(splashImage, ((clipWidth - splashImage
					.getWidth()) >> 1), ((clipHeight - splashImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
		}

		Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		graphics.setFont(fnt);

		// Draw title centered at the top, with a yellow shadow over the splash image:
		String s = "Mini Manga " + programVersion;

		int w = fnt.stringWidth(s);
		int x = (clipWidth - w) >> 1;
		int y = 8;

		if (splashImage != null) {
			graphics.setColor(0xFFFF00);
			// The yellow copy offset by one pixel acts as a shadow, drawn only when the splash
			// image sits behind the text.
			graphics.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		}

		graphics.setColor(0);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);

		fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(fnt);

		int h = fnt.getHeight();
		s = "www.examplewriter.example";

		w = fnt.stringWidth(s);
		x = (clipWidth - w) >> 1;
		y = clipHeight - h - 2;

		if (splashImage != null) {
			graphics.setColor(0xFFFF00);
			graphics.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		}

		graphics.setColor(0);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private void nextImage() {
		currentIndex++;
		showImage();
	}

	private void previousImage() {
		currentIndex--;
		showImage();
	}

	public void startApp() {

	}

	private void showCanvas() {
		display.setCurrent(canvas);
		canvas.repaint();
	}
}
