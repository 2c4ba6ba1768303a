/*
 * Shows a PDF chosen by the action's arg3 or arg4 in a PDFView, and removes the loading view from
 * the view's load and error callbacks. With arg3 (pdfKey) set, it looks in the app's external
 * files directory for Md5Hasher.md5(pdfKey)+".pdf". A hit is loaded at once; a miss is downloaded.
 * The body is fed straight to the view as a stream or, when DeviceUtils.needsFileCache() is true,
 * copied to that file on a worker thread, which then sends message 0 to loadHandler so the file is
 * opened by URI. With only arg4 set, shareKey+".pdf" is loaded if present and a share button
 * appears.
 */
package co.pelvozo.pay.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AppApi;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DeviceUtils;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.Md5Hasher;
import co.pelvozo.pay.util.StatusBarUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class PDFViewFragment extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnErrorListener {

    PDFView pdfView;
    /**
     * Body stream of the last download, kept so onDestroy can close it.
     */
    private InputStream pdfStream;
    /**
     * Taken from action.arg3; Md5Hasher.md5 of it names the cached file.
     */
    private String pdfKey;
    /**
     * Taken from action.arg4 and used unhashed as the file name, so shareKey "abc" maps to
     * abc.pdf.
     */
    private String shareKey;
    private LinearLayout backLayout;
    // Loads the locally cached PDF once the download has been written to disk
    private Handler loadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent after both a finished and a failed copy, so this goes only by what
            // is on disk. No file found (a failed copy deletes its part) means nothing is loaded
            // and the loading view goes.
            if (msg.what==0) {
                Uri uri=getLocalPdfUri(Md5Hasher.md5(pdfKey));
                if (uri!=null) {
                    loadFromUri(uri);
                } else {
                    dismissLoading();
                }
            }
        };
    };
    /**
     * Opens a URI from getLocalPdfUri with the same settings as loadFromStream: first page,
     * annotations drawn, a scroll handle, spacing 10, and this fragment as page, load and error
     * listener. runOnUiThread runs the builder at once when already on the UI thread and posts it
     * otherwise. Nothing happens when isActive() is false.
     */
    private void loadFromUri(final Uri uri){
        if (!isActive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdfView.fromUri(uri).defaultPage(0).onPageChange(PDFViewFragment.this).enableAnnotationRendering(true).onLoad(PDFViewFragment.this).scrollHandle(new DefaultScrollHandle(getContext())).spacing(10).onPageError(PDFViewFragment.this).onError(PDFViewFragment.this).load();            }
        });
    }
    /**
     * Same view setup as loadFromUri, reading the PDF straight from the stream with no file on
     * disk. It is skipped when the fragment has no activity or the activity is finishing.
     */
    private void loadFromStream(final InputStream stream){
        if (getActivity()==null||getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdfView.fromStream(stream).defaultPage(0).onPageChange(PDFViewFragment.this).enableAnnotationRendering(true).onLoad(PDFViewFragment.this).scrollHandle(new DefaultScrollHandle(getContext())).spacing(10).onPageError(PDFViewFragment.this).onError(PDFViewFragment.this).load();            }
        });
    }
    /**
     * Copies the stream into the cached file in 4096-byte chunks on a new thread until read
     * returns -1, then flushes and sends message 0.
     */
    private void cacheStreamToFile(final InputStream inputStream){
        new Thread() {
            @Override
            public void run() {
                try {
                    String fileName= Md5Hasher.md5(
                            pdfKey)+".pdf";
                    // The same directory and name that getLocalPdfUri checks, so a finished copy
                    // is found there by the handler.
                    File cacheDir = getContext().getExternalFilesDir("");
                    File file=new File(cacheDir, fileName);
                    OutputStream outputStream = null;
                    try {
                        byte[] buffer = new byte[4096];
                        outputStream = new FileOutputStream(file);
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                        loadHandler.sendEmptyMessage(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A part of the document must not be served as the cached copy later.
                        file.delete();
                        loadHandler.sendEmptyMessage(0);
                    } finally {
                        // Both streams are closed on every path; the input stream is the one held
                        // in pdfStream, so onDestroy may close it again.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                } catch (IOException e) {
                    // Reached when opening the output file or closing a stream fails; after a
                    // finished copy whose close fails, message 0 is sent a second time.
                    e.printStackTrace();
                    loadHandler.sendEmptyMessage(0);
                }
            };
        }.start();
    }
    /**
     * Returns a URI for key+".pdf" in the app's external files directory, or null when the
     * directory or the file is missing; callers treat null as download or show nothing. From
     * Android 7.0 (API 24) the URI comes from FileProvider under the authority
     * co.pelvozo.pay.FileProvider, which has to match a provider declared for the app. Older
     * versions get a plain file URI.
     */
    private Uri getLocalPdfUri(String key){
        String fileName=key+".pdf";
        File cacheDir = getContext().getExternalFilesDir("");
        if (!cacheDir.exists()) {
            return null;
        }
        File file=new File(cacheDir, fileName);
        if (!file.exists()) {
            return null;
        }
        Uri fileUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            fileUri = FileProvider.getUriForFile(getContext(), "co.pelvozo.pay.FileProvider", file);
        }else{
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
    /**
     * Downloads pdfKey. A failed download takes down the loading view shown in onCreateView and
     * shows the error.
     */
    private void downloadPdf() {
        AppApi.getInstance(getContext()).downloadFile(pdfKey, new ResultCallback<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody result) {
                // Stored in the field so onDestroy can close it if the fragment goes away first.
                pdfStream=result.byteStream();
                if (DeviceUtils.needsFileCache()) {
                    cacheStreamToFile(pdfStream);
                } else {
                    loadFromStream(pdfStream);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
                DialogHelper.showToast(getContext(), message);
            }
        });
    }

    @Override
    public void loadComplete(int nbPages) {
        // The page count is not used; a finished load only removes the loading view.
        dismissLoading();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        backLayout = (LinearLayout)view. findViewById(R.id.back);
        StatusBarUtils. setTransparent(getActivity());
        StatusBarUtils. applyPadding(getContext(), backLayout);
        pdfView=(PDFView)view.findViewById(R.id.pdfView);
        // arg3 and arg4 select the mode: arg3 wins when both are set, and with neither the view
        // stays empty.
        Action action = (Action) getActionArg();
        pdfKey=action.arg3;
        shareKey=action.arg4;
        if (!TextUtils.isEmpty(pdfKey)) {
            Uri uri=getLocalPdfUri(Md5Hasher.md5(pdfKey));
            // Dismissed in loadComplete, onError, onPageError and after a failed download. The
            // shareKey path never shows it.
            showDefaultLoading();
            if (uri==null) {
                downloadPdf();
            } else {
                loadFromUri(uri);
            }
        } else if (!TextUtils.isEmpty(shareKey)) {
            // Only the shareKey mode shows the share button, which passes shareKey+".pdf" to
            // Logger.shareFile.
            view.findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger. shareFile(getContext(), shareKey+".pdf");
                }
            });
            // A missing shared file is neither downloaded nor reported.
            Uri uri=getLocalPdfUri(shareKey);
            if (uri!=null) {
                loadFromUri(uri);
            }
        }

        // Back finishes the whole activity, not just this fragment.
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stream may already be closed by cacheStreamToFile; close errors here are only
        // logged.
        if (pdfStream!=null) {
            try {
                pdfStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Frees the view's rendered pages; the isRecycled check avoids a second recycle.
        if (pdfView!=null) {
            if (!pdfView.isRecycled()) {
                pdfView.recycle();
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        dismissLoading();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
        dismissLoading();
    }
}
