package progress.message.net;

import java.net.InetAddress;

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

    public static String getLocalHostName()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static boolean debugIPAddress()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static void showIPAddressDiagnostic(String text)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static void showCreatedSocketDiagnostic(String source, ProgressSocket socket)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
