// Plain stand-in for the U-ROI ad statistics SDK's UroiEventRecord: one ad event, built field by field.
package uroi.stats.sdk.core.api.event.ad.model;

import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;

import java.util.LinkedHashMap;
import java.util.Map;

public class UroiEventRecord {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    @Override
    public String toString() {
        return fields.toString();
    }

    public static class UroiEventBuilder {
        private final UroiEventRecord record = new UroiEventRecord();

        private UroiEventBuilder set(String name, Object value) {
            record.fields.put(name, value);
            return this;
        }

        public UroiEventBuilder setSlotId(long slotId) {
            return set("slotId", slotId);
        }

        public UroiEventBuilder setUnitId(String unitId) {
            return set("unitId", unitId);
        }

        public UroiEventBuilder setOperate(UROIAdEnum.Operate operate) {
            return set("operate", operate);
        }

        public UroiEventBuilder setAdn(UROIAdEnum.ADN adn) {
            return set("adn", adn);
        }

        public UroiEventBuilder setUnionType(UROIAdEnum.UnionType unionType) {
            return set("unionType", unionType);
        }

        public UroiEventBuilder setPrice(String price) {
            return set("price", price);
        }

        public UroiEventBuilder setChannel(UROIAdEnum.Channel channel) {
            return set("channel", channel);
        }

        public UroiEventBuilder setSubTag(String subTag) {
            return set("subTag", subTag);
        }

        public UroiEventBuilder setSceneType(String sceneType) {
            return set("sceneType", sceneType);
        }

        public UroiEventRecord build() {
            return record;
        }
    }
}
