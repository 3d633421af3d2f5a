package com.evsavex.smartpossdk.commu;

/** Told how a transfer of Commu ended. */
public interface CommuListener {
}
