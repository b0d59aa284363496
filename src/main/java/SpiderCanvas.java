/*
 * Runs the game's single screen: an integer state decides what paint draws and where keyPressed
 * sends each key, whether to the board, the current menu, the best-times table or the stats view.
 * Menus report choices back through onMenuSelect, which changes state, swaps soft commands and
 * switches currentMenu. A new game is not dealt at once: startGame sets state 10, a paint shows
 * Loading and marks the board paused, and the next paint deals. HighScores holds both the
 * best-times tables and the single saved game used by Resume and Exit to Main.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* 
 * Main canvas for Spider Solitaire game.
 * Handles user input and menu navigation.
 */
final class SpiderCanvas extends Canvas {
    /**
     * Supplies the seed for games started from the mode menu when no game number is being chosen.
     */
    private Random random = new Random();
    public Spider spiderMidlet;

    // Menu items
    private static String[] mainMenuItems = {
        "New game", "Select Game", "Resume", "Best Times", "Stats", "Help", "About", "Exit"
    };
    /**
     * Public so HighScores can label its tables; the order must match mode indexes 0 to 2 used for
     * suitCount and the score arrays.
     */
    public static final String[] modeItems = {
        "One Suit", "Two Suits", "Four Suits"
    };
    private static String[] gameMenuItems = {
        "Restart", "Game Number", "Exit to Main", "Resume"
    };

    // UI components
    public OptionDialog mainMenu;
    private OptionDialog modeMenu;
    public OptionDialog gameMenu;
    /**
     * Drawn by paint and fed keys while state is 0; onMenuSelect compares it by identity with
     * mainMenu, modeMenu and gameMenu to decide what an item index means.
     */
    public OptionDialog currentMenu;
    private Display display;

    // Game state
    public int state;
    public SolitaireGame board;
    public HighScores scores;
    /**
     * Name-entry form built when a winning time qualifies; a new one is created for each
     * qualifying win.
     */
    public HighScoreForm resultScreen;
    public StatsCanvas statsScreen;

    // Current game parameters
    public int suitCount;  // mode menu index 0-2
    /**
     * Seed passed to board.newGame when the pending game is dealt; set only by startGame.
     */
    private int gameSeed;
    /**
     * True only after Select Game was picked, so the next mode-menu choice opens game-number entry
     * instead of dealing a random game.
     */
    private boolean numberedGame;

    public SpiderCanvas(Spider midlet) {
        int menuFontSize;

        spiderMidlet = midlet;
        menuFontSize = Font.SIZE_MEDIUM;

        // Screens shorter than 130 pixels use the small font for main menu items.
        if (getHeight() < 130) {
            menuFontSize = Font.SIZE_SMALL;
        }

        mainMenu = new OptionDialog(
            mainMenuItems,
            "Spider Solitaire",
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, menuFontSize),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
            getWidth(),
            getHeight()
        );

        modeMenu = new OptionDialog(
            modeItems,
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
            getWidth(),
            getHeight()
        );

        gameMenu = new OptionDialog(
            gameMenuItems,
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            getWidth(),
            getHeight()
        );

        mainMenu.setColors(52224, 0, 10092390, 16777215, 10092390);
        modeMenu.setColors(16777062, 0, 10092390, 16777215, 0);
        gameMenu.setColors(16777062, 0, 10092390, 16777215, 0);

        // Opens the high-score and saved-game record stores; destroy() closes them.
        scores = new HighScores(getWidth(), getHeight());
        statsScreen = new StatsCanvas(getWidth(), getHeight());

        display = Display.getDisplay(spiderMidlet);
        state = 0;
        currentMenu = mainMenu;

        addCommand(spiderMidlet.exitCommand);

