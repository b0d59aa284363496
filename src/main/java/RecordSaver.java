/*
 * Writes a URL, five strings and a byte payload to a record store on its own thread. Any failure
 * is kept for getError instead of being thrown.
 */
import javax.microedition.rms.RecordStore;

/**
 * Writes the record fields to a record store in a separate thread.
 */
final class RecordSaver extends Thread {
	private String storeName;
	private String url;
	String valueTwo;
	String valueThree;
	String valueFour;
	String valueFive;
	String valueSix;
	byte[] payload;
	private Exception error;
	
	public RecordSaver(String storeName, String url, String valueTwo, String valueThree, String valueFour, String valueFive, String valueSix, byte[] payload) {
		this.storeName = storeName;
		this.url = url;
		this.valueTwo = valueTwo;
		this.valueThree = valueThree;
		this.valueFour = valueFour;
		this.valueFive = valueFive;
		this.valueSix = valueSix;
		this.payload = payload;
	}
	
	public final void run() {
		RecordStore store;
		store = null;
		
		// A valueFour of "0" skips the write entirely, so no store is opened and getError stays
		// null.
		if ("0".equals(valueFour)) {
			return;
		}
		
		try {
			store = RecordStore.openRecordStore(storeName, true);
			Thread.yield();
			// The fields go to slots 1 to 7 in this fixed order, which readers must match.
			RecordStorage.write(store, 1, url);
			RecordStorage.write(store, 2, valueTwo);
			RecordStorage.write(store, 3, valueThree);
			RecordStorage.write(store, 4, valueFour);
			RecordStorage.write(store, 5, valueFive);
			RecordStorage.write(store, 6, valueSix);
			Thread.yield();
			RecordStorage.write(store, 7, payload);
			payload = null;
		} catch (Exception exception) {
			// The caller should check getError once the thread has finished, for example after
			// join.
			error = exception;
		} finally {
			AppController.closeStore(store);
		}
	}
	
	public final Exception getError() {
		return error;
	}
}
