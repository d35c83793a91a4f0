// Does the host program's part: gives the driver a bus link and an address, then runs one I2C transfer a line.
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;
import root.x0002x0107_dipex_dbus_4xi2c;
import standin.DBusGatewayStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Example {

    public static void main(String[] _args) throws Exception {
        // The bus answers at address 1 and gets one 256-byte memory per argument of the form
        // port:busAddr, both decimal, e.g. 0:80. An argument without a colon throws
        // ArrayIndexOutOfBoundsException.
        DBusGatewayStandIn bus = new DBusGatewayStandIn(1);
        for (String device : _args) {
            String[] portAddr = device.split(":");
            bus.attach(Integer.parseInt(portAddr[0]), Integer.parseInt(portAddr[1]));
        }
        x0002x0107_dipex_dbus_4xi2c gateway = new x0002x0107_dipex_dbus_4xi2c(new LogHandler(), 0);
        gateway.iface = bus;
        // This must equal the address given to the bus, which answers any other address with
        // TIMEOUT.
        gateway.addr = 1;
        gateway.receiverInit();
        System.out.println("version " + gateway.version);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; null != (line = in.readLine()); ) {
            // port busAddr hex|- expectedSize
            String[] words = line.trim().split("\\s+");
            int port = Integer.parseInt(words[0]);
            HashMap<Integer, String> params = new HashMap<>();
            params.put(EParamType.BUS_ADDR.getId(), words[1]);
            Interface i2c = gateway.getNextIface(port, EInterfaceType.I2C, port, params);
            i2c.connect(params);

            Packet request = new Packet(EProcResult.OK);
            // A dash sends no data. Otherwise each two hex digits make one byte, e.g. 0A1B gives
            // 0x0A and 0x1B, and an odd trailing digit is dropped.
            if (!"-".equals(words[2])) {
                byte[] data = new byte[words[2].length() / 2];
                for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(words[2].substring(2 * i, 2 * i + 2), 16);
                request.set(data, data.length);
            }
            System.out.println(i2c.communicate(request, Integer.parseInt(words[3]), 100, false));
            i2c.disconnect();
        }
    }
}
