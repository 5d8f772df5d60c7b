/*
 * Two int constants, 1 and 2; as compile-time constants they are inlined wherever they are used.
 */
package com.by.loan.config;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mode Flags.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface ModeFlags {

    int TYPE_FIRST = 1;

    int TYPE_SECOND = 2;

}
