/*
 * Helpers for the serial port code: hex dumps of byte arrays, a digit check, and whole-file read,
 * overwrite and append routines. Every file method reports an IOException by printing its stack
 * trace and returning normally, so callers get an empty or partial result rather than an error.
 * The read and overwrite methods are static synchronized and so serialize on the class lock, while
 * the two append methods take no lock.
 */
package com.synero.serialport.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsefulUtil {

    /**
     * Produces a bracketed, comma-separated dump; e.g. {10, -1} gives "[0A, FF]", null gives
     * "null" and an empty array gives "[]".
     */
    public static String toHexString(byte[] data) {
        if (data == null) return "null";
        if (data.length == 0) return "[]";
        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff maps negative bytes to 0..255, so -1 prints as FF instead of a
            // sign-extended int.
            String tmp = Integer.toHexString((data[i]) & 0xff);
            if (tmp.length() == 1) tmp = "0" + tmp;
            b.append(tmp.toUpperCase());
            if (i < data.length - 1) {
                b.append(", ");
            }
            // The line break follows the separator of each byte whose index is a non-zero multiple
            // of 64, so the first break comes after the 65th byte.
            if (i != 0 && i % 64 == 0) {
                b.append("\n");
            }
        }
        b.append(']');
        return b.toString();
    }

    public static boolean isNumeric(String str) {
        // The whole string must match an optional minus followed by digits, so "-12" passes and
        // "1.5" or "+3" fail.
        Pattern pattern = Pattern.compile("-?[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dumps only the first len bytes, each followed by a space, without brackets; e.g. {1, 2, 3}
     * with len 2 gives "01 02 ". A len beyond data.length is capped by the loop bound.
     */
    public static String toHexString(byte[] data, int len) {
        int i;
        StringBuilder b = new StringBuilder();
        for (i = 0; i < data.length; i++) {
            if (i < len) {
                String tmp = Integer.toHexString((data[i]) & 0xff);
                if (tmp.length() == 1) tmp = "0" + tmp;
                b.append(tmp.toUpperCase() + " ");
                if (i != 0 && i % 64 == 0) {
                    b.append("\n");
                }
            }

        }
        return b.toString();
    }

    public static synchronized void writeStringToFile(String filePath, String content) {
        File file = new File(filePath);
        OutputStreamWriter outputStreamWriter = null;
        try {
            // Opens without append, so any existing content is replaced; the writer uses the
            // platform default charset and no parent directory is created.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
            outputStreamWriter.write(content);
            outputStreamWriter.flush();
        } catch (Exception writeException) {
            writeException.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }

        }

    }

    public static synchronized List<String> readFileContent(String fileName) {
        File file = new File(fileName);
        List<String> contents = new ArrayList<>();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // All spaces inside a line are removed as well, not only at its ends.
                line=line.replace(" ","");
                // Removes any carriage return left in the line; readLine has already stripped the
                // line terminator.
                line=line.replaceAll("\r|\n*","");
                contents.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        // One entry per line; if the file cannot be opened the list is empty.
        return contents;
    }

    public static synchronized String readFileByLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        StringBuilder sb=new StringBuilder("");

        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                line=line.replace(" ","");
                line=line.replaceAll("\r|\n*","");
                // Lines are joined with no separator, so "a b" and "cd" yield "abcd".
                sb.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return sb.toString();
    }

    public static void writeAppendFile(String filePath, String msg) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // Parent directories and the file are created first so that the append below has a
                // target.
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fw = null;
        try {
            //如果文件存在，则追加内容；如果文件不存在，则创建文件
            fw = new FileWriter(filePath, true);
            fw.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends len bytes of msg starting at offSet to the end of the file; mode "rw" creates a
     * missing file but not its directories.
     */
    public static void writeAppendFile(String filePath, byte[] msg, int offSet, int len)  {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(filePath, "rw");
            long fileLength = randomAccessFile.length();
            //将写文件指针移到文件尾。
            randomAccessFile.seek(fileLength);
            //追加数据
            randomAccessFile.write(msg, offSet, len);
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            //关闭文件。
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }
}
