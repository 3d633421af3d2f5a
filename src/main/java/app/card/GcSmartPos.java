package app.card;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evsavex.administrator.generalprinter.IGcPayInterface;
import com.evsavex.smartpossdk.ConnectCallback;

import app.card.reader.SmartPosServiceHolder;

/**
 * The link to the terminal's pay service: binds it, and puts the bound interface into
 * SmartPosServiceHolder, where the managers find it.
 */
public class GcSmartPos {
    /** The package of the pay service, which the SDK's manifest also names in its queries. */
    public static final String PAY_SERVICE_PACKAGE = "com.evsavex.administrator.generalprinter";
    /** The action the pay service answers to. */
    public static final String PAY_SERVICE_ACTION = "com.evsavex.administrator.generalprinter.GcPayService";
    private static final String TAG = "GcSmartPos";

    private ServiceConnection connection;

    /**
     * Binds the pay service. The callback is told once the service is bound, on the main thread;
     * reconnect says only that an earlier link was lost, for the log.
     *
     * @return what bindService answers: whether the binding was started
     */
    public boolean connect(Context context, boolean reconnect, final ConnectCallback callback) {
        if (reconnect) {
            Log.i(TAG, "binding the pay service again");
        }
        Intent intent = new Intent(PAY_SERVICE_ACTION).setPackage(PAY_SERVICE_PACKAGE);
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SmartPosServiceHolder.setService(IGcPayInterface.Stub.asInterface(service));
                if (callback != null) {
                    callback.onConnectPaySDK();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                SmartPosServiceHolder.setService(null);
            }
        };
        boolean bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (bound) {
            connection = serviceConnection;
        }
        return bound;
    }

    /** Unbinds the service if it is bound, and clears the holder. */
    public void disconnect(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        SmartPosServiceHolder.setService(null);
    }

    /** Whether the holder has a service whose binder is alive. */
    public boolean isConnected() {
        IGcPayInterface service = SmartPosServiceHolder.getService();
        return service != null && service.asBinder().isBinderAlive();
    }
}
