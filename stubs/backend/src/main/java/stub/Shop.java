// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The shop's in-memory state (catalogue, group-buy events, orders, after-sales, export tasks) and
 * the helpers the shop modules share. One Shop per Backend; all access happens under the store lock.
 */
final class Shop {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Everything belongs to this one business; any other business_id finds nothing. */
    static final int BUSINESS_ID = 1;
    /** Weak both ways: the routes' handlers keep a Backend's Shop alive, and nothing here keeps a Backend alive. */
    private static final Map<Backend, WeakReference<Shop>> SHOPS = new WeakHashMap<>();

    static synchronized Shop of(Backend b) {
        WeakReference<Shop> ref = SHOPS.get(b);
        Shop s = ref == null ? null : ref.get();
        if (s == null) SHOPS.put(b, new WeakReference<>(s = new Shop(b)));
        return s;
    }

    // ---------------------------------------------------------------- catalogue records

    static final class Category {
        int id; String name;
        Category(int id, String name) { this.id = id; this.name = name; }
    }

    static final class Sku {
        int id; Goods goods; String specName;
        Map<String, String> attrs = new LinkedHashMap<>();
        double price, submitPrice, brandDiscount; int stock;
    }

    static final class Goods {
        int id, categoryId, selectQty = 1; String title, subtitle, tags, content, selectLabel = "请选择规格";
        boolean onSale = true;
        Map<String, List<String>> axes = new LinkedHashMap<>();
        List<Sku> skus = new ArrayList<>();
    }

    static final class Special {
        int id; String title, subtitle; LocalDateTime start, end; boolean enabled = true;
        Map<Integer, Integer> rels = new LinkedHashMap<>(); // rel_id → goods_id, in display order
    }

    /** Group-buy price and stock of one SKU within an event. */
    static final class EventSku {
        double price; int stock;
        EventSku(double price, int stock) { this.price = price; this.stock = stock; }
    }

    static final class EventGoods {
        int relId, tabType; Goods goods; String slogan;
        Map<Integer, EventSku> skus = new LinkedHashMap<>(); // sku_id → event price/stock
    }

    static final class Event {
        int id; String title; LocalDate date; LocalDateTime start, end;
        List<EventGoods> goods = new ArrayList<>();
        EventGoods find(int goodsId) {
            for (EventGoods g : goods) if (g.goods.id == goodsId) return g;
            return null;
        }
    }

    static final class Banner {
        int id, linkType, linkId; String title;
        Banner(int id, String title, int linkType, int linkId) { this.id = id; this.title = title; this.linkType = linkType; this.linkId = linkId; }
    }

    // ---------------------------------------------------------------- order-side records

    static final class Order {
        int id, eventId, specialId, goodsId, skuId, qty, fulfillStatus, aftersaleId;
        long userId;
        String orderNo, source, title, specName, tags, remark = "";
        double retailPrice, submitPrice, brandDiscount, freight;
        String rName, rMobile, rProvince, rCity, rDistrict = "", rAddress;
        LocalDateTime created, cutoffOrder, cutoffDelete, shipTime;
        String expressCompany = "", expressNo = "";
        List<String[]> traces = new ArrayList<>(); // {time, status, content}, newest first
        boolean deleted;
        double amountRetail() { return money(retailPrice * qty); }
        double amountSubmit() { return money(submitPrice * qty); }
    }

    static final class Progress {
        String time, title, status, content, rejectReason;
        Progress(String title, String status, String content) { this.time = Store.now(); this.title = title; this.status = status; this.content = content; }
    }

    static final class Aftersale {
        int id, orderId, type, qty, status;
        long agentUserId, initiatorId, confirmerId;
        String no, reason, reasonDetail = "", evidenceText = "", rejectReason = "", confirmAction;
        double refundAmount; Double freightRefund;
        List<String> evidenceImages = new ArrayList<>();
        LocalDateTime created;
        List<Progress> progress = new ArrayList<>(); // newest first
    }

    static final class ExportTask {
        int id, total, status = 2; long userId;
        String type, no, title, fileName, path; byte[] bytes; LocalDateTime created;
    }

    static final int AS_WAIT_CONFIRM = 1, AS_PROCESSING = 2, AS_REJECTED = 3, AS_DONE = 4;

    // ---------------------------------------------------------------- state

