package com.lib.tplsdk.models;

import com.lib.tplsdk.utils.GameConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server envelope {status, code, message, data}. A response counts as a success only when
 * status is true and code is SUCCESS. data is parsed through LoginData or RegistrationData for
 * those types and kept as the raw JSON value for any other type.
 */
public class ApiResponse<T> {
    private boolean status;
    private String code;
    private String message;
    private T data;

    public static <T> ApiResponse<T> fromJson(String json, Class<T> type) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        ApiResponse<T> response = new ApiResponse<>();
        response.status = jsonObject.optBoolean("status", false);
        response.code = jsonObject.optString("code", "");
        response.message = jsonObject.optString("message", "");

        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (type == LoginData.class) {
            response.data = dataObject != null ? type.cast(LoginData.fromJson(dataObject)) : null;
        } else if (type == RegistrationData.class) {
            response.data = dataObject != null ? type.cast(RegistrationData.fromJson(dataObject)) : null;
        } else if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            response.data = type.cast(jsonObject.get("data"));
        }
        return response;
    }

    public boolean isSuccess() {
        return status && GameConstant.API_SUCCESS.equalsIgnoreCase(code);
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
