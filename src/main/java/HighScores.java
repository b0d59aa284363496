import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Manages high scores for different game variants using record stores.
 * Also handles saving and loading of in-progress games.
 */
public final class HighScores {
    private Font titleFont;
    private Font scoreFont;
    private int width;
    private int height;
    private int mode; // 0 to 2

    private RecordStore tmsStore;  // For high scores
    private RecordStore gameStore; // For saved games

    public boolean hasSavedGame = false;

    // Mode names matching SpiderCanvas.modeItems
    private static final String[] modeNames = SpiderCanvas.modeItems;

    // Store up to 5 high scores for each mode
    private String[][] names = new String[3][5];
    /**
     * Times in seconds, with 0 marking an empty slot. Lower times rank higher.
     */
    private int[][] scores = new int[3][5];
    /**
     * Each record's byte 0 is slot + 1 + mode * 10. For example, mode 2 slot 3 gives 24.
     */
    private int[][] recordIds = new int[3][5]; // Store record IDs for updates

    public HighScores(int width, int height) {
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        scoreFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.width = width;
        this.height = height;
        mode = 0;

        // If either store fails to open, seeding and the saved-game check are skipped and
        // hasSavedGame stays false.
        if (!openTmsStore()) return;
        if (!openGameStore()) return;

        try {
            int num = tmsStore.getNumRecords();
            // Only an empty store is seeded, with 15 blank records whose id bytes run 1-5, 11-15
            // and 21-25.
            if (num == 0) {
                // Initialize empty records for each mode
                for (int m = 0; m < 3; m++) {
                    for (int i = 0; i < 5; i++) {
                        byte[] record = makeRecord(1 + i + m * 10, "", 0);
                        tmsStore.addRecord(record, 0, record.length);
                    }
                }
            }
            // Check for saved game
            hasSavedGame = gameStore.getNumRecords() > 0;
        } catch (RecordStoreException e) {
            // Ignore errors during initialization
        }
    }

    public final boolean isHighScore(int score, int modeIndex) {
        if (tmsStore == null) return false;
        if (modeIndex < 0 || modeIndex >= 3) return false;

        loadScores();

        int above = 0;
        for (int i = 0; i < 5; i++) {
            // This counts stored times the new time ties or beats. A tie with the fifth time does
            // not qualify.
            if (score >= scores[modeIndex][i]) {
                above++;
            }
            // A free slot always qualifies, whatever the time.
            if (scores[modeIndex][i] == 0) {
                return true; // Empty slot available
            }
        }

        return (above < 5);
    }

    public final boolean addScore(int score, int modeIndex, String name) {
        if (tmsStore == null) return false;

        loadScores();

        int above = 0;
        for (int i = 0; i < 5; i++) {
            // The count of filled slots not worse than the new time is its rank. This assumes
            // slots are ordered best first. For example, with 100, 200, 0, 0, 0 and 150, the rank
            // is 1.
            if (score >= scores[modeIndex][i] && scores[modeIndex][i] != 0) {
                above++;
            }
        }

        if (above >= 5) {
            return false;
        }

        try {
            // Shift lower scores down and update their record IDs
            for (int i = above; i < 4; i++) {
                byte[] data = tmsStore.getRecord(recordIds[modeIndex][i]);
                // For example, mode 1 with i = 2 writes 13, which loadScores reads as slot 3.
                data[0] = (byte) (2 + i + modeIndex * 10);
                tmsStore.setRecord(recordIds[modeIndex][i], data, 0, 16);
            }

            // Delete lowest score record
            tmsStore.deleteRecord(recordIds[modeIndex][4]);

            // Add new record - create record with proper structure
            byte[] rec = makeRecord(1 + above + modeIndex * 10, name, score);
            tmsStore.addRecord(rec, 0, rec.length);
        } catch (RecordStoreException e) {
            // Ignore errors
        }
        // True means the time ranked. Store errors during the rewrite are not reported.
        return true;
    }

