package com.pridalor.nm.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pridalor.nm.util.LogU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a folder (ACTION_OPEN_DOCUMENT_TREE) and copies a file into it. The picked
 * folder's URI arrives through getUriLocationFileString(), "" when nothing was picked. The
 * picker's result comes back to a small fragment of the activity's fragment manager.
 */
public class FileLocationHelper implements LifecycleObserver {

    private static final String TAG = "FileLocationHelper";

    private final Context context;
    private final FragmentManager registry;
    private final MutableLiveData<String> uriLocation = new MutableLiveData<>();

    public FileLocationHelper(Context context, FragmentManager registry) {
        this.context = context;
        this.registry = registry;
    }

    public LiveData<String> getUriLocationFileString() {
        return(uriLocation);
    }

    public void openDocumentTree() {
        Fragment old = registry.findFragmentByTag(TAG);
        if (old != null) {
            registry.beginTransaction().remove(old).commitNow();
        }
        PickerFragment picker = new PickerFragment();
        picker.helper = this;
        registry.beginTransaction().add(picker, TAG).commitNow();
        picker.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
    }

    /**
     * Copies the source file into the folder under its own name; returns the copy, or null.
     */
    public File saveFile(Uri treeUri, Uri sourceFileUri) {
        String name = new File(sourceFileUri.getPath()).getName();
        try (InputStream in = context.getContentResolver().openInputStream(sourceFileUri)) {
            Uri target;
            if ("file".equals(treeUri.getScheme())) {
                target = Uri.fromFile(new File(treeUri.getPath(), name));
            } else {
                DocumentFile folder = DocumentFile.fromTreeUri(context, treeUri);
                String type = context.getContentResolver().getType(sourceFileUri);
                DocumentFile file = folder == null ? null : folder.createFile(type == null ? "image/*" : type, name);
                if (file == null) {
                    return(null);
                }
                target = file.getUri();
            }
            try (OutputStream out = "file".equals(target.getScheme()) ? new FileOutputStream(target.getPath()) : context.getContentResolver().openOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return(new File(target.getPath()));
        } catch (Exception e) {
            LogU.e(TAG, String.valueOf(e));
            return(null);
        }
    }

    public static class PickerFragment extends Fragment {

        FileLocationHelper helper;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (helper != null) {
                helper.uriLocation.setValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? data.getData().toString() : "");
            }
        }
    }
}
