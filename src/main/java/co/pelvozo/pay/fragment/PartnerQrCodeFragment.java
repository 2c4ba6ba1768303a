/*
 * Shows the partner's payment QR code and lets the user change the currency and two flags that the
 * server uses to build it. onCreateView restores the last confirmed settings, then shows a copy
 * saved on disk if one decodes. Otherwise it puts a loading view in the content layout and
 * fetchQrCode asks RetailPayment for the code. Each fetched code arrives as base64, is decoded
 * into qrBitmap, written to the Pictures file and announced to the media scanner. The fields
 * currency, switch1On and switch2On are shared by the filter dialog, fetchQrCode and
 * restoreFilterState, and the dialog's confirm button refetches and stores them.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.PartnerQrCode;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.network.ApiRequest;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.SecurePrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Partner QR code screen. The cached copy is read from the public Pictures directory, where
 * saveToGallery writes it. Both use buildFileName.
 */
public class PartnerQrCodeFragment extends BaseFragment {

    /**
     * Bitmap currently shown; replaced by each fetch and recycled in onDestroyView.
     */
    private Bitmap qrBitmap;
    private View rootView;
    /**
     * Sent with each query; starts as "CNY", is restored from settings and is changed by
     * setCurrencyFilter.
     */
    private String currency = "CNY";
    /**
     * Flags sent with each query; toggleSwitch updates them as soon as a switch is tapped.
     */
    private boolean switch1On;
    private boolean switch2On;
    private ImageView qrImageView;
    private TextView filterText;

    /**
     * Filter dialog views; null until showFilterDialog first inflates the dialog, and reassigned
     * each time it opens.
     */
    private ImageView otherCurrencyIcon;
    private TextView currencySymbolView;
    private ImageView cnyIcon;
    private ImageView switch1Image, switch2Image;
    /**
     * Decodes the file at roughly the requested size: the first pass reads only the bounds, and
     * the second decodes with a power-of-two sample size. For a 2000x1600 image and 600x800
     * requested, factor 1 halves to 1000x800, which still covers the request, so the factor
     * becomes 2; halving again gives 500 wide, under 600, so the image decodes at 1000x800.
     * Returns null when the file cannot be opened or read. The collector may also clear the weak
     * reference, so callers check get().
     */
    public static WeakReference<Bitmap> decodeScaledBitmap(File file, int reqWidth, int reqHeight) {
        WeakReference<Bitmap> bitmapWeakReference = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            // Doubles the sample size while the halved image still covers the requested size
            int scaleFactor = 1;
            while ((options.outWidth / scaleFactor / 2 >=reqWidth && options.outHeight / scaleFactor / 2 >= reqHeight)) {
                scaleFactor *= 2;
            }
            BitmapFactory.Options newOptions = new BitmapFactory.Options();
            newOptions.inSampleSize = scaleFactor;
            FileInputStream newFis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(newFis, null, newOptions);
            newFis.close();
            bitmapWeakReference = new WeakReference<>(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapWeakReference;
    }
    /**
     * Routes taps from the screen and from the filter dialog by view id; other ids are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.txtfilter:
                    showFilterDialog();
                    break;
                case R.id.txtSave:
                    saveQrCode();
                    break;
                case R.id.iv_Other_Curreny:
                    setCurrencyFilter(false);
                    break;
                case R.id.ivCNY:
                    setCurrencyFilter(true);
                    break;
                case R.id.ivSwitch1:
                    toggleSwitch(switch1Image,true);
                    break;
                case R.id.ivSwitch2:
                    toggleSwitch(switch2Image,false);
                    break;
            }
        }
    };

    /**
     * Tag "1" marks a switch as on. Any other tag, including none, counts as off and flips to on.
     * The matching field changes at once, before the dialog is confirmed.
     */
    private void toggleSwitch(ImageView switchImage,boolean isSwitch1) {
        if (switchImage==null) {
            return;
        }
        int imageSrc=R.drawable.setting_checkbox_bg_close;
        if ("1".equals(switchImage.getTag())) {
            switchImage.setTag("0");
        } else {
            switchImage.setTag("1");
            imageSrc=R.drawable.setting_checkbox_bg_open;
        }
        switchImage.setImageResource(imageSrc);
        if (isSwitch1) {
            switch1On="1".equals(switchImage.getTag());
        } else {
            switch2On="1".equals(switchImage.getTag());
        }
    }

    /**
     * true selects CNY and false the currency from Logger.getDefaultCurrency, and the call swaps
     * which icon shows as selected. It does nothing before the dialog icons exist; otherwise
     * currency changes at once, before the dialog is confirmed.
     */
    private void setCurrencyFilter(boolean flag) {
        if (cnyIcon == null || otherCurrencyIcon == null) {
            return;
        }
        if (flag) {
            currency = "CNY";
            otherCurrencyIcon.setImageResource(R.drawable.qrcode_fitermoney);
            cnyIcon.setImageResource(R.drawable.qrcode_fitermoneyselected);
        } else {
            currency = Logger.getDefaultCurrency(getContext());
            cnyIcon.setImageResource(R.drawable.qrcode_fitermoney);
            otherCurrencyIcon.setImageResource(R.drawable.qrcode_fitermoneyselected);
        }
    }

    /**
     * Writes the current bitmap again; the toast reports whether saveToGallery returned true.
     */
    private void saveQrCode() {
        if (!saveToGallery()) {
            DialogHelper.showToast(getContext(), "No uk_home_qr code information");
        } else {
            DialogHelper.showToastById(getContext(), R.string.payment_save_qrcode_ok);
        }
    }
    /**
     * Decodes the saved image scaled to width and height, which onCreateView sets. Returns null
     * when no file exists.
     */
    private WeakReference<Bitmap> loadCachedQrCode(){
        File cacheDir = Environment. getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName=cacheDir.getAbsolutePath();
        fileName+=File.separator+buildFileName();
        Logger.logDebug("----->fileName:"+fileName);
        File file=new File(fileName);
        if (file.exists()) {
            return decodeScaledBitmap(file, width, height);
        }
        return null;
    }
    /**
     * Joins client id, display name and Logger's default currency, not the selected currency
     * field. For example, client 42, name Shop and USD give partner_qr_code_42_Shop_USD.jpg for
     * every filter choice.
     */
    private String buildFileName(){
        Logger.logDebug("----->getFileName:"+UserManager. getInstance(getContext()).getClientId());
        return "partner_qr_code_"+ UserManager. getInstance(getContext()).getClientId()+"_"+ UserManager. getInstance(getContext()).getDisplayName()+"_"+Logger. getDefaultCurrency(getContext())+".jpg";
    }
    /**
     * Uses the current currency and flags. On success the decoded bitmap is saved and read back
     * scaled from disk; when that works, the scaled copy replaces qrBitmap, and otherwise the
     * decoded one is shown. A null bitmap goes to this callback's own onFailure, which replaces
     * the content with the failure view.
     */
    private void fetchQrCode() {
        RetailPayment. create(getContext()).queryPartnerQrCode(currency, switch1On, switch2On, new ResultCallback<PartnerQrCode>() {
            @Override
            public void onSuccess(PartnerQrCode result) {
                qrBitmap = Logger. decodeBase64Bitmap(result.getQrcode_board());
                saveToGallery();
                cachedBitmapRef=loadCachedQrCode();
                if (cachedBitmapRef!=null&&cachedBitmapRef.get()!=null) {
                    qrImageView.setImageBitmap(cachedBitmapRef.get());
                    qrBitmap = cachedBitmapRef.get();
                }
                if (qrBitmap != null) {
                    // Keeps the image's aspect ratio at the design width: with designWidth 720 and
                    // a 600x800 bitmap, the height is 720*800/600 = 960. Multiplying before
                    // dividing keeps integer division from losing the ratio.
                    qrImageView.getLayoutParams().height = DialogHelper.designWidth * qrBitmap.getHeight() / qrBitmap.getWidth();
                    qrImageView.setImageBitmap(qrBitmap);
                } else {
                    this.onFailure("-1", "No QRCode information.");
                    return;
                }
                // rootView was not shown while loading, because onCreateView returned the content
                // layout; it now takes the loading view's place.
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
            }

            @Override
            public void onFailure(String code, String message) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(getFailureView());

            }
        });
    }

