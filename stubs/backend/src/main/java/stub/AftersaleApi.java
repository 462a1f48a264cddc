// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.Shop.m;

/**
 * After-sales (#60–#67): apply, the upline's confirmation, list/detail/export.
 * Status: 1 待上级确认 / 待平台审核 (tab initiated) → 2 处理中 (processing) → 4 已完成 (done); or 3 已驳回 (done).
 * An after-sale waits for the initiator's upline (#60/#61); without one, the platform (/stub/aftersale/finish) decides.
 */
final class AftersaleApi {
    private AftersaleApi() {}

    static void register(Backend b) {
        Shop shop = Shop.of(b);

        b.route("GET", "order/refundConfirmList", true, r -> {
            boolean confirmed = "confirmed".equals(Shop.trim(r.q("tab")));
            List<Object> items = new ArrayList<>();
            for (Shop.Aftersale a : newestFirst(shop)) {
                if (a.confirmerId != r.user.id) continue;
                boolean pending = a.status == Shop.AS_WAIT_CONFIRM && a.confirmAction == null;
                if (confirmed ? a.confirmAction == null : !pending) continue;
                User ini = b.store.userById(a.initiatorId);
                items.add(m("id", a.id, "aftersale_id", a.id, "aftersale_no", a.no, "order_no", order(shop, a).orderNo,
                        "status", a.status, "status_text", Shop.asStatusText(a), "type", a.type, "type_text", Shop.asTypeText(a.type),
                        "refund_amount", a.refundAmount, "initiator_name", ini == null ? "" : ini.nickname,
                        "initiator_code", ini == null ? "" : ini.inviteCode, "agent_user_id", (int) a.initiatorId,
                        "is_self", a.initiatorId == r.user.id, "can_confirm", pending, "confirm_parent_id", (int) a.confirmerId,
                        "confirm_parent_name", Shop.nick(b.store, a.confirmerId), "createtime", Shop.fmt(a.created),
                        "goods", shop.snapshot(r, order(shop, a), a.qty)));
            }
            Map<String, Object> page = Shop.page(r, 10, items);
            page.put("tab", confirmed ? "confirmed" : "pending");
            return page;
        });

        b.route("POST", "order/refundConfirm", true, r -> {
            Integer id = r.i("id");
            Shop.Aftersale a = id == null ? null : shop.aftersaleById(id);
            if (a == null) throw new ApiError(404, "售后单不存在");
            if (a.confirmerId != r.user.id || a.status != Shop.AS_WAIT_CONFIRM || a.confirmAction != null)
                throw new ApiError(409, "该售后单不在您的待确认列表中");
            String action = Shop.trim(r.s("action")), remark = Shop.trim(r.s("remark"));
            Shop.Progress p;
            if ("approve".equals(action)) {
                a.status = Shop.AS_PROCESSING;
                p = new Shop.Progress("上级已同意", Shop.asStatusText(a),
                        r.user.nickname + "同意了售后申请，等待平台处理" + (Shop.blank(remark) ? "" : "（" + remark + "）"));
            } else if ("reject".equals(action)) {
                if (Shop.blank(remark)) throw new ApiError(400, "请填写驳回原因");
                a.status = Shop.AS_REJECTED;
                a.rejectReason = remark;
                p = new Shop.Progress("上级已驳回", Shop.asStatusText(a), r.user.nickname + "驳回了售后申请");
                p.rejectReason = remark;
            } else {
                throw new ApiError(400, "操作类型应为 approve 或 reject");
            }
            a.confirmAction = action;
            a.progress.add(0, p);
            return Backend.msg(m("id", a.id, "status", a.status, "status_text", Shop.asStatusText(a)),
                    a.status == Shop.AS_REJECTED ? "已驳回该售后申请" : "已同意该售后申请");
        });

        b.route("GET", "order/aftersaleReasonOptions", true, r -> {
            int type = r.qi("type") == null ? 1 : r.qi("type");
            String[][] tree = Shop.REASONS.get(type);
            if (tree == null) throw new ApiError(400, "售后类型无效");
            List<Object> reasons = new ArrayList<>();
            for (int i = 0; i < tree.length; i++) {
                List<Object> details = new ArrayList<>();
                for (int j = 1; j < tree[i].length; j++)
                    details.add(m("label", tree[i][j], "value", tree[i][j], "keyvalue", "t" + type + "_r" + (i + 1) + "_d" + j));
                reasons.add(m("label", tree[i][0], "value", tree[i][0], "keyvalue", "t" + type + "_r" + (i + 1), "details", details));
            }
            return m("type", type, "reasons", reasons);
        });

        b.route("GET", "order/aftersaleContact", true, r -> m("contact_name", "TenYear 售后客服", "contact_mobile", "4008001010"));

        b.route("POST", "order/aftersaleApply", true, r -> {
            Shop.Order o = shop.findOrder(r.i("order_id"), r.s("order_no"));
            if (!Shop.inTeamOf(b.store, r.user, b.store.userById(o.userId))) throw new ApiError(404, "订单不存在");
            int type = r.i("type") == null ? 1 : r.i("type");
            if (type < 1 || type > 5) throw new ApiError(400, "售后类型无效");
            String reason = Shop.trim(r.s("reason")), detail = Shop.trim(r.s("reason_detail"));
            if (Shop.blank(reason)) throw new ApiError(400, "请选择售后原因");
            int qty = r.i("qty") == null ? 1 : r.i("qty");
            if (qty < 1 || qty > o.qty) throw new ApiError(400, "售后数量应在 1～" + o.qty + " 之间");
            for (Shop.Aftersale x : shop.aftersales)
                if (x.orderId == o.id && (x.status == Shop.AS_WAIT_CONFIRM || x.status == Shop.AS_PROCESSING))
                    throw new ApiError(409, "该订单已有进行中的售后（" + x.no + "）");
            Double refund = number(r, "refund_amount");
            if (refund == null) refund = type <= 2 ? Shop.money(o.retailPrice * qty) : 0.0;
            if (refund < 0 || refund > o.amountRetail() + o.freight) throw new ApiError(400, "退款金额不能超过订单金额");
            Shop.Aftersale a = shop.newAftersale(o, r.user, type, Shop.blank(detail) ? reason : reason + " - " + detail,
                    qty, refund, Store.nowTime().withNano(0));
            a.reasonDetail = detail == null ? "" : detail;
            String text = Shop.trim(Shop.body(r, "evidence_text", "evidence"));
            a.evidenceText = text == null ? "" : text;
            JsonElement imgs = r.body.get("evidence_images");
            if (imgs != null && imgs.isJsonArray()) for (JsonElement e : imgs.getAsJsonArray()) a.evidenceImages.add(e.getAsString());
            else a.evidenceImages.addAll(Shop.splitUrls(r.s("evidence_images")));
            a.freightRefund = number(r, "freight_refund");
            return Backend.msg(m("aftersale_id", a.id, "aftersale_no", a.no), "提交成功");
        });

        b.route("GET", "order/aftersaleList", true, r -> {
            OrderApi.Src p = names -> r.q(names[0]);
            User v = Shop.viewed(b, r, r.q("user_id"), r.q("invite_code"));
            boolean sub = Shop.truthy(r.q("include_subordinates"));
            List<Object> items = new ArrayList<>();
            for (Shop.Aftersale a : select(shop, b, r, p, v, sub)) items.add(listItem(shop, r, a));
            Map<String, Object> page = Shop.page(r, 10, items);
            page.put("tab", Shop.blank(r.q("tab")) ? "all" : r.q("tab").trim());
            page.put("include_subordinates", sub);
            page.put("wholesale_user_id", (int) v.id);
            page.put("wholesale_nickname", v.nickname);
            page.put("wholesale_invite_code", v.inviteCode);
            return page;
        });

        b.route("POST", "order/aftersaleExport", true, r -> {
            OrderApi.Src p = names -> Shop.body(r, names);
            List<Shop.Aftersale> list;
            Set<Integer> ids = new HashSet<>();
            JsonElement idsEl = r.body.get("ids");
            if (idsEl != null && idsEl.isJsonArray()) for (JsonElement e : idsEl.getAsJsonArray()) {
                Integer id = e.isJsonPrimitive() ? Req.toInt(e.getAsString()) : null;
                if (id != null) ids.add(id);
            }
            if (!ids.isEmpty()) {
                list = new ArrayList<>();
                for (Shop.Aftersale a : newestFirst(shop)) if (ids.contains(a.id) && visible(shop, b, r, a)) list.add(a);
            } else {
                User v = Shop.viewed(b, r, p.get("user_id"), p.get("invite_code"));
                list = select(shop, b, r, p, v, Shop.truthy(p.get("include_subordinates")));
            }
            List<List<Object>> rows = new ArrayList<>();
            rows.add(Arrays.asList("售后单号", "订单号", "申请时间", "类型", "状态", "原因", "数量", "退款金额", "发起人", "邀请码", "商品", "规格", "驳回原因"));
            for (Shop.Aftersale a : list) {
                Shop.Order o = order(shop, a);
                User ini = b.store.userById(a.initiatorId);
                rows.add(Arrays.asList(a.no, o.orderNo, Shop.fmt(a.created), Shop.asTypeText(a.type), Shop.asStatusText(a), a.reason,
                        a.qty, a.refundAmount, ini == null ? "" : ini.nickname, ini == null ? "" : ini.inviteCode, o.title, o.specName, a.rejectReason));
            }
            Shop.ExportTask t = shop.newExport(r, "aftersale", "售后导出", rows);
            return Backend.msg(shop.exportJson(r, t), "导出成功，共 " + t.total + " 条");
        });

        b.route("GET", "order/aftersaleDetail", true, r -> {
            Integer id = r.qi("aftersale_id") != null ? r.qi("aftersale_id") : r.qi("id");
            String no = Shop.trim(r.q("aftersale_no"));
            Shop.Aftersale a = null;
            for (Shop.Aftersale x : shop.aftersales)
                if ((id != null && id > 0) ? x.id == id : (!Shop.blank(no) && x.no.equalsIgnoreCase(no))) a = x;
            if (a == null || !visible(shop, b, r, a)) throw new ApiError(404, "售后单不存在");
            Shop.Order o = order(shop, a);
            List<Object> progress = new ArrayList<>();
            for (int i = 0; i < a.progress.size(); i++) {
                Shop.Progress p = a.progress.get(i);
                progress.add(m("time", p.time, "title", p.title, "status", p.status, "content", p.content,
                        "reject_reason", Shop.blank(p.rejectReason) ? null : p.rejectReason, "current", i == 0));
            }
            List<String> images = new ArrayList<>();
            for (String u : a.evidenceImages) images.add(Backend.url(r, u));
            User ini = b.store.userById(a.initiatorId);
            return m("aftersale_id", a.id, "aftersale_no", a.no, "order_id", o.id, "order_no", o.orderNo,
                    "status", a.status, "status_text", Shop.asStatusText(a), "type", a.type, "type_text", Shop.asTypeText(a.type),
                    "reason", a.reason, "qty", a.qty, "refund_amount", a.refundAmount, "freight_refund", a.freightRefund,
                    "initiator_display", display(ini), "evidence_text", a.evidenceText, "evidence_images", images,
                    "createtime", Shop.fmt(a.created), "goods", shop.snapshot(r, o, a.qty), "progress", progress);
        });

        // test control: the platform finishes an after-sale that is being processed (or awaits the platform)
        b.admin("POST", "aftersale/finish", r -> {
            Shop.Aftersale a = r.qi("aftersale_id") == null ? null : shop.aftersaleById(r.qi("aftersale_id"));
            if (a == null) throw new ApiError(404, "售后单不存在");
            if (a.status != Shop.AS_PROCESSING && !(a.status == Shop.AS_WAIT_CONFIRM && a.confirmerId == 0))
                throw new ApiError(409, "只有处理中（或待平台审核）的售后单可以完成");
            a.status = Shop.AS_DONE;
            a.progress.add(0, new Shop.Progress(a.type <= 2 ? "退款完成" : "处理完成", Shop.asStatusText(a),
                    a.type <= 2 ? "退款 " + a.refundAmount + " 元已原路退回" : "平台已处理完成"));
            return Backend.msg(m("aftersale_id", a.id, "status", a.status), "finished");
        });
    }

