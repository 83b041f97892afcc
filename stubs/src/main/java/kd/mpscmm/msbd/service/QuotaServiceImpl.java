// Stand-in for the supply chain app's (kd.mpscmm) quota service "msbdQuotaService": a quota scheme
// (msbd_quotascheme: matchkeys "org,material,...", quotacalrule) names the keys a quota definition
// (pm_purquota: the match key fields, optional effectdate/expirydate, and supplier rows with
// supplyrank, quotarate, maxbaseqty, minbaseqty, packagebaseqty) must match.
package kd.mpscmm.msbd.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class QuotaServiceImpl {
    /** The scheme's match keys; empty when there is no such scheme or it names none. */
    public Set<String> quotaQueryMatchKey(Object schemeId) {
        Set<String> keys = new HashSet<>();
        DynamicObject scheme = schemeId == null ? null : BusinessDataServiceHelper.loadSingle(schemeId, "msbd_quotascheme");
        if (scheme != null && scheme.getString("matchkeys") != null) {
            for (String key : scheme.getString("matchkeys").split(",")) {
                if (!key.trim().isEmpty()) {
                    keys.add(key.trim());
                }
            }
        }
        return keys;
    }

    /**
     * For each data row (dataInfos by key: the match values, baseQty, baseUnit), the matching
     * definitions' supplier rows by supply rank, each rank splitting the base qty by rate. Success
     * only when every row matched.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> quotaCalculateService(Map<String, Object> param) {
        Object schemeId = param.get("quotaSchemeID");
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, "msbd_quotascheme");
        Object calRule = scheme == null || scheme.getDynamicObject("quotacalrule") == null ? null
                : scheme.getDynamicObject("quotacalrule").getPkValue();
        Set<String> keys = quotaQueryMatchKey(schemeId);
        List<Map<String, Object>> details = new ArrayList<>();
        List<String> unmatched = new ArrayList<>();
        Map<String, Map<String, Object>> dataInfos = (Map<String, Map<String, Object>>) param.get("dataInfos");
        for (Map.Entry<String, Map<String, Object>> data : dataInfos.entrySet()) {
            Map<String, Object> info = data.getValue();
            Map<Integer, List<Map<String, Object>>> ranks = new TreeMap<>();
            if (!keys.isEmpty()) {
                for (DynamicObject quota : BusinessDataServiceHelper.load("pm_purquota", null, filters(keys, info))) {
                    for (DynamicObject row : quota.getDynamicObjectCollection("entryentity")) {
                        ranks.computeIfAbsent(row.getInt("supplyrank"), r -> new ArrayList<>()).add(line(quota, row, info));
                    }
                }
            }
            ranks.values().forEach(lines -> split(lines, (BigDecimal) info.get("baseQty")));
            Map<String, Object> detail = new HashMap<>();
            detail.put("dataKey", data.getKey());
            detail.put("dataSuccess", !ranks.isEmpty());
            detail.put("quotaCalRuleID", calRule);
            detail.put("quotaCalculateResultInfos", ranks.isEmpty() ? null : ranks);
            details.add(detail);
            if (ranks.isEmpty()) {
                unmatched.add(data.getKey());
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", unmatched.isEmpty());
        result.put("detail", unmatched.isEmpty() ? "" : "no quota definition matches rows " + unmatched);
        result.put("quotaRecordDetails", details);
        return result;
    }

    private static QFilter[] filters(Set<String> keys, Map<String, Object> info) {
        List<QFilter> filters = new ArrayList<>();
        for (String key : keys) {
            Object value = info.get(key);
            if ("validdate".equals(key)) {
                Date date = date(value);
                if (date != null) {
                    filters.add(new QFilter("effectdate", "<=", date));
                    filters.add(new QFilter("expirydate", ">=", date));
                }
            } else {
                filters.add(new QFilter(key, "=", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
            }
        }
        return filters.toArray(new QFilter[0]);
    }

    /** The date the caller sends as text (Date.toString), null when it sends none. */
    private static Date date(Object value) {
        try {
            return value == null ? null : new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Map<String, Object> line(DynamicObject quota, DynamicObject row, Map<String, Object> info) {
        Map<String, Object> line = new HashMap<>();
        line.put("quotaId", quota.getPkValue());
        line.put("material", info.get("material"));
        line.put("supplier", row.getDynamicObject("supplier") == null ? null : row.getDynamicObject("supplier").getPkValue());
        line.put("quotarate", row.getBigDecimal("quotarate"));
        line.put("maxBaseQty", row.getBigDecimal("maxbaseqty"));
        line.put("minBaseQty", row.getBigDecimal("minbaseqty"));
        line.put("packageBaseQty", row.getBigDecimal("packagebaseqty"));
        return line;
    }

    /** Splits the base qty among a rank's lines by rate (the last takes the rest), rounded up to whole packages. */
    private static void split(List<Map<String, Object>> lines, BigDecimal baseQty) {
        BigDecimal rates = BigDecimal.ZERO;
        for (Map<String, Object> line : lines) {
            rates = rates.add(num(line.get("quotarate")));
        }
        BigDecimal rest = baseQty;
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> line = lines.get(i);
            BigDecimal qty = i == lines.size() - 1 ? rest : rates.signum() == 0 ? BigDecimal.ZERO
                    : baseQty.multiply(num(line.get("quotarate"))).divide(rates, 10, RoundingMode.HALF_UP).stripTrailingZeros();
            rest = rest.subtract(qty);
            BigDecimal pack = num(line.get("packageBaseQty"));
            line.put("quotaedBaseQty", qty);
            line.put("srcAdjustBaseQty", pack.signum() > 0 ? qty.divide(pack, 0, RoundingMode.UP).multiply(pack) : qty);
        }
    }

    private static BigDecimal num(Object value) {
        return value == null ? BigDecimal.ZERO : (BigDecimal) value;
    }
}
