// Stands in for the host library that loads this driver.
package c5277_interfaces;

public class Utils {

    public static String Bytes2Hex(byte[] _data, int _offset, int _length) {
        StringBuilder sb = new StringBuilder();
        for (int i = _offset; i < _offset + _length; i++) sb.append((i == _offset) ? "" : " ").append(String.format("%02X", _data[i]));
        return sb.toString();
    }
}
