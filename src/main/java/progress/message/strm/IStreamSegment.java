package progress.message.strm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One version of the segment form of a segmented stream.
 */
public interface IStreamSegment {
    byte getVersion();

    void writeSegment(OutputStream out, byte[] b, int off, int len) throws IOException;

    /**
     * Reads the next segment and returns its bytes.
     */
    byte[] readSegment(InputStream in) throws IOException;
}
