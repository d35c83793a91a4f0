// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus;

import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

public abstract class DBusGateway {

    public String version;
    public Interface iface;
    public Integer addr;
    private final LogHandler logHandler;
    private final long timeDelta;

    public DBusGateway(LogHandler _log, long _timeDelta) {
        logHandler = _log;
        timeDelta = _timeDelta;
    }

    public void log(ELogType _type, String _tag, String _text) {
        logHandler.log(System.currentTimeMillis() + timeDelta, _type, _tag, _text);
    }

    public void log(ELogType _type, Exception _ex) {
        log(_type, _ex.getClass().getName(), _ex.getMessage());
    }

    public abstract void receiverInit();

    public abstract Interface getNextIface(Integer _parentIfaceNum, EInterfaceType _eit, Integer _ifaceNum, HashMap<Integer, String> _params);
}