    private static List<Shop.Aftersale> newestFirst(Shop shop) {
        List<Shop.Aftersale> out = new ArrayList<>(shop.aftersales);
        out.sort((x, y) -> x.created.equals(y.created) ? y.id - x.id : y.created.compareTo(x.created));
        return out;
    }

    /** The after-sale's order (kept even when the order was deleted afterwards). */
    private static Shop.Order order(Shop shop, Shop.Aftersale a) {
        for (Shop.Order o : shop.orders) if (o.id == a.orderId) return o;
        throw new IllegalStateException("after-sale without order " + a.orderId);
    }

    /** The initiator, the confirmer, or anyone whose team holds the order's owner. */
    private static boolean visible(Shop shop, Backend b, Req r, Shop.Aftersale a) {
        return a.initiatorId == r.user.id || a.confirmerId == r.user.id
                || Shop.inTeamOf(b.store, r.user, b.store.userById(a.agentUserId));
    }

    /** The #65 filter (also #66): scope by owner or initiator, tab, status, type, numbers, goods title, created date. */
    private static List<Shop.Aftersale> select(Shop shop, Backend b, Req r, OrderApi.Src p, User v, boolean sub) throws ApiError {
        List<Long> owners = Shop.scope(b.store, v, sub);
        String tab = Shop.trim(p.get("tab"));
        Integer status = Req.toInt(p.get("status")), type = Req.toInt(p.get("type"));
        String asNo = p.get("aftersale_no"), orderNo = p.get("order_no"), goods = p.get("goods_name");
        LocalDate from = Shop.parseDay(p.get("date_from"), "date_from"), to = Shop.parseDay(p.get("date_to"), "date_to");
        List<Shop.Aftersale> out = new ArrayList<>();
        for (Shop.Aftersale a : newestFirst(shop)) {
            Shop.Order o = order(shop, a);
            LocalDate day = a.created.toLocalDate();
            if (!owners.contains(a.agentUserId) && !owners.contains(a.initiatorId)) continue;
            if (!inTab(tab, a.status)) continue;
            if ((status != null && a.status != status) || (type != null && a.type != type)) continue;
            if (!Shop.contains(a.no, asNo) || !Shop.contains(o.orderNo, orderNo) || !Shop.contains(o.title, goods)) continue;
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
            out.add(a);
        }
        return out;
    }

