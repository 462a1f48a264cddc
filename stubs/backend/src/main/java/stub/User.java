// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** An app account (wholesaler) in the team tree. */
public final class User {
    public long id;
    public String mobile;
    public String password;
    public String nickname;
    /** "" for none, a server path such as "files/avatar_1.png", or an absolute URL. */
    public String avatar = "";
    public String inviteCode;
    public String levelCode;
    public String levelName;
    /** The upline (inviter); 0 for the top of the tree. */
    public long parentId;
    public int roleType = 1;
    /** 2 = approved member (same scale as invite logs). */
    public int auditStatus = 2;
    /** 0 = none, 2 = ID checked (face pending), 1 = verified. */
    public int realnameStatus;
    public String realName = "";
    public String idcard = "";
    public String realnameTime = "";
    public int idcardUsed;
    public int faceUsed;
    public boolean deregisterPending;
    public String deregisterAppliedAt = "";

    public User(long id, String mobile, String nickname, String inviteCode, String levelCode, long parentId) {
        this.id = id;
        this.mobile = mobile;
        this.password = "123456";
        this.nickname = nickname;
        this.inviteCode = inviteCode;
        this.levelCode = levelCode;
        this.levelName = levelName(levelCode);
        this.parentId = parentId;
    }

    public static String levelName(String code) {
        return switch (code) {
            case "branch" -> "分公司";
            case "big" -> "大批发";
            case "mid" -> "中批发";
            case "small" -> "小批发";
            default -> "代理";
        };
    }

    /** The level directly below this one (used for members approved through an invitation). */
    public static String levelBelow(String code) {
        return switch (code) {
            case "branch" -> "big";
            case "big" -> "mid";
            case "mid" -> "small";
            default -> "agent";
        };
    }

    public List<User> directChildren(Store s) {
        List<User> out = new ArrayList<>();
        for (User u : s.users) if (u.parentId == id) out.add(u);
        return out;
    }

    /** Every descendant, breadth first (direct members first). */
    public List<User> team(Store s) {
        List<User> out = new ArrayList<>(directChildren(s));
        for (int i = 0; i < out.size(); i++) out.addAll(out.get(i).directChildren(s));
        return out;
    }

    /** UserStats (§2.3), worked out from live data. */
    public JsonObject stats(Store s) {
        JsonObject o = new JsonObject();
        o.addProperty("direct_wholesale", directChildren(s).size());
        o.addProperty("team_wholesale", team(s).size());
        o.addProperty("invite_pending", s.invitesOf(id, 1).size());
        return o;
    }

    /** The UserInfo wire object (§2.2). */
    public JsonObject toJson(Backend b, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("mobile", mobile);
        o.addProperty("nickname", nickname);
        o.addProperty("avatar", Backend.url(r, avatar));
        o.addProperty("invite_code", inviteCode);
        o.addProperty("agent_level_code", levelCode);
        o.addProperty("agent_level_name", levelName);
        o.addProperty("audit_status", auditStatus);
        o.addProperty("parent_id", parentId);
        o.addProperty("role_type", roleType);
        o.add("stats", stats(b.store));
        return o;
    }
}
