// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.Shop.m;

/**
 * Wholesale statistics (#44–#52), all computed from the live orders (seeded and reported) whose
 * order date falls in the requested period. Definitions used throughout:
 * sales = Σ amount_retail; submit = Σ amount_submit; price_diff = Σ (retail − submit) × qty;
 * brand_discount = Σ sku brand discount × qty (brand_discount_qty = Σ qty of those orders);
 * effective / valid = orders without a finished refund, valid amount = their Σ amount_submit.
 */
final class WholesaleApi {
    private WholesaleApi() {}

    /** A resolved period; both ends inclusive. */
    record Period(String rangeType, String date, LocalDate from, LocalDate to, String label) {
        boolean has(LocalDateTime t) {
            LocalDate d = t.toLocalDate();
            return !d.isBefore(from) && !d.isAfter(to);
        }

        Map<String, Object> json() {
            return m("range_type", rangeType, "date", date, "label", label, "start", from.format(Shop.DAY) + " 00:00:00",
                    "end", to.format(Shop.DAY) + " 23:59:59", "month", from.format(DateTimeFormatter.ofPattern("yyyy-MM")));
        }
    }

    /** Order figures of a set of users over a period. */
    static final class Agg {
        int orders, brandQty, validOrders;
        double sales, submit, diff, brand, valid;

        Map<String, Object> block() {
            return m("sales_amount", Shop.money(sales), "amount_submit", Shop.money(submit), "effective_amount", Shop.money(valid),
                    "total_order_count", orders, "brand_discount_qty", brandQty, "price_diff", Shop.money(diff), "brand_discount", Shop.money(brand));
        }
    }

