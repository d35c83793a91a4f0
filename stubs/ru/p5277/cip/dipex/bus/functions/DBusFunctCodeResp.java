// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.functions;

import ru.p5277.cip.dipex.bus.enums.ERespCode;

public class DBusFunctCodeResp extends DBusFunct {

    private final ERespCode respCode;
    private final byte[] body;

    public DBusFunctCodeResp(ERespCode _respCode, byte[] _body) {
        respCode = _respCode;
        body = _body;
    }

    public ERespCode getRespCode() {
        return respCode;
    }

    public byte[] getBody() {
        return body;
    }
}
