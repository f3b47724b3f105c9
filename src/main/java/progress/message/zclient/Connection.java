package progress.message.zclient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import com.bradetec.sdf.DiagnosticsManagerAccess;

import progress.message.client.EBrokerFailoverRedirected;
import progress.message.client.EBrokerRedirected;
import progress.message.client.EGeneralException;
import progress.message.client.ENetworkFailure;
import progress.message.client.ESecurityGeneralException;
import progress.message.client.EUserAlreadyConnected;
import progress.message.client.Username;
import progress.message.net.ProgressSocketFactory;
import progress.message.strm.StreamFactory;
import progress.message.util.DebugState;
import progress.message.zclient.xonce.MgramFilterSupport;

/**
 * A client connection to a broker. ReconnectHelper picks the URL; each attempt opens a socket,
 * starts a Sender and a listener and sends CONNECT as a Request. Once connected, sessions
 * subscribe and publish through it; a lost connection is recovered when a failover reconnect
 * timeout is set, else the disconnect listener hears of it.
 */
public class Connection extends BaseConnection
{
    boolean m_disableConnectException;

    /** Reply status of CONNECT. */
    static final byte OK = 0, REDIRECT = 1, FAILOVER_REDIRECT = 2, LOGIN_REFUSED = 3, ALREADY_CONNECTED = 4;
    /** The stream this client asks for: segmented version 1 with CRC32. */
    private static final byte STREAM_VERSION = 1, STREAM_FLAGS = 1;
    private static final String[] TYPE_NAMES = { "0", "CONNECT", "2", "SUBSCRIBE", "UNSUBSCRIBE", "PUBLISH", "6", "DISCONNECT" };
    private static boolean m_diagnosticsRegistered = false;

    private String m_connectID;
    private String m_user;
    private String m_password;
    private String m_clientID;
    private Object m_socketProps;
    private String m_uid = UUID.randomUUID().toString();

    private boolean m_loadBalancing;
    private boolean m_followRedirect = true;
    private long m_initialConnectTimeout = 30000;
    private long m_failoverReconnectTimeout = 0;

    private ReconnectHelper m_helper;
    private volatile ConnectionSender m_sender;
    private volatile ConnectionListener m_listener;
    private volatile boolean m_connected;
    private volatile boolean m_closing;
    private volatile boolean m_started;

    /** Held while a socket is ended, so that a new socket is not set up until the old one is. */
    private final Object m_endLock = new Object();
    private Hashtable m_jobs = new Hashtable();
    private int m_tracking = 0;
    private Session m_replySession;
    private Vector m_sessions = new Vector();
    private int m_sessionCount = 0;
    /** Each pattern subscribed at the broker, with the number of subscribers that use it. */
    private Hashtable m_patterns = new Hashtable();

    public Connection(String connectID, String user, String password, String clientID, Object socketProps)
    {
        synchronized (Connection.class)
        {
            if (!m_diagnosticsRegistered && DiagnosticsManagerAccess.getManager() != null)
            {
                DebugState.registerSonicDiagnostics();
                m_diagnosticsRegistered = true;
            }
        }
        m_connectID = connectID;
        m_user = user;
        m_password = password;
        m_clientID = clientID;
        m_socketProps = socketProps;
        m_replySession = new Session(this, 0, "replies");
        m_helper = new ReconnectHelper(this);
        m_helper.setVetoableOnConnectListener(new IVetoableOnConnectListener()
        {
            public void onConnect(boolean recovery) throws EGeneralException
            {
                if (recovery)
                    resubscribe();
            }
        });
    }

    public boolean isLoadBalancingEnabled()
    {
        return m_loadBalancing;
    }

    public void setEnableLoadBalancing(boolean enable)
    {
        m_loadBalancing = enable;
    }

    public void setFollowRedirect(boolean follow)
    {
        m_followRedirect = follow;
    }

    public long getInitialConnectTimeout()
    {
        return m_initialConnectTimeout;
    }

    /** Milliseconds; 0 means no limit, -1 one pass over the URLs. */
    public void setInitialConnectTimeout(long timeout)
    {
        m_initialConnectTimeout = timeout;
    }