    static void register(Backend b) {
        Shop shop = Shop.of(b);

        b.route("GET", "wholesale/summary", true, r -> {
            User v = viewed(b, r);
            Period p = period(r, false);
            return m("user", brief(r, v), "period", p.json(), "summary", agg(shop, Shop.scope(b.store, v, true), p).block());
        });

        b.route("GET", "wholesale/details", true, r -> {
            User v = viewed(b, r);
            List<User> members = new ArrayList<>(List.of(v));
            members.addAll(v.team(b.store));
            return Shop.page(r, 20, detailRows(shop, members, period(r, false)));
        });

        b.route("GET", "wholesale/productStats", true, r -> {
            User v = viewed(b, r);
            Period p = period(r, false);
            Map<Integer, double[]> byGoods = new LinkedHashMap<>(); // goods → {count, amount, freight}
            for (Shop.Order o : shop.orders) {
                if (o.deleted || o.userId != v.id || !p.has(o.created)) continue;
                double[] x = byGoods.computeIfAbsent(o.goodsId, k -> new double[3]);
                x[0]++;
                x[1] += o.amountRetail();
                x[2] += o.freight;
            }
            List<Map.Entry<Integer, double[]>> rows = new ArrayList<>(byGoods.entrySet());
            rows.sort((x, y) -> Double.compare(y.getValue()[1], x.getValue()[1]));
            List<Object> items = new ArrayList<>();
            for (Map.Entry<Integer, double[]> e : rows) {
                Shop.Goods g = shop.goods.get(e.getKey());
                items.add(m("goods_id", e.getKey(), "title", g == null ? "" : g.title, "cover", shop.cover(r, e.getKey()),
                        "order_count", (int) e.getValue()[0], "amount", Shop.money(e.getValue()[1]), "freight", Shop.money(e.getValue()[2])));
            }
            Map<String, Object> page = Shop.page(r, 20, items);
            page.put("user", brief(r, v));
            page.put("period", p.json());
            return page;
        });

        b.route("GET", "wholesale/teamPerf", true, r -> {
            User v = viewed(b, r);
            Period p = period(r, false);
            List<User> team = v.team(b.store);
            List<Long> ids = new ArrayList<>();
            for (User u : team) ids.add(u.id);
            // the detail rows are the members who placed orders in the period (开单列表)
            List<User> active = new ArrayList<>(team);
            active.removeIf(u -> agg(shop, List.of(u.id), p).orders == 0);
            return m("user", brief(r, v), "period", p.json(), "summary", agg(shop, ids, p).block(),
                    "details", Shop.page(r, 20, detailRows(shop, active, p)));
        });

        b.route("GET", "wholesale/levelOptions", true, r -> {
            List<Object> items = new ArrayList<>();
            for (String code : new String[]{"branch", "big", "mid", "small", "agent"}) items.add(m("code", code, "label", User.levelName(code)));
            return m("items", items);
        });

        b.route("GET", "wholesale/salesTop", true, r -> {
            Period p = period(r, true);
            String level = Shop.trim(r.q("level_code"));
            List<User> pool = new ArrayList<>();
            if (r.qi("user_id") != null || !Shop.blank(r.q("invite_code"))) {
                User v = viewed(b, r);
                pool.add(v);
                pool.addAll(v.team(b.store));
            } else {
                pool.addAll(b.store.users);
            }
            pool.removeIf(u -> !Shop.blank(level) && !level.equals(u.levelCode));
            List<Map<String, Object>> ranked = rank(shop, b, r, pool, p, true);
            int topN = r.qi("top_n") == null || r.qi("top_n") < 1 ? 50 : r.qi("top_n");
            List<Object> podium = new ArrayList<>();
            for (int rank = 1; rank <= 3; rank++) {
                Map<String, Object> hit = null;
                for (Map<String, Object> x : ranked) if ((int) x.get("rank") == rank) { hit = x; break; }
                podium.add(hit == null ? m("rank", rank, "is_vacant", true)
                        : m("rank", rank, "user_id", hit.get("user_id"), "nickname", hit.get("nickname"), "avatar", hit.get("avatar"),
                        "invite_code", hit.get("invite_code"), "sales_amount", hit.get("sales_amount"), "is_vacant", false));
            }
            return m("period", p.json(), "podium", podium, "items", new ArrayList<>(ranked.subList(0, Math.min(topN, ranked.size()))));
        });

        b.route("GET", "wholesale/selfRank", true, r -> {
            User v = viewed(b, r);
            Period p = period(r, false);
            String level = Shop.trim(r.q("level_code"));
            List<User> pool = new ArrayList<>(List.of(v));
            pool.addAll(v.team(b.store));
            pool.removeIf(u -> !Shop.blank(level) && !level.equals(u.levelCode));
            Map<String, Object> page = Shop.page(r, 20, rank(shop, b, r, pool, p, false));
            page.put("user", brief(r, v));
            page.put("period", p.json());
            return page;
        });

        b.route("GET", "wholesale/switchList", true, r -> {
            String kw = Shop.trim(r.q("keyword"));
            List<User> all = new ArrayList<>(List.of(r.user));
            all.addAll(r.user.team(b.store));
            List<Object> items = new ArrayList<>();
            for (User u : all) {
                if (!Shop.blank(kw) && !Shop.contains(u.nickname, kw) && !Shop.contains(u.inviteCode, kw) && !Shop.contains(u.mobile, kw)) continue;
                items.add(m("user_id", (int) u.id, "nickname", u.nickname, "invite_code", u.inviteCode, "avatar", Backend.url(r, u.avatar),
                        "agent_level_name", u.levelName, "is_self", u.id == r.user.id));
            }
            return Shop.page(r, 20, items);
        });

        b.route("GET", "stats/overview", true, r -> {
            String rt = Shop.blank(r.q("range_type")) ? r.q("period") : r.q("range_type");
            Period p = Shop.blank(rt) && Shop.blank(r.q("date")) ? monthPeriod("this_month") : period(r, rt, r.q("date"), null, null, true);
            User me = r.user;
            List<Long> direct = new ArrayList<>();
            for (User u : me.directChildren(b.store)) direct.add(u.id);
            List<Long> team = new ArrayList<>();
            for (User u : me.team(b.store)) team.add(u.id);
            Agg own = agg(shop, List.of(me.id), p), dir = agg(shop, direct, p), big = agg(shop, team, p);
            LocalDate today = Store.nowTime().toLocalDate();
            List<Object> periods = new ArrayList<>();
            for (int back = 2; back >= 0; back--) periods.add(dayPeriod("day", today.minusDays(back)).json());
            periods.add(monthPeriod("this_month").json());
            periods.add(monthPeriod("last_month").json());
            return m("period", p.json(), "periods", periods,
                    "net_profit", Shop.money(own.diff + own.brand - dir.brand),
                    "direct", m("order_count", own.orders, "brand_discount_receivable", Shop.money(own.brand),
                            "sales_amount", Shop.money(own.sales), "price_diff", Shop.money(own.diff)),
                    "team", m("order_count", dir.orders, "brand_discount_payable", Shop.money(dir.brand), "brand_discount", Shop.money(dir.brand),
                            "sales_amount", Shop.money(dir.sales), "price_diff", Shop.money(dir.diff), "amount_submit", Shop.money(dir.submit)),
                    "big_team", m("total_order_count", big.orders, "amount_submit", Shop.money(big.submit),
                            "valid_order_count", big.validOrders, "valid_amount", Shop.money(big.valid)));
        });
    }

    private static User viewed(Backend b, Req r) throws ApiError {
        return Shop.viewed(b, r, r.q("user_id"), r.q("invite_code"));
    }

    static Map<String, Object> brief(Req r, User v) {
        return m("id", (int) v.id, "user_id", (int) v.id, "nickname", v.nickname, "invite_code", v.inviteCode,
                "avatar", Backend.url(r, v.avatar), "agent_level_name", v.levelName, "is_self", v.id == r.user.id);
    }

