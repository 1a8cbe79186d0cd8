package com.qihoo.padbrowser.bookmark;

final class DownloadResult {
    String content;
    int resultCode;

}