    private boolean openTmsStore() {
        try {
            // The true argument creates the store if it is absent. On an exception the field stays
            // null and the method returns false.
            tmsStore = RecordStore.openRecordStore("SpiderTms", true);
        } catch (RecordStoreException e) {
        }
        if (tmsStore == null) {
            return false;
        }
        return true;
    }

    private boolean openGameStore() {
        try {
            gameStore = RecordStore.openRecordStore("SpiderGame", true);
        } catch (RecordStoreException e) {
        }
        if (gameStore == null) {
            return false;
        }
        return true;
    }

    final void close() {
        try {
            if (tmsStore != null) {
                tmsStore.closeRecordStore();
            }
            if (gameStore != null) {
                gameStore.closeRecordStore();
            }
        } catch (RecordStoreException re) {
            // ignore
        }
    }

    // Builds a 16-byte record: index byte, 11-char name, score
    private static byte[] makeRecord(int idx, String name, int score) {
        String n;
        byte[] rec = new byte[16];

        rec[0] = (byte) idx;  // Slot and mode index
        // Short names are padded with spaces, and only the first 11 chars are kept. Each char is
        // stored as a single byte.
        n = (name.length() < 11 ? name + "                " : name);
        for (int i = 1; i <= 11; i++) {
            rec[i] = (byte) n.charAt(i - 1);
        }
        // Store the score in bytes 12-15
        writeInt(rec, 12, score);
        return rec;
    }

    // Reads the 11-char name from a record
    private static String readName(byte[] data) {
        String str = "";
        try {
            for (int i = 1; i <= 11; i++) {
                // Padding spaces are kept. A record shorter than 12 bytes yields the chars read
                // before the failure.
                str += (char) data[i];
            }
        } catch (Exception ex) {
            // Handle truncated data
        }
        return str;
    }

    private void loadScores() {
        if (tmsStore == null) return;

        try {
            // Enumeration order is unspecified, so slots are placed by their id byte, not by
            // position.
            RecordEnumeration record = tmsStore.enumerateRecords(null, null, false);
            while (record.hasNextElement()) {
                int id = record.nextRecordId();
                byte[] data = tmsStore.getRecord(id);

                // The & 0xFF reads the id byte as unsigned. For example, 23 gives slot 2 of mode
                // 2.
                int index = data[0] & 0xFF;
                int slotIndex = index % 10 - 1; // 1-5 -> 0-4
                int m = index / 10; // 0-2

                // Slots with no matching record keep the values from the previous load.
                if (slotIndex < 5) {
                    recordIds[m][slotIndex] = id;
                    names[m][slotIndex] = readName(data);
                    // Read score from record
                    scores[m][slotIndex] = readInt(data, 12);
                }
            }
        } catch (RecordStoreException e) {
            // Ignore errors
        }
    }

    // === SAVED GAME MANAGEMENT ===

