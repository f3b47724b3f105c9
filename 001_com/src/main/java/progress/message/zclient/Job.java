package progress.message.zclient;

/**
 * Work that waits for replies under a tracking number.
 */
public class Job
{
    public Job(long trackingNumber)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getTrackingNumber()
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
