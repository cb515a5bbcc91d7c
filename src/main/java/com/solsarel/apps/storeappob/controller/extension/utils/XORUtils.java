/*
 * XOR transforms for byte arrays and files. Because XOR undoes itself, running either method a
 * second time with the same key restores the input. encrypt XORs each byte with a repeating key.
 * encryptFile also XORs in the low byte of each byte's position, so its output differs from
 * encrypt on the same bytes and the two methods cannot undo each other.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class XORUtils {

    private static final String _TAG = BasicUtils.getClassTag(XORUtils.class);

//    执行 Encrypting data
    public static byte[] encrypt(byte[] data, byte[] saltByte) {
        // If the data or the key is null or empty, only the reason is logged. The same data
        // reference is then returned unchanged.
        if ((data == null) || (data.length == 0) ||
                (saltByte == null) || (saltByte.length == 0)) {
            if ((data == null) || (data.length == 0))
                Log.d(_TAG, String.format("encrypt -> content-value: " +
                        "{no data to convert = %s}", Arrays.toString(data)));
            else
                Log.d(_TAG, String.format("encrypt -> content-value: " +
                        "{no key to convert = %s}", Arrays.toString(saltByte)));
            return data;
        }

        byte[] encByte = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            encByte[i] = (byte)(data[i] ^ saltByte[i % saltByte.length]);

        return encByte;
    }

//    " encrypt/decrypt file " is also same using XOR
    public static void encryptFile(File in, File out, byte[] key) throws Exception {
        FileInputStream fileInput = null;
        OutputStream fileOutStream = null;
        // Counts the bytes processed. It selects the key byte and also supplies the position byte
        // that is mixed in.
        long keyPos = 0;

        try {
            fileInput = new FileInputStream(in);
            // Bytes are written one at a time, so the 10240-byte buffer batches them before they
            // reach the file.
            fileOutStream = new BufferedOutputStream(new FileOutputStream(out), 10240);

            int readInt;
            while ((readInt = fileInput.read()) != -1) {
                // A negative key byte sign-extends and sets the high bits of readInt. write(int)
                // keeps only the low 8 bits, so the stored byte is still correct. An empty key
                // makes the modulo throw ArithmeticException once the file has at least one byte.
                readInt ^= key[(int)(keyPos % key.length)];
                // The position byte wraps every 256 bytes. For example, offset 256 mixes in 0
                // again.
                readInt ^= (keyPos & 0xFF);
                fileOutStream.write(readInt);
                keyPos++;
            }

            fileOutStream.flush();
        } finally {
            // Both streams are closed even when reading or writing throws. close swallows its own
            // IOException, so an error from the loop is the one that propagates.
            close(fileInput);
            close(fileOutStream);
        }
    }

//    关闭 close Stream
    private static void close(Closeable in) {
        // The null check lets the finally block call this for a stream that was never opened, for
        // example when the input file could not be opened.
        if (in != null)
            try {
                in.close();
            } catch (IOException e) {
                Log.e(_TAG, String.format("close -> IOException = %s", e.getLocalizedMessage()));
            }
    }

}
