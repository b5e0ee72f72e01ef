package com.altemex.file;

import com.altemex.sdk.utils.SdkLogMgr;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * File helpers of the SDK. Float files hold the values as 4-byte little-endian IEEE floats, with
 * nothing else in the file.
 */
public class FileUtils {

    private FileUtils() {
    }

    public static boolean writeDataToFile(String path, byte[] data) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            SdkLogMgr.e("writeDataToFile " + path + " fail:" + e);
            return false;
        }
    }

    public static boolean writeFileFloats(String path, float[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asFloatBuffer().put(data);
        return writeDataToFile(path, buffer.array());
    }

    /**
     * @return the floats of the file, or null when it cannot be read or its length is not a
     * multiple of 4
     */
    public static float[] readFileFloats(String path) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            if (bytes.length % 4 != 0) {
                return null;
            }
            float[] data = new float[bytes.length / 4];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(data);
            return data;
        } catch (Exception e) {
            SdkLogMgr.e("readFileFloats " + path + " fail:" + e);
            return null;
        }
    }
}
