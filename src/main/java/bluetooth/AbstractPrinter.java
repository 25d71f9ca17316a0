package bluetooth;

/**
 * Base of the printer ports.
 */
public abstract class AbstractPrinter implements Printer {
}
