import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * Starts WRAPPER headless in MicroEmulator, as the phone starts it, waits for
 * its screens, and is a screen to paint on that keeps the text drawn.
 */
final class Phone extends J2SEDisplayGraphics {
	private final StringBuffer text = new StringBuffer();

	private final BufferedImage image;

	Phone() {
		// A 176 by 220 screen; the clip below matches it.
		this(new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB));
	}

	private Phone(BufferedImage image) {
		super(clipped(image.createGraphics()), null);
		this.image = image;
	}

	private static Graphics2D clipped(Graphics2D g) {
		g.setClip(0, 0, 176, 220);
		return g;
	}

	/**
	 * Keeps every string drawn, one per line in drawing order, for the tests to compare.
	 */
	public void drawString(String s, int x, int y, int anchor) {
		text.append(s).append('\n');
		super.drawString(s, x, y, anchor);
	}

	String text() {
		return text.toString();
	}

	int pixel(int x, int y) {
		// The alpha byte is dropped so colours compare as 0xRRGGBB.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	static WRAPPER start() {
		// Record stores are kept in memory, so each start begins with none.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "Spider.jad", "WRAPPER" });
		return (WRAPPER) MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Runs the action on the phone's event thread, in turn with its key
	 * presses and paints, and waits for it.
	 */
	static void serially(final Runnable action) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// Runs in turn with key presses and paints, so the action sees a settled screen.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the phone is not answering");
		}
	}

	static Displayable shown() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/**
	 * Waits up to ten seconds for a screen of the type with that title
	 * (any title when null) and no busy ticker.
	 */
	static <T> T await(Class<T> type, String title) throws InterruptedException {
		// 1000 tries of 10 ms, about ten seconds; a screen with a ticker counts as still busy.
		for (int i = 0; i < 1000; i++) {
			Displayable d = shown();
			if (type.isInstance(d) && (title == null || title.equals(d.getTitle())) && d.getTicker() == null) {
				return type.cast(d);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not shown: " + type.getName() + " " + title + ", but " + shown());
	}
}
