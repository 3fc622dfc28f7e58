package com.norneVio;

import java.util.HashMap;

/**
 * One ad placement: its id, the SDK position id (code) and string values such as a message ad's
 * size. The agent records the ad's state here, and the framework reads it.
 */
public class ADParam {
    public enum Status { NONE, LOAD_SUCCESS, LOAD_FAIL, OPEN_SUCCESS, OPEN_FAIL, CLOSED }

    private final int id;
    private final String code;
    private final HashMap<String, String> values = new HashMap<>();
    private Status status = Status.NONE;
    private boolean clicked;

    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /** The value under key, or "" when it is unset. */
    public String getValue(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setStatusLoadSuccess() {
        status = Status.LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        status = Status.LOAD_FAIL;
    }

    public void setStatusClosed() {
        status = Status.CLOSED;
    }

    public void openSuccess() {
        status = Status.OPEN_SUCCESS;
    }

    public void openFail() {
        status = Status.OPEN_FAIL;
    }

    public void onClicked() {
        clicked = true;
    }
}
