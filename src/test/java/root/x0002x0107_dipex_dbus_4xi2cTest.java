/*
 * Checks the I2C driver against a bus object that answers at bus address 1 and holds one 256-byte
 * memory at port 0, bus address 80. The constructor wires the gateway to that bus, and transfer
 * opens the interface for one port and runs a single request through it. JUnit 4 builds a new
 * instance for each test method, so each test starts with zeroed memory and no lost download. One
 * test writes and then reads back in blocks. The other checks which result each kind of failure
 * gives, including a download that the overridden communicate drops.
 */
package root;

import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;
import org.junit.Test;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.functions.DBusFunct;
import ru.p5277.cip.dipex.bus.functions.DBusFunctDownload;
import standin.DBusGatewayStandIn;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class x0002x0107_dipex_dbus_4xi2cTest {

    private final x0002x0107_dipex_dbus_4xi2c gateway = new x0002x0107_dipex_dbus_4xi2c(new LogHandler(), 0);
    /**
     * Offset of the download to lose, with -1 meaning none is lost. The bus reads it on every
     * call, so a test can set it after construction.
     */
    private int lostChunkOffset = -1;

    public x0002x0107_dipex_dbus_4xi2cTest() {
        // Loses every download of the chunk at lostChunkOffset.
        DBusGatewayStandIn bus = new DBusGatewayStandIn(1) {
            @Override
            public Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode) {
                DBusFunct funct = ((DBusPacket) _reqvPacket).getFunction();
                // A matching download gets a bare TIMEOUT packet, the same reply the bus gives a
                // request sent to another address.
                if (funct instanceof DBusFunctDownload && lostChunkOffset == ((DBusFunctDownload) funct).offset) return new DBusPacket(new Packet(EProcResult.TIMEOUT));
                return super.communicate(_reqvPacket, _expectedSize, _timeout, _silentMode);
            }
        };
        bus.attach(0, 80);
        gateway.iface = bus;
        gateway.addr = 1;
        gateway.receiverInit();
    }

    /**
     * A null _busAddr leaves BUS_ADDR out of the parameters. The port is passed both as the parent
     * and as the interface number, and 100 is the timeout.
     */
    private Packet transfer(int _port, String _busAddr, byte[] _data, int _expectedSize) {
        HashMap<Integer, String> params = new HashMap<>();
        if (null != _busAddr) params.put(EParamType.BUS_ADDR.getId(), _busAddr);
        Interface i2c = gateway.getNextIface(_port, EInterfaceType.I2C, _port, params);
        i2c.connect(params);
        Packet request = new Packet(EProcResult.OK);
        request.set(_data, _data.length);
        return i2c.communicate(request, _expectedSize, 100, false);
    }

    @Test
    public void writesThenReadsTheMemoryInBlocks() {
        byte[] written = new byte[256];
        for (int i = 0; i < written.length; i++) written[i] = (byte) i;
        // Byte 0 of the write sets the memory pointer to 0, so the other 255 bytes land at
        // addresses 0..254 with values 1..255. That is why the reads below compare from
        // written[1].
        assertEquals(EProcResult.OK, transfer(0, "80", written, 0).getResult());

        Packet first = transfer(0, "80", new byte[] {0}, 200);
        assertEquals(EProcResult.OK, first.getResult());
        assertArrayEquals(Arrays.copyOfRange(written, 1, 201), first.getData());

        // Nothing is sent, so the pointer stays at 200 from the last read, and the 55 bytes come
        // from addresses 200..254, values 201..255.
        Packet rest = transfer(0, "80", new byte[0], 55);
        assertEquals(EProcResult.OK, rest.getResult());
        assertArrayEquals(Arrays.copyOfRange(written, 201, 256), rest.getData());
    }

    @Test
    public void reportsFailedAndShortTransfers() {
        assertEquals(EProcResult.INVALID_DATA, transfer(0, "81", new byte[] {0}, 1).getResult());
        assertEquals(EProcResult.INVALID_DATA, transfer(0, "81", new byte[] {0}, 0).getResult());
        // Port 4 is outside 0..3, so the bus replies with an ERROR code.
        assertEquals(EProcResult.INVALID_DATA, transfer(4, "80", new byte[] {0}, 1).getResult());
        assertEquals(EProcResult.FAULT, transfer(0, null, new byte[] {0}, 1).getResult());

        // Pointer 250 leaves only 6 of the 10 asked bytes before the end of the 256-byte memory.
        // The memory is fresh, so they are zeros.
        Packet partial = transfer(0, "80", new byte[] {(byte) 250}, 10);
        assertEquals(EProcResult.PARTIAL, partial.getResult());
        assertArrayEquals(new byte[6], partial.getData());

        lostChunkOffset = 0;
        assertEquals(EProcResult.INVALID_DATA, transfer(0, "80", new byte[] {0}, 200).getResult());

        gateway.addr = 2;
        // The bus answers only address 1, so every request now times out.
        assertEquals(EProcResult.INVALID_DATA, transfer(0, "80", new byte[] {0}, 1).getResult());
    }
}
