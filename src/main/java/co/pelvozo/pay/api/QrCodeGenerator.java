/*
 * Turns the code_url field of a JSON response into a QR code bitmap. setResponse must be called
 * first to parse and store the JSON. getCodeUrl reads the field back, and generateQrCode encodes
 * it on a new background thread and delivers the bitmap to a Handler as Message.obj.
 */
package co.pelvozo.pay.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeGenerator extends BaseManager {

    /**
     * Stays null until setResponse parses valid JSON. A failed parse leaves the earlier value in
     * place.
     */
    private JSONObject response;

    private QrCodeGenerator(Context context) {
        super(context);
    }

    public static QrCodeGenerator create(Context context) {
        return new QrCodeGenerator(context);
    }

    public String getCodeUrl() {
        try {
            // Returns null both when no response is stored and when code_url is missing.
            if (response == null) return null;
            return response.getString("code_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void generateQrCode(Handler handler) {
        new Thread(() -> {
            try {
                // If code_url is absent, the JSONException is only printed and no message reaches
                // the handler.
                String text = response.getString("code_url");

                // Requested width and height passed to encode, in pixels.
                int size = 78;
                BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size);

                // Crop to the code's bounding box plus a 4-pixel quiet zone on each side
                int[] rect = matrix.getEnclosingRectangle();
                int width = rect[2] + 8;
                int height = rect[3] + 8;

                // The extra pixel fits the inclusive upper bound in the test below. With rect
                // {10,10,58,58}, width2 is 67: columns 0 to 3 and 63 to 66 are white, and columns
                // 4 to 62 read matrix columns 10 to 68.
                int width2 = width + 1;
                int height2 = height + 1;
                Bitmap bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                Point cornerPoint = null;
                for (int x = 0; x < width2; x++) {
                    for (int y = 0; y < height2; y++) {
                        int xx = x - 4 + rect[0];
                        int yy = y - 4 + rect[1];
                        if (xx < rect[0] || xx > rect[0] + rect[2] || yy < rect[1] || yy > rect[1] + rect[3]) {
                            bitmap.setPixel(x, y, 0xFFFFFFFF);
                        } else {
                            int color = 0xFFFFFFFF;
                            if (matrix.get(xx, yy)) color = 0xFF000000;
                            bitmap.setPixel(x, y, color);
                            // Because x is the outer loop, the first black pixel found is the
                            // topmost one in the leftmost column that has any. It is only used in
                            // the log line.
                            if (color == 0xFF000000 && cornerPoint == null) {
                                cornerPoint = new Point(x, y);
                            }
                        }
                    }
                }
                Log.d(this.getClass().getSimpleName(), "uk_home_qr origin size:" + new Point(width, height).toString() + ";corner:" + cornerPoint.toString());
                Message message = new Message();
                // Scaling without filtering keeps the module edges sharp instead of blurring them
                // when enlarging to 400 by 400.
                message.obj = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
                handler.sendMessage(message);
            } catch (WriterException e) {
                Log.e(QrCodeGenerator.class.getSimpleName(), e.getMessage(), e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }


    public void setResponse(String response) {
        try {
            this.response = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
