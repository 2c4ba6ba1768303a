package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's OnLoadCompleteListener (library not served): the document opened with nbPages pages. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
