package com.evsavex.smartpossdk;

import android.app.Application;
import android.os.Looper;

import com.evsavex.administrator.generalprinter.StandInPayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does with the SDK, on the stand-in pay service: connect, then power the terminal
 * on and off. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void connectAndPower() {
        Application app = RuntimeEnvironment.getApplication();
        StandInPayService terminal = StandInPayService.install(app);

        GcSmartPosUtils pos = GcSmartPosUtils.getInstance();
        boolean binding = pos.init(app, () -> System.out.println("example: connected to the pay service"));
        System.out.println("example: init answered " + binding);
        shadowOf(Looper.getMainLooper()).idle();

        pos.power_open();
        System.out.println("example: after power_open the terminal is " + (terminal.powered ? "on" : "off"));
        pos.power_shut();
        System.out.println("example: after power_shut the terminal is " + (terminal.powered ? "on" : "off"));
    }
}
