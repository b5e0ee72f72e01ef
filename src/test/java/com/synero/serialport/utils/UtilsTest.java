/*
 * Checks the debug log and the hex and file helpers, using a temporary folder under Robolectric.
 */
package com.synero.serialport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theDebugLogIsWrittenWhileDebuggingAndDeletedAfter() throws Exception {
        // While debugging is on, one log call creates one file in the debug directory, and the
        // line in it is tagged with the calling class and method.
        SerialDebugLog.setDebuggable(true);
        SerialDebugLog.e("port opened");
        File[] logs = new File(SerialDebugLog.getDebugDir()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Log.e : [UtilsTest.theDebugLog"));

        // Turning debugging off removes the whole debug directory, and a later call does not
        // recreate it.
        SerialDebugLog.setDebuggable(false);
        SerialDebugLog.e("dropped");
        assertFalse(logs[0].getParentFile().exists());
    }

    @Test
    public void hexAndFileHelpers() throws Exception {
        assertEquals("[0A, FF]", UsefulUtil.toHexString(new byte[]{0x0A, -1}));
        // Only the first two bytes are printed, each followed by a space.
        assertEquals("01 02 ", UsefulUtil.toHexString(new byte[]{1, 2, 3}, 2));
        assertTrue(UsefulUtil.isNumeric("-42"));

        // Directory a does not exist yet, and the test expects the append to create it.
        String path = new File(folder.getRoot(), "a/b.txt").getPath();
        UsefulUtil.writeAppendFile(path, "A1 B2\n");
        // Offset 1 and length 2 skip the x and append only C3.
        UsefulUtil.writeAppendFile(path, new byte[]{'x', 'C', '3'}, 1, 2);
        // The lines come back joined with no separator, and the space is dropped.
        assertEquals("A1B2C3", UsefulUtil.readFileByLines(path));
        // This overwrites the file, so only a single line remains.
        UsefulUtil.writeStringToFile(path, "new");
        assertEquals(1, UsefulUtil.readFileContent(path).size());
    }
}
