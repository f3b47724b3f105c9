/*
 * A stand-in for the message broker, which this machine lacks: it speaks the frame form that the
 * client writes (progress.message.zclient.Envelope), checks logins and connect IDs, redirects when
 * asked to, keeps each connection's subscription patterns and forwards every publication to the
 * connections whose patterns match it.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * It knows nothing of the client's classes: the Label, the properties block and the body of a
 * frame are bytes it passes on as they are.
 *
 * Start: java stubs/src/stubs/Broker.java [port] [--redirect URL] [--user name:password]...
 */
public class Broker
{
    static final byte CONNECT = 1;
    static final byte SUBSCRIBE = 3;
    static final byte UNSUBSCRIBE = 4;
    static final byte PUBLISH = 5;
    static final byte DISCONNECT = 7;

    static final byte STATUS_OK = 0;
    static final byte STATUS_REDIRECT = 1;
    static final byte STATUS_REFUSED_LOGIN = 3;
    static final byte STATUS_ALREADY_CONNECTED = 4;

    /** Bytes of a serialized Label. */
    static final int LABEL_LENGTH = 14;

    /** The largest segment written to a segmented stream. */
    static final int MAX_SEGMENT = 8192;

    private ServerSocket m_server;
    private String m_redirect;
    /** name to password; empty when no --user was given (every login is then taken). */
    private Map<String, String> m_users = new HashMap<String, String>();
    private List<Client> m_clients = new CopyOnWriteArrayList<Client>();
    private Thread m_acceptor;
    private volatile boolean m_stopped;

    public static void main(String[] args) throws IOException
    {
        Broker broker = start(args);
        System.out.println("Broker listening on 127.0.0.1:" + broker.getPort());
    }

