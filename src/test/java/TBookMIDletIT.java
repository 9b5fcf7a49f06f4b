/*
 * Runs TBookMIDlet in MicroEmulator's headless mode and checks, through the emulator's display,
 * what a user would see after each key or command. Each test begins with start, which launches a
 * fresh MIDlet from the given class path and stores its DisplayAccess in display. Every later
 * helper goes through that field. Input goes through key or give, and each waits on settle so the
 * MIDlet's event thread has acted before pixel, canvas, form or text read the current screen.
 * Pixel checks compare against the colour constants, which match the sample images named below.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet suite in MicroEmulator's headless mode and works it through the display as a
 * phone user does. Sample gallery: 0.png 80x60 green, 1.png 320x420 red, 2.png yellow.
 */
public class TBookMIDletIT {
	/**
	 * RGB values without alpha, the form pixel returns after masking.
	 */
	private static final int WHITE = 0xFFFFFF, BACKGROUND = 0x203060, SPLASH = 0x3366CC;
	private static final int GREEN = 0x33AA33, RED = 0xCC3333, YELLOW = 0xDDAA22;
	/**
	 * Raw key codes passed straight to keyPressed; the canvas adds its own game action for each.
	 */
	private static final int LEFT = -3, RIGHT = -4, SOFT = -6;

	private DisplayAccess display;

	@Test
	public void splashIsPaintedBeforeAnyKey() throws Exception {
		start("target/minimanga-1.0.jar");
		assertEquals("TBookCanvas", canvas().getClass().getName());
		assertEquals(WHITE, pixel(0, 0));
		assertEquals(SPLASH, pixel(canvas().getWidth() / 2, canvas().getHeight() / 2));
	}

	@Test
	public void firstKeyOnlyLeavesSplashForImageZeroCentredFullScreen() throws Exception {
		startGallery(Canvas.KEY_NUM3);
		assertTrue(canvas().isShown());
		int w = canvas().getWidth(), h = canvas().getHeight();
		// The soft-key bar would shrink the height, so the full 220 shows the MIDlet set
		// full-screen mode.
		assertEquals(176, w); // full screen: no soft-key bar
		assertEquals(220, h);
		// With 176x220 the 80x60 image starts at (48, 80); the pixel left of it and the one above
		// it must be background.
		int x = (w - 80) / 2, y = (h - 60) / 2;
		assertEquals(GREEN, pixel(x, y));
		assertEquals(BACKGROUND, pixel(x - 1, y));
		assertEquals(BACKGROUND, pixel(x, y - 1));
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() throws Exception {
		startGallery(Canvas.KEY_NUM5);
		// From image 0, STAR goes back and wraps to 2 (yellow); NUM0 wraps forward to 0; POUND and
		// -5 step forward to 1 and 2; STAR steps back to 1.
		int[] keys = { Canvas.KEY_STAR, Canvas.KEY_NUM0, Canvas.KEY_POUND, -5, Canvas.KEY_STAR };
		int[] colours = { YELLOW, GREEN, RED, YELLOW, RED };
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			assertEquals("after key " + i, colours[i], pixel(88, 110));
		}
	}

	@Test
	public void panningStopsAtTheLargeImagesEdges() throws Exception {
		startGallery(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM0);
		// For 176x220 a step is 11 and 13 pixels.
		int w = canvas().getWidth(), h = canvas().getHeight(), stepX = w >> 4, stepY = h >> 4;
		assertEquals(RED, pixel(0, 0));
		// Twenty presses each way exceed the overhang, since 320-176 is 144, under 20 steps of 11.
		// The checks therefore show panning stops one step past the edge rather than running on.
		for (int i = 0; i < 20; i++) {
			key(LEFT);
			key(Canvas.KEY_NUM2);
		}
		assertEquals(BACKGROUND, pixel(0, 0));
		assertEquals(RED, pixel(stepX, stepY));
		for (int i = 0; i < 40; i++) {
			key(RIGHT);
			key(Canvas.KEY_NUM8);
		}
		assertEquals(BACKGROUND, pixel(w - 1, h - 1));
		assertEquals(RED, pixel(w - 1 - stepX, h - 1 - stepY));
	}

	@Test
	public void detailsFormShowsNotesOnlyWhenThereAreAny() throws Exception {
		startGallery(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM1);
		assertEquals("Image 0 details", form().getTitle());
		// Image 0 has no notes, so the form has no Notes item at all.
		assertEquals("Format: png \n|Gallery: Sample Gallery \n|Images:  3 \n|", text(form()));
		give("Kembali");
		key(Canvas.KEY_NUM0);
		key(SOFT);
		assertEquals("Notes: Large red page \n|Format: png \n|Gallery: Sample Gallery \n|Images:  3 \n|",
				text(form()));
	}

	@Test
	public void aboutFormShowsGalleryCountAndVersion() throws Exception {
		startGallery(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM9);
		assertEquals("About", form().getTitle());
		assertTrue(text(form()).startsWith("Gallery: Sample Gallery \n|Images:  3 \n|Program version: 1.0  \n|"));
	}

