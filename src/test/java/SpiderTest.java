/*
 * Plays Spider Solitaire through the headless MIDlet: each test starts WRAPPER, chooses Start on
 * the Game Menu and drives SpiderCanvas with keypad presses and soft keys on the event thread.
 * Positions are read from board.serialize(true) and decoded into ten columns of card bytes.
 * resume() builds such an array, stores it as the saved game and resumes it, so a test can begin
 * from a chosen layout. Menus are stepped through by reading OptionDialog's selectedIndex by
 * reflection, and the game's state number is checked after steps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.SoftKeys;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The Spider game as a player reaches it: WRAPPER started headless, Game Menu > Start.
 */
public class SpiderTest {
	/**
	 * Keypad codes: 4 and 6 step between columns, 5 chooses, picks up or drops, 0 deals and 8
	 * steps down a menu.
	 */
	private static final int N0 = Canvas.KEY_NUM0, N1 = Canvas.KEY_NUM1, N2 = Canvas.KEY_NUM2, N4 = Canvas.KEY_NUM4,
		N5 = Canvas.KEY_NUM5, N6 = Canvas.KEY_NUM6, N7 = Canvas.KEY_NUM7, N8 = Canvas.KEY_NUM8;

	private SpiderCanvas game;

	/** The column the player is on. */
	private int at;

	@Before
	public void start() throws Exception {
		Phone.start();
		startGame();
	}

	/** Game Menu > Start. */
	private void startGame() throws Exception {
		MenuScreen menu = Phone.await(MenuScreen.class, "Game Menu");
		// Start must be selected when the Game Menu appears, so 5 alone opens the game.
		Phone.serially(() -> menu.keyPressed(N5));
		game = Phone.await(SpiderCanvas.class, null);
		// The column cursor is taken to start at 0 each time the game is shown.
		at = 0;
	}

	private void press(int... keys) throws Exception {
		for (int key : keys) {
			Phone.serially(() -> game.keyPressed(key));
		}
	}

	private void choose(String label) throws Exception {
		// Soft keys are chosen on whatever screen is current, canvas, form or alert.
		Phone.serially(() -> SoftKeys.choose(Phone.shown(), label));
	}

	private String paint() throws Exception {
		Phone screen = new Phone();
		Phone.serially(() -> game.paint(screen));
		return screen.text();
	}

	/** Chooses an item of the menu shown, moving to it with 8, as the player does. */
	private void menu(int item) throws Exception {
		// selectedIndex is private to OptionDialog, so it is read by reflection from the menu the
		// canvas currently shows.
		Field selected = OptionDialog.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		while (selected.getInt(game.currentMenu) != item) {
			press(N8);
		}
		press(N5);
	}

	/** New game in the mode: One Suit 0, Two Suits 1, Four Suits 2. */
	private void newGame(int mode) throws Exception {
		at = 0;
		menu(0);
		menu(mode);
		dealt();
	}

	/** Waits while the game shows "Loading..." and deals. */
	private void dealt() throws Exception {
		// State 1 is play; the board must also no longer be paused before the columns are read,
		// for at most ten seconds.
		for (int i = 0; game.state != 1 || game.board.paused; i++) {
			assertTrue(i < 1000);
			Thread.sleep(10);
		}
	}

	/** The ten columns, each card as its byte: rank index, plus 52 when face up. */
	private int[][] columns() {
		// The array holds the stock count, that many stock bytes and eight more bytes, then ten
		// length-prefixed columns; with 50 in the stock idx starts at 59.
		byte[] b = game.board.serialize(true);
		int idx = 1 + b[0] + 8;
		int[][] columns = new int[10][];
		for (int i = 0; i < 10; i++) {
			columns[i] = new int[b[idx++]];
			for (int j = 0; j < columns[i].length; j++) {
				columns[i][j] = b[idx++];
			}
		}
		return columns;
	}

	/** A card's byte: rank 1 (Ace) to 13 (King) of suit 0 to 3. */
	private static int card(int rank, int suit, boolean faceUp) {
		// Ranks are indexed Ace 0, King 1 down to 2 at 12, times four plus the suit, plus 52 face
		// up: the face-up King of suit 3 is (14 - 13) * 4 + 3 + 52 = 59, a face-down Ace of suit 0
		// is 0.
		return (rank == 1 ? 0 : 14 - rank) * 4 + suit + (faceUp ? 52 : 0);
	}

