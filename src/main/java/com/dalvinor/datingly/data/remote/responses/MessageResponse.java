package com.dalvinor.datingly.data.remote.responses;

/**
 * Error body {"detail", "code"}. ErrorUtils also builds it for local errors.
 */
public class MessageResponse {

    private String detail;
    private String code;

    public MessageResponse(String detail, String code) {
        this.detail = detail;
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }
}
