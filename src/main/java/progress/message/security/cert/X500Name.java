/*
 * Parses a comma-separated distinguished-name string into seven attribute fields (common name,
 * unit, organization, locality, state, country, email) and renders them back as a string. The
 * constructor maps each recognised attribute keyword to one of the int codes and stores the value
 * through setRDN. getRDN reads a field by the same code, and toString joins the set fields in a
 * fixed order. Each field stays null until it is set.
 */
package progress.message.security.cert;

import java.util.StringTokenizer;

public class X500Name {

    private String country = null;
    private String state = null;
    private String locality = null;
    private String organization = null;
    private String organizationUnit = null;
    private String commonName = null;
    private String emailAddress = null;
        
    /**
     * These codes are shared by setRDN and getRDN, and any other int makes both methods throw.
     */
    public final static int CN = 1;
    public final static int OU = 2;
    public final static int O = 3;
    public final static int L = 4;
    public final static int S = 5;
    public final static int C = 6;
    public final static int E = 7;  
    
    /**
     * Create an X500Name from the given DN string
     * @param dn A string formated according to RFC 2253
     * @throws ECertificateException 
     */
    public X500Name(String dn) throws ECertificateException {
        try {
            // A very simplistic parse. It doesn't do any escaping;
            // unknown attribute names are ignored.
            StringTokenizer tok = new StringTokenizer(dn, ",");
            // The string is split at every comma, so a value that contains a comma is cut there.
            // If an attribute repeats, the later token overwrites the earlier one.
            while(tok.hasMoreElements()) {
                String rdn = tok.nextToken();
                int index;
                // A token without '=' is skipped silently and does not cause an error.
                if((index = rdn.indexOf("=")) == -1) {
                    continue;
                }
                // The token is split at the first '=' only, so "CN=a=b" gives oid "CN" and value
                // "a=b". Trimming turns " O=b" into oid "O" and value "b".
                String oid = rdn.substring(0, index).trim();
                String value = rdn.substring(index+1).trim();
                // Matching ignores case. Both S and ST map to S, both E and Email map to E, and an
                // unrecognised name is dropped.
                if("CN".equalsIgnoreCase(oid))
                    setRDN(CN, value);
                else if("OU".equalsIgnoreCase(oid))
                    setRDN(OU, value);
                else if("O".equalsIgnoreCase(oid))
                    setRDN(O, value);
                else if("L".equalsIgnoreCase(oid))
                    setRDN(L, value);
                else if("S".equalsIgnoreCase(oid) ||
                        "ST".equalsIgnoreCase(oid))
                    setRDN(S, value);
                else if("C".equalsIgnoreCase(oid))
                    setRDN(C, value);
                else if("E".equalsIgnoreCase(oid) ||
                                          "Email".equalsIgnoreCase(oid))
                    setRDN(E, value);
            }
        } catch(Exception e) {
            // Any exception from parsing is wrapped here, with its message appended to the
            // localized text. This includes the NullPointerException that StringTokenizer throws
            // for a null dn.
            String msg = prAccessor.getString(prAccessor.getString( "STR141" )); //$NON-NLS-1$
            ECertificateException ce = new ECertificateException( msg +  e.getMessage());
            ce.fillInStackTrace();
            throw ce;
        }
    }
    
    /**
     * Passing a null value clears the field, which then drops out of toString.
     */
    public final void setRDN(int oid, String value) throws ECertificateException {
        switch(oid) {
        case CN:
            commonName = value;
            break;
        case OU:
            organizationUnit = value;
            break;
        case O:
            organization = value;
            break;
        case L:
            locality = value;
            break;
        case S:
            state = value;
            break;
        case C:
            country = value;
            break;
        case E:
            emailAddress = value;
            break;
        default:
            String msg = prAccessor.getString(prAccessor.getString( "STR142" )); //$NON-NLS-1$
            throw new ECertificateException( msg );
        }        
    }

    /**
     * Returns null for an attribute that was never set.
     */
    public String getRDN(int oid) throws ECertificateException {
        String value = null;
        switch(oid) {
        case CN:
            value = commonName;
            break;
        case OU:
            value = organizationUnit;
            break;
        case O:
            value = organization;
            break;
        case L:
            value = locality;
            break;
        case S:
            value = state;
            break;
        case C:
            value = country;
            break;
        case E:
            value = emailAddress;
            break;
        default:
            String msg = prAccessor.getString(prAccessor.getString( "STR142" )); //$NON-NLS-1$
            throw new ECertificateException( msg );
        }
        return value;
    }
    
    private static String comma = ","; //$NON-NLS-1$
    
    /**
     * Fields are written in the order CN, E, O, OU, L, S, C, not in input order. The state is
     * always written as "S=", even if it was parsed from "ST". For example, CN=a plus C=b gives
     * "CN=a,C=b". When no field is set, this returns null rather than an empty string.
     */
    public String toString() {
        String ret = null;
        if (commonName != null) {
            // A null ret means nothing has been written yet, so the first field gets no leading
            // comma.
            ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
            ret += "CN=" + commonName; //$NON-NLS-1$
        }

    	if (emailAddress != null) {
			  ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
			  ret += "E=" + emailAddress; //$NON-NLS-1$
		  }
		
        if (organization != null) {
            ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
            ret += "O=" + organization; //$NON-NLS-1$
        }
        if (organizationUnit != null) {
            ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
            ret += "OU=" + organizationUnit; //$NON-NLS-1$
        }
        if (locality != null) {
            ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
            ret += "L=" + locality; //$NON-NLS-1$
        }
        if (state != null) {
            ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
            ret += "S=" + state; //$NON-NLS-1$
        }
        if (country != null) {
            ret = (ret != null ? ret + comma : ""); //$NON-NLS-1$
            ret += "C=" + country; //$NON-NLS-1$
        }
        return ret;
    }
}
