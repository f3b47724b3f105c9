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
 * All reconnect is centralized here.
 * You have the option of installing a IVetoableOnConnectListener to get notified when
 * a connection association is established. You can choose to veto that association choice.
 */
public class ReconnectHelper extends DebugObject {

  /**
   * Splits a redirect URL of the form "broker,redundant" at its first occurrence only.
   */
  private static final String SEPARATOR = ",";

  //
  // Default retry initialization time.
  // Retries have an interval between them that increments for each successive loop through
  // all choices. So choices should be chosen in priority order.
  //
  private static final long INITIAL_RETRY_INTERVAL             = 1000;  // 1 sec.
  /**
   * Each full pass over the table adds this to the pause between tries, up to the cap below. In
   * recovery the pause goes 1000, 2000, 3000, 4000, then 5000 ms.
   */
  private static final long RETRY_INTERVAL_INCREMENT           = 1000;  // 1 sec.
  private static final long MAX_RETRY_INTERVAL_RECONNECT       = 5000;  // 5 sec.
  /**
   * A non-recovery connect starts with no pause. After the first full pass it pauses 1000 ms and
   * stays there.
   */
  private static final long MAX_RETRY_INTERVAL_NORMAL          = 1000;  // 1 sec.
  
  private Connection m_con = null;

  private WeightedConnectionTable m_table = null;

  private String[] m_standbyUrls = null;
  private String[] m_localUrls = null;
  private String m_connectedUrl = null;

  private IVetoableOnConnectListener m_vetoable = null;
  private IOnDisconnectListener m_disconnectListener = null;

  /**
   * Tracks the last IOException to occur on the reconnect attempt
   * so we can return it to the calling function if necessary.
   */
  private IOException m_ioe = null;

  /**
   * Set by preemptFTReconnect. While it is true, a recovery connect returns through
   * returnFalseOrThrowException at its next check.
   */
  private boolean m_preemptFTReconnect = false;
  
  public ReconnectHelper(Connection con) {
    super("ReconnectHelper");
    m_con             = con;
    m_table           = new WeightedConnectionTable();
    // These start as empty arrays. reloadConnectTable also accepts null, which chaseRedirect
    // passes as the standby list.
    m_standbyUrls     = new String[0];
    m_localUrls       = new String[0];
  }

  public void setVetoableOnConnectListener(IVetoableOnConnectListener vetoable) {
    m_vetoable = vetoable;
  }

  public IVetoableOnConnectListener getVetoableOnConnectListener() {
    return m_vetoable;
  }

  public void setOnDisconnectListener(IOnDisconnectListener disconnectListener) {
    m_disconnectListener = disconnectListener;
  }

  public IOnDisconnectListener getOnDisconnectListener() {
    return m_disconnectListener;
  }
    
  public void notifyConnectedChoice(String host) {
    reloadConnectTable(host);
  }

  /**
   * This will reload the choice table, picking up new connection URLs
   * as a result of any connection association changes that have been
   * made.
   */
  public void reloadConnectTable() {
    reloadConnectTable(m_connectedUrl);
  }
    
  /**
   * This will reload the choice table, picking up new connection URLs
   * as a result of any connection association changes that have been
   * made.  This will set the connected url to 'host'.
   */
  public void reloadConnectTable(String host) {
    
    // The table is rebuilt from scratch, so weights and visit state from earlier passes are
    // dropped.
    m_table.clear();

    if (m_localUrls != null && m_localUrls.length > 0) {
      for (int i=0; i < m_localUrls.length; i++)
        m_table.updateItem(m_localUrls[i], 
                           WeightedConnectionTable.RECONNECT_WEIGHT);
    }

    if (m_standbyUrls != null && m_standbyUrls.length > 0) {
      for (int i=0; i < m_standbyUrls.length; i++)
        m_table.updateItem(m_standbyUrls[i], 
                           WeightedConnectionTable.STANDBY_RECONNECT_WEIGHT);
    }

    WeightedItem wi = m_table.updateItem(host, WeightedConnectionTable.CONNECTED_WEIGHT);
    
    // Don't want to ever return that we've visited this item.
    wi.setSecondaryWeight(-1);
  }
  
