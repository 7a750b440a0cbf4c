/*
 * Part of the stand-in for the app's REST server (see StubServer). The server's data, kept in
 * memory. Whoever reads or changes it holds the store's lock. Times are kept in milliseconds; the
 * answers give them in seconds.
 */
package tm.veriloft.ertir.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    /** Session tokens, passwords and file names come from it. */
    static final SecureRandom RANDOM = new SecureRandom();

    /** The profile strings a user can edit, under their JSON keys. */
    static final List<String> PROFILE_KEYS = List.of("fullname", "gender", "birthdate", "email", "about", "city",
            "city_now", "school", "school_city", "school_years", "languages", "hobby", "books", "music", "films");

    static final class User {
        final long id;
        final String username;
        String password;
        String avatar = "";
        long lastSeen;
        final Map<String, String> profile = new HashMap<>();
        /** Relations hold user ids in the order they were made. */
        final Set<Long> friends = new LinkedHashSet<>();
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> followers = new LinkedHashSet<>();
        final Set<Long> asked = new LinkedHashSet<>();
        final Set<Long> askedBy = new LinkedHashSet<>();
        /** Who viewed this profile, the latest visit last. */
        final Set<Long> guests = new LinkedHashSet<>();

        User(long id, String username) {
            this.id = id;
            this.username = username;
            PROFILE_KEYS.forEach(key -> profile.put(key, ""));
        }

        String email() {
            return profile.get("email");
        }
    }

    static final class Blog {
        final long id, authorId, created;
        final int cid;
        final String title, body;
        /** Voter id to +1 (like) or -1 (dislike). */
        final Map<Long, Integer> votes = new HashMap<>();
        final Set<Long> readBy = new HashSet<>(), notedBy = new HashSet<>(), sharedBy = new HashSet<>();

        Blog(long id, long authorId, long created, int cid, String title, String body) {
            this.id = id;
            this.authorId = authorId;
            this.created = created;
            this.cid = cid;
            this.title = title;
            this.body = body;
        }
    }

    static final class Comment {
        final long id, blogId, authorId, replyTo, created;
        final String body;
        final Map<Long, Integer> votes = new HashMap<>();
        boolean isSuper;

        Comment(long id, long blogId, long authorId, long replyTo, long created, String body) {
            this.id = id;
            this.blogId = blogId;
            this.authorId = authorId;
            this.replyTo = replyTo;
            this.created = created;
            this.body = body;
        }
    }

    record Photo(String src, int width, int height) {
    }

    record PikirComment(long id, long authorId, long created, String text) {
    }

    static final class Pikir {
        final long id, authorId, created, blogId;
        final String text;
        final List<Photo> images;
        final List<PikirComment> comments = new ArrayList<>();

        Pikir(long id, long authorId, long created, long blogId, String text, List<Photo> images) {
            this.id = id;
            this.authorId = authorId;
            this.created = created;
            this.blogId = blogId;
            this.text = text;
            this.images = images;
        }
    }

    /** targetId is the user, blog or pikir the notice opens; type says which ("users", "blogs", "pikirler"). */
    static final class Notice {
        final long userId, actorId, targetId, created;
        final String type, text;
        boolean read;

        Notice(long userId, long actorId, String type, long targetId, String text, long created) {
            this.userId = userId;
            this.actorId = actorId;
            this.type = type;
            this.targetId = targetId;
            this.text = text;
            this.created = created;
        }
    }

    /** A push registration: the device belongs to a user and to the session that registered it. */
    record Device(long userId, String session) {
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final Map<Long, Blog> blogs = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Pikir> pikirler = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    /** The last mail sent to each address (lower case). */
    final Map<String, String> mails = new HashMap<>();
    long nextUserId = 1;
    /** Blogs, comments and pikirler share one id sequence. */
    private long lastId;

    long nextId() {
        return ++lastId;
    }

    long takeUserId() {
        while (users.containsKey(nextUserId)) nextUserId++;
        return nextUserId++;
    }

    User byUsername(String username) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    User byEmail(String email) {
        return users.values().stream().filter(u -> u.email().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** A login is a username or an e-mail address. */
    User byLogin(String login) {
        User user = byUsername(login);
        return user != null ? user : byEmail(login);
    }

    void mail(String address, String subject, String text) {
        String mail = "To: " + address + "\nSubject: " + subject + "\n\n" + text;
        System.out.println("MAIL " + mail.replace("\n", "\n     "));
        mails.put(address.toLowerCase(Locale.ROOT), mail);
    }

    List<Comment> commentsOf(Blog blog) {
        return comments.values().stream().filter(c -> c.blogId == blog.id).toList();
    }

    /** That many random bytes, in hex. */
    static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return HexFormat.of().formatHex(data);
    }

    static int likes(Map<Long, Integer> votes) {
        return votes.values().stream().mapToInt(Integer::intValue).sum();
    }
}
