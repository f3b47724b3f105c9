/*
 * Holds this package's message texts as key and text pairs; getContents hands the table to
 * ProgressResources, and prAccessor loads it by this class's name.
 */
package progress.message.client;

import progress.message.resources.ProgressResources;

public class prResources extends ProgressResources {
    private static final Object[][] CONTENTS = {
        { "MSG_BODY_WRITE_ONLY", "The message body is write-only" },
        { "MSG_BODY_READ_ONLY", "The message body is read-only" },
        { "INVALID_OBJECT_TYPE", "Invalid object type" },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
