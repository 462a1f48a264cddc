// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/** The caller's team (#15, #16) and invitations (#18–#20). */
final class TeamApi {
    private TeamApi() {}

    static void register(Backend b) {
        Store st = b.store;

        b.route("GET", "user/directWholesale", true, r -> members(r, r.user.directChildren(st)));
        b.route("GET", "user/teamWholesale", true, r -> members(r, r.user.team(st)));

        b.route("POST", "invite/create", true, r -> {
            Store.Invitation inv = st.addInvitation(r.user.id, r.user.inviteCode);
            JsonObject o = new JsonObject();
            o.addProperty("code", inv.code);
            o.addProperty("expire_time", inv.expireTime);
            o.addProperty("h5_url", Backend.url(r, "stub/h5/invite?code=" + inv.code + "&invite_id=" + inv.id));
            o.addProperty("invite_id", inv.id);
            o.addProperty("inviter_nickname", r.user.nickname);
            return o;
        });

        b.route("POST", "invite/audit", true, r -> {
            Integer logId = r.i("log_id");
            String action = AccountApi.trim(r.s("action")), remark = AccountApi.trim(r.s("remark"));
            Store.InviteLog log = null;
            for (Store.InviteLog l : st.inviteLogs) if (logId != null && l.id == logId && l.inviterId == r.user.id) log = l;
            if (log == null) throw new ApiError(1, "邀请记录不存在");
            if (log.status != 1) throw new ApiError(1, "该邀请已审核，无需重复操作");
            if (remark.length() > 200) throw new ApiError(1, "备注不能超过200字");
            if (action.equals("approve")) {
                if (LocalDateTime.parse(log.expireTime, Store.FMT).isBefore(Store.nowTime())) throw new ApiError(1, "该邀请已过期");
                if (st.userByMobile(log.mobile) != null) throw new ApiError(1, "该手机号已是平台会员");
                User u = st.addUser(log.mobile, log.nickname, "", User.levelBelow(r.user.levelCode), r.user.id);
                u.inviteCode = uniqueInviteCode(st, u.id);
                log.status = 2;
                log.inviteeUserId = u.id;
                log.remark = remark;
                log.confirmTime = Store.now();
                return Backend.msg(log.id, "已通过");
            } else if (action.equals("reject")) {
                if (remark.isEmpty()) throw new ApiError(1, "请填写拒绝原因");
                log.status = 3;
                log.remark = remark;
                log.confirmTime = Store.now();
                return Backend.msg(log.id, "已拒审");
            }
            throw new ApiError(1, "不支持的审核操作");
        });

        b.route("GET", "invite/audit/list", true, r -> {
            Integer status = r.qi("status");
            List<Store.InviteLog> logs = st.invitesOf(r.user.id, status == null ? 0 : status);
            logs.sort((x, y) -> y.createdAt.equals(x.createdAt) ? Long.compare(y.id, x.id) : y.createdAt.compareTo(x.createdAt));
            int page = r.page(), size = r.pageSize(20);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(logs.size(), page * size); i++) list.add(invitee(st, r, logs.get(i)));
            JsonObject o = new JsonObject();
            o.add("list", list);
            o.addProperty("total", logs.size());
            return o;
        });

        // server-only stand-in for the H5 page behind h5_url: shows the inviter ...
        b.admin("GET", "h5/invite", r -> {
            User inviter = byInviteCode(st, r.q("code"));
            JsonObject o = new JsonObject();
            o.addProperty("invite_code", inviter.inviteCode);
            o.addProperty("inviter_nickname", inviter.nickname);
            return o;
        });
        // ... and registers an invitee through it: body or query code, mobile, nickname → a pending invite log
        b.admin("POST", "h5/invite/register", r -> {
            String code = r.s("code") != null ? r.s("code") : r.q("code");
            String mobile = AccountApi.trim(r.s("mobile") != null ? r.s("mobile") : r.q("mobile"));
            String nick = AccountApi.trim(r.s("nickname") != null ? r.s("nickname") : r.q("nickname"));
            User inviter = byInviteCode(st, code);
            if (!mobile.matches(AccountApi.MOBILE_RE)) throw new ApiError(1, "手机号格式不正确");
            if (st.userByMobile(mobile) != null) throw new ApiError(1, "该手机号已是平台会员");
            for (Store.InviteLog l : st.inviteLogs)
                if (l.mobile.equals(mobile) && l.status == 1) throw new ApiError(1, "该手机号已在等待审核");
            Store.InviteLog l = st.addInviteLog(inviter.id, nick.isEmpty() ? "新用户" + mobile.substring(7) : nick, mobile, 0);
            return Backend.msg(l.id, "注册成功，等待邀请人审核");
        });
    }

    private static User byInviteCode(Store st, String code) throws ApiError {
        for (User u : st.users) if (u.inviteCode.equalsIgnoreCase(AccountApi.trim(code))) return u;
        throw new ApiError(1, "邀请码无效");
    }

    private static String uniqueInviteCode(Store st, long id) {
        String code = "TY" + (8000 + id);
        for (int n = 1; !isFree(st, code); n++) code = "TY" + (8000 + id) + "-" + n;
        return code;
    }

    private static boolean isFree(Store st, String code) {
        for (User u : st.users) if (code.equalsIgnoreCase(u.inviteCode)) return false;
        return true;
    }

    /** Page<WholesaleMemberItem> over the given users. */
    private static JsonObject members(Req r, List<User> all) {
        int page = r.page(), size = r.pageSize(20);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            User u = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.id);
            o.addProperty("nickname", u.nickname);
            o.addProperty("mobile", u.mobile);
            o.addProperty("invite_code", u.inviteCode);
            o.addProperty("avatar", Backend.url(r, u.avatar));
            o.addProperty("agent_level_code", u.levelCode);
            o.addProperty("agent_level_name", u.levelName);
            o.addProperty("level_badge", u.levelName);
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("page_size", size);
        o.addProperty("total", all.size());
        o.add("items", items);
        return o;
    }

    /** InviteeInfo (§2.22). */
    private static JsonObject invitee(Store st, Req r, Store.InviteLog l) {
        User inviter = r.user;
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("log_id", l.id);
        if (l.inviteeUserId > 0) o.addProperty("invitee_id", l.inviteeUserId);
        User member = l.inviteeUserId > 0 ? st.userById(l.inviteeUserId) : null;
        o.addProperty("avatar", member == null ? "" : Backend.url(r, member.avatar));
        o.addProperty("nickname", l.nickname);
        o.addProperty("invitee_nickname", l.nickname);
        o.addProperty("inviter_nickname", inviter.nickname);
        o.addProperty("mobile", l.mobile);
        o.addProperty("invitee_mobile", l.mobile);
        o.addProperty("invite_code", inviter.inviteCode);
        o.addProperty("status", l.status);
        o.addProperty("audit_status", l.status);
        o.addProperty("parent_id", inviter.id);
        o.addProperty("created_at", l.createdAt);
        o.addProperty("create_time", l.createdAt);
        o.addProperty("createtime", l.createdAt);
        o.addProperty("confirm_time", l.confirmTime);
        o.addProperty("expire_time", l.expireTime);
        return o;
    }
}
