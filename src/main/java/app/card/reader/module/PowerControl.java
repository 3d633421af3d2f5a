/*
 * Switches the terminal's power through the pay service's one extended-control call and reports an
 * int status: the "int" value of the service's reply bundle, or a PosConstants code when the reply
 * is null, the binder call fails, or no service is bound.
 */
package app.card.reader.module;

import android.os.Bundle;
import android.os.RemoteException;

import com.evsavex.smartpossdk.PosConstants;

import app.card.GcSmartPos;
import app.card.reader.BaseCardModule;
import app.card.reader.SmartPosServiceHolder;

/**
 * Powers the terminal on (command 401) and off (command 402).
 */
public class PowerControl extends BaseCardModule {

    public PowerControl(GcSmartPos gcSmartPos) {
        super(gcSmartPos);
    }

    public int powerOn() {
        return sendPowerCommand(401);
    }

    public int powerOff() {
        return sendPowerCommand(402);
    }

    private int sendPowerCommand(int command) {
        try {
            // Only the command number is filled in. A null service from the holder throws
            // NullPointerException on this line, which the second catch turns into
            // AIDL_NULL_EXCEPTION.
            Bundle result = SmartPosServiceHolder.getService().GcSetExtendCtrlI(command, 0, null, 0, null, null, null, null);
            return result != null ? result.getInt("int") : PosConstants.UNKNOWN_ERR;
        } catch (RemoteException e) {
            e.printStackTrace();
            return PosConstants.REMOTE_EXCEPTION;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return PosConstants.AIDL_NULL_EXCEPTION;
        }
    }
}
