package progress.message.zclient;

import java.io.IOException;

import progress.message.client.EBrokerFailoverRedirected;
import progress.message.client.EBrokerRedirected;
import progress.message.client.EConnectionNotResumable;
import progress.message.client.EGeneralException;
import progress.message.client.EInterrupted;
import progress.message.client.ENetworkFailure;
import progress.message.client.ESecurityGeneralException;
import progress.message.client.EUserAlreadyConnected;
import progress.message.util.EAssertFailure;

/**
 * Connects a Connection to one of the hosts in a weighted table, retrying with a pause that grows
 * after each full scan. After a successful connect it rebuilds the table around the host it
 * reached.
 */
public class ReconnectHelper extends DebugObject
{
    private static final String SEPARATOR = ","; 	

    /**
     * Intervals are in milliseconds. A recovery connect starts at 1000 and adds 1000 per full scan
     * up to 5000. A normal connect starts at 0, and because growth stops once the interval reaches
     * 1000, it never pauses more than 1000 between tries.
     */
    private static final long INITIAL_RETRY_INTERVAL    = 1000;
    private static final long RETRY_INTERVAL_INCREMENT  = 1000;
    private static final long MAX_RETRY_INTERVAL_RECONNECT   = 5000;
    private static final long MAX_RETRY_INTERVAL_NORMAL = 1000;

    private Connection                  m_con               = null;
    private WeightedConnectionTable     m_table             = null;
    private String[]                    m_standbyUrls       = null;
    private String[]                    m_localUrls         = null;
    private String                      m_connectedUrl      = null;
    private IVetoableOnConnectListener  m_vetoable          = null;
    private IOnDisconnectListener       m_disconnectListener= null;

    private IOException m_ioe = null;
    
    private boolean m_preemptFTReconnect=false;
        
    public ReconnectHelper(Connection con)
    {
    	super("ReconnectHelper");
        m_con       = con;
        m_table     = new WeightedConnectionTable();
        m_standbyUrls   = new String[0];
        m_localUrls     = new String[0];
    }
    
    public void setVetoableOnConnectListener(IVetoableOnConnectListener vetoable)
    {
        m_vetoable = vetoable;
    }
    
    public IVetoableOnConnectListener getVetoableOnConnectListener()
    {
        return m_vetoable;
    }
    
    public void setOnDisconnectListener(IOnDisconnectListener disconnectListener)
    {
        m_disconnectListener = disconnectListener;
    }
    
    public IOnDisconnectListener getOnDisconnectListener()
    {
        return m_disconnectListener;
    }
    
    public void notifyConnectedChoice(String host)
    {
        reloadConnectTable(host);
    }
    
    public void reloadConnectTable()
    {
        reloadConnectTable(m_connectedUrl);
    }
    
    /**
     * Rebuilds the table from scratch: local URLs first, then standby URLs, then the connected
     * host. Null or empty URL arrays are skipped.
     */
    public void reloadConnectTable(String host)
    {
        m_table.clear();
        if (m_localUrls != null && m_localUrls.length > 0)
        {
            for (int i = 0; i < m_localUrls.length; i++)
                m_table.updateItem(m_localUrls[i], WeightedConnectionTable.RECONNECT_WEIGHT);
        }
        if (m_standbyUrls != null && m_standbyUrls.length > 0)
        {
            for (int i = 0; i < m_standbyUrls.length; i++)
                m_table.updateItem(m_standbyUrls[i], WeightedConnectionTable.STANDBY_RECONNECT_WEIGHT);
        }
        // The connected host is written last, so its CONNECTED_WEIGHT call is the final update for
        // that URL.
        WeightedItem wi = m_table.updateItem(host, WeightedConnectionTable.CONNECTED_WEIGHT);
        // A secondary weight of -1 marks the entry for the host currently connected.
        wi.setSecondaryWeight(-1);	// mark it  
    }
        
    /**
     * Also records the connected host that reloadConnectTable() falls back on. The arrays are kept
     * as given and may be null.
     */
    public void notifyRedundancyAssociation(String host, String[] local, String[] standby)
    {
        m_localUrls         = local;
        m_standbyUrls       = standby;
        m_connectedUrl      = host;
    }

    public void notifyRedundancyAssociation(String[] local, String[] standby)
    {
        m_localUrls         = local;
        m_standbyUrls       = standby;
    }
    
    public String[] getStandbyBrokerURLs()
    {
        return m_standbyUrls;
    }
    
    public String[] getLocalBrokerURLs()
    {
        return m_localUrls;
    }
    
    public void notifyInitialChoices(String host)
    {
        m_table.loadInitialItems(host, WeightedConnectionTable.INITIAL_WEIGHT);
    }
    
    public void notifyInitialChoices(String[] hosts)
    {
        m_table.loadInitialItems(hosts, WeightedConnectionTable.INITIAL_WEIGHT);
    }
    
