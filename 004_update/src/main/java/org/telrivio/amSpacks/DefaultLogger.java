package org.telrivio.amSpacks;

/**
 * Prints each line to standard output.
 */
public class DefaultLogger implements ILogger {
    public void log(String message) {
        System.out.println(message);
    }
}
