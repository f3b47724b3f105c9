/*
 * Username equality follows the exact, case-sensitive login and never matches a plain String, and
 * its hash equals the login String's hash.
 */
package progress.message.client;

import static org.junit.Assert.*;

import org.junit.Test;

public class UsernameTest {
    @Test
    public void equalByLoginWithTheLoginsHash() {
        Username a = new Username("Administrator");
        assertEquals(a, new Username("Administrator"));
        assertNotEquals(a, new Username("administrator"));
        assertNotEquals(a, "Administrator");
        assertEquals("Administrator".hashCode(), a.hashCode());
    }
}
