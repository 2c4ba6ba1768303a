/*
 * Stand-in for AndroidPdfViewer's DefaultScrollHandle (library not served): a plain view that
 * PDFView places at its right edge, showing the current page number.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Not draggable, unlike the library's page-scrolling handle.
 */
public class DefaultScrollHandle extends TextView {
    public DefaultScrollHandle(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFDDDDDD);
    }
}
