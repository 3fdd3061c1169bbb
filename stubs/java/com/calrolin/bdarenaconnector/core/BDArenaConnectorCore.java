// Stand-in for the Arena SDK (see BDArenaConnector): the core that learns of a new device id.
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.utils.BDUniqueIdentifierUtils;

public class BDArenaConnectorCore {

    private static final BDArenaConnectorCore instance = new BDArenaConnectorCore();

    public static BDArenaConnectorCore getInstance() {
        return instance;
    }

    /** The advertising id differs from the saved id: the saved one is replaced. */
    public void newUDIDAvailable() {
        BDUniqueIdentifierUtils.getInstance().saveNewUDID();
    }
}
