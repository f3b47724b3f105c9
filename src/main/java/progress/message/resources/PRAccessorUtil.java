package progress.message.resources;

import java.util.ResourceBundle;

/**
 * Helpers for loading ProgressResources bundles and looking up translated strings.
 * When a string is not found, the key itself is returned rather than a message.
 */
public class PRAccessorUtil {

    /**
     * @param baseName Name of the resource bundle or resource class.
     * @return The ProgressResources object, or null if none could be loaded.
     */
    public static ProgressResources getResource(String baseName)
    {
	Object bundle = null;

	// Try a resource bundle first.
	try 
	{
	    // Catching Throwable means a missing bundle, or any other error, falls back to
	    // instantiating a class of the same name.
	    bundle = ResourceBundle.getBundle(baseName);
	}
	// Otherwise try to instantiate the named class from the classpath.
	catch(Throwable e) 
	{
	    try 
	    {
		// If this also fails, bundle stays null and null is returned.
		bundle = Class.forName(baseName).newInstance();
	    }
	    catch(Exception f) 
	    {};
	}
	
	// A loaded object that is not a ProgressResources throws ClassCastException here.
	return (ProgressResources)bundle;
    }


    /**
     * Returns the translated message for the supplied key from the given bundle.
     * If the bundle is null or the lookup fails, the key is returned.
     */
    public static final String getString(String key, ProgressResources bundle) 
    {
	if(bundle == null) return key;

	try 
	{
	    return bundle.getTranString(key);
	}
	catch(Exception ex) 
	{
	    return key;
	}
    }
}
