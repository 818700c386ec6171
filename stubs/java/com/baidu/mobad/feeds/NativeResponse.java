// Plain stand-in for the Baidu ad SDK's NativeResponse: one loaded native ad.
package com.baidu.mobad.feeds;

public class NativeResponse {
    NativeResponse() {
    }
}
