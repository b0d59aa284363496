/*
 * Wraps another input stream so that reads and skips stop after a fixed number of bytes, counting
 * everything consumed so callers can ask how far they got. Once the count reaches the limit, both
 * read methods report end of stream with -1 without touching the source.
 */
import java.io.IOException;
import java.io.InputStream;

final class LengthLimitedInputStream extends InputStream
{
    private final InputStream source;

    private int consumed;

    private final int length;

    public LengthLimitedInputStream(InputStream source, long length)
    {
        this.source = source;

        this.length = (int) length;
    }

    public final int read()
            throws IOException
    {
        if(consumed >= length)
        {
            return -1;
        }

        int read = source.read();

        consumed++;

        return read;
    }

    public final int read(byte[] b, int off, int len)
            throws IOException
    {
        if(consumed >= length)
        {
            return -1;
        }

        // A request that reaches or passes the limit is shortened; e.g. length 10, consumed 7 and
        // len 8 becomes a read of 3.
        if(consumed + len >= length)
        {
            len = length - consumed;
        }

        int read = source.read(b, off, len);

        consumed += read;

        return read;
    }

    public final long skip(long n)
            throws IOException
    {
        if(n + consumed > length)
        {
            n = length - consumed;
        }

        long skipped = source.skip(n);

        consumed += skipped;

        return skipped;
    }

    public final int getConsumed()
    {
        return consumed;
    }
}
