/*
 * Displays a payment QR code built from an Action argument, together with the client's logo, and
 * lets the user share or save it. The QR image is generated asynchronously, arrives through
 * qrHandler and is cached in qrBitmap. The logo is downloaded, stored in logoBitmap and applied
 * through logoHandler. Image sharing, email sharing and saving all call renderBill first, which
 * fills the BillQRCodeView and draws it onto a fresh white bitmap, so they show an error until the
 * QR bitmap exists. Link sharing sends the generator's URL instead of an image. Every action
 * except cancel goes through runWithStoragePermission.
 */
package co.pelvozo.pay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.QrCodeGenerator;
import co.pelvozo.pay.api.RetailPayment;
import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.WeChatShare;
import co.pelvozo.pay.view.BillQRCodeView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

public class GenCodeFragment extends BaseFragment {
    private View rootView;
    private ImageView qrImageView;
    private BillQRCodeView billQrCodeView;
    /**
     * Sharing dialog that the cancel and share clicks dismiss, but only while it is showing.
     */
    Dialog dialog;
    private QrCodeGenerator qrCodeGenerator;
    /**
     * Stays null until the generator's handler delivers the image. The share and save paths test
     * it and show a share-error toast while it is null.
     */
    private Bitmap qrBitmap;
    private Handler qrHandler;
    private TextView amountText;
    private TextView remarkText;

