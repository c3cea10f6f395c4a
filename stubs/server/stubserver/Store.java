package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in community server's in-memory state (users, circles, topics, posts, comments, follows, favourites,
 * stickers, AMap places), loaded from seed.json, and the community API's answers in the shapes the app parses.
 * Every change lives for the life of the server. Viewer = the user named by the request's "uid" header, or null.
 */
public class Store {

    public static class User {
        public String userId, userName, avatar, userTitle, userLevel, userLevelName, address;
        public int isV, gender;
        public long birthday;
    }

    /** A circle (circle == true) or a topic; ids of the two never collide. */
    public static class Group {
        public int id;
        public long globalId, orderIndex;
        public boolean circle;
        public String title, description, image;
    }

    public static class Post {
        public int id, type, topicId, mediaType, videoWidth, videoHeight, audioDuration;
        public String uid, topicGlobalId, title, content, position, videoUrl, videoImageUrl, audioUrl;
        public long createTime, orderIndex;
        public List<Map<String, Object>> images = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
    }

    public static class Comment {
        public int id, postId, pid;
        public String uid, content;
        public long createTime;
        public List<String> imgs = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
    }

    public static class Sticker {
        public int id, status, orderIndex;
        public String title, url, globalId;
        public long timestamp;
    }

    /** followType 2: followId is a user id; 0: followId is a circle's or topic's globalId. */
    public static class Follow {
        public String uid, followId;
        public int followType;
    }

    public static class Place {
        public String id, name, type, typecode, address, location, tel, pname, cityname, adname;
        public double lng, lat;
    }

    private static final int PAGE_SIZE = 10;

    private final String baseUrl;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Map<String, Set<Integer>> favourites = new LinkedHashMap<>();
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    private int nextPostId = 1, nextCommentId = 1, nextStickerId = 1;
    private long nextOrderIndex = 1;

    public Store(String baseUrl, String seedJson) {
        this.baseUrl = baseUrl;
        load(Json.parseObject(seedJson));
    }

    // ---------------------------------------------------------------- seed

