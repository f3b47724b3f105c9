/*
 * Abstract base for a connection's sender thread, holding the output stream and the wake-up flags
 * that subclasses act on. Producers signal new work through notifySender, which sets its flags
 * under m_enqueuedLock. Shutdown goes through kill, either waiting for the thread to finish or
 * interrupting it.
 */
package progress.message.zclient;

import java.io.IOException;
import java.io.OutputStream;

import progress.message.msg.IMgram;

public abstract class Sender extends DebugThread 
{
    /**
     * Volatile so that a stream assigned from another thread is seen by the sender thread without
     * locking.
     */
    protected volatile OutputStream m_out;             
    protected boolean m_syncKill;            

    /**
     * Written under m_enqueuedLock by notifySender, together with m_canDelayFlush.
     */
    protected boolean           m_msgEnqueued = true;
    protected Object            m_enqueuedLock = new Object();
    
    protected boolean 			m_canDelayFlush = false;    

    protected boolean           m_allDequeued = false;
    protected Object            m_dequeuedLock = new Object();

    

    public Sender(BaseConnection connection) throws IOException
    {
        super("Sender " + connection);
    }

    public Sender(String name, BaseConnection connection) throws IOException
    {
        super(name + " " + connection);
    }
    
    
    
    public synchronized void kill(boolean sync) 
      throws InterruptedException
    {
        // A synchronous kill sets the flag, wakes any wait on this object and blocks until the
        // thread has ended.
        if(sync)
        {
            m_syncKill = true;
            notifyAll();
            if(this.isAlive())
            {
                join();
            }
        }
        else
        {
            // An asynchronous kill interrupts the thread and wakes waiters, then returns at once
            // without waiting.
            interrupt();
            notifyAll();
        }
        
        
    }
    

    /**
     * Used to send in-band control messages
     */
    public void send(IMgram mg)
    {
        // DUMMY FOR NOW
    }
    

    public abstract void setMinSendPriority(int minPriority, int currentMsgPri);
    

    
    
    
    public void notifySender() {
        synchronized(m_enqueuedLock)
        {
            m_msgEnqueued = true;
            // A newly enqueued message cancels any pending permission to delay the flush.
            m_canDelayFlush = false;
            m_enqueuedLock.notifyAll();
        }
    }


    
    
}
