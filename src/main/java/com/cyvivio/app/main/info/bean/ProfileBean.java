/*
 * Carries a response made of a table of string rows in Data, an ErrorMessage and an IsSuccess
 * flag, each behind an accessor pair, plus public key and value fields that have no accessors.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

public class ProfileBean {
    private List<List<String>> Data;
    private String ErrorMessage;
    private boolean IsSuccess;
    public String key;
    public String value;

    public List<List<String>> getData() {
        return Data;
    }

    public void setData(List<List<String>> Data) {
        this.Data = Data;
    }
    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }
    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }
}
