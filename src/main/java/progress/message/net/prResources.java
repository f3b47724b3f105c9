/*
 * Lists the net package's message texts by key for ListResourceBundle lookup.
 */
package progress.message.net;

import progress.message.resources.ProgressResources;

public class prResources extends ProgressResources
{
    /**
     * Texts ending in ": " get a name appended, and {0} and {1} are MessageFormat arguments.
     */
    private static final Object[][] CONTENTS = {
        { "STR006", "Unknown socket type: " },
        { "STR007", "Unknown socket factory type: " },
        { "STR008", "Cannot create socket factory: " },
        { "SocketConnectTimeout", "Connection to {0} was not made within {1} milliseconds" },
    };

    protected Object[][] getContents()
    {
        return CONTENTS;
    }
}
