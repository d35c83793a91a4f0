// Stands in for the DBus gateway device on the bus link and the I2C memory devices behind its four ports.
package standin;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.EIfaceState;
import ru.p5277.cip.dipex.bus.enums.ERespCode;
import ru.p5277.cip.dipex.bus.functions.DBusFunct;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCodeResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCommunicate;
import ru.p5277.cip.dipex.bus.functions.DBusFunctDownload;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateReq;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctUpload;

import java.util.Arrays;
import java.util.HashMap;

public class DBusGatewayStandIn extends Interface {

    private static class Memory {
        final byte[] data = new byte[256];
        int pointer;
    }

    private final int addr;
    private final byte[] buffer = new byte[0x10000];
    private final HashMap<Integer, Memory> memories = new HashMap<>();
    private EIfaceState state = EIfaceState.IFACE_ST_READY;
    private int recvDataLen = 0;

    public DBusGatewayStandIn(int _addr) {
        super(EInterfaceType.DBUS, new HashMap<Integer, String>(), 1000);
        addr = _addr;
    }

    public void attach(int _port, int _busAddr) {
        memories.put(_port * 0x100 + _busAddr, new Memory());
    }

    @Override
    public EProcResult connect(HashMap<Integer, String> _params) {
        return EProcResult.OK;
    }

    @Override
    public EProcResult disconnect() {
        return EProcResult.OK;
    }

    @Override
    public Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode) {
        DBusPacket reqv = (DBusPacket) _reqvPacket;
        if (addr != reqv.getAddr()) return new DBusPacket(new Packet(EProcResult.TIMEOUT));
        DBusFunct funct = reqv.getFunction();
        if (funct instanceof DBusFunctIfaceStateReq) return new DBusPacket(addr, new DBusFunctIfaceStateResp(state, recvDataLen));

        ERespCode code = ERespCode.OK;
        byte[] body = new byte[0];
        if (funct instanceof DBusFunctUpload) {
            DBusFunctUpload upload = (DBusFunctUpload) funct;
            System.arraycopy(upload.data, 0, buffer, upload.num * 128, upload.data.length);
        } else if (funct instanceof DBusFunctCommunicate) {
            DBusFunctCommunicate comm = (DBusFunctCommunicate) funct;
            if (EInterfaceType.I2C.getId() != comm.ifaceType || comm.ifaceNum < 0 || 3 < comm.ifaceNum) code = ERespCode.ERROR;
            else transfer(memories.get(comm.ifaceNum * 0x100 + (0xFF & comm.params[6])), comm.params);
        } else if (funct instanceof DBusFunctDownload) {
            DBusFunctDownload download = (DBusFunctDownload) funct;
            body = Arrays.copyOfRange(buffer, download.offset, download.offset + download.size);
        }
        return new DBusPacket(addr, new DBusFunctCodeResp(code, body));
    }

    // The first sent byte sets the pointer, the rest are written from it, then up to the
    // expected size is read from it into the transfer buffer.
    private void transfer(Memory _memory, byte[] _params) {
        recvDataLen = 0;
        state = EIfaceState.IFACE_ST_ERROR;
        if (null == _memory) return;

        int sendLen = (0xFF & _params[0]) * 0x100 + (0xFF & _params[1]);
        int expectedSize = (0xFF & _params[2]) * 0x100 + (0xFF & _params[3]);
        if (0 < sendLen) _memory.pointer = 0xFF & buffer[0];
        for (int i = 1; i < sendLen && _memory.pointer < 256; i++) _memory.data[_memory.pointer++] = buffer[i];

        recvDataLen = Math.min(expectedSize, 256 - _memory.pointer);
        System.arraycopy(_memory.data, _memory.pointer, buffer, 0, recvDataLen);
        _memory.pointer += recvDataLen;
        state = EIfaceState.IFACE_ST_DONE;
    }
}
