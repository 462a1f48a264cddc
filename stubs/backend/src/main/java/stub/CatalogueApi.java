// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stub.Shop.m;

/** Banners, categories, goods, specials and group-buy events (contract #1, #34–#42). */
final class CatalogueApi {
    private CatalogueApi() {}

    static void register(Backend b) {
        Shop shop = Shop.of(b);
        registerControls(b);

        b.route("GET", "banner/list", false, r -> {
            List<Object> items = new ArrayList<>();
            if (Shop.business(r)) for (Shop.Banner x : shop.banners)
                items.add(m("id", x.id, "title", x.title, "image", shop.img(r, "banner_" + x.id), "link_type", x.linkType, "link_id", x.linkId));
            return m("items", items);
        });

        b.route("GET", "goods/categoryList", true, r -> {
            List<Object> items = new ArrayList<>();
            if (Shop.business(r)) for (Shop.Category c : shop.categories)
                items.add(m("id", c.id, "name", c.name, "icon", shop.img(r, "category_" + c.id)));
            return m("items", items);
        });

        b.route("GET", "goods/list", true, r -> {
            Integer cat = r.qi("category_id");
            String kw = Shop.trim(r.q("keyword"));
            List<Object> items = new ArrayList<>();
            if (Shop.business(r)) for (Shop.Goods g : shop.goods.values()) {
                if (!g.onSale || (cat != null && g.categoryId != cat)) continue;
                if (!Shop.blank(kw) && !Shop.contains(g.title, kw) && !Shop.contains(g.subtitle, kw) && !Shop.contains(g.tags, kw)) continue;
                Map<String, Object> it = card(shop, r, g);
                it.put("category_id", g.categoryId);
                Shop.Special sp = shop.activeSpecialOf(g);
                if (sp != null) it.put("remain_seconds", (int) Shop.secondsUntil(sp.end));
                items.add(it);
            }
            return Shop.page(r, 10, items);
        });

        b.route("GET", "goods/skuList", true, r -> shop.skuList(r, goods(shop, r), null));

        b.route("GET", "goods/detail", true, r -> {
            Shop.Goods g = goods(shop, r);
            List<Object> skus = new ArrayList<>();
            for (Shop.Sku s : g.skus) skus.add(shop.skuJson(r, s, null));
            return m("goods_id", g.id, "title", g.title, "subtitle", g.subtitle, "cover", shop.cover(r, g.id),
                    "images", shop.goodsImages(r, g),
                    "image", List.of(shop.img(r, "goods_" + g.id + "_detail_1"), shop.img(r, "goods_" + g.id + "_detail_2")),
                    "aftersale_images", List.of(shop.img(r, "aftersale_notice")),
                    "tags", g.tags, "content", g.content, "category_id", g.categoryId,
                    "sku", shop.skuJson(r, Shop.representative(g), null), "sku_list", skus);
        });

        b.route("GET", "special/detail", true, r -> {
            Shop.Special sp = special(shop, r);
            return m("id", sp.id, "title", sp.title, "subtitle", sp.subtitle, "cover", shop.img(r, "special_" + sp.id),
                    "start_time", Shop.fmt(sp.start), "end_time", Shop.fmt(sp.end), "server_now", Store.now(),
                    "remain_seconds", (int) Shop.secondsUntil(sp.end));
        });

        b.route("GET", "special/goodsList", true, r -> {
            Shop.Special sp = special(shop, r);
            int remain = (int) Shop.secondsUntil(sp.end);
            List<Object> items = new ArrayList<>();
            sp.rels.forEach((rel, gid) -> {
                Shop.Goods g = shop.goods.get(gid);
                if (g == null || !g.onSale) return;
                Map<String, Object> it = card(shop, r, g);
                it.put("rel_id", rel);
                it.put("remain_seconds", remain);
                items.add(it);
            });
            return Shop.page(r, 10, items);
        });

        b.route("GET", "groupBuy/event", true, r -> {
            Shop.Event e;
            Integer id = r.qi("event_id");
            LocalDate date = Shop.parseDay(r.q("event_date"), "event_date");
            if (id != null) e = shop.eventById(id);
            else if (date != null) e = shop.events.stream().filter(x -> x.date.equals(date)).findFirst().orElse(null);
            else e = current(shop);
            if (e == null) throw new ApiError(404, "暂无限时团购场次");
            List<Shop.Event> sorted = new ArrayList<>(shop.events);
            sorted.sort(Comparator.comparing(x -> x.date));
            int i = sorted.indexOf(e);
            LocalDateTime now = Store.nowTime();
            long remain = now.isBefore(e.start) ? Shop.secondsUntil(e.start) : Shop.secondsUntil(e.end);
            return m("id", e.id, "title", e.title, "event_date", e.date.format(Shop.DAY), "weekday", Shop.weekday(e.date),
                    "start_time", Shop.fmt(e.start), "end_time", Shop.fmt(e.end), "server_now", Store.now(),
                    "remain_seconds", (int) remain,
                    "prev_date", i > 0 ? sorted.get(i - 1).date.format(Shop.DAY) : null,
                    "next_date", i < sorted.size() - 1 ? sorted.get(i + 1).date.format(Shop.DAY) : null);
        });

        b.route("GET", "groupBuy/goodsList", true, r -> {
            Shop.Event e = event(shop, r);
            Integer tab = r.qi("tab_type");
            String kw = Shop.trim(r.q("keyword"));
            List<Object> items = new ArrayList<>();
            for (Shop.EventGoods eg : e.goods) {
                Shop.Goods g = eg.goods;
                if ((tab != null && eg.tabType != tab) || !g.onSale) continue;
                if (!Shop.blank(kw) && !Shop.contains(g.title, kw) && !Shop.contains(g.subtitle, kw) && !Shop.contains(g.tags, kw)) continue;
                Shop.Sku best = null;
                for (Shop.Sku s : g.skus) {
                    Shop.EventSku es = eg.skus.get(s.id);
                    if (es != null && (best == null || (es.stock > 0 && eg.skus.get(best.id).stock <= 0))) best = s;
                }
                items.add(m("rel_id", eg.relId, "goods_id", g.id, "title", g.title, "subtitle", g.subtitle, "slogan", eg.slogan,
                        "cover", shop.cover(r, g.id), "images", shop.goodsImages(r, g), "tags", g.tags,
                        "tab_type", eg.tabType, "tab_label", eg.tabType == 1 ? "新品首发" : "爆款加开",
                        "sku", best == null ? null : shop.skuJson(r, best, eg.skus.get(best.id))));
            }
            return Shop.page(r, 10, items);
        });

        b.route("GET", "groupBuy/skuList", true, r -> {
            Shop.Event e = event(shop, r);
            Integer gid = r.qi("goods_id");
            if (gid == null) throw new ApiError(400, "缺少参数 goods_id");
            Shop.EventGoods eg = e.find(gid);
            if (eg == null || !eg.goods.onSale) throw new ApiError(404, "该场次没有此商品");
            return shop.skuList(r, eg.goods, eg);
        });
    }