  /**
   * This is designed to notify the ReconnectHelper what that values of 
   * the 'local' and 'standby' arrays are.  It also specifies a host / port
   * combination to which the client is currently connected.  This should
   * generally only be used when a fault tolerance switch occurs on the local
   * or standby server(s).
   * @param host The URL to which the client is currently connected.
   * @param local The new values for the local connection association.
   * @param standby The new values for the standby connection association.
   */
  public void notifyRedundancyAssociation(String host, 
                                          String[] local, 
                                          String[] standby) {

    // The arrays are stored as given, not copied, and the table is not reloaded here. They take
    // effect at the next reloadConnectTable or successful connect.
    m_localUrls = local;
    m_standbyUrls = standby;
    m_connectedUrl = host;

  }
  
  /**
   * This is designed to notify the ReconnectHelper what that values of 
   * the 'local' and 'standby' arrays are.
   * @param local The new values for the local connection association.
   * @param standby The new values for the standby connection association.
   */
  public void notifyRedundancyAssociation(String[] local, 
                                          String[] standby) {
    m_localUrls = local;
    m_standbyUrls = standby;
  }

  public String[] getStandbyBrokerURLs() {
    return m_standbyUrls;
  }

  public String[] getLocalBrokerURLs() {
    return m_localUrls;
  }
  
  public void notifyInitialChoices(String host) {
    m_table.loadInitialItems(host, WeightedConnectionTable.INITIAL_WEIGHT);
  }

  public void notifyInitialChoices(String[] hosts) {
    m_table.loadInitialItems(hosts, WeightedConnectionTable.INITIAL_WEIGHT);
  }

  public void notifyInitialChoices(String[] hosts, int startHost) {
    m_table.loadInitialItems(hosts, startHost, WeightedConnectionTable.INITIAL_WEIGHT);
  }
  
  public void preemptFTReconnect() {
    m_preemptFTReconnect = true;
    // The notify wakes a connect loop waiting in internalSleep, so it sees the flag without
    // waiting out its retry interval.
    synchronized(m_sleepMutex) {
      m_sleepMutex.notify();
    }
  }

