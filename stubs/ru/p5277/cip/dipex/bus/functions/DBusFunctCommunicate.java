// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.functions;

public class DBusFunctCommunicate extends DBusFunct {

    public final int ifaceType;
    public final int ifaceNum;
    public final byte[] params;

    public DBusFunctCommunicate(int _ifaceType, int _ifaceNum, byte[] _params) {
        ifaceType = _ifaceType;
        ifaceNum = _ifaceNum;
        params = _params;
    }
}
