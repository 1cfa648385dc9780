/*
 * Destination for Log2 output: print takes time-stamped lines and printError takes throwables.
 */
package com.util;

public interface LogSink {

    public void print(final String msg);

    public void printError(final Throwable t);
}
