/*
 * Wraps an InputStream so skip() keeps going until the full count is skipped or the stream ends,
 * instead of returning after one short skip.
 */
package com.selverel.libs.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SkipFullyInputStream extends FilterInputStream
{
    public SkipFullyInputStream(InputStream in)
    {
        super(in);
    }

    @Override
    public final long skip(long toSkip) throws IOException
    {
        long skipped = 0L;
        while(skipped < toSkip)
        {
            long count = in.skip(toSkip - skipped);
            // A zero skip does not mean end of stream, so one byte is read to make progress or
            // detect the end.
            if (count == 0L)
            {
                int val = read();
                if (val < 0)
                    break;  //end of stream
                count = 1;  //count the byte our read() consumed
            }
            skipped += count;
        }
        return skipped;
    }
}
