/*
 * Shows an update dialog at launch, downloads an APK into the external Download folder, checks
 * that it declares this app's package and carries the installed app's signatures, and then hands
 * it to the system installer. The dialog's confirm button starts the download. Once the download
 * callback sets isdownloadsuccess, the same button installs the saved file instead, and its label
 * doubles as the progress display. Static helpers run a camera-then-storage permission chain
 * before opening the QR scanner. They resume through onQrCodePermissionsResult after each grant.
 */
package com.torveza.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.activity.CaptureActivity;
import com.torveza.base.BaseActivity;
import com.torveza.ui.downloadapk.AppUpdater;
import com.torveza.ui.downloadapk.AppUtil;
import com.torveza.ui.downloadapk.INetDownloadCallBack;
import com.torveza.widget.dialog.AppUpdateDialog;
import com.ysxsoft.lock2.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NFCActivity extends BaseActivity {

    /**
     * Shared by checkversion and the download callbacks, which rewrite its confirm label to show
     * progress and completion.
     */
    private AppUpdateDialog dialog;
    public String FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/Download/";
    String FILE_NAME = "download.apk";
    /**
     * Set to true only after a download passes the MD5 and package/signature checks. The confirm
     * handler reads it to choose between installing downloadfile and downloading again.
     */
    private boolean isdownloadsuccess;
    private File downloadfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n_f_c);
        // Starts false so the first press of confirm always downloads.
        isdownloadsuccess = false;
        update();

    }

    private void update() {
        checkversion();
    }

    private void checkversion() {
        dialog = AppUpdateDialog.show(mContext, new AppUpdateDialog.OnDialogClickListener() {
            @Override
            public void sure() {
                if (isdownloadsuccess) {
                    installApk(NFCActivity.this, downloadfile);
                } else {
                    downloadapk();
                }

            }
        });
        dialog.setTitle("新版本提示");
        dialog.setContent("      新版本已经上线啦，快来更新吧！");
        dialog.setSureTxt("确认");
        dialog.setCancelTxt("取消");
        dialog.setCancelVisibility(View.GONE);
    }

    public static void installApk(Activity context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, "com.ysxsoft.lock2.fileprovider", apkFile);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        } else {
            data = Uri.parse("file://" + apkFile.toString());
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private void downloadapk() {
        File dir = new File(FILE_SAVE_PATH);
        // Creates the folder and an empty target file before downloading. An IOException here is
        // only printed, and the download still starts.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File apkFile = new File(dir, FILE_NAME);
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppUpdater.getInstance().getNetManager().download("http://downloads.example/app" +
                        ".apk",
                apkFile, new INetDownloadCallBack() {
                    @Override
                    public void success(File value) {
                        // Installs only when an MD5 could be computed and
                        // hasOwnPackageAndSignature accepts the archive. Otherwise the path is
                        // logged and the flag stays false, so the next press of confirm downloads
                        // again.
                        String fileMd5 = AppUtil.getFileMd5(value);
                        Log.i("TAG", "md5: " + fileMd5);
                        if (fileMd5 != null && hasOwnPackageAndSignature(value)) {
                            Log.e("TAG", "success: ----------" + value.getAbsolutePath());
                            dialog.setSureTxt("下载完成");
                            isdownloadsuccess = true;
                            downloadfile = apkFile;
                            installApk(NFCActivity.this, value);
                        } else {
                            Log.e("TAG", "else: ----------" + value.getAbsolutePath());
                        }
                    }

                    @Override
                    public void progress(int progress) {
                        Log.i("TAG", "progress: " + progress);
                        // Progress is shown in the confirm button's label: for example, a progress
                        // of 42 shows 42 followed by a percent sign.
                        dialog.setSureTxt("下载" + progress + "%...");
                    }

                    @Override
                    public void failed(Throwable error) {
                        // A failure only shows a toast and leaves isdownloadsuccess false, so
                        // pressing confirm retries the download.
                        showToast("文件下载失败");
                    }
                }, this);


    }

    /**
     * Accepts the archive only when PackageManager can parse it, its package name equals this
     * app's, and its signature array equals the installed app's element by element in the same
     * order. A missing or empty array on either side returns false.
     */
    private boolean hasOwnPackageAndSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            Signature[] actual = archive.signatures;
            return expected != null && actual != null && expected.length > 0
                    && Arrays.equals(expected, actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks the camera first, then read-storage, returning after each request. The result comes
     * back through onRequestPermissionsResult, which calls this method again so the next check
     * runs. The scanner opens only when both permissions are already granted. Request codes 11003
     * and 11004 must match the cases in onQrCodePermissionsResult.
     */
    static void startQrCode(Activity activity) {
        // 申请相机权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    11003);
            return;
        }
        // 申请文件读取权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE}, 11004);
            return;
        }
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == 11002 && resultCode == RESULT_OK) {
            data.getExtras().getString("qr_scan_result");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every permission result to the shared static handler so the QR permission chain
        // can continue.
        onQrCodePermissionsResult(this, requestCode, grantResults);
    }

    /** Goes on with startQrCode once its permission is granted (any activity that started it). */
    static void onQrCodePermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 11003:
                // An empty grantResults, which Android returns when the request is cancelled,
                // counts as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startQrCode(activity);
                else {
                    Toast.makeText(activity, "请至权限中心打开本应用的相机访问权限", Toast
                            .LENGTH_LONG).show();
                }
                break;
            // The storage step repeats the camera logic. Calling startQrCode again rechecks the
            // camera as well, so a later revocation is caught.
            case 11004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startQrCode(activity);
                else {
                    Toast.makeText(activity, "请至权限中心打开本应用的文件读写权限", Toast
                            .LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Builds a four-entry first-level list and a nested list holding three three-item option
     * lists. songlist2 stays empty.
     */
    private void showPickerView() {
        List<String> songlist = new ArrayList<>();
        songlist.add("1栋");
        songlist.add("2栋");
        songlist.add("3栋");
        songlist.add("4栋");
        ArrayList<List<String>> lists1 = new ArrayList<>();
        ArrayList<String> songlist2 = new ArrayList<>();
        ArrayList<String> yearList = new ArrayList<>();
        yearList.add("1");
        yearList.add("2");
        yearList.add("3");
        ArrayList<String> monthlist2 = new ArrayList<>();
        monthlist2.add("A");
        monthlist2.add("B");
        monthlist2.add("C");
        ArrayList<String> daylist2 = new ArrayList<>();
        daylist2.add("甲");
        daylist2.add("乙");
        daylist2.add("丙");
        lists1.add(yearList);
        lists1.add(monthlist2);
        lists1.add(daylist2);


    }
}