    public long getFailoverReconnectTimeout()
    {
        return m_failoverReconnectTimeout;
    }

    /** Milliseconds; 0 means a lost connection is not recovered, -1 one pass over the URLs. */
    public void setFailoverReconnectTimeout(long timeout)
    {
        m_failoverReconnectTimeout = timeout;
    }

    public void setOnDisconnectListener(IOnDisconnectListener listener)
    {
        m_helper.setOnDisconnectListener(listener);
    }

    /** A text unique to this connection, which starts the IDs of the messages it publishes. */
    public String getUid()
    {
        return m_uid;
    }

    /**
     * Connects to the first of urls that accepts, as ReconnectHelper chooses.
     */
    public void connect(String[] urls) throws EGeneralException
    {
        m_helper.notifyInitialChoices(urls);
        m_helper.connect(false);
    }

    /**
     * One attempt at url (scheme://host:port): socket, streams, Sender and listener, then CONNECT.
     * A reply other than OK becomes the exception ReconnectHelper acts on.
     */
    public boolean connectWithRecoveryOpt(String url, boolean recovery) throws EGeneralException
    {
        endSocket();
        if (m_closing)
            throw new ENetworkFailure("The connection is closed");
        String scheme = "tcp";
        String rest = url.trim();
        int i = rest.indexOf("://");
        if (i >= 0)
        {
            scheme = rest.substring(0, i);
            rest = rest.substring(i + 3);
        }
        int colon = rest.lastIndexOf(':');
        String host = colon < 0 ? rest : rest.substring(0, colon);
        try
        {
            int port = colon < 0 ? 2506 : Integer.parseInt(rest.substring(colon + 1));
            ProgressSocketFactory factory = ProgressSocketFactory.getFactory(ProgressSocketFactory.getType(scheme));
            setSocket(factory.createProgressSocket(new Username(m_user), host, port, m_socketProps, null,
                    SessionConfig.SOCKET_CONNECT_TIMEOUT));
            m_sender = new ConnectionSender(this, m_out);
            m_listener = new ConnectionListener(this, m_in);
            m_sender.start();
            m_listener.start();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(bytes);
            body.writeUTF(str(m_user));
            body.writeUTF(str(m_password));
            body.writeUTF(str(m_connectID));
            body.writeUTF(str(m_clientID));
            body.writeBoolean(m_loadBalancing);
            body.writeByte(STREAM_VERSION);
            body.writeByte(STREAM_FLAGS);
            Envelope env = new Envelope(Envelope.CONNECT);
            env.setMessage(new Message(bytes.toByteArray()));
            Message m = request(env).getMessage();
            byte status = m.readByte();
            String text = m.readShortUTF();
            byte version = m.readByte();
            byte flags = m.readByte();
            if (status == OK)
            {
                m_sender.setupSegmentedStream(version, flags);
                m_connected = true;
                return true;
            }
            switch (status)
            {
                case REDIRECT:
                    if (m_followRedirect)
                        throw new EBrokerRedirected(text);
                    break;
                case FAILOVER_REDIRECT:
                    throw new EBrokerFailoverRedirected(text);
                case LOGIN_REFUSED:
                    throw new ESecurityGeneralException(text);
                case ALREADY_CONNECTED:
                    throw new EUserAlreadyConnected(text);
            }
            throw new EGeneralException("Connect to " + url + " refused: " + text);
        }
        catch (EGeneralException e)
        {
            endSocket();
            throw e;
        }
        catch (IOException e)
        {
            endSocket();
            throw new ENetworkFailure(url + ": " + e);
        }
        catch (RuntimeException e)
        {
            endSocket();
            throw new ENetworkFailure(url + ": " + e);
        }
    }

    private static String str(String s)
    {
        return s == null ? "" : s;
    }

    public Job getJob(long trackingNumber)
    {
        return (Job) m_jobs.get(Long.valueOf(trackingNumber));
    }

    public Job removeJob(long trackingNumber)
    {
        return (Job) m_jobs.remove(Long.valueOf(trackingNumber));
    }

    private synchronized int nextTrackingNumber()
    {
        if (++m_tracking == 0)
            m_tracking = 1;
        return m_tracking;
    }

