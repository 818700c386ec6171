package com.lannevel.union.sdk;

/**
 * What one ad request asks for: the slot, the network's unit and app ids, and the waterfall layer
 * being tried (the waterfalls set the layer's fields before each load).
 */
public class UnionAdSlot implements Cloneable {
    private long slotId;
    private String unitId;
    private String appId;
    /**
     * Ads asked of the network per load. The ks feed load passes it on; the other ks loads ask for
     * 1.
     */
    private int adCount = 1;
    /**
     * fill() copies this into each AdInfo, together with the wf_ fields, valid_time, req_count,
     * rty_cn and is_force.
     */
    private int cpm;
    private String wf_sort;
    private String wf_switch;
    private int valid_time;
    private int req_count = 1;
    private int rty_cn;
    private boolean is_force;
    /**
     * Set once when the slot is built. copy() keeps it, so every layer's fetch duration counts
     * from the first request, not from that layer's load.
     */
    private final long startFetchTime = System.currentTimeMillis();
    private int slotType;
    private float expressViewWidth;
    private float expressViewHeight;
    private String template;
    private String appInfo;
    private String webInfo;
    private int screenType;
    private int orientation;

    /** A copy for one waterfall layer's load, so that the next layer's fields don't reach it. */
    public UnionAdSlot copy() {
        // clone() is shallow, but every field is a primitive or a String, so the copy shares
        // nothing mutable with this slot.
        try {
            return (UnionAdSlot) clone();
        } catch (CloneNotSupportedException e) {
            // Not reached: the class implements Cloneable, so clone() does not throw here.
            throw new AssertionError(e);
        }
    }

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getCpm() {
        return cpm;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    public String getWf_sort() {
        return wf_sort;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public String getWf_switch() {
        return wf_switch;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public int getValid_time() {
        return valid_time;
    }

    public void setValid_time(int valid_time) {
        this.valid_time = valid_time;
    }

    /** How many ads of this slot are fetched at once (the full-screen and reward waterfalls' pool size). */
    public int getReq_count() {
        return req_count;
    }

    public void setReq_count(int req_count) {
        this.req_count = req_count;
    }

    public int getRty_cn() {
        return rty_cn;
    }

    public boolean isIs_force() {
        return is_force;
    }

    /** When this request began (the slot's creation). */
    public long getStartFetchTime() {
        return startFetchTime;
    }

    /** 1: a native (self-rendered) ad; otherwise an express (template) ad. */
    public int getSlotType() {
        return slotType;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public void setExpressViewHeight(float expressViewHeight) {
        this.expressViewHeight = expressViewHeight;
    }

    public String getTemplate() {
        return template;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public int getScreenType() {
        return screenType;
    }

    public int getOrientation() {
        return orientation;
    }
}
