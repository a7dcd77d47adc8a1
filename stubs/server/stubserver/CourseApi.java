/*
 * Part of the backend stand-in (see StubServer): search, find a tutor, organisations and the class
 * courses (endpoints.md jobs 8, 9, 10, 13): E19-E26, E34-E42 and the organisation list
 * /ecourse/org/m/query. Tables: teachers, courses (course_type "0" one-to-one lessons a teacher
 * sells, "1" public class, "2" video), grades, subjects, categories, organizations, chapters,
 * teacher_comments, course_comments, favorites, thumbs; reads orders (status "2" = paid) for buyflag.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class CourseApi {

    //年级、科目的"全部"
    private static final String ALL = "全部";

    static void register(final StubServer server) {
        // E19: 搜索老师、公开课、视频课、机构 (get: the app reads "data")
        server.route("/ecourse/search/searchcontent", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String key = req.required("searchcontent").trim().toLowerCase();
                String type = req.param("type", "");
                if (type.length() > 1 || !"0123".contains(type)) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "搜索类型不正确");
                }
                JsonArray results = new JsonArray();
                if (type.isEmpty() || type.equals("0")) {
                    for (JsonObject t : store.where("teachers")) {
                        if (matches(key, t, "name", "subject", "grade")) {
                            results.add(result("0", Store.str(t, "key_id"), "0", Store.str(t, "name"), null));
                        }
                    }
                }
                for (String courseType : new String[]{"1", "2"}) {
                    if (type.isEmpty() || type.equals(courseType)) {
                        for (JsonObject c : store.where("courses", "course_type", courseType)) {
                            if (matches(key, c, "title", "title_name", "teacher_name", "tags")) {
                                results.add(result(courseType, Store.str(c, "key_id"), courseType, Store.str(c, "title"), null));
                            }
                        }
                    }
                }
                if (type.isEmpty() || type.equals("3")) {
                    for (JsonObject o : store.where("organizations")) {
                        if (matches(key, o, "name")) {
                            results.add(result("3", Store.str(o, "key_id"), "", Store.str(o, "name"), o));
                        }
                    }
                }
                return results;
            }
        });
        // E20: 一对一年级 ("全部" first, the default)
        server.route("/ecourse/o2o/m/home/grades/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                return grades(server.store());
            }
        });
        // E21: 一对一首页: 老师一页和科目
        server.route("/ecourse/o2o/m/home/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                JsonObject data = new JsonObject();
                data.add("teachers", searchTeachers(server.store(), req));
                data.add("subject", subjects(server.store()));
                return data;
            }
        });
        // E22: 一对一老师筛选、翻页
        server.route("/ecourse/o2o/m/search", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                return searchTeachers(server.store(), req);
            }
        });
        // E23: 老师详情和在售课程
        server.route("/ecourse/o2o/m/detail/show/", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject teacher = store.byKey("teachers", req.required("teacher_id"));
                JsonObject data = new JsonObject();
                data.add("teacher", teacherOut(store, teacher, req.user));
                data.add("selling", Store.array(store.where("courses", "course_type", "0", "teacher_id", Store.str(teacher, "key_id"))));
                return data;
            }
        });
        // E24: 老师评价: type "1" 好评, "2" 中评, "3" 差评, 新的在前
        server.route("/ecourse/o2o/m/detail/comments/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String teacherId = store.byKey("teachers", req.required("teacher_id")).get("key_id").getAsString();
                String type = req.required("type");
                if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "评价类型不正确");
                }
                List<JsonObject> rows = new ArrayList<>(store.where("teacher_comments", "teacher_id", teacherId, "type", type));
                Collections.sort(rows, byText("tab_time", false));
                return page(req, rows);
            }
        });
        // E25: 收藏老师 (o2o)、视频课 (video)、公开课 (pub)
        server.route("/acl/sc/favorite/do", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                String bizId = req.required("biz_id");
                JsonObject target = favoriteTarget(store, bizId, req.required("biz_key"));
                String bizKey = Store.str(target, "key_id");
                String userId = Store.str(user, "user_id");
                if (store.first("favorites", "user_id", userId, "biz_id", bizId, "biz_key", bizKey) != null) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "已收藏");
                }
                JsonObject row = new JsonObject();
                row.addProperty("key_id", store.nextKey("favorites"));
                row.addProperty("user_id", userId);
                row.addProperty("biz_id", bizId);
                row.addProperty("biz_key", bizKey);
                row.addProperty("cdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                store.table("favorites").add(row);
                if (target.has("favorite")) {
                    target.addProperty("favorite", target.get("favorite").getAsInt() + 1);
                }
                return row;
            }
        });
        // E26: 取消收藏
        server.route("/acl/sc/favorite/cancel", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject user = req.login();
                String bizId = req.required("biz_id");
                JsonObject target = favoriteTarget(store, bizId, req.required("biz_key"));
                JsonObject row = store.first("favorites", "user_id", Store.str(user, "user_id"), "biz_id", bizId, "biz_key", Store.str(target, "key_id"));
                if (row == null) {
                    throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "未收藏");
                }
                store.table("favorites").remove(row);
                if (target.has("favorite") && target.get("favorite").getAsInt() > 0) {
                    target.addProperty("favorite", target.get("favorite").getAsInt() - 1);
                }
                return null;
            }
        });
        // 机构列表 (OrganizationFragment): grade (名称, "" 全部), 翻页
        server.route("/ecourse/org/m/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String grade = req.param("grade", "");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : server.store().where("organizations")) {
                    if (isAll(grade) || inList(Store.str(o, "grades"), grade)) {
                        rows.add(o);
                    }
                }
                return page(req, rows);
            }
        });
        // E34: 公开课分类
        server.route("/ecourse/pub/findcates", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> rows = new ArrayList<>(server.store().where("categories"));
                Collections.sort(rows, byNum("key_id", true));
                return Store.array(rows);
            }
        });
        // E35: 公开课: type "0" 最新, "1" 最热, "2" 按分类 cate_id
        server.route("/ecourse/pub/m/home/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String type = req.param("type", "0");
                List<JsonObject> rows = new ArrayList<>();
                if (type.equals("2")) {
                    String cateId = req.required("cate_id");
                    if (store.first("categories", "key_id", cateId) == null) {
                        throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "分类不存在");
                    }
                    rows.addAll(store.where("courses", "course_type", "1", "cate_id", cateId));
                } else if (type.equals("0") || type.equals("1")) {
                    rows.addAll(store.where("courses", "course_type", "1"));
                } else {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "排序类型不正确");
                }
                Collections.sort(rows, byText("stime", false));
                Collections.sort(rows, byText("cdate", false));
                if (type.equals("1")) {
                    Collections.sort(rows, byNum("buy_qty", false));
                }
                return coursePage(store, req, rows);
            }
        });
        // E36: 视频课年级、科目 ("全部" first)
        server.route("/ecourse/video/m/cates", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                JsonObject data = new JsonObject();
                data.add("grades", grades(server.store()));
                data.add("subjects", subjects(server.store()));
                return data;
            }
        });
        // E37: 视频课: grade, subject (名称, ""/全部 不限), type "0" 最新, "1" 最热
        server.route("/ecourse/video/m/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String grade = req.param("grade", "");
                String subject = req.param("subject", "");
                String type = req.param("type", "0");
                if (!type.equals("0") && !type.equals("1")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "排序类型不正确");
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : store.where("courses", "course_type", "2")) {
                    if ((isAll(grade) || grade.equals(Store.str(c, "grade"))) && (isAll(subject) || subject.equals(Store.str(c, "subject")))) {
                        rows.add(c);
                    }
                }
                Collections.sort(rows, byText("cdate", false));
                if (type.equals("1")) {
                    Collections.sort(rows, byNum("buy_qty", false));
                }
                return coursePage(store, req, rows);
            }
        });
        // E38: 公开课详情 (type if given: the course's type, "3" as "1")
        server.route("/ecourse/pub/m/detail/show/", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String type = req.param("type", "1");
                if (!type.equals("1") && !type.equals("3")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "课程类型不正确");
                }
                return courseOut(server.store(), course(server.store(), req.required("course_id"), "1"), req.user);
            }
        });
        // E39: 视频课详情
        server.route("/ecourse/video/m/detail/show/", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                return courseOut(server.store(), course(server.store(), req.required("course_id"), "2"), req.user);
            }
        });
        // E40: 点赞/取消点赞 (切换), thumbup 随之增减
        server.route("/acl/ecourse/thumb/up", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String userId = Store.str(req.login(), "user_id");
                String bizId = req.required("biz_id");
                if (!bizId.equals("pub") && !bizId.equals("video")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "biz_id 不正确");
                }
                JsonObject c = course(store, req.required("biz_key"), bizId.equals("pub") ? "1" : "2");
                String bizKey = Store.str(c, "key_id");
                JsonObject row = store.first("thumbs", "user_id", userId, "biz_id", bizId, "biz_key", bizKey);
                int thumbup = c.has("thumbup") ? c.get("thumbup").getAsInt() : 0;
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("key_id", store.nextKey("thumbs"));
                    row.addProperty("user_id", userId);
                    row.addProperty("biz_id", bizId);
                    row.addProperty("biz_key", bizKey);
                    store.table("thumbs").add(row);
                    thumbup++;
                } else {
                    store.table("thumbs").remove(row);
                    thumbup = Math.max(0, thumbup - 1);
                    row = null;
                }
                c.addProperty("thumbup", thumbup);
                JsonObject data = new JsonObject();
                data.addProperty("thumb_flag", row != null);
                data.addProperty("thumbup", thumbup);
                return data;
            }
        });
        // E41: 视频课章节一页和是否已购买
        server.route("/ecourse/video/detail/chapters/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                JsonObject c = course(store, req.required("course_id"), "2");
                List<JsonObject> rows = new ArrayList<>(store.where("chapters", "course_id", Store.str(c, "key_id")));
                Collections.sort(rows, byNum("item_no", true));
                JsonObject data = new JsonObject();
                data.addProperty("buyflag", bought(store, req.user, c));
                data.add("videoChapters", page(req, rows));
                return data;
            }
        });
        // E42: 课程评论, 新的在前
        server.route("/ecourse/plugin/comment/query", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                Store store = server.store();
                String bizId = req.required("biz_id");
                if (!bizId.equals("pub") && !bizId.equals("video")) {
                    throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "biz_id 不正确");
                }
                String bizKey = Store.str(course(store, req.required("biz_key"), bizId.equals("pub") ? "1" : "2"), "key_id");
                List<JsonObject> rows = new ArrayList<>(store.where("course_comments", "biz_id", bizId, "biz_key", bizKey));
                Collections.sort(rows, byText("tab_time", false));
                JsonObject result = page(req, rows);
                JsonArray list = new JsonArray();
                for (int i = 0; i < result.getAsJsonArray("list").size(); i++) {
                    JsonObject row = result.getAsJsonArray("list").get(i).getAsJsonObject();
                    JsonObject out = new JsonObject();
                    out.addProperty("keyId", Store.str(row, "key_id"));
                    out.addProperty("version", Store.str(row, "version"));
                    out.addProperty("bizId", bizId);
                    out.addProperty("bizKey", bizKey);
                    out.addProperty("uid", Store.str(row, "uid"));
                    out.addProperty("nickName", Store.str(row, "nick_name"));
                    out.addProperty("tabTime", Store.str(row, "tab_time"));
                    out.addProperty("comment", Store.str(row, "comment"));
                    list.add(out);
                }
                result.add("list", list);
                return result;
            }
        });
    }

    /** E21/E22: 老师按年级、科目、关键字、试听筛选, 按 sortby 排序, 一页. */
    private static JsonObject searchTeachers(Store store, Req req) throws StubServer.ApiError {
        String grade = req.param("grade", "");
        String subject = req.param("subject", "");
        String keyword = req.param("keyword", "").trim().toLowerCase();
        String audition = req.param("audition", "-1");
        String sortby = req.param("sortby", "0");
        if (!audition.equals("-1") && !audition.equals("0") && !audition.equals("1")) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "试听条件不正确");
        }
        if (sortby.length() != 1 || !"01234".contains(sortby)) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "排序方式不正确");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : store.where("teachers")) {
            if (!isAll(grade) && !inList(Store.str(t, "grade"), grade)
                    || !isAll(subject) && !subject.equals(Store.str(t, "subject"))
                    || !keyword.isEmpty() && !matches(keyword, t, "name", "subject", "grade")) {
                continue;
            }
            if (!audition.equals("-1")) {
                boolean trial = !store.where("courses", "course_type", "0", "teacher_id", Store.str(t, "key_id"), "audition", "1").isEmpty();
                if (trial != audition.equals("1")) {
                    continue;
                }
            }
            rows.add(teacherOut(store, t, req.user));
        }
        Collections.sort(rows, byNum("key_id", true));
        if (sortby.equals("0")) {
            //综合: 好评多、课时多的在前
            Collections.sort(rows, byNum("class_qty", false));
            Collections.sort(rows, byNum("comment_good", false));
        } else if (sortby.equals("1")) {
            //评分: 好评率
            Collections.sort(rows, byNum("comment_count", false));
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(rate(b), rate(a));
                }
            });
        } else if (sortby.equals("2")) {
            Collections.sort(rows, byNum("class_qty", false));
        } else if (sortby.equals("3")) {
            Collections.sort(rows, byNum("min_price", "true".equals(req.param("ascFlag", "false"))));
        } else {
            //最新入驻
            Collections.sort(rows, byNum("key_id", false));
        }
        return page(req, rows);
    }

    /** 老师: 评价数由 teacher_comments 算出, favorite_flag 按登录用户. */
    private static JsonObject teacherOut(Store store, JsonObject teacher, JsonObject user) {
        JsonObject out = teacher.deepCopy();
        String key = Store.str(teacher, "key_id");
        int good = store.where("teacher_comments", "teacher_id", key, "type", "1").size();
        int mid = store.where("teacher_comments", "teacher_id", key, "type", "2").size();
        int bad = store.where("teacher_comments", "teacher_id", key, "type", "3").size();
        out.addProperty("comment_good", String.valueOf(good));
        out.addProperty("comment_mid", String.valueOf(mid));
        out.addProperty("comment_bad", String.valueOf(bad));
        out.addProperty("comment_count", good + mid + bad);
        out.addProperty("favorite_flag", favorite(store, user, "o2o", key));
        return out;
    }

    private static double rate(JsonObject teacher) {
        int count = teacher.get("comment_count").getAsInt();
        return count == 0 ? 0 : num(teacher, "comment_good") / count;
    }

    /** 课程: buyflag、thumb_flag、favorite_flag 按登录用户. */
    private static JsonObject courseOut(Store store, JsonObject course, JsonObject user) {
        JsonObject out = course.deepCopy();
        String key = Store.str(course, "key_id");
        String bizId = "2".equals(Store.str(course, "course_type")) ? "video" : "pub";
        out.addProperty("buyflag", bought(store, user, course));
        out.addProperty("thumb_flag", user != null && store.first("thumbs", "user_id", Store.str(user, "user_id"), "biz_id", bizId, "biz_key", key) != null);
        out.addProperty("favorite_flag", favorite(store, user, bizId, key));
        return out;
    }

    private static JsonObject coursePage(Store store, Req req, List<JsonObject> rows) throws StubServer.ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            out.add(courseOut(store, row, req.user));
        }
        return page(req, out);
    }

    /** 已付款 (orders status "2") 的课程; 公开课的账单类型也可能是 "3". */
    private static boolean bought(Store store, JsonObject user, JsonObject course) {
        if (user == null) {
            return false;
        }
        String type = Store.str(course, "course_type");
        for (JsonObject order : store.where("orders", "user_id", Store.str(user, "user_id"), "course_id", Store.str(course, "key_id"), "status", "2")) {
            String orderType = Store.str(order, "course_type");
            if (orderType.equals(type) || type.equals("1") && orderType.equals("3")) {
                return true;
            }
        }
        return false;
    }

    private static boolean favorite(Store store, JsonObject user, String bizId, String bizKey) {
        return user != null && store.first("favorites", "user_id", Store.str(user, "user_id"), "biz_id", bizId, "biz_key", bizKey) != null;
    }

    /** 收藏对象: o2o 老师, video 视频课, pub 公开课. */
    private static JsonObject favoriteTarget(Store store, String bizId, String bizKey) throws StubServer.ApiError {
        if (bizId.equals("o2o")) {
            return store.byKey("teachers", bizKey);
        } else if (bizId.equals("video")) {
            return course(store, bizKey, "2");
        } else if (bizId.equals("pub")) {
            return course(store, bizKey, "1");
        }
        throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "biz_id 不正确");
    }

    private static JsonObject course(Store store, String keyId, String courseType) throws StubServer.ApiError {
        JsonObject c = store.first("courses", "key_id", keyId, "course_type", courseType);
        if (c == null) {
            throw new StubServer.ApiError(StubServer.CODE_NOT_FOUND, "课程不存在");
        }
        return c;
    }

    /** "全部" 在前, 其后 grades 表. */
    private static JsonArray grades(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.where("grades"));
        Collections.sort(rows, byNum("key_id", true));
        JsonArray list = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("grade", ALL);
        all.addProperty("key_id", "0");
        list.add(all);
        for (JsonObject row : rows) {
            JsonObject g = new JsonObject();
            g.addProperty("grade", Store.str(row, "grade"));
            g.addProperty("key_id", Store.str(row, "key_id"));
            list.add(g);
        }
        return list;
    }

    /** "全部" 在前, 其后 subjects 表. */
    private static JsonArray subjects(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.where("subjects"));
        Collections.sort(rows, byNum("key_id", true));
        JsonObject all = new JsonObject();
        all.addProperty("key_id", "0");
        all.addProperty("subject", ALL);
        rows.add(0, all);
        return Store.array(rows);
    }

    private static JsonObject result(String type, String id, String courseType, String title, JsonObject org) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("id", id);
        r.addProperty("course_type", courseType);
        r.addProperty("title", title);
        r.addProperty("phone", org == null ? "" : Store.str(org, "phone"));
        for (int i = 1; i <= 5; i++) {
            r.addProperty("logo" + i, org == null ? "" : Store.str(org, "logo" + i));
        }
        return r;
    }

    /** page (从 1)、page_size (默认 20) 的一页. */
    private static JsonObject page(Req req, List<JsonObject> rows) throws StubServer.ApiError {
        int page = req.intParam("page", 1);
        int pageSize = req.intParam("page_size", 20);
        if (page < 1 || pageSize < 1) {
            throw new StubServer.ApiError(StubServer.CODE_BAD_REQUEST, "分页参数不正确");
        }
        return Store.page(rows, page, pageSize);
    }

    private static boolean isAll(String value) {
        return value == null || value.isEmpty() || ALL.equals(value);
    }

    /** 逗号分隔的名称里有没有这一个. */
    private static boolean inList(String csv, String name) {
        for (String one : csv.split(",")) {
            if (one.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String key, JsonObject row, String... fields) {
        for (String field : fields) {
            if (Store.str(row, field).toLowerCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static double num(JsonObject row, String field) {
        try {
            return Double.parseDouble(Store.str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Comparator<JsonObject> byNum(final String field, final boolean asc) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return asc ? Double.compare(num(a, field), num(b, field)) : Double.compare(num(b, field), num(a, field));
            }
        };
    }

    private static Comparator<JsonObject> byText(final String field, final boolean asc) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Store.str(a, field).compareTo(Store.str(b, field));
                return asc ? c : -c;
            }
        };
    }
}