    /**
     * Returns false without a bitmap. An older file of the same name is deleted first so the new
     * image replaces it, and mkdir creates only the last directory level. After a successful
     * write, the media scanner broadcast makes the file visible to gallery apps; the result is
     * whatever Logger.saveBitmapToFile reports.
     */
    private boolean saveToGallery() {
        if (qrBitmap == null) {
            return false;
        }
        File picDir = Environment. getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        String fileName=buildFileName();
        File file = new File(picDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        if (Logger. saveBitmapToFile(getContext(), qrBitmap, file)) {
            Uri contentUri = Uri.fromFile(file);
            if (getActivity()!=null) {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Weak reference to the bitmap read back from disk; it may be the same object as qrBitmap.
     */
    private WeakReference<Bitmap> cachedBitmapRef = null ;
    /**
     * Decode target size for the saved image.
     */
    private int width, height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_partner_qrcode, container, false);
        setupToolbar(rootView);
        filterText = (TextView) rootView.findViewById(R.id.txtfilter);
        // Set to 60% of the design size before loadCachedQrCode below, which decodes to this size.
        width = (int) (DialogHelper. designWidth * 0.6f);
        height = (int) (DialogHelper. designHeight * 0.6f);

        qrImageView = (ImageView) rootView.findViewById(R.id.ivQRCode);
        rootView.findViewById(R.id.txtSave).setOnClickListener(clickListener);

        filterText.setOnClickListener(clickListener);
        // Settings are keyed by ApiRequest.baseUrl through getBaseUrl, so each server
        // keeps its own. The value must hold three comma-separated fields, "currency,flag1,flag2".
        // Boolean.valueOf gives false for anything but "true".
        String settings=SecurePrefs. getSecureValue(getContext(), "partner_qrcode_settings_"+getBaseUrl());
        Logger.logDebug("---------->settings:"+settings);
        if (!TextUtils.isEmpty(settings)) {
            String[] settingArray=settings.split(",");
            currency = settingArray[0];
            switch1On = Boolean. valueOf(settingArray[1]);
            switch2On = Boolean. valueOf(settingArray[2]);
        }
        // With a usable saved image, rootView is returned directly and the server is not
        // contacted. Otherwise the content layout holding the loading view is returned, and
        // fetchQrCode later swaps rootView in.
        cachedBitmapRef = loadCachedQrCode();
        if (cachedBitmapRef!=null&&cachedBitmapRef.get()!=null) {
            qrBitmap=cachedBitmapRef.get();
            qrImageView.getLayoutParams().height = DialogHelper. designWidth * qrBitmap.getHeight() / qrBitmap.getWidth();
            qrImageView.setImageBitmap(cachedBitmapRef.get());
            return rootView;
        } else {
            getContentLayout().addView(getLoadingView());
            fetchQrCode();
            return getContentLayout();
        }

    }
    public String getBaseUrl() {
        return ApiRequest. baseUrl;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // qrBitmap and the cached bitmap can be the same object, so the second recycle is guarded
        // by isRecycled. System.gc only requests a collection.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (cachedBitmapRef != null) {
            Bitmap cachedBitmap = cachedBitmapRef.get();
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
        }
        System. gc();
    }

    /**
     * Sets the dialog icons and tags from the fields, so it must run after showFilterDialog
     * assigns the dialog views. A currency other than "CNY" goes through setCurrencyFilter(false),
     * which sets currency to Logger's default currency when the dialog opens.
     */
    private void restoreFilterState() {
        setCurrencyFilter("CNY".equals(currency));
        switch1Image.setTag((switch1On ? "1" : "0"));
        switch2Image.setTag((!switch2On ? "0" : "1"));
        if (switch1On) {
            switch1Image.setImageResource(R.drawable.setting_checkbox_bg_open);
        } else {
            switch1Image.setImageResource(R.drawable.setting_checkbox_bg_close);
        }
        if (switch2On) {
            switch2Image.setImageResource(R.drawable.setting_checkbox_bg_open);
        } else {
            switch2Image.setImageResource(R.drawable.setting_checkbox_bg_close);
        }
    }

    /**
     * Each opening inflates a fresh dialog view and rebinds the icon fields to it.
     */
    private void showFilterDialog() {
        View filterView = LayoutInflater. from(getContext()).inflate(R.layout.dialog_partner_qrcode_filter, null, false);
        otherCurrencyIcon = (ImageView) filterView.findViewById(R.id.iv_Other_Curreny);
        cnyIcon = (ImageView) filterView.findViewById(R.id.ivCNY);
        switch1Image = (ImageView) filterView.findViewById(R.id.ivSwitch1);
        switch2Image = (ImageView) filterView.findViewById(R.id.ivSwitch2);
        restoreFilterState();
        currencySymbolView = (TextView) filterView.findViewById(R.id.tv_Other_currency_sysbol);
        currencySymbolView.setText(Logger. getDefaultCurrency(getContext()));

        otherCurrencyIcon.setOnClickListener(clickListener);
        cnyIcon.setOnClickListener(clickListener);
        switch1Image.setOnClickListener(clickListener);
        switch2Image.setOnClickListener(clickListener);
        DialogHelper.showViewDialog(getContext(), R.string.payment_menu_settings, filterView, null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The tags decide the flags sent; toggleSwitch and restoreFilterState keep them in
                // step with the fields.
                final boolean flag1="1".equals(switch1Image.getTag());
                final boolean flag2="1".equals(switch2Image.getTag());
                final Dialog loadingDialog= DialogHelper. showLoadingDialog(getContext());
                RetailPayment. create(getContext()).queryPartnerQrCode(currency, flag1, flag2, new ResultCallback<PartnerQrCode>() {

                    @Override
                    public void onSuccess(PartnerQrCode result) {
                        // The template fills in currency and the two flags in the comma-separated
                        // form that onCreateView splits. They are stored before the bitmap is
                        // checked, so they are kept even when the response holds no usable image.
                        String settings=Logger. replacePlaceholders("{0},{1},{2}", new String[]{currency,String. valueOf(flag1),String. valueOf(flag2)});
                        SecurePrefs. putSecureValue(getContext(), "partner_qrcode_settings_"+getBaseUrl(), settings);
                        qrBitmap = Logger. decodeBase64Bitmap(result.getQrcode_board());
                        saveToGallery();
                        // The settings dialog is dismissed only here, after a usable image. A
                        // failure dismisses just the loading dialog and shows the message as a
                        // toast.
                        if (qrBitmap != null) {
                            loadingDialog.dismiss();
                            qrImageView.getLayoutParams().height = DialogHelper. designWidth * qrBitmap.getHeight() / qrBitmap.getWidth();
                            qrImageView.setImageBitmap(qrBitmap);
                            dialog.dismiss();
                        } else {
                            this.onFailure("-1", "No QRCode information.");
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        loadingDialog.dismiss();
                        DialogHelper.showToast(getContext(), message);
                    }
                });
            }
        });
    }
}
