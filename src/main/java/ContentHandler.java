import java.io.InputStream;
import java.util.Hashtable;

/**
 * Screen that shows an answer from the server.
 */
interface ContentHandler {
	/**
	 * contentLength is the number of bytes in holds.
	 */
	void load(Hashtable headers, String contentType, long contentLength, InputStream in);
}
