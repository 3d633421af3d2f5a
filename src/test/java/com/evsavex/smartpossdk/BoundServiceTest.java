package com.evsavex.smartpossdk;

import android.app.Application;
import android.os.Looper;

import com.evsavex.administrator.generalprinter.StandInPayService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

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

    @Before
    public void connectToStandIn() {
        context = RuntimeEnvironment.getApplication();
        payService = StandInPayService.install(context);
        pos = GcSmartPosUtils.getInstance();
        connected = new CountDownLatch(2);
        assertTrue(pos.init(context, connected::countDown));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
