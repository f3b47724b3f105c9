/*
 * Maps socket type names to one of four type codes and builds one factory per code on first
 * request, by loading a class chosen from that code and the session switches, then caching it in a
 * static array. Callers get a factory through getFactory, then open client sockets with the timed
 * createProgressSocket or server sockets with the address-wrapping createProgressServerSocket.
 * Subclasses supply the untimed creation methods. A nonzero timeout runs the untimed client
 * creation on a SocketConnectHelper thread, which throws ESocketConnectTimeout when neither a
 * socket nor a failure arrives in time.
 */
package progress.message.net;

import java.io.IOException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.zclient.SessionConfig;

public abstract class ProgressSocketFactory {  
  // guards lazy creation of the factories
  private static Object s_mutex = new Object();
  /**
   * Cleared by the static block if either class fails to load, which steers TCP away from the
   * channel factory.
   */
  private static boolean m_nioAvailable = true;

  static {
	    try {
	      // verify that nio is available
		  Class.forName("java.nio.channels.SocketChannel");
		  // and if so, that we can load our own nio impl.
		  Class.forName("progress.message.net.tcp.channel.ProgressTcpChannelFactory");
	    } catch (Throwable thr) {
	      m_nioAvailable = false;
	    }
  }

  /**
   * These codes also index s_socketFactoryList, so they must stay within 0..3.
   */
  public static final int TCP   = 0;
  public static final int SSL   = 1;
  public static final int HTTP  = 2;
  public static final int HTTPS = 3;

  /**
   * Matching ignores case, and "ssl.iaik" gives the same code as "ssl", so both share one cached
   * factory. Any other name, null included, throws.
   */
  public static int getType(String socketType) throws ESocketConfigException {
    if      ("tcp"  .equalsIgnoreCase(socketType)) return TCP;
    else if ("ssl"  .equalsIgnoreCase(socketType)) return SSL;
    else if ("ssl.iaik"  .equalsIgnoreCase(socketType)) return SSL;
    else if ("http" .equalsIgnoreCase(socketType)) return HTTP;
    else if ("https".equalsIgnoreCase(socketType)) return HTTPS;
    else throw new ESocketConfigException (
                  prAccessor.getString("STR006") + socketType);
  }
  
  private static ProgressSocketFactory s_socketFactoryList[] = new ProgressSocketFactory[4];
  
  /**
   * socketType must be within 0..3, because it indexes the array before getFactoryImpl's default
   * case can reject it.
   */
  public static ProgressSocketFactory getFactory(int socketType) throws ESocketConfigException {
		if (s_socketFactoryList[socketType] == null) {
			// The second null check under the lock stops two racing threads from both building a
			// factory, so only the first one stores its instance.
			synchronized(s_mutex) {
				if (s_socketFactoryList[socketType] == null) {
					s_socketFactoryList[socketType] = getFactoryImpl(socketType);
				}
			}
		}
		return s_socketFactoryList[socketType];
	}
  
  private static ProgressSocketFactory getFactoryImpl (int socketType) throws ESocketConfigException {
    String className = "progress.message.net.";  // root package name
    ProgressSocketFactory factoryImpl = null;
	  
    switch (socketType) {
      // The EVS switch wins first. Next comes the channel factory, but only if nio loaded and is
      // not disabled. Otherwise the plain socket factory is used.
      case TCP   : if (SessionConfig.USE_EVS_IO)
                     className += "tcp.evs.ProgressEvsTcpSocketFactory";
                   else if (m_nioAvailable && !SessionConfig.DISABLE_NIO)
                     className += "tcp.channel.ProgressTcpChannelFactory";
                   else
                     className += "tcp.ProgressTcpSocketFactory";
                   break;
      case SSL   : className += "ssl.ProgressSslSocketFactory";
                   break;
      case HTTP  : if (SessionConfig.USE_EVS_HTTP)
                     className += "http.evs.ProgressEvsHTTPSocketFactory";
                   else
                     className += "http.ProgressHttpSocketFactory";
                   break;
      case HTTPS : className += "https.ProgressHttpsSocketFactory";
                   break;
      default    : throw new ESocketConfigException (
                     prAccessor.getString("STR007") + socketType);
    }

    // Any load or instantiation failure is reported as ESocketConfigException, including a class
    // that is not a ProgressSocketFactory. Nothing is cached in that case, since getFactory stores
    // only a returned instance.
    try {
      Class socketFactoryClass = Class.forName (className);
      factoryImpl = (ProgressSocketFactory) socketFactoryClass.newInstance();
    }
    catch (Throwable e) {
      e.printStackTrace();
      throw new ESocketConfigException (prAccessor.getString("STR008") + e);
    }

    return factoryImpl;
  }


  public ProgressSocket createProgressSocket (Principal principal,
    String host, int port, Object props, IHttpProxyConfig pConfig,
    long timeout) throws IOException {
    ProgressSocket socket = null;
    // A zero timeout connects on the calling thread. Any other value hands the connect to a helper
    // thread, and this thread waits up to timeout milliseconds for it.
    if (timeout == 0) {
      socket =
        createProgressSocket (principal, host, port, props, pConfig);
    } else {
      SocketConnectHelper sch =
        new SocketConnectHelper (this, principal, host, port, props, pConfig,
          timeout);
      socket = sch.openSocket();
    }
    ProgressInetAddress.showCreatedSocketDiagnostic (
      "ProgressSocketFactory", socket);
    return socket;
  }


  public abstract ProgressSocket createProgressSocket (Principal principal,
    String host, int port, Object props, IHttpProxyConfig pConfig)
    throws IOException;

  /**
   * IOExceptions are logged as severe and turn into a null return rather than a thrown exception,
   * so callers must check for null.
   */
  public ProgressServerSocket createProgressServerSocket (Principal principal,
    int port, int backlog, InetAddress bindAddr, Properties props) {
    ProgressServerSocket ssocket = null;
    try {
      ssocket = createProgressServerSocket(
        principal, port, backlog,
        (bindAddr == null ? null : new ProgressInetAddress(bindAddr)), props);
    } catch (IOException e) {
      SessionConfig.logMessage (prAccessor.getString("STR008"),
                                e, SessionConfig.SEVERE);
    }
    return ssocket;
  }


  public abstract ProgressServerSocket createProgressServerSocket (
    Principal principal, int port, int backlog,
    ProgressInetAddress bindAddr, Properties props) throws IOException;

} // end of class
