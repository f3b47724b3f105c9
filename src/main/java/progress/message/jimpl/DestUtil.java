/*
 * Splits a destination string at its first "::" into routing node and name; without a separator
 * the node is null and the whole string is the name.
 */
package progress.message.jimpl;

/**
 * A destination may name its routing node as node::name.
 */
public class DestUtil {
    private static final String ROUTING_SEPARATOR = "::";

    public static String getRoutingName(String dest) {
        int i = dest.indexOf(ROUTING_SEPARATOR);
        return i == -1 ? null : dest.substring(0, i);
    }

    public static String getDestinationName(String dest) {
        int i = dest.indexOf(ROUTING_SEPARATOR);
        // Only the first separator counts: "n1::a::b" gives node "n1" and name "a::b".
        return i == -1 ? dest : dest.substring(i + ROUTING_SEPARATOR.length());
    }
}
