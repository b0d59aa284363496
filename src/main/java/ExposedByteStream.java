import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream that exposes the internal buffer.
 */
public final class ExposedByteStream extends ByteArrayOutputStream {
    
    /**
     * Creates a new ExposedByteStream with the specified initial buffer size.
     * @param initialSize the initial capacity of the internal buffer
     */
    public ExposedByteStream(int initialSize) {
        super(initialSize);
    }
    
    /**
     * Returns a direct reference to the internal buffer.
     * The buffer may contain extra data beyond getCount().
     *
     * @return a direct reference to the internal byte buffer
     */
    public final byte[] getBuffer() {
        // This is the live array, not a copy. Growth replaces it, so fetch it after the last write
        // and read only the first getCount() bytes.
        return buf;
    }
    
    /**
     * Returns the number of valid bytes in the buffer.
     * @return the count of bytes written to the stream
     */
    public final int getCount() {
        return count;
    }
}
