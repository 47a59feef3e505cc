// Stand-in for WXShareMultiImageHelper (com.sch.share.WXShareMultiImageHelper): shares several
// pictures and a text to WeChat. The pictures are saved as files in the app's own folder, the
// text is copied to the clipboard (WeChat does not always take it from the intent), and both go
// to WeChat's share screen by an ACTION_SEND_MULTIPLE intent. May be called off the main thread:
// the files are written on the calling thread, the rest runs on the main thread.
package com.sch.share;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WXShareMultiImageHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SESSION_SCREEN = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String TIMELINE_SCREEN = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private WXShareMultiImageHelper() {
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Shares to a WeChat chat. */
    public static void shareToSession(Activity activity, List<Bitmap> bitmaps, String text) {
        share(activity, bitmaps, text, SESSION_SCREEN);
    }

    /** Shares to WeChat Moments. */
    public static void shareToTimeline(Activity activity, List<Bitmap> bitmaps, String text) {
        share(activity, bitmaps, text, TIMELINE_SCREEN);
    }

    private static void share(final Activity activity, List<Bitmap> bitmaps, final String text,
                              final String screen) {
        final ArrayList<Uri> uris = new ArrayList<>();
        File dir = activity.getExternalFilesDir("share");
        if (dir == null) {
            dir = new File(activity.getCacheDir(), "share");
        }
        dir.mkdirs();
        try {
            for (int i = 0; i < bitmaps.size(); i++) {
                File file = new File(dir, "share_" + System.currentTimeMillis() + "_" + i + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                uris.add(Uri.fromFile(file));
            }
        } catch (IOException e) {
            toast(activity, "图片保存失败");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uris.isEmpty()) {
                    Toast.makeText(activity, "没有可分享的图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                ClipboardManager clipboard =
                        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setComponent(new ComponentName(WECHAT_PACKAGE, screen));
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra("Kdescription", text);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
                } catch (RuntimeException e) {
                    // From Android 7 a file:// address may not leave the app without a
                    // FileProvider (FileUriExposedException): the share fails, the app goes on.
                    Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void toast(final Activity activity, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
