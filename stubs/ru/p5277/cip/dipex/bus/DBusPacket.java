// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EProcResult;
import ru.p5277.cip.dipex.bus.functions.DBusFunct;

public class DBusPacket extends Packet {

    private int addr;
    private DBusFunct function;

    public DBusPacket(int _addr, DBusFunct _function) {
        super(EProcResult.OK);
        addr = _addr;
        function = _function;
    }

    public DBusPacket(Packet _packet) {
        super(_packet.getResult());
        set(_packet.getData(), _packet.getLength());
    }

    public DBusFunct getFunction() {
        return function;
    }

    public int getAddr() {
        return addr;
    }
}
