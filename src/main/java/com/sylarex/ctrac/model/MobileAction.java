/*
 * Carries one recorded user action (id, user, time, state and value) and turns it into a JSON
 * string through toString. The time is written as "yyyy-MM-dd HH:mm:ss" text in the device's
 * default locale.
 */
package com.sylarex.ctrac.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAction implements Serializable {
    int id;
    int user_id;
    Date action_at;
    String state;
    String value;

    public MobileAction(int id, int user_id, Date action_at, String state, String value) {
        this.id = id;
        this.user_id = user_id;
        this.action_at = action_at;
        this.state = state;
        this.value = value;
    }

    public int getId() {
        return this.id;
    }

    public int getUserId() {
        return this.user_id;
    }

    public Date getActionAt() {
        return this.action_at;
    }

    /**
     * A null action_at makes format throw, and that also breaks toString.
     */
    public String getActionAtString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(this.action_at);
    }

    public String getState() {
        return this.state;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns "" if building the JSON fails, so callers get an empty string rather than an
     * exception.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.getId());
            jsonObject.put("user_id", this.getUserId());
            jsonObject.put("action_at", this.getActionAtString());
            jsonObject.put("state", this.getState());
            jsonObject.put("value", this.getValue());

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
