/*
 * Shows the bundled open-source license page from the app's assets in a WebView inside an alert
 * dialog with a title and an OK button.
 */
package com.eltero.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.eltero.camper.R;

public class LicensesDialogFragment extends android.support.v4.app.DialogFragment {

    public static LicensesDialogFragment newInstance() {
        return new LicensesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The layout's root view must be a WebView because it is cast below; the dialog gives it a
        // parent, so none is passed here.
        View webViewDialog =
                LayoutInflater.from(getContext()).inflate(R.layout.layout_web_view, null);

        final WebView webView = (WebView) webViewDialog;
        webView.loadUrl("file:///android_asset/html/oss.html");

        return new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.licenses))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
