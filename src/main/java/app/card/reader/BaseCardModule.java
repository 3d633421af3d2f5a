package app.card.reader;

import app.card.GcSmartPos;

/**
 * Base of the card, pinpad, EMV and power managers. Each is built over the one GcSmartPos
 * connector that GcSmartPosUtils shares between them; the commands themselves reach the service
 * through SmartPosServiceHolder.
 */
public class BaseCardModule {
    protected final GcSmartPos gcSmartPos;

    public BaseCardModule(GcSmartPos gcSmartPos) {
        this.gcSmartPos = gcSmartPos;
    }
}
