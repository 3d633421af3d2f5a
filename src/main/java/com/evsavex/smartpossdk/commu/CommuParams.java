package com.evsavex.smartpossdk.commu;

/** The host that Commu talks to. */
public class CommuParams {
    /** Host name or address of the payment host. */
    public String host;
    public int port;
    /** How long, in milliseconds, connecting and each wait for reply bytes may take; 0 waits for ever. */
    public int timeout;
}
