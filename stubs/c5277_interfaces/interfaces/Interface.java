// Stands in for the host library that loads this driver.
package c5277_interfaces.interfaces;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EProcResult;

import java.util.HashMap;

public abstract class Interface {

    private final long timeout;

    public Interface(EInterfaceType _type, HashMap<Integer, String> _params, long _timeout) {
        timeout = _timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public abstract EProcResult connect(HashMap<Integer, String> _params);

    public abstract EProcResult disconnect();

    public abstract Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode);
}
