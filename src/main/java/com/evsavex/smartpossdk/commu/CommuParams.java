package com.evsavex.smartpossdk.commu;

/** The host that Commu talks to. */
public class CommuParams {
}
