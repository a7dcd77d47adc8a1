/*
 * Part of the backend stand-in (see StubServer): booking and orders, watching and downloads, the
 * school bus, news, bills, favourites and bought lessons (endpoints.md jobs 11, 12, 14-20):
 * E27-E33, E43-E53, the pages P2, P3 and /cms/news/<key_id>.html, and the media files under
 * /files/video/ and /files/audio/ (generated bodies, with Range support); the update packages under
 * /files/apk/ are real files that FilesApi serves (stubs/server/files/apk, made by make-apks.sh).
 * Tables: schedules (one-to-one slots, status "0" free / "1" booked), orders (status "0" unpaid,
 * "1" cancelled, "2" done), audios, news; reads teachers, courses, chapters, favorites.
 * No path here turns an unpaid order into a paid one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class OrderApi {

    //订单状态
    static final String UNPAID = "0", CANCELLED = "1", DONE = "2";
    //新订单的支付时限(分钟)
    static final int CANCEL_MINUTES = 30;
    //约课页的天数
    static final int ORDER_DAYS = 14;
    //生成的音视频文件大小
    static final int MEDIA_SIZE = 256 * 1024;
    static final String FILES = "http://www.lessons.example/files/";
    static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static void register(final StubServer server) {
        // E27: 约课前检查老师和课程
        server.route("/acl/ecourse/pay/m/selecttime", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                String audition = req.required("audition");
                JsonObject teacher = store.byKey("teachers", req.required("teacher_id"));
                JsonObject lesson = o2oLesson(store, req.required("course_id"));
                if (!Store.str(lesson, "teacher_id").equals(Store.str(teacher, "key_id"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "该课程不是这位老师的课程");
                }
                if (!audition.equals(Store.str(lesson, "audition"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "试听参数不正确");
                }
                checkTrial(store, user, lesson);
                if (freeSlots(store, Store.str(teacher, "key_id")).isEmpty()) {
                    throw new StubServer.ApiError(1, "老师暂无可预约的时间");
                }
                return null;
            }
        });
        // E28: 老师接下来两周的日期(有空闲时间的 arranged), 和第一天的时间
        server.route("/acl/ecourse/pay/m/showtimebyschedule", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                req.login();
                expire(store);
                JsonObject teacher = store.byKey("teachers", req.required("teacher_id"));
                String type = req.param("type", "0");
                if (!type.equals("0") && !type.equals("1")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "课程类型不正确");
                }
                List<JsonObject> free = freeSlots(store, Store.str(teacher, "key_id"));
                if (free.isEmpty()) {
                    throw new StubServer.ApiError(1, "老师暂无可预约的时间");
                }
                Set<String> arranged = new LinkedHashSet<>();
                for (JsonObject slot : free) {
                    arranged.add(Store.str(slot, "date"));
                }
                String first = arranged.iterator().next();
                Calendar day = Calendar.getInstance();
                day.setTime(parse("yyyy-MM-dd", first));
                JsonArray days = new JsonArray();
                for (int i = 0; i < ORDER_DAYS; i++) {
                    String ymd = format("yyyy-MM-dd", day.getTime());
                    JsonObject d = new JsonObject();
                    d.addProperty("ymdDate", ymd);
                    d.addProperty("date", format("MM-dd", day.getTime()));
                    d.addProperty("week", WEEKS[day.get(Calendar.DAY_OF_WEEK) - 1]);
                    d.addProperty("arranged", arranged.contains(ymd));
                    days.add(d);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                JsonObject data = new JsonObject();
                data.add("days", days);
                data.add("first_day", timeInfos(daySlots(store, Store.str(teacher, "key_id"), first)));
                return data;
            }
        });
        // E29: 老师一天的时间
        server.route("/acl/ecourse/pay/m/showoneday", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                req.login();
                expire(store);
                JsonObject teacher = store.byKey("teachers", req.required("teacher_id"));
                String cdate = req.required("cdate");
                parse("yyyy-MM-dd", cdate);
                return timeInfos(daySlots(store, Store.str(teacher, "key_id"), cdate));
            }
        });
        // E30: 下单(一对一约课、公开课、视频课)
        server.route("/acl/ecourse/pay/m/pay/order", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                String courseType = req.required("course_type");
                String courseId = req.required("course_id");
                JsonObject order = "0".equals(courseType)
                        ? o2oOrder(store, user, o2oLesson(store, courseId), req.required("time_ids"))
                        : courseOrder(store, user, courseType, courseId);
                return orderInfo(order);
            }
        });
        // E31: 待支付订单的支付信息
        server.route("/acl/ecourse/pay/m/pay/payinfo", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                JsonObject order = unpaid(myOrder(store, user, "num", req.required("order_num")));
                JsonObject info = orderInfo(order);
                info.addProperty("cancel_order_time", Math.max(1, (long) Math.ceil((deadline(order) - now()) / 60000.0)));
                JsonArray payTypes = new JsonArray();
                payTypes.add(payType("alipay", "1"));
                payTypes.add(payType("wxpay", "1"));
                payTypes.add(payType("depositpay", "0"));
                JsonObject data = new JsonObject();
                data.add("order", info);
                data.add("pay_type", payTypes);
                return data;
            }
        });
        // E32: 支付宝订单串(只给参数, 订单仍待支付)
        server.route("/acl/ipay/api/alipay/orderPay", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                String subject = req.required("subject");
                JsonObject order = unpaid(myOrder(store, user, "num", req.required("out_trade_no")));
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", Store.str(order, "num"));
                biz.addProperty("total_amount", new BigDecimal(plain(num(order, "real_payment"))).setScale(2).toPlainString());
                biz.addProperty("subject", subject);
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                biz.addProperty("timeout_express", Math.max(1, (deadline(order) - now()) / 60000) + "m");
                // The app_id and the notify address are fixed values that no Alipay merchant
                // account issued, and every value is URL-encoded before the whole string is hashed
                // by sign().
                String content = "app_id=2021000000000001&biz_content=" + enc(biz.toString()) + "&charset=utf-8"
                        + "&method=alipay.trade.app.pay&notify_url=" + enc("http://www.edu-app.example/ipay/api/alipay/notify")
                        + "&sign_type=RSA2&timestamp=" + enc(format("yyyy-MM-dd HH:mm:ss", new Date())) + "&version=1.0";
                // The sign_type says RSA2, but the sign here is only the hex SHA-256 digest of the
                // encoded content string; Alipay expects an RSA signature made with the merchant's
                // private key, so an Alipay client handed this string would have its signature
                // check fail.
                return content + "&sign=" + enc(sign(content));
            }
        });
        // E33: 微信支付参数(只给参数, 订单仍待支付)
        server.route("/acl/ecourse/ipay/WXAppPAY", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                req.required("Body");
                JsonObject order = unpaid(myOrder(store, user, "num", req.required("Out_trade_no")));
                double fee;
                try {
                    fee = Double.parseDouble(req.required("Total_fee"));
                } catch (NumberFormatException e) {
                    fee = -1;
                }
                if (Math.abs(fee - num(order, "real_payment")) > 0.001) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "支付金额与订单不符");
                }
                JsonObject data = new JsonObject();
                // The appid and partnerid are fixed values that WeChat Pay did not issue, so these
                // parameters cannot start a real WeChat payment.
                data.addProperty("appid", "wx0000000000000001");
                data.addProperty("partnerid", "1900000001");
                // In WeChat Pay the prepay id comes back from WeChat's unified order call; here it
                // is built from the order number alone, so WeChat has no record of it.
                data.addProperty("prepayid", "wx" + Store.str(order, "num"));
                data.addProperty("package", "Sign=WXPay");
                data.addProperty("noncestr", sign(Store.str(order, "num") + now()).substring(0, 32));
                data.addProperty("timestamp", String.valueOf(now() / 1000));
                // WeChat Pay expects an MD5 or HMAC-SHA256 sign over the parameters sorted as
                // key=value pairs with the merchant API key. This sign is instead the first 32 hex
                // digits, uppercased, of the SHA-256 digest of the JSON text before "sign" is
                // added. It has the same length and case as WeChat's sign, but WeChat's check
                // would fail.
                data.addProperty("sign", sign(data.toString()).substring(0, 32).toUpperCase());
                return data;
            }
        });
        // P2: 支付完成页(不改订单状态)
        server.route("/ecourse/pay/m/success/go", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                return html("支付完成", "<h3>支付完成</h3><p>订单状态以“我的订单”为准。</p>");
            }
        });
        // P3: 订单详情页, getPayFlag() 为 true 表示待支付且未超时
        server.route("/uc/order/m/detail", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                Store store = server.store();
                expire(store);
                JsonObject order = store.first("orders", "key_id", req.param("key_id", ""));
                if (order == null) {
                    return html("订单详情", "<p>订单不存在</p><script>function getPayFlag(){ return false; }</script>");
                }
                StringBuilder body = new StringBuilder();
                body.append("<h3>").append(esc(Store.str(order, "course_name"))).append("</h3><table>");
                row(body, "订单号", Store.str(order, "num"));
                row(body, "状态", statusText(Store.str(order, "status")));
                row(body, "老师", Store.str(order, "teacher_name"));
                row(body, "下单时间", Store.str(order, "order_time"));
                for (String time : Store.str(order, "schedules").split(",")) {
                    if (!time.isEmpty()) {
                        row(body, "上课时间", time);
                    }
                }
                row(body, "课时", String.valueOf((int) num(order, "qty")));
                row(body, "总价", "￥" + plain(num(order, "total")));
                row(body, "实付", "￥" + plain(num(order, "real_payment")));
                body.append("</table><script>function getPayFlag(){ return ")
                        .append(UNPAID.equals(Store.str(order, "status"))).append("; }</script>");
                return html("订单详情", body.toString());
            }
        });
        // E43: 播放列表: "2" 视频课, "1" 公开课回放, "0" 一对一回放(订单)
        server.route("/acl/ecourse/playlist/get", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                String type = req.required("course_type");
                String bizId = req.required("biz_id");
                JsonArray playlist = new JsonArray();
                if (type.equals("2")) {
                    JsonObject course = course(store, bizId, "2");
                    if (!bought(store, user, bizId, "2")) {
                        throw new StubServer.ApiError(1, "请先购买该课程");
                    }
                    List<JsonObject> chapters = new ArrayList<>(store.where("chapters", "course_id", bizId));
                    Collections.sort(chapters, byNum("item_no"));
                    for (JsonObject chapter : chapters) {
                        JsonObject item = chapter.deepCopy();
                        if (Store.str(item, "course_name").isEmpty()) {
                            item.addProperty("course_name", Store.str(course, "title"));
                        }
                        playlist.add(item);
                    }
                } else if (type.equals("1")) {
                    JsonObject course = course(store, bizId, "1");
                    if (!bought(store, user, bizId, "1") && !bought(store, user, bizId, "3")) {
                        throw new StubServer.ApiError(1, "您没有预约这节公开课");
                    }
                    if (!ended(course)) {
                        throw new StubServer.ApiError(1, "公开课还未结束, 暂无回放");
                    }
                    playlist.add(video(bizId, bizId, Store.str(course, "title"), Store.str(course, "title"), 1, "replay-" + bizId));
                } else if (type.equals("0")) {
                    JsonObject order = myOrder(store, user, "key_id", bizId);
                    if (!"0".equals(Store.str(order, "course_type")) || !DONE.equals(Store.str(order, "status"))) {
                        throw new StubServer.ApiError(1, "该订单没有可回放的课程");
                    }
                    int no = 0;
                    for (JsonObject slot : slots(store, order)) {
                        if (at(slot, "etime") < now()) {
                            no++;
                            String name = "第" + no + "课 " + Store.str(slot, "date") + " " + Store.str(slot, "stime") + "~" + Store.str(slot, "etime");
                            playlist.add(video(Store.str(slot, "key_id"), Store.str(order, "course_id"), name, Store.str(order, "course_name"), no, "o2o-" + Store.str(slot, "key_id")));
                        }
                    }
                } else {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "课程类型不正确");
                }
                if (playlist.size() == 0) {
                    throw new StubServer.ApiError(1, "暂无可播放的视频");
                }
                JsonObject data = new JsonObject();
                data.add("current", playlist.get(0));
                data.add("playlist", playlist);
                return data;
            }
        });
        // E44: 校车音频, 按年级筛选, 按发布时间排序
        server.route("/ecourse/audio/getaudio", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String grade = req.param("grade", "");
                String sort = req.param("sort", "desc");
                if (!grade.isEmpty() && !grade.equals("0") && !grade.equals("1")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "年级不正确");
                }
                if (!sort.equals("desc") && !sort.equals("asc")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "排序方式不正确");
                }
                List<JsonObject> rows = new ArrayList<>(grade.isEmpty() ? server.store().where("audios") : server.store().where("audios", "grade", grade));
                Collections.sort(rows, byText("publishTime", sort.equals("desc")));
                return page(rows, req.intParam("page_num", 1), req.intParam("page_size", 20));
            }
        });
        // E45: 资讯, 每页 20 条; InformationFragment 把 max_page 当总数交给上拉判断, 故回资讯条数
        server.route("/cms/cms/api/content/news", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                int pageSize = req.intParam("page_size", 20);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject news : server.store().where("news")) {
                    JsonObject item = news.deepCopy();
                    item.remove("content");
                    rows.add(item);
                }
                Collections.sort(rows, byText("post_date", true));
                JsonObject page = page(rows, req.intParam("page", 1), pageSize);
                JsonObject data = new JsonObject();
                data.add("articles", page.get("list"));
                data.addProperty("max_page", rows.size());
                return data;
            }
        });
        // 资讯页: 资讯的 url
        server.routePrefix("/cms/news/", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                String key = req.path.substring("/cms/news/".length()).replace(".html", "");
                JsonObject news = server.store().first("news", "key_id", key);
                if (news == null) {
                    return new StubServer.Raw(404, "text/html; charset=utf-8", "<p>资讯不存在</p>".getBytes(StandardCharsets.UTF_8));
                }
                return html(Store.str(news, "title"), "<h3>" + esc(Store.str(news, "title")) + "</h3><p>"
                        + esc(Store.str(news, "post_date")) + "</p>" + Store.str(news, "content"));
            }
        });
        // E46: 我的订单, status 筛选, 新的在前
        server.route("/acl/uc/order/m/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                String status = req.param("status", "");
                if (!status.isEmpty() && !status.equals(UNPAID) && !status.equals(CANCELLED) && !status.equals(DONE)) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "订单状态不正确");
                }
                String userId = Store.str(user, "user_id");
                List<JsonObject> orders = status.isEmpty() ? store.where("orders", "user_id", userId) : store.where("orders", "user_id", userId, "status", status);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject order : newestFirst(orders)) {
                    rows.add(bill(order));
                }
                return page(req, rows);
            }
        });
        // E47: 取消待支付订单, 放回所约时间
        server.route("/acl/ecourse/pay/m/pay/cancelorder", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                JsonObject order = unpaid(myOrder(store, user, "key_id", req.required("order_id")));
                cancel(store, order);
                return null;
            }
        });
        // E48: 收藏的老师
        server.route("/acl/sc/favorite/teacher/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject fav : favorites(store, user, "o2o")) {
                    JsonObject teacher = store.first("teachers", "key_id", Store.str(fav, "biz_key"));
                    if (teacher != null) {
                        JsonObject out = teacher.deepCopy();
                        String key = Store.str(teacher, "key_id");
                        int count = 0;
                        for (int type = 1; type <= 3; type++) {
                            int n = store.where("teacher_comments", "teacher_id", key, "type", String.valueOf(type)).size();
                            out.addProperty(new String[]{"comment_good", "comment_mid", "comment_bad"}[type - 1], String.valueOf(n));
                            count += n;
                        }
                        out.addProperty("comment_count", count);
                        out.addProperty("favorite_flag", true);
                        rows.add(out);
                    }
                }
                return page(req, rows);
            }
        });
        // E49: 收藏的视频课
        server.route("/acl/sc/favorite/video/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject fav : favorites(store, user, "video")) {
                    JsonObject course = store.first("courses", "key_id", Store.str(fav, "biz_key"), "course_type", "2");
                    if (course != null) {
                        JsonObject out = course.deepCopy();
                        out.addProperty("favorite_flag", true);
                        out.addProperty("buyflag", bought(store, user, Store.str(course, "key_id"), "2"));
                        rows.add(out);
                    }
                }
                return page(req, rows);
            }
        });
        // E50: 买过的一对一课程(每个已完成订单一行)
        server.route("/acl/sc/course/o2o/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject order : newestFirst(store.where("orders", "user_id", Store.str(user, "user_id"), "course_type", "0", "status", DONE))) {
                    JsonObject lesson = store.first("courses", "key_id", Store.str(order, "course_id"));
                    JsonObject teacher = store.first("teachers", "key_id", Store.str(order, "teacher_id"));
                    List<JsonObject> slots = slots(store, order);
                    int left = 0;
                    for (JsonObject slot : slots) {
                        if (at(slot, "stime") > now()) {
                            left++;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("course_id", Store.str(order, "course_id"));
                    row.addProperty("course_name", Store.str(order, "course_name"));
                    row.addProperty("course_grade", lesson == null ? "" : Store.str(lesson, "grade"));
                    row.addProperty("course_subject", lesson == null ? "" : Store.str(lesson, "subject"));
                    row.addProperty("course_qty", String.valueOf(slots.size()));
                    row.addProperty("left_qty", String.valueOf(left));
                    row.addProperty("last_time", Store.str(order, "order_time").length() >= 16 ? Store.str(order, "order_time").substring(0, 16) : Store.str(order, "order_time"));
                    row.addProperty("audition", Store.str(order, "audition"));
                    row.addProperty("teacher_id", Store.str(order, "teacher_id"));
                    row.addProperty("teacher_name", Store.str(order, "teacher_name"));
                    row.addProperty("pic", teacher == null ? "" : Store.str(teacher, "title_pic"));
                    row.addProperty("order_id", Store.str(order, "key_id"));
                    row.addProperty("order_num", Store.str(order, "num"));
                    row.addProperty("order_time", Store.str(order, "order_time"));
                    row.addProperty("price", lesson == null ? Store.str(order, "price") : Store.str(lesson, "price"));
                    rows.add(row);
                }
                return page(req, rows);
            }
        });
        // E51: 已预约且已结束的公开课(回放)
        server.route("/acl/sc/course/live/his", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                List<JsonObject> rows = publicClasses(store, user, true);
                Collections.reverse(rows);
                return page(req, rows);
            }
        });
        // E52: 已预约还未结束的公开课, 全部
        server.route("/acl/sc/course/live/pending", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                return Store.array(publicClasses(store, user, false));
            }
        });
        // E53: 买过的视频课
        server.route("/acl/sc/course/video/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                expire(store);
                List<JsonObject> rows = new ArrayList<>();
                Set<String> seen = new LinkedHashSet<>();
                for (JsonObject order : newestFirst(store.where("orders", "user_id", Store.str(user, "user_id"), "course_type", "2", "status", DONE))) {
                    JsonObject course = store.first("courses", "key_id", Store.str(order, "course_id"));
                    if (course != null && seen.add(Store.str(course, "key_id"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("key_id", Store.str(course, "key_id"));
                        row.addProperty("title", Store.str(course, "title"));
                        row.addProperty("title_pic_url", Store.str(course, "title_pic"));
                        rows.add(row);
                    }
                }
                return page(req, rows);
            }
        });
        // 媒体文件: 生成的固定内容, 支持断点续传 (Range)
        StubServer.Route media = new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                StubServer.Raw raw = media(req.path, req.header("Range"));
                // 视频按 128KB/s 发 (一个文件约 2 秒), 下载中途可暂停
                return req.path.startsWith("/files/video/") ? raw.rate(128 * 1024) : raw;
            }
        };
        server.routePrefix("/files/video/", media);
        server.routePrefix("/files/audio/", media);
    }

    /******************************* 订单 ****************************/

    /** 一对一下单: 所选时间须是这位老师未被约的、未开始的时间; 试听课只能选一个. */
    private static JsonObject o2oOrder(Store store, JsonObject user, JsonObject lesson, String timeIds) throws StubServer.ApiError {
        checkTrial(store, user, lesson);
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : timeIds.split(",")) {
            JsonObject slot = store.first("schedules", "key_id", id.trim());
            if (slot == null || !Store.str(slot, "teacher_id").equals(Store.str(lesson, "teacher_id"))) {
                throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "上课时间不存在或不是这位老师的时间");
            }
            if (chosen.contains(slot)) {
                throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "上课时间重复");
            }
            if (!"0".equals(Store.str(slot, "status"))) {
                throw new StubServer.ApiError(1, Store.str(slot, "date") + " " + Store.str(slot, "stime") + " 已被预约");
            }
            if (at(slot, "stime") <= now()) {
                throw new StubServer.ApiError(1, Store.str(slot, "date") + " " + Store.str(slot, "stime") + " 已过, 不能预约");
            }
            chosen.add(slot);
        }
        if ("1".equals(Store.str(lesson, "audition")) && chosen.size() != 1) {
            throw new StubServer.ApiError(1, "试听课只能选择一个时间");
        }
        Collections.sort(chosen, SLOT_ORDER);
        JsonObject teacher = store.byKey("teachers", Store.str(lesson, "teacher_id"));
        StringBuilder ids = new StringBuilder();
        StringBuilder times = new StringBuilder();
        for (JsonObject slot : chosen) {
            ids.append(ids.length() > 0 ? "," : "").append(Store.str(slot, "key_id"));
            times.append(times.length() > 0 ? "," : "").append(Store.str(slot, "date")).append(" ")
                    .append(Store.str(slot, "stime")).append("~").append(Store.str(slot, "etime"));
        }
        JsonObject order = newOrder(store, user, lesson, "0", Store.str(teacher, "name"), Store.str(lesson, "course_name"),
                Store.str(teacher, "title_pic"), chosen.size(), times.toString());
        order.addProperty("time_ids", ids.toString());
        for (JsonObject slot : chosen) {
            slot.addProperty("status", "1");
            slot.addProperty("order_id", Store.str(order, "key_id"));
            slot.addProperty("member_id", Store.str(user, "user_id"));
            slot.addProperty("member_name", Store.str(user, "nickname"));
            slot.addProperty("course_id", Store.str(lesson, "key_id"));
            slot.addProperty("course_name", Store.str(lesson, "course_name"));
            slot.addProperty("course_type", "0");
        }
        return order;
    }

    /** 公开课("1", 账单里也有 "3")、视频课("2")下单; 已有的待支付订单直接给回. */
    private static JsonObject courseOrder(Store store, JsonObject user, String courseType, String courseId) throws StubServer.ApiError {
        if (!courseType.equals("1") && !courseType.equals("2") && !courseType.equals("3")) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "课程类型不正确");
        }
        boolean video = courseType.equals("2");
        JsonObject course = course(store, courseId, video ? "2" : "1");
        if (video ? bought(store, user, courseId, "2") : bought(store, user, courseId, "1") || bought(store, user, courseId, "3")) {
            throw new StubServer.ApiError(1, video ? "您已购买该课程" : "您已预约该公开课");
        }
        JsonObject open = store.first("orders", "user_id", Store.str(user, "user_id"), "course_id", courseId, "course_type", courseType, "status", UNPAID);
        if (open != null) {
            return open;
        }
        String time = video ? "" : Store.str(course, "cdate") + " " + Store.str(course, "stime") + "~" + Store.str(course, "etime");
        return newOrder(store, user, course, courseType, Store.str(course, "teacher_name"), Store.str(course, "title"),
                Store.str(course, "title_pic"), 1, time);
    }

    /** 新订单: 单价 × 数量; 免费的直接完成. */
    private static JsonObject newOrder(Store store, JsonObject user, JsonObject course, String courseType, String teacherName,
                                       String courseName, String pic, int qty, String schedules) {
        double price = num(course, "price");
        double total = Math.round(price * qty * 100) / 100.0;
        String key = store.nextKey("orders");
        JsonObject order = new JsonObject();
        order.addProperty("key_id", key);
        order.addProperty("num", format("yyyyMMddHHmmss", new Date()) + key);
        order.addProperty("user_id", Store.str(user, "user_id"));
        order.addProperty("course_id", Store.str(course, "key_id"));
        order.addProperty("course_type", courseType);
        order.addProperty("teacher_id", Store.str(course, "teacher_id"));
        order.addProperty("teacher_name", teacherName);
        order.addProperty("course_name", courseName);
        order.addProperty("title_pic", pic);
        order.addProperty("audition", Store.str(course, "audition").isEmpty() ? "0" : Store.str(course, "audition"));
        order.addProperty("price", plain(price));
        order.addProperty("qty", qty);
        order.addProperty("schedules", schedules);
        order.addProperty("total", total);
        order.addProperty("real_payment", total);
        order.addProperty("is_free", total <= 0);
        order.addProperty("status", total <= 0 ? DONE : UNPAID);
        order.addProperty("cancel_order_time", CANCEL_MINUTES);
        order.addProperty("order_time", format("yyyy-MM-dd HH:mm:ss", new Date()));
        store.table("orders").add(order);
        return order;
    }

    /** 超过支付时限的待支付订单在读到时取消. */
    static void expire(Store store) {
        for (JsonObject order : store.where("orders", "status", UNPAID)) {
            if (deadline(order) <= now()) {
                cancel(store, order);
            }
        }
    }

    /** 取消订单, 放回它约的时间. */
    private static void cancel(Store store, JsonObject order) {
        order.addProperty("status", CANCELLED);
        order.addProperty("cancel_time", format("yyyy-MM-dd HH:mm:ss", new Date()));
        for (JsonObject slot : slots(store, order)) {
            if (Store.str(slot, "order_id").equals(Store.str(order, "key_id"))) {
                slot.addProperty("status", "0");
                for (String field : new String[]{"order_id", "member_id", "member_name", "course_id", "course_name", "course_type"}) {
                    slot.remove(field);
                }
            }
        }
    }

    private static long deadline(JsonObject order) {
        return time("yyyy-MM-dd HH:mm:ss", Store.str(order, "order_time")) + (long) (num(order, "cancel_order_time") * 60000);
    }

    private static JsonObject myOrder(Store store, JsonObject user, String field, String value) throws StubServer.ApiError {
        JsonObject order = store.first("orders", "user_id", Store.str(user, "user_id"), field, value);
        if (order == null) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "订单不存在");
        }
        return order;
    }

    private static JsonObject unpaid(JsonObject order) throws StubServer.ApiError {
        if (!UNPAID.equals(Store.str(order, "status"))) {
            throw new StubServer.ApiError(1, "该订单" + statusText(Store.str(order, "status")) + ", 不能支付或取消");
        }
        return order;
    }

    private static String statusText(String status) {
        return UNPAID.equals(status) ? "待支付" : CANCELLED.equals(status) ? "已取消" : "已完成";
    }

    /** OrderInfo */
    private static JsonObject orderInfo(JsonObject order) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"num", "key_id", "schedules", "teacher_name", "course_name", "course_type"}) {
            info.addProperty(field, Store.str(order, field));
        }
        info.addProperty("is_free", order.get("is_free").getAsBoolean());
        info.addProperty("total", num(order, "total"));
        info.addProperty("real_payment", num(order, "real_payment"));
        info.addProperty("cancel_order_time", num(order, "cancel_order_time"));
        return info;
    }

    /** MyBillInfo */
    private static JsonObject bill(JsonObject order) {
        JsonObject bill = new JsonObject();
        bill.addProperty("keyId", Store.str(order, "key_id"));
        bill.addProperty("teacherName", Store.str(order, "teacher_name"));
        bill.addProperty("num", Store.str(order, "num"));
        bill.addProperty("status", Store.str(order, "status"));
        bill.addProperty("courseName", Store.str(order, "course_name"));
        bill.addProperty("titlePic", Store.str(order, "title_pic"));
        bill.addProperty("price", plain(num(order, "price")));
        bill.addProperty("qty", String.valueOf((int) num(order, "qty")));
        bill.addProperty("totalMoney", plain(num(order, "total")));
        bill.addProperty("realPayment", plain(num(order, "real_payment")));
        bill.addProperty("courseType", Store.str(order, "course_type"));
        bill.addProperty("teacherId", Store.str(order, "teacher_id"));
        bill.addProperty("courseId", Store.str(order, "course_id"));
        bill.addProperty("audition", Store.str(order, "audition"));
        return bill;
    }

    private static JsonObject payType(String type, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("status", status);
        return row;
    }

    /** 已完成订单里有这门课(公开课订单类型也可能是 "3"). */
    private static boolean bought(Store store, JsonObject user, String courseId, String courseType) {
        return store.first("orders", "user_id", Store.str(user, "user_id"), "course_id", courseId, "course_type", courseType, "status", DONE) != null;
    }

    /** 已预约的公开课: ended 为 true 时是已结束的, 否则是未结束的; 按上课时间排. */
    private static List<JsonObject> publicClasses(Store store, JsonObject user, boolean ended) {
        List<JsonObject> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject order : store.where("orders", "user_id", Store.str(user, "user_id"), "status", DONE)) {
            String type = Store.str(order, "course_type");
            JsonObject course = store.first("courses", "key_id", Store.str(order, "course_id"), "course_type", "1");
            if ((type.equals("1") || type.equals("3")) && course != null && ended(course) == ended && seen.add(Store.str(course, "key_id"))) {
                JsonObject out = course.deepCopy();
                out.addProperty("buyflag", true);
                rows.add(out);
            }
        }
        Collections.sort(rows, byText("cdate", false));
        return rows;
    }

    private static boolean ended(JsonObject course) {
        return time("yyyy-MM-dd HH:mm", Store.str(course, "cdate") + " " + Store.str(course, "etime")) < now();
    }

    private static JsonObject course(Store store, String key, String type) throws StubServer.ApiError {
        JsonObject course = store.first("courses", "key_id", key, "course_type", type);
        if (course == null) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "课程不存在");
        }
        return course;
    }

    private static JsonObject o2oLesson(Store store, String key) throws StubServer.ApiError {
        return course(store, key, "0");
    }

    /** 试听课每人只能约一次(取消的不算). */
    private static void checkTrial(Store store, JsonObject user, JsonObject lesson) throws StubServer.ApiError {
        if (!"1".equals(Store.str(lesson, "audition"))) {
            return;
        }
        for (JsonObject order : store.where("orders", "user_id", Store.str(user, "user_id"), "course_id", Store.str(lesson, "key_id"), "course_type", "0")) {
            if (!CANCELLED.equals(Store.str(order, "status"))) {
                throw new StubServer.ApiError(1, "您已预约过这节试听课");
            }
        }
    }

    private static List<JsonObject> newestFirst(List<JsonObject> orders) {
        List<JsonObject> rows = new ArrayList<>(orders);
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Store.str(b, "order_time").compareTo(Store.str(a, "order_time"));
                return c != 0 ? c : Double.compare(num(b, "key_id"), num(a, "key_id"));
            }
        });
        return rows;
    }

    private static List<JsonObject> favorites(Store store, JsonObject user, String bizId) {
        List<JsonObject> rows = new ArrayList<>(store.where("favorites", "user_id", Store.str(user, "user_id"), "biz_id", bizId));
        Collections.sort(rows, byText("cdate", true));
        return rows;
    }

    /******************************* 上课时间 ****************************/

    private static final Comparator<JsonObject> SLOT_ORDER = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return (Store.str(a, "date") + Store.str(a, "stime")).compareTo(Store.str(b, "date") + Store.str(b, "stime"));
        }
    };

    /** 老师未开始的空闲时间, 按时间排. */
    private static List<JsonObject> freeSlots(Store store, String teacherId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject slot : store.where("schedules", "teacher_id", teacherId, "status", "0")) {
            if (at(slot, "stime") > now()) {
                rows.add(slot);
            }
        }
        Collections.sort(rows, SLOT_ORDER);
        return rows;
    }

    /** 老师一天里未开始的时间(空闲和已约), 按时间排. */
    private static List<JsonObject> daySlots(Store store, String teacherId, String date) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject slot : store.where("schedules", "teacher_id", teacherId, "date", date)) {
            if (at(slot, "stime") > now()) {
                rows.add(slot);
            }
        }
        Collections.sort(rows, SLOT_ORDER);
        return rows;
    }

    /** TimeInfo 列表, time_index 为当天第几个时间 */
    private static JsonArray timeInfos(List<JsonObject> slots) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < slots.size(); i++) {
            JsonObject slot = slots.get(i);
            JsonObject info = new JsonObject();
            for (String field : new String[]{"key_id", "status", "date", "stime", "etime"}) {
                info.addProperty(field, Store.str(slot, field));
            }
            info.addProperty("time_index", String.valueOf(i + 1));
            list.add(info);
        }
        return list;
    }

    /** 订单约的时间 */
    private static List<JsonObject> slots(Store store, JsonObject order) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : Store.str(order, "time_ids").split(",")) {
            JsonObject slot = id.isEmpty() ? null : store.first("schedules", "key_id", id);
            if (slot != null) {
                rows.add(slot);
            }
        }
        Collections.sort(rows, SLOT_ORDER);
        return rows;
    }

    /** 时间段开始(stime)或结束(etime)的时刻 */
    private static long at(JsonObject slot, String field) {
        return time("yyyy-MM-dd HH:mm", Store.str(slot, "date") + " " + Store.str(slot, field));
    }

    /******************************* 播放和文件 ****************************/

    /** VideoPlayInfo, 文件是生成的 /files/video/<name>.mp4 */
    private static JsonObject video(String key, String courseId, String name, String courseName, int no, String file) {
        String url = FILES + "video/" + file + ".mp4";
        JsonObject item = new JsonObject();
        item.addProperty("key_id", key);
        item.addProperty("course_id", courseId);
        item.addProperty("chapter_name", name);
        item.addProperty("audition", "0");
        item.addProperty("item_no", no);
        item.addProperty("file_size", "0.25M");
        item.addProperty("file_url", url);
        item.addProperty("file_id", file);
        item.addProperty("source_url", url);
        item.addProperty("play_url2", url);
        item.addProperty("course_name", courseName);
        return item;
    }

    /**
     * 生成的文件: 同名同内容; range 为请求头 Range ("bytes=a-b", "bytes=a-", "bytes=-n"),
     * 有则回 206 和那一段, 超出则 416.
     */
    static StubServer.Raw media(String path, String range) {
        String type;
        int size = MEDIA_SIZE;
        if (path.matches("/files/video/[\\w.-]+\\.mp4")) {
            type = "video/mp4";
        } else if (path.matches("/files/audio/[\\w.-]+\\.mp3")) {
            type = "audio/mpeg";
        } else {
            return new StubServer.Raw(404, "text/plain", new byte[0]);
        }
        // Each body is pseudo-random bytes from a linear congruential generator seeded with the
        // path's hash, not an encoded MP4 or MP3 stream. A given path always yields the same
        // MEDIA_SIZE bytes, which keeps resumed Range downloads consistent, but the result is not
        // a playable file.
        byte[] body = new byte[size];
        long seed = path.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            body[i] = (byte) (seed >>> 56);
        }
        if (range == null || !range.startsWith("bytes=")) {
            return new StubServer.Raw(200, type, body).header("Accept-Ranges", "bytes");
        }
        String[] part = range.substring(6).split("-", -1);
        int from, to;
        try {
            if (part[0].trim().isEmpty()) {
                from = Math.max(0, size - Integer.parseInt(part[1].trim()));
                to = size - 1;
            } else {
                from = Integer.parseInt(part[0].trim());
                to = part.length < 2 || part[1].trim().isEmpty() ? size - 1 : Math.min(size - 1, Integer.parseInt(part[1].trim()));
            }
        } catch (NumberFormatException e) {
            return new StubServer.Raw(200, type, body);
        }
        if (from >= size || from > to) {
            return new StubServer.Raw(416, type, new byte[0]).header("Content-Range", "bytes */" + size);
        }
        byte[] slice = new byte[to - from + 1];
        System.arraycopy(body, from, slice, 0, slice.length);
        return new StubServer.Raw(206, type, slice).header("Content-Range", "bytes " + from + "-" + to + "/" + size);
    }

    /******************************* 工具 ****************************/

    static StubServer.Raw html(String title, String body) {
        return StubServer.Raw.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>");
    }

    private static void row(StringBuilder body, String name, String value) {
        body.append("<tr><td>").append(esc(name)).append("</td><td>").append(esc(value)).append("</td></tr>");
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject page(Req req, List<JsonObject> rows) throws StubServer.ApiError {
        return page(rows, req.intParam("page", 1), req.intParam("page_size", 20));
    }

    private static JsonObject page(List<JsonObject> rows, int page, int pageSize) throws StubServer.ApiError {
        if (page < 1 || pageSize < 1) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "分页参数不正确");
        }
        return Store.page(rows, page, pageSize);
    }

    private static Comparator<JsonObject> byText(final String field, final boolean desc) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Store.str(a, field).compareTo(Store.str(b, field));
                return desc ? -c : c;
            }
        };
    }

    private static Comparator<JsonObject> byNum(final String field) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(num(a, field), num(b, field));
            }
        };
    }

    static double num(JsonObject row, String field) {
        try {
            return Double.parseDouble(Store.str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 金额文本: 49, 9.9 */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String pattern, String text) throws StubServer.ApiError {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "日期格式不正确: " + text);
        }
    }

    /** 时刻(毫秒); 读不出的为 0 */
    private static long time(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 代替签名: 内容的 SHA-256 */
    private static String sign(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
