// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.functions;

import java.util.Arrays;

public class DBusFunctUpload extends DBusFunct {

    public final int num;
    public final byte[] data;
    public final boolean first;

    public DBusFunctUpload(int _num, byte[] _data, int _offset, int _length, boolean _first) {
        num = _num;
        data = Arrays.copyOfRange(_data, _offset, _offset + _length);
        first = _first;
    }
}
