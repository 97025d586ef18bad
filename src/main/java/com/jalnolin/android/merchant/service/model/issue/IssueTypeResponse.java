package com.jalnolin.android.merchant.service.model.issue;

import com.google.gson.annotations.SerializedName;

import shared.common.android.util.collection.CollectionUtils;

import java.util.List;

/**
 * Describes one selectable issue option returned by the server, with further options nested in
 * choices so the options form a tree. The JSON keys max_selectable, component_type and value_type
 * map to camel-case fields; the rest keep their own names.
 */
public class IssueTypeResponse {
    public String type;
    public String subtype;
    public List<IssueTypeResponse> choices;
    public String text;
    public String description;

    @SerializedName("max_selectable")
    public Integer maxSelectable;
    @SerializedName("component_type")
    public String componentType;
    @SerializedName("value_type")
    public String valueType;

    @Override
    public String toString() {
        // Prints only the count of nested choices, using 0 for a null or empty list, rather than
        // the choices themselves.
        return "IssueTypeResponse{" +
                "type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", text='" + text + '\'' +
                ", description='" + description + '\'' +
                ", choices size=" + (CollectionUtils.isEmpty(choices)? 0:choices.size()) +
                ", componentType='" + componentType + '\'' +
                ", valueType='" + valueType + '\'' +
                ", maxSelectable=" + maxSelectable +
                '}';
    }
}
