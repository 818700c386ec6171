// Plain stand-in for the GDT SDK's ADSize: the width and height asked for (-1 full width, -2 wrap height).
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