    final Backend b;
    final List<Category> categories = new ArrayList<>();
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    final Map<Integer, Sku> skus = new LinkedHashMap<>();
    final List<Special> specials = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Aftersale> aftersales = new ArrayList<>();
    final List<ExportTask> exports = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    int nextSku = 101, nextRel = 1, nextOrder = 1, nextAftersale = 1, nextExport = 1;

    private Shop(Backend b) {
        this.b = b;
        seedCatalogue();
        seedOrders();
    }

    // ---------------------------------------------------------------- shared helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static double money(double v) { return Math.round(v * 100) / 100.0; }

    static boolean blank(String s) { return s == null || s.isBlank(); }

    static String trim(String s) { return s == null ? null : s.trim(); }

    static boolean contains(String hay, String needle) {
        return blank(needle) || (hay != null && hay.toLowerCase().contains(needle.trim().toLowerCase()));
    }

    /** Page<X> (§2.1): 1-based page echoed, total = item count. */
    static Map<String, Object> page(Req r, int defSize, List<?> all) {
        int page = r.page(), size = r.pageSize(defSize);
        int from = (int) Math.min((long) (page - 1) * size, all.size()), to = Math.min(from + size, all.size());
        return m("page", page, "page_size", size, "total", all.size(), "items", new ArrayList<>(all.subList(from, to)));
    }

    static LocalDate parseDay(String s, String what) throws ApiError {
        if (blank(s)) return null;
        try {
            return LocalDate.parse(s.trim().length() > 10 ? s.trim().substring(0, 10) : s.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, what + "格式应为 yyyy-MM-dd");
        }
    }

    static String fmt(LocalDateTime t) { return t == null ? null : Store.fmt(t); }

    static String weekday(LocalDate d) {
        return "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
    }

    static long secondsUntil(LocalDateTime t) {
        return Math.max(0, java.time.Duration.between(Store.nowTime(), t).getSeconds());
    }

    /** true when business_id is absent or names this shop's business. */
    static boolean business(Req r) {
        Integer biz = r.qi("business_id");
        return biz == null || biz == BUSINESS_ID;
    }

    /** Absolute URL of a generated placeholder image (a tiny PNG served by the stand-in itself). */
    String img(Req r, String key) {
        byte[] png = images.computeIfAbsent(key, Shop::png);
        return b.serveFile(r, "img/" + key + ".png", png, "image/png");
    }

    String cover(Req r, int goodsId) { return img(r, "goods_" + goodsId); }

    /** The viewed user (user_id, else invite_code, else the caller); must be the caller or in the caller's team. */
    static User viewed(Backend b, Req r, String userId, String inviteCode) throws ApiError {
        Integer uid = Req.toInt(userId);
        User v;
        if (uid != null && uid > 0) v = b.store.userById(uid);
        else if (!blank(inviteCode)) v = byInviteCode(b.store, inviteCode);
        else return r.user;
        if (v == null) throw new ApiError(404, "批发商不存在");
        if (!inTeamOf(b.store, r.user, v)) throw new ApiError(403, "无权查看该批发商");
        return v;
    }

    static User byInviteCode(Store s, String code) {
        for (User u : s.users) if (u.inviteCode != null && u.inviteCode.equalsIgnoreCase(code.trim())) return u;
        return null;
    }

    /** true when who is boss or one of boss's descendants. */
    static boolean inTeamOf(Store s, User boss, User who) {
        if (who == null || boss == null) return false;
        if (who.id == boss.id) return true;
        for (User u : boss.team(s)) if (u.id == who.id) return true;
        return false;
    }

    /** The viewed user plus (optionally) every descendant. */
    static List<Long> scope(Store s, User v, boolean withTeam) {
        List<Long> ids = new ArrayList<>(List.of(v.id));
        if (withTeam) for (User u : v.team(s)) ids.add(u.id);
        return ids;
    }

    static boolean truthy(String s) {
        return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
    }

    /** Looks up the first non-null body value among several spellings. */
    static String body(Req r, String... keys) {
        for (String k : keys) if (r.s(k) != null) return r.s(k);
        return null;
    }

    static String nick(Store s, long userId) {
        User u = s.userById(userId);
        return u == null ? "" : u.nickname;
    }

    // ---------------------------------------------------------------- goods and SKU wire objects

