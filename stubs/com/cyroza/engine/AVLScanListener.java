/*
 * Stand-in for the antivirus engine SDK (com.cyroza.engine), which no package registry serves.
 * Only the members that this app calls or implements are here.
 */
package com.cyroza.engine;

/**
 * Progress of a scan: ScanStart, ScanCount, then ScanSingleIng and ScanSingleEnd per item, and
 * ScanFinished, ScanStop or onCrash at its end.
 */
public interface AVLScanListener {

    void ScanStart();

    void ScanCount(int count);

    void ScanSingleIng(String appname, String pkgname, String path);

    void ScanSingleEnd(int result, String virusName, String pkgName, String sampleName);

    void ScanStop();

    void ScanFinished();

    void onCrash();
}
