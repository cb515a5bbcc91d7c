/*
 * Builds two checksum strings from a device id. Each takes the first and last eight characters of
 * the id, passes their bytes to XORUtils.encrypt with the DEVICE_ID key, reads the results back as
 * UTF-8 and joins them around the project word, the full device id and a fixed "1" with literal
 * separators. The update form also carries the message id, passed through encrypt with the MSG_ID
 * key, and the event type.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class ChecksumUtils {

    private static final String _TAG = BasicUtils.getClassTag(ChecksumUtils.class);
    public static final String PROJECT = "OBDESIGN";
    /**
     * getValue gives 1 for RECEIVED and 2 for CLICKED.
     */
    public enum ACTION { RECEIVED(1), CLICKED(2); private final int value; ACTION(int value) { this.value = value; } public int getValue() { return value; } }
    /**
     * BigInteger.toByteArray gives minimal two's-complement bytes, so 12 becomes the single byte
     * 0x0C and 127 the single byte 0x7F.
     */
    enum MaskKey {
        MSG_ID(12) { public byte[] getValue() { return BigInteger.valueOf(12).toByteArray(); } },
        DEVICE_ID(127) { public byte[] getValue() { return BigInteger.valueOf(127).toByteArray(); } };

        private final byte[] value;
        MaskKey(int value) { this.value = BigInteger.valueOf(value).toByteArray(); }
        public byte[] getValue() { return value; }
    }

    public static String getUpdateChecksumValue(String deviceId, String messageId, int eventType) {
        String casting = String.valueOf(eventType);
        // deviceId needs at least 8 characters or substring throws; for a 32-character id the tail
        // is characters 24 to 31 and the head 0 to 7, while ids shorter than 16 characters make
        // the two overlap.
        String tail_device_id = deviceId.substring(deviceId.length() - 8);
        String first_device_id = (String) deviceId.subSequence(0, 8);
        byte[] tailData = XORUtils.encrypt(tail_device_id.getBytes(), MaskKey.DEVICE_ID.getValue());
        byte[] firstData = XORUtils.encrypt(first_device_id.getBytes(), MaskKey.DEVICE_ID.getValue());
        byte[] messageIdData = new byte[0];
        // A null messageId leaves part 2 empty instead of failing.
        if (messageId != null) { messageIdData = XORUtils.encrypt(messageId.getBytes(), MaskKey.MSG_ID.getValue()); }
        String msgIdSuffix = new String(tailData, StandardCharsets.UTF_8);
        String msgIdPrefix = new String(firstData, StandardCharsets.UTF_8);
        // %% prints one percent sign, so with eventType 1 the result reads
        // T$$M=%OBDESIGN#D=1!^&1*H, where T and H are the masked tail and head, M the masked
        // message id and D the device id.
        String checksumValue = String.format("%s$$%s=%%%s#%s=%s!^&%s*%s",
                // part 1 => masked tail of device id (8 chars)
                msgIdSuffix,
                // part 2 => masked message id
                messageId != null ? new String(messageIdData, StandardCharsets.UTF_8) : "",
                // part 3 => project word
                PROJECT,
                // part 4 => device id
                deviceId,
                // part 5 => event type
                casting,
                // part 6 => fixed flag
                "1",
                // part 7 => masked head of device id (8 chars)
                msgIdPrefix);
        Log.v(_TAG, String.format("getUpdateChecksumValue() -> after doing xor -> content-value: {xor value = %s}", checksumValue));
        return checksumValue;
    }

    public static String getQueryChecksumValue(String deviceId) {
        String tail_device_id = deviceId.substring(deviceId.length() - 8);
        String first_device_id = (String) deviceId.subSequence(0, 8);
        byte[] tailData = XORUtils.encrypt(tail_device_id.getBytes(), ChecksumUtils.MaskKey.DEVICE_ID.getValue());
        byte[] firstData = XORUtils.encrypt(first_device_id.getBytes(), ChecksumUtils.MaskKey.DEVICE_ID.getValue());
        String msgIdSuffix = new String(tailData, StandardCharsets.UTF_8);
        String msgIdPrefix = new String(firstData, StandardCharsets.UTF_8);
        // The result reads T=%!OBDESIGN#D=^&1*H; its separators differ from the update form's, so
        // the two formats cannot be swapped.
        String checksumValue = String.format("%s=%%!%s#%s=^&%s*%s",
                // part 1 => masked tail of device id (8 chars)
                msgIdSuffix,
                // part 2 => project word
                PROJECT,
                // part 3 => device id
                deviceId,
                // part 4 => fixed flag
                "1",
                // part 5 => masked head of device id (8 chars)
                msgIdPrefix);
        Log.v(_TAG, String.format("getQueryChecksumValue() -> after doing xor -> content-value: {xor value = %s}", checksumValue));
        return checksumValue;
    }


}
