/*
 * Mutable static switches shared by the whole process: logcat and read/write file logging start
 * off, hex and timestamp formatting start on.
 */
package com.allavio.esc.constant;

/**
 * Switches of the library's logging: logcat, and the data read and written, as hex and with the
 * time, to a file.
 */
public class Constants {
    public static boolean isLog = false;
    public static boolean isReadLog = false;
    public static boolean isWriteLog = false;
    public static boolean isHex = true;
    public static boolean isTime = true;
}
