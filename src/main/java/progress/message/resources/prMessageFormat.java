/*
 * Fills a pattern's {n} placeholders from args using java.text.MessageFormat.
 */
package progress.message.resources;

import java.text.MessageFormat;

public class prMessageFormat
{
    public static String format(String pattern, Object[] args)
    {
        return MessageFormat.format(pattern, args);
    }
}
