/*
 * Keeps one snapshot of cumulative CPU usage per thread, keyed by thread id, with each entry
 * stamped at creation time. An entry from a newer snapshot is passed the same thread's entry from
 * an older snapshot through computeUsageInLastPeriod, which derives the usage and a scaled rate
 * for the interval between them. Until that call runs, the period values hold their sentinels.
 * Entries order by the scaled rate.
 */
package com.bradetec.sdf.threads;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ThreadCPUStats
{
    private Map<Long, StatEntry> m_stats;
    
    /**
     * Constructor
     */
    public ThreadCPUStats(int initialCapacity)
    {
        m_stats = new HashMap<Long, StatEntry>(initialCapacity);
    }
    
    /**
     * addStat
     * 
     * @param threadId
     * @param totalUsage
     */
    public void addStat(long threadId, long totalUsage)
    {
        // A second call for the same id replaces the earlier entry and its timestamp.
        m_stats.put(threadId, new StatEntry(threadId, totalUsage));
    }

    /**
     * getStat
     * 
     * @param threadId
     * @return StatEntry
     */
    public StatEntry getStat(long threadId)
    {
        return m_stats.get(threadId);
    }
    
    /**
     * getAllStats
     * 
     * @return Collection of all StatEntry objects
     */
    public Collection<StatEntry> getAllStats()
    {
        return m_stats.values();
    }
    
    public class StatEntry implements Comparable<StatEntry>
    {
        private long m_threadId;
        private long m_time;
        private long m_totalUsage;
        private long m_usageLastPeriod = -1;
        /**
         * Sentinel meaning "not computed"; getPercentInLastPeriod turns it into -100.0.
         */
        private long m_percentLastPeriod = -1000000;

        /**
         * Constructor
         * 
         */
        StatEntry(long threadId, long totalUsage)
        {
            m_time = System.currentTimeMillis();
            m_threadId = threadId;
            m_totalUsage = totalUsage;
        }

        /**
         * computeUsageInLastPeriod
         * 
         * @param oldStat
         */
        public void computeUsageInLastPeriod(StatEntry oldStat)
        {
            m_usageLastPeriod = m_totalUsage - oldStat.m_totalUsage;
            // Wall-clock milliseconds between the two snapshots' creation.
            long elapsedTime = m_time - oldStat.m_time;
            // four digits of precision
            m_percentLastPeriod  = elapsedTime <= 0 ?
                    0 :
                    (m_usageLastPeriod) / elapsedTime;
                    
            // fix bogus percentages (from system time set back for example)
            m_percentLastPeriod = m_percentLastPeriod < 0 ? 0 : m_percentLastPeriod;
        }
        
        /**
         * @return thread id
         */
        public long getThreadId()
        {
            return m_threadId;
        }
        
        /**
         * @return time
         */
        public long getTime()
        {
            return m_time;
        }
        
        /**
         * @return total usage
         */
        public long getTotalUsage()
        {
            return m_totalUsage;
        }
        
        /**
         * @return usage each period
         */
        public long getUsageInLastPeriod()
        {
            return m_usageLastPeriod;
        }
        
        /**
         * getPercentInLastPeriod
         * 
         * @return float percentage
         */
        public float getPercentInLastPeriod()
        {
            return (float)m_percentLastPeriod / 10000;
        }
        
        /**
         * compareTo the other stat entry by percent in period
         */
        public int compareTo(StatEntry compareStat)
        {
            // Compares the raw scaled values, so an ascending sort puts entries still holding the
            // -1000000 sentinel first.
            if (m_percentLastPeriod == compareStat.m_percentLastPeriod)
            {
                return 0;
            }
            else if (m_percentLastPeriod > compareStat.m_percentLastPeriod)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }
}
