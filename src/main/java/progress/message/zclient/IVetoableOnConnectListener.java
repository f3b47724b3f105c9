package progress.message.zclient;

import progress.message.client.EGeneralException;

/**
 * Told when a connection is established; it may veto the choice by throwing.
 */
public interface IVetoableOnConnectListener
{
    void onConnect(boolean recovery) throws EGeneralException;
}