    Map<String, Object> skuJson(Req r, Sku s, EventSku ev) {
        double price = ev == null ? s.price : ev.price;
        int stock = ev == null ? s.stock : ev.stock;
        return m("sku_id", s.id, "spec_name", s.specName, "image", cover(r, s.goods.id),
                "group_buy_price", price, "submit_price", s.submitPrice, "price_diff", money(price - s.submitPrice),
                "brand_discount", s.brandDiscount, "stock", stock, "stock_text", stock <= 0 ? "库存不足" : "库存" + stock + "件",
                "spec_attrs", s.attrs);
    }

    /** The card SKU: the cheapest one in stock, else the cheapest. */
    static Sku representative(Goods g) {
        Sku best = null;
        for (Sku s : g.skus) {
            if (best == null || (s.stock > 0 && best.stock <= 0) || ((s.stock > 0) == (best.stock > 0) && s.price < best.price)) best = s;
        }
        return best;
    }

    List<String> goodsImages(Req r, Goods g) {
        return List.of(cover(r, g.id), img(r, "goods_" + g.id + "_2"));
    }

    /** GoodsSkuListData (#36, #42). ev is null for ordinary goods. */
    Map<String, Object> skuList(Req r, Goods g, EventGoods ev) {
        List<Object> axes = new ArrayList<>(), items = new ArrayList<>();
        g.axes.forEach((name, values) -> axes.add(m("name", name, "values", values)));
        for (Sku s : g.skus) {
            if (ev != null && !ev.skus.containsKey(s.id)) continue;
            items.add(skuJson(r, s, ev == null ? null : ev.skus.get(s.id)));
        }
        return m("goods_id", g.id, "title", g.title, "spec_mode", g.skus.size() > 1 ? 2 : 1,
                "select_qty", g.selectQty, "select_label", g.selectLabel,
                "need_select_before_report", g.skus.size() > 1, "enter_report_without_sku", false,
                "spec_axes", axes, "items", items);
    }

    /** The running special that lists the goods, if any (for a goods card's countdown). */
    Special activeSpecialOf(Goods g) {
        LocalDateTime now = Store.nowTime();
        for (Special s : specials)
            if (s.enabled && !now.isBefore(s.start) && now.isBefore(s.end) && s.rels.containsValue(g.id)) return s;
        return null;
    }

    Event eventById(int id) {
        for (Event e : events) if (e.id == id) return e;
        return null;
    }

    Special specialById(int id) {
        for (Special s : specials) if (s.id == id) return s;
        return null;
    }

    // ---------------------------------------------------------------- orders

    static String statusText(int st) {
        return switch (st) {
            case 0 -> "待截单";
            case 1 -> "待发货";
            case 2 -> "已发货";
            case 3 -> "已完成";
            default -> "未知";
        };
    }

    /** Time-based cut-off: an order still awaiting cut-off moves to "awaiting shipment" once its cut-off passes. */
    void tick() {
        LocalDateTime now = Store.nowTime();
        for (Order o : orders) if (o.fulfillStatus == 0 && !now.isBefore(o.cutoffDelete)) o.fulfillStatus = 1;
    }

    boolean editable(Order o) {
        return !o.deleted && o.fulfillStatus == 0 && Store.nowTime().isBefore(o.cutoffDelete);
    }

    boolean hasOpenAftersale(Order o) {
        Aftersale a = o.aftersaleId > 0 ? aftersaleById(o.aftersaleId) : null;
        return a != null && (a.status == AS_WAIT_CONFIRM || a.status == AS_PROCESSING);
    }

    /** Refuses to remove an order while one of its after-sales is still open. */
    void requireNoOpenAftersale(Order o) throws ApiError {
        if (hasOpenAftersale(o)) throw new ApiError(409, "该订单有进行中的售后（" + aftersaleById(o.aftersaleId).no + "），暂不能删除或修改");
    }

    Order orderById(int id) {
        for (Order o : orders) if (o.id == id && !o.deleted) return o;
        return null;
    }

    Order orderByNo(String no) {
        for (Order o : orders) if (!o.deleted && o.orderNo.equalsIgnoreCase(no.trim())) return o;
        return null;
    }

