// Stands in for the host library that loads this driver.
package c5277_interfaces.enums;

public enum EProcResult {
    OK, PARTIAL, INVALID_DATA, TIMEOUT, FAULT
}
