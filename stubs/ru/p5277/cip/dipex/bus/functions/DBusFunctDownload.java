// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.functions;

public class DBusFunctDownload extends DBusFunct {

    public final int offset;
    public final int size;

    public DBusFunctDownload(int _offset, int _size) {
        offset = _offset;
        size = _size;
    }
}
