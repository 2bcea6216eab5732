/*
 * Declares one callback, startServiceFromMain(), with no arguments and no result.
 */
package com.jalretor.india.extra;

public interface StartServiceInterface {
    void startServiceFromMain();
}
