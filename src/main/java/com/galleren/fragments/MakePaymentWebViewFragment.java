/*
 * Shows a payment page in a WebView inside the home screen and leaves it when the page redirects
 * to a known profile or payment-status address. onCreateView reads the page address and a Handler
 * from the arguments, init sets up the WebView and loads the page, and a message (what 500, obj
 * "webview") is posted to that handler. The web client checks each navigation against six fixed
 * addresses; on a match it posts the same message and pops the fragment back stack. A JavaScript
 * bridge lets page script finish the host activity, and onResume/onPause adjust the static header
 * views of HomeActivity.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

public class MakePaymentWebViewFragment extends SchoolFragment {
    View v;
    Activity thisActivity;
    Resources res;
    private WebView wvMakePayment;
    private ProgressBar prg_Loading;
    ProgressDialog loading;
    String payment_url = "";
    Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // The view is inflated only once and reused when the fragment's view is recreated, for
        // example on return from the back stack, but init still runs each time and reloads the
        // page.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_make_payment_webview, container, false);
        }

        // Both the handler and the address are read only when "payment_url" is present; otherwise
        // payment_url stays "" and the handler stays unset.
        if (getArguments() != null) {
            if (getArguments().containsKey("payment_url")) {
                mHandler = (Handler) getArguments().getSerializable("mHandler");
                payment_url = getArguments().getString("payment_url");
            }
        }

        init(v);
        // The bar stays visible until MakePaymentWebClient.onPageFinished hides it.
        prg_Loading.setVisibility(View.VISIBLE);
        Message msg1 = new Message();
        msg1.what = 500;
        msg1.obj = "webview";
        mHandler.sendMessage(msg1);
        return v;
    }

    private void init(View v) {

        wvMakePayment = (WebView) v.findViewById(R.id.wvMakePayment);
        prg_Loading = (ProgressBar) v.findViewById(R.id.prg_Loading);
        wvMakePayment.getSettings().setJavaScriptEnabled(true);
        wvMakePayment.getSettings().setLoadWithOverviewMode(true);
        wvMakePayment.getSettings().setUseWideViewPort(true);
        wvMakePayment.setWebViewClient(new MakePaymentWebClient());
        wvMakePayment.setWebChromeClient(new MakePaymentChromeClient());
        wvMakePayment.addJavascriptInterface(new JavaScriptInterface(thisActivity), "Android");
        // Loading comes after the clients and the bridge are attached, so the first page's
        // callbacks and script calls already go through them.
        wvMakePayment.loadUrl(payment_url);


    }



    @Override
    public void onResume() {
        super.onResume();

        // Clearing strFrom on each resume drops any value an earlier screen left in HomeActivity.
        HomeActivity.strFrom = "";
        // Title: school name with spaces between letters, in upper case
        StringBuilder str = new StringBuilder(SchoolPreferences.getSchoolName(thisActivity).replaceAll(".(?!$)", "$0 "));
        // The regex puts a space after every character except the last, so "Abc" becomes "A b c",
        // and this loop turns it into "A B C".
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLowerCase(c)) {
                str.setCharAt(i, Character.toUpperCase(c));
            }
        }

        HomeActivity.lblTitle.setText(str);
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#F0F0F2"));
        HomeActivity.frmBack.setVisibility(View.VISIBLE);
        HomeActivity.frmNext.setVisibility(View.GONE);
        HomeActivity.frmNextBack.setVisibility(View.VISIBLE);
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.lnrRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        HomeActivity.frmProfile.setVisibility(View.GONE);
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            v.getId();
        }

    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void closeMyActivity() {
            // This finishes the whole host activity, not just this fragment.
            thisActivity.finish();
        }
    }

    class MakePaymentWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Utilities.logE("MakePaymentWebClient start==>>>");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            prg_Loading.setVisibility(View.GONE);
            Utilities.logE("MakePaymentWebClient stop==>>>");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Utilities.logD("url" + url);

            // Leave the payment page once the server redirects back to the profile or status page
            if (url.equalsIgnoreCase("http://t3.devhost.example/messenger/home/manageprofile/")
                    ||
                    url.equalsIgnoreCase("http://t3.devhost.example/messenger/views/payment_status.php")
                    ||
                    url.equalsIgnoreCase("https://beta.devhost.example/t3/messenger/home/manageprofile/")
                    ||
                    url.equalsIgnoreCase("http://beta.devhost.example/t3/messenger/views/payment_status.php")
                    ||
                    url.equalsIgnoreCase("http://portal.example/home/manageprofile/")
                    ||
                    url.equalsIgnoreCase("http://portal.example/views/payment_status.php")) {
                Message msg1 = new Message();
                msg1.what = 500;
                msg1.obj = "webview";
                mHandler.sendMessage(msg1);

                // Popping the back stack removes this fragment and shows the screen that opened
                // it.
                thisActivity.getFragmentManager().popBackStack();


            }
            // The default implementation returns false, so the WebView still loads the address,
            // even after a match.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Utilities.logD("url" + url);

            if (url.equalsIgnoreCase("http://t3.devhost.example/messenger/home/manageprofile/")
                    ||
                    url.equalsIgnoreCase("http://t3.devhost.example/messenger/views/payment_status.php")
                    ||
                    url.equalsIgnoreCase("https://beta.devhost.example/t3/messenger/home/manageprofile/")
                    ||
                    url.equalsIgnoreCase("http://beta.devhost.example/t3/messenger/views/payment_status.php")
                    ||
                    url.equalsIgnoreCase("http://portal.example/home/manageprofile/")
                    ||
                    url.equalsIgnoreCase("http://portal.example/views/payment_status.php")) {
                Message msg1 = new Message();
                msg1.what = 500;
                msg1.obj = "webview";
                mHandler.sendMessage(msg1);
                thisActivity.getFragmentManager().popBackStack();


            }
            // Returning false lets the WebView load the address itself, matching the behaviour of
            // the older overload.
            return false;
        }

    }

    class MakePaymentChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts get the default WebChromeClient handling; having a chrome client attached is
            // what allows page alerts to be handled at all.
            return super.onJsAlert(view, url, message, result);
        }


    }

}
