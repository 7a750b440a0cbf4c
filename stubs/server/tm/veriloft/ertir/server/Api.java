/*
 * Part of the stand-in for the app's REST server (see StubServer). The endpoints under /api/. Each
 * answers a map that becomes the JSON answer, or throws a Failure that becomes
 * {"status":"error","error":...} (or {"status":"limit"}). The caller holds the store's lock.
 */
package tm.veriloft.ertir.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.server.Store.Blog;
import tm.veriloft.ertir.server.Store.Comment;
import tm.veriloft.ertir.server.Store.Notice;
import tm.veriloft.ertir.server.Store.Photo;
import tm.veriloft.ertir.server.Store.Pikir;
import tm.veriloft.ertir.server.Store.PikirComment;
import tm.veriloft.ertir.server.Store.User;

final class Api {

    static final class Failure extends RuntimeException {
        final String status, error;

        Failure(String status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }

        Map<String, Object> answer() {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", status);
            if (error != null) answer.put("error", error);
            if (getMessage() != null) answer.put("message", getMessage());
            return answer;
        }
    }

    private static final int PAGE_SIZE = 20;
    private static final int BLOGS_PER_MINUTE = 3, COMMENTS_PER_MINUTE = 10;
    private static final long ONLINE_MILLIS = 5 * 60_000;
    private static final DateTimeFormatter BIRTHDATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern EMAIL = Pattern.compile("[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}", Pattern.CASE_INSENSITIVE);
    /** Hashtags with the letters the app links. */
    private static final Pattern TAG = Pattern.compile("#+([A-Za-z0-9_äçýşňöüа-я-]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IMAGE = Pattern.compile("<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern MARKUP = Pattern.compile("<[^>]*>");

    private final Store store;
    private final Media media;
    /** The root URL (with its closing slash) the files are served under. */
    private final String root;

    Api(Store store, Media media, String root) {
        this.store = store;
        this.media = media;
        this.root = root;
    }

    /** The answer of an endpoint, or null for an unknown one. */
    Map<String, Object> handle(String endpoint, Request r) {
        return switch (endpoint) {
            case "login.php" -> login(r);
            case "register.php" -> register(r);
            case "forget.php" -> forget(r);
            case "get_user.php" -> getUser(auth(r), r);
            case "save_user.php" -> saveUser(auth(r), r);
            case "get_users.php" -> getUsers(auth(r), r);
            case "get_blogs.php" -> getBlogs(auth(r), r);
            case "get_status.php" -> ok("info", blogJson(auth(r), blog(number(r, "blog_id"))));
            case "post_blog.php" -> postBlog(auth(r), r);
            case "get_comments.php" -> getComments(auth(r), r);
            case "post_comment.php" -> postComment(auth(r), r);
            case "image_upload.php" -> {
                auth(r);
                yield ok("image", root + "media/" + media.save("media", upload(r, "image")));
            }
            case "get_notifications.php" -> getNotifications(auth(r), r);
            case "pikirler.php" -> pikirler(auth(r), r);
            case "action.php" -> action(auth(r), r);
            default -> null;
        };
    }

    // ---- accounts

    private Map<String, Object> login(Request r) {
        User user = store.byLogin(required(r, "username"));
        if (user == null || !user.password.equals(r.param("password"))) throw error("invalid");
        String session = Store.randomHex(16);
        store.sessions.put(session, user.id);
        Map<String, Object> json = userJson(user, user);
        json.put("token", session);
        return ok("user", json);
    }

    private Map<String, Object> register(Request r) {
        String username = required(r, "username");
        Map<String, String> profile = new LinkedHashMap<>();
        for (String key : List.of("fullname", "gender", "email", "birthdate")) profile.put(key, required(r, key));
        if (store.byUsername(username) != null) throw error("username_already_taken");
        validateProfile(null, profile);
        User user = new User(store.takeUserId(), username);
        user.profile.putAll(profile);
        if (r.files.containsKey("avatar")) user.avatar = media.save("avatars", r.files.get("avatar"));
        user.password = newPassword();
        store.users.put(user.id, user);
        store.mail(user.email(), "Your new account", "Hello " + user.profile.get("fullname") + ",\n\nyour account "
                + username + " is ready. Sign in with this password:\n\nPassword: " + user.password + "\n");
        return ok();
    }

    private Map<String, Object> forget(Request r) {
        User user = store.byLogin(required(r, "username"));
        if (user == null) throw error("user_not_found");
        user.password = newPassword();
        store.mail(user.email(), "Your new password", "Hello " + user.username + ",\n\nyour password has been "
                + "changed. Sign in with this one:\n\nPassword: " + user.password + "\n");
        String email = user.email();
        return ok("message", "A new password has been sent to " + email.charAt(0) + "***" + email.substring(email.indexOf('@')) + ".");
    }

    /** The session's user, marked as seen now. */
    private User auth(Request r) {
        String token = r.param("token");
        if (token == null || token.isEmpty()) throw error("tokenEmpty");
        Long id = store.sessions.get(token);
        if (id == null) throw error("tokenError");
        User me = store.users.get(id);
        me.lastSeen = System.currentTimeMillis();
        return me;
    }

    private String newPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append(letters.charAt(Store.RANDOM.nextInt(letters.length())));
        return password.toString();
    }

