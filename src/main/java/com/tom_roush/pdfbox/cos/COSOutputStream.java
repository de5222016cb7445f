/*
 * Encodes written data through a chain of filters. Writes are staged in a scratch-file buffer, and
 * on close each filter is run over it, from the last in the list to the first. Each pass writes
 * into a fresh buffer, except the first filter, which writes straight into the wrapped stream.
 * With an empty filter list, writes pass directly through. Encoded output therefore appears only
 * at close.
 */
package com.tom_roush.pdfbox.cos;

import com.tom_roush.pdfbox.filter.Filter;
import com.tom_roush.pdfbox.io.RandomAccess;
import com.tom_roush.pdfbox.io.RandomAccessInputStream;
import com.tom_roush.pdfbox.io.RandomAccessOutputStream;
import com.tom_roush.pdfbox.io.ScratchFile;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stream filter which encodes the data being written a number of times.
 */
public final class COSOutputStream extends FilterOutputStream
{
    private final List<Filter> filters;
    private final COSDictionary parameters;
    private final ScratchFile scratchFile;
    /**
     * Holds the data still to be encoded; it is null when there are no filters or after close.
     * Each intermediate pass replaces it with the buffer that pass wrote.
     */
    private RandomAccess buffer;

    /**
     * Creates a new COSOutputStream.
     *
     * @param filters list of filters to be applied
     * @param parameters filter parameters/options
     * @param output target stream for the filtered output
     * @param scratchFile the scratch file to use for buffering
     * @throws IOException if an error happened creating the buffer
     */
    COSOutputStream(List<Filter> filters, COSDictionary parameters, OutputStream output,
            ScratchFile scratchFile) throws IOException
    {
        super(output);
        this.filters = filters;
        this.parameters = parameters;
        this.scratchFile = scratchFile;
        if (filters.isEmpty())
        {
            buffer = null;
        }
        else
        {
            buffer = scratchFile.createBuffer();
        }
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        // While filters are pending, bytes only accumulate in the buffer, so nothing reaches out
        // before close.
        if (buffer != null)
        {
            buffer.write(b);
        }
        else
        {
            super.write(b);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        if (buffer != null)
        {
            buffer.write(b, off, len);
        }
        else
        {
            // FilterOutputStream's version forwards these bytes one at a time through write(int),
            // which also lands on out.
            super.write(b, off, len);
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        if (buffer != null)
        {
            buffer.write(b);
        }
        else
        {
            super.write(b);
        }
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            if (buffer != null)
            {
                // Counting down applies the last filter first and filter 0 last. For example, with
                // [A, B], B encodes the raw bytes into a new buffer, then A encodes that buffer
                // into out. The index is passed to encode as i.
                for (int i = filters.size() - 1; i >= 0; --i)
                {
                    try (InputStream tmp = new RandomAccessInputStream(buffer))
                    {
                        if (i == 0)
                        {
                            // last filter
                            filters.get(i).encode(tmp, out, parameters, i);
                        }
                        else
                        {
                            RandomAccess newBuffer = scratchFile.createBuffer();
                            try
                            {
                                // The pipe is closed before the swap, so every encoded byte is in
                                // newBuffer before it becomes the next pass's input.
                                try (OutputStream pipe = new RandomAccessOutputStream(newBuffer))
                                {
                                    filters.get(i).encode(tmp, pipe, parameters, i);
                                }
                                RandomAccess oldBuffer = buffer;
                                buffer = newBuffer;
                                // Nulling newBuffer hands it over to buffer, so the finally block
                                // leaves it open. If encode throws, newBuffer is still set and is
                                // closed there.
                                newBuffer = null;
                                oldBuffer.close();
                            }
                            finally
                            {
                                if (newBuffer != null)
                                {
                                    newBuffer.close();
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // Whether or not encoding failed, the remaining buffer is released. The wrapped stream
            // is closed even if closing the buffer throws.
            try
            {
                if (buffer != null)
                {
                    buffer.close();
                }
                buffer = null;
            }
            finally
            {
                super.close();
            }
        }
    }

    /**
     * Nothing is forwarded to out here, even when there are no filters.
     */
    @Override
    public void flush() throws IOException
    {
        // flush is done on close
    }
}
