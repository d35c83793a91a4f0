// Stands in for the host library that loads this driver.
package ru.p5277.cip.dipex.bus.functions;

public abstract class DBusFunct {
}
