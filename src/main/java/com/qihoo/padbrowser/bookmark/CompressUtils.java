/*
 * Converts bookmark data to and from the upload format: zlib-deflated bytes preceded by a 4-byte
 * length prefix. deflate and splitInt build the parts that callers join, and inflateTo strips the
 * prefix and expands the body. md5 hashes a byte array through FileHasher.
 */
package com.qihoo.padbrowser.bookmark;

import com.qihoo.padbrowser.dialogs.FileHasher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressUtils {

    /**
     * Reads up to four prefix bytes and discards them, then copies inflated bytes to out in
     * 1024-byte chunks. It closes both the inflater, and with it in, and out, and returns the
     * total number of bytes written.
     */
    public static int inflateTo(InputStream in, OutputStream out) throws IOException {

        byte[] lengthPrefix = new byte[4];
        in.read(lengthPrefix, 0, 4);
        InflaterInputStream inflater = new InflaterInputStream(in);
        byte[] buffer = new byte[1024];
        int total = 0;
        while (true) {
            int count = inflater.read(buffer, 0, 1024);
            if (count <= 0)
                break;
            out.write(buffer, 0, count);
            total += count;
        }
        inflater.close();
        out.close();
        return total;

    }

    /**
     * @param data
     * @return 将字节数组转换为String类型的HashCode；
     */
    public static String md5(byte[] data) {
        return FileHasher.md5(data);
    }

    /**
     * @param in
     *            输入流
     * @return 压缩后的字节数组；
     */
    public static final byte[] deflate(InputStream in) throws IOException {

        // Compresses the whole stream into memory without closing in; close finishes the deflate
        // stream so the returned array is complete.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
        byte[] buffer = new byte[1024];
        while (true) {
            int i = in.read(buffer);
            if (i == -1)
                break;
            deflater.write(buffer, 0, i);
        }
        deflater.flush();
        deflater.close();
        return bytes.toByteArray();

    }

    public static final int[] splitInt(int source) {
        // Low byte first; 0x01020304 gives {4, 3, 2, 1}. Masking makes each part 0–255 even for
        // negative input.
        return new int[] { source & 0xFF, source >> 8 & 0xFF, source >> 16 & 0xFF, source >> 24 & 0xFF };
    }
}
