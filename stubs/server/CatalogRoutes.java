package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Store.b;
import static server.Store.d;
import static server.Store.i;
import static server.Store.ids;
import static server.Store.l;
import static server.Store.page;
import static server.Store.s;

/**
 * Stands in for the backend's catalogue endpoints (app/api/BookApi.kt, HomeApi.kt, CourseApi.kt):
 * categories, book lists and details, e-book resources, audio groups, home and discovery, course
 * lists, details, catalogues, lessons, comments, learning logs and course activation by card code.
 */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register(Map<String, BackendServer.Endpoint> routes, Store st) {
        routes.put("category/get", r -> {
            String t = r.opt("t", "book");
            long parent = r.params.containsKey("parentId") ? r.lng("parentId") : 0;
            JsonArray a = new JsonArray();
            for (JsonObject c : st.where("categories", c -> s(c, "t").equals(t) && l(c, "parentId") == parent)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l(c, "id"));
                o.addProperty("name", s(c, "name"));
                a.add(o);
            }
            return a;
        });
        routes.put("book/list", r -> {
            long upper = r.params.containsKey("upperId") ? r.lng("upperId") : 0;
            boolean hot = r.integer("isHot", 0) == 1;
            boolean recommend = r.integer("isRecommend", 0) == 1;
            String name = r.opt("name", "");
            String isbn = r.opt("isbn", "");
            List<JsonObject> books = st.where("books", b -> !b(b, "is_disabled")
                    && (upper == 0 || st.inCategory(b, upper))
                    && (!hot || b(b, "is_hot")) && (!recommend || b(b, "is_recommend"))
                    && (name.isEmpty() || s(b, "title").contains(name) || s(b, "author").contains(name))
                    && (isbn.isEmpty() || s(b, "isbn").equals(isbn)));
            return st.bookBeans(page(books, r.integer("start", 0), r.integer("count", 20)), null);
        });
        routes.put("book/homePage", r -> {
            int type = r.integer("type", 0);
            List<JsonObject> books = st.where("books", b -> !b(b, "is_disabled") && i(b, "show_type") == type);
            return st.bookBeans(page(books, r.integer("start", 0), r.integer("count", 20)), null);
        });
        routes.put("book/recommend", r -> st.bookBeans(related(st, st.book(r.lng("bookId")), false), null));
        routes.put("book/recommendEBook", r -> st.bookBeans(related(st, st.book(r.lng("bookId")), true), null));
        routes.put("book/electronicResource", r -> {
            long book = st.book(r.lng("bookId")).get("id").getAsLong();
            JsonArray a = new JsonArray();
            for (JsonObject e : page(st.where("bookResources", e -> l(e, "book_id") == book),
                    r.integer("start", 0), r.integer("count", 20))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l(e, "id"));
                o.addProperty("name", s(e, "name"));
                o.addProperty("resource_url", s(e, "resource_url"));
                a.add(o);
            }
            return a;
        });
        routes.put("book/get", r -> st.bookBean(st.book(r.lng("bookId")), st.optUser(r)));
        routes.put("resource/getByBook", r -> {
            long book = st.book(r.lng("bookId")).get("id").getAsLong();
            return audioGroups(st, book, 0);
        });
        routes.put("resourceItem/findListPlus", r -> {
            long group = st.need("audioGroups", r.lng("resourceId"), "音频目录不存在").get("id").getAsLong();
            JsonArray a = new JsonArray();
            for (JsonObject e : st.where("audioItems", e -> l(e, "group_id") == group)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l(e, "id"));
                o.addProperty("title", s(e, "title"));
                o.addProperty("path", s(e, "path"));
                a.add(o);
            }
            return a;
        });
        routes.put("index/content", r -> {
            JsonObject o = new JsonObject();
            o.add("hot_books", st.bookBeans(st.where("books", b -> !b(b, "is_disabled") && b(b, "is_hot")), null));
            o.add("recommend_books", st.bookBeans(st.where("books", b -> !b(b, "is_disabled") && b(b, "is_recommend")), null));
            o.add("show_type_1_books", st.bookBeans(st.where("books", b -> !b(b, "is_disabled") && i(b, "show_type") == 1), null));
            o.add("show_type_2_books", st.bookBeans(st.where("books", b -> !b(b, "is_disabled") && i(b, "show_type") == 2), null));
            o.add("focus_pictures", banners(st, 0, 0, 0));
            o.add("top_quality_courses", st.courseBeans(st.where("courses", c -> !b(c, "is_disabled") && b(c, "is_quality")), null));
            return o;
        });
        routes.put("focusPicture/list", r -> banners(st, r.integer("type", 0), r.integer("start", 0), r.integer("count", 10)));

        routes.put("course/topQualityCourses", r -> st.courseBeans(page(st.where("courses", c -> !b(c, "is_disabled") && b(c, "is_quality")),
                r.integer("start", 0), r.integer("count", 20)), null));
        routes.put("course/get", r -> st.courseBean(st.course(r.lng("courseId")), st.optUser(r)));
        routes.put("course/courseItemList", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement ch : st.course(r.lng("courseId")).getAsJsonArray("chapters")) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("title", s(ch.getAsJsonObject(), "title"));
                JsonArray lessons = new JsonArray();
                for (JsonElement le : ch.getAsJsonObject().getAsJsonArray("lessons")) {
                    JsonObject lesson = le.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", l(lesson, "id"));
                    o.addProperty("isFree", b(lesson, "isFree"));
                    o.addProperty("title", s(lesson, "title"));
                    o.addProperty("cover_url", s(lesson, "cover_url"));
                    o.addProperty("duration", String.valueOf(Media.SECONDS));
                    o.addProperty("size", (double) Media.serve(st, s(lesson, "url")).length);
                    o.addProperty("status", 0);
                    lessons.add(o);
                }
                chapter.add("lessons", lessons);
                a.add(chapter);
            }
            return a;
        });
        routes.put("course/newDiscoveryHomePage", r -> {
            List<JsonObject> courses = st.where("courses", c -> !b(c, "is_disabled"));
            List<JsonObject> latest = new ArrayList<>(courses);
            latest.sort(Comparator.comparing((JsonObject c) -> s(c, "create_time")).reversed());
            JsonObject o = new JsonObject();
            o.add("qualityVideoCourse", st.courseBeans(filter(courses, 0, true), null));
            o.add("latestVideoCourses", st.courseBeans(filter(latest, 0, false), null));
            o.add("qualityAudioCourse", st.courseBeans(filter(courses, 1, true), null));
            o.add("latestAudioCourses", st.courseBeans(filter(latest, 1, false), null));
            JsonArray levelOne = new JsonArray();
            for (JsonObject c : st.where("categories", c -> s(c, "t").equals("bookCourse") && l(c, "parentId") == 0)) {
                JsonObject group = new JsonObject();
                group.addProperty("title", s(c, "name"));
                group.add("items", st.courseBeans(st.where("courses", e -> !b(e, "is_disabled") && st.inCategory(e, l(c, "id"))), null));
                levelOne.add(group);
            }
            o.add("levelOneClassificationCourse", levelOne);
            return o;
        });
        routes.put("course/list", r -> {
            String name = r.opt("name", "");
            long category = name.isEmpty() ? r.lng("categoryId") : 0;
            int type = r.integer("resourceType", 0);
            List<JsonObject> courses = st.where("courses", c -> !b(c, "is_disabled") && (name.isEmpty()
                    ? st.inCategory(c, category) && i(c, "resource_type") == type
                    : s(c, "name").contains(name)));
            return st.courseBeans(page(courses, r.integer("start", 0), r.integer("count", 20)), null);
        });
        routes.put("course/recommend", r -> {
            if (r.params.containsKey("bookId")) return st.courseBeans(bookCourses(st, r.lng("bookId")), null);
            JsonObject course = st.course(r.lng("courseId"));
            long top = st.topCategory(l(course, "category_id"));
            return st.courseBeans(st.where("courses", c -> !b(c, "is_disabled") && l(c, "id") != l(course, "id")
                    && st.inCategory(c, top)), null);
        });
        routes.put("course/bookRelateCourseList", r ->
                st.courseBeans(page(bookCourses(st, r.lng("bookId")), r.integer("start", 0), r.integer("count", 20)), null));
        routes.put("course/commentList", r -> {
            long course = st.course(r.lng("courseId")).get("id").getAsLong();
            List<JsonObject> comments = st.where("comments", c -> l(c, "course_id") == course);
            comments.sort(Comparator.comparing((JsonObject c) -> s(c, "create_time")).reversed());
            JsonArray a = new JsonArray();
            for (JsonObject c : page(comments, r.integer("start", 0), r.integer("count", 20))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l(c, "id"));
                comment(c, o);
                a.add(o);
            }
            return a;
        });
        routes.put("course/getByCommentId", r -> {
            JsonObject c = st.need("comments", r.lng("commentId"), "评论不存在");
            JsonObject course = st.course(l(c, "course_id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", l(course, "id"));
            o.addProperty("thumbnail", s(course, "thumbnail"));
            o.addProperty("new_price", d(course, "new_price"));
            o.addProperty("is_free", b(course, "is_free"));
            o.addProperty("name", s(course, "name"));
            o.addProperty("comment_id", l(c, "id"));
            comment(c, o);
            return o;
        });
        routes.put("course/lessonAudition", r -> {
            JsonObject[] found = st.lesson(r.lng("lessonId"));
            if (!b(found[1], "isFree") && !b(found[0], "is_free") && !st.owns(st.optUser(r), found[0])) {
                throw new Store.Fail("购买课程后才能学习该课时");
            }
            JsonObject o = new JsonObject();
            o.addProperty("duration", String.valueOf(Media.SECONDS));
            o.addProperty("size", (long) Media.serve(st, s(found[1], "url")).length);
            o.addProperty("url", st.absolute(s(found[1], "url")));
            JsonArray a = new JsonArray();
            a.add(o);
            return a;
        });
        // CourseApi.postComment and postOpenCard (course activation) have no caller that builds their
        // parameters yet: they take username (or user_id), courseId, and text and stars, or code.
        routes.put("course/comment", r -> {
            JsonObject u = st.user(r);
            JsonObject course = st.course(r.lng("courseId"));
            int stars = r.integer("stars", 0);
            if (stars < 1 || stars > 5) throw new Store.Fail("请为课程评分");
            JsonObject c = new JsonObject();
            c.addProperty("course_id", l(course, "id"));
            c.addProperty("user_id", l(u, "id"));
            c.addProperty("nickname", s(u, "nickname"));
            c.addProperty("avatar", s(u, "avatar"));
            c.addProperty("text", r.str("text"));
            c.addProperty("stars", stars);
            c.addProperty("reply_text", "");
            c.addProperty("create_time", Store.now());
            st.insert("comments", c);
            return new JsonObject();
        });
        routes.put("course/learningLog", r -> {
            JsonObject u = st.user(r);
            JsonObject[] found = st.lesson(r.lng("lessonId"));
            found[0].addProperty("learn_count", i(found[0], "learn_count") + 1);
            JsonObject log = new JsonObject();
            log.addProperty("user_id", l(u, "id"));
            log.addProperty("lesson_id", l(found[1], "id"));
            log.addProperty("create_time", Store.now());
            st.insert("learningLogs", log);
            return new JsonObject();
        });
        routes.put("course/learningOpenCard", r -> {
            JsonObject u = st.user(r);
            JsonObject course = st.course(r.lng("courseId"));
            String code = r.str("code");
            JsonObject card = st.first("activationCards", c -> s(c, "code").equalsIgnoreCase(code));
            if (card == null || l(card, "course_id") != l(course, "id")) throw new Store.Fail("激活码无效");
            if (l(card, "used_by") != 0) throw new Store.Fail("激活码已被使用");
            if (st.owns(u, course)) throw new Store.Fail("您已拥有该课程");
            card.addProperty("used_by", l(u, "id"));
            card.addProperty("used_time", Store.now());
            OrderRoutes.grant(st, u, course, "card");
            return new JsonObject();
        });
    }

    /** Other e-books, or other paper books of the same top category. */
    private static List<JsonObject> related(Store st, JsonObject book, boolean eBooks) {
        long top = st.topCategory(l(book, "category_id"));
        return st.where("books", b -> !b(b, "is_disabled") && l(b, "id") != l(book, "id")
                && (i(b, "type") != 0) == eBooks && (eBooks || st.inCategory(b, top)));
    }

    private static List<JsonObject> bookCourses(Store st, long bookId) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids(st.book(bookId), "course_ids")) {
            JsonObject c = st.byId("courses", id);
            if (c != null && !b(c, "is_disabled")) out.add(c);
        }
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> courses, int type, boolean quality) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : courses) {
            if (i(c, "resource_type") == type && (!quality || b(c, "is_quality"))) out.add(c);
        }
        return out;
    }

    private static JsonArray audioGroups(Store st, long book, long parent) {
        JsonArray a = new JsonArray();
        for (JsonObject g : st.where("audioGroups", g -> l(g, "bookId") == book && l(g, "parentId") == parent)) {
            JsonObject o = new JsonObject();
            o.addProperty("bookId", book);
            o.addProperty("id", l(g, "id"));
            o.addProperty("name", s(g, "name"));
            o.addProperty("parentId", parent);
            o.add("children", audioGroups(st, book, l(g, "id")));
            a.add(o);
        }
        return a;
    }

    private static JsonArray banners(Store st, int type, int start, int count) {
        JsonArray a = new JsonArray();
        for (JsonObject e : page(st.where("banners", e -> i(e, "type") == type), start, count)) {
            JsonObject o = new JsonObject();
            o.addProperty("link_url", st.absolute(s(e, "link_url")));
            o.addProperty("photo_url", s(e, "photo_url"));
            a.add(o);
        }
        return a;
    }

    private static void comment(JsonObject c, JsonObject o) {
        o.addProperty("user_id", l(c, "user_id"));
        o.addProperty("nickname", s(c, "nickname"));
        o.addProperty("avatar", s(c, "avatar"));
        o.addProperty("reply_text", s(c, "reply_text"));
        o.addProperty("create_time", s(c, "create_time"));
        o.addProperty("text", s(c, "text"));
        o.addProperty("stars", i(c, "stars"));
    }
}