	@Test
	public void backReturnsToImageExitEndsAndEarlyCommandsAreIgnored() throws Exception {
		startGallery(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM3);
		Form about = form();
		// Sent at once, before 500 ms have passed, so the MIDlet must ignore it and keep the same
		// form shown.
		display.commandAction(command("Kembali"), about);
		settle();
		assertSame(about, display.getCurrent());
		give("Kembali");
		assertTrue(canvas().isShown());
		key(Canvas.KEY_NUM7);
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		give("Keluar");
		// Exiting ends the MIDlet, so the bridge no longer returns the access captured before.
		assertNotSame(midlet, MIDletBridge.getMIDletAccess());
	}

	@Test
	public void brokenGalleriesShowAnErrorForm() throws Exception {
		// The missing directory comes before the jar on the class path, and its gallery's image 0
		// is a gif that fails to show.
		start("target/test-classes/missing", "target/minimanga-1.0.jar");
		key(Canvas.KEY_NUM5);
		assertEquals("Image 0", form().getTitle());
		assertTrue(text(form()).startsWith("Can't show image #0, error: "));
		assertTrue(text(form()).endsWith("|Format: gif \n|"));
		give("Kembali");
		key(RIGHT);
		key(Canvas.KEY_NUM8);
		// Panning keys on the broken gallery must not crash, and NUM0 brings back the same error
		// form.
		key(Canvas.KEY_NUM0);
		assertEquals("Image 0", form().getTitle());

		start("target/test-classes/empty", "target/minimanga-1.0.jar");
		key(Canvas.KEY_NUM5);
		assertEquals("Gallery is empty \n|", text(form()));
	}

	@Test
	public void nokiaStartDrawsOnTBookN2CanvasFullScreen() throws Exception {
		start("target/classes");
		// Only target/classes holds the compiled FullCanvas, which the jar leaves out; with it
		// present the MIDlet draws on TBookN2Canvas.
		assertEquals("TBookN2Canvas", canvas().getClass().getName());
		assertEquals(WHITE, pixel(0, 0));
		key(Canvas.KEY_NUM5);
		assertEquals(220, canvas().getHeight());
		assertEquals(GREEN, pixel(88, 110));
		assertEquals(BACKGROUND, pixel(0, 0));
	}

	private void startGallery(int firstKey) throws Exception {
		start("target/minimanga-1.0.jar");
		key(firstKey);
	}

	/**
	 * Starts TBookMIDlet with the given class path and waits for its first screen. The headless
	 * emulator, unlike its window and a phone, leaves out the profile.
	 */
	private void start(String... paths) throws Exception {
		System.setProperty("microedition.profiles", "MIDP-2.0");
		// Kept so the wait below can tell the new MIDlet from the previous test's.
		MIDletAccess before = MIDletBridge.getMIDletAccess();
		// Two paths give five arguments: each path with its own flag, then the MIDlet class name
		// last.
		String[] args = new String[paths.length * 2 + 1];
		for (int i = 0; i < paths.length; i++) {
			args[i * 2] = "--appclasspath";
			args[i * 2 + 1] = paths[i];
		}
		args[args.length - 1] = "TBookMIDlet";
		Headless.main(args);
		// Polls every 50 ms for at most about 5 seconds until the new MIDlet has a display.
		for (int i = 0; i < 100 && (MIDletBridge.getMIDletAccess() == before
				|| MIDletBridge.getMIDletAccess().getDisplayAccess() == null); i++) {
			Thread.sleep(50);
		}
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		settle();
	}

	/**
	 * Waits until the emulator's event thread has handled what came before, and what that queued
	 * (it stops with the MIDlet).
	 */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			// callSerially runs after events already queued, so the latch opens only once the
			// queue is drained up to here.
			display.getDisplay().callSerially(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			// The await result is ignored, so a stopped event thread costs 2 seconds instead of
			// hanging the test.
			done.await(2, TimeUnit.SECONDS);
		}
	}

	private void key(int keyCode) throws InterruptedException {
		display.keyPressed(keyCode);
		settle();
	}

	/**
	 * Gives a command of the current form as a user does, after the 500 ms the MIDlet ignores.
	 */
	private void give(String label) throws InterruptedException {
		// Just over the 500 ms window, so the command counts.
		Thread.sleep(600);
		display.commandAction(command(label), form());
		settle();
	}

	private Command command(String label) {
		// Looks the command up by label among those the current screen shows.
		for (Object ui : display.getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		throw new AssertionError("no command " + label);
	}

	private Canvas canvas() {
		return (Canvas) display.getCurrent();
	}

	private Form form() {
		return (Form) display.getCurrent();
	}

	private int pixel(int x, int y) {
		// Repaints the whole current screen into an off-screen image each call, so it reflects the
		// state after the last settle.
		Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
		display.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * The form's string items as "label text|".
	 */
	private String text(Form form) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				s.append(form.get(i).getLabel()).append(((StringItem) form.get(i)).getText()).append('|');
			}
		}
		return s.toString();
	}
}