    public void notifyInitialChoices(String[] hosts, int startHost)
    {
        m_table.loadInitialItems(hosts, startHost, WeightedConnectionTable.INITIAL_WEIGHT);
    }
    
    /**
     * Sets the flag and wakes any connect() sleeping between attempts. Nothing in this class
     * clears the flag, so every later recovery connect returns at once.
     */
    public void preemptFTReconnect() {
    	m_preemptFTReconnect=true;
    	synchronized (m_sleepMutex) {
    		m_sleepMutex.notifyAll();
    	}
    }
    

    /**
     * Connect host using the connect table, retrying with an expanding
     * time interval.
     */
    public boolean connect(boolean recovery)
      throws ESecurityGeneralException, EGeneralException 
    {
    	// Only recovery connects honour the preemption flag; an initial connect ignores it.
    	if (recovery && m_preemptFTReconnect) return returnFalseOrThrowException();
            
        // One full scan is counted as totalWeight attempts. The scan counter is reset to this
        // value each time it reaches zero.
        long totalWeight            = m_table.totalWeight();
        long triesPerIntervalRemaining = totalWeight;
       
        boolean fLoadBal           = m_con.isLoadBalancingEnabled();
        m_con.setFollowRedirect(true);
        m_ioe = null;
        boolean fullScanComplete = false;
        
        // An empty table is treated as a programming error, not as a connect failure.
        if (totalWeight == 0)
            throw new EAssertFailure("No host choices !");

        long timeToWorkWith         = recovery  ? m_con.getFailoverReconnectTimeout() : 
                                                  m_con.getInitialConnectTimeout();
        long retryInterval          = INITIAL_RETRY_INTERVAL;
        if (!recovery) retryInterval = 0;
        long maxRetryInterval       = MAX_RETRY_INTERVAL_NORMAL;
        if (recovery) maxRetryInterval = MAX_RETRY_INTERVAL_RECONNECT;
        
        WeightedItem current        = null;
        ContinuousWeightedItemIterator it = new ContinuousWeightedItemIterator(m_table);        
        // A timeout of zero or less means no deadline. Example: a timeout of 30000 makes endtime
        // now + 30000.
        long endtime                = timeToWorkWith <= 0 ? Long.MAX_VALUE : 
                                            System.currentTimeMillis() + timeToWorkWith;
        
        // A timeout of exactly -1 stops after one full scan. Other non-positive timeouts keep
        // retrying until success, a fatal exception or preemption.
        boolean singlepass          = timeToWorkWith == -1;
        boolean failedRedirect      = false;
        boolean retrySameBroker     = false;
        String host                 = null;
        long weight                 = -1;
        while (true)
        {
            // Load balancing is switched off before each recovery attempt, so the reconnect goes
            // to the host actually chosen.
            if (recovery) m_con.setEnableLoadBalancing(false);
            
            // After a failed redirect chase the previous host is retried, without advancing the
            // iterator.
            if (retrySameBroker)
                retrySameBroker = false;
            else
            {
                if (!it.hasNext()) throw new EAssertFailure("Continuous iterator has ended!");
                current = (WeightedItem)it.next();
                host = (String)current.getItem();
                weight = current.getWeight();
                // Zero-weight entries are skipped before the attempt counter is decremented, so
                // they do not count toward a scan.
                if (weight == 0)
                    continue;
            }
            
            if (DEBUG) debug("Trying:" + host + ", weight:" + weight + ", interval:" + retryInterval + "ms, recovery:" + recovery);
            
            // Security, already-connected, not-resumable and interrupt failures end connect() at
            // once. Network, general and I/O failures are kept in m_ioe for the final report, and
            // the loop moves on.
            try {
                boolean rc = connectAndChaseSingleFailoverRedirect(m_con, host, recovery); 
                if (rc)
                {
                    if (m_vetoable != null) m_vetoable.onConnect(recovery);
                    notifyConnectedChoice(host);
                    if (DEBUG) debug("Success!\n" + m_table.dump());
                    return true;
                }
            }
            catch (ESecurityGeneralException esge)  { throw esge; }
            catch (EBrokerRedirected ebr)
            { 
                // A redirect is chased only once per attempt, with load balancing off.
                m_con.setEnableLoadBalancing(false);
                boolean success = chaseRedirect(ebr, recovery);
                if (success)
                {
                    return true;
                }
                else
                {
                    // got it back AGAIN -- we are going to try it but not 
                    // until after the failure updating below
                    retrySameBroker = true;
                    m_con.setEnableLoadBalancing(false);
                }
            }
            catch (EUserAlreadyConnected euc) { throw euc; }
            catch (EConnectionNotResumable enr) { throw enr; }
            catch (ENetworkFailure enf) { m_ioe = enf; }
            catch (EInterrupted ei)      { throw ei; }
            catch (EGeneralException ege) { m_ioe = ege; }
            catch (IOException ioe)       { m_ioe = ioe; }

            try {
                triesPerIntervalRemaining--;
                if (!singlepass)
                {
                    // Once the deadline has passed and every host has been tried once, return
                    // without sleeping.
                    if (System.currentTimeMillis() > endtime && fullScanComplete)
                        return returnFalseOrThrowException(); 
                }
                            
                // preemptFTReconnect() can cut this pause short through m_sleepMutex.
                if (retryInterval > 0)
                    internalSleep(retryInterval);
        
                // after going through all hosts start the interval expanding linearly 
                if (triesPerIntervalRemaining == 0)
                {
                    // Example: in recovery with three hosts of weight 1, the pause is 1000 ms for
                    // the first three tries, then 2000 ms, and so on up to 5000 ms.
                    fullScanComplete = true;
                    if (retryInterval < maxRetryInterval)
                        retryInterval += RETRY_INTERVAL_INCREMENT;
                    triesPerIntervalRemaining = totalWeight;
                }
            }
            catch (InterruptedException ex) { throw new EInterrupted(); }
             
            // only do one pass
            if (singlepass && fullScanComplete)
                return returnFalseOrThrowException(); 
                
            // This deadline check does not wait for a full scan, so a short timeout can end before
            // every host has been tried.
            if (System.currentTimeMillis() > endtime) 
            	return returnFalseOrThrowException(); 
            
            // Preemption is also checked after each pause, so a woken sleeper stops here.
            if (recovery && m_preemptFTReconnect) return returnFalseOrThrowException(); 
        }
    }

