package br.com.jalvotix.protector.multiprocess.service;

// Scan progress sent back from AVLScanService to the client's ScanListener.
interface IScanListener {
    void ScanStart();
    void ScanCount(int Count);
    void ScanSingleIng(String Appname, String PkgName, String SamplePath);
    void ScanSingleEnd(int result, String virusName, String pkgname, String Samplename);
    void ScanStop();
    void ScanFinished();
    void onCrash();
}