    /** Finds an order by id (wins, when > 0) or number. */
    Order findOrder(Integer id, String no) throws ApiError {
        Order o = id != null && id > 0 ? orderById(id) : (!blank(no) ? orderByNo(no) : null);
        if (o == null) throw new ApiError(404, "订单不存在");
        return o;
    }

    /** The stock an order draws from: the event SKU for group-buy orders, else the goods SKU. */
    void giveBackStock(Order o) {
        Event e = o.eventId > 0 ? eventById(o.eventId) : null;
        EventGoods eg = e == null ? null : e.find(o.goodsId);
        if (eg != null && eg.skus.containsKey(o.skuId)) eg.skus.get(o.skuId).stock += o.qty;
        else if (skus.containsKey(o.skuId)) skus.get(o.skuId).stock += o.qty;
    }

    /** Creates an order (one goods line). Stock is handled by the caller. */
    Order newOrder(long userId, Sku s, int qty, double retail, LocalDateTime created, LocalDateTime cutoff, String[] recv) {
        Order o = new Order();
        o.id = nextOrder++;
        o.orderNo = "TY" + created.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%05d", o.id);
        o.userId = userId;
        o.source = "normal";
        o.goodsId = s.goods.id;
        o.skuId = s.id;
        o.title = s.goods.title;
        o.specName = s.specName;
        o.tags = s.goods.tags;
        o.qty = qty;
        o.retailPrice = retail;
        o.submitPrice = s.submitPrice;
        o.brandDiscount = s.brandDiscount;
        o.created = created;
        o.cutoffOrder = cutoff;
        o.cutoffDelete = cutoff;
        o.rName = recv[0]; o.rMobile = recv[1]; o.rProvince = recv[2]; o.rCity = recv[3];
        o.rDistrict = recv[4] == null ? "" : recv[4]; o.rAddress = recv[5];
        orders.add(o);
        return o;
    }

    /** Ordinary orders are cut off at the end of the day they were placed. */
    static LocalDateTime dayCutoff(LocalDateTime created) {
        return created.toLocalDate().atTime(LocalTime.of(23, 59, 59));
    }

    void ship(Order o, String company, String expressNo, LocalDateTime at) {
        o.fulfillStatus = 2;
        o.shipTime = at;
        o.expressCompany = company;
        o.expressNo = expressNo;
        LocalDateTime now = Store.nowTime().withNano(0), pickup = at.plusMinutes(40).isBefore(now) ? at.plusMinutes(40) : now;
        o.traces.add(0, new String[]{fmt(at), "已发货", "商家已发货，" + company + " 运单号 " + expressNo});
        o.traces.add(0, new String[]{fmt(pickup), "已揽收", "【" + o.rCity + "】快递员已揽收，准备发往转运中心"});
        if (at.plusHours(6).isBefore(now))
            o.traces.add(0, new String[]{fmt(at.plusHours(6)), "运输中", "快件已到达【" + o.rProvince + "转运中心】，正发往" + o.rDistrict + "网点"});
    }

    void complete(Order o, LocalDateTime at) {
        o.fulfillStatus = 3;
        o.traces.add(0, new String[]{fmt(at), "已签收", "快件已由【" + o.rName + "】签收，感谢使用"});
    }

    Map<String, Object> snapshot(Req r, Order o, int qty) {
        return m("goods_id", o.goodsId, "sku_id", o.skuId, "qty", qty, "title", o.title,
                "cover", cover(r, o.goodsId), "spec_name", o.specName, "tags", o.tags);
    }

    /** true when the order has a finished refund (so it no longer counts as effective). */
    boolean refunded(Order o) {
        Aftersale a = o.aftersaleId > 0 ? aftersaleById(o.aftersaleId) : null;
        return a != null && a.status == AS_DONE && (a.type == 1 || a.type == 2);
    }

    Aftersale aftersaleById(int id) {
        for (Aftersale a : aftersales) if (a.id == id) return a;
        return null;
    }

    /** Status 1 waits for the initiator's upline, or for the platform when there is none. */
    static String asStatusText(Aftersale a) {
        return switch (a.status) {
            case AS_WAIT_CONFIRM -> a.confirmerId > 0 ? "待上级确认" : "待平台审核";
            case AS_PROCESSING -> "处理中";
            case AS_REJECTED -> "已驳回";
            case AS_DONE -> "已完成";
            default -> "未知";
        };
    }