    /**
     * Starts a broker with the command line's arguments (port 0 picks a free port) and returns
     * once it listens.
     */
    public static Broker start(String... args) throws IOException
    {
        Broker broker = new Broker();
        int port = 2506;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--redirect"))
                broker.m_redirect = args[++i];
            else if (args[i].equals("--user"))
            {
                String user = args[++i];
                int colon = user.indexOf(':');
                if (colon < 0)
                    throw new IllegalArgumentException("--user needs name:password, not " + user);
                broker.m_users.put(user.substring(0, colon), user.substring(colon + 1));
            }
            else
                port = Integer.parseInt(args[i]);
        }
        broker.m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        broker.m_acceptor = new Thread(broker::acceptLoop, "Broker acceptor " + broker.getPort());
        broker.m_acceptor.start();
        return broker;
    }

    public int getPort()
    {
        return m_server.getLocalPort();
    }

    /**
     * Closes the listener and every client connection at once, as a killed broker would.
     */
    public void stop()
    {
        m_stopped = true;
        closeQuietly(m_server);
        List<Client> clients = new ArrayList<Client>(m_clients);
        for (Client client : clients)
            client.close();
        try
        {
            m_acceptor.join(2000);
            for (Client client : clients)
                client.join(2000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop()
    {
        while (!m_stopped)
        {
            try
            {
                Socket socket = m_server.accept();
                Client client = new Client(socket);
                m_clients.add(client);
                if (m_stopped)
                    client.close();
                client.start();
            }
            catch (IOException e)
            {
                if (!m_stopped)
                    System.err.println("Broker: accept failed: " + e);
                return;
            }
        }
    }

    /**
     * Does the topic match the pattern? Levels are split at '.'; '*' matches one level, '#' one
     * or more.
     */
    static boolean matches(String pattern, String topic)
    {
        return matches(pattern.split("\\.", -1), 0, topic.split("\\.", -1), 0);
    }

    private static boolean matches(String[] pattern, int p, String[] topic, int t)
    {
        if (p == pattern.length)
            return t == topic.length;
        if (pattern[p].equals("#"))
        {
            for (int next = t + 1; next <= topic.length; next++)
                if (matches(pattern, p + 1, topic, next))
                    return true;
            return false;
        }
        if (t == topic.length)
            return false;
        return (pattern[p].equals("*") || pattern[p].equals(topic[t])) && matches(pattern, p + 1, topic, t + 1);
    }

    private static void closeQuietly(java.io.Closeable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * One frame: its header fields, and the whole of it as read (without the leading length) so
     * that a publication is forwarded as it came.
     */
    static class Frame
    {
        byte m_type;
        int m_tracking;
        boolean m_reply;
        String m_subject;
        byte[] m_label;
        byte[] m_body;
        byte[] m_raw;

        static Frame parse(byte[] raw) throws IOException
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
            Frame f = new Frame();
            f.m_raw = raw;
            f.m_type = in.readByte();
            f.m_tracking = in.readInt();
            f.m_reply = in.readBoolean();
            f.m_subject = in.readUTF();
            f.m_label = new byte[LABEL_LENGTH];
            in.readFully(f.m_label);
            in.readFully(new byte[in.readInt()]);
            f.m_body = new byte[in.readInt()];
            in.readFully(f.m_body);
            return f;
        }

        /** A reply to this request, with the given body and no properties. */
        byte[] reply(byte[] body) throws IOException
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(m_type);
            out.writeInt(m_tracking);
            out.writeBoolean(true);
            out.writeUTF("");
            out.write(m_label);
            out.writeInt(0);
            out.writeInt(body.length);
            out.write(body);
            return bytes.toByteArray();
        }
    }

    /**
     * The CONNECT body: user, password, connect ID, client ID, load balancing, stream version and
     * flags, with DataInput's strings.
     */
    static class ConnectBody
    {
        String[] m_strings = new String[4];
        boolean m_loadBalancing;
        byte m_version;
        byte m_flags;

        static ConnectBody parse(byte[] body) throws IOException
        {
            ConnectBody c = new ConnectBody();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            for (int i = 0; i < c.m_strings.length; i++)
                c.m_strings[i] = in.readUTF();
            c.m_loadBalancing = in.readBoolean();
            c.m_version = in.readByte();
            c.m_flags = in.readByte();
            return c;
        }

        byte[] reply(byte status, String text) throws IOException
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(status);
            out.writeUTF(text);
            out.writeByte(m_version);
            out.writeByte(m_flags);
            return bytes.toByteArray();
        }
    }

    /**
     * One client connection and the thread that reads its frames. Frames are unsegmented until
     * the CONNECT reply has been written; when that reply names stream version 1 both directions
     * are segmented from then on.
     */
    class Client extends Thread
    {
        private Socket m_socket;
        private DataInputStream m_rawIn;
        private DataInputStream m_in;
        private OutputStream m_out;
        private volatile boolean m_segmented;
        private boolean m_crc;
        private byte[] m_segment = new byte[0];
        private int m_segmentPos;
        private String m_connectID = "";
        private boolean m_connected;
        private List<String> m_patterns = new CopyOnWriteArrayList<String>();

        Client(Socket socket) throws IOException
        {
            super("Broker client " + socket.getRemoteSocketAddress());
            setDaemon(true);
            m_socket = socket;
            m_rawIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            m_in = new DataInputStream(new SegmentInput());
            m_out = new BufferedOutputStream(socket.getOutputStream());
        }

        public void run()
        {
            try
            {
                while (true)
                {
                    int length;
                    try
                    {
                        length = m_in.readInt();
                    }
                    catch (EOFException e)
                    {
                        return;
                    }
                    byte[] raw = new byte[length];
                    m_in.readFully(raw);
                    if (!handle(Frame.parse(raw)))
                        return;
                }
            }
            catch (IOException e)
            {
                if (!m_stopped && !m_socket.isClosed())
                    System.err.println("Broker: " + getName() + ": " + e);
            }
            finally
            {
                close();
            }
        }

        /**
         * Answers or forwards one frame; false when the connection is to end.
         */
        private boolean handle(Frame f) throws IOException
        {
            if (f.m_reply)
                return true;
            switch (f.m_type)
            {
                case CONNECT:
                    return connect(f);
                case SUBSCRIBE:
                    m_patterns.add(f.m_subject);
                    break;
                case UNSUBSCRIBE:
                    m_patterns.remove(f.m_subject);
                    break;
                case PUBLISH:
                    for (Client client : m_clients)
                        client.forward(f);
                    if (f.m_tracking == 0)
                        return true;
                    break;
                case DISCONNECT:
                    send(f.reply(new byte[0]));
                    return false;
                default:
                    break;
            }
            send(f.reply(new byte[0]));
            return true;
        }

        private boolean connect(Frame f) throws IOException
        {
            ConnectBody c = ConnectBody.parse(f.m_body);
            String user = c.m_strings[0];
            String password = c.m_strings[1];
            String connectID = c.m_strings[2];
            byte status = STATUS_OK;
            String text = "";
            synchronized (Broker.this)
            {
                if (!m_users.isEmpty() && !password.equals(m_users.get(user)))
                {
                    status = STATUS_REFUSED_LOGIN;
                    text = "Login refused for user " + user;
                }
                else if (connectID.length() > 0 && connected(connectID))
                {
                    status = STATUS_ALREADY_CONNECTED;
                    text = "Connect ID " + connectID + " is already connected";
                }
                else if (m_redirect != null && c.m_loadBalancing)
                {
                    status = STATUS_REDIRECT;
                    text = m_redirect;
                }
                else
                {
                    m_connectID = connectID;
                    m_connected = true;
                }
            }
            synchronized (this)
            {
                send(f.reply(c.reply(status, text)));
                if (status == STATUS_OK && c.m_version == 1)
                {
                    m_crc = (c.m_flags & 0x03) == 1;
                    m_segmented = true;
                }
            }
            return status == STATUS_OK;
        }

        private boolean connected(String connectID)
        {
            for (Client client : m_clients)
                if (client != this && client.m_connected && !client.m_socket.isClosed()
                    && connectID.equals(client.m_connectID))
                    return true;
            return false;
        }

        private void forward(Frame f)
        {
            if (!m_connected)
                return;
            for (String pattern : m_patterns)
            {
                if (matches(pattern, f.m_subject))
                {
                    try
                    {
                        send(f.m_raw);
                    }
                    catch (IOException e)
                    {
                        close();
                    }
                    return;
                }
            }
        }

        /** Writes one frame: its length, then the bytes, as segments once segmented. */
        private synchronized void send(byte[] frame) throws IOException
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(frame.length + 4);
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(frame.length);
            data.write(frame);
            byte[] b = bytes.toByteArray();
            if (!m_segmented)
                m_out.write(b);
            else
            {
                DataOutputStream out = new DataOutputStream(m_out);
                for (int off = 0; off < b.length; off += MAX_SEGMENT)
                {
                    int len = Math.min(MAX_SEGMENT, b.length - off);
                    out.writeInt(len);
                    out.write(b, off, len);
                    if (m_crc)
                        out.writeInt(crc(b, off, len));
                }
            }
            m_out.flush();
        }

        void close()
        {
            m_connected = false;
            closeQuietly(m_socket);
            m_clients.remove(this);
        }

        /** Reads the raw stream until segmented, then the bytes of one segment after another. */
        private class SegmentInput extends InputStream
        {
            public int read() throws IOException
            {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                if (!m_segmented)
                    return m_rawIn.read(b, off, len);
                while (m_segmentPos == m_segment.length)
                {
                    int length;
                    try
                    {
                        length = m_rawIn.readInt();
                    }
                    catch (EOFException e)
                    {
                        return -1;
                    }
                    byte[] segment = new byte[length];
                    m_rawIn.readFully(segment);
                    if (m_crc && m_rawIn.readInt() != crc(segment, 0, length))
                        throw new IOException("CRC mismatch in a segment of " + length + " bytes");
                    m_segment = segment;
                    m_segmentPos = 0;
                }
                int n = Math.min(len, m_segment.length - m_segmentPos);
                System.arraycopy(m_segment, m_segmentPos, b, off, n);
                m_segmentPos += n;
                return n;
            }
        }
    }

    static int crc(byte[] b, int off, int len)
    {
        CRC32 crc = new CRC32();
        crc.update(b, off, len);
        return (int) crc.getValue();
    }
}
