/*
 * Checks that a distinguished name string is split into attribute values that print in a fixed
 * order whatever the input order, that a repeated attribute keeps its last value, and that bad
 * selectors and a null name raise ECertificateException.
 */
package progress.message.security.cert;

import static org.junit.Assert.*;

import org.junit.Test;

public class X500NameTest {
    @Test
    public void parsesAndPrintsInFixedOrder() throws Exception {
        X500Name n = new X500Name("C=US, ST=Mass, L=Bedford, O=Acme, OU=Dev, CN=alice, E=a@acme.com");
        // The input runs C…E, but the output runs CN, E, O, OU, L, S, C, and ST is read back and
        // printed as S.
        assertEquals("CN=alice,E=a@acme.com,O=Acme,OU=Dev,L=Bedford,S=Mass,C=US", n.toString());
        assertEquals("Mass", n.getRDN(X500Name.S));
    }

    @Test
    public void repeatedAttributeKeepsLastAndUnknownIsDropped() throws Exception {
        X500Name n = new X500Name("CN=first,DC=example,CN=a=b,noequals");
        // The DC part and the part with no '=' are not kept, and CN=a=b splits only at its first
        // '=', so the value is a=b.
        assertEquals("a=b", n.getRDN(X500Name.CN));
        assertNull(n.getRDN(X500Name.O));
        assertEquals("CN=a=b", n.toString());
        n.setRDN(X500Name.CN, null);
        // Once the only value set is cleared, toString gives null rather than an empty string.
        assertNull(n.toString());
    }

    @Test
    public void badSelectorAndNullName() throws Exception {
        X500Name n = new X500Name("CN=x");
        assertEquals("Invalid RDN selector", assertThrows(ECertificateException.class, () -> n.setRDN(99, "v")).getMessage());
        String msg = assertThrows(ECertificateException.class, () -> new X500Name(null)).getMessage();
        assertTrue(msg, msg.startsWith("Invalid distinguished name: "));
    }
}
