package progress.message.net;

import java.io.IOException;
import java.security.Principal;

import progress.message.client.EInterrupted;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.resources.prMessageFormat;
import progress.message.util.EAssertFailure;
import progress.message.zclient.DebugThread;

/**
 * Runs the blocking socket creation on its own thread so the caller can stop waiting after the
 * timeout. One instance serves one openSocket call.
 */
class SocketConnectHelper extends DebugThread {

  // state vars set by this class
  private boolean          m_cancelled; // caller requested cancel
  private IOException      m_ex;        // socket creation exception
  private ProgressSocket   m_socket;    // socket created

  // thread state vars
  private Object m_resultSync = new Object();  // result sync
  private ProgressSocketFactory m_sf;         // socket factory
  private String           m_host;            // host
  private int              m_port;            // port
  private Principal        m_principal;       // principal
  private Object           m_props;           // props
  private IHttpProxyConfig m_httpProxyConfig; // http proxy config
  private long             m_timeout;         // connect timeout

  public SocketConnectHelper(ProgressSocketFactory sf, Principal principal,
    String host, int port, Object props, IHttpProxyConfig httpProxyConfig,
    long timeout)
  {
    super("SocketConnectHelper Thread: " + "host=" + host + "; port=" + port);
    m_sf         = sf;
    m_principal  = principal;
    m_host       = host;
    m_port       = port;
    m_props      = props;
    m_httpProxyConfig = httpProxyConfig;
    m_timeout    = timeout;
  }

  public ProgressSocket openSocket() throws IOException, ESocketConnectTimeout
  {
    // The socket to return; the m_socket field is reached through "this".
    ProgressSocket socket;
    
    start();
    
    // set up time stuff:
    long waitTime = m_timeout;
    long startTime = System.currentTimeMillis();
    long endTime = startTime + m_timeout;
    if (DEBUG) debug("openSocket; starting - timeout: " + m_timeout + "ms");
     
    // wait for the connect thread to create the socket or fail:
    synchronized (m_resultSync) {
      try { 
       // The loop covers spurious wakeups. Because it requires startTime < endTime, the wait
       // argument is always positive and never 0, which would mean wait forever. A negative
       // timeout skips waiting and reports a timeout.
       while((m_ex == null) && (this.m_socket == null) && (startTime < endTime))
       {
        m_resultSync.wait(endTime - startTime);
        // check if we have a result and if not compute wait time and
        // wait for the remainder of the time:
        startTime = System.currentTimeMillis();
       }

        // Has the socket been created yet?:
        if (this.m_socket == null) {
          // No. Either creation failed or it timed out:
          if (m_ex != null) throw m_ex;
   
          // Set under m_resultSync, so a socket that threadMain commits later is closed rather
          // than published.
          m_cancelled = true;
          this.interrupt();
          String msgf = prAccessor.getString("SocketConnectTimeout");
          Object obj[] = {m_host, Long.toString(m_timeout)};
          throw new ESocketConnectTimeout(prMessageFormat.format(msgf,obj));
        }
        socket = this.m_socket;
      } catch (InterruptedException ex) {
        // If a socket already arrived it is closed. An exception already reported is dropped.
        // Every path throws EInterrupted.
        if (this.m_socket == null && m_ex == null) {
          m_cancelled = true;
          this.interrupt();
        } else if (this.m_socket != null) {
          try {
            this.m_socket.close();
            this.m_socket = null;
          } catch (IOException ioe) {
            // i can't do anything about this
          }
        }
        throw new EInterrupted();
      }
  
      // return the socket
      return socket;
    }
  }

  @Override
  public void threadMain() throws Exception {
    String       name = getName();
    ProgressSocket  s = null;
    IOException    ex = null;
    long        start = System.currentTimeMillis();
    long         time = 0;

    try {
      // Log implicit callback:
      if (CALLBACK) {
        if (DEBUG)
          debug("DEBUG: IN SocketConnectHelper threadMain - " +
            "ERR_SOCKET_CONNECT_TIMEOUT CALLBACK for HOST=" + 
            m_host + " PORT=" + m_port);
        Object obj[] = {m_host, Integer.toString(m_port)};
        callback("SocketConnectHelper", 0, obj);
      }
      s = m_sf.createProgressSocket(m_principal, m_host, m_port, m_props, 
                                    m_httpProxyConfig);
    } catch (IOException ioe) {
      ex = ioe;
    } catch (Throwable te) {
      // Non-IO failures are wrapped so openSocket only has to rethrow an IOException.
      ex = new IOException("Unexpected exception while creating socket", te);
    } finally {
      time = System.currentTimeMillis() - start;
      synchronized (m_resultSync) {  // COMMIT: done creating socket;
        // The caller has already given up, so a late socket is closed and no notify is sent.
        if (m_cancelled) {
          if (s != null) try {s.close();} catch (Throwable t) {}  // ignore
        } else {
          // With neither a socket nor an exception, the waiting caller keeps waiting until the
          // timeout.
          if (s != null)       m_socket = s;
          else if (ex != null) m_ex = ex;
          else                 
            new EAssertFailure(name + " exiting; " +
              "no exception; socket not created").printStackTrace();
  
          m_resultSync.notifyAll();
        }
      }
    }
  } // end of threadMain()
  
} // end of class
