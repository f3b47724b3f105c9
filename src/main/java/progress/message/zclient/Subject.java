/*
 * Splits a subject at every dot into level strings and computes a SubjectUtil code for each. The
 * two arrays run in step, indexed by level.
 */
package progress.message.zclient;

import java.util.ArrayList;

/**
 * A dotted subject such as a.b.c; each level keeps its text and its code.
 */
public class Subject implements ISubject
{
    private String[] m_levels;
    private int[] m_codes;

    public Subject(String subject)
    {
        ArrayList<String> levels = new ArrayList<String>();
        int start = 0;
        int dot;
        // Empty levels are kept: "a..b" gives a, an empty level and b.
        while ((dot = subject.indexOf('.', start)) != -1)
        {
            levels.add(subject.substring(start, dot));
            start = dot + 1;
        }
        levels.add(subject.substring(start));
        m_levels = levels.toArray(new String[levels.size()]);
        m_codes = new int[m_levels.length];
        for (int i = 0; i < m_levels.length; i++)
            m_codes[i] = SubjectUtil.computeSCode(m_levels[i], 0, m_levels[i].length());
    }

    public int[] getMatchVector()
    {
        return m_codes;
    }

    public String extractSubjectLevel(int level)
    {
        return m_levels[level];
    }
}
