/*
 * Holds localized UI strings. The static initializer has NLS fill each public static String field
 * from the messages properties bundle entry whose key matches the field name.
 */
package com.ti.common.ui.internal;

import org.eclipse.osgi.util.NLS;

public class CommonUIMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ti.common.ui.internal.messages"; //$NON-NLS-1$

    public static String messageBox_errorTitle;
    public static String messageBox_warningTitle;
    public static String messageBox_summaryTitle;
    public static String messageBox_summaryMessage;

    public static String label_other;

    public static String btnUp_label;
    public static String btnDown_label;
    public static String btnAdd_label;
    public static String btnRemove_label;
    public static String btnEdit_label;
    public static String btnInlineEdit_label;
    public static String btnMore_label;
    public static String btnBrowse_label;
    public static String btnRefresh_label;
    public static String btnSelectAll_label;
    public static String btnDeselectAll_label;
    public static String btnExpandAll_label;
    public static String btnCollapseAll_label;

    public static String commonUIUtil_theApplication;
    public static String commonUIUtil_restart_title;
    public static String commonUIUtil_restart_msg;
    public static String commonUIUtil_restart_question;

    static {
        // Runs when the class is first used, so the fields are filled before any caller can read
        // them.
        initializeMessages(BUNDLE_NAME, CommonUIMessages.class);
    }
}
