/*
 * Bridges I2C-style transactions through a D-Bus gateway device. The gateway hands out interface
 * objects, and their communicate call drives a fixed multi-step exchange over the gateway's own
 * upstream iface. The request is uploaded in 128-byte blocks. A communicate command carrying
 * lengths, timeout and bus address then starts the transaction, the device state is polled until
 * it reports ready, done or error, and received data is downloaded back in 128-byte chunks. The
 * outer gateway's addr, iface and log are shared by every step, and each step runs only if the one
 * before left the result OK.
 */
package root;

import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

import ru.p5277.cip.dipex.bus.DBusGateway;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.EIfaceState;
import ru.p5277.cip.dipex.bus.enums.ERespCode;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCodeResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctCommunicate;
import ru.p5277.cip.dipex.bus.functions.DBusFunctDownload;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateReq;
import ru.p5277.cip.dipex.bus.functions.DBusFunctIfaceStateResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctUpload;

public class x0002x0107_dipex_dbus_4xi2c extends DBusGateway {

    public x0002x0107_dipex_dbus_4xi2c(LogHandler _log, long _timeDelta) {
        super(_log, _timeDelta);
        version = "0.0.1";
    }

    @Override
    public void receiverInit() {
    }


    @Override
    public Interface getNextIface(Integer _parentIfaceNum, EInterfaceType _eit, Integer _ifaceNum, HashMap<Integer, String> _params) {
        // Each call builds a new I2C interface. It captures _params, _eit and _parentIfaceNum for
        // the communicate command and takes its timeout from the gateway's upstream iface.
        return new Interface(EInterfaceType.I2C, _params, iface.getTimeout()) {

            // Connecting sends nothing to the device and reports OK, so all bus traffic happens
            // inside communicate.
            @Override
            public EProcResult connect(HashMap<Integer, String> _hm) {
                return EProcResult.OK;
            }

            @Override
            public EProcResult disconnect() {
                return EProcResult.OK;
            }

            @Override
            public synchronized Packet communicate(Packet _reqvPacket, int _expectedSize, long _timeout, boolean _silentMode) {
                long time = System.currentTimeMillis();
                Packet respPacket = new Packet(EProcResult.INVALID_DATA);

                try {
                    // A null or empty request uploads nothing but still counts as OK, so the
                    // communicate command below is still sent, with a send length of zero.
                    if (null == _reqvPacket || null == _reqvPacket.getData() || 0 == _reqvPacket.getData().length) {
                        respPacket.setResult(EProcResult.OK);
                        if (!_silentMode) x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.INF, "COMMUNICATE SEND", "SKIP");
                    } else {
                        if (!_silentMode) x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.INF, "COMMUNICATE SEND", _reqvPacket.toString());
                        // Ceiling division by the block size: 300 bytes gives 300/128 = 2, plus 1
                        // for the 44-byte remainder. That makes 3 blocks at offsets 0, 128 and 256
                        // with sizes 128, 128 and 44.
                        int blocksQnt = _reqvPacket.getLength() / 128 + ((0 == _reqvPacket.getLength() % 128) ? 0 : 1);
                        respPacket.setResult(EProcResult.OK);
                        for (int tries = 3, num = 0; num < blocksQnt; num++) {

                            // The block number, the whole buffer, the offset and the size go to
                            // the upload function; the last argument is true only for block 0.
                            DBusPacket reqvBp = new DBusPacket(x0002x0107_dipex_dbus_4xi2c.this.addr.intValue(), new DBusFunctUpload(
                                    num,
                                    _reqvPacket.getData(),
                                    num * 128,
                                    (num != blocksQnt - 1) ? 128 : _reqvPacket.getLength() - num * 128,
                                    0 == num));
                            DBusPacket dbusPacket = (DBusPacket) x0002x0107_dipex_dbus_4xi2c.this.iface.communicate(reqvBp, 0, 50, false);

                            // A failed block is not resent; the loop goes on with the next block,
                            // but the INVALID_DATA it set is never reset, so any failure skips the
                            // communicate step. The tries counter counts failures over all blocks,
                            // and the third one stops the upload.
                            if (EProcResult.OK != dbusPacket.getResult() || ERespCode.OK != ((DBusFunctCodeResp) dbusPacket.getFunction()).getRespCode()) {
                                respPacket.setResult(EProcResult.INVALID_DATA);
                                if (0 == --tries) {
                                    respPacket.setResult(EProcResult.INVALID_DATA);
                                    break;
                                }
                            }
                        }
                    }

                    if (EProcResult.OK == respPacket.getResult()) {
                        byte[] ifaceParamsData = new byte[7];
                        // Recomputed from the buffer, since the empty-request branch may have seen
                        // a null packet or null data.
                        int sendLen = (null != _reqvPacket) ? ((null != _reqvPacket.getData()) ? _reqvPacket.getData().length : 0) : 0;

                        // Three big-endian 16-bit fields follow: send length, expected size and
                        // timeout, each split into a high and a low byte. For example, a 1000 ms
                        // timeout gives 0x03 and 0xE8. Only the low 16 bits of each value are
                        // kept.
                        ifaceParamsData[0] = (byte) (sendLen / 0x100);
                        ifaceParamsData[1] = (byte) (0xFF & sendLen);
                        ifaceParamsData[2] = (byte) (_expectedSize / 0x100);
                        ifaceParamsData[3] = (byte) (0xFF & _expectedSize);
                        ifaceParamsData[4] = (byte) (0xFF & (_timeout / 0x100));
                        ifaceParamsData[5] = (byte) (0xFF & _timeout);
                        // The last byte is the bus address, parsed as decimal from the interface
                        // params; a missing or non-numeric entry throws, and the call ends as
                        // FAULT.
                        ifaceParamsData[6] = (byte) Integer.parseInt(_params.get(EParamType.BUS_ADDR.getId()));

                        DBusPacket reqvPacket = new DBusPacket(x0002x0107_dipex_dbus_4xi2c.this.addr.byteValue(), new DBusFunctCommunicate(_eit.getId(), _parentIfaceNum, ifaceParamsData));

                        DBusPacket dbusPacket = null;

                        Packet commRespPacket = x0002x0107_dipex_dbus_4xi2c.this.iface.communicate(reqvPacket, 0, 50, false);

                        // A reply of another Packet class is logged in three forms and wrapped in
                        // a DBusPacket so the checks below can run on it.
                        if (!(commRespPacket instanceof DBusPacket)) {
                            x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.ERR, "!!!!", commRespPacket.getClass().getName());
                            x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.ERR, "!!!!", commRespPacket.toString());
                            x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.ERR, "!!!!", Utils.Bytes2Hex(commRespPacket.getData(), 0, commRespPacket.getLength()));
                            dbusPacket = new DBusPacket(commRespPacket);
                        } else dbusPacket = (DBusPacket) commRespPacket;

