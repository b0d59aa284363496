import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Portal client: shows the Game Menu, starts the game and shows the pages
 * fetched from the portal's server; this form tells how a request goes.
 */
public final class AppController extends Form implements CommandListener {
	/**
	 * Also used to look up the Portal-Url property, which is the address every request connects
	 * to.
	 */
	private final MIDlet midlet;
	
	private final Display display;
	
	/**
	 * Set through setWrapper; onCommand calls it for cmd:start and cmd:exit, so it must be set
	 * before those are chosen.
	 */
	private WRAPPER wrapper;
	
	/**
	 * Sent as the "app" parameter of every "cmd:" page; when null, encodeUrl appends nothing and
	 * the query is just "app=".
	 */
	private String appId;
	
	/**
	 * Content type of the last answer from the server.
	 */
	private String contentType;
	
	/**
	 * Command back to the Game Menu, taken off while a page loads.
	 */
	private final Command menuCommand;
	
	private final Command gameCommand;
	
	/**
	 * What the commands of the page shown do: a LinkCommandListener or a FormSubmitListener.
	 */
	private final Hashtable actions = new Hashtable();
	
	private final MenuScreen menu;
	
	/**
	 * Constructor.
	 * @param midlet the MIDlet that the phone started
	 */
	public AppController(MIDlet midlet) {
		super(Texts.gameMenuTitle);
		this.midlet = midlet;
		display = Display.getDisplay(midlet);
		menuCommand = new Command(Texts.gameMenuTitle, Command.BACK, 1);
		gameCommand = new ExtendedCommand("cmd:start", Texts.gotoGameText, Command.SCREEN, 1);
		addCommand(menuCommand);
		addCommand(gameCommand);
		setCommandListener(this);
		menu = new MenuScreen(this, new ExtendedCommand[] {
			new ExtendedCommand("cmd:start", Texts.startText, Command.SCREEN, 1),
			new ExtendedCommand("cmd:login", Texts.loginText, Command.SCREEN, 2),
			new ExtendedCommand("cmd:community", Texts.communityText, Command.SCREEN, 3),
			new ExtendedCommand("cmd:help", Texts.helpText, Command.SCREEN, 4),
			new ExtendedCommand("cmd:exit", Texts.exitText, Command.EXIT, 5)
		});
	}
	
	public final void setAppId(String appId) {
		this.appId = appId;
	}
	
	public final void setWrapper(WRAPPER wrapper) {
		this.wrapper = wrapper;
	}
	
	public final MIDlet getMidlet() {
		return midlet;
	}
	
	static String getContentType(AppController controller) {
		return controller.contentType;
	}
	
	/**
	 * Shows the Game Menu when the MIDlet starts.
	 */
	public final void onStart() {
		display.setCurrent(menu);
	}
	
	/**
	 * Shows the Game Menu again when the game exits.
	 */
	public final void onExit() {
		onStart();
	}
	
	/**
	 * Order matters: menuCommand first, then the shown page's plain Commands (found only in
	 * actions, and told with a null item), then ExtendedCommands.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == menuCommand) {
			onStart();
		} else if (actions.get(command) != null) {
			((ItemCommandListener) actions.get(command)).commandAction(command, null);
		} else if (command instanceof ExtendedCommand) {
			onCommand((ExtendedCommand) command);
		}
	}
	
	/**
	 * Carries out a command of the Game Menu, a page or an image page.
	 * @param command the chosen command
	 */
	public final void onCommand(ExtendedCommand command) {
		// Holds a "cmd:" command or a page url.
		String url = command.getDetail();
		
		if ("cmd:start".equals(url)) {
			// Only Errors are caught; the alert shows startFailedText followed by the error's
			// message.
			try {
				wrapper.restart();
			} catch (Error e) {
				showAlert(Texts.startFailedText + e.getMessage());
			}
		} else if ("cmd:exit".equals(url)) {
			wrapper.quit();
		} else if (url.startsWith("cmd:")) {
			StringBuffer query = new StringBuffer();
			appendParameter(query, "app", appId);
			openUrl(url.substring(4) + "?" + query.toString());
		} else {
			// The hint is the data to post; when empty or null the url is fetched with GET.
			openLink(url, command.getHint());
		}
	}
	
