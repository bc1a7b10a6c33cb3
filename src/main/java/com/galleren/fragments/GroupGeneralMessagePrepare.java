/*
 * Lets a user compose a group message with a character limit: pick a sender role or a typed name
 * and a recipient group, type a body, then move on to a preview fragment with those choices.
 * onCreateView inflates the layout once, reads the saved limit and wires the host activity's
 * shared Next button. init binds the views, gives every sender and recipient image and label an
 * OnClick handler, and adds a TextWatcher that filters characters and enforces the budget. Sender
 * picks and the Next handler both set totalcount (fixed overhead) and filterCount (room left for
 * the body), which the watcher reads on every edit. The first Next press swaps the selection
 * panels for the body; a later press validates the length and opens GroupGeneralMessagePreview.
 */
package com.galleren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.HomeActivity;
import com.galleren.R;
import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;

import java.util.ArrayList;

public class GroupGeneralMessagePrepare extends SchoolFragment {
    /**
     * Cached root view. Once it is non-null, onCreateView skips inflation and init, so the fields
     * and the typed text are kept when the user comes back to this fragment.
     */
    View messagePrepareView;
    Activity thisActivity;
    ImageView imgToParents, imgToStudents, imgToTeacher;
    ImageView imgPrincipal, imgHeadMistress, imgDirector, imgManager, imgTeacher, imgOthers;
    TextView lblPrincipal, lblHeadMistress, lblDirector, lblManager, lblTeacher, lblOthers;
    TextView lblCharCount, lblToStudents, lblToParents, lblToTeacher, lblSchool, lblToTitle, lblFromTitle;
    EditText txtBody;
    TextView lblSender, lblTo;
    /**
     * Static, so each init of any instance replaces them. The Next handler reads their visibility
     * to tell which step the screen is on.
     */
    public static LinearLayout lnrBody, lnrFromParent, lnrToParent;
    LinearLayout lnrTo;
    /**
     * Filled from the fragment arguments only when Next passes validation.
     */
    String selectedClassesId, selectedClassesName;
    Bundle b;
    //For Character count purpose
    int startcount = 0;
    /**
     * Fixed characters counted besides the body: startcount plus the sender's length plus 8. Each
     * sender pick and the Next handler set it. The Next handler also briefly overwrites it with
     * the trimmed message length.
     */
    int totalcount = 0;
    /**
     * The defaults let Next work with no pick at all. strOthersName keeps the last accepted typed
     * name, and the Others dialog is prefilled with it.
     */
    String message, sender = "Principal", to = "Parents", strOthersName = "";
    Resources res;
    TextWatcher watcher;
    /**
     * Set while the text fits and cleared on overflow, so the limit alert shows on the first
     * overflowing edit and is not repeated on the next one.
     */
    boolean finalCount = false;
    /**
     * Characters the body may hold: the limit (smslimitCount, or 160) minus totalcount. It starts
     * at 0, so the watcher cuts any typed text down to nothing until a sender pick or the Next
     * handler sets it.
     */
    int filterCount;
    /**
     * Raw saved limit. Every label branch checks it for null or empty to choose between
     * smslimitCount and the literal 160.
     */
    String smsLimit = "";
    /**
     * Stays 0 when the saved limit is not a number. When the saved string is empty it is 160, the
     * same default the counter falls back to.
     */
    int smslimitCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, preference reads and init run only for the first onCreateView of this
        // instance.
        if (messagePrepareView == null) {
            messagePrepareView = inflater.inflate(R.layout.mark_attendance_prepare_message, container, false);
            thisActivity = getActivity();
            res = thisActivity.getResources();
            smsLimit = SchoolPreferences.getsmslimit(thisActivity);
            if (smsLimit == null || smsLimit.equalsIgnoreCase("")) {
                smslimitCount = 160;
            }
            // Integer.parseInt throws for both null and an empty string, which leaves the 160 just
            // set in place. Any numeric string overrides it.
            try {
                smslimitCount = Integer.parseInt(smsLimit);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Must run after res, smsLimit and smslimitCount are set, because init uses them to
            // write the first counter label.
            init();
        }
        //------------------------------------- Bottom bar ------------------------------------------
        HomeActivity.frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.haveInternet(thisActivity)) {
                    message = txtBody.getText().toString().trim();
                    Utilities.logI("------- total count ---- " + totalcount);
                    // Counts the untrimmed body, so leading and trailing spaces count toward both
                    // limits even though the trimmed text is what gets forwarded. Example: a
                    // 12-character school name gives startcount 33; Principal plus a 20-character
                    // body gives 20 + 9 + 33 + 8 = 70.
                    int totalcountCheck = txtBody.getText().toString().length() + sender.length() + startcount + 8;
                    Utilities.logI("------- total count check ---- " + totalcountCheck);
                    totalcount = message.length();
                    if (sender.equalsIgnoreCase("")) {
                        Utilities.showAlert(thisActivity, "Please select sender");
                        txtBody.requestFocus();
                    } else if (!message.equalsIgnoreCase("") && !(lnrToParent.getVisibility() == View.VISIBLE)) {
                        // Minimum check. Example: with startcount 26 and sender Teacher, an
                        // 8-character body totals 8 + 7 + 26 + 8 = 49 and is rejected, while 9
                        // characters gives 50 and passes.
                        if (txtBody.getText().toString().length() + sender.length() + startcount + 8 <= 49) {
                            Utilities.showAlert(thisActivity, "You should enter minimum 49 characters");
                            txtBody.requestFocus();
                        } else if (txtBody.getText().toString().length() + sender.length() + startcount + 8 > smslimitCount) {
                            Utilities.showAlert(thisActivity, "You could send " + smslimitCount + " characters only! but you have entered " + totalcountCheck + " characters");
                            txtBody.requestFocus();
                        } else {
                            // getArguments must be non-null here and should carry "id" and
                            // "selectedList". The preview bundle gets the id, the chosen sender
                            // and recipient, and the trimmed message.
                            b = getArguments();
                            selectedClassesId = b.getString("id");
                            selectedClassesName = b.getString("name");
                            Bundle b1 = new Bundle();
                            b1.putString("id", selectedClassesId);
                            b1.putString("sender", sender);
                            b1.putString("to", to);
                            b1.putString("message", message);

                            // Both branches pass the incoming selectedList on to the preview in
                            // the same way.
                            if (HomeActivity.strFrom.equalsIgnoreCase("general_message")) {
                                b1.putSerializable("selectedList", (ArrayList)
                                        b.getSerializable("selectedList"));
                            } else {
                                b1.putSerializable("selectedList", (ArrayList)
                                        b.getSerializable("selectedList"));
                            }

                            // Replaces the root container and adds the step to the back stack, so
                            // Back returns to this fragment and its cached view.
                            GroupGeneralMessagePreview act = new GroupGeneralMessagePreview();
                            act.setArguments(b1);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            Utilities.setAnimation(transaction);
                            transaction.replace(R.id.frmRoot, act, "GroupGeneralMessagePreview");
                            transaction.addToBackStack("GroupGeneralMessagePreview");
                            transaction.commit();
                        }
                    } else {
                        // The empty-body alert shows only if the body panel was already visible.
                        // On the first press the panels simply switch.
                        if (message.equals("") && lnrBody.getVisibility() == View.VISIBLE) {
                            Utilities.showAlert(thisActivity, "Please enter your message");
                        }
                        // Shows the chosen sender above the body, then collapses both selection
                        // panels and reveals the body.
                        lblSender.setText(sender);
                        lnrFromParent.setVisibility(View.GONE);
                        lnrToParent.setVisibility(View.GONE);
                        lnrBody.setVisibility(View.VISIBLE);
                        txtBody.requestFocus();
                        // Recomputes the budget for the current sender, as a pick would, so
                        // filterCount is set before typing even if no sender was tapped. The
                        // constants equal each sender string's length: 9 for "Principal", 13 for
                        // "Head Mistress", 11 for "Coordinator", 7 for "Manager" and "Teacher".
                        if (sender.equalsIgnoreCase("principal")) {
                            totalcount = 0;
                            filterCount = 0;
                            totalcount = startcount + 9 + 8;
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                        txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                filterCount = (smslimitCount - totalcount);
                            } else {
                                lblCharCount.setText("Characters " + ((160 - totalcount) -
                                        txtBody.getText().toString().length()) + " left of 160");
                                filterCount = 160 - totalcount;
                            }
                        } else if (sender.equalsIgnoreCase("Head Mistress")) {
                            totalcount = 0;
                            filterCount = 0;
                            totalcount = startcount + 13 + 8;
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                        txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                filterCount = (smslimitCount - totalcount);
                            } else {
                                lblCharCount.setText("Characters " + ((160 - totalcount) -
                                        txtBody.getText().toString().length()) + " left of 160");
                                filterCount = 160 - totalcount;
                            }
                        } else if (sender.equalsIgnoreCase("Coordinator")) {
                            totalcount = 0;
                            filterCount = 0;
                            totalcount = startcount + 11 + 8;
                            sender = "Coordinator";
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                        txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                filterCount = (smslimitCount - totalcount);
                            } else {
                                lblCharCount.setText("Characters " + ((160 - totalcount) -
                                        txtBody.getText().toString().length()) + " left of 160");
                                filterCount = 160 - totalcount;
                            }
                        } else if (sender.equalsIgnoreCase("Manager")) {
                            totalcount = 0;
                            filterCount = 0;
                            totalcount = startcount + 7 + 8;
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                        txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                filterCount = (smslimitCount - totalcount);
                            } else {
                                lblCharCount.setText("Characters " + ((160 - totalcount) -
                                        txtBody.getText().toString().length()) + " left of 160");
                                filterCount = 160 - totalcount;
                            }
                        } else if (sender.equalsIgnoreCase("Teacher")) {
                            totalcount = 0;
                            filterCount = 0;
                            totalcount = startcount + 7 + 8;
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                        txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                filterCount = (smslimitCount - totalcount);
                            } else {
                                lblCharCount.setText("Characters " + ((160 - totalcount) -
                                        txtBody.getText().toString().length()) + " left of 160");
                                filterCount = 160 - totalcount;
                            }
                        } else {
                            totalcount = 0;
                            filterCount = 0;
                            totalcount = sender.length() + startcount + 8;
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                        txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                filterCount = (smslimitCount - totalcount);
                            } else {
                                lblCharCount.setText("Characters " + ((160 - totalcount) -
                                        txtBody.getText().toString().length()) + " left of 160");
                                filterCount = 160 - totalcount;
                            }
                        }
                    }
                } else {
                    // Shown when Utilities.haveInternet reports no connection. OK only closes the
                    // dialog, and the screen state is unchanged.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity)
                            .setTitle(thisActivity.getResources().getString(R.string.app_name))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setMessage("Unable to connect server. Please try again later!");
                    dialog.create().show();
                }
            }
        });
        //------------------------------------- Bottom bar ------------------------------------------
        return messagePrepareView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds every view from the cached root, attaches the click, text and focus listeners, and
     * sets the starting labels and startcount. It runs once per instance, from onCreateView.
     */
    private void init() {
        imgToParents = (ImageView) messagePrepareView.findViewById(R.id.imgToParents);
        imgToStudents = (ImageView) messagePrepareView.findViewById(R.id.imgToStudents);
        imgToTeacher = (ImageView) messagePrepareView.findViewById(R.id.imgToTeacher);
        imgPrincipal = (ImageView) messagePrepareView.findViewById(R.id.imgPrincipal);
        imgHeadMistress = (ImageView) messagePrepareView.findViewById(R.id.imgHeadMistress);
        imgDirector = (ImageView) messagePrepareView.findViewById(R.id.imgDirector);
        imgManager = (ImageView) messagePrepareView.findViewById(R.id.imgManager);
        imgTeacher = (ImageView) messagePrepareView.findViewById(R.id.imgTeacher);
        imgOthers = (ImageView) messagePrepareView.findViewById(R.id.imgOthers);
        lblPrincipal = (TextView) messagePrepareView.findViewById(R.id.lblPrincipal);
        lblHeadMistress = (TextView) messagePrepareView.findViewById(R.id.lblHeadMistress);
        lblDirector = (TextView) messagePrepareView.findViewById(R.id.lblDirector);
        lblManager = (TextView) messagePrepareView.findViewById(R.id.lblManager);
        lblTeacher = (TextView) messagePrepareView.findViewById(R.id.lblTeacher);
        lblOthers = (TextView) messagePrepareView.findViewById(R.id.lblOthers);
        lblCharCount = (TextView) messagePrepareView.findViewById(R.id.lblCharCount);
        lblSchool = (TextView) messagePrepareView.findViewById(R.id.lblSchool);
        lblToParents = (TextView) messagePrepareView.findViewById(R.id.lblToParents);
        lblToStudents = (TextView) messagePrepareView.findViewById(R.id.lblToStudents);
        lblToTeacher = (TextView) messagePrepareView.findViewById(R.id.lblToTeacher);
        lblTo = (TextView) messagePrepareView.findViewById(R.id.lblTo);
        lblToTitle = (TextView) messagePrepareView.findViewById(R.id.lblToTitle);
        lblFromTitle = (TextView) messagePrepareView.findViewById(R.id.lblFromTitle);
        lblSender = (TextView) messagePrepareView.findViewById(R.id.lblSender);
        txtBody = (EditText) messagePrepareView.findViewById(R.id.txtBody);
        lnrBody = (LinearLayout) messagePrepareView.findViewById(R.id.lnrBody);
        lnrTo = (LinearLayout) messagePrepareView.findViewById(R.id.lnrTo);
        lnrFromParent = (LinearLayout) messagePrepareView.findViewById(R.id.lnrFromParent);
        lnrToParent = (LinearLayout) messagePrepareView.findViewById(R.id.lnrToParent);

        // Each view gets its own OnClick instance, but all of them dispatch on the clicked view's
        // id, so the image and the label of a pair behave the same.
        imgPrincipal.setOnClickListener(new OnClick());
        imgHeadMistress.setOnClickListener(new OnClick());
        imgDirector.setOnClickListener(new OnClick());
        imgManager.setOnClickListener(new OnClick());
        imgTeacher.setOnClickListener(new OnClick());
        imgOthers.setOnClickListener(new OnClick());
        imgToParents.setOnClickListener(new OnClick());
        imgToTeacher.setOnClickListener(new OnClick());
        lblPrincipal.setOnClickListener(new OnClick());
        lblHeadMistress.setOnClickListener(new OnClick());
        lblDirector.setOnClickListener(new OnClick());
        lblManager.setOnClickListener(new OnClick());
        lblTeacher.setOnClickListener(new OnClick());
        lblOthers.setOnClickListener(new OnClick());
        lblToParents.setOnClickListener(new OnClick());
        lblToTeacher.setOnClickListener(new OnClick());
        lblToStudents.setOnClickListener(new OnClick());
        imgToStudents.setOnClickListener(new OnClick());

        // The first label shows the full limit with no overhead deducted. The real remaining count
        // appears only after a sender pick or a Next press.
        if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
            lblCharCount.setText("Characters " + smslimitCount + " left of " + smslimitCount);
        } else {
            lblCharCount.setText("Characters " + 160 + " left of 160");
        }

        // Greeting preview for the default recipient. The recipient cases in OnClick rewrite it.
        lblTo.setText("Dear " + to + ",");
        lblSchool.setText(SchoolPreferences.getSchoolName(thisActivity));

        // Overhead from the school name plus 21. Example: a 12-character name gives 33, which each
        // sender's totalcount builds on.
        startcount = SchoolPreferences.getSchoolName(thisActivity).length() + 21;

        watcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted. Zero means a pure deletion, which
                // can never exceed the budget, so only the label is refreshed.
                if (count == 0) { // backspace
                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
                        lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of " + smslimitCount);
                    } else {
                        lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of 160");
                    }
                } else if (count > 0) {
                    // Rescans the whole text on every insertion, not just the inserted range, so a
                    // paste is checked character by character.
                    for (int i = 0; i < s.length(); i++) {
                        // The accepted characters are ASCII letters, digits, space and the listed
                        // punctuation. A line break is not in the list, so Enter is treated as
                        // unsupported.
                        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz1234567890?/>,)(<.:\";'\\{\\}\\[\\]\\|*&^%$#@!~+=-_";
                        if (str.contains(String.valueOf(s.charAt(i)))) {
                            //----------- check character count ----------
                            if ((filterCount - s.length()) >= 0) {
                                finalCount = true;
                                Utilities.logI((filterCount - s.length()) + " == " + filterCount);
                                if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
                                    lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of " + smslimitCount);
                                } else {
                                    lblCharCount.setText("Characters " + (filterCount - s.length()) + " left of 160");
                                }
                            } else {
                                // Alerts only if the previous edit still fitted, so repeated
                                // overflow edits in a row alert once.
                                if (finalCount) {
                                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
                                        Utilities.showAlert(thisActivity, "You have reached " + smslimitCount + " characters");
                                    } else {
                                        Utilities.showAlert(thisActivity, "You have reached 160 characters");
                                    }
                                }
                                finalCount = false;
                                // The start index simplifies to filterCount, so this cuts
                                // everything past the budget. Example: filterCount 110 and 112
                                // characters deletes indexes 110 to 112. The deletion fires the
                                // watcher again with count 0, which refreshes the label.
                                txtBody.getText().delete(s.length() - ((s.length() - filterCount)), s.length());
                            }
                            //----------- check character count ----------
                        } else {
                            // Found a character outside the accepted set.
                            Toast.makeText(thisActivity, "Other languages are not supported", Toast.LENGTH_SHORT).show();
                            if (s.length() > 1) {
                                String str1 = txtBody.getText().toString().trim();
                                txtBody.setText("");
                                // Removes every occurrence of that character from the trimmed
                                // text. setText fires the watcher again, and that pass rescans the
                                // new text for other unsupported characters and the budget.
                                txtBody.setText(str1.replace(String.valueOf(s.charAt(i)), ""));
                            } else {
                                txtBody.setText("");
                            }

                            // Stops the loop because the text has just been replaced, and the
                            // watcher call triggered by setText does the rescan.
                            break;
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        };
        txtBody.addTextChangedListener(watcher);

        // Hides the soft keyboard whenever the body loses focus.
        txtBody.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Utilities.hideKeypad(thisActivity, txtBody);
                }
            }
        });
    }

    /**
     * One handler for all sender and recipient image and label pairs. A sender case resets every
     * sender radio, marks the chosen one, sets sender and recomputes totalcount, filterCount and
     * the counter label. A recipient case resets the recipient radios and sets to and the
     * greeting.
     */
    public class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgPrincipal:
                case R.id.lblPrincipal:
                    // Unmark all senders first so that only one shows as selected.
                    buttonSelectFrom();
                    imgPrincipal.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblPrincipal.setTextColor(Color.parseColor("#32B4DE"));
                    //------------------------ check character count ------------------------
                    totalcount = 0;
                    filterCount = 0;
                    // Example: startcount 33 gives totalcount 50; with the default limit
                    // filterCount becomes 110, and the label subtracts any text already typed.
                    totalcount = startcount + 9 + 8;
                    sender = "Principal";
                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                        lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                txtBody.getText().toString().length()) + " left of " + smslimitCount);
                        filterCount = (smslimitCount - totalcount);
                    } else {
                        lblCharCount.setText("Characters " + ((160 - totalcount) -
                                txtBody.getText().toString().length()) + " left of 160");
                        filterCount = 160 - totalcount;
                    }
                    //------------------------ check character count ------------------------
                    break;
                case R.id.imgHeadMistress:
                case R.id.lblHeadMistress:
                    buttonSelectFrom();
                    imgHeadMistress.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblHeadMistress.setTextColor(Color.parseColor("#32B4DE"));
                    //------------------------ check character count ------------------------
                    totalcount = 0;
                    filterCount = 0;
                    // 13 is the length of "Head Mistress".
                    totalcount = startcount + 13 + 8;
                    sender = "Head Mistress";
                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                        lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                txtBody.getText().toString().length()) + " left of " + smslimitCount);
                        filterCount = (smslimitCount - totalcount);
                    } else {
                        lblCharCount.setText("Characters " + ((160 - totalcount) -
                                txtBody.getText().toString().length()) + " left of 160");
                        filterCount = 160 - totalcount;
                    }
                    //------------------------ check character count ------------------------
                    break;
                case R.id.imgDirector:
                case R.id.lblDirector:
                    buttonSelectFrom();
                    imgDirector.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblDirector.setTextColor(Color.parseColor("#32B4DE"));
                    //------------------------ check character count ------------------------
                    totalcount = 0;
                    filterCount = 0;
                    totalcount = startcount + 11 + 8;
                    // This pick sends as "Coordinator", 11 characters, matching the constant above
                    // and the Next handler's Coordinator branch.
                    sender = "Coordinator";
                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                        lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                txtBody.getText().toString().length()) + " left of " + smslimitCount);
                        filterCount = (smslimitCount - totalcount);
                    } else {
                        lblCharCount.setText("Characters " + ((160 - totalcount) -
                                txtBody.getText().toString().length()) + " left of 160");
                        filterCount = 160 - totalcount;
                    }
                    //------------------------ check character count ------------------------
                    break;
                case R.id.imgManager:
                case R.id.lblManager:
                    buttonSelectFrom();
                    imgManager.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblManager.setTextColor(Color.parseColor("#32B4DE"));
                    //------------------------ check character count ------------------------
                    totalcount = 0;
                    filterCount = 0;
                    totalcount = startcount + 7 + 8;
                    sender = "Manager";
                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                        lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                txtBody.getText().toString().length()) + " left of " + smslimitCount);
                        filterCount = (smslimitCount - totalcount);
                    } else {
                        lblCharCount.setText("Characters " + ((160 - totalcount) -
                                txtBody.getText().toString().length()) + " left of 160");
                        filterCount = 160 - totalcount;
                    }
                    //------------------------ check character count ------------------------
                    break;
                case R.id.imgTeacher:
                case R.id.lblTeacher:
                    buttonSelectFrom();
                    imgTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblTeacher.setTextColor(Color.parseColor("#32B4DE"));
                    //------------------------ check character count ------------------------
                    totalcount = 0;
                    filterCount = 0;
                    totalcount = startcount + 7 + 8;
                    sender = "Teacher";
                    if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                        lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                txtBody.getText().toString().length()) + " left of " + smslimitCount);
                        filterCount = (smslimitCount - totalcount);
                    } else {
                        lblCharCount.setText("Characters " + ((160 - totalcount) -
                                txtBody.getText().toString().length()) + " left of 160");
                        filterCount = 160 - totalcount;
                    }
                    //------------------------ check character count ------------------------
                    break;
                case R.id.imgOthers:
                case R.id.lblOthers:
                    // Hides the body while the name dialog is open. A later Next press shows it
                    // again.
                    lnrBody.setVisibility(View.GONE);

                    final Dialog d = new Dialog(thisActivity, android.R.style.Theme_Dialog);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    LayoutInflater factory2 = LayoutInflater.from(thisActivity);
                    final View otherPopup = factory2.inflate(R.layout.other_popup, null);

                    final EditText txtName = (EditText) otherPopup.findViewById(R.id.txtName);
                    TextView btnOk = (TextView) otherPopup.findViewById(R.id.btnOk);
                    TextView btnCancel = (TextView) otherPopup.findViewById(R.id.btnCancel);

                    // Fills the field with the last accepted name, which is empty the first time.
                    if (!txtName.equals("")) {
                        txtName.setText(strOthersName);
                    }

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = txtName.getText().toString();
                            // An empty name keeps the dialog open, and the sender is left as it
                            // was.
                            if (name.equalsIgnoreCase("")) {
                                Utilities.showAlert(thisActivity, "Please enter your name");
                                txtName.requestFocus();
                            } else {
                                buttonSelectFrom();
                                imgOthers.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                                lblOthers.setTextColor(Color.parseColor("#32B4DE"));
                                //------------------------ check character count ------------------------
                                totalcount = 0;
                                filterCount = 0;
                                // Counts the typed name's own length. Example: a 5-character name
                                // with startcount 33 gives 46, so filterCount is 114 under the
                                // default limit.
                                totalcount = name.length() + startcount + 8;
                                sender = name;
                                strOthersName = name;
                                if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {

                                    lblCharCount.setText("Characters " + ((smslimitCount - totalcount) -
                                            txtBody.getText().toString().length()) + " left of " + smslimitCount);
                                    filterCount = (smslimitCount - totalcount);
                                } else {
                                    lblCharCount.setText("Characters " + ((160 - totalcount) -
                                            txtBody.getText().toString().length()) + " left of 160");
                                    filterCount = 160 - totalcount;
                                }
                                //------------------------ check character count ------------------------
                                d.cancel();
                            }
                        }

                    });

                    // Cancel resets only the counter label to the full limit. The sender,
                    // filterCount and the radio marks keep their previous values.
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            lnrBody.setVisibility(View.GONE);
                            if (smsLimit != null && !smsLimit.equalsIgnoreCase("")) {
                                lblCharCount.setText("Characters " + smslimitCount + " left of " + smslimitCount);
                            } else {
                                lblCharCount.setText("Characters 160 left of 160");
                            }
                            d.cancel();
                        }

                    });
                    // The dialog cannot be dismissed by Back or an outside tap, so only Ok with a
                    // name or Cancel closes it.
                    d.setCanceledOnTouchOutside(false);
                    d.setCancelable(false);
                    d.setContentView(otherPopup);
                    d.show();
                    break;
                case R.id.imgToParents:
                case R.id.lblToParents:
                    // Recipient picks touch neither the character budget nor the sender. to feeds
                    // the greeting and is forwarded to the preview.
                    buttonSelectTo();
                    imgToParents.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblToParents.setTextColor(Color.parseColor("#32B4DE"));
                    to = "Parents";
                    lblTo.setText("Dear " + to + ",");
                    break;
                case R.id.imgToStudents:
                case R.id.lblToStudents:
                    buttonSelectTo();
                    imgToStudents.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblToStudents.setTextColor(Color.parseColor("#32B4DE"));
                    to = "Student";
                    lblTo.setText("Dear " + to + ",");
                    break;
                case R.id.imgToTeacher:
                case R.id.lblToTeacher:
                    buttonSelectTo();
                    imgToTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_select));
                    lblToTeacher.setTextColor(Color.parseColor("#32B4DE"));
                    to = "Teacher";
                    lblTo.setText("Dear " + to + ",");
                    break;
            }
        }

        /**
         * Puts all six sender labels and radios back to the normal color and drawable before a
         * case marks the chosen one.
         */
        private void buttonSelectFrom() {
            lblPrincipal.setTextColor(res.getColor(R.color.text));
            lblHeadMistress.setTextColor(res.getColor(R.color.text));
            lblDirector.setTextColor(res.getColor(R.color.text));
            lblManager.setTextColor(res.getColor(R.color.text));
            lblTeacher.setTextColor(res.getColor(R.color.text));
            lblOthers.setTextColor(res.getColor(R.color.text));
            imgPrincipal.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgHeadMistress.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgDirector.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgManager.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgOthers.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
        }

        /**
         * Same reset for the three recipient options.
         */
        private void buttonSelectTo() {
            lblToParents.setTextColor(res.getColor(R.color.text));
            lblToTeacher.setTextColor(res.getColor(R.color.text));
            lblToStudents.setTextColor(res.getColor(R.color.text));
            imgToParents.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgToTeacher.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
            imgToStudents.setImageDrawable(res.getDrawable(R.drawable.radio_normal));
        }
    }

    //------------------------------------- Bottom bar ----------------------------------------------
    @Override
    public void onResume() {
        // Makes the activity's shared Next button visible each time this fragment resumes, since
        // this screen's flow depends on it.
        super.onResume();
        HomeActivity.frmNext.setVisibility(View.VISIBLE);
    }
    //------------------------------------- Bottom bar ----------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
    }
}