    static Agg agg(Shop shop, Collection<Long> users, Period p) {
        Agg a = new Agg();
        for (Shop.Order o : shop.orders) {
            if (o.deleted || !users.contains(o.userId) || !p.has(o.created)) continue;
            a.orders++;
            a.sales += o.amountRetail();
            a.submit += o.amountSubmit();
            a.diff += (o.retailPrice - o.submitPrice) * o.qty;
            a.brand += o.brandDiscount * o.qty;
            if (o.brandDiscount > 0) a.brandQty += o.qty;
            if (!shop.refunded(o)) {
                a.validOrders++;
                a.valid += o.amountSubmit();
            }
        }
        return a;
    }

    /** One WholesaleDetailItem per member. */
    private static List<Object> detailRows(Shop shop, List<User> members, Period p) {
        List<Object> rows = new ArrayList<>();
        for (User u : members) {
            Agg a = agg(shop, List.of(u.id), p);
            rows.add(m("level_text", u.levelName, "nickname", u.nickname, "invite_code", u.inviteCode,
                    "order_count", a.orders, "amount_submit", Shop.money(a.submit), "brand_discount", Shop.money(a.brand)));
        }
        return rows;
    }

    /** WholesaleRankItems by sales (then order count), dense 1-based ranks; onlyActive drops users without orders. */
    private static List<Map<String, Object>> rank(Shop shop, Backend b, Req r, List<User> pool, Period p, boolean onlyActive) {
        List<Object[]> rows = new ArrayList<>();
        for (User u : pool) {
            Agg a = agg(shop, List.of(u.id), p);
            if (!onlyActive || a.orders > 0) rows.add(new Object[]{u, a});
        }
        rows.sort((x, y) -> {
            Agg ax = (Agg) x[1], ay = (Agg) y[1];
            int c = Double.compare(Shop.money(ay.sales), Shop.money(ax.sales));
            if (c == 0) c = Integer.compare(ay.orders, ax.orders);
            return c != 0 ? c : Long.compare(((User) x[0]).id, ((User) y[0]).id);
        });
        List<Map<String, Object>> out = new ArrayList<>();
        int rank = 0;
        Agg prev = null;
        for (Object[] row : rows) {
            User u = (User) row[0];
            Agg a = (Agg) row[1];
            if (prev == null || Shop.money(prev.sales) != Shop.money(a.sales) || prev.orders != a.orders) rank++;
            prev = a;
            out.add(m("user_id", (int) u.id, "nickname", u.nickname, "avatar", Backend.url(r, u.avatar), "invite_code", u.inviteCode,
                    "level_badge", u.levelName, "parent_name", Shop.nick(b.store, u.parentId), "order_count", a.orders,
                    "sales_amount", Shop.money(a.sales), "amount_submit", Shop.money(a.submit), "rank", rank));
        }
        return out;
    }

    /** The #44–#50 period: range_type month, else date_from..date_to, else (salesTop) date or today, else this month. */
    private static Period period(Req r, boolean dayDefault) throws ApiError {
        return period(r, r.q("range_type"), r.q("date"), r.q("date_from"), r.q("date_to"), dayDefault);
    }

    private static Period period(Req r, String rt, String date, String dateFrom, String dateTo, boolean dayDefault) throws ApiError {
        rt = Shop.trim(rt);
        if ("this_month".equals(rt) || "last_month".equals(rt)) return monthPeriod(rt);
        LocalDate d = Shop.parseDay(date, "date");
        if (!Shop.blank(rt) && !"custom".equals(rt)) return dayPeriod(rt, d == null ? Store.nowTime().toLocalDate() : d);
        LocalDate from = Shop.parseDay(dateFrom, "date_from"), to = Shop.parseDay(dateTo, "date_to");
        if (from != null || to != null) {
            if (from == null) from = to;
            if (to == null) to = Store.nowTime().toLocalDate().isBefore(from) ? from : Store.nowTime().toLocalDate();
            if (to.isBefore(from)) { LocalDate x = from; from = to; to = x; }
            return new Period("custom", null, from, to, from.format(Shop.DAY) + " 至 " + to.format(Shop.DAY));
        }
        if (d != null || dayDefault) return dayPeriod("day", d == null ? Store.nowTime().toLocalDate() : d);
        return monthPeriod("this_month");
    }

    private static Period monthPeriod(String rt) {
        LocalDate first = Store.nowTime().toLocalDate().withDayOfMonth(1);
        if ("last_month".equals(rt)) first = first.minusMonths(1);
        return new Period(rt, null, first, first.plusMonths(1).minusDays(1), "last_month".equals(rt) ? "上月" : "本月");
    }

    private static Period dayPeriod(String rt, LocalDate d) {
        LocalDate today = Store.nowTime().toLocalDate();
        String label = d.equals(today) ? "今日" : d.equals(today.minusDays(1)) ? "昨日" : d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
        return new Period(rt, d.format(Shop.DAY), d, d, label);
    }
}
