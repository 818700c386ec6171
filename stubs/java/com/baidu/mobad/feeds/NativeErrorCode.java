// Plain stand-in for the Baidu ad SDK's NativeErrorCode: why a native load failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    EMPTY_PLACEMENT_ID
}
