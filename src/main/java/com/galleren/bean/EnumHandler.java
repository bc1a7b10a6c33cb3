/*
 * Collects integer codes as public static final constants with no behaviour. Being compile-time
 * constants, they are inlined into the code that uses them, so changing a value means recompiling
 * those callers.
 */
package com.galleren.bean;

public class EnumHandler {

    /**
     * The first block runs without gaps from 101 to 115.
     */
    public static final int CLASS_SELECT = 101;
    public static final int DELETE_ATTACHMENT = 102;
    public static final int GROUPS_LIST_REFRESH = 103;
    public static final int CREATE_NEW_GROUP=104;
    public static final int CALL=105;
    public static final int CALL_Edit=106;
    public static final int CLASS_EDIT=107;
    public static final int CLASS_DELETE=108;
    public static final int FEES_DELETE=109;
    public static final int FEES_EDIT=110;
    public static final int FEES_RECORD_DETAILS=111;
    public static final int FEES_REPORT_DETAILS=112;
    public static final int ASSIGN_AMOUNT=113;
    public static final int SCREEN_REFRESH=114;
    public static final int FEES_REPORTDATE_DETAILS=115;
    /**
     * From here the codes sit in the 500s, mostly five apart.
     */
    public static final int PAYMENT=500;
    public static final int PAYMENTVALITATION = 505;
    public static final int SUBJECT_EDIT = 510;
    public static final int SUBJECT_DELETE = 515;
    public static final int MARK_ENTER=520;

    public static final int TEXT_CHANGED = 525;

    public static final int SUBJECT_SELECT = 540;
    public static final int MARK_CLASS = 545;
    public static final int REPORT_SELECT = 550;

    /**
     * These last codes follow neither block above: 210, 118 and 200 stand on their own.
     */
    public static final int VALUE_CLEAR=210;
    public static final int DELET=118;
    public static final int EXAM_EDIT=510;
    public static final int EXAM_DELETE=515;
    public static final int IMAGE=200;
}
