/*
 * Stores login session data, school details, per-feature access values and a few app flags in one
 * private SharedPreferences file, through pairs of static setters and getters. Each setter opens
 * the file, writes one key through an editor and returns the result of a synchronous commit, so a
 * false return means the value did not reach storage. Each getter reads the same key back with a
 * fixed default: an empty string for text values, false for the logging and visibility flags, and
 * true for the tutorial flag. logout overwrites the session, school and access keys with empty
 * strings and leaves the logging, tutorial, visibility and version keys unchanged.
 */
package com.galleren.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The class holds no instance state. Every method is static and reopens the file named by KEY on
 * each call, so callers need only a Context and may call the methods in any order.
 */
@SuppressWarnings("ALL")
public class SchoolPreferences {


    // preferences file name
    private static final String KEY = "key";


    // logging flag key
    private static final String LOG = "logger ";

    // tutorial key
    private static final String TUTORIAL = "is_first_time ";

    // hide or show app key
    private static final String IS_VISIBLE = "isvisible ";
    /**
     * Version values are kept as strings, so a numeric version code must be converted by the
     * caller before writing and after reading.
     */
    private static final String VERSIONCODE = "version_code";
    private static final String VERSIONNAME = "version_name";

    // session Token
    private static final String SESSION_TOKEN = "session_token";


    // Teacher ID
    private static final String TEACHER_ID = "teacher_id";

    // Admin ID
    private static final String ADMIN_ID = "admin_id";

    // user Type
    private static final String ACCOUNT_TYPE = "account_type";

    // school name
    private static final String SCHOOL_NAME = "school_name";

    /**
     * Every key from here on holds a string. The access entries store whatever text the caller
     * passes, and this class never interprets it, so deciding what a stored value grants is left
     * to the code that reads the getter.
     */
    private static final String ACC_EDIT_ACCESS = "edit_access";
    private static final String FEES_ACCESS = "fees_access";
    private static final String MANAGE_RECORDS = "manage_records";
    private static final String LOGO = "logo";
    private static final String STUDENT_ACCESS = "student_access";
    private static final String SCHOOL_FULLNAME = "school_fullname";
    private static final String SMS_LIMIT = "smslimit";
    private static final String PROFILE_PHOTO = "profilephoto";
    private static final String VIDEO_COMPRESSION = "videocompression";
    private static final String VIDEO_SIZEALLOWED = "videosizeallowed";
    private static final String GENERALSMS = "general_sms";
    private static final String FEES_NOTIFICATION = "fees_notification";


    /**
     * commit writes synchronously and blocks the calling thread until the disk write finishes. The
     * stored key is "logger " with its trailing space, so changing the constant would orphan
     * values already saved under the old name.
     */
    public static boolean setLog(Context c, boolean username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putBoolean(LOG, username);
        return editor1.commit();
    }

    /**
     * This returns false when nothing has been stored yet, so it stays false until setLog(c, true)
     * has committed.
     */
    public static boolean getLog(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getBoolean(LOG, false);
    }

    /**
     * The text setters below follow the same steps: open the shared file, put one string, commit,
     * and return whether the write reached storage. Android treats putString with a null value as
     * removing the key, so the matching getter then falls back to its empty-string default.
     */
    public static boolean setVersionCode(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(VERSIONCODE, username);
        return editor1.commit();
    }

    /**
     * An empty result means no version has been saved, but callers cannot tell that apart from an
     * explicitly stored empty string.
     */
    public static String getVersionCode(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(VERSIONCODE, "");
    }

    public static boolean setVersionName(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(VERSIONNAME, username);
        return editor1.commit();
    }

    public static String getVersionName(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(VERSIONNAME, "");
    }

    //set app visibility
    public static boolean setAppVisibility(Context c, boolean username) {
        // The key "isvisible " includes a trailing space that is part of the stored name.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putBoolean(IS_VISIBLE, username);
        return editor1.commit();
    }

    public static boolean getAppVisibility(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // This returns false until a true value has been committed through setAppVisibility.
        return userinfo.getBoolean(IS_VISIBLE, false);
    }

    //set teacher id
    public static boolean setTeacherId(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(TEACHER_ID, username);
        return editor1.commit();
    }

    public static String getTeacherId(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(TEACHER_ID, "");
    }

    //set session token
    public static boolean setSessionToken(Context c, String username) {
        // logout clears this entry by storing an empty string rather than removing the key.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(SESSION_TOKEN, username);
        return editor1.commit();
    }

    public static String getSessionToken(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // An empty result covers both a fresh install and a session cleared by logout, because
        // neither leaves a non-empty token here.
        return userinfo.getString(SESSION_TOKEN, "");
    }

    //set Admin id
    public static boolean setAdminId(Context c, String username) {
        // The admin id is kept as text, just like the teacher id. logout clears both ids together.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(ADMIN_ID, username);
        return editor1.commit();
    }

    public static String getAdminId(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(ADMIN_ID, "");
    }

    //set Account Type
    public static boolean setAccountType(Context c, String username) {
        // The account type is stored verbatim. This class never checks it against any set of
        // allowed values.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(ACCOUNT_TYPE, username);
        return editor1.commit();
    }

    public static String getAccountType(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(ACCOUNT_TYPE, "");
    }

