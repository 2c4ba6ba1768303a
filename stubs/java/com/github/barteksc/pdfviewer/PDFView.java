/*
 * Stand-in for AndroidPdfViewer's PDFView (library not served): opens the document from a Uri or
 * stream on a worker thread (copied to a cache file), counts its pages with PdfRenderer (or, where
 * that is unavailable as under Robolectric, by its /Type /Page objects), then on the main thread
 * reports the count to the OnLoadCompleteListener and the default page to the
 * OnPageChangeListener. A document that cannot be opened goes to the OnErrorListener if one is
 * set, else to the log. Pages are not drawn; the scroll handle shows the current page number.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No page is drawn, unlike the library's PDFView, which renders pages with Pdfium and lets the
 * user scroll and zoom through them.
 */
public class PDFView extends RelativeLayout {
    private static final String TAG = PDFView.class.getSimpleName();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean recycled = true;
    /** Counts loads, so a result from a load since replaced or recycled is dropped. */
    private int generation;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri, null);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    public boolean isRecycled() {
        return recycled;
    }

    /** Drops the loaded document; a load still running reports nothing. */
    public void recycle() {
        recycled = true;
        generation++;
        if (scrollHandle != null) {
            removeView(scrollHandle);
            scrollHandle = null;
        }
    }

    /** Options of one load, set in a chain ending with load(). */
    public class Configurator {
        private final Uri uri;
        private final InputStream stream;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private DefaultScrollHandle handle;

        private Configurator(Uri uri, InputStream stream) {
            this.uri = uri;
            this.stream = stream;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /** Pages are not drawn here, so there are no annotations to render. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            handle = scrollHandle;
            return this;
        }

        /** Pages are not drawn here, so there is no space between them to set. */
        public Configurator spacing(int spacingDp) {
            return this;
        }

        /** Pages are not drawn here, so no page can fail to render. */
        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(final Configurator config) {
        recycle();
        recycled = false;
        final int loadGeneration = generation;
        final File cacheDir = getContext().getCacheDir();
        final InputStream uriStream;
        try {
            uriStream = config.uri != null ? getContext().getContentResolver().openInputStream(config.uri) : null;
        } catch (IOException e) {
            reportError(config, e);
            return;
        }
        new Thread("PDFView-load") {
            @Override
            public void run() {
                try {
                    final int pages = countPages(uriStream != null ? uriStream : config.stream, cacheDir);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == loadGeneration) {
                                loaded(config, pages);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == loadGeneration) {
                                reportError(config, e);
                            }
                        }
                    });
                } finally {
                    if (uriStream != null) {
                        try {
                            uriStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }.start();
    }

    private void loaded(Configurator config, int pageCount) {
        int page = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        if (config.handle != null) {
            scrollHandle = config.handle;
            // Set once per load and never updated, as nothing scrolls here; the library's handle
            // follows the current page while the document is scrolled.
            scrollHandle.setText(String.valueOf(page + 1));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(scrollHandle, params);
        }
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pageCount);
        }
        if (config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    private void reportError(Configurator config, Throwable t) {
        recycled = true;
        if (config.onErrorListener != null) {
            config.onErrorListener.onError(t);
        } else {
            Log.e(TAG, "load pdf error", t);
        }
    }

    /** Copies the document to a cache file and counts its pages there. */
    private static int countPages(InputStream in, File cacheDir) throws IOException {
        File file = File.createTempFile("pdfview", ".pdf", cacheDir);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            int pages = 0;
            try {
                // The platform PdfRenderer counts the pages here, where the library reads the
                // count through its own Pdfium binding.
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                pages = renderer.getPageCount();
                renderer.close();
            } catch (Throwable unavailable) {
                // No working renderer (as under Robolectric): fall back to the page objects below
            }
            if (pages <= 0) {
                pages = countPageObjects(file);
            }
            if (pages <= 0) {
                throw new IOException("file not in PDF format or corrupted");
            }
            return pages;
        } finally {
            file.delete();
        }
    }

    private static int countPageObjects(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) != -1; ) {
                read += n;
            }
        } finally {
            in.close();
        }
        String text = new String(bytes, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            return 0;
        }
        // The library has no such fallback: this counts the /Type /Page dictionaries in the raw
        // text, and the lookahead keeps /Pages from matching.
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
