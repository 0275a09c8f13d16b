/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

public interface AVLScanResultCallback {

    /**
     * Returns true when it removed the package itself; on false the engine asks the system to.
     */
    boolean doUninstall(String packageName, String apkPath, String virusName);

    void doIgnore();

    void ScanResult(int total, int virus);
}
