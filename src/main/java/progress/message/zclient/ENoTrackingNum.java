package progress.message.zclient;

/**
 * The envelope carries no tracking number.
 */
public class ENoTrackingNum extends Exception
{
    public ENoTrackingNum()
    {
        super();
    }
}
