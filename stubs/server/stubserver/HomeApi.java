/*
 * Part of the backend stand-in (see StubServer): the start and the home tab (endpoints.md jobs 1
 * and 2): the version check, the banners, the pages they link to and the recent public classes.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HomeApi {

    static void register(final StubServer server) {
        // E1: the newest Android version, raw envelope read by MainActivity
        server.route("/ecourse/client/version/android", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                JsonObject newest = null;
                for (JsonObject v : server.store().where("versions")) {
                    if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                        newest = v;
                    }
                }
                return newest;
            }
        });
        // E2: the banners of one position, shown ones only
        server.route("/cms/cms/api/ad/list", new StubServer.Route() {
            @Override
            public Object handle(Req req) throws StubServer.ApiError {
                String position = req.required("positionId");
                return Store.array(server.store().where("ads", "positionId", position, "ad_status", "1"));
            }
        });
        // the pages the banners link to: made from the banner that links there
        server.routePrefix("/files/pages/", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                for (JsonObject ad : server.store().where("ads")) {
                    if (Store.str(ad, "link_addr").endsWith(req.path)) {
                        return OrderApi.html(Store.str(ad, "link_title"), "<h3>" + OrderApi.esc(Store.str(ad, "ad_name")) + "</h3>");
                    }
                }
                return new StubServer.Raw(404, "text/plain", new byte[0]);
            }
        });
        // E3: the public classes still to come, soonest first
        server.route("/ecourse/m/home/query/", new StubServer.Route() {
            @Override
            public Object handle(Req req) {
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                List<JsonObject> pubs = new ArrayList<>();
                for (JsonObject course : server.store().where("courses", "course_type", "1")) {
                    if (Store.str(course, "cdate").compareTo(today) >= 0) {
                        pubs.add(course);
                    }
                }
                Collections.sort(pubs, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return (Store.str(a, "cdate") + Store.str(a, "stime")).compareTo(Store.str(b, "cdate") + Store.str(b, "stime"));
                    }
                });
                JsonObject data = new JsonObject();
                data.add("recent_pubs", Store.array(pubs));
                return data;
            }
        });
    }
}
