package com.jalretor.india.service;

/**
 * Called by LiveAdapter once Config.itemArray and Config.index point at the chosen channel.
 */
public interface LiveItemClickInterface {
    void clicked();
}
