/*
 * Gives a connected socket's input and output streams, either directly or wrapped in buffers whose
 * sizes the caller passes.
 */
package progress.message.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connected socket's streams, plain or buffered.
 */
public interface ISocket
{
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * ProgressSocket uses only initialBufSize of these three sizes.
     */
    InputStream getInputStream(int maxBufSize, int minBufSize, int initialBufSize) throws IOException;

    OutputStream getOutputStream(int maxBufSize, int minBufSize, int initialBufSize) throws IOException;
}
