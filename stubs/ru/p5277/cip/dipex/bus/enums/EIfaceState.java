// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.enums;

public enum EIfaceState {
    IFACE_ST_READY, IFACE_ST_DONE, IFACE_ST_ERROR
}
