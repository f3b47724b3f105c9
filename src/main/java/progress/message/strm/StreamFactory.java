package progress.message.strm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import progress.message.net.ISocket;
import progress.message.strm.util.BufferedStrmInputStream;
import progress.message.strm.util.BufferedStrmOutputStream;
import progress.message.strm.v1.StreamSegment;
import progress.message.util.EAssertFailure;

/**
 * Creates socket streams that can later be switched to segmented version 1 or to plain version 0.
 */
public class StreamFactory {

    /**
     * Get the stream for a socket that a listener should use.
     *
     * @param socket - the socket to get the streams from
     * @param maxBufSize   - the max allowable buffer size to use
     * @param minBufSize   - the min allowable buffer size to use
     * @param initialBufSize   - the initial buffer size to use
     * @param configureForSegments -
     *                    if true, configure the stream to be able to have either
     *                    a segmented stream or an unsegmented stream set upon
     *                    it later
     * @return InputStream
     * @throws IOException
     */
    public static InputStream getListenerInputStream( ISocket socket, int maxBufSize, int minBufSize, int initialBufSize,
        boolean configureForSegments ) throws IOException {

        // Without segments the socket's own sized stream is used directly. With segments the raw
        // stream is wrapped, sized by maxBufSize only, so either conversion can be applied later.
        if ( !configureForSegments ) {
            return socket.getInputStream( maxBufSize, minBufSize, initialBufSize );
        }

        return new BufferedStrmInputStream( socket.getInputStream(), maxBufSize );
    }

    /**
     * Get the stream for a sender to use.
     *
     * @param socket - the socket to get the streams from
     * @param maxBufSize   - the max allowable buffer size to use
     * @param minBufSize   - the min allowable buffer size to use
     * @param initialBufSize   - the initial buffer size to use
     * @param configureForSegments -
     *                    if true, configure the stream to be able to have either
     *                    a segmented stream or an unsegmented stream set upon
     *                    it later
     * @return OutputStream
     * @throws IOException
     */
    public static OutputStream getSenderOutputStream( ISocket socket, int maxBufSize, int minBufSize, int initialBufSize,
            boolean configureForSegments ) throws IOException {

        // Same rule as the listener side: the wrapper uses maxBufSize and ignores the min and
        // initial sizes.
        if ( !configureForSegments ) {
            return socket.getOutputStream( maxBufSize, minBufSize, initialBufSize );
        }

        return new BufferedStrmOutputStream( socket.getOutputStream(), maxBufSize );
    }

    /**
     * Turn on segmented stream for the specified input stream.
     * For version 1 the stream argument must have been returned from
     * getListenerInputStream(), with configureForSegments true.
     * @param is - the stream to turn on segmented stream for
     * @param streamVersion - the version of the stream to set up
     * @param streamFlags - the flags for the stream to set up
     * @param socket The socket the stream is attached to
     * @param maxBufSize used when converting to an unsegmented stream
     * @param minBufSize used when converting to an unsegmented stream
     * @param initialBufSize used when converting to an unsegmented stream
     * @throws IOException
     * @return InputStream
     */
    public static InputStream setupSegmentedStream( InputStream is, byte streamVersion, byte streamFlags,
            ISocket socket, int maxBufSize, int minBufSize, int initialBufSize )
            throws IOException {

        // For version 0 only a not-yet-segmented wrapper is converted, and the conversion may
        // return a different stream. Callers must use the returned stream rather than the
        // argument.
        if (streamVersion == 0 ) {
            if (is instanceof BufferedStrmInputStream) {
                BufferedStrmInputStream bis = (BufferedStrmInputStream) is;
                byte bisVersion = bis.getStreamVersion();
                if (bisVersion == 0 ) {
                    return bis.convertToUnsegmentedStream( socket, maxBufSize, minBufSize, initialBufSize );
                }
                else {
                    throw new EAssertFailure(
                        "Can't convert Stream to version 0; stream version= " + bisVersion);
                }
            }
            else { // other streams are returned unchanged
                return is;
            }
        }
        else if ( streamVersion == 1 ) {
            // Version 1 needs the wrapper from getListenerInputStream. A stream already at version
            // 1 is returned unchanged, so repeating the call is harmless.
            if (!(is instanceof BufferedStrmInputStream))
                throw new EAssertFailure( "Can't convert " +
                    is.getClass().getName() + " to SegmentedStream ");

            BufferedStrmInputStream bis = (BufferedStrmInputStream)is;
            byte bisVersion = bis.getStreamVersion();
            if (bisVersion == 1 )
                return is;          // already set up
            else if (bisVersion != 0 )
                throw new EAssertFailure(
                "Can't convert Stream to version 1; stream version= " + bisVersion);

            IStreamSegment segi = new StreamSegment(streamFlags);
            int crctype = StrmCommon.getCRCType( streamFlags );
            // This check runs before the conversion, so a refused CRC type leaves the stream
            // unsegmented.
            if (crctype == 2 )
                throw new EAssertFailure("Unsupported crctype " + crctype);
            // The conversion happens in place, so the same object is returned.
            bis.convertToSegmentedStream( segi );
            return is;
        }
        else {
            // Every version other than 0 and 1 ends here, including negative byte values.
            throw new EAssertFailure("Unsupported version " + streamVersion);
        }
    }

