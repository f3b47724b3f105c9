package progress.message.zclient;

import progress.message.client.EGeneralException;

/**
 * A client connection to a broker.
 */
public class Connection extends BaseConnection
{
    boolean m_disableConnectException;

    public boolean isLoadBalancingEnabled()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setEnableLoadBalancing(boolean enable)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setFollowRedirect(boolean follow)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getInitialConnectTimeout()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getFailoverReconnectTimeout()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean connectWithRecoveryOpt(String url, boolean recovery) throws EGeneralException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Job getJob(long trackingNumber)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Job removeJob(long trackingNumber)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
