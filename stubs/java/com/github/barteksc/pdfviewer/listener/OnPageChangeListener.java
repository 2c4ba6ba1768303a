/* Stand-in for AndroidPdfViewer's OnPageChangeListener (library not served): the current page (0-based) changed. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