    /**
     * Turn on segmented stream for the specified output stream.
     * For version 1 the stream argument must have been returned from
     * getSenderOutputStream(), with configureForSegments true.
     * @param os - the stream to turn on segmented stream for. must be a BufferedStrmOutputStream for version 1.
     * @param streamVersion - the version of the stream to set up
     * @param streamFlags - the flags for the stream to set up
     * @param socket The socket the stream is attached to
     * @param maxBufSize used when converting to an unsegmented stream
     * @param minBufSize used when converting to an unsegmented stream
     * @param initialBufSize used when converting to an unsegmented stream
     * @throws IOException
     */
    public static OutputStream setupSegmentedStream( OutputStream os, byte streamVersion, byte streamFlags, 
        ISocket socket, int maxBufSize, int minBufSize, int initialBufSize ) throws IOException {

        // Mirrors the input-side rules. A version 0 conversion may replace the stream, so the
        // caller must keep the returned one.
        if ( streamVersion == 0 ) {
            if ( os instanceof BufferedStrmOutputStream ) {
                BufferedStrmOutputStream bos = ( BufferedStrmOutputStream ) os;
                byte bosVersion = bos.getStreamVersion();
                if ( bosVersion == 0 ) {
                    return bos.convertToUnsegmentedStream( socket, maxBufSize, minBufSize, initialBufSize );
                }
                else {
                    throw new EAssertFailure( "Can't convert Stream to version 0; stream version= " + bosVersion );
                }
            }
            else { // other streams are returned unchanged
                return os;
            }
        }
        else if ( streamVersion == 1 ) {
            // Version 1 needs the wrapper from getSenderOutputStream. A stream already at version
            // 1 is returned as it is.
            if (!( os instanceof BufferedStrmOutputStream) )
                throw new EAssertFailure( "Can't convert " + os.getClass().getName() + " to SegmentedStream ");

            BufferedStrmOutputStream bos = (BufferedStrmOutputStream) os;
            byte bosVersion = bos.getStreamVersion();
            if (bosVersion == 1)
                return os;           // already set up
            else if (bosVersion != 0 )
                throw new EAssertFailure(
                "Can't convert Stream to version 1; stream version= " + bosVersion);

            IStreamSegment sego = new StreamSegment(streamFlags);
            int crctype = StrmCommon.getCRCType( streamFlags );
            // Refused before convertToSegmentedStream, so the stream stays unsegmented.
            if (crctype == 2 )
                throw new EAssertFailure("Unsupported crctype " + crctype);
            bos.convertToSegmentedStream( sego );
            return os;
        }
        else {
            throw new EAssertFailure("Unsupported version " + streamVersion);
        }
    }

    /**
     * Is the specified version and flags combination supported?
     * @param streamVersion - the version of the stream
     * @param streamFlags - the flags for the stream 
     * @return boolean
     */
    public static boolean supportsStream(  byte streamVersion, byte streamFlags ) {
        if ( streamVersion > 1 ) {
            return false;
        }
        // Only CRC types 0 and 1 count as supported. For example, version 1 with CRC type 2
        // returns false, and setupSegmentedStream also refuses that type.
        int crctype = StrmCommon.getCRCType( streamFlags );
        if ( crctype != 0 && crctype != 1 )
            return false;
        return true;
    }
}