    // ---- users

    private Map<String, Object> getUser(User me, Request r) {
        if (r.param("uid") == null) return ok("user", userJson(me, me));
        User user = user(number(r, "uid"));
        if (user != me) {
            user.guests.remove(me.id);
            user.guests.add(me.id);
        }
        return ok("user", userJson(me, user));
    }

    /** Either the avatar file (answered by its new name in "url") or any of the profile fields. */
    private Map<String, Object> saveUser(User me, Request r) {
        if (r.files.containsKey("avatar")) {
            me.avatar = media.save("avatars", r.files.get("avatar"));
            return ok("url", me.avatar);
        }
        Map<String, String> changes = new LinkedHashMap<>();
        for (String key : Store.PROFILE_KEYS) {
            if (r.param(key) != null) changes.put(key, r.param(key).trim());
        }
        validateProfile(me, changes);
        me.profile.putAll(changes);
        return ok();
    }

    /**
     * Checks the profile fields given for the user (null for a new one): a full name is required,
     * and the date picker (dd/MM/yyyy) lets a birth date in the future through.
     */
    private void validateProfile(User user, Map<String, String> fields) {
        if ("".equals(fields.get("fullname"))) throw error("empty");
        String birthdate = fields.getOrDefault("birthdate", "");
        if (!birthdate.isEmpty() && LocalDate.parse(birthdate, BIRTHDATE).isAfter(LocalDate.now())) throw error("invalid");
        String email = fields.get("email");
        if (email != null) {
            if (!EMAIL.matcher(email).matches()) throw error("invalid");
            User owner = store.byEmail(email);
            if (owner != null && owner != user) {
                // The one message the app shows (RegisterActivity).
                throw new Failure("error", "email_already_registered", "The e-mail address " + email + " is already registered.");
            }
        }
    }

    private Map<String, Object> getUsers(User me, Request r) {
        List<User> users = switch (required(r, "listType")) {
            case "friends" -> users(user(number(r, "value")).friends);
            case "following" -> users(user(number(r, "value")).following);
            case "followers" -> users(user(number(r, "value")).followers);
            case "pending" -> users(own(me, r).askedBy);
            case "guests" -> users(own(me, r).guests);
            case "online" -> store.users.values().stream().filter(Api::online)
                    .sorted(Comparator.comparingLong((User u) -> u.lastSeen).reversed()).toList();
            case "search" -> {
                String query = required(r, "value").toLowerCase(Locale.ROOT);
                yield store.users.values().stream().filter(u -> u.username.toLowerCase(Locale.ROOT).contains(query)
                        || u.profile.get("fullname").toLowerCase(Locale.ROOT).contains(query)).toList();
            }
            default -> throw error("invalid");
        };
        return ok("users", page(users, r).stream().map(u -> userJson(me, u)).toList());
    }

