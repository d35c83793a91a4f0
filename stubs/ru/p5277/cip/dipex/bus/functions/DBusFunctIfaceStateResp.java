// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.functions;

import ru.p5277.cip.dipex.bus.enums.EIfaceState;

public class DBusFunctIfaceStateResp extends DBusFunct {

    private final EIfaceState state;
    private final int recvDataLen;

    public DBusFunctIfaceStateResp(EIfaceState _state, int _recvDataLen) {
        state = _state;
        recvDataLen = _recvDataLen;
    }

    public EIfaceState getState() {
        return state;
    }

    public int getRecvDataLen() {
        return recvDataLen;
    }
}
