// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

/*
 * Seed logins (password "123456" for all; SMS login also works, see /stub/lastSms):
 *   id 1  13800000001  总部     branch  (top of the tree, real-name verified)
 *   id 2  13800000002  华东大批发   big     parent 1  (NOT real-name verified)
 *   id 3  13800000003  华南大批发   big     parent 1
 *   id 4  13800000004  杭州中批发   mid     parent 2
 *   id 5  13800000005  深圳中批发   mid     parent 3
 *   id 6  13800000006  西湖小批发   small   parent 4
 *   id 7  13800000007  南山小批发   small   parent 5
 *   id 8  13800000008  龙井代理     agent   parent 6
 * Pending invite logs (status 1): two for user 1, one for user 3.
 */

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All in-memory state of the stand-in. Handlers run holding this object's lock (see Backend). */
public final class Store {
    public static final ZoneId ZONE = ZoneId.systemDefault();
    public static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final SecureRandom RANDOM = new SecureRandom();

    public static LocalDateTime nowTime() {
        return LocalDateTime.now(ZONE);
    }

    public static String fmt(LocalDateTime t) {
        return t.format(FMT);
    }

    public static String now() {
        return fmt(nowTime());
    }

    public record StoredFile(byte[] data, String contentType) {}

    /** A sent SMS code. userId is 0 when it was sent without knowing the user (change_mobile_old). */
    public static final class Sms {
        public String mobile, scene, code;
        public long userId;
        public LocalDateTime sentAt;
        public boolean used;
    }

    public static final class Address {
        public int id;
        public long userId;
        public String name, mobile, province, city, district, address;
        public int provinceId, cityId, districtId, isDefault;
        public LocalDateTime createdAt;
    }

    public record Area(int id, int pid, String name, int level, String code, String zip) {}

    /** An invitee who registered with an inviter's code and waits for the inviter's audit. */
    public static final class InviteLog {
        public long id, inviterId, inviteeUserId;
        public String nickname, mobile, remark = "", createdAt, confirmTime = "", expireTime;
        public int status = 1;
    }

    /** An invitation issued by invite/create. */
    public static final class Invitation {
        public long id, inviterId;
        public String code, createdAt, expireTime;
    }

    public final List<User> users = new ArrayList<>();
    /** token → user id. */
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    public final List<Sms> sms = new ArrayList<>();
    /** user id → time until which the old mobile counts as verified (#4 → #5). */
    public final Map<Long, LocalDateTime> oldMobileVerified = new HashMap<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final List<InviteLog> inviteLogs = new ArrayList<>();
    public final List<Invitation> invitations = new ArrayList<>();
    /** protocol type → {title, html}. */
    public final Map<String, String[]> protocols = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    /** The stand-in's identity registry for realnameIdcard: ID number → registered name. */
    public final Map<String, String> identities = new HashMap<>();

    // latest release reported by version/check (set through /stub/version)
    public int latestVersionCode = 103;
    public String latestVersionName = "1.0.3";
    public int minVersionCode = 0;
    public int forceUpdate = 0;

    private int nextAddressId = 1;
    private long nextUserId = 1, nextInviteLogId = 1, nextInvitationId = 1;

    public Store() {
        seedUsers();
        Seed.areas(this);
        Seed.protocols(this);
        seedInvites();
        seedAddresses();
    }

