/*
 * Downloads an invoice PDF for a date range and a set of client ids on a new background thread,
 * writes it to the app's external files directory, and reports the result to the caller's Handler
 * as an empty message. The caller gets `what` once a 200 response has been fully copied to the
 * file, and 100 for any other status or for an IOException.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.os.Handler;

import co.pelvozo.pay.callback.HttpHeaders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class InvoiceFileDownloader {

    /**
     * Returns at once and the download runs on its own thread, so the Handler is the only way the
     * caller learns the outcome; the file lands at getExternalFilesDir("") under fileName plus
     * ".pdf".
     */
    public static void downloadInvoicePdf(final Context context, final int what, String begin, String end, String appClientIds, String fileName, final Handler handler) {
        //launch new thread for download
        new Thread(new Runnable() {
            public void run() {
                //download file.
                HttpURLConnection connection = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    //connect
                    String requestUrl = HttpHeaders.baseUrl + "/api/v1.0/retail/app/invoice/file?end=" + end + "&begin=" + begin + "&app_client_ids=" + appClientIds;
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    //add http headers.
                    Map<String, String> headers = HttpHeaders.buildHeaders(context, null);
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    // Both signature headers are computed over the full URL including its query
                    // string, so any change to the parameters has to be made before signing.
                    connection.setRequestProperty("royalpay_sign", HttpHeaders.sign(requestUrl));
                    connection.setRequestProperty("Global-Sign", HttpHeaders.sign(requestUrl));
                    String fn = fileName + ".pdf";
                    File file = new File(context.getExternalFilesDir(""), fn);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // 1024 << 2 gives a 4096-byte copy buffer.
                    byte[] buffer = new byte[1024 << 2];
                    int len;
                    System.out.println("----->connection.getResponseCode()" + connection.getResponseCode());
                    if (connection.getResponseCode() == 200) {
                        is = connection.getInputStream();
                        os = new FileOutputStream(file);
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                        // Success is signalled only after the whole body has been copied and
                        // flushed.
                        handler.sendEmptyMessage(what);
                    } else {
                        handler.sendEmptyMessage(100);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(100);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                    try {
                        if (is != null) is.close();
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
