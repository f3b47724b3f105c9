package progress.message.client;

import java.security.Principal;

import progress.message.zclient.SubjectUtil;

/**
 * This is the implementation of a security principal. An
 * object of this class holds the username of the connecting
 * client.
 */

public class Username implements Principal {
    /**
     * Login name of the client.
     */
    private String m_login;

    /**
     * Create Username object
     * 
     * @param userName to assign
     */
    public Username(String userName) {
        m_login = userName;
    }

    /**
     * Compare this object with another Username by login name.
     * 
     * @return true if the other object is a Username with the same login name
     * 
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Username) {
            Username u = (Username) o;
            // getName is final, so subclasses cannot change this comparison. A null login on the
            // other object throws NullPointerException.
            if (u.getName().equals(m_login)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Translate this object into String for displays.
     * 
     * @return string containing login name
     * 
     */

    @Override
    public String toString() {
        return m_login;
    }

    /**
     * Compute hash code of this object.
     * 
     * @return integer hash code
     */
    @Override
    public int hashCode() {
        // Hashes the whole login, offset 0 to its length. A null login throws
        // NullPointerException.
        return SubjectUtil.computeSCode(m_login, 0, m_login.length());
    }

    /**
     * Get login name back.
     * 
     * @return String containing login name.
     */

    @Override
    public final String getName() {
        return m_login;
    }

    /**
     * Set the name of this username
     * 
     * @param userName to assign.
     */

    protected final void setName(String userName) {
        // equals and hashCode depend on the name, so renaming a Username already held in a hashed
        // collection strands it there.
        m_login = userName;
    }
}
