/*
 * Runs the download on a new thread with a shared OkHttp client and posts every listener call
 * through a main-looper Handler. The URL is Branding.backgroundImgBaseUrl followed by the given
 * name, and the file is written to the cache directory under the name's last path part. The
 * listener gets onProgress only when the whole percent changes, then either onPDFDownloaded with a
 * FileProvider URI or onError with the exception text.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.pridalor.nm.helper.Branding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a media's PDF from the file store (the server's files/) into the cache, reporting its
 * progress in percent. The listener is called on the main thread, and gets the file as a content://
 * link of the app's FileProvider, which a viewer app may open.
 */
public class PDFUtil {

    private static final OkHttpClient client = new OkHttpClient();

    public interface PDFUtilListener {
        void onPDFDownloaded(Uri uri);

        void onProgress(int progress);

        void onError(String error);
    }

    public static void downloadWithTransferUtility(Context context, String s3FileName, PDFUtilListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Only the last path part is kept, so media/x/a.pdf is saved as a.pdf. Two names with the
        // same last part overwrite each other's file.
        File file = new File(context.getCacheDir(), new File(s3FileName).getName());
        new Thread(() -> {
            Request request = new Request.Builder().url(Branding.backgroundImgBaseUrl + s3FileName).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                // This is -1 when the server sends no length, and progress then stays at 0 until
                // the end.
                long length = response.body().contentLength();
                long done = 0;
                int shown = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Whole percent of bytes received so far. For example, 8192 of 200000
                        // bytes gives 819200 / 200000 = 4. done is a long, so done * 100 does not
                        // overflow for large files.
                        int progress = length > 0 ? (int) (done * 100 / length) : 0;
                        // Posting only on change sends about one main-thread post per percent
                        // instead of one per 8 KB buffer.
                        if (progress != shown) {
                            shown = progress;
                            // progress is a fresh local on each pass, so the lambda captures that
                            // pass's value.
                            main.post(() -> listener.onProgress(progress));
                        }
                    }
                }
                // The authority is the package name plus .fileprovider. getUriForFile throws when
                // no provider under that authority covers the cache directory, and that case ends
                // in onError.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                main.post(() -> listener.onPDFDownloaded(uri));
            } catch (Exception e) {
                LogU.e("PDFUtil", String.valueOf(e));
                main.post(() -> listener.onError(String.valueOf(e)));
            }
        }).start();
    }
}