    // logo img
    private String logoUrl;
    private ImageView logoView;
    private Bitmap logoBitmap;
    /**
     * Message 0 is sent after a logo download succeeds, and copies logoBitmap into logoView on the
     * looper this handler was created with. The null check keeps an empty message from clearing
     * the view.
     */
    private Handler logoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                if (logoBitmap != null) {
                    logoView.setImageBitmap(logoBitmap);
                }
            }
        }
    };

    /**
     * Set from the action's arg5 in initQrCode and read again by renderBill, so the saved or
     * shared bill shows the same remark as the screen.
     */
    private String remark;

    /**
     * On API 29 and below, the task runs only if every permission in the storage group is granted.
     * A partial grant or a denial shows the same tip dialog, and the task is dropped rather than
     * retried.
     */
    private void runWithStoragePermission(final Runnable task) {
        // Above Android 10 no storage permission is requested
        if (Build.VERSION.SDK_INT > 29) {
            task.run();
        } else {
            XXPermissions.with(getContext())
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                DialogHelper.showMessageDialog(getContext(), R.string.dialog_title_tip, getString(R.string.request_storage_permissions));
                                return;
                            }
                            task.run();
                        }
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            DialogHelper.showMessageDialog(getContext(), R.string.dialog_title_tip, getString(R.string.request_storage_permissions));
                        }
                    });
        }
    }

    /**
     * Shared by the cancel view and the four share/save views. The three share cases dismiss the
     * dialog right after asking for the task, without waiting for the permission answer; saving
     * leaves the dialog open.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismissDialog();
                    break;
                case R.id.rlShareQRCode:
                    runWithStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            shareQrCodeImage();
                        }
                    });
                    dismissDialog();
                    break;
                case R.id.rlShareLinks:
                    runWithStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            shareLink();
                        }
                    });
                    dismissDialog();
                    break;
                case R.id.rlShareEmail:
                    runWithStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            shareQrCodeByEmail();
                        }
                    });
                    dismissDialog();
                    break;
                case R.id.txtSaveFile:
                    runWithStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            // An IOException from writing the gallery image is logged and reported
                            // with the save-failure toast, so it never reaches the click handler.
                            try {
                                saveQrCodeToGallery();
                            } catch (IOException e) {
                                e.printStackTrace();
                                DialogHelper.showToastById(getContext(), R.string.payment_save_qrcode_fail);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Save QR code file
     */
    private boolean saveQrCodeFile(Bitmap rowBitmap) {
        // Writes the bitmap to bill_qr_code.jpg in the app's external files directory, then asks
        // the media scanner to index it. Returns false for a null bitmap or a failed write. If the
        // directory cannot be created, that is only logged and the write is still attempted.
        if (rowBitmap == null) {
            return false;
        }
        File saveFileDir = getContext().getExternalFilesDir("");
        if (!saveFileDir.exists()) {
            if (!saveFileDir.mkdir()) {
                try {
                    throw new Exception("create directory fail!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        File fileName = new File(saveFileDir, "bill_qr_code.jpg");
        // Deletes the earlier copy first, so a failed write leaves no file at all rather than an
        // older image under the same name.
        if (fileName.exists()) {
            fileName.delete();
        }
        // Logger.saveBitmapToFile decides the result; on false, no scan broadcast is sent.
        boolean result = Logger.saveBitmapToFile(getContext(), rowBitmap, fileName);
        if (result) {
            Uri saveUri = Uri.fromFile(fileName);
            Activity activity = getActivity();
            if (activity != null) {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri));
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the amount and remark and starts generating the QR code image.
     */
    private void initQrCode() {
        // Requires the fragment's action argument to be an Action: arg4 is the content handed to
        // the generator, arg3 the amount text and arg5 the optional remark.
        Action action = (Action) getActionArg();
        String qrCodeUrl = action.arg4;
        qrCodeGenerator = QrCodeGenerator.create(getActivity());
        qrCodeGenerator.setResponse(qrCodeUrl);

        String amount = action.arg3;

        amountText.setText(amount);
        remark = action.arg5;
        if (!TextUtils.isEmpty(remark)) {
            remarkText.setVisibility(View.VISIBLE);
            // The remark replaces the placeholder in the order_remark_content template; an empty
            // remark hides the view entirely.
            remarkText.setText(Logger.replacePlaceholders(getString(R.string.order_remark_content), new String[]{remark}));
        } else {
            remarkText.setVisibility(View.GONE);
        }
        qrImageView = (ImageView) rootView.findViewById(R.id.qr_imageView);

        // The generated image arrives as msg.obj. Caching it in qrBitmap is what enables the share
        // and save actions.
        qrHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                qrBitmap = bitmap;
                qrImageView.setImageBitmap(bitmap);
            }
        };

        // Generation starts only after the handler exists, because the generator delivers its
        // result to it.
        qrCodeGenerator.generateQrCode(qrHandler);
    }

    /**
     * Renders the bill and writes it as a quality-100 JPEG named bill_qr_code.jpg under Pictures.
     * On API 29 and above this goes through a MediaStore insert with a relative path; on older
     * releases it writes a file in the public Pictures directory. Returns false with a toast if
     * the QR image is not ready. Write errors propagate as IOException.
     */
    private boolean saveQrCodeToGallery() throws IOException {
        Bitmap newBitmap;
        if (qrBitmap != null) {
            // Passing saveFile as true makes renderBill also write the app-directory copy, so a
            // gallery save produces that copy as well as the one written below.
            newBitmap = renderBill(billQrCodeView, qrBitmap, true);
        } else {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error);
            return false;
        }
        OutputStream os;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContext().getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "bill_qr_code.jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // MediaStore date columns are in seconds, hence the division; for example, 1,500 ms
            // becomes 1.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri insertUri = resolver.insert(external, values);
            // requireNonNull turns a null insert result into a NullPointerException rather than an
            // IOException.
            os = resolver.openOutputStream(Objects.requireNonNull(insertUri));
        } else {
            // This path writes directly into shared storage, which is why these releases need the
            // storage permission requested by runWithStoragePermission.
            File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File newFile = new File(externalStoragePublicDirectory,"bill_qr_code.jpg");
            os = new FileOutputStream(newFile);
            if (!newFile.exists()) {
                DialogHelper.showToastById(getContext(), R.string.payment_save_qrcode_fail);
                return false;
            }
        }
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        Objects.requireNonNull(os).close();
        DialogHelper.showToastById(getContext(), R.string.payment_save_qrcode_ok);
        return true;
    }

    /**
     * Renders the bill with saveFile true, so bill_qr_code.jpg in the app files directory is
     * rewritten, and then offers that file through an ACTION_SEND chooser. A missing directory or
     * a missing file shows the email share-error toast.
     */
    private void shareQrCodeByEmail() {
        Bitmap newBitmap;
        if (qrBitmap != null) {
            newBitmap = renderBill(billQrCodeView, qrBitmap, true);
        } else {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error);
            return;
        }
        File shareFileDir = getContext().getExternalFilesDir("");
        if (!shareFileDir.exists()) {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error_email);
            return;
        }
        File fileName = new File(shareFileDir, "bill_qr_code.jpg");
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(getContext(), "co.pelvozo.pay.FileProvider", fileName);
        } else {
            fileUri = Uri.fromFile(fileName);
        }
        // Since saveQrCodeFile deletes the previous copy before writing, a missing file here means
        // the fresh write failed.
        if (!fileName.exists()) {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error_email);
            return;
        }
        getContext().grantUriPermission(
                getContext().getPackageName(),
                fileUri,
                (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setClipData(ClipData.newRawUri("output", fileUri));
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The content URI in ClipData, together with the read and write grant flags, lets the app
        // chosen in the chooser open the image.
        shareIntent.setClipData(ClipData.newRawUri("output", fileUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, "Please select sharing medium"));
    }

    /**
     * Renders without saving a file and hands the bitmap straight to WeChatShare.
     */
    private void shareQrCodeImage() {
        Bitmap newBitmap;
        if (qrBitmap != null) {
            newBitmap = renderBill(billQrCodeView, qrBitmap, false);
        } else {
            DialogHelper.showToastById(getContext(), R.string.payment_rp_bill_share_error);
            return;
        }
        WeChatShare.shareImage(getContext(), newBitmap, false);

    }

    /**
     * Needs a logged-in user whose nested client object is present; otherwise a login-needed toast
     * is shown. The description fills the client short name and the displayed amount into the
     * template, and the link is the URL held by the QR generator.
     */
    private void shareLink() {
        UserInfo userInfo = UserManager.getInstance(getContext()).getUserInfo();
        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
            String title = getString(R.string.payment_rp_bill_share_link_title);
            String clientName = userInfo.getClient().getClient().getShort_name();
            String amount = amountText.getText().toString();
            String description = Logger.replacePlaceholders(getString(R.string.payment_rp_bill_share_link_content), new String[]{clientName, amount});
            String url = qrCodeGenerator.getCodeUrl();
            WeChatShare.shareWebpage(getContext(), title, description, url, false);
        } else {
            DialogHelper.showToastById(getContext(), R.string.user_login_need);
        }
    }

    /**
     * The title uses the client's short name when the user info chain is complete, and otherwise
     * the generic order_to_pay text. Optionally saves a copy, ignoring whether that save worked,
     * and returns the bitmap either way.
     */
    public Bitmap renderBill(View bodyView, Bitmap qrBitmap, boolean saveFile) {
        // Create a rendering area
        String hintText;
        UserInfo userInfo = UserManager.getInstance(getContext()).getUserInfo();

        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
            String clientName = userInfo.getClient().getClient().getShort_name();
            hintText = Logger.replacePlaceholders(getString(R.string.payment_rp_bill_title), new String[]{clientName});
        } else {
            hintText = getString(R.string.order_to_pay);
        }

        Bitmap newBitmap;

        // The canvas is 90% of the design size, truncated to int; for example, a 1080 by 1920
        // design gives 972 by 1728.
        int width = (int) (DialogHelper.designWidth * 0.9);
        int height = (int) (DialogHelper.designHeight * 0.9);

        newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);

        String amount = amountText.getText().toString();

        // logoBitmap is still null while the logo download is pending, so an early render carries
        // no logo. bodyView is billQrCodeView at every call site, so the content set here is what
        // gets drawn onto the white canvas.
        billQrCodeView.setContent(width, hintText, amount, remark, qrBitmap, logoBitmap);

        // Drawing-> Bitmap
        bodyView.draw(canvas);

        if (saveFile) {
            saveQrCodeFile(newBitmap);
        }

        return newBitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);

        setupToolbar(rootView);
        Intent intent = getActivity().getIntent();
        String title = intent.getStringExtra("EXTRA_TITLE_NAME");
        if (!TextUtils.isEmpty(title)) {
            // A non-empty EXTRA_TITLE_NAME from the hosting activity's intent replaces the toolbar
            // title.
            toolbar.setTitle(title);
        }

        billQrCodeView = (BillQRCodeView) rootView.findViewById(R.id.layoutCustomBillCode);

        rootView.findViewById(R.id.rlShareLinks).setOnClickListener(clickListener);

        rootView.findViewById(R.id.rlShareQRCode).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rlShareEmail).setOnClickListener(clickListener);
        rootView.findViewById(R.id.txtSaveFile).setOnClickListener(clickListener);

        amountText = (TextView) rootView.findViewById(R.id.qr_total_amount);

        remarkText = (TextView) rootView.findViewById(R.id.payRemark);

        logoView=(ImageView)rootView.findViewById(R.id.sv_logo);

        // Any link in the user info chain may be null. The exception is only logged and logoUrl
        // stays null, so no download starts.
        try {
            logoUrl = UserManager.getInstance(getContext()).getUserInfo().getClient().getClient().getLogo_url();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!TextUtils.isEmpty(logoUrl)) {
            RetailPayment.create(getContext()).downloadImage(logoUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    logoBitmap = bitmap;
                    logoHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFailure(String errorCode, String message) {
                }
            });
        }

        // Runs last because it fills amountText and remarkText and looks up the image view in
        // rootView, all of which are assigned above.
        initQrCode();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Retries the logo when a URL is known but no bitmap has arrived yet, for example after a
        // failed download. Straight after onCreateView, this can start a second download of the
        // same URL; whichever succeeds sets logoBitmap.
        if (!TextUtils.isEmpty(logoUrl) && logoBitmap == null) {

            RetailPayment.create(getContext()).downloadImage(logoUrl, new ResultCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    logoBitmap = bitmap;
                    logoHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFailure(String errorCode, String message) {
                }
            });

        }
    }
}
