/*
 * Part of the backend stand-in (see StubServer): jobs 21-25 of endpoints.md. Timetable and a
 * teacher's lesson operations (E55-E63), today's lessons and live rooms (E54, E64-E67), comments
 * (E68-E71), refunds (E72-E78, P4 /uc/agreement/refund) and the teacher wallet (E79-E82 and the
 * withdrawal records /acl/uc/money/withdraw/query).
 * Tables: lessons (one per booked slot of a done one-to-one order; made from the order when
 * missing; status "1" not started, "2" in class = the teacher opened the room, "3" over,
 * "4" cancelled, "5" refunded; makeup "0" normal, "1" make-up waiting for a time, "2" make-up with
 * a time), lesson_comments (role "2" teacher on student, "1" student on teacher), comment_criteria,
 * refunds (status "0" waiting, "1" approved, "2" done, "3" rejected), refund_reasons,
 * money_details (ctype 收入/支出/提现, direct "1" in, "-1" out), withdrawals (status "1" waiting,
 * "0" processing, "3" paid, "2" rejected), room_visits. Changes OrderApi's schedules (slots) and
 * orders (time_ids, schedules), adds to CourseApi's teacher_comments and teachers' counts.
 * A lesson is in class from 15 minutes before its start to its end (all its day once the teacher
 * opened the room); after that it is over. "Today" is the real clock's date.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

class TeacherApi {

    private static final int FAIL = 1;
    private static final int FORBIDDEN = 403;
    private static final long EARLY = 15 * 60000L; // 提前15分钟可进教室
    private static final BigDecimal FEE_RATE = new BigDecimal("0.05"); // 退费违约金比例
    private static final BigDecimal CENT = new BigDecimal("0.01");
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] TIMETABLE = {"key_id", "date", "stime", "etime", "time_index", "course_id",
            "teacher_id", "course_type", "member_id", "member_name", "teacher_name", "course_name", "from_id",
            "total_qty", "current_qty", "course_pic", "grade", "subject"};
    private static final String[] SLOT_ORDER_FIELDS = {"order_id", "member_id", "member_name", "course_id", "course_name", "course_type"};

    static void register(final StubServer server) {
        /******************************* 课表 ****************************/

        // E55: 老师的课表, 按天分页 (今天起未结束的一对一课和自己的公开课)
        server.route("/acl/tc/courselist/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = teacher(req);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lesson : store.where("lessons", "teacher_id", id(user))) {
                    if (active(lesson) && Store.str(lesson, "date").compareTo(today()) >= 0) {
                        rows.add(timetableRow(lesson));
                    }
                }
                for (JsonObject course : store.where("courses", "course_type", "1", "teacher_id", id(user))) {
                    if (!"3".equals(classState(course)) && Store.str(course, "cdate").compareTo(today()) >= 0) {
                        rows.add(publicRow(course));
                    }
                }
                return days(req, rows);
            }
        });
        // E56: 学生的课表, 按天分页 (一对一课和买过的公开课)
        server.route("/acl/sc/courselist/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lesson : store.where("lessons", "member_id", id(user))) {
                    if (active(lesson) && Store.str(lesson, "date").compareTo(today()) >= 0) {
                        rows.add(timetableRow(lesson));
                    }
                }
                for (JsonObject course : boughtClasses(store, user)) {
                    if (!"3".equals(classState(course)) && Store.str(course, "cdate").compareTo(today()) >= 0) {
                        rows.add(publicRow(course));
                    }
                }
                return days(req, rows);
            }
        });
        // E57: 老师结束上课中的课: type "0" 不补, "2" 其他时间补(生成待补的课), "1" 下次上课时补(下节课提前/延后 minutes)
        server.route("/acl/tc/courselist/close", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject lesson = myLesson(store, teacher(req), req.required("schedule_id"));
                String type = req.required("type");
                if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "补课方式不正确");
                }
                if (!"2".equals(state(lesson))) {
                    throw new StubServer.ApiError(FAIL, "这节课不在上课中，不能结束");
                }
                if (type.equals("1")) {
                    int direct = direct(req);
                    int minutes = minutes(req);
                    JsonObject next = null;
                    for (JsonObject other : store.where("lessons", "teacher_id", Store.str(lesson, "teacher_id"),
                            "member_id", Store.str(lesson, "member_id"), "course_id", Store.str(lesson, "course_id"))) {
                        if ("1".equals(state(other)) && !"1".equals(Store.str(other, "makeup")) && start(other).compareTo(start(lesson)) > 0
                                && (next == null || start(other).compareTo(start(next)) < 0)) {
                            next = other;
                        }
                    }
                    if (next == null) {
                        throw new StubServer.ApiError(FAIL, "没有下一节课，请选择其他时间补课");
                    }
                    extend(store, next, direct, minutes);
                } else if (type.equals("2")) {
                    JsonObject makeup = lesson.deepCopy();
                    makeup.addProperty("key_id", store.nextKey("lessons"));
                    makeup.addProperty("schedule_id", "");
                    makeup.addProperty("status", "1");
                    makeup.addProperty("makeup", "1");
                    makeup.addProperty("from_id", Store.str(lesson, "key_id"));
                    makeup.addProperty("end_time", "");
                    makeup.addProperty("close_type", "");
                    store.table("lessons").add(makeup);
                }
                lesson.addProperty("status", "3");
                lesson.addProperty("end_time", format("yyyy-MM-dd HH:mm", now()));
                lesson.addProperty("close_type", type);
                // 正常课时的课酬记入老师的钱包; 补的课不再计
                if ("0".equals(Store.str(lesson, "makeup"))) {
                    addMoney(store, Store.str(lesson, "teacher_id"), "收入", "课时收入", dec(Store.str(lesson, "price")), "1", Store.str(lesson, "key_id"));
                }
                return timetableRow(lesson);
            }
        });
        // E58: 老师取消未开始的课, 放回上课时间
        server.route("/acl/tc/courselist/cancel", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject lesson = myLesson(store, teacher(req), req.required("schedule_id"));
                if (!"1".equals(state(lesson)) || "1".equals(Store.str(lesson, "makeup"))) {
                    throw new StubServer.ApiError(FAIL, "只能取消未开始的课");
                }
                lesson.addProperty("status", "4");
                releaseSlot(store, lesson);
                return timetableRow(lesson);
            }
        });
        // E59: 未开始的课提前开始(direct "-1")或延后结束("1") minutes 分钟
        server.route("/acl/tc/courselist/merge", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject lesson = myLesson(store, teacher(req), req.required("schedule_id"));
                int direct = direct(req);
                int minutes = minutes(req);
                if (!"1".equals(state(lesson)) || "1".equals(Store.str(lesson, "makeup"))) {
                    throw new StubServer.ApiError(FAIL, "只能调整未开始的课");
                }
                extend(store, lesson, direct, minutes);
                return timetableRow(lesson);
            }
        });
        // E60: 老师某天未开始的上课时间, status "1" 已被占用
        server.route("/acl/tc/schedule/day", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = teacher(req);
                String date = date(req.required("date"));
                List<JsonObject> slots = new ArrayList<>();
                for (JsonObject slot : store.where("schedules", "teacher_id", id(user), "date", date)) {
                    if (at(date, Store.str(slot, "stime")) > now()) {
                        slots.add(slot);
                    }
                }
                Collections.sort(slots, byTime("date", "stime"));
                JsonArray list = new JsonArray();
                for (int i = 0; i < slots.size(); i++) {
                    JsonObject slot = slots.get(i);
                    JsonObject info = new JsonObject();
                    info.addProperty("key_id", Store.str(slot, "key_id"));
                    info.addProperty("status", "1".equals(Store.str(slot, "status")) || lessonIn(store, slot) ? "1" : "0");
                    info.addProperty("date", date);
                    info.addProperty("stime", Store.str(slot, "stime"));
                    info.addProperty("etime", Store.str(slot, "etime"));
                    info.addProperty("time_index", String.valueOf(i + 1));
                    list.add(info);
                }
                return list;
            }
        });
        // E61: 把未开始的课改到老师的另一个空闲时间
        server.route("/acl/tc/courselist/change", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject lesson = myLesson(store, teacher(req), req.required("source_schedule"));
                if (!"1".equals(state(lesson)) || "1".equals(Store.str(lesson, "makeup"))) {
                    throw new StubServer.ApiError(FAIL, "只能修改未开始的课");
                }
                moveTo(store, lesson, req);
                return timetableRow(lesson);
            }
        });
        // E62: 等待补课的课, 按原来的上课日期分组
        server.route("/acl/tc/courselist/makeup/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lesson : store.where("lessons", "teacher_id", id(teacher(req)), "makeup", "1")) {
                    if ("1".equals(state(lesson))) {
                        rows.add(timetableRow(lesson));
                    }
                }
                return Store.array(group(rows));
            }
        });
        // E63: 给待补的课定一个空闲时间
        server.route("/acl/tc/courselist/makeup/persist", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject lesson = myLesson(store, teacher(req), req.required("source_schedule"));
                if (!"1".equals(Store.str(lesson, "makeup")) || !"1".equals(state(lesson))) {
                    throw new StubServer.ApiError(FAIL, "这节课不需要补课");
                }
                moveTo(store, lesson, req);
                lesson.addProperty("makeup", "2");
                return timetableRow(lesson);
            }
        });

        /******************************* 今日课程和直播 ****************************/

        // E54: 进教室的房间: course_type "0" 一对一(课的 key_id), 其他为公开课(课表/课程的 key_id)
        server.route("/acl/qcloud/live/room/get", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                String key = req.required("schedule_id");
                JsonObject room = new JsonObject();
                if ("0".equals(req.required("course_type"))) {
                    JsonObject lesson = store.first("lessons", "key_id", key, "course_type", "0");
                    if (lesson == null) {
                        throw new StubServer.ApiError(2, "课程不存在");
                    }
                    checkRoom(store, user, lesson, null);
                    if ("1".equals(state(lesson))) {
                        throw new StubServer.ApiError(FAIL, "课程尚未开始，请在上课前15分钟进入");
                    }
                    room.addProperty("room_id", Integer.parseInt(key));
                    room.addProperty("host_id", Store.str(lesson, "teacher_id"));
                    room.addProperty("play_url", "");
                } else {
                    JsonObject course = store.first("courses", "key_id", key, "course_type", "1");
                    if (course == null) {
                        throw new StubServer.ApiError(2, "课程不存在");
                    }
                    checkRoom(store, user, null, course);
                    room.addProperty("room_id", Integer.parseInt(roomId(course)));
                    room.addProperty("host_id", Store.str(course, "teacher_id"));
                    room.addProperty("play_url", Store.str(course, "play_url"));
                }
                return room;
            }
        });
        // E64: 今天的课 (学生: 自己的一对一课和买过的公开课; 老师: 自己教的), status "2" 可进入
        server.route("/acl/qcloud/live/schedule/list", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                boolean isTeacher = "1".equals(Store.str(user, "role"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lesson : store.where("lessons", isTeacher ? "teacher_id" : "member_id", id(user), "date", today())) {
                    String stored = Store.str(lesson, "status");
                    if (!stored.equals("4") && !stored.equals("5") && !"1".equals(Store.str(lesson, "makeup"))) {
                        rows.add(lessonInfo(lesson, state(lesson), isTeacher ? "2" : "1"));
                    }
                }
                List<JsonObject> classes = isTeacher ? store.where("courses", "course_type", "1", "teacher_id", id(user)) : boughtClasses(store, user);
                for (JsonObject course : classes) {
                    if (Store.str(course, "cdate").equals(today())) {
                        JsonObject row = publicRow(course);
                        rows.add(lessonInfo(row, Store.str(row, "status"), isTeacher ? "2" : "1"));
                    }
                }
                Collections.sort(rows, byTime("cdate", "stime"));
                return Store.array(rows);
            }
        });
        // E65: 进入房间, 记一次进入
        server.route("/acl/qcloud/live/room/entry", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                String roomId = roomOf(store, user, req);
                JsonObject visit = openVisit(store, user, roomId);
                if (visit == null) {
                    visit = new JsonObject();
                    visit.addProperty("key_id", store.nextKey("room_visits"));
                    visit.addProperty("room_id", roomId);
                    visit.addProperty("user_id", id(user));
                    visit.addProperty("role", req.param("role", "0"));
                    visit.addProperty("entry_time", format("yyyy-MM-dd HH:mm:ss", now()));
                    visit.addProperty("exit_time", "");
                    visit.addProperty("beats", 0);
                    store.table("room_visits").add(visit);
                }
                visit.addProperty("beat_time", format("yyyy-MM-dd HH:mm:ss", now()));
                return visit;
            }
        });
        // E66: 心跳(5秒一次); 1 无权限, 2 房间不存在, 3 课程已结束
        server.route("/acl/qcloud/live/room/heartbeat", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                String roomId = roomOf(store, user, req);
                JsonObject visit = openVisit(store, user, roomId);
                if (visit == null) {
                    throw new StubServer.ApiError(FAIL, "请先进入房间");
                }
                visit.addProperty("beat_time", format("yyyy-MM-dd HH:mm:ss", now()));
                visit.addProperty("beats", visit.get("beats").getAsInt() + 1);
                return visit;
            }
        });
        // E67: 退出房间, 记下退出时间
        server.route("/acl/qcloud/live/room/exit", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                String roomId = req.required("room_id");
                if (findRoomLesson(store, roomId) == null && findRoomClass(store, roomId) == null) {
                    throw new StubServer.ApiError(2, "房间不存在");
                }
                JsonObject visit = openVisit(store, user, roomId);
                if (visit == null) {
                    throw new StubServer.ApiError(FAIL, "不在房间中");
                }
                visit.addProperty("exit_time", format("yyyy-MM-dd HH:mm:ss", now()));
                return visit;
            }
        });

        /******************************* 评价 ****************************/

        // E68: 待评价的课: 老师评学生(role "2"), 学生评老师(role "1"); 新的在前
        server.route("/acl/sc/comments/pending/all", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                boolean isTeacher = "1".equals(Store.str(user, "role"));
                String role = isTeacher ? "2" : "1";
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lesson : store.where("lessons", isTeacher ? "teacher_id" : "member_id", id(user))) {
                    if ("3".equals(state(lesson)) && store.first("lesson_comments", "schedule_id", Store.str(lesson, "key_id"), "role", role) == null) {
                        rows.add(lessonInfo(lesson, "3", role));
                    }
                }
                Collections.sort(rows, Collections.reverseOrder(byTime("cdate", "stime")));
                return page(req, rows);
            }
        });
        // E69: 老师评价学生
        server.route("/acl/tc/comments/persist", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject lesson = myLesson(store, teacher(req), req.required("schedule_id"));
                JsonObject comment = newComment(store, lesson, "2", req);
                if (!Store.str(lesson, "member_id").equals(req.required("member_id"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "学生与课程不符");
                }
                comment.addProperty("total", "");
                comment.addProperty("detail", "");
                store.table("lesson_comments").add(comment);
                return comment;
            }
        });
        // E70: 学生评老师的评分项
        server.route("/acl/sc/comments/querys", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                req.login();
                JsonArray names = new JsonArray();
                for (JsonObject c : criteria(server.store())) {
                    names.add(Store.str(c, "name"));
                }
                return names;
            }
        });
        // E71: 学生评价老师: total 1-5, detail 每个评分项 1-5; 也记入老师主页的评价
        server.route("/acl/sc/comments/persist", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                JsonObject lesson = store.byKey("lessons", req.required("schedule_id"));
                if (!Store.str(lesson, "member_id").equals(id(user))) {
                    throw new StubServer.ApiError(FORBIDDEN, "不是您的课程");
                }
                if (!Store.str(lesson, "teacher_id").equals(req.required("teacher_id"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "老师与课程不符");
                }
                int total = req.intParam("total", 0);
                if (total < 1 || total > 5) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "总评须为1到5星");
                }
                String[] stars = req.required("detail").split(",");
                if (stars.length != criteria(store).size()) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "请为每一项评分");
                }
                for (String star : stars) {
                    if (!star.trim().matches("[1-5]")) {
                        throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "每项评分须为1到5星");
                    }
                }
                JsonObject comment = newComment(store, lesson, "1", req);
                comment.addProperty("total", String.valueOf(total));
                comment.addProperty("detail", req.required("detail"));
                store.table("lesson_comments").add(comment);
                // 老师主页的评价: 4-5 星好评, 3 星中评, 1-2 星差评
                String type = total >= 4 ? "1" : total == 3 ? "2" : "3";
                JsonObject shown = new JsonObject();
                shown.addProperty("key_id", Long.parseLong(store.nextKey("teacher_comments")));
                shown.addProperty("teacher_id", Store.str(lesson, "teacher_id"));
                shown.addProperty("type", type);
                shown.addProperty("name", Store.str(user, "nickname"));
                shown.addProperty("course_name", Store.str(lesson, "course_name"));
                shown.addProperty("comment", Store.str(comment, "comment"));
                shown.addProperty("title_pic", Store.str(user, "avatar"));
                shown.addProperty("tab_time", Store.str(comment, "tab_time"));
                shown.addProperty("comment_total", String.valueOf(total));
                store.table("teacher_comments").add(shown);
                JsonObject teacher = store.first("teachers", "key_id", Store.str(lesson, "teacher_id"));
                if (teacher != null) {
                    String field = type.equals("1") ? "comment_good" : type.equals("2") ? "comment_mid" : "comment_bad";
                    teacher.addProperty(field, String.valueOf(intOf(Store.str(teacher, field)) + 1));
                    teacher.addProperty("comment_count", intOf(Store.str(teacher, "comment_count")) + 1);
                }
                return comment;
            }
        });

        /******************************* 退费 ****************************/

        // E72: 可退费的订单: 自己已完成的一对一订单, 还有可退的课时, 没有处理中的退费申请
        server.route("/acl/uc/refund/order/list", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                List<JsonObject> orders = new ArrayList<>(store.where("orders", "user_id", id(user), "course_type", "0", "status", "2"));
                Collections.sort(orders, Collections.reverseOrder(byTime("order_time", "key_id")));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject order : orders) {
                    List<JsonObject> left = refundable(store, order);
                    if (left.isEmpty() || pendingRefund(store, order) != null) {
                        continue;
                    }
                    JsonObject course = store.first("courses", "key_id", Store.str(order, "course_id"));
                    JsonObject teacher = store.first("teachers", "key_id", Store.str(order, "teacher_id"));
                    List<JsonObject> used = used(store, order);
                    JsonObject row = new JsonObject();
                    row.addProperty("course_id", Store.str(order, "course_id"));
                    row.addProperty("course_name", Store.str(order, "course_name"));
                    row.addProperty("course_grade", course == null ? "" : Store.str(course, "grade"));
                    row.addProperty("course_subject", course == null ? "" : Store.str(course, "subject"));
                    row.addProperty("course_qty", String.valueOf(orderLessons(store, order).size()));
                    row.addProperty("left_qty", String.valueOf(left.size()));
                    row.addProperty("used_qty", String.valueOf(used.size()));
                    row.addProperty("last_time", used.isEmpty() ? "" : timeText(used.get(used.size() - 1)));
                    row.addProperty("teacher_id", Store.str(order, "teacher_id"));
                    row.addProperty("teacher_name", Store.str(order, "teacher_name"));
                    row.addProperty("pic", teacher == null ? Store.str(order, "title_pic") : Store.str(teacher, "title_pic"));
                    row.addProperty("order_id", Store.str(order, "key_id"));
                    row.addProperty("order_num", Store.str(order, "num"));
                    row.addProperty("order_time", Store.str(order, "order_time"));
                    row.addProperty("price", Store.str(order, "price"));
                    row.addProperty("total_money", dec(Store.str(order, "total")).stripTrailingZeros().toPlainString());
                    row.addProperty("course_type", "0");
                    rows.add(row);
                }
                return page(req, rows);
            }
        });
        // E73: 一个订单的退费数据: 单价、违约金比例、原因、可退/已上的课时
        server.route("/uc/refund/refunddata", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject order = store.byKey("orders", req.required("key_id"));
                if (req.user != null && !Store.str(order, "user_id").equals(id(req.user))) {
                    throw new StubServer.ApiError(FORBIDDEN, "不是您的订单");
                }
                checkRefundOrder(store, order);
                List<JsonObject> left = refundable(store, order);
                if (left.isEmpty()) {
                    throw new StubServer.ApiError(FAIL, "该订单没有可退的课时");
                }
                JsonObject data = new JsonObject();
                data.addProperty("price", dec(Store.str(order, "price")));
                data.addProperty("feeRate", FEE_RATE);
                JsonArray reasons = new JsonArray();
                for (String reason : reasons(store)) {
                    reasons.add(reason);
                }
                data.add("reasonlist", reasons);
                data.add("edusc_list", keyValues(left));
                data.add("edusc_end_list", keyValues(used(store, order)));
                return data;
            }
        });
        // E74: 提交退费申请(待审核 "0")
        server.route("/acl/uc/refund/submit", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = req.login();
                JsonObject order = store.byKey("orders", req.required("key_id"));
                if (!Store.str(order, "user_id").equals(id(user))) {
                    throw new StubServer.ApiError(FORBIDDEN, "不是您的订单");
                }
                if (!"0".equals(req.required("course_type"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "只能申请一对一课程退费");
                }
                checkRefundOrder(store, order);
                if (!Store.str(user, "usertradeid").equals(req.required("memberId"))
                        || !Store.str(order, "teacher_id").equals(req.required("teacherId"))
                        || !Store.str(order, "teacher_id").equals(req.required("shopId"))
                        || !Store.str(order, "num").equals(req.required("orderNum"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "订单信息不符");
                }
                List<JsonObject> left = refundable(store, order);
                Set<String> chosen = new LinkedHashSet<>();
                for (String key : req.required("keyid1_str").split(",")) {
                    boolean found = false;
                    for (JsonObject lesson : left) {
                        found = found || Store.str(lesson, "key_id").equals(key.trim());
                    }
                    if (!found || !chosen.add(key.trim())) {
                        throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "所选课时不能退费");
                    }
                }
                if (req.intParam("refundqty", -1) != chosen.size()) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "退费课时数不符");
                }
                BigDecimal price = dec(Store.str(order, "price"));
                BigDecimal money = price.multiply(new BigDecimal(chosen.size()));
                BigDecimal fee = money.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
                if (!near(price, amount(req, "price")) || !near(money, amount(req, "refundMoney"))
                        || !near(fee, amount(req, "fee")) || !near(money.subtract(fee), amount(req, "real_money"))) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "退费金额计算不正确");
                }
                String reason = req.required("reason");
                if (!reasons(store).contains(reason)) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "请选择退费原因");
                }
                String recType = req.required("rec_type");
                if (!recType.equals("0") && !recType.equals("1")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "退款方式不正确");
                }
                if (recType.equals("1")) {
                    req.required("rec_account_name");
                    req.required("rec_account_bank");
                    if (!req.required("rec_account").matches("\\d{10,25}")) {
                        throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "银行卡号不正确");
                    }
                }
                String key = store.nextKey("refunds");
                JsonObject refund = new JsonObject();
                refund.addProperty("key_id", key);
                refund.addProperty("num", "R" + format("yyyyMMddHHmm", now()) + String.format("%03d", Integer.parseInt(key)));
                refund.addProperty("order_id", Store.str(order, "key_id"));
                refund.addProperty("order_num", Store.str(order, "num"));
                refund.addProperty("user_id", id(user));
                refund.addProperty("memberName", Store.str(user, "nickname"));
                refund.addProperty("teacher_id", Store.str(order, "teacher_id"));
                refund.addProperty("teacherName", Store.str(order, "teacher_name"));
                refund.addProperty("course_id", Store.str(order, "course_id"));
                refund.addProperty("course_name", Store.str(order, "course_name"));
                refund.addProperty("course_type", "0");
                refund.addProperty("pic", Store.str(order, "title_pic"));
                refund.addProperty("qty", String.valueOf(orderLessons(store, order).size()));
                refund.addProperty("used", String.valueOf(used(store, order).size()));
                refund.addProperty("left", String.valueOf(left.size()));
                refund.addProperty("price", price.stripTrailingZeros().toPlainString());
                refund.addProperty("refundQty", String.valueOf(chosen.size()));
                refund.addProperty("refoundMoney", money2(money));
                refund.addProperty("fee", money2(fee));
                refund.addProperty("adjustMoney", "0.00");
                refund.addProperty("realMoney", money2(money.subtract(fee)));
                refund.addProperty("refundTotal", money2(money.subtract(fee)));
                refund.addProperty("totoalmoney", dec(Store.str(order, "total")).stripTrailingZeros().toPlainString());
                refund.addProperty("fee_rate", FEE_RATE);
                refund.addProperty("reason", reason);
                refund.addProperty("detail", req.param("detail", ""));
                refund.addProperty("lesson_ids", join(new ArrayList<>(chosen)));
                refund.addProperty("rec_type", recType);
                refund.addProperty("rec_account_name", req.param("rec_account_name", ""));
                refund.addProperty("rec_account", req.param("rec_account", ""));
                refund.addProperty("rec_account_bank", req.param("rec_account_bank", ""));
                refund.addProperty("status", "0");
                refund.addProperty("cdate", format("yyyy-MM-dd HH:mm", now()));
                refund.addProperty("rejectReason", "");
                refund.addProperty("approver", "");
                refund.addProperty("completeTime", "");
                store.table("refunds").add(refund);
                return refundRecord(refund);
            }
        });
        // E75: 自己的退费记录, status 为要的状态连写 (1230 = 全部)
        server.route("/acl/uc/refund/querybystatus", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                String statuses = req.required("status");
                if (!statuses.matches("[0-3]+")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "状态不正确");
                }
                List<JsonObject> refunds = new ArrayList<>();
                for (JsonObject refund : store.where("refunds", "user_id", id(user))) {
                    if (statuses.contains(Store.str(refund, "status"))) {
                        refunds.add(refund);
                    }
                }
                Collections.sort(refunds, Collections.reverseOrder(byTime("cdate", "key_id")));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject refund : refunds) {
                    rows.add(refundRecord(refund));
                }
                return page(req, rows);
            }
        });
        // E76: 老师待确认的退费申请, 新的在前
        server.route("/acl/tc/refund/pending/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                List<JsonObject> refunds = new ArrayList<>(store.where("refunds", "teacher_id", id(teacher(req)), "status", "0"));
                Collections.sort(refunds, Collections.reverseOrder(byTime("cdate", "key_id")));
                JsonArray list = new JsonArray();
                for (JsonObject refund : refunds) {
                    JsonObject row = new JsonObject();
                    row.addProperty("key_id", Store.str(refund, "key_id"));
                    row.addProperty("member_name", Store.str(refund, "memberName"));
                    row.addProperty("status", Store.str(refund, "status"));
                    row.addProperty("cdate", Store.str(refund, "cdate"));
                    row.addProperty("refund_money", Store.str(refund, "refoundMoney"));
                    row.addProperty("real_money", Store.str(refund, "realMoney"));
                    row.addProperty("fee", Store.str(refund, "fee"));
                    row.addProperty("reason", Store.str(refund, "reason"));
                    row.addProperty("detail", Store.str(refund, "detail"));
                    row.addProperty("reject_reason", Store.str(refund, "rejectReason"));
                    row.addProperty("fee_rate", dec(Store.str(refund, "fee_rate")));
                    row.addProperty("num", Store.str(refund, "num"));
                    row.addProperty("order_num", Store.str(refund, "order_num"));
                    row.addProperty("coursename", Store.str(refund, "course_name"));
                    row.addProperty("price", dec(Store.str(refund, "price")));
                    row.addProperty("refundqty", Store.str(refund, "refundQty"));
                    row.addProperty("qty", Store.str(refund, "qty"));
                    list.add(row);
                }
                return list;
            }
        });
        // E77: 老师看一条退费申请的详情
        server.routePrefix("/acl/tc/refund/detail/", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = teacher(req);
                String key = req.path.substring("/acl/tc/refund/detail/".length()).replace("/", "");
                JsonObject refund = myRefund(store, user, key);
                JsonObject order = store.byKey("orders", Store.str(refund, "order_id"));
                BigDecimal price = dec(Store.str(refund, "price"));
                List<JsonObject> used = used(store, order);
                List<JsonObject> left = unused(store, order);
                int refunded = 0;
                for (JsonObject done : store.where("refunds", "order_id", Store.str(order, "key_id"), "status", "2")) {
                    refunded += intOf(Store.str(done, "refundQty"));
                }
                JsonArray canRefundTime = new JsonArray();
                for (String lessonKey : Store.str(refund, "lesson_ids").split(",")) {
                    JsonObject lesson = store.first("lessons", "key_id", lessonKey);
                    if (lesson != null) {
                        canRefundTime.add(timeText(lesson));
                    }
                }
                JsonArray excRefundTime = new JsonArray();
                for (JsonObject lesson : used) {
                    excRefundTime.add(timeText(lesson));
                }
                JsonObject data = new JsonObject();
                data.add("canRefundTime", canRefundTime);
                data.add("excRefundTime", excRefundTime);
                data.addProperty("toAdjustMoney", money2(price.multiply(new BigDecimal(used.size()))));
                data.addProperty("reason", Store.str(refund, "reason"));
                data.addProperty("coursename", Store.str(refund, "course_name"));
                data.addProperty("key_id", Store.str(refund, "key_id"));
                data.addProperty("fee", Store.str(refund, "fee"));
                data.addProperty("tab_time", Store.str(refund, "cdate"));
                data.addProperty("unusedMoney", money2(price.multiply(new BigDecimal(left.size()))));
                data.addProperty("used", String.valueOf(used.size()));
                data.addProperty("type", Store.str(order, "audition").isEmpty() ? "0" : Store.str(order, "audition"));
                data.addProperty("refundmoney", Store.str(refund, "refoundMoney"));
                data.addProperty("refundqty", Store.str(refund, "refundQty"));
                data.addProperty("teacher", Store.str(refund, "teacherName"));
                data.addProperty("rate", dec(Store.str(refund, "fee_rate")));
                data.addProperty("price", Store.str(refund, "price"));
                data.addProperty("hasRefundQty", String.valueOf(refunded));
                data.addProperty("qty", String.valueOf(orderLessons(store, order).size()));
                data.addProperty("unused", String.valueOf(left.size()));
                data.addProperty("detail", Store.str(refund, "detail"));
                data.addProperty("title_pic", Store.str(refund, "pic"));
                data.addProperty("membername", Store.str(refund, "memberName"));
                data.addProperty("canRefundMoney", Store.str(refund, "refoundMoney"));
                return data;
            }
        });
        // E78: 老师确认退费: 调整金额(不超过已上课时的钱, 不使退款为负), 退款从老师钱包支出
        server.route("/acl/tc/refund/doconfirm", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = sync(server);
                JsonObject user = teacher(req);
                JsonObject refund = myRefund(store, user, req.required("key_id"));
                if (!"0".equals(Store.str(refund, "status"))) {
                    throw new StubServer.ApiError(FAIL, "该申请已处理");
                }
                JsonObject order = store.byKey("orders", Store.str(refund, "order_id"));
                BigDecimal refundMoney = dec(Store.str(refund, "refoundMoney"));
                BigDecimal adjust = amount(req, "adjust_money");
                BigDecimal rate = dec(Store.str(refund, "fee_rate"));
                BigDecimal maxAdjust = dec(Store.str(refund, "price")).multiply(new BigDecimal(used(store, order).size()));
                BigDecimal base = refundMoney.add(adjust);
                if (adjust.compareTo(maxAdjust) > 0 || base.signum() < 0) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "调整金额须在 -" + money2(refundMoney) + " 到 " + money2(maxAdjust) + " 之间");
                }
                BigDecimal fee = amount(req, "fee");
                BigDecimal real = amount(req, "real_money");
                if (!near(base.multiply(rate), fee) || !near(base.subtract(fee), real)) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "手续费或实退金额计算不正确");
                }
                List<JsonObject> lessons = new ArrayList<>();
                for (String key : Store.str(refund, "lesson_ids").split(",")) {
                    JsonObject lesson = store.first("lessons", "key_id", key);
                    if (lesson == null || !(("1".equals(state(lesson))) || "4".equals(Store.str(lesson, "status")))) {
                        throw new StubServer.ApiError(FAIL, "申请的课时已开始或已处理，不能退费");
                    }
                    lessons.add(lesson);
                }
                if (balance(store, id(user)).compareTo(real) < 0) {
                    throw new StubServer.ApiError(FAIL, "钱包余额不足，无法退款");
                }
                for (JsonObject lesson : lessons) {
                    if (!"4".equals(Store.str(lesson, "status"))) {
                        releaseSlot(store, lesson);
                    }
                    lesson.addProperty("status", "5");
                }
                refund.addProperty("status", "2");
                refund.addProperty("adjustMoney", money2(adjust));
                refund.addProperty("fee", money2(fee));
                refund.addProperty("realMoney", money2(real));
                refund.addProperty("refundTotal", money2(real));
                refund.addProperty("approver", Store.str(user, "nickname"));
                refund.addProperty("completeTime", format("yyyy-MM-dd HH:mm", now()));
                addMoney(store, id(user), "支出", "退款", real, "-1", "refund-" + Store.str(refund, "key_id"));
                return refundRecord(refund);
            }
        });
        // P4: 退费说明
        server.route("/uc/agreement/refund", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                String rate = FEE_RATE.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
                return StubServer.Raw.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>退费说明</title></head><body>"
                        + "<h3>退费说明</h3><ol>"
                        + "<li>一对一课程中尚未开始的课时可以申请退费，已上的课时不退。</li>"
                        + "<li>退费金额 = 课时单价 × 退费课时数，另收取退费金额的 " + rate + "% 作为违约金。</li>"
                        + "<li>退费申请由老师确认，老师可根据已上课时调整金额；确认后退款原路退回或退到您填写的银行卡。</li>"
                        + "<li>同一订单有处理中的申请时，不能再次申请。</li></ol></body></html>");
            }
        });

        /******************************* 钱包 ****************************/

        // E79: 钱包: 余额、收入、支出、提现
        server.route("/acl/uc/money/querytotal", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String userId = id(req.login());
                JsonObject purse = new JsonObject();
                purse.addProperty("predeposit", money2(balance(store, userId)));
                purse.addProperty("income", money2(sum(store, userId, "收入")));
                purse.addProperty("consumption", money2(sum(store, userId, "支出")));
                purse.addProperty("withdraw", money2(sum(store, userId, "提现")));
                return purse;
            }
        });
        // E80: 收支明细, ctype "全部"、"收入"、"支出"、"提现"; 新的在前
        server.route("/acl/uc/money/querydetail", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String userId = id(req.login());
                String ctype = req.param("ctype", "全部");
                if (!ctype.equals("全部") && !ctype.equals("收入") && !ctype.equals("支出") && !ctype.equals("提现")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "明细类型不正确");
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject entry : store.where("money_details", "user_id", userId)) {
                    if (ctype.equals("全部") || ctype.equals(Store.str(entry, "ctype"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("boType", Store.str(entry, "boType"));
                        row.addProperty("money", Store.str(entry, "money"));
                        row.addProperty("tabTime", Store.str(entry, "tabTime"));
                        row.addProperty("direct", Store.str(entry, "direct"));
                        row.addProperty("key_id", Store.str(entry, "key_id"));
                        rows.add(row);
                    }
                }
                Collections.sort(rows, Collections.reverseOrder(byTime("tabTime", "key_id")));
                return page(req, rows);
            }
        });
        // E81: 可提现金额(余额), 一个数
        server.route("/acl/uc/money/withdraw/getpredeposit", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                return new JsonPrimitive(balance(server.store(), id(req.login())).setScale(2, RoundingMode.HALF_UP));
            }
        });
        // E82: 申请提现(待审核 "1"), 金额从余额里扣出
        server.route("/acl/uc/money/withdraw/apply/save", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String userId = id(req.login());
                String accountNo = req.required("account_no").trim();
                String accountName = req.required("account_name").trim();
                String bankName = req.required("bank_name").trim();
                String subbranch = req.required("subbranch").trim();
                if (!accountNo.matches("\\d{10,25}")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "银行卡号不正确");
                }
                BigDecimal money = amount(req, "apply_money");
                if (money.signum() <= 0) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "提现金额须大于0");
                }
                if (money.compareTo(balance(store, userId)) > 0) {
                    throw new StubServer.ApiError(FAIL, "提现金额不能超过可提现余额 " + money2(balance(store, userId)));
                }
                JsonObject withdrawal = new JsonObject();
                String key = store.nextKey("withdrawals");
                withdrawal.addProperty("key_id", key);
                withdrawal.addProperty("user_id", userId);
                withdrawal.addProperty("account_no", accountNo);
                withdrawal.addProperty("account_name", accountName);
                withdrawal.addProperty("bank_name", bankName);
                withdrawal.addProperty("subbranch", subbranch);
                withdrawal.addProperty("apply_money", money2(money));
                withdrawal.addProperty("status", "1");
                withdrawal.addProperty("tabTime", format("yyyy-MM-dd HH:mm", now()));
                store.table("withdrawals").add(withdrawal);
                addMoney(store, userId, "提现", "提现", money, "-1", "withdraw-" + key);
                return withdrawal;
            }
        });
        // 提现记录: status "-1" 全部, "1" 待审核, "0" 处理中, "3" 已到账, "2" 已驳回; 新的在前
        server.route("/acl/uc/money/withdraw/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String userId = id(req.login());
                String status = req.required("status");
                if (!status.matches("-1|[0-3]")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "状态不正确");
                }
                List<JsonObject> withdrawals = new ArrayList<>();
                for (JsonObject w : store.where("withdrawals", "user_id", userId)) {
                    if (status.equals("-1") || status.equals(Store.str(w, "status"))) {
                        withdrawals.add(w);
                    }
                }
                Collections.sort(withdrawals, Collections.reverseOrder(byTime("tabTime", "key_id")));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject w : withdrawals) {
                    String s = Store.str(w, "status");
                    JsonObject row = new JsonObject();
                    row.addProperty("boType", "提现（" + (s.equals("1") ? "待审核" : s.equals("0") ? "处理中" : s.equals("3") ? "已到账" : "已驳回") + "）");
                    row.addProperty("money", Store.str(w, "apply_money"));
                    row.addProperty("tabTime", Store.str(w, "tabTime"));
                    row.addProperty("direct", "-1");
                    row.addProperty("key_id", Store.str(w, "key_id"));
                    rows.add(row);
                }
                return page(req, rows);
            }
        });
    }

    /******************************* 课 ****************************/

    /** The store, after making the lessons of done one-to-one orders that have none yet. */
    private static Store sync(StubServer server) {
        Store store = server.store();
        for (JsonObject order : store.where("orders", "course_type", "0", "status", "2")) {
            String orderId = Store.str(order, "key_id");
            String[] ids = Store.str(order, "time_ids").split(",");
            for (int i = 0; i < ids.length; i++) {
                JsonObject slot = ids[i].isEmpty() ? null : store.first("schedules", "key_id", ids[i]);
                if (slot == null || store.first("lessons", "order_id", orderId, "schedule_id", ids[i]) != null) {
                    continue;
                }
                JsonObject course = store.first("courses", "key_id", Store.str(order, "course_id"));
                JsonObject teacher = store.first("teachers", "key_id", Store.str(order, "teacher_id"));
                JsonObject member = store.first("users", "user_id", Store.str(order, "user_id"));
                JsonObject lesson = new JsonObject();
                lesson.addProperty("key_id", store.nextKey("lessons"));
                lesson.addProperty("order_id", orderId);
                lesson.addProperty("schedule_id", ids[i]);
                lesson.addProperty("status", "1");
                lesson.addProperty("makeup", "0");
                lesson.addProperty("from_id", "");
                lesson.addProperty("date", Store.str(slot, "date"));
                lesson.addProperty("stime", Store.str(slot, "stime"));
                lesson.addProperty("etime", Store.str(slot, "etime"));
                lesson.addProperty("time_index", timeIndex(Store.str(slot, "stime")));
                lesson.addProperty("course_id", Store.str(order, "course_id"));
                lesson.addProperty("teacher_id", Store.str(order, "teacher_id"));
                lesson.addProperty("teacher_name", Store.str(order, "teacher_name"));
                lesson.addProperty("course_type", "0");
                lesson.addProperty("member_id", Store.str(order, "user_id"));
                lesson.addProperty("member_name", member == null ? "" : Store.str(member, "nickname"));
                lesson.addProperty("course_name", Store.str(order, "course_name"));
                lesson.addProperty("course_pic", teacher == null ? Store.str(order, "title_pic") : Store.str(teacher, "title_pic"));
                lesson.addProperty("grade", course == null ? "" : Store.str(course, "grade"));
                lesson.addProperty("subject", course == null ? "" : Store.str(course, "subject"));
                lesson.addProperty("price", Store.str(order, "price"));
                lesson.addProperty("total_qty", String.valueOf(ids.length));
                lesson.addProperty("current_qty", String.valueOf(i + 1));
                lesson.addProperty("end_time", "");
                lesson.addProperty("close_type", "");
                store.table("lessons").add(lesson);
            }
        }
        return store;
    }

    /** The lesson's state now: "1" not started, "2" in class, "3" over, "4" cancelled, "5" refunded. */
    private static String state(JsonObject lesson) {
        String stored = Store.str(lesson, "status");
        if (stored.equals("3") || stored.equals("4") || stored.equals("5")) {
            return stored;
        }
        if ("1".equals(Store.str(lesson, "makeup"))) {
            return "1";
        }
        String date = Store.str(lesson, "date");
        if (stored.equals("2")) {
            int day = date.compareTo(today());
            return day == 0 ? "2" : day < 0 ? "3" : "1";
        }
        long end = at(date, Store.str(lesson, "etime"));
        if (now() < at(date, Store.str(lesson, "stime")) - EARLY) {
            return "1";
        }
        return now() < end ? "2" : "3";
    }

    /** A public class's state by its time. */
    private static String classState(JsonObject course) {
        String date = Store.str(course, "cdate");
        if (now() < at(date, Store.str(course, "stime")) - EARLY) {
            return "1";
        }
        return now() < at(date, Store.str(course, "etime")) ? "2" : "3";
    }

    /** Not started or in class, and has a time. */
    private static boolean active(JsonObject lesson) {
        String state = state(lesson);
        return (state.equals("1") || state.equals("2")) && !"1".equals(Store.str(lesson, "makeup"));
    }

    /** The teacher's own lesson. */
    private static JsonObject myLesson(Store store, JsonObject teacher, String key) throws StubServer.ApiError {
        JsonObject lesson = store.first("lessons", "key_id", key);
        if (lesson == null) {
            if (store.first("courses", "key_id", key, "course_type", "1") != null) {
                throw new StubServer.ApiError(FAIL, "公开课不能在这里操作");
            }
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "课程不存在");
        }
        if (!Store.str(lesson, "teacher_id").equals(id(teacher))) {
            throw new StubServer.ApiError(FORBIDDEN, "不是您的课程");
        }
        return lesson;
    }

    private static JsonObject timetableRow(JsonObject lesson) {
        JsonObject row = new JsonObject();
        for (String field : TIMETABLE) {
            row.addProperty(field, Store.str(lesson, field));
        }
        row.addProperty("status", state(lesson));
        row.addProperty("time", Store.str(lesson, "stime") + "-" + Store.str(lesson, "etime"));
        return row;
    }

    /** A public class as a timetable row (its key_id is the course's). */
    private static JsonObject publicRow(JsonObject course) {
        JsonObject row = new JsonObject();
        for (String field : TIMETABLE) {
            row.addProperty(field, "");
        }
        row.addProperty("key_id", Store.str(course, "key_id"));
        row.addProperty("status", classState(course));
        row.addProperty("date", Store.str(course, "cdate"));
        row.addProperty("stime", Store.str(course, "stime"));
        row.addProperty("etime", Store.str(course, "etime"));
        row.addProperty("course_id", Store.str(course, "key_id"));
        row.addProperty("teacher_id", Store.str(course, "teacher_id"));
        row.addProperty("course_type", "1");
        row.addProperty("teacher_name", Store.str(course, "teacher_name"));
        row.addProperty("course_name", Store.str(course, "title"));
        row.addProperty("total_qty", Store.str(course, "buy_qty"));
        row.addProperty("course_pic", Store.str(course, "title_pic"));
        row.addProperty("grade", Store.str(course, "grade"));
        row.addProperty("subject", Store.str(course, "subject"));
        row.addProperty("time", Store.str(course, "stime") + "-" + Store.str(course, "etime"));
        return row;
    }

    /** Public classes the user has a done order for. */
    private static List<JsonObject> boughtClasses(Store store, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : store.where("orders", "user_id", id(user), "status", "2")) {
            String type = Store.str(order, "course_type");
            JsonObject course = store.first("courses", "key_id", Store.str(order, "course_id"), "course_type", "1");
            if ((type.equals("1") || type.equals("3")) && course != null && !rows.contains(course)) {
                rows.add(course);
            }
        }
        return rows;
    }

    /** LessonInfo of a lesson or a public class row. */
    private static JsonObject lessonInfo(JsonObject lesson, String state, String role) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"key_id", "course_type", "course_name", "teacher_name", "member_name", "stime", "etime", "teacher_id", "course_id", "member_id"}) {
            row.addProperty(field, Store.str(lesson, field));
        }
        row.addProperty("status", state);
        row.addProperty("role", role);
        row.addProperty("cdate", Store.str(lesson, "date"));
        row.addProperty("schedule_id", Store.str(lesson, "key_id"));
        return row;
    }

    /** Rows grouped into days (OneDayTimetableInfoList), soonest first, one page of days. */
    private static JsonObject days(Req req, List<JsonObject> rows) {
        return page(req, group(rows));
    }

    private static List<JsonObject> group(List<JsonObject> rows) {
        Collections.sort(rows, byTime("date", "stime"));
        List<JsonObject> days = new ArrayList<>();
        JsonObject day = null;
        for (JsonObject row : rows) {
            String date = Store.str(row, "date");
            if (day == null || !date.equals(Store.str(day, "ymdDate"))) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(at(date, "00:00"));
                String week = WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                day = new JsonObject();
                day.addProperty("date", date + " " + week);
                day.addProperty("week", week);
                day.addProperty("ymdDate", date);
                day.add("list", new JsonArray());
                days.add(day);
            }
            day.getAsJsonArray("list").add(row);
        }
        return days;
    }

    /** Moves a lesson to the free slot the request names (E61, E63). */
    private static void moveTo(Store store, JsonObject lesson, Req req) throws StubServer.ApiError {
        JsonObject slot = store.first("schedules", "key_id", req.required("key_id"));
        String date = date(req.required("date"));
        if (slot == null || !Store.str(slot, "teacher_id").equals(Store.str(lesson, "teacher_id"))) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "上课时间不存在");
        }
        if (!Store.str(slot, "date").equals(date) || !Store.str(slot, "stime").equals(req.required("stime"))
                || !Store.str(slot, "etime").equals(req.required("etime"))) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "上课时间与所选时间段不符");
        }
        if (at(date, Store.str(slot, "stime")) <= now()) {
            throw new StubServer.ApiError(FAIL, "该时间已过，请选择以后的时间");
        }
        if (!"0".equals(Store.str(slot, "status")) || lessonIn(store, slot)) {
            throw new StubServer.ApiError(FAIL, "该时间已被预约");
        }
        checkFree(store, lesson, date, Store.str(slot, "stime"), Store.str(slot, "etime"), Store.str(slot, "key_id"));
        String oldSlot = Store.str(lesson, "schedule_id");
        if (!oldSlot.isEmpty()) {
            freeSlot(store, oldSlot);
        }
        slot.addProperty("status", "1");
        slot.addProperty("order_id", Store.str(lesson, "order_id"));
        slot.addProperty("member_id", Store.str(lesson, "member_id"));
        slot.addProperty("member_name", Store.str(lesson, "member_name"));
        slot.addProperty("course_id", Store.str(lesson, "course_id"));
        slot.addProperty("course_name", Store.str(lesson, "course_name"));
        slot.addProperty("course_type", "0");
        orderSlot(store, lesson, oldSlot, Store.str(slot, "key_id"));
        lesson.addProperty("schedule_id", Store.str(slot, "key_id"));
        lesson.addProperty("date", date);
        lesson.addProperty("stime", Store.str(slot, "stime"));
        lesson.addProperty("etime", Store.str(slot, "etime"));
        lesson.addProperty("time_index", timeIndex(Store.str(slot, "stime")));
    }

    /** Starts the lesson earlier (direct -1) or ends it later (1) by minutes, on the same day. */
    private static void extend(Store store, JsonObject lesson, int direct, int minutes) throws StubServer.ApiError {
        int start = minuteOf(Store.str(lesson, "stime"));
        int end = minuteOf(Store.str(lesson, "etime"));
        if (direct < 0) {
            start -= minutes;
        } else {
            end += minutes;
        }
        if (start < 0 || end > 24 * 60 - 1) {
            throw new StubServer.ApiError(FAIL, "调整后的时间超出当天");
        }
        String stime = hm(start);
        String etime = hm(end);
        String date = Store.str(lesson, "date");
        if (at(date, stime) <= now()) {
            throw new StubServer.ApiError(FAIL, "调整后的开始时间已过");
        }
        checkFree(store, lesson, date, stime, etime, Store.str(lesson, "schedule_id"));
        lesson.addProperty("stime", stime);
        lesson.addProperty("etime", etime);
    }

    /** Refuses a time that meets another lesson of the teacher or the student, or another slot of the teacher. */
    private static void checkFree(Store store, JsonObject lesson, String date, String stime, String etime, String slotKey) throws StubServer.ApiError {
        for (JsonObject other : store.where("lessons", "date", date)) {
            boolean mine = Store.str(other, "teacher_id").equals(Store.str(lesson, "teacher_id"))
                    || Store.str(other, "member_id").equals(Store.str(lesson, "member_id"));
            if (other != lesson && mine && active(other) && overlap(other, stime, etime)) {
                throw new StubServer.ApiError(FAIL, "与 " + date + " " + Store.str(other, "stime") + "-" + Store.str(other, "etime") + " 的课时间冲突");
            }
        }
        for (JsonObject slot : store.where("schedules", "teacher_id", Store.str(lesson, "teacher_id"), "date", date)) {
            String key = Store.str(slot, "key_id");
            if (!key.equals(slotKey) && !key.equals(Store.str(lesson, "schedule_id")) && overlap(slot, stime, etime)) {
                throw new StubServer.ApiError(FAIL, "与老师 " + date + " " + Store.str(slot, "stime") + "-" + Store.str(slot, "etime") + " 的上课时间冲突");
            }
        }
    }

    /** Some other active lesson of the slot's teacher lies in the slot's time. */
    private static boolean lessonIn(Store store, JsonObject slot) {
        for (JsonObject lesson : store.where("lessons", "teacher_id", Store.str(slot, "teacher_id"), "date", Store.str(slot, "date"))) {
            if (active(lesson) && !Store.str(lesson, "schedule_id").equals(Store.str(slot, "key_id"))
                    && overlap(lesson, Store.str(slot, "stime"), Store.str(slot, "etime"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean overlap(JsonObject row, String stime, String etime) {
        return Store.str(row, "stime").compareTo(etime) < 0 && stime.compareTo(Store.str(row, "etime")) < 0;
    }

    /** Gives the lesson's slot back and takes it out of the order. */
    private static void releaseSlot(Store store, JsonObject lesson) {
        String slot = Store.str(lesson, "schedule_id");
        if (!slot.isEmpty()) {
            freeSlot(store, slot);
            orderSlot(store, lesson, slot, null);
            lesson.addProperty("schedule_id", "");
        }
    }

    private static void freeSlot(Store store, String key) {
        JsonObject slot = store.first("schedules", "key_id", key);
        if (slot != null) {
            slot.addProperty("status", "0");
            for (String field : SLOT_ORDER_FIELDS) {
                slot.remove(field);
            }
        }
    }

    /** Replaces (or with null removes) a slot in the order's time_ids and schedules text. */
    private static void orderSlot(Store store, JsonObject lesson, String oldKey, String newKey) {
        JsonObject order = store.first("orders", "key_id", Store.str(lesson, "order_id"));
        if (order == null || oldKey.isEmpty() || !("," + Store.str(order, "time_ids") + ",").contains("," + oldKey + ",")) {
            return;
        }
        List<JsonObject> slots = new ArrayList<>();
        for (String id : Store.str(order, "time_ids").split(",")) {
            String key = id.equals(oldKey) ? newKey : id;
            JsonObject slot = key == null ? null : store.first("schedules", "key_id", key);
            if (slot != null) {
                slots.add(slot);
            }
        }
        Collections.sort(slots, byTime("date", "stime"));
        List<String> ids = new ArrayList<>();
        List<String> times = new ArrayList<>();
        for (JsonObject slot : slots) {
            ids.add(Store.str(slot, "key_id"));
            times.add(Store.str(slot, "date") + " " + Store.str(slot, "stime") + "~" + Store.str(slot, "etime"));
        }
        order.addProperty("time_ids", join(ids));
        order.addProperty("schedules", join(times));
    }

    /******************************* 直播 ****************************/

    private static JsonObject findRoomLesson(Store store, String roomId) {
        return store.first("lessons", "key_id", roomId, "course_type", "0");
    }

    private static JsonObject findRoomClass(Store store, String roomId) {
        for (JsonObject course : store.where("courses", "course_type", "1")) {
            if (roomId(course).equals(roomId)) {
                return course;
            }
        }
        return null;
    }

    private static String roomId(JsonObject course) {
        String room = Store.str(course, "room_id");
        return room.isEmpty() ? Store.str(course, "key_id") : room;
    }

    /** The room of the request, checked for the user: 2 no such room, 1 no permission, 3 over. */
    private static String roomOf(Store store, JsonObject user, Req req) throws StubServer.ApiError {
        String roomId = req.required("room_id");
        JsonObject lesson = findRoomLesson(store, roomId);
        JsonObject course = lesson == null ? findRoomClass(store, roomId) : null;
        if (lesson == null && course == null) {
            throw new StubServer.ApiError(2, "房间不存在");
        }
        checkRoom(store, user, lesson, course);
        return roomId;
    }

    private static void checkRoom(Store store, JsonObject user, JsonObject lesson, JsonObject course) throws StubServer.ApiError {
        String userId = id(user);
        boolean allowed;
        String state;
        if (lesson != null) {
            allowed = userId.equals(Store.str(lesson, "member_id")) || userId.equals(Store.str(lesson, "teacher_id"));
            state = state(lesson);
        } else {
            allowed = userId.equals(Store.str(course, "teacher_id")) || boughtClasses(store, user).contains(course);
            state = classState(course);
        }
        if (!allowed) {
            throw new StubServer.ApiError(1, "没有进入该房间的权限");
        }
        if (!state.equals("1") && !state.equals("2")) {
            throw new StubServer.ApiError(3, "课程已结束");
        }
    }

    private static JsonObject openVisit(Store store, JsonObject user, String roomId) {
        return store.first("room_visits", "room_id", roomId, "user_id", id(user), "exit_time", "");
    }

    /******************************* 评价 ****************************/

    /** A comment on a lesson that is over and not yet commented by that side. */
    private static JsonObject newComment(Store store, JsonObject lesson, String role, Req req) throws StubServer.ApiError {
        if (!"3".equals(state(lesson))) {
            throw new StubServer.ApiError(FAIL, "课程结束后才能评价");
        }
        if (store.first("lesson_comments", "schedule_id", Store.str(lesson, "key_id"), "role", role) != null) {
            throw new StubServer.ApiError(FAIL, "这节课已经评价过了");
        }
        String text = req.required("comment").trim();
        if (text.length() > 500) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "评价不能超过500字");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("key_id", store.nextKey("lesson_comments"));
        comment.addProperty("schedule_id", Store.str(lesson, "key_id"));
        comment.addProperty("role", role);
        for (String field : new String[]{"teacher_id", "teacher_name", "member_id", "member_name", "course_name"}) {
            comment.addProperty(field, Store.str(lesson, field));
        }
        comment.addProperty("comment", text);
        comment.addProperty("tab_time", format("yyyy-MM-dd HH:mm", now()));
        return comment;
    }

    private static List<JsonObject> criteria(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.where("comment_criteria"));
        Collections.sort(rows, byNumber("key_id"));
        return rows;
    }

    /******************************* 退费 ****************************/

    /** The order's own lessons (not make-ups), by time. */
    private static List<JsonObject> orderLessons(Store store, JsonObject order) {
        List<JsonObject> rows = new ArrayList<>(store.where("lessons", "order_id", Store.str(order, "key_id"), "makeup", "0"));
        Collections.sort(rows, byTime("date", "stime"));
        return rows;
    }

    /** Lessons not had: not started or cancelled. */
    private static List<JsonObject> unused(Store store, JsonObject order) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lesson : orderLessons(store, order)) {
            String state = state(lesson);
            if (state.equals("1") || state.equals("4")) {
                rows.add(lesson);
            }
        }
        return rows;
    }

    /** Lessons that may be refunded: not had, and in no refund being handled. */
    private static List<JsonObject> refundable(Store store, JsonObject order) {
        Set<String> taken = new LinkedHashSet<>();
        for (JsonObject refund : store.where("refunds", "order_id", Store.str(order, "key_id"))) {
            if (!"3".equals(Store.str(refund, "status"))) {
                Collections.addAll(taken, Store.str(refund, "lesson_ids").split(","));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lesson : unused(store, order)) {
            if (!taken.contains(Store.str(lesson, "key_id"))) {
                rows.add(lesson);
            }
        }
        return rows;
    }

    private static List<JsonObject> used(Store store, JsonObject order) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lesson : orderLessons(store, order)) {
            if ("3".equals(state(lesson)) || "2".equals(state(lesson))) {
                rows.add(lesson);
            }
        }
        return rows;
    }

    private static JsonObject pendingRefund(Store store, JsonObject order) {
        for (JsonObject refund : store.where("refunds", "order_id", Store.str(order, "key_id"))) {
            if ("0".equals(Store.str(refund, "status")) || "1".equals(Store.str(refund, "status"))) {
                return refund;
            }
        }
        return null;
    }

    private static void checkRefundOrder(Store store, JsonObject order) throws StubServer.ApiError {
        if (!"2".equals(Store.str(order, "status")) || !"0".equals(Store.str(order, "course_type"))) {
            throw new StubServer.ApiError(FAIL, "只有已完成的一对一订单可以退费");
        }
        if (pendingRefund(store, order) != null) {
            throw new StubServer.ApiError(FAIL, "该订单已有退费申请在处理中");
        }
    }

    private static JsonObject myRefund(Store store, JsonObject teacher, String key) throws StubServer.ApiError {
        JsonObject refund = store.byKey("refunds", key);
        if (!Store.str(refund, "teacher_id").equals(id(teacher))) {
            throw new StubServer.ApiError(FORBIDDEN, "不是您的退费申请");
        }
        return refund;
    }

    private static List<String> reasons(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.where("refund_reasons"));
        Collections.sort(rows, byNumber("key_id"));
        List<String> reasons = new ArrayList<>();
        for (JsonObject row : rows) {
            reasons.add(Store.str(row, "reason"));
        }
        return reasons;
    }

    private static JsonArray keyValues(List<JsonObject> lessons) {
        JsonArray list = new JsonArray();
        for (JsonObject lesson : lessons) {
            JsonObject kv = new JsonObject();
            kv.addProperty("key_id", Store.str(lesson, "key_id"));
            kv.addProperty("value", timeText(lesson));
            list.add(kv);
        }
        return list;
    }

    /** ReturnsRecordInfo of a refund. */
    private static JsonObject refundRecord(JsonObject refund) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"num", "reason", "cdate", "memberName", "teacherName", "refundQty", "refundTotal",
                "totoalmoney", "qty", "detail", "rejectReason", "approver", "completeTime", "status", "order_num", "pic",
                "course_name", "price", "refoundMoney", "adjustMoney", "fee", "realMoney"}) {
            row.addProperty(field, Store.str(refund, field));
        }
        row.addProperty("key_id", Store.str(refund, "key_id"));
        return row;
    }

    /******************************* 钱包 ****************************/

    private static void addMoney(Store store, String userId, String ctype, String boType, BigDecimal money, String direct, String biz) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key_id", store.nextKey("money_details"));
        entry.addProperty("user_id", userId);
        entry.addProperty("ctype", ctype);
        entry.addProperty("boType", boType);
        entry.addProperty("money", money2(money));
        entry.addProperty("tabTime", format("yyyy-MM-dd HH:mm", now()));
        entry.addProperty("direct", direct);
        entry.addProperty("biz_key", biz);
        store.table("money_details").add(entry);
    }

    private static BigDecimal sum(Store store, String userId, String ctype) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject entry : store.where("money_details", "user_id", userId, "ctype", ctype)) {
            total = total.add(dec(Store.str(entry, "money")));
        }
        return total;
    }

    /** 余额 = 收入 - 支出 - 提现(申请中的也已扣出). */
    private static BigDecimal balance(Store store, String userId) {
        return sum(store, userId, "收入").subtract(sum(store, userId, "支出")).subtract(sum(store, userId, "提现"));
    }

    /******************************* 小工具 ****************************/

    private static JsonObject teacher(Req req) throws StubServer.ApiError {
        JsonObject user = req.login();
        if (!"1".equals(Store.str(user, "role"))) {
            throw new StubServer.ApiError(FORBIDDEN, "只有老师可以操作");
        }
        return user;
    }

    private static String id(JsonObject user) {
        return Store.str(user, "user_id");
    }

    private static JsonObject page(Req req, List<JsonObject> rows) {
        int size = req.intParam("page_size", 20);
        return Store.page(rows, Math.max(1, req.intParam("page", 1)), size > 0 ? size : 20);
    }

    private static int direct(Req req) throws StubServer.ApiError {
        String direct = req.required("direct");
        if (!direct.equals("-1") && !direct.equals("1")) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "请选择提前或延后");
        }
        return Integer.parseInt(direct);
    }

    private static int minutes(Req req) throws StubServer.ApiError {
        int minutes = req.intParam("minutes", 0);
        if (minutes < 1 || minutes > 120) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "分钟数须在1到120之间");
        }
        return minutes;
    }

    private static String date(String text) throws StubServer.ApiError {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.format(format.parse(text.trim()));
        } catch (ParseException e) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "日期格式不正确: " + text);
        }
    }

    /** An amount param; missing or not a number is refused. */
    private static BigDecimal amount(Req req, String key) throws StubServer.ApiError {
        try {
            return new BigDecimal(req.required(key).trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "金额格式不正确: " + key);
        }
    }

    private static boolean near(BigDecimal a, BigDecimal b) {
        return a.subtract(b).abs().compareTo(CENT) <= 0;
    }

    private static BigDecimal dec(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money2(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int intOf(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(List<String> parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(text.length() > 0 ? "," : "").append(part);
        }
        return text.toString();
    }

    /** "2026-12-15 19:00-20:00" */
    private static String timeText(JsonObject lesson) {
        return Store.str(lesson, "date") + " " + Store.str(lesson, "stime") + "-" + Store.str(lesson, "etime");
    }

    private static String start(JsonObject lesson) {
        return Store.str(lesson, "date") + " " + Store.str(lesson, "stime");
    }

    /** 第几小时 (08:00 起为 1) */
    private static String timeIndex(String stime) {
        return String.valueOf(Math.max(1, minuteOf(stime) / 60 - 7));
    }

    private static int minuteOf(String hm) {
        String[] parts = hm.split(":");
        return parts.length < 2 ? 0 : intOf(parts[0]) * 60 + intOf(parts[1]);
    }

    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String today() {
        return format("yyyy-MM-dd", now());
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** The moment of a date and "HH:mm" (0 when unreadable). */
    private static long at(String date, String hm) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + hm).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** By two text fields, ascending. */
    private static Comparator<JsonObject> byTime(final String first, final String second) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Store.str(a, first).compareTo(Store.str(b, first));
                return c != 0 ? c : Store.str(a, second).compareTo(Store.str(b, second));
            }
        };
    }

    private static Comparator<JsonObject> byNumber(final String field) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(intOf(Store.str(a, field)), intOf(Store.str(b, field)));
            }
        };
    }
}