    private void seedUsers() {
        addUser("13800000001", "总部", "TY8001", "branch", 0);
        addUser("13800000002", "华东大批发", "TY8002", "big", 1);
        addUser("13800000003", "华南大批发", "TY8003", "big", 1);
        addUser("13800000004", "杭州中批发", "TY8004", "mid", 2);
        addUser("13800000005", "深圳中批发", "TY8005", "mid", 3);
        addUser("13800000006", "西湖小批发", "TY8006", "small", 4);
        addUser("13800000007", "南山小批发", "TY8007", "small", 5);
        addUser("13800000008", "龙井代理", "TY8008", "agent", 6);
        String[][] ids = {
                {"张建国", "110105194912310029"}, null, {"李华南", "44030519800101001X"}, {"王杭生", "330106198506150011"},
                {"陈深", "440305199003030030"}, {"赵西湖", "330106199208080016"}, {"周南山", "44030519951111002X"},
                {"吴龙井", "330106199801010019"}};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == null) continue;
            User u = users.get(i);
            u.realnameStatus = 1;
            u.realName = ids[i][0];
            u.idcard = Idcard.withChecksum(ids[i][1].substring(0, 17));
            u.realnameTime = fmt(nowTime().minusDays(30 - i));
            u.idcardUsed = 1;
            u.faceUsed = 1;
            identities.put(u.idcard, u.realName);
        }
        // registered identities nobody uses yet (user 2 can verify as 刘华东)
        identities.put(Idcard.withChecksum("33010219880707001"), "刘华东");
        identities.put(Idcard.withChecksum("44030519910505002"), "孙南方");
    }

    public User addUser(String mobile, String nickname, String inviteCode, String levelCode, long parentId) {
        User u = new User(nextUserId++, mobile, nickname, inviteCode, levelCode, parentId);
        users.add(u);
        return u;
    }

    private void seedInvites() {
        addInviteLog(1, "新客小林", "13900000011", 2);
        addInviteLog(1, "新客小吴", "13900000012", 1);
        addInviteLog(3, "东莞新客", "13900000031", 5);
        InviteLog approved = addInviteLog(1, "华东大批发", "13800000002", 40 * 24);
        approved.status = 2;
        approved.inviteeUserId = 2;
        approved.confirmTime = fmt(nowTime().minusDays(39));
        InviteLog rejected = addInviteLog(1, "路人甲", "13900000019", 10 * 24);
        rejected.status = 3;
        rejected.remark = "资料不全";
        rejected.confirmTime = fmt(nowTime().minusDays(9));
    }

    /** A registration through inviterId's code, hoursAgo hours ago; status 1 (pending). */
    public InviteLog addInviteLog(long inviterId, String nickname, String mobile, int hoursAgo) {
        InviteLog l = new InviteLog();
        l.id = nextInviteLogId++;
        l.inviterId = inviterId;
        l.nickname = nickname;
        l.mobile = mobile;
        LocalDateTime at = nowTime().minusHours(hoursAgo);
        l.createdAt = fmt(at);
        l.expireTime = fmt(at.plusDays(7));
        inviteLogs.add(l);
        return l;
    }

    public Invitation addInvitation(long inviterId, String code) {
        Invitation inv = new Invitation();
        inv.id = nextInvitationId++;
        inv.inviterId = inviterId;
        inv.code = code;
        inv.createdAt = now();
        inv.expireTime = fmt(nowTime().plusDays(7));
        invitations.add(inv);
        return inv;
    }

    private void seedAddresses() {
        Address a = newAddress(1);
        a.name = "张建国"; a.mobile = "13800000001";
        a.province = "广东省"; a.city = "深圳市"; a.district = "南山区";
        a.provinceId = 440000; a.cityId = 440300; a.districtId = 440305;
        a.address = "科技园科苑路15号"; a.isDefault = 1;
        Address b = newAddress(1);
        b.name = "李仓管"; b.mobile = "13700000002";
        b.province = "浙江省"; b.city = "杭州市"; b.district = "西湖区";
        b.provinceId = 330000; b.cityId = 330100; b.districtId = 330106;
        b.address = "文三路90号仓库"; b.isDefault = 0;
        b.createdAt = nowTime().minusDays(1);
    }

    public Address newAddress(long userId) {
        Address a = new Address();
        a.id = nextAddressId++;
        a.userId = userId;
        a.createdAt = nowTime();
        addresses.add(a);
        return a;
    }

    public List<InviteLog> invitesOf(long inviterId, int status) {
        List<InviteLog> out = new ArrayList<>();
        for (InviteLog l : inviteLogs) if (l.inviterId == inviterId && (status == 0 || l.status == status)) out.add(l);
        return out;
    }

    public User userById(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByMobile(String m) {
        if (m == null) return null;
        for (User u : users) if (u.mobile.equals(m.trim())) return u;
        return null;
    }

    /** Deletes accounts whose deregistration cool-down has passed; their members move up to their upline. */
    public void purgeDeregistered() {
        LocalDateTime now = nowTime();
        for (User u : new ArrayList<>(users)) {
            if (!u.deregisterPending) continue;
            LocalDateTime effective = LocalDateTime.parse(u.deregisterAppliedAt, FMT).plusDays(AccountApi.COOLDOWN_DAYS);
            if (effective.isAfter(now)) continue;
            for (User c : u.directChildren(this)) c.parentId = u.parentId;
            expireTokensOf(u.id);
            addresses.removeIf(a -> a.userId == u.id);
            users.remove(u);
        }
    }

    public User userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    public String issueToken(User u) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String t = sb.toString();
        tokens.put(t, u.id);
        return t;
    }

    public void expireToken(String token) {
        tokens.remove(token);
    }

    public void expireTokensOf(long userId) {
        tokens.values().removeIf(v -> v == userId);
    }

    public Area area(int id) {
        for (Area a : areas) if (a.id() == id) return a;
        return null;
    }

    public void putFile(String name, byte[] data, String contentType) {
        files.put(name, new StoredFile(data, contentType));
    }
}
