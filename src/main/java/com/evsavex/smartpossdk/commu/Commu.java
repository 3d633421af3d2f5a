package com.evsavex.smartpossdk.commu;

import android.content.Context;

/**
 * Host communication. Only its calls stand here so far; the transfer itself is still to come.
 */
public class Commu {
    public void setCommuParams(CommuParams commuParams) {
    }

    public void dataCommu(Context context, byte[] uploadData, CommuListener listener) {
    }

    public void setDataProcessListener(DataProcessListener dataProcessListener) {
    }

    public void continueRecv() {
    }

    public void ForceStopThread() {
    }
}
