/*
 * Lists the cert package's message texts by key for ListResourceBundle lookup.
 */
package progress.message.security.cert;

import progress.message.resources.ProgressResources;

public class prResources extends ProgressResources {
    /**
     * STR141's text ends in ": " so a caller can append the name.
     */
    private static final Object[][] CONTENTS = {
        { "STR141", "Invalid distinguished name: " },
        { "STR142", "Invalid RDN selector" },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