    /** The users of a relation, the latest first. */
    private List<User> users(Collection<Long> ids) {
        List<User> users = ids.stream().map(store.users::get).collect(Collectors.toCollection(ArrayList::new));
        Collections.reverse(users);
        return users;
    }

    /** The user named by "value", who must be the asking user (lists only they may see). */
    private User own(User me, Request r) {
        if (number(r, "value") != me.id) throw error("denied");
        return me;
    }

    private Map<String, Object> userJson(User me, User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("username", user.username);
        Store.PROFILE_KEYS.forEach(key -> json.put(key, user.profile.get(key)));
        json.put("avatar", user.avatar);
        int ball = ball(user);
        json.put("ball", ball);
        json.put("level", ball < 20 ? "Täze" : ball < 100 ? "Işjeň" : ball < 500 ? "Tejribeli" : "Ussat");
        json.put("online", flag(online(user)));
        json.put("friend_status", me.friends.contains(user.id) ? 1 : me.askedBy.contains(user.id) ? 2 : me.asked.contains(user.id) ? 3 : 0);
        json.put("isFollowing", flag(me.following.contains(user.id)));
        return json;
    }

    /** Points: 10 a blog, 2 a comment, 1 a pikir, plus the votes on the user's blogs and comments. */
    private int ball(User user) {
        int blogs = 0, votes = 0;
        for (Blog blog : store.blogs.values()) {
            if (blog.authorId == user.id) {
                blogs++;
                votes += Store.likes(blog.votes);
            }
        }
        int comments = 0;
        for (Comment comment : store.comments.values()) {
            if (comment.authorId == user.id) {
                comments++;
                votes += Store.likes(comment.votes);
            }
        }
        long pikirler = store.pikirler.values().stream().filter(p -> p.authorId == user.id).count();
        return Math.max(0, 10 * blogs + 2 * comments + (int) pikirler + votes);
    }

    private static boolean online(User user) {
        return System.currentTimeMillis() - user.lastSeen < ONLINE_MILLIS;
    }

    // ---- blogs and comments

    private Map<String, Object> getBlogs(User me, Request r) {
        Predicate<Blog> filter = switch (required(r, "filterType")) {
            case "category" -> {
                long cid = number(r, "value");
                yield cid == 0 ? b -> Store.likes(b.votes) > 0 : b -> b.cid == cid;
            }
            case "user" -> {
                long author = number(r, "value");
                yield b -> b.authorId == author;
            }
            case "notes" -> {
                User owner = own(me, r);
                yield b -> b.notedBy.contains(owner.id);
            }
            case "search" -> {
                String query = required(r, "value").toLowerCase(Locale.ROOT);
                yield b -> (b.title + " " + MARKUP.matcher(b.body).replaceAll(" ")).toLowerCase(Locale.ROOT).contains(query);
            }
            default -> throw error("invalid");
        };
        Comparator<Blog> newest = Comparator.comparingLong((Blog b) -> b.id).reversed();
        Stream<Blog> blogs = store.blogs.values().stream().filter(filter);
        blogs = switch (required(r, "type")) {
            case "all" -> blogs.sorted(newest);
            case "top" -> blogs.sorted(Comparator.comparingInt((Blog b) -> -Store.likes(b.votes)).thenComparing(newest));
            case "popular" -> blogs.sorted(Comparator.comparingInt((Blog b) -> -store.commentsOf(b).size()).thenComparing(newest));
            case "friends" -> blogs.filter(b -> me.friends.contains(b.authorId)).sorted(newest);
            case "followers" -> blogs.filter(b -> me.following.contains(b.authorId)).sorted(newest);
            default -> throw error("invalid");
        };
        return ok("blogs", page(blogs.toList(), r).stream().map(b -> blogJson(me, b)).toList());
    }

