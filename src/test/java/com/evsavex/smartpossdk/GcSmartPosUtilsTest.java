/*
 * Checks how GcSmartPosUtils binds to the pay service and reports failures. It covers binding on
 * init, power on and off, binding again after the service drops, and a new instance after destroy.
 * It also checks the status codes returned for a missing service, a null reply and a
 * RemoteException.
 */
package com.evsavex.smartpossdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.IGcPayInterface;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import app.card.GcSmartPos;
import app.card.reader.EmvConfigProxy;
import app.card.reader.SmartPosServiceHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GcSmartPosUtilsTest extends BoundServiceTest {

    @Test
    public void initBindsThePayServiceAndCallsBack() {
        assertEquals(1, connected.getCount());
        assertSame(payService, SmartPosServiceHolder.getService().asBinder());
    }

    @Test
    public void powersTheTerminalOnAndOff() {
        pos.power_open();
        assertTrue(payService.powered);
        pos.power_shut();
        assertFalse(payService.powered);
    }

    @Test
    public void aDroppedServiceIsBoundAgainOnTheNextCall() throws InterruptedException {
        dropService();
        // A null context is answered with CONTEXT_EXCEPTION before any binding is tried.
        assertEquals(PosConstants.CONTEXT_EXCEPTION, pos.cancelCheckCard(null));

        // the binding is delivered only when the main looper runs, after the call has answered
        assertEquals(PosConstants.CONNECT_ERR, pos.cancelCheckCard(context));
        // Running the main looper delivers the new binding, which lets the connected latch count
        // down.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected.await(3, TimeUnit.SECONDS));
        assertSame(payService, SmartPosServiceHolder.getService().asBinder());
    }

    @Test
    public void afterDestroyTheNextInstanceConnectsAndServes() {
        pos.destroy(context);
        // After destroy, getInstance is used again, and that instance must init and bind before
        // its call returns 0.
        pos = GcSmartPosUtils.getInstance();
        assertTrue(pos.init(context, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pos.cancelCheckCard(context));
    }

    @Test
    public void failedCommandsAnswerTheirStatusCodes() {
        // With no service held, the proxy answers AIDL_NULL_EXCEPTION.
        SmartPosServiceHolder.setService(null);
        assertEquals(PosConstants.AIDL_NULL_EXCEPTION, new EmvConfigProxy(new GcSmartPos()).init());

        replyWith(null);
        assertEquals(PosConstants.UNKNOWN_ERR, pos.EmvInit(context));

        // Only GcSetExtendCtrlI is overridden, and it throws, so EmvInit turns the RemoteException
        // into REMOTE_EXCEPTION.
        SmartPosServiceHolder.setService(new IGcPayInterface.Stub() {
            @Override
            public Bundle GcSetExtendCtrlI(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, String[] strs, Bundle extra) throws RemoteException {
                throw new RemoteException("service died");
            }
        });
        assertEquals(PosConstants.REMOTE_EXCEPTION, pos.EmvInit(context));
    }

    /**
     * Calls onServiceDisconnected on every connection bound through the context, as Android does
     * when a bound service dies.
     */
    private void dropService() {
        for (ServiceConnection connection : shadowOf(context).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(GcSmartPos.PAY_SERVICE_PACKAGE, "pay"));
        }
    }
}
