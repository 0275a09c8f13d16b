/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

public interface AVLUpdateCallback {

    void UpdateStart();

    void UpdateProgress(int progress);

    /**
     * 1 when something was installed, 0 when nothing was newer, -1 on failure.
     */
    void UpdateEnd(int result);
}