    static String asTypeText(int type) {
        return switch (type) {
            case 1 -> "仅退款";
            case 2 -> "退货退款";
            case 3 -> "补发";
            case 4 -> "补偿";
            case 5 -> "维修换货";
            default -> "其他";
        };
    }

    /** Opens an after-sale on an order; it first waits for the initiator's upline (or the platform, for the top of the tree). */
    Aftersale newAftersale(Order o, User initiator, int type, String reason, int qty, double refund, LocalDateTime at) {
        Aftersale a = new Aftersale();
        a.id = nextAftersale++;
        a.no = "AS" + at.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%05d", a.id);
        a.orderId = o.id;
        a.agentUserId = o.userId;
        a.initiatorId = initiator.id;
        a.confirmerId = initiator.parentId;
        a.type = type;
        a.reason = reason;
        a.qty = qty;
        a.refundAmount = refund;
        a.created = at;
        a.status = AS_WAIT_CONFIRM;
        Progress p = new Progress("提交申请", asStatusText(a),
                initiator.nickname + "发起" + asTypeText(type) + "，原因：" + reason);
        p.time = fmt(at);
        a.progress.add(p);
        aftersales.add(a);
        o.aftersaleId = a.id;
        return a;
    }

    // ---------------------------------------------------------------- export files