    private Object m_sleepMutex = new Object();
    
    /**
     * wait() instead of sleep() lets preemptFTReconnect() wake this early.
     */
    private void internalSleep(long ms) throws InterruptedException {    	
    	synchronized (m_sleepMutex) { m_sleepMutex.wait(ms); }
    }
    
    /**
     * Returns false when the connection disables connect exceptions; otherwise it throws. With no
     * recorded failure it throws a generic ENetworkFailure (154). A recorded EGeneralException is
     * rethrown as is. Any other IOException is wrapped with its text (153).
     */
    private boolean returnFalseOrThrowException() throws EGeneralException {
        if (m_con.m_disableConnectException)
            return false;
        else
        {
            if (m_ioe == null)
                throw new ENetworkFailure(154, SessionConfig.CONNECT_EXCEPTION);
            else if (m_ioe instanceof EGeneralException)
                throw (EGeneralException)m_ioe;
            else
                throw new ENetworkFailure(153, m_ioe.toString());
        }
    }
    
    
    /**
     * Chases a broker redirect. The URL may be "premier,rest". General and I/O failures are
     * recorded in m_ioe and reported as false; only security exceptions propagate.
     */
    private boolean chaseRedirect(EBrokerRedirected ebr, 
                                  boolean recovery)
      throws ESecurityGeneralException
    {
        try {
            String urls = ebr.getNewBrokerURL();
            String premierChoice = urls;
            String redundantChoice = null;
            // The split is at the first comma only. Everything after it becomes one redundant URL,
            // even if it contains further commas.
            int separator = urls.indexOf(SEPARATOR);
            if (separator != -1) {
            	premierChoice = urls.substring(0, separator);
            	redundantChoice = urls.substring(separator+1);
            }
            
            // The premier URL becomes the connected host and the redundant URL the only local URL.
            // Standby becomes null, so the next table reload holds no standby entries.
            if (redundantChoice != null) 
            {
            	// replace the redundancy association
            	notifyRedundancyAssociation(premierChoice, 
            			                    new String[] {redundantChoice}, 
            			                    null);
            }

            if (DEBUG) debug("Chasing redirect to:" + premierChoice + ", recovery:" + recovery);

            boolean rc = connectAndChaseSingleFailoverRedirect(m_con, premierChoice, recovery);             
            if (rc)
            {
                if (m_vetoable != null) m_vetoable.onConnect(recovery);
                notifyConnectedChoice(premierChoice);
                if (DEBUG) debug("Success!\n" + m_table.dump());
            }
            return rc;
        }
        catch (ESecurityGeneralException esge) { throw esge; }
        catch (EGeneralException ege) { m_ioe = ege; return false; }
        catch (IOException ioe) { m_ioe = ioe; return false; }
    }
    
    /**
     * Follows at most one failover redirect. If the redirected attempt is redirected again, that
     * exception propagates to the caller.
     */
    public static boolean connectAndChaseSingleFailoverRedirect(Connection con, String host, boolean recovery) 
      throws EGeneralException
    {
        try {
            return con.connectWithRecoveryOpt(host, recovery);             
        }
        catch (EBrokerFailoverRedirected ebfr) {
            return con.connectWithRecoveryOpt(ebfr.getNewBrokerURL(), recovery);             
        }
    }
}
