/*
 * Numeric status constants 0 to 4, plus an empty Marker annotation kept only in source.
 */
package com.by.loan.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Status Codes.
 */
public interface StatusCodes {

    int STATUS_0 = 0;
    int STATUS_1 = 1;
    int STATUS_2 = 2;
    int STATUS_3 = 3;
    int STATUS_4 = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

}
