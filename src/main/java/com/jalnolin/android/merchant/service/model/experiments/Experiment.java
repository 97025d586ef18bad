/*
 * Holds an experiment's name, id, segment and a raw JSON payload. It copies the non-empty text
 * fields into a caller-owned string map under fixed display keys. The JSON payload has a getter
 * but no setter in this class, and toString includes it alongside the three text fields.
 */
package com.jalnolin.android.merchant.service.model.experiments;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.util.Map;

public class Experiment {
    public static final String KEY_EXPERIMENT_NAME = "Experiment Name";
    public static final String KEY_EXPERIMENT_ID = "Experiment ID";
    public static final String KEY_EXPERIMENT_SEGMENT = "Experiment Segment";
    private String name;
    private String id;
    private String segment;

    private JsonElement data;

    /**
     * A field is written only when TextUtils.isEmpty reports it non-null and non-empty. So a null
     * segment leaves any existing "Experiment Segment" entry in the map untouched, while present
     * values overwrite earlier entries under the same key.
     */
    public void addExperimentAttributes(Map<String, String> properties) {
        if (!TextUtils.isEmpty(name)) {
            properties.put(KEY_EXPERIMENT_NAME, name);
        }
        if (!TextUtils.isEmpty(id)) {
            properties.put(KEY_EXPERIMENT_ID, id);
        }
        if (!TextUtils.isEmpty(segment)) {
            properties.put(KEY_EXPERIMENT_SEGMENT, segment);
        }
    }

    public JsonElement getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSegment() {
        return segment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    @Override
    public String toString() {
        return "Experiment{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", segment='" + segment + '\'' +
                ", data=" + data +
                '}';
    }
}
