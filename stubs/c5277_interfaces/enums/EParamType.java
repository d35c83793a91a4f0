// Stands in for the host library that loads this driver.
package c5277_interfaces.enums;

public enum EParamType {
    BUS_ADDR;

    public int getId() {
        return ordinal();
    }
}