	private static int[] run(int from, int to, int suit) {
		// run(13, 2, 0) gives the twelve face-up cards King down to 2 of suit 0.
		int[] cards = new int[from - to + 1];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = card(from - i, suit, true);
		}
		return cards;
	}

	/** Saves the position as the game saved on Exit to Main (100 seconds played) and resumes it. */
	private void resume(int stock, int[]... columns) throws Exception {
		byte[] b = new byte[132];
		int idx = 0;
		b[idx++] = (byte) stock;
		// Stock cards stay zero bytes, face-down Aces of suit 0, as do the eight bytes after them;
		// columns not given keep length 0 and read as empty.
		idx += stock + 8;
		for (int[] column : columns) {
			b[idx++] = (byte) column.length;
			for (int c : column) {
				b[idx++] = (byte) c;
			}
		}
		// Offset 124 holds the seconds played, read back in savedTimeIsNotCountedTwice.
		HighScores.writeInt(b, 124, 100);
		HighScores.writeInt(b, 128, 7);
		game.scores.saveGame(b);
		menu(2);
	}

	/** Moves to the column with 4 and 6. */
	private void column(int target) throws Exception {
		// at follows the cursor, so only the distance to the target is pressed, 6 to the right and
		// 4 to the left.
		for (; at < target; at++) {
			press(N6);
		}
		for (; at > target; at--) {
			press(N4);
		}
	}

	@Test
	public void mainMenuMovesWithKeysAndChooses() throws Exception {
		// Title plus eight items, so main menu indexes run from New game 0 to Exit 7.
		assertEquals("Spider Solitaire\nNew game\nSelect Game\nResume\nBest Times\nStats\nHelp\nAbout\nExit\n", paint());
		for (int i = 0; i < 7; i++) {
			press(game.getKeyCode(Canvas.DOWN));
		}
		// After seven DOWN presses the selection is on Exit; 2 steps back to About, which FIRE
		// opens.
		press(N2, game.getKeyCode(Canvas.FIRE));
		assertTrue(paint().contains("(c) Studio 45"));
	}

	@Test
	public void newGameDealsFiftyFourCardsInEachMode() throws Exception {
		Set<Integer>[] suits = new Set[3];
		for (int mode = 0; mode < 3; mode++) {
			newGame(mode);
			assertEquals(1, game.state);
			// Fifty cards stay in the stock: the 104 less the 54 dealt.
			assertEquals(50, game.board.serialize(true)[0]);
			int[][] columns = columns();
			suits[mode] = new HashSet<Integer>();
			for (int i = 0; i < 10; i++) {
				// Four columns of six and six of five make 54; only each column's last card is
				// face up.
				assertEquals(i < 4 ? 6 : 5, columns[i].length);
				for (int j = 0; j < columns[i].length; j++) {
					assertEquals(j == columns[i].length - 1, columns[i][j] >= 52);
					suits[mode].add(columns[i][j] % 52 % 4);
				}
			}
			// Item 2 of the in-game menu is Exit to Main, which returns to the main menu before
			// the next mode.
			choose("Menu");
			menu(2);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(0)), suits[0]);
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), suits[1]);
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3)), suits[2]);
	}

	private static int rank(int card) {
		// Inverse of card(): index 0 is Ace 1, any other is 14 minus the index.
		return card % 52 / 4 == 0 ? 1 : 14 - card % 52 / 4;
	}

	/** Finds a top card that may go onto another column's top card: {from, to}. */
	private int[] legalMove() {
		int[][] columns = columns();
		for (int from = 0; from < 10; from++) {
			for (int to = 0; to < 10; to++) {
				// Suit is ignored; from equal to to never matches, as the difference is then 0.
				if (rank(columns[to][columns[to].length - 1]) - rank(columns[from][columns[from].length - 1]) == 1) {
					return new int[] { from, to };
				}
			}
		}
		return null;
	}

	@Test
	public void playMovesACardAndDealsTen() throws Exception {
		newGame(0);
		int[] move;
		// Each 0 deals ten more cards and changes the tops; four deals are tried before the test
		// fails.
		for (int deals = 0; (move = legalMove()) == null; deals++) {
			assertTrue(deals < 4);
			press(N0);
		}
		int[][] before = columns();
		column(move[0]);
		press(N5);
		column(move[1]);
		press(N5);
		int[][] after = columns();
		assertEquals(before[move[0]].length - 1, after[move[0]].length);
		assertEquals(before[move[0]][before[move[0]].length - 1], after[move[1]][after[move[1]].length - 1]);
		// The card uncovered in the source column is face up afterwards, whether it was already or
		// was turned.
		assertTrue(after[move[0]][after[move[0]].length - 1] >= 52);
		// A deal adds one card to every column.
		press(N0);
		for (int i = 0; i < 10; i++) {
			assertEquals(after[i].length + 1, columns()[i].length);
		}
	}

	@Test
	public void undoTakesBackTheLastMove() throws Exception {
		// Column 0 holds a face-up 9 of suit 0, column 1 a face-down 5 under a face-up 8 of suit
		// 1.
		resume(0, new int[] { card(9, 0, true) }, new int[] { card(5, 0, false), card(8, 1, true) });
		int[][] before = columns();
		column(1);
		press(N5);
		column(0);
		press(N5);
		assertEquals(2, columns()[0].length);
		// Undo leaves column 1 with only its face-down 5, and * then restores both columns to the
		// position before the move.
		choose("Undo");
		assertArrayEquals(new int[] { card(5, 0, false) }, columns()[1]);
		press(Canvas.KEY_STAR);
		assertArrayEquals(before, columns());
	}

	@Test
	public void gameMenuRestartsShowsNumberAndExitsToMain() throws Exception {
		newGame(1);
		int[][] dealt = columns();
		press(N0);
		choose("Menu");
		// In-game menu: Restart 0, Game Number 1, Exit to Main 2, Resume 3.
		assertEquals("Restart\nGame Number\nExit to Main\nResume\n", paint());
		menu(0);
		// Restart brings back the deal as first made, without the ten cards dealt by 0.
		assertArrayEquals(dealt, columns());
		choose("Menu");
		menu(1);
		// Game Number shows the seed; after 7 the game is back in play.
		assertEquals(game.board.gameSeed + "\n", paint());
		press(N7);
		assertEquals(1, game.state);
		choose("Menu");
		menu(3);
		assertEquals(1, game.state);
		choose("Menu");
		menu(2);
		// Exit to Main saves the game and shows the main menu, whose soft key is Exit.
		assertEquals(0, game.state);
		assertTrue(game.scores.hasSavedGame);
		assertTrue(SoftKeys.has(game, "Exit"));
	}

	@Test
	public void resumeRestoresTheSavedGame() throws Exception {
		menu(2);
		// With nothing saved Resume shows a notice, dismissed with 5.
		assertEquals("No saved game\navailable\n", paint());
		press(N5);
		newGame(2);
		press(N0);
		int[][] played = columns();
		choose("Menu");
		menu(2);
		// The board is restarted before resuming, so matching columns show the position came from
		// the save, not from the board in memory.
		Phone.serially(() -> game.board.restart());
		menu(2);
		assertEquals(1, game.state);
		assertArrayEquals(played, columns());
	}

	@Test
	public void selectGameDealsTheNumberedGame() throws Exception {
		menu(1);
		menu(1);
		Form form = Phone.await(GameSelectForm.class, "Select Game");
		TextField number = (TextField) form.get(0);
		// An empty number and 1000000001 are both refused; the game stays in state 8, the select
		// form.
		for (String refused : new String[] { "", "1000000001" }) {
			number.setString(refused);
			choose("OK");
			assertEquals(8, game.state);
		}
		number.setString("1234");
		choose("OK");
		dealt();
		int[][] first = columns();
		assertEquals(1234, game.board.gameSeed);
		choose("Menu");
		menu(2);
		menu(1);
		menu(1);
		Phone.await(GameSelectForm.class, "Select Game");
		// Confirming the form without typing must deal the same columns as game 1234.
		choose("OK");
		dealt();
		assertArrayEquals(first, columns());
	}

	@Test
	public void winShowsTimeTakesNameAndCounts() throws Exception {
		newGame(0);
		choose("Menu");
		menu(2);
		// Moving the Ace onto the 2 completes the only run on the board and wins.
		resume(0, run(13, 2, 0), new int[] { card(1, 0, true) });
		column(1);
		press(N5);
		column(0);
		press(N5);
		assertEquals(5, game.state);
		// The time is the saved 100 seconds plus at most one played: 1m40s or 1m41s.
		assertTrue(paint().matches("(?s).*Well Done!\n1m4[01]s\n"));
		assertFalse(SoftKeys.has(game, "Menu"));
		press(N5);
		Form form = Phone.await(HighScoreForm.class, "New Hi-Score!");
		((TextField) form.get(1)).setString("Ann");
		choose("OK");
		Phone.await(SpiderCanvas.class, null);
		menu(3);
		assertTrue(paint().matches("(?s).*One Suit\nAnn +\n1m4[01]s\n"));
		// Three presses of 5 pass the three Best Times pages back to the main menu.
		press(N5, N5, N5);
		menu(4);
		assertTrue(paint().contains("Won : 1\nLost : 0\n100 %\nWin Streak : 1\n"));
	}

	@Test
	public void bestTimesShowEachModeThenTheMenu() throws Exception {
		menu(3);
		// Each Best Times page shows one mode; 5 moves on, and after Four Suits the main menu
		// returns (state 0).
		assertEquals("Best Times\nOne Suit\nNo scores\n", paint());
		press(N5);
		assertTrue(paint().contains("Two Suits"));
		press(N5);
		assertTrue(paint().contains("Four Suits"));
		press(N5);
		assertEquals(0, game.state);
		menu(3);
		choose("Back");
		assertEquals(0, game.state);
		assertTrue(SoftKeys.has(game, "Exit"));
	}

	@Test
	public void statsCountEachModeAndCycle() throws Exception {
		newGame(1);
		choose("Menu");
		menu(2);
		menu(4);
		assertTrue(paint().startsWith("One Suit Stats\nWon : 0\nLost : 0\n"));
		press(N5);
		// Leaving a Two Suits game by Exit to Main counted it as lost.
		assertTrue(paint().startsWith("Two Suits Stats\nWon : 0\nLost : 1\n0 %\n"));
		press(N5, N5);
		assertEquals(0, game.state);
		menu(4);
		choose("Back");
		assertEquals(0, game.state);
	}

	@Test
	public void helpAndAboutGoBack() throws Exception {
		menu(5);
		Phone.await(Form.class, "Spider Solitaire Help");
		choose("Back");
		Phone.await(SpiderCanvas.class, null);
		assertEquals(0, game.state);
		menu(6);
		assertTrue(paint().contains("(c) Studio 45"));
		// 1 leaves About for the main menu.
		press(N1);
		assertEquals(0, game.state);
		menu(6);
		choose("Back");
		assertEquals(0, game.state);
		// Exit hands control to the Game Menu; after starting again Help must still open and go
		// back.
		menu(7);
		startGame();
		menu(5);
		Phone.await(Form.class, "Spider Solitaire Help");
		choose("Back");
		Phone.await(SpiderCanvas.class, null);
	}

	@Test
	public void exitHandsBackToTheGameMenu() throws Exception {
		menu(7);
		startGame();
		choose("Exit");
		Phone.await(MenuScreen.class, "Game Menu");
	}

	@Test
	public void startAgainAfterExitPlaysTheSavedGame() throws Exception {
		newGame(0);
		choose("Menu");
		menu(2);
		// Exit to Main saved the game; the columns read now are the saved position.
		int[][] saved = columns();
		choose("Exit");
		startGame();
		menu(2);
		assertEquals(1, game.state);
		assertArrayEquals(saved, columns());
		// 5 picks up column 0's top card, which serialize then leaves out of the column, and a
		// second 5 puts it back.
		press(N5);
		assertEquals(saved[0].length - 1, columns()[0].length);
		press(N5);
		assertArrayEquals(saved, columns());
	}

	@Test
	public void cardsGoOnlyOntoOneRankHigherAnEmptyColumnOrBack() throws Exception {
		// A 5 of suit 0, a 6 of suit 1 and a 7 of suit 0 in columns 0 to 2; the rest are empty.
		resume(0, new int[] { card(5, 0, true) }, new int[] { card(6, 1, true) }, new int[] { card(7, 0, true) });
		column(1);
		column(0);
		press(N5);
		column(2);
		// The 7 refuses the 5, so column 2 keeps one card; dropping back on column 0 returns it
		// there.
		press(N5);
		assertEquals(1, columns()[2].length);
		column(0);
		press(N5);
		assertEquals(1, columns()[0].length);
		press(N5);
		column(1);
		// The 6 of another suit takes the 5, and so does an empty column.
		press(N5);
		assertArrayEquals(new int[] { card(6, 1, true), card(5, 0, true) }, columns()[1]);
		press(N5);
		column(5);
		press(N5);
		assertArrayEquals(new int[] { card(5, 0, true) }, columns()[5]);
	}

	@Test
	public void selectionFollowsTheSameSuitRunAndFaceDownCardsTurnUp() throws Exception {
		resume(0, new int[] { card(8, 1, true), card(7, 0, true), card(6, 0, true), card(5, 0, true) },
			new int[] { card(7, 2, true) }, new int[] { card(9, 3, false) });
		// After # column 0 serializes with only the 8, after * with all four; the presses that
		// follow move the 6 and 5 onto the 7 of suit 2, and 5 on the lone face-down 9 turns it up.
		press(Canvas.KEY_POUND);
		assertEquals(1, columns()[0].length);
		press(Canvas.KEY_STAR);
		assertEquals(4, columns()[0].length);
		press(N2, N2, N2, N2, N2, N8, N5);
		column(1);
		press(N5);
		assertArrayEquals(new int[] { card(7, 2, true), card(6, 0, true), card(5, 0, true) }, columns()[1]);
		column(2);
		press(N5);
		assertArrayEquals(new int[] { card(9, 3, true) }, columns()[2]);
	}

	@Test
	public void dealIsRefusedWhileAColumnIsEmpty() throws Exception {
		resume(10, new int[] { card(9, 0, true) });
		press(N0);
		// With columns 1 to 9 empty, 0 brings up the refusal; 5 dismisses it, and the stock still
		// holds ten.
		assertEquals("Cannot deal while\nthere are empty slots\n", paint());
		press(N5);
		assertEquals("", paint());
		assertEquals(1, columns()[0].length);
		assertEquals(10, game.board.serialize(true)[0]);
	}

	@Test
	public void fullRunGoesToAFoundation() throws Exception {
		// Column 2's 9 keeps the board from emptying, so play goes on after the run leaves.
		resume(0, run(13, 2, 3), new int[] { card(1, 3, true) }, new int[] { card(9, 0, true) });
		column(1);
		press(N5);
		column(0);
		press(N5);
		assertEquals(0, columns()[0].length);
		// The first of the eight bytes after the stock is now the King's byte plus one.
		assertEquals(card(13, 3, true) + 1, game.board.serialize(true)[1]);
		assertEquals(1, game.state);
	}

	@Test
	public void savedTimeIsNotCountedTwice() throws Exception {
		resume(0, new int[] { card(9, 0, true) });
		// Exit to Main, Resume, then Exit to Main again: the second save must hold about 100
		// seconds, not 100 added twice.
		choose("Menu");
		menu(2);
		menu(2);
		choose("Menu");
		menu(2);
		assertTrue(HighScores.readInt(game.scores.loadSavedGame(), 124) < 110);
	}

	@Test
	public void bestTimesKeepTheFiveFastest() throws Exception {
		String[] names = { "C", "A", "B", "D", "E" };
		int[] times = { 300, 100, 200, 400, 500 };
		for (int i = 0; i < 5; i++) {
			game.scores.addScore(times[i], 0, names[i]);
		}
		// With five kept, 600 seconds is slower than all and is not a best time.
		assertFalse(game.scores.isHighScore(600, 0));
		// 50 seconds pushes out the slowest, E at 500.
		game.scores.addScore(50, 0, "Z");
		menu(3);
		// Trailing spaces after names are stripped; the list runs fastest first, 100 seconds shown
		// as 1m40s.
		assertEquals("Best Times\nOne Suit\nZ\n0m50s\nA\n1m40s\nB\n3m20s\nC\n5m0s\nD\n6m40s\n", paint().replaceAll(" +\n", "\n"));
	}
}
