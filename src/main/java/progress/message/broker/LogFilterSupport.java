package progress.message.broker;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Decides which SessionConfig log lines print, from a filter spec of the form
 * "type:X,ltype:Y;;;action:print": the ltype values are matched, ignoring case, against the
 * level's name. With no ltype in force every line prints; NOMATCH, a name no level has, prints
 * none.
 */
public class LogFilterSupport
{
    private static final String ACTIONS_SEPARATOR = ";;;";

    /** The ltype values in force, upper-cased; null while no filter is set. */
    private static volatile Set<String> s_levels;

    /**
     * Sets the filter from a spec; a null spec, or one without ltype, removes it.
     */
    public static void changeFilters(String spec)
    {
        s_levels = criterion(spec, "ltype");
    }

    public static boolean isLogged(String levelName)
    {
        return matches(s_levels, levelName, true);
    }

    /**
     * Whether a name passes a criterion's values as criterion returns them; whenUnset answers
     * for a null criterion.
     */
    public static boolean matches(Set<String> values, String name, boolean whenUnset)
    {
        if (values == null)
            return whenUnset;
        return values.contains(name.toUpperCase(Locale.ROOT));
    }

    /**
     * The upper-cased values of one criterion in a spec "key:value,key:value;;;action:print" (a
     * key may repeat; the action part after ";;;" is print, the only action there is); null when
     * the spec is null or names no value for the key.
     */
    public static Set<String> criterion(String spec, String key)
    {
        if (spec == null)
            return null;
        int sep = spec.indexOf(ACTIONS_SEPARATOR);
        Set<String> values = new HashSet<String>();
        StringTokenizer st = new StringTokenizer(sep == -1 ? spec : spec.substring(0, sep), ",");
        while (st.hasMoreTokens())
        {
            String element = st.nextToken();
            int colon = element.indexOf(':');
            if (colon != -1 && element.substring(0, colon).trim().equalsIgnoreCase(key))
                values.add(element.substring(colon + 1).trim().toUpperCase(Locale.ROOT));
        }
        return values.isEmpty() ? null : Collections.unmodifiableSet(values);
    }
}
