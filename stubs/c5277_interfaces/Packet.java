// Stands in for the host library that loads this driver.
package c5277_interfaces;

import c5277_interfaces.enums.EProcResult;

public class Packet {

    private EProcResult result;
    private byte[] data;
    private int length;

    public Packet(EProcResult _result) {
        result = _result;
    }

    public EProcResult getResult() {
        return result;
    }

    public void setResult(EProcResult _result) {
        result = _result;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public void set(byte[] _data, int _length) {
        data = _data;
        length = _length;
    }

    @Override
    public String toString() {
        return result.name() + ((0 < length) ? " " + Utils.Bytes2Hex(data, 0, length) : "");
    }
}
