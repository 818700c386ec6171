package org.cocos2dx.javascript.box.utils.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the no-arg method that MPermission calls when the request with this code is answered
 * with every permission granted.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionGranted {
    /**
     * The request code; only the method with the matching code is invoked.
     */
    int value();
}
