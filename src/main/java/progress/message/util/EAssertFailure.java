package progress.message.util;

/**
 * An internal rule was broken: a state the code never expects.
 */
public class EAssertFailure extends RuntimeException
{
    public EAssertFailure(String msg)
    {
        super(msg);
    }
}