                        if (EProcResult.OK == dbusPacket.getResult() && ERespCode.OK == ((DBusFunctCodeResp) dbusPacket.getFunction()).getRespCode()) {

                            // The clock restarts here, so when this branch runs, both the polling
                            // window and the time logged at the end count from the start of
                            // polling rather than from method entry.
                            time = System.currentTimeMillis();
                            // The result stays TIMEOUT unless a ready, done or error state arrives
                            // within timeout + 50 ms; the error state gives INVALID_DATA.
                            respPacket.setResult(EProcResult.TIMEOUT);
                            int gotDataLength = 0;

                            //ожидание завершения передачи данных
                            while (System.currentTimeMillis() - time < _timeout + 50) {
                                reqvPacket = new DBusPacket(x0002x0107_dipex_dbus_4xi2c.this.addr.byteValue(), new DBusFunctIfaceStateReq());
                                // Each poll is a silent state request with a 30 ms wait; a failed
                                // poll or a busy state sleeps 50 ms before the next poll.
                                dbusPacket = (DBusPacket) x0002x0107_dipex_dbus_4xi2c.this.iface.communicate(reqvPacket, 0, 30, true);

                                if (EProcResult.OK != dbusPacket.getResult()) Thread.sleep(50);
                                else {
                                    DBusFunctIfaceStateResp isr = (DBusFunctIfaceStateResp) dbusPacket.getFunction();
                                    if (EIfaceState.IFACE_ST_READY == isr.getState() || EIfaceState.IFACE_ST_DONE == isr.getState()) {
                                        respPacket.setResult(EProcResult.OK);
                                        // The length the device reports as received decides how
                                        // much is downloaded below.
                                        gotDataLength = isr.getRecvDataLen();
                                        break;
                                    } else if (EIfaceState.IFACE_ST_ERROR == isr.getState()) {
                                        respPacket.setResult(EProcResult.INVALID_DATA);
                                        break;
                                    } else Thread.sleep(50);
                                }
                            }

                            // With an expected size of zero, no download happens and the polling
                            // result stands. Otherwise a zero reported length gives INVALID_DATA,
                            // which also replaces a TIMEOUT result from polling.
                            if (0 != _expectedSize) {
                                if (0 != gotDataLength) {
                                    byte[] data = new byte[gotDataLength];

                                    // For example, 300 reported bytes are read as chunks of 128,
                                    // 128 and 44 at offsets 0, 128 and 256.
                                    for (int offset = 0; offset < gotDataLength; offset += 128) {
                                        int size = (gotDataLength - offset > 128) ? 128 : gotDataLength - offset;
                                        // Reset per chunk, so a chunk that fails all three tries
                                        // leaves INVALID_DATA and ends the read-back.
                                        respPacket.setResult(EProcResult.INVALID_DATA);
                                        reqvPacket = new DBusPacket(x0002x0107_dipex_dbus_4xi2c.this.addr.byteValue(), new DBusFunctDownload(offset, size));

                                        int tries = 0;
                                        while (tries < 3) {
                                            // Each try asks for size bytes with a 500 ms wait. It
                                            // accepts a transport result of OK or PARTIAL,
                                            // provided the device's response code is OK.
                                            dbusPacket = (DBusPacket) x0002x0107_dipex_dbus_4xi2c.this.iface.communicate(reqvPacket, size, 500, false);

                                            if (EProcResult.OK != dbusPacket.getResult() && EProcResult.PARTIAL != dbusPacket.getResult())
                                                Thread.sleep(50);
                                            else {
                                                DBusFunctCodeResp cr = (DBusFunctCodeResp) dbusPacket.getFunction();

                                                if (ERespCode.OK == cr.getRespCode()) {
                                                    // The chunk body is copied at its offset. The result
                                                    // is OK only when the device reported exactly the
                                                    // expected size, otherwise PARTIAL.
                                                    System.arraycopy(cr.getBody(), 0, data, offset, cr.getBody().length);
                                                    respPacket.setResult((_expectedSize == gotDataLength) ? EProcResult.OK : EProcResult.PARTIAL);
                                                    break;
                                                } else Thread.sleep(50);
                                            }
                                            ++tries;
                                        }
                                        // Three failed tries on one chunk stop the read-back, so
                                        // later chunks are not requested.
                                        if (3 == tries) break;
                                    }

                                    // Data is attached only for OK or PARTIAL, so a failed chunk
                                    // leaves the packet without the bytes read so far.
                                    if (EProcResult.OK == respPacket.getResult() || EProcResult.PARTIAL == respPacket.getResult())
                                        respPacket.set(data, data.length);
                                    if (!_silentMode) x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.INF, "COMMUNICATE RECV", respPacket.toString());
                                } else respPacket.setResult(EProcResult.INVALID_DATA);
                            } else {
                                if (!_silentMode) x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.INF, "COMMUNICATE RECV", "SKIP");
                            }
                        } else respPacket.setResult(EProcResult.INVALID_DATA);
                    }
                } catch (Exception ex) {
                    // Logged even in silent mode.
                    x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.ERR, ex);
                    respPacket.setResult(EProcResult.FAULT);
                }

                // The timing line is logged at debug level on every return, silent mode included.
                x0002x0107_dipex_dbus_4xi2c.this.log(ELogType.DBG, "COMMUNICATE", "time:" + Long.toString(System.currentTimeMillis() - time) + " ms");

                return respPacket;
            }

        };
    }
}
