package progress.message.zclient;

/**
 * Work that waits for replies under a tracking number.
 */
public class Job
{
    private long m_trackingNumber;

    public Job(long trackingNumber)
    {
        m_trackingNumber = trackingNumber;
    }
}