    //set School Name
    public static boolean setSchoolName(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(SCHOOL_NAME, username);
        return editor1.commit();
    }

    public static String getSchoolName(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(SCHOOL_NAME, "");
    }

    //set account edit access
    public static boolean setAccountEditAccess(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(ACC_EDIT_ACCESS, username);
        return editor1.commit();
    }

    public static String getAccountEditAccess(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(ACC_EDIT_ACCESS, "");
    }

    //set fees access
    public static boolean setFeesAccess(Context c, String username) {
        // This shares the FEES_ACCESS key with setMarket, so whichever of the two commits last
        // decides what both getFeesAccess and getMarket return.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(FEES_ACCESS, username);
        return editor1.commit();
    }

    public static String getFeesAccess(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(FEES_ACCESS, "");
    }

    //set tutorial check
    public static boolean setTutorial(Context c, boolean username) {
        // The key "is_first_time " includes a trailing space. Changing it would make getTutorial
        // return its default of true again for users who had stored false.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putBoolean(TUTORIAL, username);
        return editor1.commit();
    }

    public static boolean getTutorial(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default here is true, unlike the other two flags. A fresh install reads true, and
        // after setTutorial(c, false) commits, this reads false. logout does not reset it.
        return userinfo.getBoolean(TUTORIAL, true);
    }

    //set market (stored under the fees access key)
    public static boolean setMarket(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        // This overwrites the fees access value. For example, setFeesAccess(c, "a") followed by
        // setMarket(c, "b") leaves getFeesAccess returning "b".
        editor1.putString(FEES_ACCESS, username);
        return editor1.commit();
    }

    public static String getMarket(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // This reads the same entry as getFeesAccess, so logout, which clears fees access, empties
        // this value as well.
        return userinfo.getString(FEES_ACCESS, "");
    }


    //set  Logo
    public static boolean setLogo(Context c, String username) {
        // The logo value is stored as given, and this class neither loads nor validates it.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(LOGO, username);
        return editor1.commit();
    }

    public static String getLogo(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(LOGO, "");
    }

    //set student access
    public static boolean setStudentAccess(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(STUDENT_ACCESS, username);
        return editor1.commit();
    }

    public static String getStudentAccess(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(STUDENT_ACCESS, "");
    }


    //set school full name
    public static boolean setSchooFulllName(Context c, String username) {
        // This writes the SCHOOL_FULLNAME key, which is separate from SCHOOL_NAME. Both are
        // cleared by logout.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(SCHOOL_FULLNAME, username);
        return editor1.commit();
    }

    public static String getSchoolFullName(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(SCHOOL_FULLNAME, "");
    }

    //set sms limit
    public static boolean setsmslimit(Context c, String username) {
        // The limit is stored as text. Parsing it into a number, and handling the empty default,
        // is up to the caller.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(SMS_LIMIT, username);
        return editor1.commit();
    }

    public static String getsmslimit(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(SMS_LIMIT, "");
    }


    //set video compression
    public static boolean setvideocompression(Context c, String username) {
        // The compression and allowed-size settings are stored as raw strings, with no unit or
        // range checks at this level.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(VIDEO_COMPRESSION, username);
        return editor1.commit();
    }

    public static String getvideocompression(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(VIDEO_COMPRESSION, "");
    }

    //set video sizeallowed
    public static boolean setvideosizeallowed(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(VIDEO_SIZEALLOWED, username);
        return editor1.commit();
    }

    public static String getvideosizeallowed(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(VIDEO_SIZEALLOWED, "");
    }

    //set general sms access
    public static boolean setgeneral_sms(Context c, String username) {
        // This access value and the fees notification value each have their own key. logout resets
        // both.
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(GENERALSMS, username);
        return editor1.commit();
    }

    public static String getgeneral_sms(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(GENERALSMS, "");
    }

    //set fees notification access
    public static boolean setfees_notification(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(FEES_NOTIFICATION, username);
        return editor1.commit();
    }

    public static String getfees_notification(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(FEES_NOTIFICATION, "");
    }

    //set manage records access
    public static boolean setmanage_records(Context c, String username) {
        SharedPreferences loginsp = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = loginsp.edit();
        editor1.putString(MANAGE_RECORDS, username);
        return editor1.commit();
    }

    public static String getmanage_records(Context c) {
        SharedPreferences userinfo = c.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return userinfo.getString(MANAGE_RECORDS, "");
    }


    //clear preferences
    public static void logout(Activity c) {
        // The calls below write empty strings instead of removing keys, which leaves every cleared
        // getter returning the same empty default as on a fresh install. Each call commits on its
        // own and its boolean result is discarded, so a failed write is not reported and the
        // remaining calls still run.
        setTeacherId(c, "");
        setSessionToken(c, "");
        setAdminId(c, "");
        setSchoolName(c, "");
        setAccountType(c, "");
        setAccountEditAccess(c, "");
        // Clearing fees access also clears the market value, because setMarket uses this same key.
        setFeesAccess(c, "");
        setLogo(c, "");
        setStudentAccess(c, "");
        setSchooFulllName(c, "");
        setsmslimit(c, "");
        setvideocompression(c, "");
        setvideosizeallowed(c, "");
        setgeneral_sms(c, "");
        setfees_notification(c, "");
        setmanage_records(c, "");
    }

}
