package progress.message.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

import progress.message.zclient.DebugObject;

/**
 * An InetAddress, with the diagnostics printed when debugging is on for ProgressInetAddress.
 */
public class ProgressInetAddress
{
    private InetAddress m_address;

    public ProgressInetAddress(InetAddress address)
    {
        m_address = address;
    }

    public InetAddress getInetAddress()
    {
        return m_address;
    }

    /**
     * The name of this host, or "localhost" when it cannot be looked up.
     */
    public static String getLocalHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }

    /**
     * Whether the debug settings of the moment are on for the name ProgressInetAddress.
     */
    public static boolean debugIPAddress()
    {
        return new DebugObject("ProgressInetAddress").getDebug();
    }

    public static void showIPAddressDiagnostic(String text)
    {
        new DebugObject("ProgressInetAddress").debug(text);
    }

    public static void showCreatedSocketDiagnostic(String source, ProgressSocket socket)
    {
        if (debugIPAddress() && socket != null)
            showIPAddressDiagnostic(source + " created socket " + socket.m_impl);
    }
}
