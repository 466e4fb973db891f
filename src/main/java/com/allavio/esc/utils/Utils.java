/*
 * Print-layout helpers: width counting where each char above 256 counts as two, picking a
 * line-break point, splitting a buffer into fixed-size chunks, merging two one-bit dot rows into
 * two-bit dots, stretching a bitmap, and a timestamp. The methods share no state and can be called
 * in any order.
 */
package com.allavio.esc.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {


    /**
     * 在给定的text中找到字符串的长度
     */
    public static int getSubLength(String text, int end) {
        // Returns the index at which to cut text so its width stays within end, preferring the
        // last space. For "abc def" with end 5, the width first exceeds 5 at j = 5 ('e'), the
        // space at 3 is found in "abc ", and 3 is returned. If the whole text fits, text.length()
        // is returned.
        int length = 0;// 总长度
        for (int j = 0; j < text.length(); j++) {
            // 拿到给定长度的text中的每个字符
            char sub = text.charAt(j);
            // 大于256的字符算2个字符
            if (sub > 256) {
                length += 2;
            } else {
                length += 1;
            }
            // 得到得到的长度大于需要的长度; the first character is taken even when it alone is wider
            if (length > end && j > 0) {
                // 查找最后一个空格
                int t = text.substring(0, j - 1).lastIndexOf(" ");
                if (t != -1) {
                    return t;
                } else {
                    // 不包含空格
                    if (j - 1 == 0)
                        return 1;
                    else
                        return j;
                }
            }

        }
        return text.length();
    }

    public static int getStringCharacterLength(String str) {
        int length = 0;// 总长度
        // Uses the same rule as getSubLength, so "ab" followed by two chars above 256 measures 2 +
        // 4 = 6. A char of exactly 256 counts as one.
        for (int j = 0; j < str.length(); j++) {

            char sub = str.charAt(j);
            // 大于256的字符算2个字符
            if (sub > 256) {
                length += 2;
            } else {
                length += 1;
            }

        }
        return length;
    }

    public static String getTime() {
        // Same pattern as ByteUtil.getTime, formatted in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 按照长度切分数据
     */
    public static List<byte[]> addBytesToList(byte[] bytes, int capacity) {
        // Full chunks come first, then one shorter remainder: 10 bytes with capacity 4 give chunks
        // of 4, 4 and 2. Empty input gives an empty list, and capacity 0 throws
        // ArithmeticException.
        List<byte[]> list = new ArrayList<byte[]>();
        int j;
        for (j = 0; j < bytes.length / capacity; j++) {
            byte[] data = new byte[capacity];
            System.arraycopy(bytes, j * capacity, data, 0, data.length);
            list.add(data);
        }
        int y = bytes.length - j * capacity;
        if (y > 0) {
            byte[] data = new byte[y];
            System.arraycopy(bytes, j * capacity, data, 0, data.length);
            list.add(data);
        }
        return list;
    }


    /**
     * 组合两条数据处理
     */
    public static byte[] getDoubleColorData(byte[] data1, byte[] data2) {
        // Each input byte becomes two output bytes with two bits per dot: 2 where data1's bit is
        // set, otherwise 3 where data2's bit is set, otherwise 0. data1 wins when both are set,
        // and data2 must be at least as long as data1.
        byte[] data = new byte[data1.length * 2];
        int index = 0;
        for (int j = 0; j < data1.length; j++) {
            byte first = data1[j];
            byte second = data2[j];
            int b0j = 0;
            int b1j = 0;
            int b2j = 0;
            int b3j = 0;
            int b4j = 0;
            int b5j = 0;
            int b6j = 0;
            int b7j = 0;
            if ((first & 0x01) == 0x01) {
                b0j = 2;
            } else if ((second & 0x01) == 0x01) {
                b0j = 3;
            }
            if ((first & 0x02) == 0x02) {
                b1j = 2;
            } else if ((second & 0x02) == 0x02) {
                b1j = 3;
            }
            if ((first & 0x04) == 0x04) {
                b2j = 2;
            } else if ((second & 0x04) == 0x04) {
                b2j = 3;
            }
            if ((first & 0x08) == 0x08) {
                b3j = 2;
            } else if ((second & 0x08) == 0x08) {
                b3j = 3;
            }
            if ((first & 0x10) == 0x10) {
                b4j = 2;
            } else if ((second & 0x10) == 0x10) {
                b4j = 3;
            }
            if ((first & 0x20) == 0x20) {
                b5j = 2;
            } else if ((second & 0x20) == 0x20) {
                b5j = 3;
            }
            if ((first & 0x40) == 0x40) {
                b6j = 2;
            } else if ((second & 0x40) == 0x40) {
                b6j = 3;
            }
            if ((first & 0x80) == 0x80) {
                b7j = 2;
            } else if ((second & 0x80) == 0x80) {
                b7j = 3;
            }
            // Bits 7..4 fill the first byte and bits 3..0 the second, with the lower bit in the
            // lower two positions. For first = 0x80 and second = 0x01, data[index] is 2 << 6 =
            // 0x80 and data[index + 1] is 3 = 0x03.
            data[index] = (byte) (b4j | b5j << 2 | b6j << 4 | b7j << 6);
            data[index + 1] = (byte) (b0j | b1j << 2 | b2j << 4 | b3j << 6);
            index += 2;
        }
        return data;
    }

    /**
     * 图片缩放
     */
    public static Bitmap toBitmap(Bitmap bitmap, int dst_w, int dst_h) {
        // The whole source is stretched to exactly dst_w by dst_h without keeping its aspect
        // ratio. No Paint is passed, and the result uses the source's pixel config.
        Bitmap dstBmp = Bitmap.createBitmap(dst_w, dst_h, bitmap.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight()), null);
        return dstBmp;
    }
}
