/*
 * Drives the portal client end to end. Each test starts the HTTP server of stubs/PortalServer.java
 * as a separate JVM, launches WRAPPER headless through Phone and waits for the Game Menu. It then
 * steers the client with key presses, soft keys and field edits run on the phone's event thread.
 * Assertions read the text MenuScreen paints, the first item of each fetched page and alert
 * messages. The last three tests build a FormSubmitListener, a CommandMenuCanvas and a
 * LengthLimitedInputStream directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.SoftKeys;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The portal client as a player reaches it: WRAPPER started headless, with
 * the stand-in server of stubs/ on this machine's loopback.
 */
public class PortalTest {
	private Process server;

	private WRAPPER midlet;

	private MenuScreen menu;

	@Before
	public void start() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalServer.java").redirectErrorStream(true).start();
		// Reading the first line blocks until the server prints its banner, so the MIDlet starts
		// only after that; redirectErrorStream puts a startup error on the same stream, where the
		// assertion message shows it.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line.startsWith("Portal stand-in on"));
		midlet = Phone.start();
		menu = Phone.await(MenuScreen.class, "Game Menu");
	}

	@After
	public void stop() throws Exception {
		server.destroy();
		// Waiting for the process to end keeps the next test's server from starting while this one
		// still runs; after a test's own stop() the process has already ended.
		server.waitFor();
	}

	private void press(MenuScreen screen, int key) throws Exception {
		// Presses go through Phone.serially so they run on the event thread in turn with paints
		// and screen changes.
		Phone.serially(() -> screen.keyPressed(key));
	}

	private String paint(MenuScreen screen) throws Exception {
		// A fresh Phone records only this paint's strings; on the Game Menu these are the status
		// line, then the selected item.
		Phone phone = new Phone();
		Phone.serially(() -> screen.paint(phone));
		return phone.text();
	}

	/** Moves up the Game Menu with 2, down with 8 to the item, and chooses it with 5. */
	private void choose(String item) throws Exception {
		// Five presses of 2 are enough to bring the selection up to Start from any of the five
		// items.
		for (int i = 0; i < 5; i++) {
			press(menu, Canvas.KEY_NUM2);
		}
		// The loop stops when the last painted line, the selected item, is the one wanted; ten
		// tries bound it so a missing item fails instead of hanging.
		for (int i = 0; !paint(menu).endsWith("\n" + item + "\n"); i++) {
			assertTrue(i < 10);
			press(menu, Canvas.KEY_NUM8);
		}
		press(menu, Canvas.KEY_NUM5);
	}

	private static String text(Form page) {
		// showPage appends the page's text first, so item 0 is its StringItem and any FormFields
		// follow from index 1.
		return ((StringItem) page.get(0)).getText();
	}

	@Test
	public void gameMenuListsFiveItemsAndExitEndsTheMidlet() throws Exception {
		assertTrue(paint(menu).startsWith("Unregistered\n"));
		List<String> items = new ArrayList<String>();
		// Eight DOWN presses visit every item, and each selection is collected once, in order.
		for (int i = 0; i < 8; i++) {
			String selected = paint(menu).split("\n")[1];
			if (!items.contains(selected)) {
				items.add(selected);
			}
			press(menu, menu.getKeyCode(Canvas.DOWN));
		}
		assertEquals("[Start, Login, Community, Help, Exit]", items.toString());
		// After eight DOWN presses the selection must rest on Exit, so one press of 2 lands on
		// Help.
		press(menu, Canvas.KEY_NUM2);
		assertTrue(paint(menu).endsWith("\nHelp\n"));
		press(menu, menu.getKeyCode(Canvas.FIRE));
		Form help = Phone.await(Form.class, "Help");
		Phone.serially(() -> SoftKeys.choose(help, "Game Menu"));
		Phone.await(MenuScreen.class, "Game Menu");
		choose("Exit");
		// Exit calls quit on WRAPPER; the loop waits up to ten seconds for another MIDlet to be
		// current.
		for (int i = 0; MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			assertTrue(i < 1000);
			Thread.sleep(10);
		}
	}

	@Test
	public void loginSignsTheUserIn() throws Exception {
		choose("Login");
		Form form = Phone.await(Form.class, "Login");
		assertEquals("Sign in to the community.", text(form));
		Phone.serially(() -> SoftKeys.choose(form, "Continue"));
		// The answer is again titled Login, so the test first waits for the old form to leave the
		// screen instead of awaiting by title, which the old form would already match.
		for (int i = 0; Phone.shown() == form; i++) {
			assertTrue(i < 1000);
			Thread.sleep(10);
		}
		Form again = Phone.await(Form.class, "Login");
		assertEquals("Please enter a name.", text(again));
		((FormField) again.get(1)).setString("bob");
		((FormField) again.get(2)).setString("secret");
		// Items 1 and 2 are the two FormFields after the text; their values go with this Continue.
		Phone.serially(() -> SoftKeys.choose(again, "Continue"));
		Form welcome = Phone.await(Form.class, "Welcome");
		assertEquals("Welcome bob, you are signed in.", text(welcome));
		assertTrue(SoftKeys.has(welcome, "Play now"));
		Phone.serially(() -> SoftKeys.choose(welcome, "Game Menu"));
		// The status line now greets bob, so the User headers of the sign-in answer were saved to
		// the user store.
		assertTrue(paint(Phone.await(MenuScreen.class, "Game Menu")).startsWith("Welcome bob\n"));
		choose("Start");
		SpiderCanvas game = Phone.await(SpiderCanvas.class, null);
		Phone.serially(() -> SoftKeys.choose(game, "Exit"));
		assertTrue(paint(Phone.await(MenuScreen.class, "Game Menu")).startsWith("Welcome bob\n"));
	}

	@Test
	public void communityLinksLeadToTheImagePageAndItsCommands() throws Exception {
		choose("Community");
		Form page = Phone.await(Form.class, "Community");
		assertEquals("Share your best times with other players.", text(page));
		assertTrue(SoftKeys.has(page, "Help") && SoftKeys.has(page, "Play"));
		Phone.serially(() -> SoftKeys.choose(page, "Gallery"));
		// The Gallery link answers with an image, which load shows on a CommandMenuCanvas instead
		// of a form.
		CommandMenuCanvas gallery = Phone.await(CommandMenuCanvas.class, null);
		Phone screen = new Phone();
		Phone.serially(() -> gallery.paint(screen));
		assertEquals("Gallery\nMenu\n", screen.text());
		// 88 and 110 are the centre of the 176 by 220 screen, where the served image's colour must
		// show.
		assertEquals(0xFF8800, screen.pixel(88, 110));
		// * opens the canvas's numbered command menu; 2 then chooses Community.
		Phone.serially(() -> gallery.keyPressed(Canvas.KEY_STAR));
		Phone menuScreen = new Phone();
		Phone.serially(() -> gallery.paint(menuScreen));
		assertTrue(menuScreen.text().endsWith("1.  Play\n2.  Community\n"));
		Phone.serially(() -> gallery.keyPressed(Canvas.KEY_NUM2));
		Form community = Phone.await(Form.class, "Community");
		// Goto Game is gameCommand, whose cmd:start detail restarts the game through WRAPPER.
		Phone.serially(() -> SoftKeys.choose(community, "Goto Game"));
		Phone.await(SpiderCanvas.class, null);
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		choose("Help");
		assertTrue(text(Phone.await(Form.class, "Help")).startsWith("Choose Start on the Game Menu"));
	}

	@Test
	public void loginWithoutTheServerShowsAnErrorAndTheMenuStaysUsable() throws Exception {
		stop();
		choose("Login");
		Alert alert = Phone.await(Alert.class, "Error");
		assertTrue(alert.getString().contains("Connection refused"));
		Phone.serially(() -> SoftKeys.choose(alert, "OK"));
		Phone.await(MenuScreen.class, "Game Menu");
		// This socket listens on the loopback but never accepts or answers, so the request must
		// end in a TIMEOUT alert; up to forty seconds are allowed.
		try (ServerSocket silent = new ServerSocket(8765, 1, InetAddress.getLoopbackAddress())) {
			choose("Login");
			for (int i = 0; !(Phone.shown() instanceof Alert); i++) {
				assertTrue(i < 400);
				Thread.sleep(100);
			}
			Alert timeout = Phone.await(Alert.class, "Error");
			assertTrue(timeout.getString().endsWith("TIMEOUT"));
			Phone.serially(() -> SoftKeys.choose(timeout, "OK"));
		}
		Phone.await(MenuScreen.class, "Game Menu");
		// After both failures the game must still start from the Game Menu.
		choose("Start");
		Phone.await(SpiderCanvas.class, null);
	}

	@Test
	public void formSubmitListenerSendsTheFieldsInTheUrlForGet() throws Exception {
		// This controller is never shown, yet showPage sets the Welcome page current on the
		// MIDlet's Display, where await finds it.
		AppController controller = new AppController(midlet);
		FormSubmitListener listener = new FormSubmitListener(controller, "get", "login");
		listener.addElement(new FormField("user", "Name", "amy"));
		Phone.serially(() -> listener.commandAction(null, null));
		assertEquals("Welcome amy, you are signed in.", text(Phone.await(Form.class, "Welcome")));
	}

	@Test
	public void commandMenuCanvasOrdersCommandsByPriority() throws Exception {
		CommandMenuCanvas canvas = new CommandMenuCanvas(null);
		String[] labels = { "A", "B", "C", "D" };
		int[] priorities = { 2, 1, 2, 0 };
		for (int i = 0; i < 4; i++) {
			canvas.addCommand(new ExtendedCommand("x", labels[i], Command.ITEM, priorities[i]));
		}
		// # opens the command menu; ascending priority puts D (0), then B (1), and the two
		// priority-2 commands keep the order they were added, A before C.
		canvas.keyPressed(Canvas.KEY_POUND);
		Phone screen = new Phone();
		canvas.paint(screen);
		assertEquals("1.  D\n2.  B\n3.  A\n4.  C\n", screen.text());
	}

	@Test
	public void lengthLimitedInputStreamStopsAtItsLimit() throws Exception {
		// The limit is four of six bytes: after one byte, a read asking for eight gets only the
		// three left, and both read forms then report end of stream though two bytes remain below.
		LengthLimitedInputStream in = new LengthLimitedInputStream(new ByteArrayInputStream("abcdef".getBytes()), 4);
		byte[] buffer = new byte[8];
		assertEquals('a', in.read());
		assertEquals(3, in.read(buffer, 0, 8));
		assertArrayEquals("bcd".getBytes(), java.util.Arrays.copyOf(buffer, 3));
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(buffer, 0, 8));
		in = new LengthLimitedInputStream(new ByteArrayInputStream("abcdef".getBytes()), 4);
		// skip is capped too: asking for ten skips only the four allowed.
		assertEquals(4, in.skip(10));
		assertEquals(-1, in.read());
	}
}
