// Stands in for the host library that loads this driver.
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

public class LogHandler {

    public void log(long _time, ELogType _type, String _tag, String _text) {
        System.out.println(String.format("%tT.%<tL %s %s %s", _time, _type, _tag, _text));
    }
}
