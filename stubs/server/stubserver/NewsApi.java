/*
 * Part of the replacement for the news API (www.news-site.example/api/mobileapp/3.0/, versions.txt,
 * advertisements.txt): answers each path from the news data set, in the JSON shapes the app reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stubserver.ReplacementServer.Reply;
import stubserver.ReplacementServer.Req;

/**
 * The news half of the server. {@link #data()} is the live data set (categories, tags, articles,
 * home, popularCount, config, versions, advertisements): a test may change it between calls.
 */
public final class NewsApi {

    /** Article fields that only the server reads. */
    private static final String[] SERVER_FIELDS = {"homeOnly", "alert", "pushed", "views", "shares"};

    private final JsonObject mData;

    NewsApi(JsonObject data) {
        mData = data;
    }

    public synchronized JsonObject data() {
        return mData;
    }

    synchronized String splashPrefix() {
        JsonObject splash = mData.getAsJsonObject("advertisements").getAsJsonObject("splash");
        return splash != null && splash.has("file_name_prefix") ? splash.get("file_name_prefix").getAsString() : null;
    }

    synchronized Reply advertisements(Req req) {
        return Reply.text(mData.get("advertisements"));
    }

    synchronized Reply handle(Req req, String path) {
        if (!"GET".equals(req.method)) {
            return Reply.error(405, "Only GET is served.");
        }
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "articles": {
                // ids name the articles of a page the app has already cut from its own store (its
                // favourites or recent): they come back whole, in the order asked.
                String ids = req.query("ids");
                if (ids != null) {
                    List<JsonObject> byIds = new ArrayList<>();
                    for (String id : ids.split(",")) {
                        JsonObject a = article(id.trim());
                        if (a != null && !byIds.contains(a)) byIds.add(a);
                    }
                    return page(req, byIds, 1, -1);
                }
                return page(req, filter(articles(), tagFilter(req.query("tag"))), req.queryInt("page", 1), req.queryInt("posts_per_page", -1));
            }
            case "categories":
                if (parts.length == 1) {
                    JsonArray out = new JsonArray();
                    List<JsonObject> cats = objects(mData.getAsJsonArray("categories"));
                    cats.sort(Comparator.comparingInt(c -> c.get("ordr").getAsInt()));
                    for (JsonObject c : cats) {
                        JsonObject copy = strip(c);
                        copy.addProperty("name_lowercase", c.get("name").getAsString().toLowerCase());
                        out.add(copy);
                    }
                    return ok("categories", out);
                }
                return categoryList(req, parts[1]);
            case "android":
                if (parts.length == 3 && parts[2].equals("config.json")) {
                    JsonObject config = mData.getAsJsonObject("config");
                    JsonObject c = config.has(parts[1]) ? config.getAsJsonObject(parts[1]) : config.getAsJsonObject("default");
                    JsonObject out = c.deepCopy();
                    out.addProperty("status", "success");
                    return Reply.json(200, out);
                }
                if (parts.length == 2 && parts[1].equals("versions.txt")) {
                    return Reply.text(mData.get("versions"));
                }
                break;
            case "homepage": {
                List<JsonObject> list = filter(articles(), tagFilter(req.query("tag")));
                String articleId = req.query("articleID");
                if (articleId != null) list = filter(list, a -> a.get("id").getAsString().equals(articleId));
                return page(req, list, req.queryInt("page", 1), req.queryInt("postsPerPage", -1));
            }
            case "home-page-mobile-app": {
                JsonArray out = new JsonArray();
                for (JsonElement id : mData.getAsJsonArray("home")) {
                    JsonObject a = article(id.getAsString());
                    if (a != null) out.add(view(req, a));
                }
                return ok("articles", out);
            }
            case "newsalert":
                return page(req, filter(articles(), a -> flag(a, "alert")), req.queryInt("page", 1), req.queryInt("posts_per_page", -1));
            case "notifications":
                return typeList(req, "notifications", req.query("catID"));
            case "popular":
                return typeList(req, "popular", null);
            case "zwdia":
                return typeList(req, "zwdia", null);
            case "tag":
                return page(req, filter(articles(), tagFilter(req.query("tag"))), req.queryInt("page", 1), req.queryInt("postsPerPage", -1));
            case "trending":
                return typeList(req, "trending", null);
            default:
        }
        return Reply.error(404, "No such path.");
    }

    /** categories/{id}: a category (with its subcategories), or a special one by its type, id or slug. */
    private Reply categoryList(Req req, String idOrType) {
        JsonObject cat = null;
        for (JsonObject c : objects(mData.getAsJsonArray("categories"))) {
            if (c.get("id").getAsString().equals(idOrType) || c.get("slug").getAsString().equals(idOrType)
                    || (c.has("_type") && c.get("_type").getAsString().equals(idOrType))) {
                cat = c;
            }
        }
        if (cat == null) {
            return Reply.error(404, "No such category.");
        }
        if (cat.has("_type")) {
            return typeList(req, cat.get("_type").getAsString(), null);
        }
        int id = cat.get("id").getAsInt();
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        for (JsonObject c : objects(mData.getAsJsonArray("categories"))) {
            if (c.get("parent").getAsInt() == id) ids.add(c.get("id").getAsInt());
        }
        return page(req, filter(articles(), a -> ids.contains(a.get("catid").getAsInt())),
                req.queryInt("page", 1), req.queryInt("posts_per_page", -1));
    }

    /** The lists of the special categories: popular (by views), trending (by shares), roh, zwdia, notifications. */
    private Reply typeList(Req req, String type, String catId) {
        List<JsonObject> list = articles();
        switch (type) {
            case "popular":
                list.sort(Comparator.comparingInt((JsonObject a) -> count(a, "views")).reversed());
                list = list.subList(0, Math.min(list.size(), mData.get("popularCount").getAsInt()));
                return page(req, list, 1, -1);
            case "trending":
                list.sort(Comparator.comparingInt((JsonObject a) -> count(a, "shares")).reversed());
                int n = req.queryInt("posts_per_page", 10);
                return page(req, list.subList(0, Math.min(list.size(), Math.max(n, 0))), 1, -1);
            case "roh":
                // the news stream: every article, newest first, page by page.
                return page(req, list, req.queryInt("page", 1), req.queryInt("posts_per_page", -1));
            case "zwdia":
                int zodiac = categoryIdOfType("zwdia");
                return page(req, filter(list, a -> a.get("catid").getAsInt() == zodiac), 1, -1);
            default:
                // notifications: the pushed articles, of one category when a plain category id is given.
                list = filter(list, a -> flag(a, "pushed"));
                if (catId != null && catId.matches("\\d+")) {
                    list = filter(list, a -> a.get("catid").getAsString().equals(catId));
                }
                return page(req, list, req.queryInt("page", 1), req.queryInt("posts_per_page", -1));
        }
    }

    /**
     * One page of the list as ArticlesResponse. A page size of 0 or less gives the whole list; a
     * previousPageLastId found in the list starts the page right after that article.
     */
    private Reply page(Req req, List<JsonObject> list, int page, int size) {
        int total = list.size();
        List<JsonObject> slice = list;
        int totalPages = total == 0 ? 0 : 1;
        if (size > 0) {
            page = Math.max(page, 1);
            totalPages = (total + size - 1) / size;
            int start = (page - 1) * size;
            String previous = req.query("previousPageLastId");
            if (previous != null && page > 1) {
                for (int i = 0; i < total; i++) {
                    if (list.get(i).get("id").getAsString().equals(previous)) start = i + 1;
                }
            }
            slice = start >= total ? List.of() : list.subList(start, Math.min(total, start + size));
        } else {
            page = 1;
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : slice) out.add(view(req, a));
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("articles", out);
        o.addProperty("totalRecords", total);
        o.addProperty("currentPage", page);
        o.addProperty("totalPages", totalPages);
        return Reply.json(200, o);
    }

    /** The articles a list may show (not the home-only rows), newest first. */
    private List<JsonObject> articles() {
        List<JsonObject> list = filter(objects(mData.getAsJsonArray("articles")), a -> !flag(a, "homeOnly"));
        list.sort(Comparator.comparingLong((JsonObject a) -> a.get("pubDate").getAsLong()).reversed());
        return list;
    }

    private JsonObject article(String id) {
        for (JsonObject a : objects(mData.getAsJsonArray("articles"))) {
            if (a.get("id").getAsString().equals(id)) return a;
        }
        return null;
    }

    /** An article as the app reads it: category name, full tags and image links filled in. */
    private JsonObject view(Req req, JsonObject a) {
        JsonObject out = strip(a);
        out.addProperty("categoryName", "");
        for (JsonObject c : objects(mData.getAsJsonArray("categories"))) {
            if (c.get("id").getAsInt() == a.get("catid").getAsInt()) out.addProperty("categoryName", c.get("name").getAsString());
        }
        JsonArray tags = new JsonArray();
        for (JsonElement slug : a.getAsJsonArray("tags")) {
            for (JsonObject t : objects(mData.getAsJsonArray("tags"))) {
                if (t.get("id").getAsString().equals(slug.getAsString())) tags.add(t.deepCopy());
            }
        }
        out.add("tags", tags);
        String image = req.origin() + "/images/article_" + a.get("id").getAsString();
        if (!out.has("featImage")) out.addProperty("featImage", image + ".png");
        if (!out.has("featImageThumb")) out.addProperty("featImageThumb", image + "_thumb.png");
        return out;
    }

    /** Articles holding the tag, given by its id (slug), term_id or name. */
    private Predicate<JsonObject> tagFilter(String tag) {
        String slug = tag;
        for (JsonObject t : objects(mData.getAsJsonArray("tags"))) {
            if (t.get("term_id").getAsString().equals(tag) || t.get("name").getAsString().equalsIgnoreCase(String.valueOf(tag))) {
                slug = t.get("id").getAsString();
            }
        }
        String wanted = slug;
        return a -> {
            if (wanted == null) return true;
            for (JsonElement t : a.getAsJsonArray("tags")) {
                if (t.getAsString().equalsIgnoreCase(wanted)) return true;
            }
            return false;
        };
    }

    private int categoryIdOfType(String type) {
        for (JsonObject c : objects(mData.getAsJsonArray("categories"))) {
            if (c.has("_type") && c.get("_type").getAsString().equals(type)) return c.get("id").getAsInt();
        }
        return Integer.MIN_VALUE;
    }

    private static Reply ok(String name, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add(name, list);
        return Reply.json(200, o);
    }

    private static JsonObject strip(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (String f : SERVER_FIELDS) copy.remove(f);
        copy.remove("_type");
        return copy;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private static int count(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsInt() : 0;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }
}
