// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/** Login, SMS codes, the account itself (#2–#14, #17, #21, #22). */
final class AccountApi {
    static final String MOBILE_RE = "1[3-9]\\d{9}";
    static final int SMS_TTL_SECONDS = 300, SMS_INTERVAL_SECONDS = 60;
    static final int IDCARD_LIMIT = 3, FACE_LIMIT = 2, COOLDOWN_DAYS = 7;
    static final int AVATAR_MAX = 5 * 1024 * 1024;

    private AccountApi() {}

    static void register(Backend b) {
        Store st = b.store;
        // the server's choice for updatePassword (contract #3): revoke the tokens and ask for a new login, or not
        boolean[] passwordNeedsRelogin = {true};

        // test controls: a fresh account of a test's own (?mobile=&nickname=; password 123456, not real-name
        // verified, in nobody's team), and ?value=true|false for updatePassword's need_relogin
        b.admin("POST", "newUser", r -> {
            String mobile = trim(r.q("mobile"));
            if (!mobile.matches(MOBILE_RE) || st.userByMobile(mobile) != null) throw new ApiError(1, "bad or used mobile");
            String nickname = r.q("nickname") == null ? "用户" + mobile.substring(7) : r.q("nickname");
            return st.addUser(mobile, nickname, "TU" + mobile.substring(3), "agent", 0).toJson(b, r);
        });
        b.admin("POST", "passwordNeedsRelogin", r -> passwordNeedsRelogin[0] = !"false".equals(r.q("value")));

        b.route("POST", "user/login", false, r -> {
            String mobile = trim(r.s("mobile")), pwd = r.s("password"), code = trim(r.s("sms_code"));
            if (mobile.isEmpty()) throw new ApiError(1, "请输入手机号");
            User u = st.userByMobile(mobile);
            if (u == null) throw new ApiError(1, "账号不存在");
            if (!code.isEmpty()) {
                useCode(st, "login", mobile, 0, code);
            } else if (pwd == null || pwd.isEmpty()) {
                throw new ApiError(1, "请输入密码");
            } else if (!pwd.equals(u.password)) {
                throw new ApiError(1, "密码错误");
            }
            JsonObject o = new JsonObject();
            o.addProperty("token", st.issueToken(u));
            o.add("user", u.toJson(b, r));
            return Backend.msg(o, "登录成功");
        });

        // #21/#22: the login send carries no token (X-Skip-Auth); change_mobile_old is known by the token
        b.route("POST", "sms/send", false, r -> {
            String scene = trim(r.s("scene")), mobile = trim(r.s("mobile"));
            long userId = 0;
            switch (scene) {
                case "login" -> {
                    if (!mobile.matches(MOBILE_RE)) throw new ApiError(1, "手机号格式不正确");
                    if (st.userByMobile(mobile) == null) throw new ApiError(1, "该手机号未注册");
                }
                case "change_mobile_old" -> {
                    if (r.user != null) { mobile = r.user.mobile; userId = r.user.id; }
                    else if (!mobile.isEmpty()) {
                        User u = st.userByMobile(mobile);
                        if (u == null) throw new ApiError(1, "该手机号未注册");
                        userId = u.id;
                    } // else: nobody known; verifyOldMobile accepts this code for the caller (app defect, contract #21)
                }
                case "change_mobile_new" -> {
                    if (!mobile.matches(MOBILE_RE)) throw new ApiError(1, "手机号格式不正确");
                    if (st.userByMobile(mobile) != null) throw new ApiError(1, "该手机号已被其他账号使用");
                }
                default -> throw new ApiError(1, "不支持的短信场景");
            }
            LocalDateTime now = Store.nowTime();
            for (Store.Sms s : st.sms) {
                boolean sameKey = s.scene.equals(scene) && s.mobile.equals(mobile) && s.userId == userId;
                if (sameKey && !mobile.isEmpty() && s.sentAt.plusSeconds(SMS_INTERVAL_SECONDS).isAfter(now))
                    throw new ApiError(1, "发送太频繁，请 " + (SMS_INTERVAL_SECONDS - Duration.between(s.sentAt, now).toSeconds()) + " 秒后再试");
            }
            Store.Sms s = new Store.Sms();
            s.scene = scene;
            s.mobile = mobile;
            s.userId = userId;
            s.code = String.format("%06d", Store.RANDOM.nextInt(1_000_000));
            s.sentAt = now;
            st.sms.add(s);
            JsonObject o = new JsonObject();
            o.addProperty("debug_code", s.code);
            o.addProperty("expire_in", SMS_TTL_SECONDS);
            o.addProperty("expire_seconds", SMS_TTL_SECONDS);
            o.addProperty("mobile", mask(mobile));
            return Backend.msg(o, "验证码已发送");
        });

        b.route("GET", "user/info", true, r -> r.user.toJson(b, r));
        b.route("GET", "user/stats", true, r -> r.user.stats(st));

        b.route("POST", "user/updatePassword", true, r -> {
            String old = r.s("old_password"), np = r.s("new_password"), cp = r.s("confirm_password");
            if (old == null || old.isEmpty()) throw new ApiError(1, "请输入原密码");
            if (!old.equals(r.user.password)) throw new ApiError(1, "原密码不正确");
            if (np == null || np.length() < 6 || np.length() > 32) throw new ApiError(1, "新密码长度需为6-32位");
            if (!np.equals(cp)) throw new ApiError(1, "两次输入的新密码不一致");
            if (np.equals(old)) throw new ApiError(1, "新密码不能与原密码相同");
            r.user.password = np;
            if (passwordNeedsRelogin[0]) st.expireTokensOf(r.user.id);
            JsonObject o = new JsonObject();
            o.addProperty("need_relogin", passwordNeedsRelogin[0]);
            return Backend.msg(o, "密码已修改");
        });

        b.route("POST", "user/verifyOldMobile", true, r -> {
            String code = trim(r.s("sms_code"));
            if (code.isEmpty()) throw new ApiError(1, "请输入验证码");
            useCode(st, "change_mobile_old", null, r.user.id, code);
            st.oldMobileVerified.put(r.user.id, Store.nowTime().plusMinutes(10));
            return Backend.msg(null, "校验成功，请绑定新手机号");
        });

        b.route("POST", "user/updateMobile", true, r -> {
            String mobile = trim(r.s("mobile")), code = trim(r.s("sms_code"));
            LocalDateTime until = st.oldMobileVerified.get(r.user.id);
            if (until == null || until.isBefore(Store.nowTime())) throw new ApiError(1, "请先验证原手机号");
            if (!mobile.matches(MOBILE_RE)) throw new ApiError(1, "手机号格式不正确");
            if (mobile.equals(r.user.mobile)) throw new ApiError(1, "新手机号不能与原手机号相同");
            if (st.userByMobile(mobile) != null) throw new ApiError(1, "该手机号已被其他账号使用");
            if (code.isEmpty()) throw new ApiError(1, "请输入验证码");
            useCode(st, "change_mobile_new", mobile, 0, code);
            r.user.mobile = mobile;
            st.oldMobileVerified.remove(r.user.id);
            JsonObject o = new JsonObject();
            o.addProperty("mobile", mobile);
            return Backend.msg(o, "手机号已更换");
        });

        b.route("POST", "user/updateNickname", true, r -> {
            String n = trim(r.s("nickname"));
            int len = n.codePointCount(0, n.length());
            if (len < 1 || len > 20) throw new ApiError(1, "昵称长度需为1-20个字符");
            r.user.nickname = n;
            JsonObject o = new JsonObject();
            o.addProperty("nickname", n);
            return Backend.msg(o, "昵称已更新");
        });

        b.route("POST", "user/deregister", true, r -> {
            if (r.user.deregisterPending) throw new ApiError(1, "注销申请已在冷静期中，无需重复提交");
            r.user.deregisterPending = true;
            r.user.deregisterAppliedAt = Store.now();
            return Backend.msg(deregisterStatus(r.user), "注销申请已提交，" + COOLDOWN_DAYS + " 天冷静期后生效");
        });
        b.route("GET", "user/deregisterStatus", true, r -> deregisterStatus(r.user));
        b.route("POST", "user/cancelDeregister", true, r -> {
            if (!r.user.deregisterPending) throw new ApiError(1, "当前没有待生效的注销申请");
            r.user.deregisterPending = false;
            r.user.deregisterAppliedAt = "";
            return Backend.msg(null, "已撤销注销申请");
        });

        b.route("GET", "user/realnameStatus", true, r -> {
            User u = r.user;
            JsonObject o = new JsonObject();
            o.addProperty("realname_status", u.realnameStatus == 1 ? 1 : 0);
            o.addProperty("realname_name", u.realnameStatus == 1 ? maskName(u.realName) : "");
            o.addProperty("realname_idcard", u.realnameStatus == 1 ? Idcard.mask(u.idcard) : "");
            o.addProperty("realname_expired", "");
            o.addProperty("realname_time", u.realnameStatus == 1 ? u.realnameTime : "");
            o.addProperty("idcard_limit", IDCARD_LIMIT);
            o.addProperty("idcard_used", u.idcardUsed);
            o.addProperty("idcard_remain", Math.max(0, IDCARD_LIMIT - u.idcardUsed));
            o.addProperty("face_limit", FACE_LIMIT);
            o.addProperty("face_used", u.faceUsed);
            o.addProperty("face_remain", Math.max(0, FACE_LIMIT - u.faceUsed));
            return o;
        });

        b.route("POST", "user/realnameIdcard", true, r -> {
            User u = r.user;
            String name = trim(r.s("name")), id = trim(r.s("idcard_number")).toUpperCase();
            if (u.realnameStatus == 1) throw new ApiError(1, "已完成实名核验，无需重复提交");
            if (u.idcardUsed >= IDCARD_LIMIT) throw new ApiError(1, "身份证核验次数已用完，请联系客服");
            if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) throw new ApiError(1, "请输入正确的中文姓名");
            if (!Idcard.valid(id)) throw new ApiError(1, "身份证号码格式不正确");
            u.idcardUsed++;
            int code = 0;
            String message = "身份信息一致";
            String known = st.identities.get(id);
            User holder = null;
            for (User x : st.users) if (x != u && x.realnameStatus == 1 && id.equals(x.idcard)) holder = x;
            if (known != null && !known.equals(name)) { code = 2; message = "姓名与身份证号不一致"; }
            else if (holder != null) { code = 3; message = "该身份证已被其他账号使用"; }
            else if (Idcard.age(id) < 18) { code = 4; message = "未满18周岁，无法完成实名核验"; }
            if (code == 0) {
                u.realnameStatus = 2; // ID matched, waiting for the face check
                u.realName = name;
                u.idcard = id;
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            return Backend.msg(o, code == 0 ? "核验成功" : message);
        });

        b.route("POST", "user/realnameFaceVerify", true, r -> {
            User u = r.user;
            String name = trim(r.s("name")), id = trim(r.s("idcard_number")).toUpperCase();
            if (u.realnameStatus == 1) throw new ApiError(1, "已完成实名核验，无需重复提交");
            if (u.realnameStatus != 2 || !name.equals(u.realName) || !id.equals(u.idcard))
                throw new ApiError(1, "请先完成身份证信息核验");
            if (u.faceUsed >= FACE_LIMIT) throw new ApiError(1, "人脸核验次数已用完，请联系客服");
            byte[] jpeg = decodeJpeg(r.s("face_image"));
            if (jpeg == null) throw new ApiError(1, "人脸照片格式不正确，请重新拍摄");
            u.faceUsed++;
            JsonObject o = faceCheck(jpeg, name);
            if (o.get("resultcode").getAsInt() == 0) {
                u.realnameStatus = 1;
                u.realnameTime = Store.now();
            }
            return Backend.msg(o, o.get("resultcode").getAsInt() == 0 ? "核验成功" : o.get("errormsg").getAsString());
        });

        b.route("POST", "user/uploadAvatar", true, r -> {
            byte[] data = r.files.get("file");
            if (data == null || data.length == 0) throw new ApiError(1, "请选择要上传的图片");
            if (data.length > AVATAR_MAX) throw new ApiError(1, "图片不能超过5MB");
            String ext = imageExt(data);
            if (ext == null) throw new ApiError(1, "仅支持 JPG、PNG、GIF、WEBP 图片");
            String name = "avatar_" + r.user.id + "_" + System.currentTimeMillis() + "." + ext;
            String url = b.serveFile(r, name, data, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
            r.user.avatar = "files/" + name;
            JsonObject o = new JsonObject();
            o.addProperty("avatar", url);
            return Backend.msg(o, "头像已更新");
        });
    }

    /**
     * Checks code against the latest unused code of scene for mobile (or, for userId > 0 and a null
     * mobile, the latest one sent for that user or anonymously) and uses it up.
     */
    static void useCode(Store st, String scene, String mobile, long userId, String code) throws ApiError {
        Store.Sms last = null;
        for (Store.Sms s : st.sms) {
            if (!s.scene.equals(scene) || s.used) continue;
            boolean mine = mobile != null ? s.mobile.equals(mobile) : (s.userId == userId || s.userId == 0);
            if (mine) last = s;
        }
        if (last == null) throw new ApiError(1, "请先获取验证码");
        if (last.sentAt.plusSeconds(SMS_TTL_SECONDS).isBefore(Store.nowTime())) throw new ApiError(1, "验证码已过期，请重新获取");
        if (!last.code.equals(code)) throw new ApiError(1, "验证码错误");
        last.used = true;
    }

    static JsonObject deregisterStatus(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("pending", u.deregisterPending);
        o.addProperty("cooldown_days", COOLDOWN_DAYS);
        if (u.deregisterPending) {
            LocalDateTime applied = LocalDateTime.parse(u.deregisterAppliedAt, Store.FMT);
            LocalDateTime effective = applied.plusDays(COOLDOWN_DAYS);
            long hours = Math.max(0, (Duration.between(Store.nowTime(), effective).toMinutes() + 59) / 60);
            o.addProperty("apply_at", u.deregisterAppliedAt);
            o.addProperty("effective_at", Store.fmt(effective));
            o.addProperty("remain_days", hours / 24);
            o.addProperty("remain_hours", hours % 24);
        } else {
            o.addProperty("remain_days", 0);
            o.addProperty("remain_hours", 0);
        }
        return o;
    }

    /** Base64 (a data-URI prefix and line breaks tolerated) → bytes, only when they are a JPEG. */
    static byte[] decodeJpeg(String b64) {
        if (b64 == null) return null;
        String s = b64.contains(",") && b64.startsWith("data:") ? b64.substring(b64.indexOf(',') + 1) : b64;
        try {
            byte[] d = Base64.getMimeDecoder().decode(s);
            return d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 && (d[2] & 0xff) == 0xFF ? d : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The face rule (there is no face service): the photo must decode, be at least 200×200 pixels,
     * be neither too dark nor too bright (mean luminance 40–220) and show detail (luminance standard
     * deviation ≥ 20, so a blank or covered camera fails). score = 50 + stddev, capped at 99.
     */
    static JsonObject faceCheck(byte[] jpeg, String name) {
        int resultcode;
        String err = "";
        double score = 0;
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            resultcode = 1001;
            err = "照片无法识别，请重新拍摄";
        } else if (img.getWidth() < 200 || img.getHeight() < 200) {
            resultcode = 1002;
            err = "照片分辨率过低，请靠近镜头重新拍摄";
        } else {
            double sum = 0, sq = 0;
            int n = 0;
            for (int y = 0; y < img.getHeight(); y += 2)
                for (int x = 0; x < img.getWidth(); x += 2) {
                    int p = img.getRGB(x, y);
                    double l = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
                    sum += l;
                    sq += l * l;
                    n++;
                }
            double mean = sum / n, sd = Math.sqrt(Math.max(0, sq / n - mean * mean));
            score = Math.min(99, 50 + sd);
            if (mean < 40) { resultcode = 1003; err = "光线太暗，请在明亮处重新拍摄"; }
            else if (mean > 220) { resultcode = 1004; err = "光线过强，请调整后重新拍摄"; }
            else if (sd < 20) { resultcode = 1005; err = "未检测到清晰人脸，请正对镜头重新拍摄"; }
            else resultcode = 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", resultcode);
        o.addProperty("result", resultcode);
        o.addProperty("errormsg", err);
        o.addProperty("logid", Math.abs(Store.RANDOM.nextLong() % 1_000_000_000_000L));
        o.addProperty("usernick", name);
        o.addProperty("score", Math.round(score * 10) / 10.0);
        o.addProperty("faceliveness", resultcode == 0 ? 0.98 : 0.0);
        return o;
    }

    /** File extension from the image's magic bytes, or null when it is not a supported image. */
    static String imageExt(byte[] d) {
        Map<String, int[]> magic = Map.of("jpg", new int[]{0xFF, 0xD8, 0xFF}, "png", new int[]{0x89, 'P', 'N', 'G'},
                "gif", new int[]{'G', 'I', 'F', '8'});
        for (Map.Entry<String, int[]> e : magic.entrySet()) {
            int[] m = e.getValue();
            boolean ok = d.length >= m.length;
            for (int i = 0; ok && i < m.length; i++) ok = (d[i] & 0xff) == m[i];
            if (ok) return e.getKey();
        }
        boolean webp = d.length >= 12 && new String(d, 0, 4).equals("RIFF") && new String(d, 8, 4).equals("WEBP");
        return webp ? "webp" : null;
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    static String maskName(String n) {
        return n.length() < 2 ? n : "*".repeat(n.length() - 1) + n.charAt(n.length() - 1);
    }
}
