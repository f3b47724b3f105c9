/*
 * Builds a SubjectLevel tree by hand and checks which subscribers a subject reaches. node walks a
 * dotted pattern one level at a time from m_root, looking up each child by the level's
 * match-vector code, its text and its kind, and it adds missing children when create is set.
 * subscribe hangs a Sub on the last node, and unsubscribe takes that node's values off and removes
 * it. match runs matchChildren from the root and returns the sorted names found. The cases cover
 * '*' and '#', two level texts with equal hash codes, removal that empties ancestors, and a global
 * Sub that collects subjects passing through a '#'.
 */
package progress.message.zclient;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class SubjectLevelTest
{
    /** A subscriber: a local match object, or a global one that takes each prefix match. */
    private static class Sub implements ISubjectMatchObject
    {
        private final String m_name;
        private final boolean m_global;

        Sub(String name)
        {
            this(name, false);
        }

        Sub(String name, boolean global)
        {
            m_name = name;
            m_global = global;
        }

        /**
         * A global Sub reports no local effect and instead adds itself from prefixMatch.
         */
        public boolean localEffect()
        {
            return !m_global;
        }

        public void prefixMatch(ISubject subject, SearchResults results)
        {
            // Only a global Sub adds itself, as a one-element Vector, under the subject passed in.
            if (m_global)
                results.addLocalObjects(subject, new Vector<Object>(Collections.singleton(this)));
        }

        public String toString()
        {
            // match compares these names, so each Sub's name is its pattern or a chosen label.
            return m_name;
        }
    }

    private final SubjectLevel m_root = new SubjectLevel(0, "");

    /** The pattern's node, created on the way when create is set (as the session's tree does). */
    private SubjectLevel node(String pattern, boolean create)
    {
        Subject s = new Subject(pattern);
        SubjectLevel node = m_root;
        // The walk ends early when a level is missing and create is false, so node returns null
        // for an unknown pattern.
        for (int i = 0; i < s.getMatchVector().length && node != null; i++)
        {
            String rep = s.extractSubjectLevel(i);
            // The kind follows the level's text: for "a.#.d" the levels are NORMAL, WILD, NORMAL.
            short kind = rep.equals("#") ? SubjectLevel.WILD : rep.equals("*") ? SubjectLevel.LIMITWILD : SubjectLevel.NORMAL;
            // Children are keyed by the level's code and also by its text and kind, so levels
            // whose codes collide are still told apart.
            SubjectLevel child = node.findExactChild(s.getMatchVector()[i], rep, kind);
            if (child == null && create)
            {
                child = new SubjectLevel(s.getMatchVector()[i], rep, kind);
                node.addSubLevel(child);
            }
            node = child;
        }
        return node;
    }

    private void subscribe(String pattern)
    {
        node(pattern, true).addValue(new Sub(pattern));
    }

    private void unsubscribe(String pattern)
    {
        SubjectLevel n = node(pattern, false);
        // The values are copied first, since removeValue changes the collection being walked.
        for (Object v : new ArrayList<Object>(n.getLocalValues()))
            n.removeValue((ISubjectMatchObject) v);
        // remove gets the last level's text; the tests expect emptied nodes above it to go as
        // well, down to a root with no children.
        n.remove(new Subject(pattern).extractSubjectLevel(new Subject(pattern).getMatchVector().length - 1));
    }

    private List<String> match(String subject)
    {
        SearchResults results = new SearchResults();
        m_root.matchChildren(new Subject(subject), 0, results);
        List<String> names = new ArrayList<String>();
        for (Object o : results.getResults())
            names.add(o.toString());
        // Sorting makes the result independent of the order in which the tree is walked.
        Collections.sort(names);
        return names;
    }

    @Test
    public void exactStarAndHash()
    {
        subscribe("a.b");
        subscribe("a.*");
        subscribe("a.#");
        subscribe("a.#.d");
        subscribe("*.b.c");
        Sub both = new Sub("both");
        node("a.b", false).addValue(both);
        node("a.*", false).addValue(both);
        // "both" sits on two nodes that match "a.b" yet is listed once.
        assertEquals("[a.#, a.*, a.b, both]", match("a.b").toString());
        // "a.*" misses "a.b.c" because '*' covers exactly one level, while "a.#" covers the two
        // here.
        assertEquals("[*.b.c, a.#]", match("a.b.c").toString());
        assertEquals("[a.#, a.#.d]", match("a.b.c.d").toString());
        // "a.#" needs at least one level after "a", so "a" alone matches nothing.
        assertEquals("[]", match("a").toString());
        assertEquals("[]", match("b.b").toString());
        assertEquals("[a.#, a.*, both]", match("a.d").toString());
    }

    @Test
    public void collidingLevelsStayApartAndRemovalCascades()
    {
        // "Aa" and "BB" share the String hash code 2112 (65*31+97 and 66*31+66), so these two
        // levels collide under x.
        assertEquals("Aa".hashCode(), new Subject("BB").getMatchVector()[0]);
        subscribe("x.Aa");
        subscribe("x.BB");
        subscribe("x.BB.c");
        assertEquals("[x.Aa]", match("x.Aa").toString());
        assertEquals("[x.BB]", match("x.BB").toString());
        // Removing x.Aa must not take x.BB or its child with it.
        unsubscribe("x.Aa");
        assertEquals("[]", match("x.Aa").toString());
        assertEquals("[x.BB]", match("x.BB").toString());
        assertEquals("[x.BB.c]", match("x.BB.c").toString());
        unsubscribe("x.BB.c");
        unsubscribe("x.BB");
        assertEquals("[]", match("x.BB").toString());
        // With all three patterns gone, the cascade has also removed x.
        assertFalse(m_root.hasChildren());
    }

    @Test
    public void wildcardsBelowAHash()
    {
        subscribe("a.#.*");
        // '#' takes one or more levels and '*' exactly one, so "a.#.*" needs at least two levels
        // after "a", and "a.b" fails.
        assertEquals("[a.#.*]", match("a.b.c").toString());
        assertEquals("[]", match("a.b").toString());
        // a global value at a '#' with children is offered the subjects that pass through it
        node("g.#", true).addValue(new Sub("g.# global", true));
        subscribe("g.#.z");
        // The global Sub at "g.#" adds itself through prefixMatch, while "g.#.z" matches on its
        // own.
        assertEquals("[g.# global, g.#.z]", match("g.b.z").toString());
    }

    @Test
    public void replacedAndPromotedCollisionsStillCascade()
    {
        // a node that replaces a chained collision leaves the chain when removed
        subscribe("x.Aa");
        subscribe("x.BB");
        SubjectLevel x = node("x", false);
        int code = new Subject("BB").getMatchVector()[0];
        x.findExactChild(code, "BB", SubjectLevel.NORMAL);
        // A second "BB" node with the same code is added under x, where "BB" already collides with
        // "Aa".
        SubjectLevel bb = new SubjectLevel(code, "BB");
        x.addSubLevel(bb);
        bb.remove("BB");
        unsubscribe("x.Aa");
        // The root is empty again only if removing bb and then x.Aa took x away with them.
        assertFalse(m_root.hasChildren());

        // the children of a collision promoted to chain head hang from the head
        subscribe("y.Aa");
        subscribe("y.BB.*");
        // Removing the head y.Aa leaves y.BB, which collided with it, at the head of the chain.
        unsubscribe("y.Aa");
        // The '*' child is still reached through the promoted head.
        assertEquals("[y.BB.*]", match("y.BB.q").toString());
        unsubscribe("y.BB.*");
        // Removing y.BB.* empties y.BB and then y in turn.
        assertFalse(m_root.hasChildren());
    }
}
