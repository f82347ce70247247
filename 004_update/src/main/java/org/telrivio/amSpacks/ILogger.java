package org.telrivio.amSpacks;

/**
 * Receives one line per step of an update.
 */
public interface ILogger {
    public void log(String message);
}
