/*
 * A dialog fragment that loads the server's page for one template id into a WebView, shown in an
 * AlertDialog with a close button. The id is kept in the arguments, so a recreated dialog reads it
 * again.
 */
package com.pridalor.nm.view.medias;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LocStringUtil;

/**
 * Shows a template's HTML, as the server's template page renders it.
 */
public class HTMLDialog extends DialogFragment {

    public static HTMLDialog newInstance(String templateId) {
        HTMLDialog dialog = new HTMLDialog();
        Bundle args = new Bundle();
        args.putString("TEMPLATE_ID", templateId);
        dialog.setArguments(args);
        return(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.setId(R.id.wv_html_dialog);
        // Uri.encode escapes the id, so characters such as & or spaces cannot break the query
        // string.
        webView.loadUrl(Branding.hostStr + "template?TemplateId=" + Uri.encode(getArguments().getString("TEMPLATE_ID")));
        // A null click listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        return(new AlertDialog.Builder(requireContext()).setView(webView)
                .setPositiveButton(LocStringUtil.getString(requireContext(), R.string.CLOSE2_LBL_TAG), null).create());
    }
}
