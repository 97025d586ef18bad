/*
 * Holds the display text shared by issue types such as IssueReport, which fills it in.
 */
package com.jalnolin.android.merchant.issues;

public class IssueBase {

    public String text;

}
