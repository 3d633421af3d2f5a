package com.evsavex.smartpossdk;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.evsavex.administrator.generalprinter.IGcPayInterface;
import com.evsavex.administrator.generalprinter.StandInPayService;
import com.evsavex.smartpossdk.listener.BankCardReaderListener;
import com.evsavex.smartpossdk.listener.PinpadListener;
import com.evsavex.smartpossdk.listener.PosEmvCoreListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.card.reader.SmartPosServiceHolder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binds the stand-in pay service and connects the SDK to it, as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoundServiceTest {
    protected Application context;
    protected StandInPayService payService;
    protected GcSmartPosUtils pos;
    protected CountDownLatch connected;

    /** A listener as an app gives it: an AIDL-style binder. */
    static class Listener extends Binder implements BankCardReaderListener, PinpadListener, PosEmvCoreListener, IInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Before
    public void connectToStandIn() {
        context = RuntimeEnvironment.getApplication();
        payService = StandInPayService.install(context);
        pos = GcSmartPosUtils.getInstance();
        connected = new CountDownLatch(2);
        assertTrue(pos.init(context, connected::countDown));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts a recorder between the SDK and the stand-in. Each request it passes on is kept as
     * {cmd, arg1, str1, arg2, str2, data, strs, extra}.
     */
    protected List<Object[]> recordRequests() {
        List<Object[]> requests = new ArrayList<>();
        SmartPosServiceHolder.setService(new IGcPayInterface.Stub() {
            @Override
            public Bundle GcSetExtendCtrlI(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, String[] strs, Bundle extra) {
                requests.add(new Object[]{cmd, arg1, str1, arg2, str2, data, strs, extra});
                return payService.GcSetExtendCtrlI(cmd, arg1, str1, arg2, str2, data, strs, extra);
            }
        });
        return requests;
    }

    /** Puts a service that answers every request with this reply in place of the stand-in. */
    protected static void replyWith(Bundle reply) {
        SmartPosServiceHolder.setService(new IGcPayInterface.Stub() {
            @Override
            public Bundle GcSetExtendCtrlI(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, String[] strs, Bundle extra) {
                return reply;
            }
        });
    }
}
