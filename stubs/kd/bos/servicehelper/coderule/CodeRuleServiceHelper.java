/*
 * Stand-in for the host platform: the numbering rule of an entity. Every entity's rule here is the
 * asset code of the object's "assetdata" (nothing when the object has none yet), then "-" and a
 * four-digit serial that counts up per entity from 1 while the program runs.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SERIALS = new ConcurrentHashMap<>();

    public static CodeRuleInfo getCodeRule(String entity, DynamicObject object, String orgId) {
        return new CodeRuleInfo(entity);
    }

    public static String getNumber(CodeRuleInfo rule, DynamicObject object) {
        long serial = SERIALS.computeIfAbsent(rule.getEntity(), e -> new AtomicLong()).incrementAndGet();
        DynamicObject asset = object.getDynamicObject("assetdata");
        String code = asset == null || asset.getString("assetcode") == null ? "" : asset.getString("assetcode");
        return String.format("%s-%04d", code, serial);
    }
}
