package com.by.loan.net;

/**
 * Data Model for JSONObject response of Api.
 */
public class ApiResponse<T> {

    /**
     * 1000 means success. Only then is data filled; otherwise it is null.
     */
    public int code;
    public String message;
    public int urlCode;

    public T data;
}
