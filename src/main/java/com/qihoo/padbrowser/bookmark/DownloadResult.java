/*
 * Holds one download's result code and its server md5, or null.
 */
package com.qihoo.padbrowser.bookmark;

final class DownloadResult {
    String serverMd5;
    int resultCode;

}
