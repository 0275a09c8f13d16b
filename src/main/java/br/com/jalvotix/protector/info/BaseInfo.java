/*
 * Abstract base for the update-check info classes: subclasses fill their fields from an
 * AVLCheckUpdate in analyInfo and build display text in toString, formatting sizes with
 * convertFileSize.
 */
package br.com.jalvotix.protector.info;

import com.cyroza.engine.AVLCheckUpdate;

/**
 * 信息基类
 */
public abstract class BaseInfo {
    public boolean isCheckUpdate = false;
    public abstract void analyInfo(AVLCheckUpdate result);

    /**
     * Picks the largest unit the size reaches and formats with the default locale. For example,
     * 1536 B gives "1.5 KB", and 157286400 B is 150 MB, which exceeds 100 and so has no decimal.
     */
    protected static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }

    @Override
    public abstract String toString();
}
