/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

public interface AVLUpdateCheckCallBack {

    void UpdateCheckStart();

    /**
     * Gets null when the update source can't be read.
     */
    void UpdateCheckEnd(AVLCheckUpdate checkUpdate);
}
