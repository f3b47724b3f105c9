package progress.message.zclient.xonce;

/**
 * Decides which frames the client engine prints as they are sent and received, from a filter
 * spec of the form "type:X,ltype:Y;;;action:print" (type is matched against the frame type's name).
 */
public class MgramFilterSupport
{
    public static void changeFilters(String spec)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static boolean isPrinted(String frameTypeName)
    {
        return false;
    }
}
