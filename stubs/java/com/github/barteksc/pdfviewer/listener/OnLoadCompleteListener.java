/* Stand-in for AndroidPdfViewer's OnLoadCompleteListener (library not served): the document opened with nbPages pages. */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
