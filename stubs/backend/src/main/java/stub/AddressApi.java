// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Delivery addresses, the region table and address-text parsing (#24–#29). */
final class AddressApi {
    private static final Pattern MOBILE = Pattern.compile("(?:\\+?86[- ]?)?(1[3-9]\\d)[- ]?(\\d{4})[- ]?(\\d{4})(?!\\d)");
    private static final Pattern LABELS = Pattern.compile("(收货人|收件人|联系人|姓名|手机号码|手机号|联系电话|电话|手机|所在地区|详细地址|收货地址|地址)\\s*[:：]?");
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,5}");
    private static final String PLACE_END = "路街道巷号楼栋室村镇乡区县市省弄园苑座层幢厦场";

    private AddressApi() {}

    static void register(Backend b) {
        Store st = b.store;

        b.route("GET", "address/list", true, r -> items(mine(st, r.user)));
        b.route("GET", "address/search", true, r -> {
            String kw = AccountApi.trim(r.q("keyword")).toLowerCase(Locale.ROOT);
            List<Store.Address> out = new ArrayList<>();
            for (Store.Address a : mine(st, r.user)) {
                String hay = (a.name + "\n" + a.mobile + "\n" + a.province + a.city + a.district + a.address).toLowerCase(Locale.ROOT);
                if (kw.isEmpty() || hay.contains(kw)) out.add(a);
            }
            return items(out);
        });

        b.route("GET", "area/children", false, r -> {
            int pid = r.qi("pid") == null ? 0 : r.qi("pid");
            JsonArray items = new JsonArray();
            for (Store.Area a : st.areas) if (a.pid() == pid) items.add(Backend.GSON.toJsonTree(a));
            JsonObject o = new JsonObject();
            o.add("items", items);
            return o;
        });

        b.route("POST", "address/parse", true, r -> {
            String text = r.s("text");
            if (text == null || text.isBlank()) text = r.s("content");
            if (text == null || text.isBlank()) text = r.s("address");
            if (text == null || text.isBlank()) throw new ApiError(1, "请粘贴要识别的地址文本");
            return parse(st, text);
        });

        b.route("POST", "address/save", true, r -> {
            String name = AccountApi.trim(r.s("name")), mobile = AccountApi.trim(r.s("mobile"));
            String detail = AccountApi.trim(r.s("address"));
            if (name.isEmpty() || name.length() > 20) throw new ApiError(1, "请填写收货人姓名（不超过20字）");
            if (!mobile.matches(AccountApi.MOBILE_RE)) throw new ApiError(1, "请填写正确的手机号");
            if (detail.isEmpty() || detail.length() > 120) throw new ApiError(1, "请填写详细地址（不超过120字）");
            Store.Area prov = resolve(st, r.i("province_id"), r.s("province"), 0, 1);
            if (prov == null) throw new ApiError(1, "请选择正确的省份");
            Store.Area city = resolve(st, r.i("city_id"), r.s("city"), prov.id(), 2);
            if (city == null) throw new ApiError(1, "请选择正确的城市");
            Store.Area dist = null;
            if (!AccountApi.trim(r.s("district")).isEmpty()) { // optional, as in the app's form
                dist = resolve(st, r.i("district_id"), r.s("district"), city.id(), 3);
                if (dist == null) throw new ApiError(1, "请选择正确的区县");
            }
            Integer id = r.i("id");
            Store.Address a;
            List<Store.Address> own = mine(st, r.user);
            if (id != null) {
                a = own.stream().filter(x -> x.id == id).findFirst().orElse(null);
                if (a == null) throw new ApiError(1, "地址不存在");
            } else {
                a = st.newAddress(r.user.id);
            }
            a.name = name;
            a.mobile = mobile;
            a.province = prov.name();
            a.provinceId = prov.id();
            a.city = city.name();
            a.cityId = city.id();
            a.district = dist == null ? "" : dist.name();
            a.districtId = dist == null ? 0 : dist.id();
            a.address = detail;
            boolean makeDefault = Integer.valueOf(1).equals(r.i("is_default")) || own.isEmpty() || (own.size() == 1 && id != null);
            if (makeDefault) for (Store.Address x : own) x.isDefault = 0;
            a.isDefault = makeDefault ? 1 : 0;
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            return Backend.msg(o, "保存成功");
        });

        b.route("DELETE", "address/del", true, r -> {
            Integer id = r.qi("id");
            Store.Address a = mine(st, r.user).stream().filter(x -> id != null && x.id == id).findFirst().orElse(null);
            if (a == null) throw new ApiError(1, "地址不存在");
            st.addresses.remove(a);
            List<Store.Address> rest = mine(st, r.user);
            if (a.isDefault == 1 && !rest.isEmpty()) rest.get(0).isDefault = 1; // newest remaining becomes the default
            return Backend.msg(id, "删除成功");
        });
    }

    /** The user's addresses, default first, then newest first. */
    static List<Store.Address> mine(Store st, User u) {
        List<Store.Address> out = new ArrayList<>();
        for (Store.Address a : st.addresses) if (a.userId == u.id) out.add(a);
        out.sort(Comparator.comparingInt((Store.Address a) -> -a.isDefault)
                .thenComparing((Store.Address a) -> a.createdAt, Comparator.reverseOrder())
                .thenComparing(a -> -a.id));
        return out;
    }

    private static JsonObject items(List<Store.Address> list) {
        JsonArray arr = new JsonArray();
        for (Store.Address a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("name", a.name);
            o.addProperty("mobile", a.mobile);
            o.addProperty("province", a.province);
            o.addProperty("city", a.city);
            o.addProperty("district", a.district);
            o.addProperty("province_id", a.provinceId);
            o.addProperty("city_id", a.cityId);
            if (a.districtId > 0) o.addProperty("district_id", a.districtId);
            o.addProperty("address", a.address);
            o.addProperty("is_default", a.isDefault);
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("items", arr);
        return o;
    }

    /** An area of the given level under pid (0 = any parent for provinces), by id when given, else by exact name. */
    private static Store.Area resolve(Store st, Integer id, String name, int pid, int level) {
        String n = AccountApi.trim(name);
        for (Store.Area a : st.areas) {
            if (a.level() != level || (level > 1 && a.pid() != pid)) continue;
            if (id != null && id > 0 ? a.id() == id && (n.isEmpty() || a.name().equals(n)) : a.name().equals(n)) return a;
        }
        return null;
    }

    /** Parses pasted text such as "张三 13800138000 广东省深圳市南山区科技园1号" (any order, labels allowed). */
    static JsonObject parse(Store st, String raw) throws ApiError {
        String text = LABELS.matcher(raw).replaceAll(" ").replaceAll("[，,；;、|\\r\\n\\t]+", " ");
        String mobile = "";
        Matcher m = MOBILE.matcher(text);
        if (m.find()) {
            mobile = m.group(1) + m.group(2) + m.group(3);
            text = text.substring(0, m.start()) + " " + text.substring(m.end());
        }
        // region: province, then a city after it, then a district after that; missing upper levels come from the parents
        Hit p = find(st, text, 0, 1, 0), c = find(st, text, p == null ? 0 : p.end, 2, p == null ? 0 : p.area.id());
        if (c == null && p != null) {
            List<Store.Area> kids = st.areas.stream().filter(a -> a.pid() == p.area.id()).toList();
            if (kids.size() == 1 && kids.get(0).name().equals(p.area.name())) c = new Hit(kids.get(0), p.start, p.end);
        }
        Hit d = find(st, text, c != null ? c.end : p != null ? p.end : 0, 3, c == null ? 0 : c.area.id());
        Store.Area prov = p != null ? p.area : null, city = c != null ? c.area : null, dist = d != null ? d.area : null;
        if (city == null && dist != null) city = st.area(dist.pid());
        if (prov == null && city != null) prov = st.area(city.pid());
        int start = text.length(), end = text.length();
        for (Hit h : new Hit[]{p, c, d}) if (h != null) { start = Math.min(start, h.start); end = h.end; }
        if (p == null && c == null && d == null) end = start;
        List<String> before = tokens(text.substring(0, Math.min(start, text.length()))), after = tokens(text.substring(Math.max(end, start)));
        String name = "";
        for (List<String> part : List.of(before, after)) {
            for (String t : part) {
                if (name.isEmpty() && NAME.matcher(t).matches() && PLACE_END.indexOf(t.charAt(t.length() - 1)) < 0) {
                    name = t;
                    part.remove(t);
                    break;
                }
            }
        }
        List<String> rest = new ArrayList<>(after);
        if (prov == null) rest.addAll(0, before); // no region found: everything left over is the street line
        String detail = join(rest);
        if (mobile.isEmpty() && prov == null) throw new ApiError(1, "未识别到地址信息");
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("mobile", mobile);
        o.addProperty("province", prov == null ? "" : prov.name());
        o.addProperty("city", city == null ? "" : city.name());
        o.addProperty("district", dist == null ? "" : dist.name());
        if (prov != null) o.addProperty("province_id", prov.id());
        if (city != null) o.addProperty("city_id", city.id());
        if (dist != null) o.addProperty("district_id", dist.id());
        o.addProperty("address", detail);
        return o;
    }

    private record Hit(Store.Area area, int start, int end) {}

    /** Earliest occurrence at or after from of an area of this level (under pid when > 0), full name preferred. */
    private static Hit find(Store st, String text, int from, int level, int pid) {
        Hit best = null;
        for (Store.Area a : st.areas) {
            if (a.level() != level || (pid > 0 && a.pid() != pid)) continue;
            for (String n : new String[]{a.name(), shortName(a.name(), level)}) {
                if (n.length() < 2) continue;
                int i = text.indexOf(n, from);
                if (i >= 0 && (best == null || i < best.start || (i == best.start && i + n.length() > best.end)))
                    best = new Hit(a, i, i + n.length());
            }
        }
        return best;
    }

    private static String shortName(String n, int level) {
        String[] suffixes = level == 1 ? new String[]{"壮族自治区", "回族自治区", "维吾尔自治区", "自治区", "特别行政区", "省", "市"}
                : level == 2 ? new String[]{"自治州", "地区", "市"} : new String[]{"区", "县", "市"};
        for (String s : suffixes) if (n.endsWith(s) && n.length() - s.length() >= 2) return n.substring(0, n.length() - s.length());
        return n;
    }

    /** Joins street tokens: no space between Chinese parts, one space between Latin/digit parts. */
    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String t : parts) {
            if (sb.length() > 0 && isLatin(sb.charAt(sb.length() - 1)) && isLatin(t.charAt(0))) sb.append(' ');
            sb.append(t);
        }
        return sb.toString();
    }

    private static boolean isLatin(char ch) {
        return ch < 128 && Character.isLetterOrDigit(ch);
    }

    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        for (String t : s.trim().split("\\s+")) if (!t.isEmpty()) out.add(t);
        return out;
    }
}
