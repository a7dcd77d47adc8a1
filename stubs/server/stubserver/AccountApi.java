/*
 * Part of the backend stand-in (see StubServer): jobs 3-7 of endpoints.md, the account. Log in
 * (E4), QQ/WeChat login and binding (E5-E11), register (E12, E13, P1), recover password / change
 * password / change phone (E14, E15, /uc/password/reset, /acl/uc/user/password/save), profile
 * (E16-E18), and WeChat's own sns/oauth2/access_token. SMS codes live in table sms_codes (one per
 * phone, written to the log); a bound QQ openid / WeChat unionid is the user's bind_qq / bind_weixin;
 * a user's avatar URL stays files/img/avatar-<user_id>.png and serves the last pick or upload.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

class AccountApi {

    private static final int CODE_FAIL = 1;
    private static final int CODE_PHONE_TAKEN = 2;     // E7: data {uid}
    private static final int CODE_NOT_BOUND = 10110;   // E5: third-party id not bound
    private static final String AVATAR_PATH = "/files/img/avatar-";
    private static final String AVATAR_URL = "http://www.lessons.example" + AVATAR_PATH;
    // UserInfo 的文字字段 (role, roleLive 为 int; token, sid, qcUserSig 登录时生成)
    private static final String[] USER_FIELDS = {"avatar", "sign", "user_id", "reside_province", "reside_city",
            "reside_district", "addr", "province_id", "city_id", "district_id", "rank_name", "rank_icon", "username",
            "mobile", "nickname", "grade", "usertradeid"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final StubServer server) {
        // E4: phone (or the user_id of RegisterInfo, i.e. the account name) and password
        server.route("/uc/login", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String username = req.required("username");
                String password = req.required("password");
                JsonObject user = server.store().first("users", "username", username);
                if (user == null) {
                    user = server.store().first("users", "mobile", username);
                }
                if (user == null || !Store.str(user, "password").equals(password)) {
                    throw new StubServer.ApiError(CODE_FAIL, "用户名或密码错误");
                }
                return login(server.store(), user);
            }
        });
        // E5: QQ openid / WeChat unionid; not bound -> 10110
        server.route("/uc/m/login/thirdparty", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String type = bindType(req);
                String id = req.required("id");
                req.required("appid");
                JsonObject user = server.store().first("users", "bind_" + type, id);
                if (user == null) {
                    throw new StubServer.ApiError(CODE_NOT_BOUND, "该账号尚未绑定手机号");
                }
                return login(server.store(), user);
            }
        });
        // E6: SMS code for any phone (third-party sign-up, find password, change phone)
        server.route("/uc/mobile/sendsm", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                sendCode(server.store(), mobile(req, "mobile"));
                return null;
            }
        });
        // E7: sign-up with a third-party id; phone taken -> 2 with {uid}
        server.route("/uc/regtc/person/openid/save", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String mobile = mobile(req, "mobile");
                String password = password(req, "pass_word");
                String type = bindType(req);
                String openid = req.required("openid");
                JsonObject code = checkCode(server.store(), mobile, req.required("sm_code"));
                JsonObject taken = server.store().first("users", "mobile", mobile);
                if (taken != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("uid", Store.str(taken, "user_id"));
                    throw new StubServer.ApiError(CODE_PHONE_TAKEN, "该手机号已注册", data);
                }
                checkUnbound(server.store(), type, openid, null);
                JsonObject user = newUser(server, mobile, password, req.param("role", "1"));
                user.addProperty("bind_" + type, openid);
                server.store().table("sms_codes").remove(code);
                return registerInfo(user);
            }
        });
        // E8: binds the third-party id to an existing account, logs in
        server.route("/uc/regtc/person/openid/bind", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = userById(server.store(), req.required("uid"));
                String type = bindType(req);
                String id = req.required("id");
                req.required("appid");
                checkUnbound(server.store(), type, id, user);
                user.addProperty("bind_" + type, id);
                return login(server.store(), user);
            }
        });
        // E9: profile after sign-up (nickname, district, grade)
        server.route("/uc/regtc/person/complete", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = userById(server.store(), req.required("uid"));
                String nickname = nickname(req, "user_name");
                String districtId = req.param("district_id", "");
                String grade = req.param("grade", "");
                if (!districtId.isEmpty()) {
                    place(server.store(), user, districtId);
                }
                if (!grade.isEmpty()) {
                    user.addProperty("grade", checkGrade(server.store(), grade));
                }
                user.addProperty("nickname", nickname);
                return null;
            }
        });
        // E10: provinces (init=true), the cities of a province, the districts of a city
        server.route("/uc/district", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject data = new JsonObject();
                data.add("provinces", new JsonArray());
                data.add("citys", new JsonArray());
                data.add("districts", new JsonArray());
                String province = req.param("province", "");
                String city = req.param("city", "");
                if ("true".equals(req.param("init"))) {
                    data.add("provinces", places(server.store(), "0"));
                } else if (!province.isEmpty()) {
                    if (level(server.store(), province) != 1) {
                        throw new StubServer.ApiError(CODE_FAIL, "省份不存在");
                    }
                    data.add("citys", places(server.store(), province));
                } else if (!city.isEmpty()) {
                    if (level(server.store(), city) != 2) {
                        throw new StubServer.ApiError(CODE_FAIL, "城市不存在");
                    }
                    data.add("districts", places(server.store(), city));
                } else {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "缺少参数 init/province/city");
                }
                return data;
            }
        });
        // E11: bare array of GradeCondition
        server.route("/uc/grade", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                JsonArray list = new JsonArray();
                for (JsonObject row : grades(server.store())) {
                    JsonObject grade = new JsonObject();
                    grade.addProperty("grade", Store.str(row, "grade"));
                    grade.addProperty("key_id", Store.str(row, "key_id"));
                    list.add(grade);
                }
                return list;
            }
        });
        // E12: SMS code for registering: the phone must be free
        server.route("/uc/sendsm", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String mobile = mobile(req, "mobile");
                if (server.store().first("users", "mobile", mobile) != null) {
                    throw new StubServer.ApiError(CODE_PHONE_TAKEN, "该手机号已注册");
                }
                sendCode(server.store(), mobile);
                return null;
            }
        });
        // E13: register with phone; role "1" = student, "0" = teacher (the sign-up screen's meaning)
        server.route("/uc/regtc/person/mobile/save", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String mobile = mobile(req, "mobile");
                String role = req.required("role");
                if (!"0".equals(role) && !"1".equals(role)) {
                    throw new StubServer.ApiError(CODE_FAIL, "角色不正确");
                }
                String password = password(req, "pass_word");
                if (server.store().first("users", "mobile", mobile) != null) {
                    throw new StubServer.ApiError(CODE_PHONE_TAKEN, "该手机号已注册");
                }
                JsonObject code = checkCode(server.store(), mobile, req.required("sm_code"));
                JsonObject user = newUser(server, mobile, password, role);
                server.store().table("sms_codes").remove(code);
                return registerInfo(user);
            }
        });
        // P1: user agreement page
        server.route("/uc/agreement/user", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                return StubServer.Raw.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>用户协议</title></head><body>"
                        + "<h3>用户服务协议</h3>"
                        + "<p>一、注册：用户以本人手机号注册，应妥善保管账号和密码，因账号被他人使用造成的损失由用户自行承担。</p>"
                        + "<p>二、课程：一对一课程、公开课和视频课以购买时页面展示的内容、时间和价格为准，课程开始前可按退课规则申请退款。</p>"
                        + "<p>三、行为规范：用户不得在课堂、评论和消息中发布违法、侵权或骚扰他人的内容，否则平台有权限制或注销其账号。</p>"
                        + "<p>四、隐私：平台仅为提供服务收集手机号、昵称、地区和年级等信息，未经用户同意不会向第三方提供。</p>"
                        + "<p>五、其他：本协议的修改将在应用内公布，继续使用即视为同意修改后的协议。</p>"
                        + "</body></html>");
            }
        });
        // E14: checks the SMS code of a phone (step one of find password / change phone)
        server.route("/uc/smcode/valid", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String mobile = mobile(req, "mobile");
                JsonObject code = checkCode(server.store(), mobile, req.required("smCode"));
                server.store().table("sms_codes").remove(code);
                // 验证通过, 第二步可重置密码
                for (JsonObject old : server.store().where("sms_verified", "mobile", mobile)) {
                    server.store().table("sms_verified").remove(old);
                }
                JsonObject verified = new JsonObject();
                verified.addProperty("mobile", mobile);
                server.store().table("sms_verified").add(verified);
                return null;
            }
        });
        // find password, step two: a phone that passed E14
        server.route("/uc/password/reset", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String mobile = mobile(req, "mobile");
                String password = password(req, "pass_word");
                JsonObject user = server.store().first("users", "mobile", mobile);
                if (user == null) {
                    throw new StubServer.ApiError(CODE_FAIL, "该手机号未注册");
                }
                JsonObject verified = server.store().first("sms_verified", "mobile", mobile);
                if (verified == null) {
                    throw new StubServer.ApiError(CODE_FAIL, "请先验证手机号");
                }
                server.store().table("sms_verified").remove(verified);
                user.addProperty("password", password);
                return null;
            }
        });
        // change password: the old one is checked
        server.route("/acl/uc/user/password/save", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = req.login();
                String old = req.required("old_pass_word");
                String password = password(req, "pass_word");
                if (!Store.str(user, "password").equals(old)) {
                    throw new StubServer.ApiError(CODE_FAIL, "原密码错误");
                }
                user.addProperty("password", password);
                return null;
            }
        });
        // E15: change phone; the code was sent to the new one
        server.route("/acl/uc/user/mobile/save", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = req.login();
                String oldMobile = req.required("old_mobile");
                String mobile = mobile(req, "mobile");
                if (!Store.str(user, "mobile").equals(oldMobile)) {
                    throw new StubServer.ApiError(CODE_FAIL, "原手机号不正确");
                }
                if (server.store().first("users", "mobile", mobile) != null) {
                    throw new StubServer.ApiError(CODE_PHONE_TAKEN, "该手机号已被注册");
                }
                JsonObject code = checkCode(server.store(), mobile, req.required("smCode"));
                server.store().table("sms_codes").remove(code);
                if (Store.str(user, "username").equals(oldMobile)) {
                    user.addProperty("username", mobile);
                }
                user.addProperty("mobile", mobile);
                return null;
            }
        });
        // E16: profile save; key_id is the user's own id, tech_post the grade label
        server.route("/acl/uc/m/user/info/save", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = req.login();
                if (!Store.str(user, "user_id").equals(req.required("key_id"))) {
                    throw new StubServer.ApiError(CODE_FAIL, "无权修改该用户信息");
                }
                String nickname = nickname(req, "nick_name");
                String districtId = req.param("district_id", "");
                String grade = req.param("tech_post", "");
                if (!districtId.isEmpty()) {
                    place(server.store(), user, districtId);
                }
                if (!grade.isEmpty()) {
                    user.addProperty("grade", checkGrade(server.store(), grade));
                }
                user.addProperty("nickname", nickname);
                return null;
            }
        });
        // E17: one of the 30 stock avatars; the avatar URL stays, it serves the pick
        server.route("/acl/uc/user/avatar/selected", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = req.login();
                String pic = req.required("pic");
                if (!pic.matches("headportrait_([1-9]|[12][0-9]|30)\\.png")) {
                    throw new StubServer.ApiError(CODE_FAIL, "头像不存在");
                }
                user.addProperty("avatar_pic", pic);
                user.remove("avatar_upload");
                return avatar(user);
            }
        });
        // E18: uploaded avatar (multipart uid, file)
        server.route("/common/upload/v2/avatarHandler.jsp", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject user = userById(server.store(), req.required("uid"));
                byte[] file = req.files.get("file");
                if (file == null || file.length == 0) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "缺少参数 file");
                }
                user.addProperty("avatar_upload", Base64.getEncoder().encodeToString(file));
                user.remove("avatar_pic");
                return avatar(user);
            }
        });
        // WeChat's code -> token (its own reply shape); the code's first 16 hex digits stand for the WeChat
        // user (the WeChat stand-in puts them there), so the unionid and openid come from them
        server.route("/sns/oauth2/access_token", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                JsonObject reply = new JsonObject();
                String appid = req.param("appid", "");
                String code = req.param("code", "");
                if (appid.isEmpty()) {
                    reply.addProperty("errcode", 41002);
                    reply.addProperty("errmsg", "appid missing");
                } else if (req.param("secret", "").isEmpty()) {
                    reply.addProperty("errcode", 41004);
                    reply.addProperty("errmsg", "appsecret missing");
                } else if (!"authorization_code".equals(req.param("grant_type"))) {
                    reply.addProperty("errcode", 40002);
                    reply.addProperty("errmsg", "invalid grant_type");
                } else if (!code.matches("[0-9a-f]{32}")) {
                    // 微信替身发出的 code 是 32 位十六进制: 前 16 位为微信用户, 后 16 位每次不同
                    reply.addProperty("errcode", 40029);
                    reply.addProperty("errmsg", "invalid code");
                } else {
                    // Any code of this shape is accepted, as often as it is sent, and the same
                    // code always yields the same tokens and ids; WeChat itself accepts only a
                    // code it issued, and only once.
                    reply.addProperty("access_token", sha("access_token:" + code));
                    reply.addProperty("expires_in", 7200);
                    reply.addProperty("refresh_token", sha("refresh_token:" + code));
                    String wxUser = code.substring(0, 16);
                    reply.addProperty("openid", "o" + sha("openid:" + appid + ":" + wxUser).substring(0, 27));
                    reply.addProperty("scope", "snsapi_userinfo");
                    reply.addProperty("unionid", "o" + sha("unionid:" + wxUser).substring(0, 27));
                }
                StubServer.log("weixin access_token " + req.params + " -> " + reply);
                return StubServer.Raw.text("application/json; charset=utf-8", reply.toString());
            }
        });
        for (JsonObject user : server.store().where("users")) {
            routeAvatar(server, Store.str(user, "user_id"));
        }
    }

    /** The avatar picture of a user: the upload, else the stock pick, else one made from the name. */
    private static void routeAvatar(final StubServer server, String userId) {
        server.route(AVATAR_PATH + userId + ".png", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String userId = req.path.substring(AVATAR_PATH.length(), req.path.length() - ".png".length());
                JsonObject user = server.store().first("users", "user_id", userId);
                String upload = user == null ? "" : Store.str(user, "avatar_upload");
                String pic = user == null ? "" : Store.str(user, "avatar_pic");
                if (!upload.isEmpty()) {
                    byte[] bytes = Base64.getDecoder().decode(upload);
                    boolean jpeg = bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
                    return new StubServer.Raw(200, jpeg ? "image/jpeg" : "image/png", bytes);
                }
                return new StubServer.Raw(200, "image/png", picture(pic.isEmpty() ? req.path.substring("/files/".length()) : "img/" + pic));
            }
        });
    }

    // 与 FilesApi 相同: 由名字得出颜色的单色图片
    private static byte[] picture(String name) throws StubServer.ApiError {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, e.toString());
        }
        return out.toByteArray();
    }

    /** UserInfo with a new session: token, sid, and the IM signature. */
    private static JsonObject login(Store store, JsonObject user) {
        JsonObject info = new JsonObject();
        for (String field : USER_FIELDS) {
            info.addProperty(field, Store.str(user, field));
        }
        info.addProperty("role", user.get("role").getAsInt());
        info.addProperty("roleLive", user.get("roleLive").getAsInt());
        info.addProperty("token", store.newSession(user));
        info.addProperty("sid", UUID.randomUUID().toString().replace("-", ""));
        String userId = Store.str(user, "user_id");
        info.addProperty("qcUserSig", Base64.getEncoder().encodeToString(
                ("usersig:" + userId + ":" + sha("im:" + userId).substring(0, 32)).getBytes(StandardCharsets.UTF_8)));
        return info;
    }

    private static JsonObject registerInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", Store.str(user, "user_id"));
        info.addProperty("user_id", Store.str(user, "username"));   // 账号名, 登录用
        info.addProperty("user_name", Store.str(user, "nickname"));
        return info;
    }

    private static JsonObject avatar(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("avatar", Store.str(user, "avatar"));
        return data;
    }

    /** A new account; role as the sign-up screens send it ("1" student, else teacher). */
    private static JsonObject newUser(StubServer server, String mobile, String password, String role) {
        long max = 0;
        List<JsonObject> holders = new ArrayList<>(server.store().where("users"));
        holders.addAll(server.store().where("teachers"));   // 老师的 user_id 也是 IM 账号
        for (JsonObject row : holders) {
            try {
                max = Math.max(max, Long.parseLong(Store.str(row, "user_id")));
            } catch (NumberFormatException ignored) {
                // 非数字的 id 不计
            }
        }
        String userId = String.valueOf(max + 1);
        int userRole = "1".equals(role) ? 0 : 1;
        JsonObject user = new JsonObject();
        for (String field : USER_FIELDS) {
            user.addProperty(field, "");
        }
        user.addProperty("user_id", userId);
        user.addProperty("usertradeid", userId);
        user.addProperty("username", mobile);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        user.addProperty("role", userRole);
        user.addProperty("roleLive", userRole);
        user.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        user.addProperty("avatar", AVATAR_URL + userId + ".png");
        server.store().table("users").add(user);
        routeAvatar(server, userId);
        return user;
    }

    private static JsonObject userById(Store store, String userId) throws StubServer.ApiError {
        JsonObject user = store.first("users", "user_id", userId);
        if (user == null) {
            throw new StubServer.ApiError(CODE_FAIL, "用户不存在");
        }
        return user;
    }

    private static String bindType(Req req) throws StubServer.ApiError {
        String type = req.required("type");
        if (!"qq".equals(type) && !"weixin".equals(type)) {
            throw new StubServer.ApiError(CODE_FAIL, "不支持的登录方式");
        }
        return type;
    }

    /** The third-party id must not be bound to another account. */
    private static void checkUnbound(Store store, String type, String id, JsonObject user) throws StubServer.ApiError {
        JsonObject bound = store.first("users", "bind_" + type, id);
        if (bound != null && bound != user) {
            throw new StubServer.ApiError(CODE_FAIL, "该第三方账号已绑定其他用户");
        }
    }

    private static String mobile(Req req, String key) throws StubServer.ApiError {
        String mobile = req.required(key).trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new StubServer.ApiError(CODE_FAIL, "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(Req req, String key) throws StubServer.ApiError {
        String password = req.required(key);
        if (password.length() < 6 || password.length() > 15) {
            throw new StubServer.ApiError(CODE_FAIL, "密码长度为6-15位");
        }
        return password;
    }

    private static String nickname(Req req, String key) throws StubServer.ApiError {
        String nickname = req.required(key).trim();
        if (nickname.length() < 3 || nickname.length() > 15) {
            throw new StubServer.ApiError(CODE_FAIL, "昵称长度为3-15个字");
        }
        return nickname;
    }

    /** A new 6-digit code for the phone (the old one is dropped), "sent" to the log. */
    private static void sendCode(Store store, String mobile) {
        for (JsonObject old : store.where("sms_codes", "mobile", mobile)) {
            store.table("sms_codes").remove(old);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile);
        row.addProperty("code", code);
        store.table("sms_codes").add(row);
        StubServer.log("短信 -> " + mobile + ": 您的验证码是" + code + "，请勿告诉他人。");
    }

    /** The phone's code row when the given code is right; the caller removes it once used. */
    private static JsonObject checkCode(Store store, String mobile, String code) throws StubServer.ApiError {
        JsonObject row = store.first("sms_codes", "mobile", mobile);
        if (row == null) {
            throw new StubServer.ApiError(CODE_FAIL, "请先获取验证码");
        }
        if (!Store.str(row, "code").equals(code.trim())) {
            throw new StubServer.ApiError(CODE_FAIL, "验证码错误");
        }
        return row;
    }

    /** 1 province, 2 city, 3 district, 0 unknown. */
    private static int level(Store store, String keyId) {
        JsonObject row = store.first("districts", "key_id", keyId);
        if (row == null) {
            return 0;
        }
        String parent = Store.str(row, "parent_id");
        return "0".equals(parent) ? 1 : level(store, parent) + 1;
    }

    private static JsonArray places(Store store, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.where("districts", "parent_id", parentId)) {
            JsonObject item = new JsonObject();
            item.addProperty("text", Store.str(row, "text"));
            item.addProperty("value", Store.str(row, "key_id"));
            list.add(item);
        }
        return list;
    }

    /** Sets the user's district, city and province from the district's id. */
    private static void place(Store store, JsonObject user, String districtId) throws StubServer.ApiError {
        if (level(store, districtId) != 3) {
            throw new StubServer.ApiError(CODE_FAIL, "地区不存在");
        }
        JsonObject district = store.first("districts", "key_id", districtId);
        JsonObject city = store.first("districts", "key_id", Store.str(district, "parent_id"));
        JsonObject province = store.first("districts", "key_id", Store.str(city, "parent_id"));
        user.addProperty("district_id", districtId);
        user.addProperty("city_id", Store.str(city, "key_id"));
        user.addProperty("province_id", Store.str(province, "key_id"));
        user.addProperty("reside_district", Store.str(district, "text"));
        user.addProperty("reside_city", Store.str(city, "text"));
        user.addProperty("reside_province", Store.str(province, "text"));
        user.addProperty("addr", Store.str(province, "text") + Store.str(city, "text") + Store.str(district, "text"));
    }

    private static List<JsonObject> grades(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.where("grades"));
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Long.parseLong(Store.str(a, "key_id")), Long.parseLong(Store.str(b, "key_id")));
            }
        });
        return rows;
    }

    private static String checkGrade(Store store, String grade) throws StubServer.ApiError {
        if (store.first("grades", "grade", grade) == null) {
            throw new StubServer.ApiError(CODE_FAIL, "年级不存在");
        }
        return grade;
    }

    private static String sha(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
