// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.Shop.m;

/** Reporting orders, the order list/detail/edit/delete, order export and export tasks (#43, #53–#59, #68–#70). */
final class OrderApi {
    private OrderApi() {}

    /** A parameter source: the first present value among several spellings. */
    interface Src { String get(String... names); }

    static void register(Backend b) {
        Shop shop = Shop.of(b);

        b.route("POST", "groupBuy/reportOrder", true, r -> {
            requireRealname(r);
            Integer eid = r.i("event_id"), gid = r.i("goods_id"), sid = r.i("sku_id"), qty = r.i("qty");
            Shop.Event e = eid == null ? null : shop.eventById(eid);
            if (e == null) throw new ApiError(404, "团购场次不存在");
            LocalDateTime now = Store.nowTime().withNano(0);
            if (now.isBefore(e.start)) throw new ApiError(409, "该场次尚未开始，暂不能报单");
            if (!now.isBefore(e.end)) throw new ApiError(409, "该场次已结束，无法报单");
            Shop.EventGoods eg = gid == null ? null : e.find(gid);
            if (eg == null || !eg.goods.onSale) throw new ApiError(404, "该场次没有此商品");
            Shop.EventSku es = sid == null ? null : eg.skus.get(sid);
            if (es == null) throw new ApiError(404, "所选规格不存在");
            if (qty == null || qty < 1) throw new ApiError(400, "报单数量至少为 1");
            if (qty > es.stock) throw new ApiError(409, es.stock <= 0 ? "库存不足" : "库存不足，仅剩 " + es.stock + " 件");
            String[] recv = receiver(r);
            es.stock -= qty;
            Shop.Order o = shop.newOrder(r.user.id, shop.skus.get(sid), qty, es.price, now, e.end, recv);
            o.source = "group_buy";
            o.eventId = e.id;
            o.remark = r.s("remark") == null ? "" : r.s("remark");
            return Backend.msg(m("order_ids", List.of(o.id), "order_nos", List.of(o.orderNo)), "报单成功");
        });

        b.route("POST", "order/report", true, r -> {
            requireRealname(r);
            String[] recv = receiver(r);
            JsonElement itemsEl = r.body.get("items");
            if (itemsEl == null || !itemsEl.isJsonArray() || itemsEl.getAsJsonArray().isEmpty()) throw new ApiError(400, "请选择要报单的商品");
            // edit mode: the order named by order_id / order_no is replaced by the new lines
            Shop.Order original = null;
            Integer oid = r.i("order_id");
            if ((oid != null && oid > 0) || !Shop.blank(r.s("order_no"))) {
                shop.tick();
                original = shop.findOrder(oid, r.s("order_no"));
                if (original.userId != r.user.id) throw new ApiError(403, "只能修改自己的订单");
                if (!shop.editable(original)) throw new ApiError(409, "已截单，无法修改");
                shop.requireNoOpenAftersale(original);
            }
            Shop.Special sp = null;
            Integer spid = r.i("special_id");
            if (spid != null && spid > 0) {
                sp = shop.specialById(spid);
                LocalDateTime now = Store.nowTime();
                if (sp == null || !sp.enabled || now.isBefore(sp.start) || !now.isBefore(sp.end)) throw new ApiError(409, "专场不存在或已结束");
            }
            List<Shop.Sku> lineSku = new ArrayList<>();
            List<Integer> lineQty = new ArrayList<>();
            Map<Integer, Integer> need = new LinkedHashMap<>();
            for (JsonElement el : itemsEl.getAsJsonArray()) {
                if (!el.isJsonObject()) throw new ApiError(400, "商品行格式错误");
                JsonObject it = el.getAsJsonObject();
                Integer sid = Req.toInt(str(it, "sku_id")), gid = Req.toInt(str(it, "goods_id")), qty = Req.toInt(str(it, "qty"));
                Shop.Sku s = sid == null ? null : shop.skus.get(sid);
                if (s == null) throw new ApiError(404, "规格不存在" + (sid == null ? "" : "（sku_id=" + sid + "）"));
                if (gid != null && gid > 0 && gid != s.goods.id) throw new ApiError(400, "商品与规格不匹配");
                if (!s.goods.onSale) throw new ApiError(409, "商品「" + s.goods.title + "」已下架");
                if (sp != null && !sp.rels.containsValue(s.goods.id)) throw new ApiError(400, "商品「" + s.goods.title + "」不在该专场");
                int q = qty == null ? 1 : qty;
                if (q < 1) throw new ApiError(400, "报单数量至少为 1");
                lineSku.add(s);
                lineQty.add(q);
                need.merge(s.id, q, Integer::sum);
            }
            for (Map.Entry<Integer, Integer> n : need.entrySet()) {
                Shop.Sku s = shop.skus.get(n.getKey());
                int back = original != null && original.eventId == 0 && original.skuId == s.id ? original.qty : 0;
                if (n.getValue() > s.stock + back)
                    throw new ApiError(409, "「" + s.goods.title + " " + s.specName + "」库存不足，仅剩 " + (s.stock + back) + " 件");
            }
            if (original != null) {
                original.deleted = true;
                shop.giveBackStock(original);
            }
            LocalDateTime now = Store.nowTime().withNano(0);
            List<Integer> ids = new ArrayList<>();
            List<String> nos = new ArrayList<>();
            for (int i = 0; i < lineSku.size(); i++) {
                Shop.Sku s = lineSku.get(i);
                s.stock -= lineQty.get(i);
                Shop.Order o = shop.newOrder(r.user.id, s, lineQty.get(i), s.price, now, Shop.dayCutoff(now), recv);
                o.source = Shop.blank(r.s("source")) ? "normal" : r.s("source");
                o.specialId = sp == null ? 0 : sp.id;
                o.remark = r.s("remark") == null ? "" : r.s("remark");
                ids.add(o.id);
                nos.add(o.orderNo);
            }
            int addressId = upsertAddress(b.store, r.user.id, recv);
            return Backend.msg(m("order_ids", ids, "order_nos", nos, "address_id", addressId), original != null ? "修改成功" : "报单成功");
        });

        b.route("GET", "order/list", true, r -> {
            List<Object> items = new ArrayList<>();
            for (Shop.Order o : select(shop, b, r, names -> first(r, names))) items.add(json(shop, r, o, false));
            return Shop.page(r, 10, items);
        });

        b.route("GET", "order/detail", true, r -> json(shop, r, visible(shop, b, r, r.qi("order_id"), r.q("order_no")), true));

        b.route("GET", "order/logistics", true, r -> {
            Shop.Order o = visible(shop, b, r, r.qi("order_id"), r.q("order_no"));
            List<Object> traces = traces(o);
            String state = o.fulfillStatus == 3 ? "signed" : o.fulfillStatus == 2 ? "in_transit" : "pending";
            String stateText = o.fulfillStatus == 3 ? "已签收" : o.fulfillStatus == 2 ? "运输中" : "暂无物流";
            return m("order_id", o.id, "order_no", o.orderNo, "express_company", o.expressCompany, "express_no", o.expressNo,
                    "state", state, "state_text", stateText, "traces", traces, "logistics", traces, "source", "stub",
                    "query_error", Shop.blank(o.expressNo) ? "暂无物流信息" : null);
        });

        b.route("POST", "order/updateReceiver", true, r -> {
            shop.tick();
            Shop.Order o = shop.findOrder(r.i("order_id"), r.s("order_no"));
            if (o.userId != r.user.id) throw new ApiError(403, "只能修改自己的订单");
            if (!shop.editable(o)) throw new ApiError(409, "已截单，无法修改");
            String name = Shop.trim(Shop.body(r, "receiver_name", "name")), mobile = Shop.trim(Shop.body(r, "receiver_mobile", "mobile"));
            String prov = Shop.trim(Shop.body(r, "province", "receiver_province")), city = Shop.trim(Shop.body(r, "city", "receiver_city"));
            String dist = Shop.trim(Shop.body(r, "district", "receiver_district")), addr = Shop.trim(Shop.body(r, "address", "receiver_address"));
            if (Shop.blank(name) || Shop.blank(mobile) || Shop.blank(prov) || Shop.blank(city) || Shop.blank(addr))
                throw new ApiError(400, "请完整填写收货人、手机号、省市和详细地址");
            o.rName = name; o.rMobile = mobile; o.rProvince = prov; o.rCity = city; o.rDistrict = dist == null ? "" : dist; o.rAddress = addr;
            return Backend.msg(m("updated", 1), "保存成功");
        });

        b.route("POST", "order/delete", true, r -> {
            shop.tick();
            Shop.Order o = shop.findOrder(r.i("order_id"), r.s("order_no"));
            if (o.userId != r.user.id) throw new ApiError(403, "只能删除自己的订单");
            if (!shop.editable(o)) throw new ApiError(409, "当前订单不可删除（已过截单时间或已进入履约）");
            shop.requireNoOpenAftersale(o);
            o.deleted = true;
            shop.giveBackStock(o);
            return Backend.msg(m("deleted", 1), "删除成功");
        });

        b.route("POST", "order/export", true, r -> {
            List<List<Object>> rows = new ArrayList<>();
            rows.add(Arrays.asList("订单号", "下单时间", "状态", "批发商", "邀请码", "商品", "规格", "数量", "零售价", "零售金额",
                    "上交价", "上交金额", "运费", "收货人", "收货手机", "省", "市", "区", "详细地址", "快递公司", "快递单号"));
            for (Shop.Order o : select(shop, b, r, names -> Shop.body(r, names))) {
                User u = b.store.userById(o.userId);
                rows.add(Arrays.asList(o.orderNo, Shop.fmt(o.created), Shop.statusText(o.fulfillStatus), u == null ? "" : u.nickname,
                        u == null ? "" : u.inviteCode, o.title, o.specName, o.qty, o.retailPrice, o.amountRetail(), o.submitPrice,
                        o.amountSubmit(), o.freight, o.rName, o.rMobile, o.rProvince, o.rCity, o.rDistrict, o.rAddress,
                        o.expressCompany, o.expressNo));
            }
            Shop.ExportTask t = shop.newExport(r, "order", "订单导出", rows);
            return Backend.msg(shop.exportJson(r, t), "导出成功，共 " + t.total + " 条");
        });

        b.route("GET", "order/exportTaskList", true, r -> {
            String type = Shop.trim(r.q("export_type"));
            List<Object> items = new ArrayList<>();
            for (int i = shop.exports.size() - 1; i >= 0; i--) {
                Shop.ExportTask t = shop.exports.get(i);
                if (t.userId == r.user.id && (Shop.blank(type) || t.type.equals(type))) items.add(shop.exportJson(r, t));
            }
            return Shop.page(r, 10, items);
        });

        b.route("GET", "order/exportTaskDownload", true, r -> {
            Shop.ExportTask t = task(shop, r, r.qi("id"));
            if (t == null) throw new ApiError(404, "导出任务不存在");
            if (t.status != 2) throw new ApiError(409, "文件生成中，请稍后再试");
            return m("file_url", shop.exportUrl(r, t), "file_name", t.fileName, "file_label", "CSV · " + t.total + " 条",
                    "file_path", "/files/" + t.path, "export_type", t.type);
        });

        b.route("DELETE", "order/exportTaskDel", true, r -> {
            List<Integer> ids = new ArrayList<>();
            if (r.i("id") != null) ids.add(r.i("id"));
            JsonElement many = r.body.get("ids");
            if (many != null && many.isJsonArray()) for (JsonElement e : many.getAsJsonArray()) {
                Integer id = e.isJsonPrimitive() ? Req.toInt(e.getAsString()) : null;
                if (id != null) ids.add(id);
            }
            if (ids.isEmpty() && r.qi("id") != null) ids.add(r.qi("id"));
            int deleted = 0;
            for (Integer id : ids) {
                Shop.ExportTask t = task(shop, r, id);
                if (t == null) continue;
                shop.exports.remove(t);
                b.store.files.remove(t.path);
                deleted++;
            }
            if (deleted == 0) throw new ApiError(404, "导出任务不存在");
            return Backend.msg(m("deleted", deleted), "删除成功");
        });

        // test controls: move an order on, since the app cannot
        b.admin("POST", "order/ship", r -> {
            shop.tick();
            Shop.Order o = shop.findOrder(r.qi("order_id"), r.q("order_no"));
            if (o.fulfillStatus > 1) throw new ApiError(409, "订单已发货");
            String no = Shop.blank(r.q("express_no")) ? "SF" + (1300000000L + o.id * 7919L) : r.q("express_no").trim();
            shop.ship(o, Shop.blank(r.q("express_company")) ? "顺丰速运" : r.q("express_company").trim(), no, Store.nowTime().withNano(0));
            return Backend.msg(m("order_id", o.id, "fulfill_status", o.fulfillStatus, "express_no", o.expressNo), "shipped");
        });
        b.admin("POST", "order/complete", r -> {
            Shop.Order o = shop.findOrder(r.qi("order_id"), r.q("order_no"));
            if (o.fulfillStatus != 2) throw new ApiError(409, "只有已发货的订单可以完成");
            shop.complete(o, Store.nowTime().withNano(0));
            return Backend.msg(m("order_id", o.id, "fulfill_status", o.fulfillStatus), "completed");
        });
    }