  /**
   * @param recovery whether this connect attempt is a recovery (reconnect) attempt.
   * @return true if a successful connect happened. False otherwise.
   */
  public boolean connect(boolean recovery) throws ESecurityGeneralException, EGeneralException {

    // A preempted recovery fails at once, before the table is consulted.
    if (recovery && m_preemptFTReconnect)
      return returnFalseOrThrowException();
    
    long totalWeight = m_table.totalWeight();
    // Counts down one per attempt. Reaching zero marks a full pass over the table, which grows the
    // retry interval and allows the first deadline check to fire.
    long triesPerIntervalRemaining = totalWeight;
    // A recovery or a redirect turns load balancing off for the attempts; a connect gives the
    // connection back this setting.
    boolean loadBalancing = m_con.isLoadBalancingEnabled();
    m_con.setFollowRedirect(true);
    m_ioe = null;
    boolean fullScanComplete = false;

    if (totalWeight == 0) throw new EAssertFailure("No host choices !");

    long timeToWorkWith = recovery ? m_con.getFailoverReconnectTimeout() : 
                                     m_con.getInitialConnectTimeout();
    long retryInterval  = recovery ? INITIAL_RETRY_INTERVAL : 0;
    long maxRetryInterval = recovery ? MAX_RETRY_INTERVAL_RECONNECT : 
                                       MAX_RETRY_INTERVAL_NORMAL;

    WeightedItem current = null;
    ContinuousWeightedItemIterator it = new ContinuousWeightedItemIterator(m_table);
    // A timeout of zero or less means no deadline. A timeout of exactly -1 also means giving up
    // after one full pass.
    long endtime = timeToWorkWith <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeToWorkWith;
    boolean singlepass = (timeToWorkWith == -1) ? true : false;
    boolean failedRedirect = false;

    boolean retrySameBroker = false;   // Set to true if we're already connected to a broker
                                       // through a redirect and disconnect, but want to try
                                       // that same broker again.
    String host = null;
    long weight = -1;
      
    while (true) {

      // When performing a recovery we do NOT want to perform load balancing because
      // we're supposed to be reconnecting artifical transport connections which have
      // been partitioned due to a network failure.  Doing load balancing would re-route
      // those connections to a different broker.
      if (recovery)
        m_con.setEnableLoadBalancing(false);

      // Reuses the host and weight from the attempt that was redirected, without advancing the
      // iterator.
      if (retrySameBroker) {
        retrySameBroker = false;
      } else {

        if (!it.hasNext()) throw new EAssertFailure("Continuous iterator has ended!");
      
        current = (WeightedItem) it.next();
        host = (String) current.getItem();
        weight = current.getWeight();
        // Zero-weight choices are skipped with no attempt and do not count against
        // triesPerIntervalRemaining.
        if (weight == 0) continue;
      }
      
      if (DEBUG) debug("Trying:" + host + ", weight:" + weight + ", interval:" + retryInterval + "ms, recovery:" + recovery);

      try {

        boolean rc = connectAndChaseSingleFailoverRedirect(m_con, host, recovery);

        if (rc) {
          // The listener runs before the table is reloaded with this host as the connected choice.
          if (m_vetoable != null) 
            m_vetoable.onConnect(recovery);
          notifyConnectedChoice(host);
          if (DEBUG) debug("Success!\n" + m_table.dump());
          m_con.setEnableLoadBalancing(loadBalancing);
          return true;
        }
      } catch (ESecurityGeneralException esge) {
        throw esge; // Security failures are fatal
      } catch (EBrokerRedirected ebr) {

        // Load balancing stays off for the redirect chase and for the retry of the same broker
        // that follows it.
        m_con.setEnableLoadBalancing(false);
        boolean success = chaseRedirect(ebr, recovery);
        if (success) {
          m_con.setEnableLoadBalancing(loadBalancing);
          return true;
        }

        // We want to retry the same broker again after the redirect
        // loop ends.  We can get a redirect on the ConnectionManager
        // level, where we should reload OUR listing, but leave
        // the connected host intact.  Reinitializing the connection
        // table will reorder the scan pattern and can lead to
        // issues during the initial disconnect / connect cycle at
        // load balance or HA association change time.
        retrySameBroker = true;

              m_con.setEnableLoadBalancing(false);

      } catch (EUserAlreadyConnected euc) {
        throw euc;
      } catch (EConnectionNotResumable enr) {
        throw enr;
      } catch (ENetworkFailure enf) {
        // Network and general failures are recorded and the loop moves on. The last one recorded
        // is what returnFalseOrThrowException reports.
        m_ioe = enf;
      } catch (EInterrupted ei) {
        throw ei;
      } catch (EGeneralException ege) {

        m_ioe = ege;
      } catch (IOException ioe) {

        m_ioe = ioe;
      }

      try {

        triesPerIntervalRemaining--;

        // Singlepass and timeout are mutually exclusive. By default we're singlepass == false
        if (!singlepass && (System.currentTimeMillis() > endtime) && fullScanComplete) {
          return returnFalseOrThrowException();
        }

        // When recovery is false, we sleep with a long of zero. If we execute
        // sleep(0), it will resume execution immediately, so no point in
        // actively invoking in that case.
        if (retryInterval > 0) internalSleep(retryInterval);
        
        // If we've hit the end of the 'round' for the priority of this
        // WeightedConnectionTable, the retry interval gets a boost and we reset
        // our current weight to the table total.
        if (triesPerIntervalRemaining == 0) {
          fullScanComplete = true;
          if (retryInterval < maxRetryInterval)
            retryInterval += RETRY_INTERVAL_INCREMENT;

          triesPerIntervalRemaining =  totalWeight;
        }

      } catch (InterruptedException ex) {
        // Object.wait clears the interrupt status when it throws, so the interruption is reported
        // only as EInterrupted.
        throw new EInterrupted();
      }
      
      if (singlepass && fullScanComplete) {
        return returnFalseOrThrowException();
      } else if (System.currentTimeMillis() > endtime) {
        return returnFalseOrThrowException();
      }

      if (recovery && m_preemptFTReconnect)
        return returnFalseOrThrowException();

    }

  }

