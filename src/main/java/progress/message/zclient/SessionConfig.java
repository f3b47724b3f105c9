/*
 * Holds the client's settings as static fields, most of them fixed when the class loads. Proxy,
 * tunneling and socket values come from system properties through intProperty, and the debug state
 * is parsed in the static block. The https proxy values wait for initHTTPSProxySetting. logMessage
 * and logln build lines that print checks with LogFilterSupport before writing them with a
 * timestamp.
 */
package progress.message.zclient;

import java.text.SimpleDateFormat;
import java.util.Date;

import progress.message.broker.LogFilterSupport;
import progress.message.util.DebugState;

/**
 * The client's settings, as public statics: log levels and logging, proxy settings read from
 * system properties, socket options, and the engine's buffer sizes and timeouts.
 */
public class SessionConfig
{
    public static final String RELEASE_NAME = Version.getReleaseName();

    public static final boolean USE_EVS_IO = true;
    public static final boolean USE_EVS_HTTP = true;
    public static final boolean DISABLE_NIO = false;

    public static final int INFO = 0;
    public static final int WARNING = 1;
    public static final int SEVERE = 2;
    private static final String[] LEVEL_NAMES = { "INFO", "WARNING", "SEVERE" };

    public static boolean DEBUG = false;
    public static boolean IN_BROKER = false;
    public static boolean BROKER_EXITING = false;

    public static final String CONNECT_EXCEPTION = "Could not connect to any of the broker URLs";

    public static String HTTP_PROXY_HOST = System.getProperty("http.proxyHost");
    /**
     * Read once at class load, so later property changes are not seen; an unset or unparsable port
     * falls back to 80.
     */
    public static int HTTP_PROXY_PORT = intProperty("http.proxyPort", 80);
    public static String HTTP_PROXY_USERNAME = System.getProperty("http.proxyUser");
    public static String HTTP_PROXY_PASSWORD = System.getProperty("http.proxyPassword");

    public static String TCP_TUNNELING_PROXY_HOST = System.getProperty("TUNNELING_PROXY_HOST");
    public static int TCP_TUNNELING_PROXY_PORT = intProperty("TUNNELING_PROXY_PORT", 80);
    public static String TCP_TUNNELING_PROXY_USERNAME = System.getProperty("TUNNELING_PROXY_USER");
    public static String TCP_TUNNELING_PROXY_PASSWORD = System.getProperty("TUNNELING_PROXY_PASSWORD");

    /**
     * Null and 0 until initHTTPSProxySetting runs, since these are not read at class load.
     */
    public static String HTTPS_PROXY_HOST;
    public static int HTTPS_PROXY_PORT;
    public static String HTTPS_PROXY_USERNAME;
    public static String HTTPS_PROXY_PASSWORD;
    private static boolean m_httpsProxyInitialized = false;

    public static final boolean TCP_NODELAY = true;
    /**
     * 0 when the property is unset or not a number.
     */
    public static int SOCKET_MAX_SEND_BUFFER_SIZE = intProperty("SOCKET_MAX_SEND_BUFFER_SIZE", 0);
    public static int SOCKET_MAX_RCV_BUFFER_SIZE = intProperty("SOCKET_MAX_RCV_BUFFER_SIZE", 0);

    /** Buffer sizes of the connection's streams. */
    public static int MAX_BUFFER_SIZE = 64 * 1024;
    /**
     * 1 KiB and 8 KiB, below the 64 KiB maximum above.
     */
    public static int MIN_BUFFER_SIZE = 1024;
    public static int INITIAL_BUFFER_SIZE = 8 * 1024;

    /** Milliseconds a socket connect may take (0: no limit). */
    public static long SOCKET_CONNECT_TIMEOUT = 0;
    /** Milliseconds a request waits for its reply. */
    public static long REQUEST_TIMEOUT = 30000;

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /**
     * Static initializers run in textual order, so this parse happens once per class load, after
     * the fields above are set.
     */
    static
    {
        DebugState.parse(System.getProperty("DEBUG_NAME"));
        DebugState.parseCallbacks(System.getProperty("DEBUG_CALLBACK"));
    }

    private static int intProperty(String name, int dflt)
    {
        try
        {
            String v = System.getProperty(name);
            // The value is trimmed before parsing, so " 8080 " gives 8080. A non-number throws
            // NumberFormatException, and a SecurityException from getProperty is also a
            // RuntimeException; both are caught below and give dflt.
            return v == null ? dflt : Integer.parseInt(v.trim());
        }
        catch (RuntimeException e)
        {
            return dflt;
        }
    }

    /**
     * Reads the https proxy settings once, on the first call.
     */
    public static synchronized void initHTTPSProxySetting()
    {
        if (m_httpsProxyInitialized)
            return;
        // Set before the reads, under the class lock, so every later call returns at once even if
        // the properties have changed since.
        m_httpsProxyInitialized = true;
        HTTPS_PROXY_HOST = System.getProperty("https.proxyHost");
        HTTPS_PROXY_PORT = intProperty("https.proxyPort", 443);
        HTTPS_PROXY_USERNAME = System.getProperty("https.proxyUser");
        HTTPS_PROXY_PASSWORD = System.getProperty("https.proxyPassword");
    }

    public static void logMessage(String msg, int level)
    {
        logMessage(msg, null, level);
    }

    public static void logMessage(String msg, Throwable t, int level)
    {
        // Levels outside 0 to 2 use their number as the name, so level 5 logs as "5: msg" and is
        // filtered under "5". Only SEVERE goes to System.err.
        String name = (level >= 0 && level < LEVEL_NAMES.length) ? LEVEL_NAMES[level] : String.valueOf(level);
        print(name, name + ": " + msg + (t == null ? "" : " " + t), level == SEVERE);
    }

    /**
     * Logs a line at the INFO level (debug output comes this way).
     */
    public static void logln(String msg)
    {
        // Filtered under INFO, like logMessage at INFO, but printed without the level prefix.
        print(LEVEL_NAMES[INFO], msg, false);
    }

    /**
     * Prints one timestamped line unless LogFilterSupport refuses the level.
     */
    private static void print(String levelName, String text, boolean toErr)
    {
        // The filter check comes first, so a refused line costs no date formatting.
        if (!LogFilterSupport.isLogged(levelName))
            return;
        (toErr ? System.err : System.out).println("[" + timestamp() + "] " + text);
    }

    private static String timestamp()
    {
        // SimpleDateFormat is not thread-safe, so each format call holds its lock.
        synchronized (TIME_FORMAT)
        {
            return TIME_FORMAT.format(new Date());
        }
    }
}
