/*
 * Lets the user pick a picture and uploads it. uploadProfilePicture saves the listener and adds a
 * headless PickerFragment, which starts the system picker and, on a result, asks the singleton to
 * upload the chosen URI. upload reads the whole file, base64-encodes it and posts it
 * asynchronously with OkHttp; the callback passes the result to deliver, which posts it to the
 * main thread. The singleton holds the current activity, listener and call, so getInstance must
 * get the live activity before each use, and onStop clears the listener and cancels the call.
 */
package com.pridalor.nm.view.commons.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LogU;
import com.pridalor.nm.view.commons.listener.OnPictureUploadedListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's one picture uploader: the user picks a picture with the system picker, and it is
 * posted (base64) to the picture store at the API host's "upload"; the reply's "Url" is where it
 * is kept. The listener hears each step on the main thread, until onStop.
 */
public class UploadPictureHelper {

    private static final int PICK_PICTURE = 1;
    /**
     * Shared by all uploads, so one connection pool and set of threads is reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static UploadPictureHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentActivity activity;
    private OnPictureUploadedListener listener;
    private Call call;

    public static UploadPictureHelper getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new UploadPictureHelper();
        }
        // Replaced on every call, so the picker result uses the activity the fragment is attached
        // to at that moment.
        instance.activity = activity;
        return(instance);
    }

    public void uploadProfilePicture(OnPictureUploadedListener listener) {
        this.listener = listener;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().add(new PickerFragment(), PickerFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    public void onStop() {
        // With the listener cleared, deliver drops any late result, because null no longer matches
        // the captured target.
        listener = null;
        if (call != null) {
            call.cancel();
        }
    }

    private void upload(Uri picture) {
        // Captured now so that deliver can tell whether onStop or a newer upload has replaced the
        // listener before the reply comes.
        final OnPictureUploadedListener target = listener;
        try (InputStream in = activity.getContentResolver().openInputStream(picture)) {
            // NO_WRAP keeps the base64 text on one line, with no line breaks inserted.
            String data = Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
            target.onProgress();
            // Kept in the field so that onStop can cancel it.
            call = client.newCall(new Request.Builder().url(Branding.apiHostRelease + "upload")
                    .post(RequestBody.create(MediaType.parse("text/plain"), data)).build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    // A network failure or a cancelled call ends as onError, through the main
                    // thread.
                    deliver(target, null);
                }

                @Override
                public void onResponse(Call c, Response response) throws IOException {
                    String url = null;
                    try {
                        // A reply that is not JSON or has no "Url" is logged and reported as a
                        // failure by passing a null url.
                        url = new JSONObject(response.body().string()).getString("Url");
                    } catch (Exception e) {
                        LogU.e("Upload", String.valueOf(e));
                    }
                    deliver(target, url);
                }
            });
        } catch (Exception e) {
            LogU.e("Upload", String.valueOf(e));
            target.onError();
        }
    }

    private void deliver(OnPictureUploadedListener target, String url) {
        // The listener runs on the main thread, so it can touch views; the check also runs there,
        // so it sees any change made by onStop or a newer upload.
        handler.post(() -> {
            if (listener != target) {
                return;
            }
            if (url != null) {
                target.onPictureUploaded(url);
            } else {
                target.onError();
            }
        });
    }

    /**
     * Starts the system picker and takes its result; it leaves the activity once it has it.
     */
    public static class PickerFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The picker starts only on first creation. After recreation the pending result still
            // arrives, and starting the picker again would open a second one.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself first in every case, so a cancelled pick leaves nothing
            // behind.
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A cancelled or empty pick ends here, and the listener hears nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                getInstance(requireActivity()).upload(data.getData());
            }
        }
    }
}
