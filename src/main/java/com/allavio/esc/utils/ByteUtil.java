/*
 * Little-endian byte packing and unpacking helpers, array concatenation, hex formatting, a
 * timestamp and a debug logger, all static and stateless. parameterStrToBytes and bytesToIP
 * reverse byte order in matching ways, so "a.b.c.d" packed by one comes back as "a.b.c.d" from the
 * other.
 */
package com.allavio.esc.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtil {

    /**
     * Keeps only the low 16 bits, least significant byte first; for example 0x1234 gives {0x34,
     * 0x12}.
     */
    public static byte[] intTo2BytesL(int value) {
        byte[] buf = new byte[2];
        buf[0] = (byte) (value & 0xff);
        buf[1] = (byte) ((value >> 8) & 0xff);
        return buf;
    }

    /**
     * Shift binds tighter than &, so each line is (value >> n) & 0xff; 0x01020304 gives {0x04,
     * 0x03, 0x02, 0x01}.
     */
    public static byte[] intTo4BytesL(int value) {
        byte[] buf = new byte[4];
        buf[0] = (byte) (value & 0xff);
        buf[1] = (byte) (value >> 8 & 0xff);
        buf[2] = (byte) (value >> 16 & 0xff);
        buf[3] = (byte) (value >> 24 & 0xff);
        return buf;
    }

    /**
     * Sums all lengths first so one array is allocated, then copies in argument order; a null
     * element throws NullPointerException.
     */
    public static byte[] mergeBytes(byte[]... bytes) {
        int mergeLength = 0;
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            mergeLength += bytes[i].length;
        }
        byte[] merges = new byte[mergeLength];
        for (byte[] b :
                bytes) {
            System.arraycopy(b, 0, merges, index, b.length);
            index += b.length;
        }
        return merges;
    }

    public static byte[] mergeBytes(byte[] buf1, byte[] buf2) {
        byte[] bufAll = new byte[buf1.length + buf2.length];
        System.arraycopy(buf1, 0, bufAll, 0, buf1.length);
        System.arraycopy(buf2, 0, bufAll, buf1.length, buf2.length);
        return bufAll;
    }

    /**
     * Every byte adds two uppercase digits and a space, so {0x0A, (byte) 0xFF} gives "0A FF " with
     * a trailing space.
     */
    public static String byteToHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length);
        for (byte byteM : b) {
            sb.append(String.format("%02X ", byteM));
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b);
    }

    public static String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static byte[] parameterStrToBytes(String parameter, int count) {
        if (parameter.isEmpty()) {
            return null;
        }
        String[] vs = parameter.split("\\.");
        if (vs.length != count) return null;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) Integer.parseInt(vs[count - 1 - i]);
        }
        return data;
    }

    /**
     * @Description 将字节数据转换为ip地址
     */
    public static String bytesToIP(byte[] data) {
        // & 0xFF maps signed bytes to 0..255, so (byte) 192 prints as 192, not -64.
        if (data == null || data.length != 4) return "";
        return (data[3] & 0xFF) + "." +
                (data[2] & 0xFF) + "." +
                (data[1] & 0xFF) + "." +
                (data[0] & 0xFF);
    }

    public static void logcat(String msg) {
        Log.d("Print", msg);
    }

    /**
     * Reads amount bytes little-endian by walking from the highest index down and shifting left
     * each time: {0x34, 0x12} with index 0 and amount 2 gives 0x1234. With amount 4 a set top bit
     * yields a negative int, and with more than 4 bytes the higher bytes shift out.
     */
    public static int byteToInt(byte[] data, int index, int amount) {
        if (null == data || index < 0 || amount <= 0 || index + amount > data.length) {
            throw new IllegalArgumentException("Invalid parameters");
        }
        int result = 0;
        for (int i = index + amount - 1; i >= index; i--) {
            result = (result << 8) | (data[i] & 0xff);
        }
        return result;
    }

}