    static String csvCell(Object v) {
        String s = v == null ? "" : String.valueOf(v);
        return s.contains(",") || s.contains("\"") || s.contains("\n") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    /** A UTF-8 CSV with a BOM (so spreadsheet programs read the Chinese text). */
    static byte[] csv(List<List<Object>> rows) {
        StringBuilder sb = new StringBuilder("\uFEFF");
        for (List<Object> row : rows) {
            for (int i = 0; i < row.size(); i++) sb.append(i == 0 ? "" : ",").append(csvCell(row.get(i)));
            sb.append("\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    ExportTask newExport(Req r, String type, String title, List<List<Object>> rows) {
        ExportTask t = new ExportTask();
        t.id = nextExport++;
        t.userId = r.user.id;
        t.type = type;
        t.created = Store.nowTime();
        String stamp = t.created.format(COMPACT);
        t.no = "EX" + stamp + t.id;
        t.title = title + " " + t.created.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        t.total = rows.size() - 1;
        t.fileName = title + "_" + stamp + ".csv";
        t.path = "exports/" + type + "_" + stamp + "_" + t.id + ".csv";
        t.bytes = csv(rows);
        exports.add(t);
        return t;
    }

    String exportUrl(Req r, ExportTask t) {
        return b.serveFile(r, t.path, t.bytes, "text/csv; charset=utf-8");
    }

    Map<String, Object> exportJson(Req r, ExportTask t) {
        return m("id", t.id, "task_type", t.type, "export_type", t.type, "export_no", t.no, "task_name", t.title,
                "title", t.title, "total", t.total, "file_name", t.fileName, "file_label", "CSV · " + t.total + " 条",
                "file_path", "/files/" + t.path, "file_url", exportUrl(r, t), "status", t.status,
                "status_text", t.status == 2 ? "已完成" : "生成中", "createtime", fmt(t.created));
    }

    // ---------------------------------------------------------------- placeholder PNGs

    /** A 96×96 PNG in a colour derived from the key, with a lighter square in the middle. */
    static byte[] png(String key) {
        int w = 96, h = 96, hash = key.hashCode();
        int r0 = 80 + (hash & 0x7f), g0 = 80 + ((hash >> 8) & 0x7f), b0 = 80 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                boolean inner = x >= 28 && x < 68 && y >= 28 && y < 68;
                raw[p++] = (byte) (inner ? (r0 + 255) / 2 : r0);
                raw[p++] = (byte) (inner ? (g0 + 255) / 2 : g0);
                raw[p++] = (byte) (inner ? (b0 + 255) / 2 : b0);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
    }

    // ---------------------------------------------------------------- seed data

    Goods addGoods(int id, int cat, String title, String subtitle, String tags, String content) {
        Goods g = new Goods();
        g.id = id; g.categoryId = cat; g.title = title; g.subtitle = subtitle; g.tags = tags; g.content = content;
        goods.put(id, g);
        return g;
    }

    /** Adds a SKU; attrs alternate axis name and value, and each value joins its axis. */
    Sku addSku(Goods g, double price, double submit, double brand, int stock, String... attrs) {
        Sku s = new Sku();
        s.id = nextSku++; s.goods = g; s.price = price; s.submitPrice = submit; s.brandDiscount = brand; s.stock = stock;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < attrs.length; i += 2) {
            s.attrs.put(attrs[i], attrs[i + 1]);
            names.add(attrs[i + 1]);
            List<String> values = g.axes.computeIfAbsent(attrs[i], k -> new ArrayList<>());
            if (!values.contains(attrs[i + 1])) values.add(attrs[i + 1]);
        }
        s.specName = String.join(" / ", names);
        g.skus.add(s);
        skus.put(s.id, s);
        return s;
    }

    private void seedCatalogue() {
        categories.addAll(List.of(new Category(1, "生鲜水果"), new Category(2, "粮油副食"),
                new Category(3, "日用百货"), new Category(4, "美妆个护")));
        Goods g;
        g = addGoods(1, 1, "赣南脐橙", "果园现摘 甜度13°+", "新品,产地直发", "<p>赣南脐橙，果园现摘现发，单果约200g。</p>");
        addSku(g, 39.9, 32.0, 1.5, 200, "规格", "5斤装");       // 101
        addSku(g, 69.9, 56.0, 2.5, 120, "规格", "10斤装");      // 102
        g = addGoods(2, 1, "阳光玫瑰葡萄", "晶莹剔透 无籽脆甜", "爆款,冷链", "<p>云南产阳光玫瑰，冷链直达。</p>");
        addSku(g, 49.9, 40.0, 2.0, 80, "规格", "2斤", "等级", "精品");   // 103
        addSku(g, 59.9, 48.0, 2.0, 60, "规格", "2斤", "等级", "特级");   // 104
        addSku(g, 89.9, 72.0, 3.0, 40, "规格", "4斤", "等级", "精品");   // 105
        addSku(g, 109.9, 88.0, 3.5, 0, "规格", "4斤", "等级", "特级");   // 106 out of stock
        g = addGoods(3, 2, "五常稻花香大米", "当季新米 软糯香甜", "新品,包邮", "<p>五常核心产区稻花香2号。</p>");
        addSku(g, 59.0, 47.0, 2.0, 300, "规格", "5kg");         // 107
        addSku(g, 109.0, 87.0, 4.0, 150, "规格", "10kg");       // 108
        g = addGoods(4, 2, "古法压榨花生油", "一级压榨 浓香型", "家庭装", "<p>古法压榨，浓香型花生油。</p>");
        addSku(g, 89.0, 71.0, 3.0, 90, "规格", "5L");           // 109
        g = addGoods(5, 3, "原木抽纸", "3层加厚 整箱装", "爆款,囤货", "<p>原生木浆，3层加厚。</p>");
        addSku(g, 29.9, 23.0, 1.0, 500, "规格", "24包");        // 110
        addSku(g, 42.9, 33.0, 1.5, 300, "规格", "36包");        // 111
        g = addGoods(6, 3, "浓缩洗衣液", "持久留香 低泡易漂", "家庭装", "<p>浓缩配方，持久留香。</p>");
        addSku(g, 35.9, 28.0, 1.2, 100, "香型", "薰衣草", "规格", "2kg"); // 112
        addSku(g, 45.9, 36.0, 1.5, 80, "香型", "薰衣草", "规格", "3kg");  // 113
        addSku(g, 35.9, 28.0, 1.2, 100, "香型", "柠檬", "规格", "2kg");   // 114
        addSku(g, 45.9, 36.0, 1.5, 5, "香型", "柠檬", "规格", "3kg");     // 115
        g = addGoods(7, 4, "玻尿酸补水面膜", "深层补水 10片/盒", "新品", "<p>玻尿酸精华，10片装。</p>");
        g.selectQty = 2;
        g.selectLabel = "2盒起报，数量需为2的倍数";
        addSku(g, 39.0, 30.0, 1.0, 200, "规格", "10片/盒");     // 116
        g = addGoods(8, 4, "氨基酸洗发水", "温和控油 无硅油", "爆款", "<p>氨基酸表活，温和洁净。</p>");
        addSku(g, 49.0, 38.0, 1.5, 150, "规格", "500ml");       // 117
        addSku(g, 79.0, 61.0, 2.5, 90, "规格", "1000ml");       // 118
        g = addGoods(9, 1, "往季砂糖橘", "已下架", "下架", "<p>已下架商品。</p>");
        g.onSale = false;
        addSku(g, 19.9, 15.0, 0.5, 10, "规格", "3斤装");        // 119

        LocalDateTime now = Store.nowTime();
        Special sp = new Special();
        sp.id = 1; sp.title = "年货节专场"; sp.subtitle = "粮油百货 一站囤齐";
        sp.start = now.minusDays(2).withNano(0); sp.end = now.plusDays(5).withNano(0);
        for (int gid : new int[]{3, 4, 5, 6}) sp.rels.put(nextRel++, gid);
        specials.add(sp);
        sp = new Special();
        sp.id = 2; sp.title = "鲜果季专场"; sp.subtitle = "当季鲜果 产地直发";
        sp.start = now.minusDays(1).withNano(0); sp.end = now.plusDays(2).withNano(0);
        for (int gid : new int[]{1, 2, 9}) sp.rels.put(nextRel++, gid);
        specials.add(sp);
        sp = new Special();
        sp.id = 3; sp.title = "已停用专场"; sp.subtitle = "停用"; sp.enabled = false;
        sp.start = now.minusDays(10).withNano(0); sp.end = now.plusDays(10).withNano(0);
        sp.rels.put(nextRel++, 8);
        specials.add(sp);

        LocalDate today = now.toLocalDate();
        addEvent(1, today.minusDays(1), new int[][]{{1, 1}, {5, 2}});
        addEvent(2, today, new int[][]{{1, 1}, {2, 1}, {7, 1}, {5, 2}, {8, 2}, {6, 2}});
        addEvent(3, today.plusDays(1), new int[][]{{3, 1}, {2, 2}});

        banners.add(new Banner(1, "年货节专场 粮油百货一站囤齐", 2, 1));
        banners.add(new Banner(2, "阳光玫瑰葡萄 冷链直达", 1, 2));
        banners.add(new Banner(3, "鲜果季专场", 2, 2));
    }

    /** A day-long group-buy event; each pair is {goods id, tab_type}. Event prices are about 10% below list. */
    private void addEvent(int id, LocalDate date, int[][] lines) {
        Event e = new Event();
        e.id = id; e.date = date; e.title = date.getMonthValue() + "月" + date.getDayOfMonth() + "日限时团购";
        e.start = date.atStartOfDay(); e.end = date.atTime(23, 59, 59);
        for (int[] line : lines) {
            EventGoods eg = new EventGoods();
            eg.relId = nextRel++; eg.goods = goods.get(line[0]); eg.tabType = line[1];
            eg.slogan = line[1] == 1 ? "新品尝鲜价，限时抢" : "爆款返场，手慢无";
            for (Sku s : eg.goods.skus) eg.skus.put(s.id, new EventSku(Math.floor(s.price * 0.9) + 0.9, s.stock == 0 ? 0 : Math.min(s.stock, 50)));
            e.goods.add(eg);
        }
        if (id == 2) e.goods.get(0).skus.get(101).stock = 0; // one sold-out event SKU (goods 1, 5斤装)
        events.add(e);
    }

    private static final String[][] RECEIVERS = {
            {"张建国", "13800000001", "广东省", "深圳市", "南山区", "科技园科苑路15号"},
            {"刘晓梅", "13912345678", "浙江省", "杭州市", "西湖区", "文三路259号3幢"},
            {"陈立", "13698765432", "广东省", "广州市", "天河区", "体育西路101号"},
            {"王芳", "13511112222", "上海市", "上海市", "浦东新区", "张江路88弄6号"}};

    /** Seeds orders for several users: open ones, ones past cut-off, shipped, completed, last month. */
    private void seedOrders() {
        LocalDateTime now = Store.nowTime().withNano(0);
        Event today = eventById(2), yesterday = eventById(1);
        // {user, sku, qty, days ago, hour, receiver, event id (0 = normal)}
        int[][] seeds = {
                {1, 103, 2, 0, 0, 1, 2}, {1, 107, 1, 0, 0, 0, 0}, {1, 110, 3, 2, 10, 2, 0}, {1, 117, 1, 4, 9, 3, 0},
                {1, 112, 2, 8, 15, 1, 0}, {1, 108, 1, 35, 11, 2, 0}, {2, 102, 1, 0, 0, 1, 2}, {2, 109, 2, 3, 14, 1, 0},
                {3, 111, 4, 1, 16, 2, 1}, {3, 104, 1, 6, 12, 3, 0}, {4, 113, 1, 0, 0, 1, 0}, {4, 118, 2, 5, 9, 1, 0},
                {5, 105, 1, 2, 20, 2, 0}, {6, 116, 2, 1, 8, 3, 0}, {7, 107, 3, 9, 13, 0, 0}, {8, 110, 1, 0, 0, 2, 0}};
        for (int[] sd : seeds) {
            if (b.store.userById(sd[0]) == null) continue;
            Sku s = skus.get(sd[1]);
            // same-day seeds are placed an hour ago (or at midnight if that is earlier)
            LocalDateTime at = sd[3] == 0 ? (now.getHour() >= 1 ? now.minusHours(1) : now.toLocalDate().atStartOfDay())
                    : now.toLocalDate().minusDays(sd[3]).atTime(sd[4], 12, 30);
            Event e = sd[6] == 2 ? today : sd[6] == 1 ? yesterday : null;
            double price = e == null ? s.price : e.find(s.goods.id).skus.get(s.id).price;
            Order o = newOrder(sd[0], s, sd[2], price, at, e == null ? dayCutoff(at) : e.end, RECEIVERS[sd[5]]);
            if (e != null) { o.source = "group_buy"; o.eventId = e.id; }
        }
        tick();
        // shipped with tracking: orders 4 (user 1), 8 (user 2), 12 (user 4); completed: 5, 6 (user 1), 15 (user 7)
        for (int id : new int[]{4, 5, 6, 8, 12, 15}) {
            Order o = orderById(id);
            if (o == null) continue;
            ship(o, id % 2 == 0 ? "顺丰速运" : "中通快递", (id % 2 == 0 ? "SF" : "ZT") + (1300000000L + id * 7919L), o.created.plusHours(20));
            if (id == 5 || id == 6 || id == 15) complete(o, o.created.plusDays(2));
        }
        // after-sales: one by user 3 waiting for user 1, one by user 4 waiting for user 2, one finished refund for user 1
        Order o10 = orderById(10), o12 = orderById(12), o6 = orderById(6);
        if (o10 != null) newAftersale(o10, b.store.userById(3), 1, "商品质量问题 - 果粒破损", 1, o10.retailPrice, o10.created.plusDays(2));
        if (o12 != null) newAftersale(o12, b.store.userById(4), 2, "商品与描述不符 - 规格不符", 1, o12.retailPrice, o12.created.plusDays(3));
        if (o6 != null) {
            Aftersale a = newAftersale(o6, b.store.userById(1), 1, "未收到货 - 快递丢件", 1, o6.retailPrice, o6.created.plusDays(3));
            a.status = AS_DONE;
            Progress p = new Progress("退款完成", asStatusText(a), "退款 " + a.refundAmount + " 元已原路退回");
            p.time = fmt(a.created.plusDays(1));
            a.progress.add(0, p);
        }
    }

    /** Reason trees for after-sale types 1–5: {reason, details...}. */
    static final Map<Integer, String[][]> REASONS = Map.of(
            1, new String[][]{{"未收到货", "快递丢件", "物流长时间未更新", "拒收"}, {"商品缺件", "少发", "漏发赠品"}, {"不想要了", "拍错/多拍"}},
            2, new String[][]{{"商品质量问题", "果粒破损", "变质腐烂", "包装破损"}, {"商品与描述不符", "规格不符", "品种不符"}, {"发错货", "发错商品"}},
            3, new String[][]{{"商品缺件", "少发", "漏发配件"}, {"运输损坏", "外箱破损", "商品压坏"}},
            4, new String[][]{{"发货延迟", "超时未发货"}, {"轻微瑕疵", "外观瑕疵", "分量不足"}},
            5, new String[][]{{"商品故障", "无法使用", "功能异常"}, {"需要换货", "换规格", "换颜色/口味"}});

    static List<String> splitUrls(String s) {
        List<String> out = new ArrayList<>();
        if (!blank(s)) for (String p : Arrays.asList(s.split(","))) if (!p.isBlank()) out.add(p.trim());
        return out;
    }
}
