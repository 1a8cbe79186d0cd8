/*
 * Runnable that resets the URL bar's input view when run.
 */
package com.qihoo.padbrowser.view;

class UrlBarHideTask implements Runnable {

    final UrlBar urlBar;

    UrlBarHideTask(UrlBar bar) {
        urlBar = bar;
    }

    @Override
    public void run() {
        urlBar.urlInputView.reset();
    }
}
