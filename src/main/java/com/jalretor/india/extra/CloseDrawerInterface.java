/*
 * Declares one callback, close(), taking no arguments and returning nothing.
 */
package com.jalretor.india.extra;

public interface CloseDrawerInterface {
    void close();
}
