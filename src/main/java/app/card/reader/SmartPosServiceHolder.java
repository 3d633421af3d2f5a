package app.card.reader;

import com.evsavex.administrator.generalprinter.IGcPayInterface;

/**
 * Holds the bound pay service. GcSmartPos sets it when the service connects and clears it when
 * the service drops or is unbound; the managers look it up for every command.
 */
public class SmartPosServiceHolder {
    private static volatile IGcPayInterface service;

    public static IGcPayInterface getService() {
        return service;
    }

    public static void setService(IGcPayInterface payService) {
        service = payService;
    }
}