  /**
   * Object we sleep on during our reconnect attempts.
   */
  private Object m_sleepMutex = new Object();

  /**
   * Since we're going to sleep on this object, we can preempt the sleep
   * attempt via a synch block and a notify to 'm_sleepMutex'.
   */
  private void internalSleep(long ms) throws InterruptedException {
    synchronized (m_sleepMutex) {
      // Returns after ms, on a notify from preemptFTReconnect, or spuriously. connect continues
      // the same way in all three cases.
      m_sleepMutex.wait(ms);
    }
  }

  private boolean returnFalseOrThrowException() throws EGeneralException {
    // With connect exceptions disabled, the caller sees only false and the recorded failure is not
    // reported.
    if (m_con.m_disableConnectException) {
      return false;
    } else {
      // With no failure recorded, for example a preempted recovery before any attempt, a generic
      // network failure is thrown.
      if (m_ioe == null)
        throw new ENetworkFailure(
              154,
              SessionConfig.CONNECT_EXCEPTION);
      
      // General exceptions are rethrown unchanged so their type reaches the caller. Other
      // IOExceptions are wrapped with their text.
      if (m_ioe instanceof EGeneralException)
        throw (EGeneralException) m_ioe;
      else
        throw new ENetworkFailure(
                153,
                m_ioe.toString());
    }
  }

  /**
   * Method takes a Broker URL of the form "Broker URL,Redundant URL",
   * records the redundant URL (if any) as the standby association and
   * attempts to connect to the Broker URL with the given recovery flag.
   * It is important to note that if notifyRedundancyAssociation()
   * has not been called to set the m_localUrls / m_standbyUrls values
   * to the appropriate values, that it is possible to connect to a
   * redundant URL never contacted by the Broker URL after failover
   * occurs.
   */
  private boolean chaseRedirect(EBrokerRedirected ebr, 
                                boolean recovery) throws ESecurityGeneralException{
    try {
      // Parse the connection URLs to determine if there
      // is a redundant URL included.
      String urls = ebr.getNewBrokerURL();
      String premierChoice = urls;
      String redundantChoice = null;

      // "a,b" gives premier "a" and redundant "b". "a,b,c" gives redundant "b,c".
      int separator = urls.indexOf(SEPARATOR);
      if (separator != -1) {
        // There is a secondary url.
        premierChoice = urls.substring(0, separator);
        redundantChoice = urls.substring(separator + 1);
      }

      // If we have a redundant URL, update our table
      // so that it reflects that URL.  If the redirected-to
      // host fails, but NOT the redundant-url host, we will
      // be able to connect to same, BUT we won't know how.
      if (redundantChoice != null)
        notifyRedundancyAssociation(premierChoice, new String[]{redundantChoice}, null);

      if (DEBUG) debug("Chasing redirect to:" + premierChoice + ", recovery:" + recovery);
   
      // The redirect target is tried once. If that fails, connect retries the broker that issued
      // the redirect.
      boolean rc = connectAndChaseSingleFailoverRedirect(m_con, premierChoice, recovery);
      
      if (rc) {
        if (m_vetoable != null)
          m_vetoable.onConnect(recovery);
        notifyConnectedChoice(premierChoice);
        if (DEBUG) debug("Success!\n" + m_table.dump());
      }
      
      return rc;
      
    } catch (ESecurityGeneralException esge) {
      throw esge; // Security failures are fatal
    } catch (EGeneralException ege) {
      // Failures are recorded instead of thrown, so connect can retry the original broker.
      m_ioe = ege;
      return false;
    } catch (IOException ioe) {
      m_ioe = ioe;
      return false;
    }
  }

  /**
   * Follows at most one failover redirect. An EBrokerFailoverRedirected from the second attempt
   * propagates to the caller.
   */
  public static boolean connectAndChaseSingleFailoverRedirect(Connection con, String host, boolean recovery) throws EGeneralException {
    try {
      return con.connectWithRecoveryOpt(host, recovery);
    } catch (EBrokerFailoverRedirected ebfr) {
      return con.connectWithRecoveryOpt(ebfr.getNewBrokerURL(), recovery);
    }
  }

}
