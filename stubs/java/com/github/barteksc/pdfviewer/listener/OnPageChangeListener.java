/*
 * Stand-in for android-pdf-viewer's page listener (com.github.barteksc.pdfviewer), which no
 * registry serves: told the page shown (from 0) and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
