import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and writes the records of the signed-in user's store.
 */
final class RecordStorage {
	static final String USER_STORE = "HovrUser";
	
	/**
	 * Sets record id to the text, adding records until it exists.
	 */
	static void write(RecordStore store, int id, String value) throws Exception {
		write(store, id, value.getBytes("UTF-8"));
	}
	
	/**
	 * Sets record id to the bytes, adding records until it exists.
	 */
	static void write(RecordStore store, int id, byte[] value) throws RecordStoreException {
		// Ids run up from 1, so empty records are added first: writing id 4 into a new store adds
		// records 1 to 4, then sets 4.
		while (store.getNextRecordID() <= id) {
			store.addRecord(new byte[0], 0, 0);
		}
		
		store.setRecord(id, value, 0, value.length);
	}
	
	/**
	 * Gives back the signed-in user's name and two more values,
	 * or null when nobody signed in.
	 */
	static String[] readUserInfo() {
		RecordStore store = null;
		
		try {
			// Not created here: a missing store, or a missing record 2, 3 or 4, gives null.
			store = RecordStore.openRecordStore(USER_STORE, false);
			return new String[] { new String(store.getRecord(2), "UTF-8"),
				new String(store.getRecord(3), "UTF-8"), new String(store.getRecord(4), "UTF-8") };
		} catch (Exception e) {
			return null;
		} finally {
			AppController.closeStore(store);
		}
	}
}
