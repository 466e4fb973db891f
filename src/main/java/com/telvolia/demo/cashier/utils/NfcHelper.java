/*
 * Wraps the device NFC adapter in reader mode and reports each tag's ID to a listener as
 * colon-separated uppercase hex. The adapter is looked up once at construction. enableReaderMode
 * reports onNfcNotSupported when no adapter exists or onNfcDisabled when NFC is switched off;
 * otherwise it starts polling. Callers pair it with disableReaderMode on the same Activity.
 */
package com.telvolia.demo.cashier.utils;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.util.Log;

public class NfcHelper {
    private static final String TAG = "NfcHelper";
    private final Activity activity;
    private NfcAdapter mNfcAdapter;
    private OnNfcScanListener mListener;

    public interface OnNfcScanListener {
        void onNfcDiscovered(String tagId);

        void onNfcNotSupported();

        void onNfcDisabled();
    }

    public NfcHelper(Activity activity, OnNfcScanListener listener) {
        this.activity = activity;
        this.mListener = listener;
        initNfcAdapter();
    }

    private void initNfcAdapter() {
        NfcManager nfcManager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
        if (nfcManager != null) {
            mNfcAdapter = nfcManager.getDefaultAdapter();
        }
    }

    public void enableReaderMode() {
        if (mNfcAdapter == null) {
            if (mListener != null) {
                mListener.onNfcNotSupported();
            }
            return;
        }

        if (!mNfcAdapter.isEnabled()) {
            if (mListener != null) {
                mListener.onNfcDisabled();
            }
            return;
        }

        // Polls every listed technology, including NFC barcodes, and skips the NDEF check so a tag
        // is handed over without its contents being read first.
        int flags = NfcAdapter.FLAG_READER_NFC_A
                | NfcAdapter.FLAG_READER_NFC_B
                | NfcAdapter.FLAG_READER_NFC_F
                | NfcAdapter.FLAG_READER_NFC_V
                | NfcAdapter.FLAG_READER_NFC_BARCODE
                | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

        Bundle bundle = new Bundle();
        // A zero delay is passed for the adapter's check that a tag is still in the field.
        bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 0);

        mNfcAdapter.enableReaderMode(activity, tag -> {
            if (mListener != null && tag != null) {
                // Example: an ID of bytes 0x04, 0xA1, 0x3F becomes "04A13F", and the regex adds a
                // colon after each pair except the last, giving "04:A1:3F".
                String tagId = bytes2HexStr(tag.getId()).replaceAll("(.{2})(?!$)", "$1:");
                Log.d(TAG, "Tag discovered, ID: " + tagId);
                mListener.onNfcDiscovered(tagId);
            }
        }, flags, bundle);
    }

    public void disableReaderMode() {
        if (mNfcAdapter != null) {
            try {
                mNfcAdapter.disableReaderMode(activity);
            } catch (Exception e) {
                Log.e(TAG, "disableReaderMode error: " + e.getMessage());
            }
        }
    }

    private String bytes2HexStr(byte[] b) {
        StringBuilder r = new StringBuilder();
        // A null or empty ID yields an empty string.
        if (b == null || b.length <= 0) {
            return r.toString();
        }
        char[] tmp = new char[2];
        for (byte value : b) {
            // The unsigned shift plus mask takes the high nibble without sign extension; forDigit
            // gives lowercase digits, which the final toUpperCase converts.
            tmp[0] = Character.forDigit((value >>> 4) & 0xF, 16);
            tmp[1] = Character.forDigit(value & 0xF, 16);
            r.append(tmp);
        }
        return r.toString().toUpperCase();
    }
}