	public final void openUrl(String url) {
		request(url, null);
	}
	
	public final void post(String url, String body) {
		request(url, body);
	}
	
	/**
	 * Posts the data when there is some, else opens the url;
	 * a "cmd:" url acts as the Game Menu's command.
	 */
	public final void openLink(String url, String data) {
		// The url itself serves as the label of the made-up command.
		if (url.startsWith("cmd:")) {
			onCommand(new ExtendedCommand(url, url, Command.SCREEN, 1));
		} else if (data != null && data.length() > 0) {
			post(url, data);
		} else {
			openUrl(url);
		}
	}
	
	/**
	 * Loads the page in the background, showing the busy state meanwhile.
	 */
	private void request(final String url, final String body) {
		// Only RuntimeExceptions leave doWork; a checked exception is rewrapped, keeping only its
		// toString text (class name and message) for the alert.
		BackgroundTask task = new BackgroundTask(this) {
			protected void doWork() {
				try {
					load(url, body);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e.toString());
				}
			}
		};
		
		removeCommand(menuCommand);
		task.setListener(new BusyCallback(this, new CommandCallback(this, menuCommand)));
		// load blocks on the network, so it runs on its own thread and never on the event thread.
		new Thread(task).start();
	}
	
	private void load(String url, String body) throws Exception {
		String server = midlet.getAppProperty("Portal-Url");
		// Every request connects to Portal-Url; the page url only travels to the server through
		// ConnectionThread.
		HttpConnection connection = (HttpConnection) Connector.open(server);
		ConnectionThread request = new ConnectionThread();
		CloseThread closer = new CloseThread();
		Hashtable headers = new Hashtable();
		ExposedByteStream page = new ExposedByteStream(256);
		byte[] buffer = new byte[256];
		String key;
		int count;
		
		closer.connection = connection;
		request.connection = connection;
		request.screen = this;
		request.url = url;
		request.postBody = body;
		request.method = body == null ? HttpConnection.GET : HttpConnection.POST;
		
		try {
			request.getResponseCode();
			closer.output = request.outputStream;
			
			// Keys are read from index 0 until the first null; a repeated key keeps only its last
			// value.
			for (int i = 0; (key = connection.getHeaderFieldKey(i)) != null; i++) {
				headers.put(key, connection.getHeaderField(i));
			}
			
			contentType = connection.getType();
			closer.input = connection.openInputStream();
			// Reading stops at the length the server declared.
			InputStream input = new LengthLimitedInputStream(closer.input, connection.getLength());
			
			// A read returning 0 also ends the page, as does -1.
			while ((count = input.read(buffer, 0, buffer.length)) > 0) {
				page.write(buffer, 0, count);
			}
		} finally {
			// The closer starts whether or not the request and read succeeded.
			closer.start();
		}
		
		// Anything not starting with "image", including a null type, is decoded as UTF-8 text.
		if (contentType != null && contentType.startsWith("image")) {
			CommandMenuCanvas canvas = new CommandMenuCanvas(this);
			// Only the first getCount bytes of the buffer belong to the page.
			canvas.load(headers, contentType, page.getCount(), new ByteArrayInputStream(page.getBuffer(), 0, page.getCount()));
			canvas.setCommandListener(this);
			display.setCurrent(canvas);
		} else {
			String text = new String(page.getBuffer(), 0, page.getCount(), "UTF-8");
			
			// A User1 header means the answer carries sign-in data, saved with User2 to User5 and
			// the raw page bytes.
			if (headers.get("User1") != null) {
				RecordSaver saver = new RecordSaver(RecordStorage.USER_STORE, server,
					(String) headers.get("User1"), (String) headers.get("User2"), (String) headers.get("User3"),
					(String) headers.get("User4"), (String) headers.get("User5"), page.toByteArray());
				saver.start();
				// join keeps the page from showing before the save ends, so a failure note can be
				// added to its text.
				saver.join();
				
				if (saver.getError() != null) {
					text = text + "\n" + Texts.saveFailedText;
				}
			}
			
			showPage(headers, text);
		}
	}
	
	/**
	 * Lays out a page on a form of its own (MicroEmulator's form keeps a stale
	 * focus when its items change while it is shown): its text and fields, and
	 * its links and submit as commands (MicroEmulator offers no item commands).
	 */
	private void showPage(Hashtable headers, String text) {
		Form page = new Form((String) headers.get("Title"));
		FormSubmitListener submit = new FormSubmitListener(this, (String) headers.get("Method"), (String) headers.get("Action"));
		String label;
		
		// Cleared first so commands of the previous page no longer resolve.
		actions.clear();
		page.append(text);
		
		// Links are read as Text0, Text1, ... until the first missing number; with Text0, Text1
		// and Text3 only two links appear.
		for (int i = 0; (label = (String) headers.get("Text" + i)) != null; i++) {
			Command link = new Command(label, Command.SCREEN, 2);
			actions.put(link, new LinkCommandListener(this, (String) headers.get("Uri" + i), (String) headers.get("Target" + i)));
			page.addCommand(link);
		}
		
		// FieldN is the parameter name, LabelN the shown label, ValueN the start value; a gap in
		// the numbers ends the fields too.
		for (int i = 0; (label = (String) headers.get("Field" + i)) != null; i++) {
			FormField field = new FormField(label, (String) headers.get("Label" + i), (String) headers.get("Value" + i));
			submit.addElement(field);
			page.append(field);
		}
		
		// Continue appears only when the page has at least one field.
		if (!submit.isEmpty()) {
			Command command = new Command(Texts.continueText, Command.OK, 1);
			actions.put(command, submit);
			page.addCommand(command);
		}
		
		// The same menuCommand object is added so the identity check in commandAction matches it.
		page.addCommand(menuCommand);
		page.addCommand(gameCommand);
		page.setCommandListener(this);
		display.setCurrent(page);
	}
	
	/**
	 * Shows this form, where the request is told, with Texts.loadingText.
	 */
	final void showBusy() {
		// The ticker marks the busy state; hideBusy clears it.
		setTicker(new Ticker(Texts.loadingText));
		display.setCurrent(this);
	}
	
	final void hideBusy() {
		setTicker(null);
	}
	
	/**
	 * Shows the error in an alert, then the Game Menu.
	 * @param e the error
	 */
	final void showError(Exception e) {
		// A SecurityException means the network was refused, shown as networkPrompt rather than
		// its message.
		showAlert(e instanceof SecurityException ? Texts.networkPrompt : e.getMessage());
	}
	
	private void showAlert(String text) {
		Alert alert = new Alert(Texts.errorText, text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// After the alert is dismissed, the Game Menu shows.
		display.setCurrent(alert, menu);
	}
	
	/**
	 * Appends the characters of the text to the buffer, percent-encoding
	 * all but letters, digits and "-_.!~*'()".
	 */
	static void encodeUrl(String text, StringBuffer buffer) {
		try {
			byte[] bytes = text.getBytes("UTF-8");
			
			for (int i = 0; i < bytes.length; i++) {
				// Masking makes bytes above 127 come out as 128 to 255, so c >> 4 stays within 0
				// to 15.
				int c = bytes[i] & 0xFF;
				
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.!~*'()".indexOf(c) >= 0) {
					buffer.append((char) c);
				} else {
					buffer.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Example: query "app=x", name "u", value "a b" gives "app=x&u=a%20b".
	 */
	static void appendParameter(StringBuffer query, String name, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		
		encodeUrl(name, query);
		query.append('=');
		encodeUrl(value, query);
	}
	
	/**
	 * Null or non-numeric text gives the default.
	 */
	static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Only the exact lower-case words count; anything else, null included, gives the default.
	 */
	static boolean parseBoolean(String text, boolean defaultValue) {
		if ("true".equals(text)) {
			return true;
		}
		
		if ("false".equals(text)) {
			return false;
		}
		
		return defaultValue;
	}
	
	/**
	 * These close helpers swallow every failure, a null argument included, so they can sit in
	 * finally blocks.
	 */
	static void closeInput(InputStream stream) {
		try {
			stream.close();
		} catch (Exception e) {
		}
	}
	
	static void closeOutput(OutputStream stream) {
		try {
			stream.close();
		} catch (Exception e) {
		}
	}
	
	static void closeConnection(HttpConnection connection) {
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
	
	static void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