    private static boolean inTab(String tab, int status) {
        if (tab == null) return true;
        return switch (tab) {
            case "initiated" -> status == Shop.AS_WAIT_CONFIRM;
            case "processing" -> status == Shop.AS_PROCESSING;
            case "done" -> status == Shop.AS_REJECTED || status == Shop.AS_DONE;
            default -> true;
        };
    }

    private static String display(User u) {
        return u == null ? "" : u.nickname + "（" + u.inviteCode + "）";
    }

    private static Map<String, Object> listItem(Shop shop, Req r, Shop.Aftersale a) {
        Shop.Order o = order(shop, a);
        User ini = shop.b.store.userById(a.initiatorId);
        return m("id", a.id, "aftersale_id", a.id, "aftersale_no", a.no, "order_no", o.orderNo, "status", a.status,
                "status_text", Shop.asStatusText(a), "createtime", Shop.fmt(a.created), "type", a.type,
                "type_text", Shop.asTypeText(a.type), "qty", a.qty, "refund_amount", a.refundAmount,
                "reject_reason", Shop.blank(a.rejectReason) ? null : a.rejectReason,
                "initiator_name", ini == null ? "" : ini.nickname, "initiator_code", ini == null ? "" : ini.inviteCode,
                "initiator_display", display(ini), "goods", shop.snapshot(r, o, a.qty));
    }

    private static Double number(Req r, String key) throws ApiError {
        String s = r.s(key);
        if (Shop.blank(s)) return null;
        try {
            return Shop.money(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " 应为数字");
        }
    }
}
