package progress.message.resources;

import java.util.ListResourceBundle;

/**
 * Base of the product's text bundles; each package's prResources class lists its texts.
 */
public abstract class ProgressResources extends ListResourceBundle
{
    public String getTranString(String key)
    {
        return getString(key);
    }
}
