package progress.message.zclient.xonce;

import java.util.Set;

import progress.message.broker.LogFilterSupport;

/**
 * Decides which frames the client engine prints as they are sent and received, from a filter
 * spec of the form "type:X,ltype:Y;;;action:print" (the form LogFilterSupport reads): the type
 * values are matched, ignoring case, against the frame type's name. Nothing is printed while
 * no type is in force.
 */
public class MgramFilterSupport
{
    /** The type values in force, upper-cased; null while no filter is set. */
    private static volatile Set<String> s_types;

    /**
     * Sets the filter from a spec; a null spec, or one without type, removes it.
     */
    public static void changeFilters(String spec)
    {
        s_types = LogFilterSupport.criterion(spec, "type");
    }

    public static boolean isPrinted(String frameTypeName)
    {
        return LogFilterSupport.matches(s_types, frameTypeName, false);
    }
}
