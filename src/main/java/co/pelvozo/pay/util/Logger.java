/*
 * Static helpers for the payment app: converting and formatting currency amounts, parsing and
 * reformatting dates, drawing CODE_128 barcodes, decoding Base64 images, hashing, logging gated by
 * the public debug flag, saving and compressing bitmaps, and intents for the store, browser and
 * file sharing. The amount helpers share one pattern: the text is parsed into a BigDecimal and cut
 * with ROUND_DOWN to two places, or to zero for JPY and TWD, which needsDecimals mirrors. Each
 * date helper builds a fresh SimpleDateFormat, and the language-aware variants read a code from
 * PelvoZoApplication to pick a pattern. Many methods catch their failures and return null, an
 * empty string or the input, but the currency formatters and toMinorUnits let
 * NumberFormatException escape for malformed amounts.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import co.pelvozo.pay.PelvoZoApplication;
import co.pelvozo.pay.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Logger {
    /**
     * 将带有小数点的字符串转化为 分单位的 number
     */
    public static int toMinorUnits(String currency, String absoluteAmount) {
        // Truncates to two places before scaling, so USD "12.349" becomes 12.34 and then 1234
        // minor units. A malformed amount throws NumberFormatException and a null one throws
        // NullPointerException.
        BigDecimal bigDecimal = new BigDecimal(absoluteAmount).setScale(2, BigDecimal.ROUND_DOWN);

        // Every currency except JPY and TWD is multiplied by 100, including unknown codes through
        // the final else. JPY and TWD keep whole units, so JPY "1500.9" becomes 1500.90 and then
        // 1500.
        if ("USD".equals(currency) || "AUD".equals(currency)) {
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
        } else if ("JPY".equals(currency)) {
            // 日元没有分单位
        } else if ("CNY".equals(currency) || "HKD".equals(currency)
                || "NZD".equals(currency) || "CAD".equals(currency)) {
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
        } else if ("TWD".equals(currency)) {
            // 台币没有分单位
        } else if ("EUR".equals(currency) || "GBP".equals(currency)) {
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
        } else {
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
        }
        // intValue drops the fraction and keeps only the low 32 bits, so an amount beyond the int
        // range gives a wrapped number rather than an error.
        int number = bigDecimal.intValue();
        // Output appears only when debug is true, because logGlobeUk never forces logging.
        logGlobeUk("----->totalPrice" + number + ":" + currency + ":" + absoluteAmount);
        return number;
    }

    /**
     * Looks up this app's own package with flags 0. Any failure is swallowed and yields null,
     * which getVersionName and getVersionCode turn into "" and 0.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception ex) {
        }
        return packageInfo;
    }

    /**
     * The symbology passed to every createBarcode call; nothing in this class reassigns it.
     */
    private static BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

    /**
     * Encodes with barcodeFormat, which is CODE_128. Text it cannot encode gives null.
     */
    public static Bitmap createBarcode(String msg, int width, int height) {
        BitMatrix result = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // WriterException and IllegalArgumentException both end in a null return, so callers
            // must check the result before showing it.
            result = multiFormatWriter.encode(msg,
                    barcodeFormat, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The size comes from the matrix, not from the requested width and height, so the pixel
        // array always matches what was encoded.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major layout: pixel (x, y) sits at y*w + x, matching the stride w handed to
            // setPixels. Set modules become opaque black and clear ones opaque white.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap decodeBase64Bitmap(String base64Png) {
        // Uses the standard Base64 alphabet.
        return decodeBase64Bitmap(base64Png, true);
    }

    /**
     * standardAlphabet true selects Base64.DEFAULT, and false selects URL_SAFE.
     */
    public static Bitmap decodeBase64Bitmap(String base64Png, boolean standardAlphabet) {
        try {
            // Drops everything up to and including the first comma, so
            // "data:image/png;base64,AAAA" decodes only "AAAA". Input without a comma is decoded
            // whole.
            int index = base64Png.indexOf(",");
            if (index > -1) {
                base64Png = base64Png.substring(index + 1);
            }

            byte[] pictureByte = Base64.decode(base64Png,
                    standardAlphabet ? Base64.DEFAULT : Base64.URL_SAFE);
            // BitmapFactory returns null for bytes that are not an image. Null input fails at
            // indexOf and bad Base64 throws IllegalArgumentException; both are caught below and
            // also give null.
            return BitmapFactory.decodeByteArray(pictureByte, 0,
                    pictureByte.length);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatNumber(double value,
            boolean appendDecimalIfRequired) {
        DecimalFormat myformat = null;

        // DecimalFormat rounds half-even in the default locale: 3.456 gives "3.46" with true and
        // "3" with false, and 2.5 with false gives "2".
        if (appendDecimalIfRequired) {
            myformat = new DecimalFormat("0.00");

        } else {
            myformat = new DecimalFormat("#");
        }

        return myformat.format(value);
    }

    public static String formatDate(long milis, String pattern) {
        // Month and day names follow the device's default locale, unlike convertDateFormat, which
        // forces English output.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(milis));
    }

    /**
     * 用首尾空白字符的字符串解析为double类型数字，再格式化为千分并保留decimalDigits个小数位。
     */
    public static String formatGrouped(String string, int decimalDigits) {
        // Null or empty input returns "", never null.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        NumberFormat numberFormat = null;
        try {
            // Text that parseDouble rejects falls to the catch, and the original string is
            // returned unchanged.
            double price = Double.parseDouble(string);
            if (decimalDigits == 0) {
                numberFormat = new DecimalFormat("###,###");
            } else {
                // The optional # places drop trailing zeros: with 2 digits, "1234567.50" prints as
                // "1,234,567.5" and "1000" as "1,000".
                StringBuffer sb = new StringBuffer();
                sb.append("###,###.");
                for (int i = 0; i < decimalDigits; i++) {
                    sb.append("#");
                }
                numberFormat = new DecimalFormat(sb.toString());
            }
            return numberFormat.format(price);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * 用首尾空白字符的字符串解析为BigDecimal类型数字，再获得四舍五入的decimalDigits保留位，转化回string
     *
     * @param number        数字
     * @param decimalDigits 保留小数位的位数
     */
    public static String formatFixedDecimal(String number, int decimalDigits,
            boolean setZeroIfEmpty) {
        // The "0.00" fallback ignores decimalDigits, so it has two places even when 0 is asked
        // for.
        if (TextUtils.isEmpty(number)) {
            return setZeroIfEmpty ? "0.00" : "";
        }
        try {
            // Rounds half-up first, then the formatter pins exactly decimalDigits fraction places:
            // "1234.565" with 2 gives "1,234.57" and "5" gives "5.00". new BigDecimal does not
            // accept surrounding spaces, so padded input takes the catch path.
            BigDecimal bigDecimal = new BigDecimal(number).setScale(
                    decimalDigits, BigDecimal.ROUND_HALF_UP);
            DecimalFormat decimalFormat = new DecimalFormat("###,###.##");
            // Setting both limits overrides the two optional places in the pattern, so 0 prints
            // whole numbers and 3 prints three fixed places.
            decimalFormat.setMaximumFractionDigits(decimalDigits);
            decimalFormat.setMinimumFractionDigits(decimalDigits);
            return decimalFormat.format(bigDecimal);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            // Only NumberFormatException is caught, and the raw input is returned as given.
            return number;
        }
    }

    /**
     * @param date          eg 19/06/2016
     * @param selectPattern eg dd/MM/yyyy
     * @param targetPattern eg dd/MMM/yyyy
     */
    public static String convertDateFormat(String date, String selectPattern, String targetPattern) {
        // Empty input gives null here, not "".
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        String result = null;
        try {
            // Parsing uses the default locale but output is English, so "19/06/2016" with
            // dd/MM/yyyy to dd/MMM/yyyy gives "19/Jun/2016". A parse failure leaves result null.
            Date parsed = parseDate(date, selectPattern);
            result = new SimpleDateFormat(targetPattern, Locale.ENGLISH).format(parsed);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDateByLocale(String orignalDate, String selectPattern,
            String targetPatternEnglish, String targetPatternChinese) {
        // The language is read on every call, so a change takes effect on the next call.
        String mLanguage = PelvoZoApplication.getInstance()
                .getLanguage();
        // Language "2" or "4" selects the English pattern. The Date overload below checks only
        // "2".
        if ("2".equals(mLanguage) || "4".equals(mLanguage)) {
            return Logger.convertDateFormat(orignalDate, selectPattern,
                    targetPatternEnglish);
        } else {
            return Logger.convertDateFormat(orignalDate, selectPattern,
                    targetPatternChinese);
        }
    }

    /**
     * 用给定格式来分析date,会抛出例外就表示格式不对。
     *
     * @param patte eg dd/MM/yyyy
     * @throws ParseException
     */
    public static Date parseDate(String date, String patte)
            throws ParseException {
        // SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll into
        // the next month. ParseException arises only when the text does not fit the pattern's
        // shape.
        return new SimpleDateFormat(patte).parse(date);
    }

    /**
     * @param args    pattern中依次以{index}的方式占位，index中间的内容就是占位符。
     * @return 去除了占位符的pattern字符串
     * 如果args长度为0，返回pattern
     */
    public static String replacePlaceholders(String pattern, String... args) {
        // emptyAsZero is false here, so null or empty arguments erase their placeholder.
        return replacePlaceholders(pattern, false, args);
    }

    /**
     * @param emptyAsZero 当数组中的数值为null或""时按照0处理
     * @param args        pattern中依次以{index}的方式占位，index中间的内容就是占位符。
     * @return 去除了占位符的pattern字符串
     * 如果args长度为0，返回pattern
     */
    public static String replacePlaceholders(String pattern, boolean emptyAsZero, String... args) {
        // A null or empty args array returns the pattern unchanged, even if it still holds
        // placeholders.
        if (args == null || args.length == 0) {
            return pattern;
        }
        String openBrace = "{";
        String closeBrace = "}";

        String replacement = "";
        if (emptyAsZero) {
            replacement = "0";
        }
        // Index i replaces every "{i}": "Pay {0} to {1}" with "5" and "" gives "Pay 5 to ", or
        // "Pay 5 to 0" with emptyAsZero. Placeholders past the array length stay in the text.
        // Replacement runs in index order, so inserted text containing "{1}" is replaced on the
        // next pass.
        for (int i = 0; i < args.length; i++) {
            String value = args[i];
            if (TextUtils.isEmpty(value)) {
                value = replacement;
            }
            pattern = pattern.replace(openBrace + i + closeBrace, value);
        }
        return pattern;
    }

    public static String formatDate(Date date, String patte) {
        // Uses the default locale, and a null date throws.
        return new SimpleDateFormat(patte).format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, "dd/MM/yyyy");
    }

    public static String formatDateByLocale(Date orignalDate, String patternEnglish,
            String patternChinese) {
        String mLanguage = PelvoZoApplication.getInstance()
                .getLanguage();
        if ("2".equals(mLanguage)) {
            return Logger.formatDate(orignalDate, patternEnglish);
        } else {
            return Logger.formatDate(orignalDate, patternChinese);
        }
    }

    /**
     * 检验邮箱格式是否正确
     *
     * @param email 邮箱字符串
     */
    public static boolean isValidEmail(String email) {
        String regex = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        return matchesRegex(regex, email);
    }

    private static boolean matchesRegex(String regex, String input) {
        // The regex is compiled again on every call; nothing is cached.
        Pattern p = Pattern.compile(regex);
        return p.matcher(input).matches();
    }

    // 把字节数组转换成16进制字符串
    public static String bytesToHex(byte[] bArray) {
        String result = "";
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". A single digit gets a leading zero, keeping two characters per byte.
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sTemp = "0" + sTemp;
            }
            result += sTemp.toLowerCase();
        }
        return result;
    }

    // 返回字符串的sha256摘要
    public static String sha256(String data) {
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it. The result is 64 lowercase hex characters; "" comes back only if SHA-256 is
            // unavailable.
            return bytesToHex(sha.digest(data.getBytes()));
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    public static void openMarket(Context mContext, String packageName) {
        try {

            // An empty package name returns quietly without the failure toast.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the intent to the Play Store app. If it is absent, startActivity throws and
            // the toast is shown.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 日志输出，仅在forceLog或debug为true时输出。
     */
    public static void logMessage(String tag, String msg, boolean forceLog) {
        // forceLog bypasses the debug flag. A null message is written as "(null)".
        if (forceLog) {
            Log.v(tag, null == msg ? "(null)" : msg);
        } else {
            if (debug) {
                Log.v(tag, null == msg ? "(null)" : msg);
            }
        }
    }

    /**
     * Fixed tag "globeuk", and output only while debug is true.
     */
    public static void logGlobeUk(String msg) {
        logMessage("globeuk", msg, false);
    }

    public static void logInfo(String tag, String msg) {
        logMessage(tag, msg, false);
    }

    /**
     * Global switch read by logMessage, logDebugPair and logDebug. It starts false, so only forced
     * logMessage calls produce output until a caller sets it.
     */
    public static boolean debug = false;

    public static void logDebugPair(String tag, String msg) {
        if (debug) {
            // Writes to standard output as "tag:msg" instead of going through Log.
            System.out.println(tag + ":" + (null == msg ? "(null)" : msg));
        }
    }

    public static void logDebug(String msg) {
        if (debug) {
            System.out.println(msg);
        }
    }

    /**
     * 将Bitmap对象存到filePath中，保存成功则返回true.
     */
    public static boolean saveBitmapToFile(Context mContext, Bitmap bitmap, File filePath) {
        boolean result = false;
        // A null bitmap returns false before the file is touched.
        if (bitmap == null) {
            return false;
        }
        try {
            if (!filePath.exists()) {
                // createNewFile throws IOException when the parent directory is missing, which the
                // catch turns into false.
                filePath.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(out);

            // Always JPEG at quality 90, whatever the file's extension. JPEG keeps no
            // transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            // Closing the buffered stream also closes the FileOutputStream under it.
            bos.close();

            // Triggers a scan of the external storage root rather than of filePath itself.
            scanMediaFile(mContext);

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void scanMediaFile(Context mContext) {
        // Below API 19 nothing is scanned. The null MIME types and callback mean no completion is
        // reported.
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection
                    .scanFile(
                            mContext,
                            new String[] { Environment
                                    .getExternalStorageDirectory().toString() },
                            null, null);
        }
    }

    /**
     * Null or empty currency counts as needing decimals. Only JPY and TWD return false, matching
     * the zero-scale branches of the formatters.
     */
    public static boolean needsDecimals(String currency) {
        if (TextUtils.isEmpty(currency)) {
            return true;
        }
        if ("JPY".equals(currency)) {
            return false;
        }
        if ("TWD".equals(currency)) {
            return false;
        }
        return true;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect. With needRecycle true the bitmap is
        // unusable after this call; WeChatShare passes true for its thumbnails.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = out.toByteArray();

        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getChannel(Context ctx) {
        String str = "";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing metaData bundle throws NullPointerException, caught to return "". A bundle
            // without the "channel" key returns null.
            str = appInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String chooseDateFormat(String date,
            String sourcePattern, String targetPattern) {
        String mLanguage = PelvoZoApplication.getInstance()
                .getLanguage();
        // Only codes "2" and "4" convert. Any other language returns the input date unchanged,
        // unlike formatDateByLocale, which always converts.
        if ("2".equals(mLanguage)){// English
            return convertDateFormat(date, sourcePattern,
                    targetPattern);
        }
        if ("4".equals(mLanguage)){
            return convertDateFormat(date, sourcePattern,
                    targetPattern);
        }
        return date;
    }

    public static String formatAmount(String amount, boolean setZeroIfEmpty) {
        // Two places rounded half-up with grouping: "1234.5" gives "1,234.50".
        return formatFixedDecimal(amount, 2, setZeroIfEmpty);
    }

    public static Calendar parseCalendar(String date, String patte) {
        try {
            // Empty input and unparseable text both give null.
            if (TextUtils.isEmpty(date)) {
                return null;
            }
            // getInstance uses the default time zone and locale, which set the Calendar's field
            // values.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseDate(date, patte));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按币种保留小数位（截断），并加上货币符号
     */
    public static String formatCurrencySymbol(String currency, String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        // Parsing here throws NumberFormatException for a malformed amount before any branch runs.
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);

        // "$" is used for USD, AUD, HKD, NZD, CAD, TWD, PHP and any unlisted code; "¥" for JPY and
        // CNY; "€" for EUR and "￡" for GBP. JPY and TWD truncate to whole units, so JPY "1999.99"
        // gives "¥1999" and USD "10.999" gives "$10.99", with no grouping.
        if ("USD".equals(currency)) {//美元
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("AUD".equals(currency)) {//澳大利亚元
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("JPY".equals(currency)) {//日元
            return "¥" + new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("CNY".equals(currency)) {//人民币
            return "¥" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("HKD".equals(currency)) {//香港元
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("NZD".equals(currency)) {//新西兰元
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("CAD".equals(currency)) {//加拿大元
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("TWD".equals(currency)) {//台币
            return "$" + new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("EUR".equals(currency)) {//欧元
            return "€" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("GBP".equals(currency)) {//英镑
            return "￡" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("PHP".equals(currency)) {//菲律宾比索
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else {//其它
            return "$" + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();

        }
    }

    public static String formatAmount(String amount) {
        return formatFixedDecimal(amount, 2, false);
    }

    /**
     * 按币种保留小数位（截断），日元另加千分位
     */
    public static String formatAmountGroupingYen(String currency, String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);

        if ("USD".equals(currency)) {//美元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("AUD".equals(currency)) {//澳大利亚元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("JPY".equals(currency)) {//日元
            // Truncation happens first, so the half-up rounding inside formatFixedDecimal has
            // nothing left to round: "1234567.8" becomes "1,234,567", not "1,234,568". JPY is the
            // only branch with grouping.
            return formatFixedDecimal(new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toString(), 0, true);
        } else if ("CNY".equals(currency)) {//人民币
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("HKD".equals(currency)) {//香港元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("NZD".equals(currency)) {//新西兰元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("CAD".equals(currency)) {//加拿大元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("TWD".equals(currency)) {//台币
            return new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("EUR".equals(currency)) {//欧元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("GBP".equals(currency)) {//英镑
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("PHP".equals(currency)) {//菲律宾比索
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else {//其它
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        }
    }

    /**
     * 按币种保留小数位（截断）
     */
    public static String formatAmountOrBlank(String currency, String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);

        // Every branch except JPY and TWD gives the same two-place truncation. JPY and TWD "99.9"
        // both give "99".
        if ("USD".equals(currency)) {//美元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("AUD".equals(currency)) {//澳大利亚元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("JPY".equals(currency)) {//日元
            return new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("CNY".equals(currency)) {//人民币
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("HKD".equals(currency)) {//香港元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("NZD".equals(currency)) {//新西兰元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("CAD".equals(currency)) {//加拿大元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("TWD".equals(currency)) {//台币
            return new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("EUR".equals(currency)) {//欧元
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("GBP".equals(currency)) {//英镑
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else if ("PHP".equals(currency)) {//菲律宾比索
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        } else {//其它
            return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        }
    }

    /**
     * 将字符串text，若从前length个字符中判断text是否超出length，只有超出才截断
     */
    public static String truncateWithEllipsis(String text, int length) {
        // Null or empty text is returned as it is.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (text.length() <= length) {
            return text;
        }
        // Keeps length - 1 characters plus three dots, so the result is length + 2 characters
        // long: "abcdefgh" with 5 gives "abcd...". A length of 0 makes substring throw for a
        // non-empty text.
        return text.substring(0, length - 1) + "...";
    }

    public static String formatAmount(String currency, String amount) {
        // Empty input gives "0.00" even for JPY and TWD.
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        }
        // This starting value stands for unlisted currencies; only JPY and TWD reset the scale to
        // zero. "12.789" gives "12.78", or "12" for JPY.
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        if ("USD".equals(currency)) {//美元
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("AUD".equals(currency)) {//澳大利亚元
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("JPY".equals(currency)) {//日元
            bigDecimal = new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN);
        } else if ("CNY".equals(currency)) {//人民币
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("HKD".equals(currency)) {//香港元
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("NZD".equals(currency)) {//新西兰元
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("CAD".equals(currency)) {//加拿大元
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("TWD".equals(currency)) {//台币
            bigDecimal = new BigDecimal(amount).setScale(0, BigDecimal.ROUND_DOWN);
        } else if ("EUR".equals(currency)) {//欧元
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("GBP".equals(currency)) {//英镑
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        } else if ("PHP".equals(currency)) {//菲律宾
            bigDecimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN);
        }
        return bigDecimal.toPlainString();
    }

    /* ---------- app information  ---------- */

    public static String getVersionName(Context context) {
        String version = "";
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo != null) {
            // "" means the lookup failed; versionName itself is passed through as stored.
            version = pkgInfo.versionName;
        }
        return version;
    }

    public static long getVersionCode(Context context) {
        long version = 0;
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo != null) {
            // The int versionCode is widened to long. 0 means the lookup failed.
            version = pkgInfo.versionCode;
        }
        return version;
    }

    public static String getDefaultCurrency(Context context) {
        // Ignores context and always returns "GBP".
        return "GBP";
    }

    public static void shareFile(Context context, String filename) {

        Uri fileUri = null;
        // The file is looked up at the root of the app's external files directory. A missing
        // directory or file stops the share with a toast.
        File filePath = context.getExternalFilesDir("");
        if (!filePath.exists()) {
            DialogHelper.showToastById(context,
                    R.string.payment_rp_bill_share_error_email);
            return;
        }

        File file = new File(filePath, filename);

        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context,"co.pelvozo.pay.FileProvider", file);
        }else {
            fileUri = Uri.fromFile(file);
        }

        if (!file.exists()) {
            DialogHelper.showToastById(context,
                    R.string.payment_rp_bill_share_error_email);
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Receivers see the MIME type text/plain whatever the file holds.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(shareIntent,
                "Please select sharing medium"));
    }

    public static void openBrowser(Context context,String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles the URL; in that case a toast
        // is shown instead of letting startActivity throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            //有可以打开网络连接的APP
            context.startActivity(Intent.createChooser(intent,"请选择浏览器"));
        } else {
            //没有可以打开网络连接的APP
            Toast.makeText(context.getApplicationContext(),"请下载浏览器",Toast.LENGTH_SHORT).show();
        }
    }
}
