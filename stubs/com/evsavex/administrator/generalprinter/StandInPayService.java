/*
 * Stand-in for the terminal's pay service, a device that is not rebuilt here. It keeps its state
 * in memory, prints each request and its answer, and answers in the keys that the SDK's managers
 * read: card commands in SimulatedCard, pinpad commands in SimulatedPinpad, EMV commands in
 * SimulatedEmv, power here. Unknown commands answer ERR_UNKNOWN_COMMAND.
 */
package com.evsavex.administrator.generalprinter;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import java.util.Arrays;
import java.util.TreeSet;

import app.card.GcSmartPos;

import static org.robolectric.Shadows.shadowOf;

public class StandInPayService extends IGcPayInterface.Stub {
    public static final int OK = 0;
    public static final int ERR_UNKNOWN_COMMAND = -2;

    /** Whether the terminal is powered, as the last power command left it. */
    public boolean powered;
    /** The EMV kernel, whose transaction the tests look at. */
    public final SimulatedEmv emv = new SimulatedEmv();
    private final SimulatedCard card = new SimulatedCard(emv.tags);
    private final SimulatedPinpad pinpad = new SimulatedPinpad();

    /** Makes a stand-in and registers it as the service the system binds for this application. */
    public static StandInPayService install(Application application) {
        StandInPayService service = new StandInPayService();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(GcSmartPos.PAY_SERVICE_PACKAGE, StandInPayService.class.getName()), service);
        return service;
    }

    @Override
    public Bundle GcSetExtendCtrlI(int cmd, int arg1, String str1, int arg2, String str2, byte[] data, String[] strs, Bundle extra) {
        System.out.println("pay service <- " + cmd + " (" + arg1 + ", " + str1 + ", " + arg2 + ", " + str2 + ", "
                + describe(data) + ", " + Arrays.toString(strs) + ", " + describe(extra) + ")");
        Bundle reply = card.handle(cmd, arg1, str1, arg2, str2, data, extra);
        if (reply == null) {
            reply = pinpad.handle(cmd, arg1, str1, arg2, str2, data, extra);
        }
        if (reply == null) {
            reply = emv.handle(cmd, arg1, str1, arg2, str2, data, strs, extra);
        }
        if (reply == null) {
            reply = new Bundle();
            if (cmd == 401 || cmd == 402) {
                powered = cmd == 401;
                reply.putInt("int", OK);
            } else {
                reply.putInt("int", ERR_UNKNOWN_COMMAND);
            }
        }
        System.out.println("pay service -> " + cmd + " " + describe(reply));
        return reply;
    }

    public static String describe(Object value) {
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            StringBuilder text = new StringBuilder("{");
            for (String key : new TreeSet<>(bundle.keySet())) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(describe(bundle.get(key)));
            }
            return text.append('}').toString();
        }
        return String.valueOf(value);
    }
}
