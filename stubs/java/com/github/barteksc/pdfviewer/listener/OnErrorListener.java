package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's OnErrorListener (library not served): the document could not be opened. */
public interface OnErrorListener {
    void onError(Throwable t);
}
