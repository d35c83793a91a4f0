// Stands in for the host library that loads this driver.
package c5277_interfaces.enums;

public enum EInterfaceType {
    I2C, DBUS;

    public int getId() {
        return ordinal();
    }
}
