/*
 * Stand-in for android-pdf-viewer's error listener (com.github.barteksc.pdfviewer), which no
 * registry serves: told why a document could not be opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