    /**
     * Sends env under a new tracking number and waits, at most SessionConfig.REQUEST_TIMEOUT,
     * for its reply.
     */
    Envelope request(Envelope env) throws EGeneralException
    {
        ConnectionSender sender = m_sender;
        if (sender == null || (!m_connected && env.getType() != Envelope.CONNECT))
            throw new ENetworkFailure("Not connected");
        int tracking = nextTrackingNumber();
        long jid = (long) tracking & 0xffffffffL;
        env.setTracking(tracking);
        Request req = new Request(jid);
        m_jobs.put(Long.valueOf(jid), req);
        Envelope reply;
        try
        {
            sender.enqueue(env);
            reply = req.waitForReply(SessionConfig.REQUEST_TIMEOUT);
        }
        catch (InterruptedException e)
        {
            reply = null;
        }
        finally
        {
            removeJob(jid);
        }
        if (reply == null)
            throw new ENetworkFailure("No reply to " + typeName(env.getType()) + " within "
                    + SessionConfig.REQUEST_TIMEOUT + " ms" + (m_sender == sender ? "" : ": the connection ended"));
        return reply;
    }

    /**
     * Queues env, a publication, for the Sender.
     */
    public void send(Envelope env) throws EGeneralException
    {
        ConnectionSender sender = m_sender;
        if (sender == null || !m_connected)
            throw new ENetworkFailure("Not connected");
        sender.enqueue(env);
    }

    /**
     * Subscribes pattern at the broker, unless another subscriber of this connection has already.
     */
    public void subscribe(String pattern) throws EGeneralException
    {
        synchronized (m_patterns)
        {
            Integer n = (Integer) m_patterns.get(pattern);
            if (n == null)
            {
                Envelope env = new Envelope(Envelope.SUBSCRIBE);
                env.setSubject(pattern);
                request(env);
                n = Integer.valueOf(0);
            }
            m_patterns.put(pattern, Integer.valueOf(n.intValue() + 1));
        }
    }

    /**
     * Unsubscribes pattern at the broker when its last subscriber goes.
     */
    public void unsubscribe(String pattern) throws EGeneralException
    {
        synchronized (m_patterns)
        {
            Integer n = (Integer) m_patterns.get(pattern);
            if (n == null)
                return;
            if (n.intValue() > 1)
            {
                m_patterns.put(pattern, Integer.valueOf(n.intValue() - 1));
                return;
            }
            m_patterns.remove(pattern);
            if (!m_connected)
                return;
            Envelope env = new Envelope(Envelope.UNSUBSCRIBE);
            env.setSubject(pattern);
            request(env);
        }
    }

    private void resubscribe() throws EGeneralException
    {
        synchronized (m_patterns)
        {
            for (Enumeration e = m_patterns.keys(); e.hasMoreElements();)
            {
                Envelope env = new Envelope(Envelope.SUBSCRIBE);
                env.setSubject((String) e.nextElement());
                request(env);
            }
        }
    }

    public Session createSession(String appid)
    {
        Session s;
        synchronized (m_sessions)
        {
            s = new Session(this, ++m_sessionCount, appid);
            m_sessions.addElement(s);
        }
        s.start();
        return s;
    }

    void removeSession(Session s)
    {
        m_sessions.removeElement(s);
    }

    Session getReplySession()
    {
        return m_replySession;
    }

    /**
     * Hands a publication to every session, each its own copy.
     */
    void deliver(Envelope env)
    {
        Object[] sessions = m_sessions.toArray();
        for (int i = 0; i < sessions.length; i++)
        {
            Session s = (Session) sessions[i];
            s.getMessageHandler().handleMessage(s, i == 0 ? env : (Envelope) env.deepClone());
        }
    }

    /** Starts (or resumes) delivery to the sessions. */
    public void start()
    {
        m_started = true;
        Object[] sessions = m_sessions.toArray();
        for (int i = 0; i < sessions.length; i++)
            ((Session) sessions[i]).getMessageHandler().wake();
    }

    /** Holds delivery until start. */
    public void stop()
    {
        m_started = false;
    }

    public boolean isStarted()
    {
        return m_started;
    }

