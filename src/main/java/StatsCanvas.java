/*
 * Keeps win and loss statistics for three variants and draws them onto a canvas's Graphics; the
 * class is not itself a Canvas. Each variant has six values stored in the "SpiderStats" record
 * store as six 4-byte records, eighteen in all, in variant-then-stat order. recordLoss counts a
 * started game and marks it pending, recordWin clears that mark, and paint reloads the values from
 * the store.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class StatsCanvas
{
	private int[] gamesPlayed = new int[3];
	private int[] gamesWon = new int[3];
	private int[] maxWinStreak = new int[3];
	private int[] maxLoseStreak = new int[3];
	private int[] currentStreak = new int[3];
	/**
	 * A value of 1 marks a game counted as played but not yet won; a later recordLoss turns it
	 * into a loss-streak step.
	 */
	private byte[] lastResultWon = new byte[3];
	private RecordStore recordStore;
	/**
	 * Indexed by the variant number, so it needs at least three entries.
	 */
	private static final String[] labels = SpiderCanvas.modeItems;
	private int width;
	private int height;
	private int selectedVariant;

	//constructor
	public StatsCanvas(int width, int height)
	{
		this.width = width;
		this.height = height;
		selectedVariant = 0;

		//init all stats values	
		for (int i=0; i<3; i++)
			gamesPlayed[i] = gamesWon[i] = maxWinStreak[i] = maxLoseStreak[i] = currentStreak[i] = 
				lastResultWon[i] = 0;

		//do nothing if can't open/create RecordStore
		if (!openStore())			
			return;

		try {			
			int numRecords = recordStore.getNumRecords();
			// On first use, creates the eighteen zeroed records in the same interleaved order that
			// loadStats and saveStats walk.
			if (numRecords == 0) {
				byte[] empty = new byte[4];
				writeInt(empty, 0, 0);

				//create records
				int i = 0;
				while (i < 3) {
					recordStore.addRecord(empty, 0, empty.length); //gamesPlayed
					recordStore.addRecord(empty, 0, empty.length); //gamesWon
					recordStore.addRecord(empty, 0, empty.length); //maxWinStreak
					recordStore.addRecord(empty, 0, empty.length); //maxLoseStreak
					recordStore.addRecord(empty, 0, empty.length); //currentStreak
					recordStore.addRecord(empty, 0, empty.length); //lastResult
					i++;
				}
			}
			else 
				loadStats();
		}
		catch (RecordStoreException e) {}
	}

	private boolean openStore()
	{
		try {
			recordStore = RecordStore.openRecordStore("SpiderStats", true);
		}
		catch (RecordStoreException e) {}

		// Stats stay in memory only when the store cannot be opened.
		if (recordStore == null) //can't open or create record store, stats won't be saved
			return false;
		else
			return true;
	}

	private void loadStats()
	{
		if (recordStore == null) //do nothing if can't open/create record store
			return;

		try {
			RecordEnumeration enumeration =
				recordStore.enumerateRecords(null, null, false);

			//get all stats from RMS			
			for (int i=0; i<3; i++) {
				// Reads six records per variant in enumeration order, so it depends on the
				// enumeration returning them in the order the constructor added them.
				int recId = enumeration.nextRecordId();
				byte[] b = recordStore.getRecord(recId);
				gamesPlayed[i] = readInt(b, 0);

				recId = enumeration.nextRecordId();
				b = recordStore.getRecord(recId);
				gamesWon[i] = readInt(b, 0);

				recId = enumeration.nextRecordId();
				b = recordStore.getRecord(recId);
				maxWinStreak[i] = readInt(b, 0);

				recId = enumeration.nextRecordId();
				b = recordStore.getRecord(recId);
				maxLoseStreak[i] = readInt(b, 0);

				recId = enumeration.nextRecordId();
				b = recordStore.getRecord(recId);
				currentStreak[i] = readInt(b, 0);

				recId = enumeration.nextRecordId();
				b = recordStore.getRecord(recId);
				// Only the first byte of this record carries the value.
				lastResultWon[i] = b[0];
			}
		}
		catch (RecordStoreException e) {}
	}

	private void saveStats()
	{
		if (recordStore == null) //do nothing if can't open/create record store				
			return;

		byte[] b = new byte[4];

		try {
			RecordEnumeration enumeration =
				recordStore.enumerateRecords(null, null, false);

			//save all stats to RMS
			for (int i=0; i<3; i++) {
				int recId = enumeration.nextRecordId();
				writeInt(b, 0, gamesPlayed[i]);
				recordStore.setRecord(recId, b, 0, b.length);

				recId = enumeration.nextRecordId();
				writeInt(b, 0, gamesWon[i]);
				recordStore.setRecord(recId, b, 0, b.length);

				recId = enumeration.nextRecordId();
				writeInt(b, 0, maxWinStreak[i]);
				recordStore.setRecord(recId, b, 0, b.length);

				recId = enumeration.nextRecordId();
				writeInt(b, 0, maxLoseStreak[i]);
				recordStore.setRecord(recId, b, 0, b.length);

				recId = enumeration.nextRecordId();
				writeInt(b, 0, currentStreak[i]);
				recordStore.setRecord(recId, b, 0, b.length);

				recId = enumeration.nextRecordId();
				// Only b[0] changes; the other three bytes keep the previous write, and loadStats
				// reads only b[0].
				b[0] = lastResultWon[i];
				recordStore.setRecord(recId, b, 0, b.length);
			}
		}
		catch (RecordStoreException e) {}
	}

	public final void recordLoss(int variant)
	{
		//check whether the user skipped the previous unfinished game
		for (int i=0; i<3; i++)
		{
			//if so, update its losing streak stat
			if (lastResultWon[i] == 1)
			{
				// A pending game counts as a loss: a streak of 2 becomes -1, and -1 becomes -2.
				if (currentStreak[i] >= 0)
					currentStreak[i] = -1;
				else
					currentStreak[i]--;

				if ((-currentStreak[i]) > maxLoseStreak[i])
					maxLoseStreak[i] = -currentStreak[i];

				lastResultWon[i] = 0;
				saveStats();
			}
		}

		//now update the stats for the current game
		gamesPlayed[variant]++;
		lastResultWon[variant] = 1;
		saveStats();
	}

	public final void recordWin(int variant)
	{
		gamesWon[variant]++;

		//update winning streak
		if (currentStreak[variant] <= 0)
			currentStreak[variant] = 1;
		else
			currentStreak[variant]++;
		if (currentStreak[variant] > maxWinStreak[variant])
			maxWinStreak[variant] = currentStreak[variant]; 

		// Clearing the mark keeps the next recordLoss from counting this game as a loss.
		lastResultWon[variant] = 0;
		saveStats();
	}

	private static int readInt(byte[] b, int offset)
	{
		// Combines four bytes big-endian: 0,0,1,2 gives 258. A value of -1 stored as four 0xFF
		// bytes wraps back to -1.
		int ch1 = b[0] & 0xFF;
		int ch2 = b[1] & 0xFF;
		int ch3 = b[2] & 0xFF;
		int ch4 = b[3] & 0xFF;
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}

	private static void writeInt(byte[] b, int offset, int i)
	{
		// Writes big-endian into b[0..3]: 258 gives 0,0,1,2.
		b[0] = (byte)(i >>> 24);
		b[1] = (byte)(i >> 16);
		b[2] = (byte)(i >> 8);
		b[3] = (byte)i;
	}

	//called when the user enters the stats screen. 
	//resets the variant selection to the first variant
	public final void resetSelection(int variant)
	{
		selectedVariant = 0;
	}


	public final void paint(Graphics g)
	{
		//refresh stats data when showing the first variant
		if (selectedVariant == 0)
			loadStats();

		int statsFontHeight ;
		int lineSpace = 5;

		CardRenderer.fillBackground(g, 0x00CC00);

		g.setColor(0);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		int fontHeight = g.getFont().getHeight() ;

		//draw variant label
		String label = labels[selectedVariant] + " Stats";
		g.drawString(label, width/2, lineSpace, Graphics.TOP|Graphics.HCENTER);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		statsFontHeight = g.getFont().getHeight() ;

		// Space left after the title and six stat lines is split evenly above and below the block.
		int space = height - fontHeight - lineSpace - 6*statsFontHeight ;
		int y = fontHeight + lineSpace + space/2 ;

		//compute values to draw
		int loss = gamesPlayed[selectedVariant] - gamesWon[selectedVariant];

		int percentage;
		if (gamesPlayed[selectedVariant] > 0)
			percentage = (gamesWon[selectedVariant]*100)/gamesPlayed[selectedVariant];
		else
			percentage = 0;

		int streak = currentStreak[selectedVariant];
		String currentString;
		// Negative streaks count losses and positive ones count wins.
		if (streak < 0)
			currentString = "" + (-streak) + " losses";
		else if (streak > 0)
			currentString = "" + streak + " wins";
		else 
			currentString = "-";

		//now display the stats
		String stat = "Won : " + gamesWon[selectedVariant]; 
		g.drawString(stat, width/2, y, Graphics.TOP|Graphics.HCENTER);
		y += statsFontHeight;

		stat = "Lost : " + loss;
		g.drawString(stat, width/2, y, Graphics.TOP|Graphics.HCENTER);
		y += statsFontHeight;

		stat = "" + percentage + " %";
		g.drawString(stat, width/2, y, Graphics.TOP|Graphics.HCENTER);
		y += statsFontHeight;

g.drawString("Win Streak : " + maxWinStreak[selectedVariant], width/2, y, Graphics.TOP|Graphics.HCENTER);
		y += statsFontHeight;

		stat = "Lose Streak : " + maxLoseStreak[selectedVariant];
		g.drawString(stat, width/2, y, Graphics.TOP|Graphics.HCENTER);
		y += statsFontHeight;

		stat = "Current : " + currentString;
		g.drawString(stat, width/2, y, Graphics.TOP|Graphics.HCENTER);
	}

	//switch to the next variant
	public final void nextVariant(Canvas canvas)
	{
		selectedVariant++;
		// After the third variant the index wraps to 0 and the canvas returns to its main menu;
		// the canvas must be a SpiderCanvas.
		selectedVariant %= 3;

		//go back when all the variants' stats have been viewed
		if ((selectedVariant == 0) || (selectedVariant == 3))
			((SpiderCanvas)canvas).showMainMenu();

		canvas.repaint();
	}
}
