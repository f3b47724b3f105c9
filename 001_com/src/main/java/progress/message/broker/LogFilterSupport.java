package progress.message.broker;

/**
 * Decides which SessionConfig log lines print, from a filter spec of the form
 * "type:X,ltype:Y;;;action:print" (ltype is matched against the level's name).
 */
public class LogFilterSupport
{
    public static void changeFilters(String spec)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static boolean isLogged(String levelName)
    {
        return true;
    }
}