    /**
     * Test control: adds ?n= on-sale goods titled ?title=1 … ?title=n (one SKU each) to category ?category_id= (created
     * under the name ?title= if unknown) and, with ?event_id=&tab_type=, to that group-buy event's tab.
     */
    static void registerControls(Backend b) {
        Shop shop = Shop.of(b);
        b.admin("POST", "goods/add", r -> {
            int n = r.qi("n") == null ? 1 : r.qi("n"), cat = r.qi("category_id");
            String title = r.q("title");
            if (shop.categories.stream().noneMatch(c -> c.id == cat)) shop.categories.add(new Shop.Category(cat, title));
            Shop.Event e = r.qi("event_id") == null ? null : shop.eventById(r.qi("event_id"));
            List<Object> ids = new ArrayList<>(), skuIds = new ArrayList<>();
            for (int i = 1; i <= n; i++) {
                int id = shop.goods.keySet().stream().max(Integer::compare).orElse(0) + 1;
                Shop.Goods g = shop.addGoods(id, cat, title + i, "", "", "");
                Shop.Sku s = shop.addSku(g, 10 + i, 8, 0.5, 100, "规格", "1件");
                if (e != null) {
                    Shop.EventGoods eg = new Shop.EventGoods();
                    eg.relId = shop.nextRel++; eg.goods = g; eg.tabType = r.qi("tab_type"); eg.slogan = "";
                    eg.skus.put(s.id, new Shop.EventSku(s.price, s.stock));
                    e.goods.add(eg);
                }
                ids.add(id);
                skuIds.add(s.id);
            }
            return m("goods_ids", ids, "sku_ids", skuIds);
        });
    }

    /** The goods card shared by goods/list and special/goodsList. */
    private static Map<String, Object> card(Shop shop, Req r, Shop.Goods g) {
        return m("goods_id", g.id, "title", g.title, "subtitle", g.subtitle, "cover", shop.cover(r, g.id),
                "images", shop.goodsImages(r, g), "tags", g.tags, "sku", shop.skuJson(r, Shop.representative(g), null));
    }

    private static Shop.Goods goods(Shop shop, Req r) throws ApiError {
        Integer id = r.qi("goods_id");
        if (id == null) throw new ApiError(400, "缺少参数 goods_id");
        Shop.Goods g = Shop.business(r) ? shop.goods.get(id) : null;
        if (g == null || !g.onSale) throw new ApiError(404, "商品不存在或已下架");
        return g;
    }

    private static Shop.Special special(Shop shop, Req r) throws ApiError {
        Integer id = r.qi("special_id");
        Shop.Special sp = id == null ? null : shop.specialById(id);
        if (sp == null || !sp.enabled) throw new ApiError(404, "专场不存在或已停用");
        return sp;
    }

    private static Shop.Event event(Shop shop, Req r) throws ApiError {
        Integer id = r.qi("event_id");
        if (id == null) throw new ApiError(400, "缺少参数 event_id");
        Shop.Event e = shop.eventById(id);
        if (e == null) throw new ApiError(404, "团购场次不存在");
        return e;
    }

    /** The running event, else the next upcoming one, else the latest. */
    private static Shop.Event current(Shop shop) {
        LocalDateTime now = Store.nowTime();
        Shop.Event next = null, latest = null;
        for (Shop.Event e : shop.events) {
            if (!now.isBefore(e.start) && now.isBefore(e.end)) return e;
            if (now.isBefore(e.start) && (next == null || e.start.isBefore(next.start))) next = e;
            if (latest == null || e.end.isAfter(latest.end)) latest = e;
        }
        return next != null ? next : latest;
    }
}
