package com.qihoo.padbrowser.bookmark;

import com.qihoo.padbrowser.dialogs.FileHasher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressUtils {

    public static int inflateTo(InputStream paramInputStream1, OutputStream paramOutputStream) throws IOException {

        byte[] arrayOfByte1 = new byte[4];
        paramInputStream1.read(arrayOfByte1, 0, 4);
        InflaterInputStream localInflaterInputStream = new InflaterInputStream(paramInputStream1);
        byte[] arrayOfByte2 = new byte[1024];
        int j = 0;
        while (true) {
            int myint = localInflaterInputStream.read(arrayOfByte2, 0, 1024);
            if (myint <= 0)
                break;
            paramOutputStream.write(arrayOfByte2, 0, myint);
            j += myint;
        }
        localInflaterInputStream.close();
        paramOutputStream.close();
        return j;

    }

    /**
     * @param paramArrayOfByte
     * @return 将字节数组转换为String类型的HashCode；
     */
    public static String toHexString(byte[] paramArrayOfByte) {
        return FileHasher.md5(paramArrayOfByte);
    }

    /**
     * @param paramInputStream
     *            输入流
     * @return 压缩后的字节数组；
     */
    public static final byte[] deflate(InputStream paramInputStream) throws IOException {

        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DeflaterOutputStream localDeflaterOutputStream = new DeflaterOutputStream(localByteArrayOutputStream);
        byte[] arrayOfByte = new byte[1024];
        while (true) {
            int i = paramInputStream.read(arrayOfByte);
            if (i == -1)
                break;
            localDeflaterOutputStream.write(arrayOfByte, 0, i);
        }
        localDeflaterOutputStream.flush();
        localDeflaterOutputStream.close();
        return localByteArrayOutputStream.toByteArray();

    }

    public static final int[] splitInt(int source) {
        return new int[] { source & 0xFF, source >> 8 & 0xFF, source >> 16 & 0xFF, source >> 24 & 0xFF };
    }
}
