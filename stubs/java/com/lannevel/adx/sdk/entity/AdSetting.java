// Replacement for the maker's com.lannevel.adx.sdk.entity.AdSetting (not available): the ad
// settings, read with fastjson from JSON of this shape:
// {"data": {
//     "app_id": {"gdt": "...", "tt": "...", "ks": "...", "smb": "...", "ymb": "...", "adx": "..."},
//     "bidding_slot_id": 1003,
//     "uroi_enable": true,
//     "uroi_app_id": "...",
//     "as": [
//         {"slot_id": 1001, "name": "feed",
//          "wf": {"req_count": 2,
//                 "so": [{"id": "gdt", "si": "<unit id>", "pos": 1, "vt": 1800, "cpm": "100"}]}}
//     ]}}
// as: the ad slots, name the app's use of the slot (feed, interstitial, banner, reward, full_screen,
// splash); wf: a slot's waterfall, req_count the number of its ads to keep cached; so: the
// waterfall's layers in order, id the network ("gdt", "tt", "ks", "ssp", "smb", "ymb", "adx"),
// si the unit id, pos the sort position, vt the valid time, cpm the price (a string).
package com.lannevel.adx.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

public class AdSetting {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @JSONField(name = "app_id")
        private Map<String, String> appIds;
        @JSONField(name = "bidding_slot_id")
        private long biddingSlotId;
        @JSONField(name = "uroi_enable")
        private boolean uroiEnable;
        @JSONField(name = "uroi_app_id")
        private String uroiAppId;
        private List<As> as;

        public Map<String, String> getAppIds() {
            return appIds;
        }

        public void setAppIds(Map<String, String> appIds) {
            this.appIds = appIds;
        }

        public long getBiddingSlotId() {
            return biddingSlotId;
        }

        public void setBiddingSlotId(long biddingSlotId) {
            this.biddingSlotId = biddingSlotId;
        }

        public boolean isUroiEnable() {
            return uroiEnable;
        }

        public void setUroiEnable(boolean uroiEnable) {
            this.uroiEnable = uroiEnable;
        }

        public String getUroiAppId() {
            return uroiAppId;
        }

        public void setUroiAppId(String uroiAppId) {
            this.uroiAppId = uroiAppId;
        }

        public List<As> getAs() {
            return as;
        }

        public void setAs(List<As> as) {
            this.as = as;
        }

        public static class As {
            @JSONField(name = "slot_id")
            private long slotId;
            private String name;
            private Wf wf;

            public long getSlotId() {
                return slotId;
            }

            public void setSlotId(long slotId) {
                this.slotId = slotId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Wf getWf() {
                return wf;
            }

            public void setWf(Wf wf) {
                this.wf = wf;
            }

            public static class Wf {
                @JSONField(name = "req_count")
                private int reqCount;
                private List<So> so;

                public int getReqCount() {
                    return reqCount;
                }

                public void setReqCount(int reqCount) {
                    this.reqCount = reqCount;
                }

                public List<So> getSo() {
                    return so;
                }

                public void setSo(List<So> so) {
                    this.so = so;
                }

                public static class So {
                    private String id;
                    private String si;
                    private int pos;
                    private int vt;
                    private String cpm;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public void setSi(String si) {
                        this.si = si;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public void setPos(int pos) {
                        this.pos = pos;
                    }

                    public int getVt() {
                        return vt;
                    }

                    public void setVt(int vt) {
                        this.vt = vt;
                    }

                    public String getCpm() {
                        return cpm;
                    }

                    public void setCpm(String cpm) {
                        this.cpm = cpm;
                    }
                }
            }
        }
    }
}
