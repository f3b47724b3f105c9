package progress.message.zclient;

/**
 * Build and release identifiers of the client library.
 */
public final class Version {
	static final byte SESSION_VER = (byte) 32;
	static final short MAJOR_VERSION = (short) 10;
	static final byte MINOR_VERSION = (byte) 0;
	static final byte POINT_VERSION  = (byte) 1;
    static final int PATCH_ID = 0;
	static final int BUILD_NUMBER = 257;
	static final int REVISION_NUMBER = 7652;

	static String RELEASE_NAME = "10.0.1";

    static final int ABS_BROKER_DB_VERSION = 702000;
    
    // Keep around constants containing the absolute and relative
    // broker db versions for use in updating the message files.
    // To get absolute, combine the updater's absolute version constant
    // with the relative.
    static final int REL_BROKER_DB_VERSION = 0;

	public static void main(String[] args) {
		System.out.println("MAJOR_VERSION=" + MAJOR_VERSION);
		// Minor and point are printed joined by a dot, e.g. "MINOR_VERSION=0.1".
		System.out.println("MINOR_VERSION=" + MINOR_VERSION + "." + POINT_VERSION);
		System.out.println("BUILD_NUMBER=" + BUILD_NUMBER);
		System.out.println("REVISION=" + REVISION_NUMBER);
	}

	public static short getMajorVersion() {
		return MAJOR_VERSION;
	}

	/**
	 * The byte constants widen to short in these getters.
	 */
	public static short getMinorVersion() {
		return MINOR_VERSION; 
	}

	public static short getPointVersion() {
		return POINT_VERSION; 
	}

	public static int getPatchId() {
		return PATCH_ID; 
	}

	public static short getBuildNumber() {
		return BUILD_NUMBER; 
	}

	public static int getRevisionNumber() {
		return REVISION_NUMBER; 
	}

	public static String getReleaseName() {
	  return RELEASE_NAME;
	}
}
