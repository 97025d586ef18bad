/*
 * Builds the Gson request body for reporting issues: a list of issues, a requester of type "place"
 * carrying the place UUID and merchant email, an optional job UUID and optional supplemental info.
 * The three public constructors all pass through one private constructor. The single-issue
 * constructors first wrap their issue in a one-element list. The private constructor copies the
 * issues into this object's own list and sets the job UUID and supplemental info only when the
 * matching argument is non-empty, so null or "" leaves those fields null.
 */
package com.jalnolin.android.merchant.service.model.issue;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IssuesRequest {

    /**
     * Created here so the private constructor can addAll into it; it holds its own copy of the
     * elements, so later changes to the caller's list do not show up here.
     */
    @SerializedName("issues")
    private ArrayList<Issue> mIssuesList = new ArrayList<>();

    @SerializedName("requester")
    private Requester mRequester;

    @SerializedName("job_uuid")
    private String mJobUuid;

    @SerializedName("supplemental_info")
    private SupplementalInfo mSupplementalInfo;

    /**
     * The type field is always the constant "place", because no constructor argument can set it.
     */
    private static final class Requester {
        private static final String REQUESTER_TYPE = "place";

        @SerializedName("type")
        private String mIssueType;

        @SerializedName("uuid")
        private String mPlaceUuid;

        @SerializedName("email")
        private String mEmail;

        private Requester(String placeUUId, String merchantEmail) {
            this.mIssueType = REQUESTER_TYPE;
            this.mPlaceUuid = placeUUId;
            this.mEmail = merchantEmail;
        }
    }

    public IssuesRequest(String jobUuid, String placeUuid, String merchantEmail, Issue issue) {

        this(jobUuid, placeUuid, merchantEmail, getIssuesList(issue), null);
    }

    /**
     * A null issue still yields a one-element list that holds null.
     */
    private static List<Issue> getIssuesList(Issue issue) {

        List<Issue> list = new ArrayList<Issue>();
        list.add(issue);
        return list;
    }

    public IssuesRequest(String placeUuid, String merchantEmail, Issue issue, String knapsackProductUuid) {

        this(null, placeUuid, merchantEmail, getIssuesList(issue), knapsackProductUuid);
    }

    public IssuesRequest(String jobUuid, String placeUuid, String merchantEmail, List<Issue> issuesList) {

        this(jobUuid, placeUuid, merchantEmail, issuesList, null);
    }

    private IssuesRequest(String jobUuid, String placeUuid, String merchantEmail, List<Issue> issuesList, String knapsackProductUuid) {

        // A null issuesList makes addAll throw NullPointerException; an empty list leaves the
        // issues empty.
        mIssuesList.addAll(issuesList);
        mRequester = new Requester(placeUuid, merchantEmail);

        if (!TextUtils.isEmpty(jobUuid)) {
            mJobUuid = jobUuid;
        }

        if (!TextUtils.isEmpty(knapsackProductUuid)) {
            mSupplementalInfo = new SupplementalInfo(knapsackProductUuid);
        }
    }

}
