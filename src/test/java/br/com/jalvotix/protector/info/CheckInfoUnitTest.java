/*
 * Checks under Robolectric, which supplies the application and its strings, how CheckInfoUnit
 * turns a check result into text and how BaseInfo.convertFileSize formats byte counts. A result
 * offering only a new database marks only that part and prints exactly it, sized 1.5 KB; the same
 * unit then given no update prints the no_update text.
 */
package br.com.jalvotix.protector.info;

import br.com.jalvotix.protector.R;

import com.cyroza.engine.AVLCheckUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckInfoUnitTest {

    @Test
    public void databaseOnlyUpdateShowsTheDatabase() {
        AVLCheckUpdate check = new AVLCheckUpdate();
        check.engine_version = "1.0.0";
        // engine_update keeps its default 0, so only the database counts as offered.
        check.virusLib_update = 1;
        check.virusLib_version = "20261216";
        check.virusLib_size = 1536;
        CheckInfoUnit unit = new CheckInfoUnit(RuntimeEnvironment.getApplication());
        unit.analyInfo(check);

        assertFalse(unit.engineVersionInfo.isCheckUpdate);
        assertTrue(unit.virusVersionInfo.isCheckUpdate);
        assertEquals(unit.virusVersionInfo.toString(), unit.toString());
        assertTrue(unit.toString().contains("20261216") && unit.toString().contains("1.5 KB"));

        // Reusing the unit shows that a second analyInfo replaces the first result instead of
        // keeping it.
        check.virusLib_update = 0;
        unit.analyInfo(check);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_update),
                unit.toString());
    }

    @Test
    public void fileSizesTakeTheLargestUnitAndDropTheFractionAboveAHundred() {
        assertEquals("1023 B", BaseInfo.convertFileSize(1023));
        assertEquals("1.5 KB", BaseInfo.convertFileSize(1536));
        // 104858 B is about 102.4 KB, above 100, so the fraction goes; exactly 100 MB is not above
        // 100 and keeps "100.0".
        assertEquals("102 KB", BaseInfo.convertFileSize(104858));
        assertEquals("100.0 MB", BaseInfo.convertFileSize(100L * 1024 * 1024));
        assertEquals("150 MB", BaseInfo.convertFileSize(150L * 1024 * 1024));
        assertEquals("1.5 GB", BaseInfo.convertFileSize(1536L * 1024 * 1024));
    }
}
