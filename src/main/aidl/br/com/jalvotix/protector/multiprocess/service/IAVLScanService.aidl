package br.com.jalvotix.protector.multiprocess.service;

import br.com.jalvotix.protector.multiprocess.service.IScanListener;

// Scans that AVLScanner asks of AVLScanService, which runs them in its own process.
interface IAVLScanService {
    void setScanListener(IScanListener iScanListener);
    int fsatScan();
    int deepScan();
    int sdScan(in List<String> sdlist);
    void stopScan(boolean isShowResult);
}
