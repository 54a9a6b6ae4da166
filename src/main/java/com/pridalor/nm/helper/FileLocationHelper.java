/*
 * The helper has to be added as an observer of the activity's lifecycle, because the folder picker
 * is only registered on ON_CREATE and openDocumentTree needs it. A caller observes
 * getUriLocationFileString and passes the folder URI it receives to saveFile, together with the
 * file to copy. saveFile streams the bytes across and answers null on any failure, logging the
 * exception.
 */
package com.pridalor.nm.helper;

import android.content.Context;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.pridalor.nm.util.LogU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a folder (ACTION_OPEN_DOCUMENT_TREE) and copies a file into it. The picked
 * folder's URI arrives through getUriLocationFileString(), "" when nothing was picked. The
 * picker is registered with the activity's result registry when the activity is created.
 */
public class FileLocationHelper implements LifecycleObserver {

    private static final String TAG = "FileLocationHelper";

    private final Context context;
    private final ActivityResultRegistry registry;
    private final MutableLiveData<String> uriLocation = new MutableLiveData<>();
    private ActivityResultLauncher<Uri> openTree;

    public FileLocationHelper(Context context, ActivityResultRegistry registry) {
        this.context = context;
        this.registry = registry;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(LifecycleOwner owner) {
        // Registering with the owner ties the launcher to the owner's lifecycle; the result
        // arrives on the main thread, where setValue may be called.
        openTree = registry.register(TAG, owner, new ActivityResultContracts.OpenDocumentTree(),
                uri -> uriLocation.setValue(uri == null ? "" : uri.toString()));
    }

    public LiveData<String> getUriLocationFileString() {
        return(uriLocation);
    }

    public void openDocumentTree() {
        openTree.launch(null);
    }

    /**
     * Copies the source file into the folder under its own name; returns the copy, or null.
     */
    public File saveFile(Uri treeUri, Uri sourceFileUri) {
        String name = new File(sourceFileUri.getPath()).getName();
        try (InputStream in = context.getContentResolver().openInputStream(sourceFileUri)) {
            Uri target;
            // A plain file folder is written to directly; any other URI is treated as a document
            // tree.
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
                // Copies in 8 KB chunks until read returns -1; both streams are closed by the try
                // blocks even when a write throws.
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
}