        board = new SolitaireGame(getWidth(), getHeight());
        CardRenderer.init(this);
    }

    /**
     * State codes used here: -1 ignore keys, 0 menu, 1 playing, 2 help, 3 about, 4 confirm new
     * game, 5 won, 6 best times, 7 name entry, 9 no saved game, 10 loading, 11 showing game
     * number, 12 stats.
     */
    public final int getState() {
        return state;
    }
    public final void setState(int newState) {
        state = newState;
    }

    protected final void showNotify() {
        repaint();
    }

    /**
     * Closes the record stores held by HighScores, so call it when the application shuts down.
     */
    public final void destroy() {
        scores.close();
    }

    protected final void paint(Graphics g) {
        if (state == 0) {  // Menu
            currentMenu.paint(g);
        } else if (state == 1) {  // Game
            // Here paused marks a deal still pending: this pass adds the game commands, records a
            // loss for the mode and deals with suitCount and gameSeed instead of drawing the
            // board.
            if (board.paused) {
                // Pending game: add game commands, update stats and deal with the chosen mode and seed
                addCommand(spiderMidlet.undoCommand);
                addCommand(spiderMidlet.menuCommand);
                statsScreen.recordLoss(suitCount);
                board.newGame(this, suitCount, gameSeed);
            } else {
                board.paint(g);
            }
        } else if (state == 3) {  // About
            CardRenderer.drawSplash(g);
        } else if (state == 4) {  // Confirm new game
            CardRenderer.drawTwoLineMessage(g, "Game will be lost!", "Are you sure?");
        } else if (state == 9) {  // No saved game
            CardRenderer.drawTwoLineMessage(g, "No saved game", "available");
        } else if (state == 5) {  // Won
            // Clear saved game when player wins
            if (scores.hasSavedGame) {
                scores.clearSavedGame();
            }
            board.paint(g);
            // Elapsed seconds are shown as minutes and seconds, e.g. 125 becomes "2m5s".
            String msg = HighScores.formatTime(board.getElapsedSeconds());
            CardRenderer.drawTwoLineMessage(g, "Well Done!", msg);
        } else if (state == 10) {
            // Loading a game
            CardRenderer.drawMessage(g, "Loading...");
            // Loading is drawn for one frame; setting paused and state 1 and repainting makes the
            // next paint deal the game.
            board.paused = true;
            state = 1;
            repaint();
        } else if (state == 6) {
            scores.paint(g);
        } else if (state == 12) {
            statsScreen.paint(g);
        } else if (state == 11) {
            // Shows the current board's seed; any key returns to play.
            CardRenderer.drawMessage(g, board.gameSeed + "");
        }
    }

    protected final void keyPressed(int key) {
        // Ignore all keypresses in state -1
        if (state == -1) {
            return;
        }
        
        // States 2, 3 and 9 are help, about and the no-saved-game notice.
        if (state == 2 || state == 3 || state == 9) {
            // Any key returns to main menu
            showMainMenu();
            repaint();
            return;
        }

        // Any key leaves the game-number display and resumes play, before key translation.
        if (state == 11) {
            state = 1;
            repaint();
            return;
        }

        // Keypad digits are turned into directions and game actions so board and menus see the
        // same codes as joystick keys; other keys fall back to getGameAction.
        int action = 0;
        
        // Map number keys to game actions
        switch (key) {
            case KEY_NUM2: action = Canvas.UP; break;
            case KEY_NUM4: action = Canvas.LEFT; break;
            case KEY_NUM6: action = Canvas.RIGHT; break;
            case KEY_NUM8: action = Canvas.DOWN; break;
            case KEY_STAR: action = Canvas.GAME_A; break;
            case KEY_NUM1:
            case KEY_NUM3:
                // Distinctive value to avoid collisions with game actions
                action = 223322;
                break;
            case KEY_NUM7:
            case KEY_NUM9:
                // The 7 and 9 keys share their own code, one above the code for 1 and 3.
                action = 223323;
                break;
            case KEY_NUM0: action = Canvas.GAME_C; break;
            case KEY_NUM5: action = Canvas.FIRE; break;
            case KEY_POUND: action = Canvas.GAME_B; break;
            default: action = getGameAction(key); break;
        }

        if (state == 1) {  // In game
            board.handleCommand(this, action);
        } else if (state == 0) {  // In menu
            currentMenu.handleKey(this, action);
        } else if (state == 6) {  // In high scores
            scores.cycleMode(this);
        } else if (state == 12) {  // In stats screen
            statsScreen.nextVariant(this);
        } else if (state == 5) {  // Won
            // Only FIRE acts on the win screen: the time goes to name entry (state 7) if
            // isHighScore accepts it for board.type, otherwise play returns to the main menu.
            if (action == Canvas.FIRE) {  // Save score
                int finalTime = (int)board.getElapsedSeconds();
                int mode = board.type;
                if (scores.isHighScore(finalTime, mode)) {
                    if (resultScreen != null) {
                        resultScreen = null;
                    }
                    state = 7;
                    // The form becomes the current screen and the midlet, as its listener, handles
                    // its OK command while this canvas stays in state 7.
                    resultScreen = new HighScoreForm();
                    resultScreen.addCommand(spiderMidlet.okCommand);
                    resultScreen.setCommandListener(spiderMidlet);
                    display.setCurrent(resultScreen);
                } else {
                    // Skip name entry and go directly to main menu
                    state = 0;
                    currentMenu = mainMenu;
                    addCommand(spiderMidlet.exitCommand);
                }
                repaint();
            }
        }
    }

    /**
     * Interprets an item index according to which menu is current; each branch also swaps soft
     * commands such as Back, Exit, Undo and Menu to suit the next screen.
     */
    public final void onMenuSelect(int item) {
        boolean showModeMenu = false;
        boolean resume = false;
        boolean about = false;
        boolean help = false;
        boolean bestTimes = false;
        boolean stats = false;
        boolean exit = false;
        
        if (currentMenu == mainMenu) {
            showModeMenu = (item == 0);      // New game
            // Reassigned on every main menu choice, so it stays true only after Select Game and is
            // read when the mode menu answers.
            numberedGame = (item == 1);      // Select Game
            resume = (item == 2);            // Resume
            bestTimes = (item == 3);         // Best Times
            stats = (item == 4);             // Stats
            help = (item == 5);              // Help
            about = (item == 6);             // About
            exit = (item == 7);              // Exit

            if (showModeMenu) {
                addCommand(spiderMidlet.backCommand);
                removeCommand(spiderMidlet.exitCommand);
                state = 0;
                currentMenu = modeMenu;
            } else if (numberedGame) {
                addCommand(spiderMidlet.backCommand);
                removeCommand(spiderMidlet.exitCommand);
                state = 0;
                currentMenu = modeMenu;
            } else if (resume) {
                // Resume goes straight to state 1 with the restored board, skipping the Loading
                // state and the loss count.
                if (scores.hasSavedGame) {
                    state = 1;
                    removeCommand(spiderMidlet.exitCommand);
                    addCommand(spiderMidlet.undoCommand);
                    addCommand(spiderMidlet.menuCommand);
                    board.restore(scores.loadSavedGame());
                } else {
                    state = 9;
                }
            } else if (help) {
                state = 2;
                spiderMidlet.showHelp();
            } else if (about) {
                state = 3;
                removeCommand(spiderMidlet.exitCommand);
                addCommand(spiderMidlet.backCommand);
            } else if (bestTimes) {
                addCommand(spiderMidlet.backCommand);
                removeCommand(spiderMidlet.exitCommand);
                // resetMode sets the shown table back to mode 0 whatever its argument.
                scores.resetMode(0);
                state = 6;
            } else if (stats) {
                addCommand(spiderMidlet.backCommand);
                removeCommand(spiderMidlet.exitCommand);
                // Stats use state 12, apart from best times in state 6, so keys go to
                // statsScreen.nextVariant.
                statsScreen.resetSelection(0);
                state = 12;  // Use different state to indicate stats screen
            } else if (exit) {
                spiderMidlet.exitApp();
            }
        } else if (currentMenu == modeMenu) {
            // A random game starts with the chosen mode index and a fresh random seed; for Select
            // Game the index is kept in suitCount and the midlet's game-select screen is shown.
            if (!numberedGame) {
                startGame(item, random.nextInt());
            } else {
                suitCount = item;
                spiderMidlet.showGameSelect();
            }
        } else if (currentMenu == gameMenu) {
            boolean resumeGame = (item == 3);        // Resume
            boolean restart = (item == 0);           // Restart
            boolean gameNumber = (item == 1);        // Game Number
            exit = (item == 2);                      // Exit to Main

            if (resumeGame) {         // Resume (no change)
                state = 1;
            } else if (restart) {     // Restart
                board.restart();
                state = 1;
            } else if (gameNumber) {  // Game Number
                state = 11;
            } else if (exit) {        // Exit to Main
                removeCommand(spiderMidlet.undoCommand);
                removeCommand(spiderMidlet.menuCommand);
                addCommand(spiderMidlet.exitCommand);
                state = 0;
                currentMenu = mainMenu;
                // Leaving to the main menu saves the board, replacing any earlier save, so Resume
                // can reload it.
                scores.saveGame(board.serialize(false));
            }
        }
    }

    /**
     * Only records the mode and seed and enters state 10; the deal happens in later paint passes.
     */
    public final void startGame(int suitCount, int gameSeed) {
        state = 10;
        this.suitCount = suitCount;
        this.gameSeed = gameSeed;
        removeCommand(spiderMidlet.backCommand);
    }
    
    /**
     * Also makes this canvas the current screen, so it works as the way back from other screens
     * such as name entry.
     */
    public final void showMainMenu() {
        state = 0;
        currentMenu = mainMenu;
        removeCommand(spiderMidlet.backCommand);
        addCommand(spiderMidlet.exitCommand);
        display.setCurrent(this);
    }
}