    /**
     * Clears the saved game from storage.
     */
    public final void clearSavedGame() {
        try {
            // Delete all records in the save store
            RecordEnumeration enumeration = gameStore.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                int recordId = enumeration.nextRecordId();
                gameStore.deleteRecord(recordId);
            }
            hasSavedGame = false;
        } catch (RecordStoreException e) {
            // Ignore errors
        }
    }

    /**
     * Saves the current game state.
     * Only one game can be saved at a time - saving a new game clears any previous save.
     * @param gameData the serialized game data
     */
    public final void saveGame(byte[] gameData) {
        // Clear any existing saved game first
        clearSavedGame();
        
        // Now save the new game
        try {
            gameStore.addRecord(gameData, 0, gameData.length);
        } catch (Exception e) {
            // Ignore errors
        }
        // Set even if addRecord threw.
        hasSavedGame = true;
    }

    /**
     * Loads the saved game, if any.
     * @return the saved game data, or null if no saved game exists
     */
    public final byte[] loadSavedGame() {
        // The flag decides, not the store contents. After saveGame the first record is the only
        // one. Null is returned on any error.
        if (!hasSavedGame) {
            return null;
        }
        
        byte[] result = null;
        try {
            RecordEnumeration enumeration = gameStore.enumerateRecords(null, null, false);
            result = enumeration.nextRecord();
        } catch (Exception e) {
            // Ignore errors
        }
        return result;
    }

    // Utility methods for binary int storage
    public static int readInt(byte[] ab, int offset) {
        // Big-endian. For example, bytes 00 00 01 2C give 300.
        return ((ab[offset] & 0xFF) << 24) |
                ((ab[offset + 1] & 0xFF) << 16) |
                ((ab[offset + 2] & 0xFF) << 8) |
                ((ab[offset + 3] & 0xFF));
    }

    public static void writeInt(byte[] ab, int offset, int value) {
        // The cast keeps only the low 8 bits, so >>> and >> give the same bytes.
        ab[offset] = (byte) (value >>> 24);
        ab[offset + 1] = (byte) (value >> 16);
        ab[offset + 2] = (byte) (value >> 8);
        ab[offset + 3] = (byte) (value);
    }

    // Format seconds as "XmYs"
    public static String formatTime(long totalSeconds) {
        int minutes = (int)(totalSeconds / 60);
        int seconds = (int)(totalSeconds % 60);
        // For example, 125 gives "2m5s". Seconds are not zero-padded.
        if (totalSeconds <= 0) return "Invalid Time";
        return "" + minutes + "m" + seconds + "s";
    }

    public final void resetMode(int modeIndex) {
        // The argument is not used. The view always restarts at the first mode.
        this.mode = 0;
    }

    public final void paint(Graphics g) {
        boolean empty = true;
        
        if (mode == 0) {
            // Scores are loaded only on the first mode after resetMode. Later modes reuse that
            // load.
            loadScores();
        }

        g.setColor(0xFFFF66);
        g.fillRect(0, 0, width, height);

        g.setColor(0x000000);

        // Draw title
        g.setFont(titleFont);
        int h = titleFont.getHeight();
        g.drawString("Best Times", width / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.drawString(modeNames[mode], width / 2, h, Graphics.HCENTER | Graphics.TOP);

        // Draw scores
        g.setFont(scoreFont);
        int rowH = scoreFont.getHeight();
        int w = width - 10;
        int hPad = 4;
        int vPad = 4;
        int ht = hPad + rowH * 5 + vPad;
        // For example, height 220, h 20, rowH 15: ht 83, y 48. Since y > 10, ht becomes 121, y 24,
        // rowH 22, and then y becomes 64.
        int y = (height - 2 * h - ht) / 2;
        if (y > 10) {
            ht += y - 10;
            y = y / 2;
            rowH = (ht - hPad - vPad) / 5;
        }
        y += 2 * h;

        g.setColor(0xffffff);
        g.fillRect(5, y, w, ht);
        g.setColor(0x000000);
        g.drawRect(5, y, w, ht);
        g.drawRect(6, y + 1, w - 2, ht - 2);
        
        for (int i = 0; i < 5; i++) {
            if (scores[mode][i] != 0) {
                String name = names[mode][i];
                String score = formatTime(scores[mode][i]);
                g.drawString(name, 9, y + vPad + i * rowH, Graphics.TOP | Graphics.LEFT);
                // The right edge is w + 1, 4 px inside the box border at 5 + w.
                g.drawString(score, w + 5 - 4, y + vPad + i * rowH, Graphics.TOP | Graphics.RIGHT);
                empty = false;
            }
        }
        
        if (empty) {
            g.drawString("No scores", width / 2, y + ht / 2 - rowH / 2, 
                        Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    public final void cycleMode(Canvas parent) {
        // Going from mode 2 back to 0 means every mode has been shown.
        mode = (mode + 1) % 3;
        
        // Exit to main menu after cycling through all modes
        if (mode == 0 || mode == 3) {
            ((SpiderCanvas)parent).showMainMenu();
        }
        
        parent.repaint();
    }
}
