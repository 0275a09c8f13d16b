/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

public interface AVLUpdateCompleteCallback {

    /**
     * Gets the same code as AVLUpdateCallback.UpdateEnd.
     */
    void UpdateComplete(int result);
}
