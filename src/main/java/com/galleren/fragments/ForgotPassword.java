/*
 * Asks the server to send a password-reset message for an email address passed in the fragment
 * arguments, then reports the outcome and leaves the screen. onCreateView reads the "email"
 * argument and calls init, which starts ForgotPasswordTask only when the device is online and the
 * email is non-empty. The task posts a multipart form through Utilities.callPostAPI, reads
 * "status", "result" and "link" from the JSON reply, and onPostExecute shows an alert and pops the
 * back stack. The class also holds a WebView set-up path (loadWebview with MyWebClient) that
 * watches page URLs for a password-change result stored in the shared password_changed field.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galleren.Login;
import com.galleren.R;
import com.galleren.utilities.Utilities;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends SchoolFragment {
    Activity thisActivity;
    View visitWebsiteView;
    /**
     * email starts empty and is replaced by the "email" argument in onCreateView; password_changed
     * is written by MyWebClient.shouldOverrideUrlLoading and read in onPageFinished.
     */
    String jsonString,url,password_changed="",message="",status="",from,email="";
    Resources res;

    Bundle args;
    Bundle extras;
    /**
     * Static, so it is shared by every instance: each init points it at the newest inflated
     * WebView, and onDestroy stops whichever view it holds at that moment.
     */
    public static WebView visitWebsite;
    /**
     * Holds the entity of the latest request; each ForgotPasswordTask run replaces it with a
     * fresh object before adding its three parts.
     */
    MultipartEntity reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisActivity = getActivity();
        res = thisActivity.getResources();
        thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // On API levels above 9 this lifts every thread-policy check for the calling thread, so
        // StrictMode reports no disk or network access made on it.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Arguments must be set before the fragment is shown; with no arguments args is null and
        // the next line throws NullPointerException.
        args=this.getArguments();
        email=args.getString("email");
        Utilities.logI("email ------------ "+email);
        visitWebsiteView=inflater.inflate(R.layout.forgot_password, container, false);
        // init must run after inflation because it looks the WebView up inside visitWebsiteView.
        init();
        return visitWebsiteView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Login.frmNextBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visitWebsite.stopLoading();
        visitWebsite.onPause();
    }

    private void init() {

        visitWebsite=(WebView)visitWebsiteView.findViewById(R.id.webviewForgotPassword);
        if(Utilities.haveInternet(thisActivity))
        {
            // A null or empty email starts no request and shows nothing, so the screen stays open
            // with an idle WebView.
            if(email!=null && !email.equalsIgnoreCase(""))
            {
                new ForgotPasswordTask().execute();
            }
        }
        else
        {
            AlertDialog alertDialog=new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Leaving the screen is the only action offered when there is no connection.
                    getFragmentManager().popBackStack();
                }}).setMessage("Unable to connect server. Please try again later!").create();
            alertDialog.show();
        }
    }
    private void WebviewSettings(WebView v) {
        v.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        v.setSaveEnabled(true);
        // An alpha of 1 out of 255 gives an almost fully transparent background.
        visitWebsite.setBackgroundColor(Color.argb(1,0,0,0));
        visitWebsite.setVerticalScrollBarEnabled(false);
        visitWebsite.setHorizontalScrollBarEnabled(false);
        // webview Settings
        WebSettings webSettings = v.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

    }
    /**
     * Settings and both clients are attached before loadUrl so they already apply to the first
     * page load.
     */
    private void loadWebview(String url) {
        WebviewSettings(visitWebsite);
        visitWebsite.setWebViewClient(new MyWebClient());
        visitWebsite.setWebChromeClient(new WebChromeClient() {
        });
        visitWebsite.loadUrl(url);
        visitWebsite.requestFocus(View.FOCUS_DOWN);
        // The listener only requests focus on press and release; returning false leaves the event
        // to the WebView's own handling.
        visitWebsite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if(!v.hasFocus()){
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }
    class MyWebClient extends WebViewClient{
        ProgressDialog loading;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Utilities.logI("last"+url);
            // For a URL containing "success", the fixed prefix is removed and the rest becomes
            // password_changed; a URL of that prefix followed by "success" leaves "success".
            if(url.contains("success"))
            {
                Log.v("","if loop");
                String pwd=url.replace("http://www.demo.example/T2/messenger/change_password/?pwd_change=","");
                password_changed=pwd;
            }
            else
            {
                Log.v("","Else loop");
            }

            // The default result lets the WebView load the URL itself instead of the app handling
            // it.
            return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The null check keeps one progress dialog across redirects; onPageFinished cancels it
            // and resets the field so the next load shows a new one.
            if (loading == null) {
                loading = ProgressDialog.show(thisActivity, "", "Please wait...");
                loading.setCancelable(true);
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loading != null && loading.isShowing()) {
                loading.cancel();
                loading = null;
            }
            Utilities.logI("page finish"+url);
            // The success alert appears only when the stored value is "success" (any case) and the
            // finished URL equals the API_SERVER_URL string exactly.
            if(password_changed.equalsIgnoreCase("success") && url.equalsIgnoreCase(thisActivity.getResources().getString(R.string.API_SERVER_URL)))
            {
                AlertDialog alertDialog=new AlertDialog.Builder(thisActivity).setTitle(thisActivity.getResources().getString(R.string.app_name)).setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getFragmentManager().popBackStack();
                        dialog.cancel();
                    }
                }).setMessage("Password Changed Successfully").create();
                alertDialog.show();
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Showing a dialog can throw if the activity is gone, so any failure is logged instead
            // of propagated.
            try {

                AlertDialog alertDialog=new AlertDialog.Builder(thisActivity).setTitle("Connection Error!").setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setMessage("" + description).create();
                alertDialog.show();

            } catch (Exception e) {
                Utilities.logI("Alert Err: " + e.toString());
            }
        }
    }

    /**
     * Runs the network request off the main thread and passes its results to onPostExecute through
     * its own fields, not through the return value.
     */
    class ForgotPasswordTask extends AsyncTask<String, String, String>{
        ProgressDialog loading;
        /**
         * This status shadows the fragment's status field, so the fragment's copy is never updated
         * by the task.
         */
        String response = "",link="",status="",result="";
        HttpClient httpclient = new DefaultHttpClient();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A new entity is built on every run so parts from an earlier request are not sent
                // again.
                reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("www-command", new StringBody("home-forgot_password_sending"));
                reqEntity.addPart("forgot_emailid", new StringBody(email));
                reqEntity.addPart("mobile_action", new StringBody("1"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // The literal reply "error" marks a failed call; any other reply is parsed as JSON.
            String resMenu = Utilities.callPostAPI(thisActivity, "", reqEntity);
            Log.v("", "status ===>==>" + resMenu);

            Utilities.logE("home-forgot_password_sending Response=>>>>" + resMenu);
            try
            {
                if (!resMenu.equalsIgnoreCase("error"))
                {
                    JSONObject jsonObj=new JSONObject(resMenu);
                    // Each key is read only if present, so a missing key leaves that field as an
                    // empty string.
                    if(jsonObj.has("status"))
                    {
                        status=jsonObj.getString("status");
                        Log.v("","status==>" + status);
                    }
                    if(jsonObj.has("result"))
                    {
                        result=jsonObj.getString("result");
                        Log.v("","message==>" + result);
                    }
                    if(jsonObj.has("link"))
                    {
                        link=jsonObj.getString("link");
                        Log.v("","link==>" + link);
                    }
                }
                else
                    result=res.getString(R.string.API_PROBLEM);
            }
            catch(JSONException e){
                e.printStackTrace();
                // Malformed JSON is reported the same way as a failed call.
                result=res.getString(R.string.API_PROBLEM);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(loading != null && loading.isShowing()){
                loading.dismiss();
            }
            // The user may have left the screen while the request ran; there is nothing to pop.
            if(!isAdded())
            {
                return;
            }
            // The log drops '-', '+', '\\', '^' and ',' from the link, so "a-b,c" is logged as
            // "abc".
            Utilities.logI("link"+link.replaceAll("[\\-\\+\\\\^,]",""));
            // An empty link in the server's answer means the address was not recognised; a failed
            // call shows the API problem message. In both branches the screen is popped after the
            // alert.
            if(link.equalsIgnoreCase("") && !result.equals(res.getString(R.string.API_PROBLEM)))
            {
                Utilities.showAlert(thisActivity, "Please give Existing Email");
                getFragmentManager().popBackStack();
            }
            else
            {
                // Reached when a link was returned or when result holds the API problem text; the
                // alert shows result in both cases.
                Utilities.showAlert(thisActivity,""+result);
                getFragmentManager().popBackStack();
            }
        }

    }

    /**
     * Stores a status and message, but run only pops the back stack and does not use them.
     */
    class AlertRunnable implements Runnable {
        String status="",message="";
        public AlertRunnable(String status, String message) {
            this.status=status;
            this.message=message;
        }
        @Override
        public void run() {
            getFragmentManager().popBackStack();
        }}
}