    /**
     * Closes the sessions, tells the broker and ends the socket and its threads.
     */
    public void close()
    {
        synchronized (this)
        {
            if (m_closing)
                return;
            m_closing = true;
        }
        m_helper.preemptFTReconnect();
        Object[] sessions = m_sessions.toArray();
        for (int i = 0; i < sessions.length; i++)
            ((Session) sessions[i]).close();
        ConnectionSender sender = m_sender;
        if (m_connected && sender != null)
            sender.enqueue(new Envelope(Envelope.DISCONNECT));
        endSocket();
    }

    /**
     * Stops the Sender (after it has written what is queued), closes the socket, which ends the
     * listener, and wakes every request still waiting.
     */
    private void endSocket()
    {
        synchronized (m_endLock)
        {
            ConnectionSender sender;
            synchronized (this)
            {
                sender = m_sender;
                m_sender = null;
                m_listener = null;
                m_connected = false;
            }
            if (sender != null)
            {
                try
                {
                    sender.kill(true);
                }
                catch (InterruptedException e)
                {
                }
            }
            closeSocket();
            Object[] jobs = m_jobs.values().toArray();
            for (int i = 0; i < jobs.length; i++)
                if (jobs[i] instanceof Request)
                    ((Request) jobs[i]).setReply(null);
        }
    }

    /**
     * The listener read to the end of its socket. A connection that was up is recovered when a
     * failover reconnect timeout is set; otherwise, or when recovery fails, the disconnect
     * listener hears of it.
     */
    void listenerEnded(ConnectionListener listener, Exception failure)
    {
        boolean wasConnected;
        // Only the listener of the current socket ends it; one whose socket was left does nothing.
        synchronized (m_endLock)
        {
            synchronized (this)
            {
                if (listener != m_listener || m_closing)
                    return;
                wasConnected = m_connected;
            }
            endSocket();
        }
        if (!wasConnected)
            return;
        SessionConfig.logMessage("Connection to the broker lost: " + failure, SessionConfig.WARNING);
        if (m_failoverReconnectTimeout != 0)
        {
            try
            {
                if (m_helper.connect(true))
                    return;
            }
            catch (EGeneralException e)
            {
                SessionConfig.logMessage("Reconnect failed:", e, SessionConfig.WARNING);
            }
        }
        IOnDisconnectListener l = m_helper.getOnDisconnectListener();
        if (l != null && !m_closing)
            l.onDisconnect();
    }

    OutputStream setupSegmentedStream(OutputStream out, byte version, byte flags) throws IOException
    {
        return StreamFactory.setupSegmentedStream(out, version, flags, m_socket, SessionConfig.MAX_BUFFER_SIZE,
                SessionConfig.MIN_BUFFER_SIZE, SessionConfig.INITIAL_BUFFER_SIZE);
    }

    /**
     * Switches the input stream to the version an accepting CONNECT reply names.
     */
    InputStream setupSegmentedStream(InputStream in, Envelope connectReply) throws IOException
    {
        Message m = connectReply.getMessage();
        byte status = m.readByte();
        m.readShortUTF();
        byte version = m.readByte();
        byte flags = m.readByte();
        m.gotoByte(0);
        if (status != OK)
            return in;
        return StreamFactory.setupSegmentedStream(in, version, flags, m_socket, SessionConfig.MAX_BUFFER_SIZE,
                SessionConfig.MIN_BUFFER_SIZE, SessionConfig.INITIAL_BUFFER_SIZE);
    }

    static String typeName(byte type)
    {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type);
    }

    /**
     * Prints a frame sent or received when MgramFilterSupport asks for its type.
     */
    void printFrame(String direction, Envelope env)
    {
        String name = typeName(env.getType());
        if (MgramFilterSupport.isPrinted(name))
            SessionConfig.logln(direction + " " + name + (env.isReply() ? " reply" : "") + " tracking "
                    + env.getTracking() + " subject " + env.getSubject() + " (" + this + ")");
    }

    public String toString()
    {
        return "Connection " + (m_connectID != null && m_connectID.length() > 0 ? m_connectID : m_uid.substring(0, 8));
    }
}
