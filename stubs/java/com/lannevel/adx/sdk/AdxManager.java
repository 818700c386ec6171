// Replacement for the maker's adx ad manager (not available): answers from the ad settings that
// AdTool was given. Before AdTool.init, or for a slot or network the settings don't name, it answers
// empty values ("" / 0 / false / an empty list).
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;

import java.util.ArrayList;
import java.util.List;

public class AdxManager {
    private AdSetting.Data data;

    void setAdSetting(AdSetting adSetting) {
        data = adSetting == null ? null : adSetting.getData();
    }

    /** The settings' slot of that id, null when they name none. */
    public AdSetting.Data.As getAs(long slotId) {
        if (data == null || data.getAs() == null) {
            return null;
        }
        for (AdSetting.Data.As as : data.getAs()) {
            if (as.getSlotId() == slotId) {
                return as;
            }
        }
        return null;
    }

    private AdSetting.Data.As.Wf getWf(long slotId) {
        AdSetting.Data.As as = getAs(slotId);
        return as == null ? null : as.getWf();
    }

    /** The slot's waterfall layers in order, as a new list: callers may consume it. */
    public List<AdSetting.Data.As.Wf.So> getSoList(long slotId) {
        AdSetting.Data.As.Wf wf = getWf(slotId);
        if (wf == null || wf.getSo() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(wf.getSo());
    }

    public String getAdUnitId(long slotId, String network) {
        for (AdSetting.Data.As.Wf.So so : getSoList(slotId)) {
            if (network.equals(so.getId())) {
                return so.getSi();
            }
        }
        return "";
    }

    public int getWfReqCount(long slotId) {
        AdSetting.Data.As.Wf wf = getWf(slotId);
        return wf == null ? 0 : wf.getReqCount();
    }

    public long getBiddingSlotId() {
        return data == null ? 0 : data.getBiddingSlotId();
    }

    public boolean isUROIEnable() {
        return data != null && data.isUroiEnable();
    }

    public String getUROIAppId() {
        return data == null ? "" : data.getUroiAppId();
    }
}
