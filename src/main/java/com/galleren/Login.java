/*
 * Hosts the login screen by placing a LoginFragment into its container and routing back presses
 * through that fragment's back stack. The layouts and the session flag are public static so other
 * code can reach them without holding this activity. When code sets session to "1" before this
 * screen resumes, a one-time "session expired" dialog is shown. When the back stack is empty, the
 * activity exits only on a second back press within two seconds.
 */
package com.galleren;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.fragments.LoginFragment;
import com.galleren.utilities.Utilities;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class Login extends SchoolActivity
{

    Bundle b;

    public static FrameLayout frmLoginRoot;

    public static FrameLayout frmNextBack, frmBack;
    LinearLayout lnrLoginRoot;
    public static LinearLayout lnrRoot;
    TextView lblRegister, lblTermsAndConditions, lblPrivacyPolicy, lblForgotPassword;
    Button btnLogin;
    public static LinearLayout lnrLogin;
    EditText txtUserName, txtPassword;
    Resources res;

    public static String session = "";

    String strUserName = "", strPassword = "";
    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    private boolean doubleclick = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Sets the inherited SchoolActivity field again; the base onCreate already did this, and
        // later calls here rely on it.
        thisActivity = this;
        res = thisActivity.getResources();
        init();
    }

    private void init() {
        lnrLoginRoot = (LinearLayout) findViewById(R.id.lnrLoginRoot);
        lnrRoot = (LinearLayout) findViewById(R.id.lnrRoot);
        frmNextBack = (FrameLayout) findViewById(R.id.frmNextBack);
        frmBack = (FrameLayout) findViewById(R.id.frmBack);


        Utilities.logD("login");
        Utilities.fragmentTrancationClear(thisActivity, LoginFragment.class.getSimpleName());
        LoginFragment login = new LoginFragment();
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        // Tagging the fragment with its simple class name lets it be found later by that tag;
        // replace drops whatever was in the container before.
        tran.replace(R.id.frmLoginRoot, login, LoginFragment.class.getSimpleName());
        tran.commit();

        // The on-screen back control goes through onBackPressed, so it gets the same
        // pop-or-double-press handling as the hardware key.
        frmBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.hideSoftKeyboard(thisActivity);
                onBackPressed();
            }
        });

        Utilities.logD("login init");
    }


    @Override
    public void onResume() {
        // The flag is cleared before the dialog is built, so later resumes do not show it again.
        if (session.equalsIgnoreCase("1")) {
            session = "";
            AlertDialog.Builder alrLogout = new AlertDialog.Builder(thisActivity)
                    .setTitle(thisActivity.getResources().getString(R.string.app_name))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setMessage("Your session has been expired. You must login first");
            alrLogout.create().show();
        }

        super.onResume();
    }


    @Override
    protected void onPause() {

        super.onPause();


    }


    @Override
    public void onBackPressed() {

        // Fragments pushed onto the back stack are popped one at a time before exit handling
        // starts.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();


        } else {
            Toast toast = Toast.makeText(thisActivity, "", Toast.LENGTH_SHORT);

            // If an earlier press is still within its two-second window, the activity finishes.
            // For example, presses at 0 s and 1.5 s exit, but a second press at 2.5 s only shows
            // the hint again.
            if (doubleclick && toast != null) {
                toast.cancel();
                finish();
            }

            toast.setText("Click again to Exit");
            toast.setDuration(1000);
            toast.show();
            Utilities.logV("on Back pressed after: " + getFragmentManager().getBackStackEntryCount());

            doubleclick = true;

            // Clears the flag 2000 ms after this press, which ends the window for a second press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleclick = false;

                }
            }, 2000);
        }

    }


}
