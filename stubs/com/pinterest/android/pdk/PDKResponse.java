/*
 * Stands in for com.pinterest.android.pdk.PDKResponse of the Pinterest SDK (PDK): the "data" of an
 * API answer from the local Pinterest replacement, readable as a user, a pin or a list of boards.
 */
package com.pinterest.android.pdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDKResponse {

    private final Object data;

    public PDKResponse(JSONObject body) {
        this.data = body.opt("data");
    }

    public Object getData() {
        return data;
    }

    public PDKUser getUser() {
        return new PDKUser((JSONObject) data);
    }

    public PDKPin getPin() {
        return new PDKPin((JSONObject) data);
    }

    public List<PDKBoard> getBoardList() {
        List<PDKBoard> boards = new ArrayList<PDKBoard>();
        JSONArray list = (JSONArray) data;
        for (int i = 0; i < list.length(); i++) {
            boards.add(new PDKBoard(list.optJSONObject(i)));
        }
        return boards;
    }
}