    private void load(Map<String, Object> seed) {
        long now = now();
        for (Object o : Json.list(seed.get("users"))) {
            Map<String, Object> m = Json.map(o);
            User u = new User();
            u.userId = Json.str(m.get("userId"), "");
            u.userName = Json.str(m.get("userName"), "");
            u.avatar = fileUrl(Json.str(m.get("avatar"), ""));
            u.userTitle = Json.str(m.get("userTitle"), "");
            u.userLevel = Json.str(m.get("userLevel"), "");
            u.userLevelName = Json.str(m.get("userLevelName"), "");
            u.address = Json.str(m.get("address"), "");
            u.isV = (int) Json.num(m.get("isV"), 0);
            u.gender = (int) Json.num(m.get("gender"), 0);
            u.birthday = Json.num(m.get("birthday"), 0);
            users.put(u.userId, u);
        }
        loadGroups(seed.get("circles"), true);
        loadGroups(seed.get("topics"), false);
        for (Object o : Json.list(seed.get("follows"))) {
            Map<String, Object> m = Json.map(o);
            addFollow(Json.str(m.get("uid"), ""), Json.str(m.get("followId"), ""), (int) Json.num(m.get("followType"), 2));
        }
        List<Post> seeded = new ArrayList<>();
        for (Object o : Json.list(seed.get("posts"))) {
            Map<String, Object> m = Json.map(o);
            Post p = new Post();
            p.id = (int) Json.num(m.get("id"), 0);
            p.uid = Json.str(m.get("uid"), "");
            p.createTime = now - Json.num(m.get("ago"), 0);
            p.mediaType = (int) Json.num(m.get("mediaType"), 4);
            p.content = Json.str(m.get("content"), "");
            p.position = Json.str(m.get("position"), "");
            p.videoUrl = fileUrl(Json.str(m.get("video"), ""));
            p.videoImageUrl = fileUrl(Json.str(m.get("videoCover"), ""));
            p.videoWidth = (int) Json.num(m.get("videoWidth"), 0);
            p.videoHeight = (int) Json.num(m.get("videoHeight"), 0);
            p.audioUrl = fileUrl(Json.str(m.get("audio"), ""));
            p.audioDuration = (int) Json.num(m.get("audioDuration"), 0);
            for (Object image : Json.list(m.get("images"))) {
                String name = (String) image;
                int[] size = imageSize(StubServer.seedFile("files/" + name));
                p.images.add(Json.obj("imageUrl", fileUrl(name), "imageWidth", size[0], "imageHeight", size[1]));
            }
            for (Object liker : Json.list(m.get("likes"))) {
                p.likes.add((String) liker);
            }
            Group g = groupById((int) Json.num(m.get("topicId"), 0));
            setGroup(p, g, "");
            p.type = g != null && g.circle ? 0 : 1;
            seeded.add(p);
            nextPostId = Math.max(nextPostId, p.id + 1);
        }
        Collections.sort(seeded, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.createTime != b.createTime ? Long.compare(a.createTime, b.createTime) : a.id - b.id;
            }
        });
        for (Post p : seeded) {
            p.orderIndex = nextOrderIndex++;
            posts.add(p);
        }
        for (Object o : Json.list(seed.get("favourites"))) {
            Map<String, Object> m = Json.map(o);
            favouritesOf(Json.str(m.get("uid"), "")).add((int) Json.num(m.get("postId"), 0));
        }
        for (Object o : Json.list(seed.get("comments"))) {
            Map<String, Object> m = Json.map(o);
            Comment c = new Comment();
            c.id = (int) Json.num(m.get("id"), 0);
            c.postId = (int) Json.num(m.get("postId"), 0);
            c.pid = (int) Json.num(m.get("pid"), 0);
            c.uid = Json.str(m.get("uid"), "");
            c.content = Json.str(m.get("content"), "");
            c.createTime = now - Json.num(m.get("ago"), 0);
            for (Object img : Json.list(m.get("imgs"))) {
                c.imgs.add(fileUrl((String) img));
            }
            for (Object liker : Json.list(m.get("likes"))) {
                c.likes.add((String) liker);
            }
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, c.id + 1);
        }
        for (Object o : Json.list(seed.get("stickers"))) {
            Map<String, Object> m = Json.map(o);
            Sticker s = new Sticker();
            s.id = (int) Json.num(m.get("id"), 0);
            s.title = Json.str(m.get("title"), "");
            s.url = fileUrl(Json.str(m.get("file"), ""));
            s.timestamp = Json.num(m.get("timestamp"), 0);
            s.globalId = Json.str(m.get("globalId"), "");
            s.status = (int) Json.num(m.get("status"), 0);
            s.orderIndex = (int) Json.num(m.get("orderIndex"), 0);
            stickers.add(s);
            nextStickerId = Math.max(nextStickerId, s.id + 1);
        }
        for (Object o : Json.list(seed.get("places"))) {
            Map<String, Object> m = Json.map(o);
            Place p = new Place();
            p.id = Json.str(m.get("id"), "");
            p.name = Json.str(m.get("name"), "");
            p.type = Json.str(m.get("type"), "");
            p.typecode = Json.str(m.get("typecode"), "");
            p.address = Json.str(m.get("address"), "");
            p.location = Json.str(m.get("location"), "");
            p.tel = Json.str(m.get("tel"), "");
            p.pname = Json.str(m.get("pname"), "");
            p.cityname = Json.str(m.get("cityname"), "");
            p.adname = Json.str(m.get("adname"), "");
            String[] lngLat = p.location.split(",");
            p.lng = Double.parseDouble(lngLat[0]);
            p.lat = Double.parseDouble(lngLat[1]);
            places.add(p);
        }
    }

    private void loadGroups(Object array, boolean circle) {
        for (Object o : Json.list(array)) {
            Map<String, Object> m = Json.map(o);
            Group g = new Group();
            g.id = (int) Json.num(m.get("id"), 0);
            g.globalId = Json.num(m.get("globalId"), 0);
            g.circle = circle;
            g.title = Json.str(m.get("title"), "");
            g.description = Json.str(m.get("description"), "");
            g.image = fileUrl(Json.str(m.get("image"), ""));
            g.orderIndex = groups.size() + 1;
            groups.add(g);
        }
    }

    /** Width and height from a PNG or GIF header; 0x0 for anything else. */
    static int[] imageSize(byte[] data) {
        if (data != null && data.length > 24 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return new int[]{readInt(data, 16), readInt(data, 20)};
        }
        if (data != null && data.length > 10 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return new int[]{(data[6] & 255) | (data[7] & 255) << 8, (data[8] & 255) | (data[9] & 255) << 8};
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] d, int at) {
        return (d[at] & 255) << 24 | (d[at + 1] & 255) << 16 | (d[at + 2] & 255) << 8 | (d[at + 3] & 255);
    }

    // ---------------------------------------------------------------- read-side API for tests

    public synchronized User user(String userId) {
        return users.get(userId);
    }

    public synchronized Post post(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** All posts, newest first. */
    public synchronized List<Post> posts() {
        return newestFirst();
    }

    /** A post's comments (replies included), oldest first. */
    public synchronized List<Comment> comments(int postId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.postId == postId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether uid follows the user, circle or topic followId (a user id or a globalId). */
    public synchronized boolean follows(String uid, String followId) {
        for (Follow f : follows) {
            if (f.uid.equals(uid) && f.followId.equals(followId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isFavourite(String uid, int postId) {
        return favouritesOf(uid).contains(postId);
    }

    /** Adds a circle (circle == true) or a topic, after the others, with an id and globalId no other group has. */
    public synchronized Group addGroup(boolean circle, String title) {
        Group g = new Group();
        for (Group each : groups) {
            g.id = Math.max(g.id, each.id);
            g.globalId = Math.max(g.globalId, each.globalId);
        }
        g.id++;
        g.globalId++;
        g.circle = circle;
        g.title = title;
        g.description = title;
        g.image = "";
        g.orderIndex = groups.size() + 1;
        groups.add(g);
        return g;
    }

    /** Adds a user (no picture, title or level) who follows the user followId, for lists longer than a page. */
    public synchronized User addFan(String userId, String userName, String followId) {
        User u = new User();
        u.userId = userId;
        u.userName = userName;
        u.avatar = u.userTitle = u.userLevel = u.userLevelName = u.address = "";
        users.put(userId, u);
        addFollow(userId, followId, 2);
        return u;
    }

    /** Adds a sticker (a file served under /files) stamped now, so the next incremental sync brings it. */
    public synchronized Sticker addSticker(String title, String fileName) {
        Sticker s = new Sticker();
        s.id = nextStickerId++;
        s.title = title;
        s.url = fileUrl(fileName);
        s.timestamp = Math.max(now(), stickers.isEmpty() ? 0 : newestSticker() + 1);
        s.globalId = "s" + s.id;
        s.orderIndex = s.id;
        stickers.add(s);
        return s;
    }

    /** Marks a sticker changed to another file (status 1) or removed (status -1), stamped now for the next incremental sync. */
    public synchronized Sticker changeSticker(int id, int status, String fileName) {
        for (Sticker s : stickers) {
            if (s.id == id) {
                s.status = status;
                s.url = fileUrl(fileName);
                s.timestamp = Math.max(now(), newestSticker() + 1);
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sign-in

    public synchronized Map<String, Object> login(Map<String, Object> body) {
        String name = Json.str(body.get("userName"), "").trim();
        for (User u : users.values()) {
            if (u.userName.equals(name)) {
                return Json.obj("code", 200, "message", "登录成功", "data",
                        Json.obj("userId", u.userId, "userName", u.userName, "userAvatar", u.avatar, "isV", u.isV));
            }
        }
        return fail(400, "用户不存在");
    }

    // ---------------------------------------------------------------- circles and topics

    /** E8: every circle and topic. */
    public synchronized Map<String, Object> topicHome(String viewer) {
        List<Object> circles = new ArrayList<>();
        List<Object> topics = new ArrayList<>();
        for (Group g : groups) {
            (g.circle ? circles : topics).add(groupJson(g));
        }
        return ok(Json.obj("circles", circles, "topics", topics));
    }

    /** E9 / E10: circles (type 0) or topics (type 1) by page. */
    public synchronized Map<String, Object> groupList(Map<String, String> q) {
        boolean circle = qint(q, "type", 0) == 0;
        List<Object> list = new ArrayList<>();
        for (Group g : groups) {
            if (g.circle == circle) {
                list.add(groupJson(g));
            }
        }
        return ok(page(list, qint(q, "pageIndex", 1), qint(q, "pageSize", PAGE_SIZE)));
    }

    /** E14: one circle or topic by its id, with the viewer's follow state and its followers. */
    public synchronized Map<String, Object> groupDetail(Map<String, String> q, String viewer) {
        Group g = groupById(qint(q, "topicId", 0));
        if (g == null) {
            return fail(404, "话题或圈子不存在");
        }
        String gid = String.valueOf(g.globalId);
        return ok(Json.obj("appId", "community", "topicId", g.id, "title", g.title, "description", g.description,
                "imageUrl", g.image, "followed", viewer != null && follows(viewer, gid) ? 1 : 0,
                "followedCount", followerIds(gid).size(), "postingCount", postsIn(g).size(), "globalId", g.globalId,
                "followers", followersJson(gid)));
    }

    private Map<String, Object> groupJson(Group g) {
        String gid = String.valueOf(g.globalId);
        Map<String, Object> m = Json.obj("id", g.id, "appId", "community", "title", g.title, "description",
                g.description, "imageUrl", g.image, "orderIndex", g.orderIndex, "type", g.circle ? 0 : 1,
                "globalId", g.globalId, "followedCount", followerIds(gid).size(), "postingCount", postsIn(g).size());
        if (g.circle) {
            m.put("followers", followersJson(gid));
        } else {
            Set<String> posters = new LinkedHashSet<>();
            for (Post p : postsIn(g)) {
                posters.add(p.uid);
            }
            m.put("discussNumber", posters.size());
        }
        return m;
    }

    private List<Object> followersJson(String followId) {
        List<Object> list = new ArrayList<>();
        for (String uid : followerIds(followId)) {
            User u = users.get(uid);
            if (u != null) {
                list.add(Json.obj("userId", u.userId, "userName", u.userName, "userAvatar", u.avatar, "isV", u.isV));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- posts

    /** E19: feed types 1 all, 2 followed users, 3/4 one topic or circle, 5 one user; hot = by likes, paged. */
    public synchronized Map<String, Object> feed(Map<String, String> q, String viewer, boolean hot) {
        int type = qint(q, "type", 1);
        int topicId = qint(q, "topicId", -1);
        String gid = q.containsKey("topicGlobalId") ? q.get("topicGlobalId") : "";
        String uid = q.containsKey("uid") ? q.get("uid") : "";
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            boolean in;
            if (type == 1) {
                in = true;
            } else if (type == 2) {
                in = viewer != null && follows(viewer, p.uid);
            } else if (type == 3 || type == 4) {
                in = topicId > 0 ? p.topicId == topicId : gid.isEmpty() || gid.equals(p.topicGlobalId);
            } else if (type == 5) {
                in = p.uid.equals(uid);
            } else {
                in = false;
            }
            if (in) {
                list.add(p);
            }
        }
        if (hot) {
            Collections.sort(list, new Comparator<Post>() {
                @Override
                public int compare(Post a, Post b) {
                    return a.likes.size() != b.likes.size() ? b.likes.size() - a.likes.size() : Long.compare(b.orderIndex, a.orderIndex);
                }
            });
            return ok(postsJson(page(list, qint(q, "pageIndex", 1), qint(q, "pageSize", PAGE_SIZE)), viewer));
        }
        return ok(postsJson(afterCursor(list, q), viewer));
    }

    /** E20: the viewer's favourites, newest post first, orderIndex cursor. */
    public synchronized Map<String, Object> favouriteList(Map<String, String> q, String viewer) {
        List<Post> list = new ArrayList<>();
        if (viewer != null) {
            for (Post p : newestFirst()) {
                if (favouritesOf(viewer).contains(p.id)) {
                    list.add(p);
                }
            }
        }
        return ok(postsJson(afterCursor(list, q), viewer));
    }

    /** E15: posts with pictures of user "uid", orderIndex cursor. */
    public synchronized Map<String, Object> postImages(Map<String, String> q, String viewer) {
        String uid = q.containsKey("uid") ? q.get("uid") : "";
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.uid.equals(uid) && !p.images.isEmpty()) {
                list.add(p);
            }
        }
        return ok(postsJson(afterCursor(list, q), viewer));
    }

    /** E17: one post with its commentCount. */
    public synchronized Map<String, Object> postDetail(Map<String, String> q, String viewer) {
        Post p = post(qint(q, "postId", 0));
        return p == null ? fail(404, "动态不存在") : ok(postJson(p, viewer));
    }

    /** E18: a new post by the viewer. */
    public synchronized Map<String, Object> savePost(Map<String, Object> body, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        Post p = new Post();
        p.uid = viewer;
        p.content = Json.str(body.get("content"), "").trim();
        p.position = Json.str(body.get("position"), "");
        p.videoUrl = Json.str(body.get("videoUrl"), "");
        p.videoImageUrl = Json.str(body.get("videoImageUrl"), "");
        p.videoWidth = (int) Json.num(body.get("videoWidth"), 0);
        p.videoHeight = (int) Json.num(body.get("videoHeight"), 0);
        p.audioUrl = Json.str(body.get("audioUrl"), "");
        p.audioDuration = (int) Json.num(body.get("audioDuration"), 0);
        for (Object o : Json.list(body.get("images"))) {
            Map<String, Object> m = Json.map(o);
            String url = Json.str(m.get("imageUrl"), "");
            if (!url.isEmpty()) {
                p.images.add(Json.obj("imageUrl", url, "imageWidth", Json.num(m.get("imageWidth"), 0),
                        "imageHeight", Json.num(m.get("imageHeight"), 0)));
            }
        }
        p.mediaType = (int) Json.num(body.get("mediaType"), 0);
        if (p.mediaType <= 0) {
            p.mediaType = !p.videoUrl.isEmpty() ? 1 : !p.audioUrl.isEmpty() ? 2 : !p.images.isEmpty() ? 3 : 4;
        }
        if (p.content.isEmpty() && p.images.isEmpty() && p.videoUrl.isEmpty() && p.audioUrl.isEmpty()) {
            return fail(400, "内容不能为空");
        }
        if (p.mediaType == 1 && p.videoUrl.isEmpty()) {
            return fail(400, "请上传视频");
        }
        if (p.mediaType == 2 && p.audioUrl.isEmpty()) {
            return fail(400, "请上传音频");
        }
        if (p.mediaType == 3 && p.images.isEmpty()) {
            return fail(400, "请选择图片");
        }
        int topicId = (int) Json.num(body.get("topicId"), 0);
        String gid = Json.str(body.get("topicGlobalId"), "");
        Group g = topicId > 0 ? groupById(topicId) : groupByGlobalId(gid);
        if (topicId > 0 && g == null) {
            return fail(400, "话题或圈子不存在");
        }
        setGroup(p, g, gid);
        p.type = (int) Json.num(body.get("type"), g != null && g.circle ? 0 : 1);
        p.id = nextPostId++;
        p.orderIndex = nextOrderIndex++;
        p.createTime = now();
        posts.add(p);
        return Json.obj("code", 200, "message", "发布成功", "data", Json.obj("id", p.id));
    }

    /** E3: the viewer deletes one of their own posts. */
    public synchronized Map<String, Object> deletePost(Map<String, String> q, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        Post p = post(qint(q, "postId", 0));
        if (p == null) {
            return fail(404, "动态不存在");
        }
        if (!p.uid.equals(viewer)) {
            return fail(403, "只能删除自己的动态");
        }
        posts.remove(p);
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).postId == p.id) {
                comments.remove(i);
            }
        }
        for (Set<Integer> set : favourites.values()) {
            set.remove(p.id);
        }
        return ok("删除成功");
    }

    /** E5: like or unlike (fromListVideo 2) a post, or a comment when commentId is given. */
    public synchronized Map<String, Object> like(Map<String, Object> body, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        boolean unlike = Json.num(body.get("fromListVideo"), 1) == 2;
        int commentId = (int) Json.num(body.get("commentId"), 0);
        Set<String> likes;
        if (commentId > 0) {
            Comment c = comment(commentId);
            if (c == null) {
                return fail(404, "评论不存在");
            }
            likes = c.likes;
        } else {
            Post p = post((int) Json.num(body.get("postId"), 0));
            if (p == null) {
                return fail(404, "动态不存在");
            }
            likes = p.likes;
        }
        if (unlike) {
            return likes.remove(viewer) ? ok("已取消点赞") : fail(400, "还没有点赞");
        }
        return likes.add(viewer) ? ok("点赞成功") : fail(400, "已经点过赞了");
    }

    /** E6: favourite a post. */
    public synchronized Map<String, Object> favourite(Map<String, String> q, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        Post p = post(qint(q, "communityPostId", 0));
        if (p == null) {
            return fail(404, "动态不存在");
        }
        return favouritesOf(viewer).add(p.id) ? ok("收藏成功") : fail(400, "已经收藏过了");
    }

    /** E7: remove posts from the viewer's favourites. */
    public synchronized Map<String, Object> cancelFavourite(Map<String, Object> body, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        boolean removed = false;
        for (Object id : Json.list(body.get("postIds"))) {
            removed |= favouritesOf(viewer).remove((int) Json.num(id, 0));
        }
        return removed ? ok("取消收藏成功") : fail(400, "没有收藏这条动态");
    }

    // ---------------------------------------------------------------- comments

    /**
     * E16: a post's top-level comments, newest first (orderType 2: most liked first), by page. With "commentId"
     * (the host comment-detail dialog): that comment's replies the same way, the comment itself first on page 1.
     */
    public synchronized Map<String, Object> queryComments(Map<String, String> q, String viewer) {
        int postId = qint(q, "extraId", 0);
        int commentId = qint(q, "commentId", 0);
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.postId == postId && c.pid == commentId) {
                list.add(c);
            }
        }
        final boolean byLikes = qint(q, "orderType", 1) == 2;
        Collections.sort(list, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                if (byLikes && a.likes.size() != b.likes.size()) {
                    return b.likes.size() - a.likes.size();
                }
                return a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id;
            }
        });
        Comment parent = commentId > 0 ? comment(commentId) : null;
        if (commentId > 0 && (parent == null || parent.postId != postId)) {
            return fail(404, "评论不存在");
        }
        List<Object> data = new ArrayList<>();
        if (parent != null && qint(q, "pageIndex", 1) <= 1) {
            data.add(commentJson(parent, viewer));
        }
        for (Comment c : page(list, qint(q, "pageIndex", 1), qint(q, "pageSize", PAGE_SIZE))) {
            data.add(commentJson(c, viewer));
        }
        return ok(data);
    }

    /** The viewer deletes a comment (with its replies) they wrote or that was made on their post. */
    public synchronized Map<String, Object> deleteComment(Map<String, String> q, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        Comment c = comment(qint(q, "commentId", 0));
        if (c == null) {
            return fail(404, "评论不存在");
        }
        Post p = post(c.postId);
        if (!viewer.equals(c.uid) && (p == null || !viewer.equals(p.uid))) {
            return fail(403, "只能删除自己的评论或自己动态下的评论");
        }
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i) == c || comments.get(i).pid == c.id) {
                comments.remove(i);
            }
        }
        return ok("删除成功");
    }

    /** E2: the viewer comments on post extraId (or replies to commentId). */
    public synchronized Map<String, Object> saveComment(Map<String, Object> body, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        Post p = post((int) Json.num(body.get("extraId"), 0));
        if (p == null) {
            return fail(404, "动态不存在");
        }
        Comment c = new Comment();
        c.postId = p.id;
        c.uid = viewer;
        c.content = Json.str(body.get("commentContent"), "").trim();
        for (Object img : Json.list(body.get("imgs"))) {
            if (img != null && !img.toString().isEmpty()) {
                c.imgs.add(img.toString());
            }
        }
        if (c.content.isEmpty() && c.imgs.isEmpty()) {
            return fail(400, "评论内容不能为空");
        }
        int replyTo = (int) Json.num(body.get("commentId"), 0);
        if (replyTo > 0) {
            Comment parent = comment(replyTo);
            if (parent == null || parent.postId != p.id) {
                return fail(404, "评论不存在");
            }
            c.pid = parent.pid > 0 ? parent.pid : parent.id;
        }
        c.id = nextCommentId++;
        c.createTime = now();
        comments.add(c);
        return ok("评论成功");
    }

    private Map<String, Object> commentJson(Comment c, String viewer) {
        User u = users.get(c.uid);
        Post p = post(c.postId);
        int replies = 0;
        for (Comment r : comments) {
            if (r.pid == c.id) {
                replies++;
            }
        }
        return Json.obj("id", c.id, "uid", c.uid, "createTimeStamp", c.createTime,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(c.createTime * 1000L)),
                "userAvatar", u == null ? "" : u.avatar, "userName", u == null ? "" : u.userName, "globalId", c.id,
                "communityPostId", c.postId, "commentContent", c.content, "replyCount", replies, "pid", c.pid,
                "likeCount", c.likes.size(), "quoteCommentId", 0, "isLiked", viewer != null && c.likes.contains(viewer),
                "canDelete", viewer != null && (viewer.equals(c.uid) || p != null && viewer.equals(p.uid)),
                "canReport", viewer == null || !viewer.equals(c.uid), "status", 1, "isV", u == null ? 0 : u.isV,
                "imgs", new ArrayList<Object>(c.imgs));
    }

    private Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- people

    /** E1: the viewer follows a user (followType 2) or a circle/topic (followType 0, by globalId). */
    public synchronized Map<String, Object> follow(Map<String, Object> body, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        String followId = Json.str(body.get("followId"), "");
        int followType = (int) Json.num(body.get("followType"), 2);
        if (followType == 2) {
            if (!users.containsKey(followId)) {
                return fail(404, "用户不存在");
            }
            if (followId.equals(viewer)) {
                return fail(400, "不能关注自己");
            }
        } else if (groupByGlobalId(followId) == null) {
            return fail(404, "话题或圈子不存在");
        }
        if (follows(viewer, followId)) {
            return fail(400, "已经关注过了");
        }
        addFollow(viewer, followId, followType);
        return ok("关注成功");
    }

    /** E4: the viewer stops following. */
    public synchronized Map<String, Object> cancelFollow(Map<String, Object> body, String viewer) {
        if (viewer == null) {
            return fail(401, "请先登录");
        }
        String followId = Json.str(body.get("followId"), "");
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow f = follows.get(i);
            if (f.uid.equals(viewer) && f.followId.equals(followId)) {
                follows.remove(i);
                return ok("取消关注成功");
            }
        }
        return fail(400, "还没有关注");
    }

    /** E11: a user with counts and whether the viewer follows them. */
    public synchronized Map<String, Object> userFollowInfo(Map<String, String> q, String viewer) {
        User u = users.get(q.get("userId"));
        return u == null ? fail(404, "用户不存在") : ok(userJson(u, viewer));
    }

    /** E12: a user's fans (fans == true) or the users they follow, newest first, by page. */
    public synchronized Map<String, Object> fansOrFollows(Map<String, String> q, String viewer, boolean fans) {
        String userId = q.containsKey("userId") ? q.get("userId") : "";
        List<Object> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow f = follows.get(i);
            if (f.followType != 2) {
                continue;
            }
            String other = fans ? (f.followId.equals(userId) ? f.uid : null) : (f.uid.equals(userId) ? f.followId : null);
            if (other != null && users.containsKey(other)) {
                list.add(userJson(users.get(other), viewer));
            }
        }
        return ok(page(list, qint(q, "pageIndex", 1), qint(q, "pageSize", PAGE_SIZE)));
    }

    private Map<String, Object> userJson(User u, String viewer) {
        int followCount = 0, fanCount = 0;
        for (Follow f : follows) {
            if (f.followType == 2 && f.uid.equals(u.userId)) {
                followCount++;
            }
            if (f.followType == 2 && f.followId.equals(u.userId)) {
                fanCount++;
            }
        }
        return Json.obj("userId", u.userId, "userName", u.userName, "userAvatar", u.avatar, "userTitle", u.userTitle,
                "isV", u.isV, "userLevel", u.userLevel, "userLevelName", u.userLevelName, "followCount", followCount,
                "fanCount", fanCount, "followed", viewer != null && follows(viewer, u.userId) ? 1 : 0,
                "birthday", u.birthday, "gender", u.gender, "address", u.address);
    }

    // ---------------------------------------------------------------- stickers and places

    /** E13: stickers newer than "timestamp", newest first (a first sync, timestamp 0, leaves out removed ones). */
    public synchronized Map<String, Object> emoticons(Map<String, String> q) {
        long since = qlong(q, "timestamp", 0);
        List<Sticker> list = new ArrayList<>();
        for (Sticker s : stickers) {
            if (s.timestamp > since && (since > 0 || s.status != -1)) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<Sticker>() {
            @Override
            public int compare(Sticker a, Sticker b) {
                return Long.compare(b.timestamp, a.timestamp);
            }
        });
        List<Object> data = new ArrayList<>();
        for (Sticker s : list) {
            data.add(Json.obj("id", s.id, "title", s.title, "url", s.url, "timestamp", s.timestamp,
                    "globalId", s.globalId, "status", s.status, "orderIndex", s.orderIndex));
        }
        return ok(data);
    }

    /** AMap v3 place/around: places within radius of location whose name or type holds a keyword, nearest first. */
    public synchronized Map<String, Object> placesAround(Map<String, String> q) {
        if (!q.containsKey("key") || q.get("key").trim().isEmpty()) {
            return Json.obj("status", "0", "info", "INVALID_USER_KEY", "infocode", "10001");
        }
        double lng, lat;
        try {
            String[] lngLat = q.get("location").split(",");
            if (lngLat.length != 2) {
                throw new IllegalArgumentException();
            }
            lng = Double.parseDouble(lngLat[0].trim());
            lat = Double.parseDouble(lngLat[1].trim());
        } catch (RuntimeException e) {
            return Json.obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        }
        long radius = Math.min(qlong(q, "radius", 5000), 50000);
        List<String> keywords = new ArrayList<>();
        for (String k : (q.containsKey("keywords") ? q.get("keywords") : "").split("\\|")) {
            if (!k.trim().isEmpty()) {
                keywords.add(k.trim());
            }
        }
        final Map<Place, Long> distances = new LinkedHashMap<>();
        for (Place p : places) {
            long d = Math.round(distance(lng, lat, p.lng, p.lat));
            boolean match = keywords.isEmpty();
            for (String k : keywords) {
                match |= p.name.contains(k) || p.type.contains(k);
            }
            if (match && d <= radius) {
                distances.put(p, d);
            }
        }
        List<Place> found = new ArrayList<>(distances.keySet());
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Long.compare(distances.get(a), distances.get(b));
            }
        });
        List<Object> pois = new ArrayList<>();
        for (Place p : page(found, qint(q, "page", 1), Math.min(qint(q, "offset", 20), 25))) {
            pois.add(Json.obj("id", p.id, "parent", "", "childtype", "", "name", p.name, "type", p.type,
                    "typecode", p.typecode, "address", p.address, "location", p.location, "tel", p.tel,
                    "distance", String.valueOf(distances.get(p)), "pname", p.pname, "cityname", p.cityname,
                    "adname", p.adname, "shopinfo", "0", "photos", new ArrayList<Object>()));
        }
        return Json.obj("status", "1", "count", String.valueOf(found.size()), "info", "OK", "infocode", "10000",
                "pois", pois);
    }

    /** Metres between two points on a sphere of the Earth's mean radius. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- pages

    /** The level page (Urls.LEV): the level table, with the viewer's own level when known. */
    public synchronized String levelPage(String viewer) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>等级说明</title></head><body>");
        User u = viewer == null ? null : users.get(viewer);
        if (u != null) {
            sb.append("<p>").append(html(u.userName)).append(" 当前等级：").append(html(u.userLevel)).append(' ')
                    .append(html(u.userLevelName)).append("</p>");
        }
        sb.append("<table border=\"1\"><tr><th>等级</th><th>称号</th><th>社区用户</th></tr>");
        Map<String, String> levels = new java.util.TreeMap<>();
        for (User each : users.values()) {
            String row = levels.containsKey(each.userLevel) ? levels.get(each.userLevel) + "、" : "";
            levels.put(each.userLevel, row + html(each.userName));
        }
        for (Map.Entry<String, String> e : levels.entrySet()) {
            String name = "";
            for (User each : users.values()) {
                if (each.userLevel.equals(e.getKey())) {
                    name = each.userLevelName;
                }
            }
            sb.append("<tr><td>").append(html(e.getKey())).append("</td><td>").append(html(name)).append("</td><td>")
                    .append(e.getValue()).append("</td></tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    /** The share page of a post (its postingDetailUrl); null when there is no such post. */
    public synchronized String sharePage(Map<String, String> q) {
        Post p = post(qint(q, "postId", 0));
        if (p == null) {
            return null;
        }
        User u = users.get(p.uid);
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(p.title)).append("</title></head><body><h3>").append(html(u == null ? "" : u.userName))
                .append("</h3><p>").append(html(p.content)).append("</p>");
        for (Map<String, Object> image : p.images) {
            sb.append("<img src=\"").append(html(image.get("imageUrl").toString())).append("\" width=\"100%\"/>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> postJson(Post p, String viewer) {
        User u = users.get(p.uid);
        int commentCount = 0;
        for (Comment c : comments) {
            if (c.postId == p.id) {
                commentCount++;
            }
        }
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> image : p.images) {
            images.add(new LinkedHashMap<>(image));
        }
        return Json.obj("id", p.id, "uid", p.uid, "userName", u == null ? "" : u.userName,
                "userAvatar", u == null ? "" : u.avatar, "isV", u == null ? 0 : u.isV, "createTime", p.createTime,
                "content", p.content, "title", p.title, "type", p.type, "topicId", p.topicId,
                "topicGlobalId", p.topicGlobalId, "commentNumber", commentCount, "commentCount", commentCount,
                "likeCount", p.likes.size(), "isLiked", viewer != null && p.likes.contains(viewer), "isTop", false,
                "isFavourite", viewer != null && favouritesOf(viewer).contains(p.id), "orderIndex", p.orderIndex,
                "orderType", 0, "position", p.position, "week", "", "mediaType", p.mediaType, "appId", "community",
                "globalId", p.id, "postingDetailUrl", baseUrl + "community/posting/share?postId=" + p.id,
                "videoUrl", p.videoUrl, "videoImageUrl", p.videoImageUrl, "videoWidth", p.videoWidth,
                "videoHeight", p.videoHeight, "audioUrl", p.audioUrl, "audioDuration", p.audioDuration,
                "images", images);
    }

    private List<Object> postsJson(List<Post> list, String viewer) {
        List<Object> data = new ArrayList<>();
        for (Post p : list) {
            data.add(postJson(p, viewer));
        }
        return data;
    }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts);
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.orderIndex, a.orderIndex);
            }
        });
        return list;
    }

    /** The page after the "orderIndex" cursor (0 = from the start) of a newest-first list. */
    private List<Post> afterCursor(List<Post> newestFirst, Map<String, String> q) {
        long cursor = qlong(q, "orderIndex", 0);
        int size = qint(q, "pageSize", PAGE_SIZE);
        List<Post> page = new ArrayList<>();
        for (Post p : newestFirst) {
            if ((cursor <= 0 || p.orderIndex < cursor) && page.size() < size) {
                page.add(p);
            }
        }
        return page;
    }

    private static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.max(0, pageIndex - 1) * size;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private List<Post> postsIn(Group g) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.topicId == g.id) {
                list.add(p);
            }
        }
        return list;
    }

    /** Users following followId, newest first. */
    private List<String> followerIds(String followId) {
        List<String> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).followId.equals(followId)) {
                list.add(follows.get(i).uid);
            }
        }
        return list;
    }

    private void addFollow(String uid, String followId, int followType) {
        Follow f = new Follow();
        f.uid = uid;
        f.followId = followId;
        f.followType = followType;
        follows.add(f);
    }

    private void setGroup(Post p, Group g, String globalId) {
        p.topicId = g == null ? 0 : g.id;
        p.topicGlobalId = g == null ? globalId : String.valueOf(g.globalId);
        p.title = g == null ? "" : g.title;
    }

    private Group groupById(int id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private Group groupByGlobalId(String globalId) {
        for (Group g : groups) {
            if (String.valueOf(g.globalId).equals(globalId)) {
                return g;
            }
        }
        return null;
    }

    private Set<Integer> favouritesOf(String uid) {
        Set<Integer> set = favourites.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            favourites.put(uid, set);
        }
        return set;
    }

    private long newestSticker() {
        long newest = 0;
        for (Sticker s : stickers) {
            newest = Math.max(newest, s.timestamp);
        }
        return newest;
    }

    String fileUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "files/" + name;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Map<String, Object> ok(Object data) {
        return Json.obj("code", 200, "message", "success", "data", data);
    }

    private static Map<String, Object> ok(String message) {
        return Json.obj("code", 200, "message", message);
    }

    private static Map<String, Object> fail(int code, String message) {
        return Json.obj("code", code, "message", message);
    }

    private static int qint(Map<String, String> q, String name, int fallback) {
        return (int) qlong(q, name, fallback);
    }

    private static long qlong(Map<String, String> q, String name, long fallback) {
        try {
            return q.containsKey(name) ? Long.parseLong(q.get(name).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