    private Map<String, Object> blogJson(User me, Blog blog) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", blog.id);
        json.put("title", blog.title);
        author(json, blog.authorId);
        json.put("timestamp", blog.created / 1000);
        json.put("like_count", Store.likes(blog.votes));
        json.put("read", flag(blog.readBy.contains(me.id)));
        json.put("isFollowing", flag(me.following.contains(blog.authorId)));
        json.put("isAddedToNotes", flag(blog.notedBy.contains(me.id)));
        json.put("isLiked", flag(blog.votes.containsKey(me.id)));
        json.put("shareBlog", flag(!blog.sharedBy.contains(me.id)));
        return json;
    }

    private Map<String, Object> postBlog(User me, Request r) {
        long cid = number(r, "cid");
        String title = required(r, "title"), body = required(r, "body");
        long now = System.currentTimeMillis();
        limit(store.blogs.values().stream().filter(b -> b.authorId == me.id).map(b -> b.created), now, BLOGS_PER_MINUTE);
        Blog blog = new Blog(store.nextId(), me.id, now, (int) cid, title, body);
        blog.readBy.add(me.id);
        store.blogs.put(blog.id, blog);
        for (long follower : me.followers) {
            notify(store.users.get(follower), me, "blogs", blog.id, me.username + " wrote a new blog: " + title, "blog", blog.id);
        }
        return ok("blog_id", blog.id);
    }

    /** A blog's comments, each thread (a comment and the replies under it) in the order written. */
    private Map<String, Object> getComments(User me, Request r) {
        Blog blog = blog(number(r, "id"));
        List<Comment> comments = store.commentsOf(blog);
        if (comments.isEmpty()) throw error("noResult");
        boolean canMarkSuper = me.id == blog.authorId && comments.stream().noneMatch(c -> c.isSuper);
        List<Map<String, Object>> json = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.replyTo != 0) continue;
            for (Comment c : comments) {
                if (root(c) == comment) json.add(commentJson(me, c, canMarkSuper && c.authorId != me.id));
            }
        }
        return ok("comments", json);
    }

    private Comment root(Comment comment) {
        while (comment.replyTo != 0) comment = store.comments.get(comment.replyTo);
        return comment;
    }

    private Map<String, Object> commentJson(User me, Comment comment, boolean canMarkSuper) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", comment.id);
        author(json, comment.authorId);
        json.put("comment_body", comment.body);
        json.put("timestamp", comment.created / 1000);
        json.put("like_count", Store.likes(comment.votes));
        json.put("isLiked", flag(comment.votes.containsKey(me.id)));
        json.put("isChild", flag(comment.replyTo != 0));
        json.put("isSuper", flag(comment.isSuper));
        json.put("canMarkSuper", flag(canMarkSuper));
        List<Map<String, Object>> links = new ArrayList<>();
        for (Matcher m = LINK.matcher(comment.body); m.find(); ) {
            String title = MARKUP.matcher(m.group(2)).replaceAll("").trim();
            links.add(Map.of("title", title.isEmpty() ? m.group(1) : title, "href", m.group(1)));
        }
        json.put("links", links);
        List<Map<String, Object>> images = new ArrayList<>();
        for (Matcher m = IMAGE.matcher(comment.body); m.find(); ) {
            String src = m.group(1), own = root + "media/";
            Media.File file = src.startsWith(own) ? media.get("media", src.substring(own.length())) : null;
            images.add(Map.of("src", src, "width", file != null ? file.width() : 0, "height", file != null ? file.height() : 0));
        }
        json.put("images", images);
        return json;
    }

    private Map<String, Object> postComment(User me, Request r) {
        Blog blog = blog(number(r, "blog_id"));
        String body = required(r, "comment_body");
        long replyId = number(r, "reply_id");
        Comment parent = replyId == 0 ? null : store.comments.get(replyId);
        if (replyId != 0 && (parent == null || parent.blogId != blog.id)) throw error("invalid");
        long now = System.currentTimeMillis();
        limit(store.comments.values().stream().filter(c -> c.authorId == me.id).map(c -> c.created), now, COMMENTS_PER_MINUTE);
        Comment comment = new Comment(store.nextId(), blog.id, me.id, parent == null ? 0 : parent.id, now, body);
        store.comments.put(comment.id, comment);
        String push = blog.id + "," + comment.id;
        User author = store.users.get(blog.authorId);
        notify(author, me, "blogs", blog.id, me.username + " commented on your blog: " + blog.title, "comment", push);
        if (parent != null && parent.authorId != author.id) {
            notify(store.users.get(parent.authorId), me, "blogs", blog.id, me.username + " replied to your comment on: " + blog.title, "comment", push);
        }
        return ok("result", Map.of("comment_id", comment.id));
    }

    // ---- pikirler

    private Map<String, Object> pikirler(User me, Request r) {
        String type = r.query.get("type");
        return switch (type == null ? "" : type) {
            case "new" -> {
                String text = text(r, "text");
                List<Photo> images = new ArrayList<>();
                r.files.entrySet().stream().filter(e -> e.getKey().matches("image_\\d+"))
                        .sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getKey().substring(6)))).forEach(e -> {
                            String name = media.save("media", e.getValue());
                            Media.File file = media.get("media", name);
                            images.add(new Photo(name, file.width(), file.height()));
                        });
                if (text.isEmpty() && images.isEmpty()) throw error("empty");
                yield ok("pikir_id", newPikir(me, 0, text, images).id);
            }
            case "get" -> getPikirler(r);
            case "comment" -> {
                Pikir pikir = pikir(number(r, "id"));
                pikir.comments.add(new PikirComment(store.nextId(), me.id, System.currentTimeMillis(), required(r, "comment")));
                notify(store.users.get(pikir.authorId), me, "pikirler", pikir.id, me.username + " commented on your pikir", "pikir", pikir.id);
                yield ok();
            }
            case "delete" -> {
                Pikir pikir = pikir(number(r, "id"));
                if (pikir.authorId != me.id && !Config.isAdmin(me.id)) throw error("denied");
                store.pikirler.remove(pikir.id);
                yield ok();
            }
            case "delete_comment" -> {
                if (!Config.isAdmin(me.id)) throw error("denied");
                long id = number(r, "id");
                if (store.pikirler.values().stream().noneMatch(p -> p.comments.removeIf(c -> c.id() == id))) throw error("noResult");
                yield ok();
            }
            default -> throw error("invalid");
        };
    }

    /**
     * Pikirler by filterType: id (one pikir), all, user (filterValue = author id) or tag (filterValue
     * = the tag, with or without '#'). The app's contentType and switch (always "all" and "0") are
     * taken and ignored.
     */
    private Map<String, Object> getPikirler(Request r) {
        Predicate<Pikir> filter = switch (required(r, "filterType")) {
            case "id" -> {
                long id = number(r, "filterValue");
                yield p -> p.id == id;
            }
            case "all" -> p -> true;
            case "user" -> {
                long author = number(r, "filterValue");
                yield p -> p.authorId == author;
            }
            case "tag" -> {
                String tag = required(r, "filterValue").replaceFirst("^#+", "").toLowerCase(Locale.ROOT);
                yield p -> tags(p.text).contains(tag);
            }
            default -> throw error("invalid");
        };
        List<Pikir> pikirler = store.pikirler.values().stream().filter(filter)
                .sorted(Comparator.comparingLong((Pikir p) -> p.id).reversed()).toList();
        return ok("pikirler", page(pikirler, r).stream().map(this::pikirJson).toList());
    }

    private static Set<String> tags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        for (Matcher m = TAG.matcher(text); m.find(); ) tags.add(m.group(1).toLowerCase(Locale.ROOT));
        return tags;
    }

    private Map<String, Object> pikirJson(Pikir pikir) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", pikir.id);
        author(json, pikir.authorId);
        json.put("pikir", pikir.text);
        json.put("timestamp", pikir.created / 1000);
        json.put("comment_count", pikir.comments.size());
        // Every signed-in user may comment on every pikir.
        json.put("commentable", 1);
        Blog blog = store.blogs.get(pikir.blogId);
        User blogAuthor = blog == null ? null : store.users.get(blog.authorId);
        json.put("blog_id", blog == null ? 0 : blog.id);
        json.put("blog_title", blog == null ? "" : blog.title);
        json.put("blog_author", blog == null ? "" : blogAuthor.username);
        json.put("blog_author_avatar", blog == null ? "" : blogAuthor.avatar);
        json.put("images", pikir.images.stream().map(i -> Map.of("src", i.src(), "width", i.width(), "height", i.height())).toList());
        json.put("comments", pikir.comments.stream().map(c -> {
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", c.id());
            author(comment, c.authorId());
            comment.put("comment", c.text());
            comment.put("timestamp", c.created() / 1000);
            return comment;
        }).toList());
        return json;
    }

    // ---- notifications

    /** The latest notifications, at most "results" of them; once answered they count as read. */
    private Map<String, Object> getNotifications(User me, Request r) {
        long results = number(r, "results");
        List<Notice> notices = new ArrayList<>();
        for (int i = store.notices.size() - 1; i >= 0 && notices.size() < results; i--) {
            if (store.notices.get(i).userId == me.id) notices.add(store.notices.get(i));
        }
        if (notices.isEmpty()) throw error("noResult");
        List<Map<String, Object>> json = new ArrayList<>();
        for (Notice notice : notices) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", notice.targetId);
            item.put("type", notice.type);
            item.put("title", notice.text);
            author(item, notice.actorId);
            item.put("timestamp", notice.created / 1000);
            item.put("read", flag(notice.read));
            json.add(item);
            notice.read = true;
        }
        return ok("notifications", json);
    }

    /** Records a notification for the user and prints the push each of their devices would get. */
    private void notify(User to, User actor, String type, long targetId, String text, String pushType, Object pushValue) {
        if (to.id == actor.id) return;
        store.notices.add(new Notice(to.id, actor.id, type, targetId, text, System.currentTimeMillis()));
        store.devices.forEach((device, owner) -> {
            if (owner.userId() == to.id) {
                System.out.printf("PUSH to %s: type=%s value=%s title=%s message=%s%n", device, pushType, pushValue, actor.username, text);
            }
        });
    }

    // ---- action.php

    private Map<String, Object> action(User me, Request r) {
        String type = r.param("action_type");
        // None for a request already sent (friend status 3): the app only wants it to succeed.
        if (type == null) return ok();
        switch (type) {
            case "like", "dislike" -> {
                Blog blog = blog(number(r, "value"));
                if (blog.votes.containsKey(me.id)) throw error("denied");
                blog.votes.put(me.id, type.equals("like") ? 1 : -1);
                if (type.equals("like")) {
                    notify(store.users.get(blog.authorId), me, "blogs", blog.id, me.username + " liked your blog: " + blog.title, "blog", blog.id);
                }
            }
            case "addToNotes" -> blog(number(r, "value")).notedBy.add(me.id);
            case "removeFromNotes" -> blog(number(r, "value")).notedBy.remove(me.id);
            case "follow" -> {
                User user = user(number(r, "value"));
                user.followers.add(me.id);
                if (me.following.add(user.id)) {
                    notify(user, me, "users", me.id, me.username + " follows you now", "user", me.id);
                }
            }
            case "unfollow" -> {
                User user = user(number(r, "value"));
                me.following.remove(user.id);
                user.followers.remove(me.id);
            }
            case "share" -> {
                Blog blog = blog(number(r, "value"));
                if (!blog.sharedBy.add(me.id)) throw error("denied");
                Pikir pikir = newPikir(me, blog.id, text(r, "extra_value"), List.of());
                notify(store.users.get(blog.authorId), me, "pikirler", pikir.id, me.username + " shared your blog: " + blog.title, "pikir", pikir.id);
                return ok("pikir_id", pikir.id);
            }
            case "addFriend" -> {
                User user = user(number(r, "value"));
                if (me.friends.contains(user.id) || me.asked.contains(user.id)) throw error("denied");
                me.asked.add(user.id);
                user.askedBy.add(me.id);
                notify(user, me, "users", me.id, me.username + " wants to be your friend", "user", me.id);
            }
            case "approveFriend" -> {
                User user = user(number(r, "value"));
                if (!me.askedBy.remove(user.id)) throw error("denied");
                user.asked.remove(me.id);
                me.friends.add(user.id);
                user.friends.add(me.id);
                notify(user, me, "users", me.id, me.username + " accepted your friend request", "user", me.id);
            }
            case "declineFriend" -> {
                User user = user(number(r, "value"));
                if (!me.askedBy.remove(user.id)) throw error("denied");
                user.asked.remove(me.id);
            }
            case "deleteFriend" -> {
                User user = user(number(r, "value"));
                if (!me.friends.remove(user.id)) throw error("denied");
                user.friends.remove(me.id);
            }
            case "likeComment", "dislikeComment" -> {
                Comment comment = comment(number(r, "value"));
                if (comment.votes.containsKey(me.id)) throw error("denied");
                comment.votes.put(me.id, type.equals("likeComment") ? 1 : -1);
                if (type.equals("likeComment")) {
                    notify(store.users.get(comment.authorId), me, "blogs", comment.blogId, me.username + " liked your comment",
                            "comment", comment.blogId + "," + comment.id);
                }
            }
            case "setSuper" -> {
                Comment comment = comment(number(r, "value"));
                Blog blog = store.blogs.get(comment.blogId);
                if (blog.authorId != me.id || comment.authorId == me.id || store.commentsOf(blog).stream().anyMatch(c -> c.isSuper)) {
                    throw error("denied");
                }
                comment.isSuper = true;
                notify(store.users.get(comment.authorId), me, "blogs", blog.id, me.username + " chose your comment as the best on: "
                        + blog.title, "comment", blog.id + "," + comment.id);
            }
            case "delete_blog" -> {
                if (!Config.isAdmin(me.id)) throw error("denied");
                Blog blog = blog(number(r, "value"));
                store.blogs.remove(blog.id);
                store.comments.values().removeIf(c -> c.blogId == blog.id);
            }
            case "delete_comment" -> {
                if (!Config.isAdmin(me.id)) throw error("denied");
                Comment comment = comment(number(r, "value"));
                Set<Long> removed = store.comments.values().stream().filter(c -> c == comment || isReplyOf(c, comment))
                        .map(c -> c.id).collect(Collectors.toSet());
                store.comments.keySet().removeAll(removed);
            }
            case "registerDevice" -> store.devices.put(required(r, "value"), new Store.Device(me.id, r.param("token")));
            case "unregisterDevice" -> {
                // The value is the session signing out: its devices get no more pushes, and it ends.
                String session = required(r, "value");
                store.devices.values().removeIf(d -> d.session().equals(session));
                store.sessions.remove(session);
            }
            default -> throw error("invalid");
        }
        return ok();
    }

    private boolean isReplyOf(Comment comment, Comment parent) {
        while (comment.replyTo != 0) {
            if (comment.replyTo == parent.id) return true;
            comment = store.comments.get(comment.replyTo);
        }
        return false;
    }

    // ---- the blog page

    /** GET view_blog.php: the blog as an HTML page, which marks it read for the asking user. */
    String blogPage(Request r) {
        User me = auth(r);
        Blog blog = blog(number(r, "blog_id"));
        blog.readBy.add(me.id);
        User author = store.users.get(blog.authorId);
        boolean night = "true".equals(r.param("night"));
        String avatar = author.avatar.isEmpty() ? "" : "<img src=\"/avatars/thumb.php?w=100&amp;h=100&amp;src=" + author.avatar + "\" alt=\"\">";
        String date = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(Instant.ofEpochMilli(blog.created).atZone(ZoneId.systemDefault()));
        return """
                <!DOCTYPE html>
                <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
                <title>%1$s</title>
                <style>
                body{margin:0;padding:16px;font-family:sans-serif;line-height:1.5;background:%2$s;color:%3$s}
                h1{font-size:1.4em;margin:0 0 8px}
                .meta{color:#888;font-size:.9em;margin-bottom:16px}
                .meta span{color:%4$s}
                .meta img{width:32px;height:32px;border-radius:50%%;vertical-align:middle;margin-right:8px}
                .body img{max-width:100%%;height:auto}
                </style></head>
                <body>
                <h1>%1$s</h1>
                <div class="meta"><span onclick="Android.openProfile(%5$d)">%6$s%7$s</span>
                · <span onclick="Android.openCategory(%8$d)">%9$s</span> · %10$s</div>
                <div class="body">%11$s</div>
                <script>
                document.querySelectorAll('.body img').forEach(function (img) {
                    img.onclick = function () { Android.openImage(img.src); };
                });
                Android.showActions();
                </script>
                </body></html>
                """.formatted(escape(blog.title), night ? "#212121" : "#ffffff", night ? "#e0e0e0" : "#212121",
                night ? "#80cbc4" : "#00796b", author.id, avatar, escape(author.username), blog.cid,
                escape(Config.getCategoryName(blog.cid)), date, blog.body);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers

    private void author(Map<String, Object> json, long userId) {
        User author = store.users.get(userId);
        json.put("author_id", author.id);
        json.put("author_name", author.username);
        json.put("author_avatar", author.avatar);
    }

    /** Creates and stores a pikir of the user, sharing the blog of that id (0 for none). */
    private Pikir newPikir(User me, long blogId, String text, List<Photo> images) {
        Pikir pikir = new Pikir(store.nextId(), me.id, System.currentTimeMillis(), blogId, text, images);
        store.pikirler.put(pikir.id, pikir);
        return pikir;
    }

    /** Fails with status "limit" when at least max of these times (the user's posts) lie in the last minute. */
    private static void limit(Stream<Long> created, long now, int max) {
        if (created.filter(time -> now - time < 60_000).count() >= max) throw new Failure("limit", null, null);
    }

    private User user(long id) {
        User user = store.users.get(id);
        if (user == null) throw error("noResult");
        return user;
    }

    private Blog blog(long id) {
        Blog blog = store.blogs.get(id);
        if (blog == null) throw error("noResult");
        return blog;
    }

    private Comment comment(long id) {
        Comment comment = store.comments.get(id);
        if (comment == null) throw error("noResult");
        return comment;
    }

    private Pikir pikir(long id) {
        Pikir pikir = store.pikirler.get(id);
        if (pikir == null) throw error("noResult");
        return pikir;
    }

    private static byte[] upload(Request r, String name) {
        byte[] upload = r.files.get(name);
        if (upload == null || upload.length == 0) throw error("empty");
        return upload;
    }

    /** One page of PAGE_SIZE items ("page" counts from 0); an empty page is the error noResult. */
    private static <T> List<T> page(List<T> items, Request r) {
        long page = r.param("page") == null ? 0 : number(r, "page");
        if (page < 0) throw error("invalid");
        List<T> slice = items.stream().skip(page * PAGE_SIZE).limit(PAGE_SIZE).toList();
        if (slice.isEmpty()) throw error("noResult");
        return slice;
    }

    private static String text(Request r, String name) {
        return r.param(name) == null ? "" : r.param(name).trim();
    }

    private static String required(Request r, String name) {
        String value = text(r, name);
        if (value.isEmpty()) throw error("empty");
        return value;
    }

    private static long number(Request r, String name) {
        try {
            return Long.parseLong(required(r, name));
        } catch (NumberFormatException e) {
            throw error("invalid");
        }
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    private static Failure error(String error) {
        return new Failure("error", error, null);
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        for (int i = 0; i < pairs.length; i += 2) answer.put((String) pairs[i], pairs[i + 1]);
        return answer;
    }
}
