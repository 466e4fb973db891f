/*
 * Builds a print job in memory: each add method appends ESC/POS command bytes to one buffer,
 * encoding text and code data with the current charset. print() puts ESC @, the printer reset, in
 * front and hands the whole job to the BaseOperator in one writeData call, emptying the buffer
 * even when that write fails.
 */
package com.allavio.esc.printer;

import com.allavio.esc.connect.BaseOperator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects ESC/POS commands and sends them with print() through its transport.
 */
public class Printer {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    private final BaseOperator operator;
    private final String printerTAG;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private Charset charset = Charset.forName("gb2312");

    public Printer(BaseOperator operator, String printerTAG) {
        this.operator = operator;
        this.printerTAG = printerTAG;
    }

    public String getPrinterTAG() {
        return printerTAG;
    }

    public boolean closeOperator() {
        return operator.closeOperator();
    }

    /**
     * The charset text is encoded in, e.g. "gb2312".
     */
    public void setLanguageEncode(String encode) {
        // Throws for an unknown or unsupported charset name; text already added keeps the bytes of
        // the charset in force when it was added.
        charset = Charset.forName(encode);
    }

    /**
     * align: 0 left, 1 centre, 2 right; width and height: magnification 0 (normal) to 7.
     */
    public void addText(String text, int align, boolean bold, boolean underline, boolean reverse,
                        boolean smallFont, int width, int height) {
        // Every style is sent again for each line, so one line's bold or size never carries into
        // the next.
        add(ESC, 'a', align);
        add(ESC, 'E', bold ? 1 : 0);
        add(ESC, '-', underline ? 1 : 0);
        add(GS, 'B', reverse ? 1 : 0);
        add(ESC, 'M', smallFont ? 1 : 0);
        // Width goes in the high nibble and height in the low one, each masked to 0–7: width 1 and
        // height 2 give 0x12, and width 9 acts as 1.
        add(GS, '!', (width & 7) << 4 | (height & 7));
        buffer.writeBytes(text.getBytes(charset));
        buffer.write(LF);
    }

    /**
     * type: the GS k system, 65 (UPC-A) to 73 (CODE128); hri: 0 none, 1 above, 2 below, 3 both.
     */
    public void addBarCode(int type, String data, int width, int height, int hri, int align) {
        byte[] bytes = data.getBytes(charset);
        add(ESC, 'a', align);
        add(GS, 'w', width);
        add(GS, 'h', height);
        add(GS, 'H', hri);
        add(GS, 'k', type);
        // A single length byte precedes the data, the GS k form used for types 65 and up.
        buffer.write(bytes.length);
        buffer.writeBytes(bytes);
        buffer.write(LF);
    }

    /**
     * size: module size in dots; level: error correction 0 (L) to 3 (H).
     */
    public void addQRCode(String data, int size, int level, int align) {
        byte[] bytes = data.getBytes(charset);
        add(ESC, 'a', align);
        qr(0x43, size);
        qr(0x45, 0x30 + level);
        // pL and pH count the data plus the three bytes cn, fn and m: 10 data bytes give 13 and 0,
        // while 297 give 300, sent as 44 and 1.
        int length = bytes.length + 3;
        buffer.writeBytes(new byte[]{GS, '(', 'k', (byte) length, (byte) (length >> 8), 0x31, 0x50, 0x30});
        buffer.writeBytes(bytes);
        // Function 0x51 prints the symbol stored just before.
        qr(0x51, 0x30);
        buffer.write(LF);
    }

    /**
     * Feeds feed dots, then cuts: mode 0 full, 1 partial.
     */
    public void addCutterPaperFeeding(int mode, int feed) {
        // mode 0 selects 65 and any other value 66; feed is truncated to one byte.
        buffer.writeBytes(new byte[]{GS, 'V', (byte) (mode == 0 ? 65 : 66), (byte) feed});
    }

    /**
     * Sends ESC @ and the collected commands, and empties the buffer; true when the transport took
     * them all.
     */
    public boolean print() {
        byte[] data = buffer.toByteArray();
        buffer.reset();
        byte[] job = new byte[data.length + 2];
        job[0] = ESC;
        job[1] = '@';
        System.arraycopy(data, 0, job, 2, data.length);
        return operator.writeData(job);
    }

    /**
     * value is cast to one byte, so values above 255 wrap.
     */
    private void add(byte prefix, char command, int value) {
        buffer.writeBytes(new byte[]{prefix, (byte) command, (byte) value});
    }

    /**
     * A three-byte GS ( k setting: cn 0x31 selects QR, followed by the function and its value.
     */
    private void qr(int function, int value) {
        buffer.writeBytes(new byte[]{GS, '(', 'k', 3, 0, 0x31, (byte) function, (byte) value});
    }
}