    static void requireRealname(Req r) throws ApiError {
        if (r.user.realnameStatus != 1) throw new ApiError(40302, "请先完成实名认证后再下单");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String first(Req r, String... names) {
        for (String n : names) if (r.q(n) != null) return r.q(n);
        return null;
    }

    /** ReportReceiver (§2.28): every field trimmed and required except district. {name, mobile, province, city, district, address}. */
    static String[] receiver(Req r) throws ApiError {
        JsonElement e = r.body.get("receiver");
        if (e == null || !e.isJsonObject()) throw new ApiError(400, "请填写收货信息");
        String[] keys = {"name", "mobile", "province", "city", "district", "address"};
        String[] labels = {"收货人", "收货手机号", "省份", "城市", "区县", "详细地址"};
        String[] v = new String[6];
        for (int i = 0; i < 6; i++) {
            v[i] = Shop.trim(str(e.getAsJsonObject(), keys[i]));
            if (i != 4 && Shop.blank(v[i])) throw new ApiError(400, "请填写" + labels[i]);
        }
        if (v[4] == null) v[4] = "";
        return v;
    }

    /** Saves the receiver in the user's address book unless the same address is already there. */
    static int upsertAddress(Store st, long userId, String[] v) {
        boolean hasAny = false;
        for (Store.Address a : st.addresses) {
            if (a.userId != userId) continue;
            hasAny = true;
            if (v[0].equals(a.name) && v[1].equals(a.mobile) && v[2].equals(a.province) && v[3].equals(a.city)
                    && v[4].equals(a.district == null ? "" : a.district) && v[5].equals(a.address)) return a.id;
        }
        Store.Address a = st.newAddress(userId);
        a.name = v[0]; a.mobile = v[1]; a.province = v[2]; a.city = v[3]; a.district = v[4]; a.address = v[5];
        Store.Area p = area(st, v[2], 0, 1), c = p == null ? null : area(st, v[3], p.id(), 2), d = c == null ? null : area(st, v[4], c.id(), 3);
        a.provinceId = p == null ? 0 : p.id();
        a.cityId = c == null ? 0 : c.id();
        a.districtId = d == null ? 0 : d.id();
        a.isDefault = hasAny ? 0 : 1;
        return a.id;
    }

    private static Store.Area area(Store st, String name, int pid, int level) {
        for (Store.Area a : st.areas) if (a.level() == level && a.name().equals(name) && (level == 1 || a.pid() == pid)) return a;
        return null;
    }

    /** The order list filter (#53), also used by the export (#58) with its extra spellings. Newest first. */
    static List<Shop.Order> select(Shop shop, Backend b, Req r, Src p) throws ApiError {
        shop.tick();
        Integer st = Req.toInt(p.get("fulfill_status", "status", "fulfillStatus"));
        User v = Shop.viewed(b, r, p.get("user_id", "wholesale_user_id", "wholesaleUserId", "userId"),
                p.get("invite_code", "wholesale_invite_code", "wholesaleInviteCode", "inviteCode"));
        List<Long> owners = Shop.scope(b.store, v, Shop.truthy(p.get("include_subordinates", "includeSubordinates")));
        LocalDate from = Shop.parseDay(p.get("date_from", "date_range_from", "dateRangeFrom", "dateFrom"), "date_from");
        LocalDate to = Shop.parseDay(p.get("date_to", "date_range_to", "dateRangeTo", "dateTo"), "date_to");
        String no = p.get("order_no", "orderNo"), name = p.get("receiver_name", "receiverName");
        String mobile = p.get("receiver_mobile", "receiverMobile"), goods = p.get("goods_name", "goodsName");
        List<Shop.Order> out = new ArrayList<>();
        for (Shop.Order o : shop.orders) {
            LocalDate day = o.created.toLocalDate();
            if (o.deleted || !owners.contains(o.userId)) continue;
            if (st != null && st >= 0 && o.fulfillStatus != st) continue;
            if (!Shop.contains(o.orderNo, no) || !Shop.contains(o.rName, name) || !Shop.contains(o.rMobile, mobile) || !Shop.contains(o.title, goods)) continue;
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
            out.add(o);
        }
        out.sort(Comparator.comparing((Shop.Order o) -> o.created).thenComparing(o -> o.id).reversed());
        return out;
    }

    /** An order the caller may see (own or a team member's); anything else reads as unknown. */
    static Shop.Order visible(Shop shop, Backend b, Req r, Integer id, String no) throws ApiError {
        shop.tick();
        Shop.Order o = shop.findOrder(id, no);
        if (!Shop.inTeamOf(b.store, r.user, b.store.userById(o.userId))) throw new ApiError(404, "订单不存在");
        return o;
    }

    private static Shop.ExportTask task(Shop shop, Req r, Integer id) throws ApiError {
        if (id == null || id <= 0) throw new ApiError(400, "缺少导出任务 id");
        for (Shop.ExportTask t : shop.exports) if (t.id == id && t.userId == r.user.id) return t;
        return null;
    }

    private static List<Object> traces(Shop.Order o) {
        List<Object> out = new ArrayList<>();
        for (String[] t : o.traces) out.add(m("time", t[0], "status", t[1], "content", t[2]));
        return out;
    }

    /** OrderListItem (§2.9) or, with detail, OrderDetailData (§2.10). */
    static Map<String, Object> json(Shop shop, Req r, Shop.Order o, boolean detail) {
        Map<String, Object> j = m("id", o.id, "order_id", o.id, "order_no", o.orderNo, "order_date", o.created.toLocalDate().format(Shop.DAY),
                "createtime", Shop.fmt(o.created), "fulfill_status", o.fulfillStatus, "fulfill_status_text", Shop.statusText(o.fulfillStatus),
                "wholesale_name", Shop.nick(shop.b.store, o.userId), "goods", shop.snapshot(r, o, o.qty), "qty", o.qty,
                "freight", o.freight, "retail_price", o.retailPrice, "amount_retail", o.amountRetail(),
                "submit_price", o.submitPrice, "amount_submit", o.amountSubmit(),
                "receiver_name", o.rName, "receiver_mobile", o.rMobile, "receiver_address", o.rAddress,
                "express_company", Shop.blank(o.expressCompany) ? null : o.expressCompany,
                "express_no", Shop.blank(o.expressNo) ? null : o.expressNo,
                "cutoff_delete_at", Shop.fmt(o.cutoffDelete));
        Shop.Aftersale a = o.aftersaleId > 0 ? shop.aftersaleById(o.aftersaleId) : null;
        if (!detail) {
            j.put("aftersale_id", a == null ? 0 : a.id);
            j.put("has_aftersale", a != null);
            j.put("can_delete", shop.editable(o) && o.userId == r.user.id && !shop.hasOpenAftersale(o));
            return j;
        }
        j.put("receiver_province", o.rProvince);
        j.put("receiver_city", o.rCity);
        j.put("receiver_district", o.rDistrict);
        j.put("cutoff_order_at", Shop.fmt(o.cutoffOrder));
        j.put("ship_time", Shop.fmt(o.shipTime));
        j.put("logistics", traces(o));
        if (a != null) j.put("aftersale", m("aftersale_id", a.id, "aftersale_no", a.no, "status_text", Shop.asStatusText(a)));
        return j;
    }
}
