/*
 * Stands in for the merchant backend (test/dev stand-in, not the real service): small helpers that make
 * the images, PDFs and hashes the backend returns, and open the AES-encrypted device registration body.
 */
package co.pelvozo.pay.stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Media {
    /** The same Base64 literal util/AesCipher holds; decoded only in memory, into the cipher key. */
    private static final String APP_KEY = "HuXqJSPSIpC/jMjBo2RoWw==";

    private Media() {
    }

    /** Reverses AesCipher.encrypt: Base64 (Android DEFAULT, may hold line breaks) of AES/ECB/PKCS7. */
    static String decrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(APP_KEY), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }

    /** As HttpHeaders.sign: upper-case hex SHA-256 of "dev_id&auth_code&path". */
    static String sign(String devId, String authCode, String path) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256")
                .digest((devId + "&" + authCode + "&" + path).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** A captcha picture of text, as a URL-safe Base64 PNG data URI (LoginNewFragment decodes URL_SAFE). */
    static String captcha(String text) throws Exception {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(text.hashCode());
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.drawLine(r.nextInt(120), r.nextInt(40), r.nextInt(120), r.nextInt(40));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
            g.drawString(text.substring(i, i + 1), 10 + i * 26, 28 + r.nextInt(6));
        }
        g.dispose();
        return "data:image/png;base64," + Base64.getUrlEncoder().encodeToString(png(img));
    }

    /** A QR code of text with a caption under it, as a Base64 PNG data URI (the partner QR board). */
    static String qrBoard(String text, String caption) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        BufferedImage img = new BufferedImage(400, 440, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 440);
        g.setColor(Color.BLACK);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++)
                if (m.get(x, y)) g.fillRect(20 + x, 20 + y, 1, 1);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        g.drawString(caption, 20, 415);
        g.dispose();
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png(img));
    }

    /** A plain picture: one solid colour, of the given hue (0 to 1), to tell pictures apart. */
    static byte[] picture(float hue) throws Exception {
        BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.85f));
        g.fillRect(0, 0, 600, 200);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF (Helvetica) listing the given lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : lines)
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>");
        objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
