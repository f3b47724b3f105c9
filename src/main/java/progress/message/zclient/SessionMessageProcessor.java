/*
 * Runs a worker thread that repeatedly asks its message handler for the next work item under this
 * processor's id. The loop stops when the thread is interrupted, when shutdown starts, when the
 * handler throws InterruptedException, or, inside the broker, when the broker is exiting.
 */
package progress.message.zclient;

final class SessionMessageProcessor extends DebugThread
{
    private MessageHandler m_handler;
    /**
     * Shared by all instances and incremented once per construction to number thread names.
     */
    private static int m_instanceCount=0;
    
    
        int     m_id;
    
    
    
    
    public SessionMessageProcessor(MessageHandler mh, int id, String appid)
    {
        // For example, the third processor with id 2, a handler named "h" and appid "app" is named
        // "SessionMessageProcessor (3) 2: h, app".
        super("SessionMessageProcessor (" + (++m_instanceCount) + ") " + id + ": " + ((mh != null && mh.getName() != null) ? (mh.getName() + ", " ): "") + appid); 
        m_handler = mh;
        m_id     = id;
    }
    


    public void threadMain()
    {
        if (DEBUG) debug("starting");
        if (SessionConfig.DEBUG) { System.out.println("handler = " + m_handler); System.out.println("message box = " + m_handler.getMessageQueue()); }

        while(!Thread.interrupted() && !isShuttingDown())
        {
            try {
                m_handler.doNextWorkItem(m_id);
                // Yielding after each item lets other threads run between work items.
                yield();
            }
            catch (InterruptedException e) {
                return;
            }

            if(SessionConfig.IN_BROKER)  
            {
                if (SessionConfig.BROKER_EXITING)
                    break;
            }
            
        }
    }
    

}
