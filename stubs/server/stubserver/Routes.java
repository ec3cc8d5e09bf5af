package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static stubserver.BackendServer.arr;
import static stubserver.BackendServer.md5;
import static stubserver.BackendServer.o;

/** The endpoints of the stand-in backend and its in-memory state (one lock for all of it). */
final class Routes {
    /** Paths that need a known user: an unknown non-empty token gets 551 (forced logout). */
    private static final Set<String> NEED_LOGIN = new HashSet<>(Arrays.asList("get_user_info", "user/setName",
            "baby/updatebabyphoto", "bind_phone/auth", "bind_phone/get_sms", "bind_weixin", "cash/goldChangeMoney",
            "cash/takeout", "cash/getRule", "cash/assetRecord", "cash/takeoutRecord", "user/problemDo", "face/drawFace",
            "face/facelist", "challenge/userPrize", "home/myprizerank"));
    static final long SCORE_PER_YUAN = 10000; // 10000 score = 1 yuan
    private static final int BOX_INTERVAL = 600;
    /** Mask round: chances a day, more by video (up to VIDEO_CHANCES), masks a day. */
    private static final int MASK_CHANCES = 2, VIDEO_CHANCES = 3, MASK_LIMIT = 1;
    private static final int[] SLOTS = {10, 14, 20}; // daily challenge rounds (hour of start), 1 hour each
    /** {task_id, title, points, daily limit, list, link (an app link path, or a file to download)} */
    private static final Object[][] TASKS = {{31, "新人红包", 60, 3, "newer", "/dayliyRedBag?type=1&task_id=31"},
            {11, "绑定手机号", 200, 1, "newer", "/bindPhone"}, {12, "绑定微信", 200, 1, "newer", "/editUserInfo"},
            {13, "填写邀请码", 300, 1, "newer", "/editinvitationCode"}, {21, "观看视频领金币", 50, 5, "daily", "/watchVideo"},
            {22, "答对一道题", 30, 10, "daily", "/answerCategoryPage"}, {23, "分享给好友", 30, 3, "daily", "/daliyShare?task_id=23&points=30"},
            {24, "下载试玩", 100, 1, "daily", "game.apk"}};
    private static final String APP_LINK = "qbansquestion://qbansquestion.com";
    /** {title, app link path} of the activity screens */
    private static final String[][] ACTIVITIES = {{"每日答题赢金币", "/answerCategoryPage"}, {"每日答题冲榜", "/AnswerOnrush"},
            {"百万答题挑战", "/challengePage"}, {"答题赢口罩", "/maskPage?type=1"}};
    /** {id, task_id, title, tickets, daily limit, link that does the task} */
    private static final Object[][] CARD_TASKS = {{1, 41, "看视频领答题卡", 3, 5, "watchVideoCard"}, {2, 42, "分享领答题卡", 2, 3, "daliyShare?task_id=42"}};
    private static final int CARD_LIMIT = 50, CARD_INTERVAL = 300;
    private static final int[] EXTRA_RULES = {1, 3, 5}; // right answers a day that earn an extra reward

    static final class User {
        final String id;
        String token = "", nickname, avatar = "", mobile = "", wx = "", signDate = "", videoDate = "", bonusDate = "",
                recvName = "", recvPhone = "", recvAddr = "";
        boolean guest, invited, firstDrawn, faceSeen;
        long score, totalScore, moneyFen, boxOpenAt, cardAt;
        int tickets = 30, rebirth = 1, signDay, faceCount;
        final Map<Integer, Integer> next = new HashMap<>();
        final Map<String, Integer> counts = new HashMap<>(); // "<date>:<key>" -> times today
        final Set<Integer> unlocked = new HashSet<>(), drawnSon = new HashSet<>();
        final Set<String> orders = new HashSet<>();
        final List<JsonElement> scoreLog = new ArrayList<>(), moneyLog = new ArrayList<>(), withdraws = new ArrayList<>(),
                matches = new ArrayList<>(), faces = new ArrayList<>();

        User(String id, String nickname) { this.id = id; this.nickname = nickname; }

        JsonObject info() {
            return o("token", token, "id", id, "nickname", nickname, "avatar", avatar, "mobile", mobile,
                    "score", "" + score, "total_score", "" + totalScore, "wx_unionid", wx, "money", yuan(moneyFen));
        }

        int count(String key) { return countOn(today(), key); }

        int countOn(String date, String key) { Integer n = counts.get(date + ":" + key); return n == null ? 0 : n; }

        int bump(String key) { int n = count(key) + 1; counts.put(today() + ":" + key, n); return n; }
    }

    /** An issued question set, found again by MD5(signKey + key). */
    static final class Issued {
        final User user; final String kind; final List<JsonObject> questions;
        Issued(User u, String k, List<JsonObject> q) { user = u; kind = k; questions = q; }
    }

    private final String signKey, base;
    private final List<JsonObject> categories = new ArrayList<>(), pool = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>(), byToken = new HashMap<>(), byDevice = new HashMap<>(),
            byPhone = new HashMap<>(), byWx = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Issued> issued = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random rnd = new Random();
    private int nextId = 10001, playCount, releaseCode;
    private String releaseFeature;
    volatile boolean echoSms;

    Routes(String signKey, String base, JsonObject questions) {
        this.signKey = signKey;
        this.base = base;
        for (JsonElement c : questions.getAsJsonArray("categories")) {
            categories.add(c.getAsJsonObject());
            for (JsonElement q : c.getAsJsonObject().getAsJsonArray("questions")) pool.add(q.getAsJsonObject());
        }
        String[] seeds = {"答题小能手", "知识达人", "快乐学习", "每日一答", "新手上路", "学无止境", "金币猎人", "博学多才",
                "勤学好问", "题海畅游", "智慧之星", "一路向前"};
        for (int i = 0; i < seeds.length; i++) { // a few players so ranks and lists have rows (more than a page of coin ranks)
            User u = newUser(seeds[i]);
            add(u, 9000 - 700 * i, "答题奖励");
            if (i < 5) u.matches.add(o("date", today(), "right", 5 - i, "coin", 100 - 15 * i));
            if (i < 5) u.scoreLog.add(o("title", "答题奖励", "money", "+" + (1500 - 200 * i), "createtime", yesterday() + " 12:00:00"));
            if (i < 5) u.counts.put(today() + ":join", 1); // five in today's answer contest, two in yesterday's
            if (i < 5) u.counts.put(today() + ":right", 5 - i);
            if (i < 2) u.counts.put(yesterday() + ":join", 1);
            if (i < 2) u.counts.put(yesterday() + ":right", 3 - i);
        }
        files.put("activity.png", picture(new Color(0xFE, 0x85, 0x2A)));
        files.put("game.apk", "stand-in download".getBytes(java.nio.charset.StandardCharsets.UTF_8)); // the download task's file
        files.put("music.wav", tone());
        publishRelease(1, ""); // the release the app was built as
    }

    /** Makes a release the newest one: checkVersion offers it and its package is served under /files/. */
    synchronized void publishRelease(int verCode, String feature) {
        releaseCode = verCode;
        releaseFeature = feature;
        byte[] apk = new byte[2048 + verCode];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + verCode);
        files.put("app-" + verCode + ".apk", apk);
    }

    /** The pages the app opens under <web_host>/web/: a plain page named by its path, with the JS bridge
     *  calls a page makes (share, back hook, close). */
    private static final Set<String> PAGES = new HashSet<>(Arrays.asList("clause", "about", "dare_rules", "coin_rule",
            "game_rule", "mask_rules", "index", "activity"));

    static String page(String name) {
        if (!name.endsWith(".html") || !PAGES.contains(name.substring(0, name.length() - 5))) return null;
        String title = name.substring(0, name.length() - 5);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p>" + title + "</p>"
                + "<button onclick=\"qbaoting.qbaotingAppshareUrlContentPicTypeCategory(document.title, location.href, '', '', '2', '1')\">share</button>"
                + "<button onclick=\"qbaoting.closeWebPage()\">close</button>"
                + "<script>qbaoting.webPageResponseBackEvent();"
                + "function appPage_backButtonAction() { if (history.length > 1) history.back(); else qbaoting.closeWebPage(); }"
                + "</script></body></html>";
    }

    /** A plain one-colour picture, the art of the activity pop-up. */
    private static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A plain two-second tone (8 kHz, 8-bit mono WAV), the background music of answering. */
    private static byte[] tone() {
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (Math.sin(2 * Math.PI * 440 * i / 8000) * 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
                    AudioFileFormat.Type.WAVE, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    synchronized String lastSmsCode(String number) { return sms.get(number); }

    synchronized byte[] file(String name) { return files.get(name.split("\\?")[0]); }

    synchronized JsonElement dispatch(Req r) {
        String path = r.path;
        User u = who(r, NEED_LOGIN.contains(path));
        switch (path) {
            // accounts
            case "login/phone_accesss": case "bind_phone/get_sms": return sendSms(r.get("number"));
            case "login/phone_auth": {
                String number = r.get("number");
                checkSms(number, r.get("code"));
                User x = byPhone.get(number);
                if (x == null) {
                    x = newUser("用户" + number.substring(number.length() - 4));
                    x.mobile = number;
                    x.invited = !r.get("invite_code").isEmpty();
                    byPhone.put(number, x);
                }
                return issueToken(x);
            }
            case "login/weixin": {
                String union = unionId(r.get("code"));
                User x = byWx.get(union);
                if (x == null) {
                    x = newUser("微信用户");
                    x.nickname += x.id;
                    x.wx = union;
                    x.invited = !r.get("invite_code").isEmpty();
                    byWx.put(union, x);
                }
                return issueToken(x);
            }
            case "bind_phone/auth": {
                String number = r.get("number");
                checkSms(number, r.get("code"));
                if (byPhone.containsKey(number) && byPhone.get(number) != u) throw new ApiError(400, "该手机号已绑定其他账号");
                byPhone.remove(u.mobile);
                byPhone.put(u.mobile = number, u);
                if (!r.get("invite_code").isEmpty()) u.invited = true;
                return u.info();
            }
            case "bind_weixin": {
                String union = unionId(r.get("code"));
                if (byWx.containsKey(union) && byWx.get(union) != u) throw new ApiError(400, "该微信已绑定其他账号");
                byWx.put(u.wx = union, u);
                return o("unionid", union);
            }
            case "get_user_info": return u.info();
            case "user/setName": {
                String name = r.get("name");
                if (name.isEmpty() || name.length() > 16) throw new ApiError(400, "昵称须为1到16个字");
                u.nickname = name;
                return u.info();
            }
            case "baby/updatebabyphoto": {
                if (r.file == null || r.file.length == 0) throw new ApiError(400, "请选择图片");
                files.put("avatar/" + u.id + ".jpg", r.file);
                u.avatar = base + "/files/avatar/" + u.id + ".jpg?v=" + now();
                return o("avatar", u.avatar, "task", o("name", "上传头像", "points", 0));
            }
            case "init":
                return o("UserInfo", u.guest ? null : u.info(), "IsLogin", o("status", u.guest ? 0 : 1), "PlayUrl", base + "/files/music.wav",
                        "deviceid", r.get("deviceid").isEmpty() ? Long.toHexString(rnd.nextLong()) : r.get("deviceid"), "Splash", "1", "CashAndroidAD", "1", "UserInviteTicket", "0",
                        "Server", o("time", now(), "api", base), "Update", version(), "ContactInfo", o("qq", "", "WeChatId", "dati_kefu"),
                        "screen_adv", arr(Arrays.asList(o("platform", 1, "code_id", "splash-1"), o("platform", 2, "code_id", "splash-2"))),
                        "ShareInfo", share());
            case "checkVersion": return version();
            // answering
            case "category/index": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject c : categories) l.add(o("id", c.get("id"), "title", c.get("title"), "cover", ""));
                return o("is_day_limit", 0, "card_limit", CARD_LIMIT, "save_limit_ticket", 1, "cardCount", u.tickets,
                        "list", arr(l), "top", l.isEmpty() ? null : l.get(0));
            }
            case "getQuestion": return getQuestion(u, r.get("cate_id"));
            case "pushAnswer": return pushAnswer(u, r);
            case "getExtraRewardInfo": { // rule type 1: reached and to claim, 2: claimed, 0: not reached yet
                List<JsonElement> rules = new ArrayList<>();
                for (int need : EXTRA_RULES)
                    rules.add(o("type", u.count("extra" + need) > 0 ? 2 : u.count("right") >= need ? 1 : 0, "num", "" + need));
                return o("answer_num", u.count("right"), "rules", arr(rules));
            }
            case "addExtraReward": { // num: the rule's right answers; 10 coins each, once, and once more after a video
                long n = num(r.get("num"), 0);
                String key = ("1".equals(r.get("is_double")) ? "double" : "extra") + n;
                if (u.count("right") < n || u.count(key) > 0 || key.startsWith("double") && u.count("extra" + n) == 0)
                    throw new ApiError(400, "暂不能领取该奖励");
                u.bump(key);
                add(u, n * 10, "额外奖励");
                return o("gold_num", "" + n * 10, "user_score", "" + u.score);
            }
            case "challenge/index": return challengeIndex(u);
            case "challenge/joinMatch": {
                int coin = u.bump("join") == 1 ? 20 : 0; // the join reward once a day
                add(u, coin, "参与挑战赛");
                return o("coin", "" + coin, "user_score", "" + u.score);
            }
            case "getChallengeQuestion": return quiz(u, "challenge");
            case "game/mask/getQuestion": return quiz(u, "mask");
            case "pushChallengeAnswer": case "game/mask/pushAnswer": return pushQuiz(u, r, path.startsWith("game") ? "mask" : "challenge");
            case "challenge/rankList": return page(contestRank("1".equals(r.get("type")) ? yesterday() : today()), r, "list");
            case "getRank": return page(coinRank("1".equals(r.get("day_before")) ? yesterday() : today()), r, "list");
            case "challenge/userPrize": case "home/myprizerank": return prizes(u, r, path.startsWith("home"));
            // rewards and tasks
            case "home/homeinfo": {
                boolean signed = today().equals(u.signDate);
                return o("redInfo", o("is_complete", u.drawnSon.size() >= 3 ? 1 : 0, "button_name", "领取",
                                "completed_count", "" + u.drawnSon.size(), "content", "新人红包，最高可得60金币", "img", "",
                                "limit", "3", "points", "60", "show", "1", "task_id", "31", "title", "新人红包", "type", "0", "url", ""),
                        "signInfo", signInfo(u, signed ? u.signDay : streak(u) + 1, signed),
                        "datiInfo", o("cardTime", o("res", true, "msg", "", "data", card(u)), "cardCount", "" + u.tickets),
                        "cashInfo", arr(Arrays.asList(new JsonPrimitive("0.3"), new JsonPrimitive("1"), new JsonPrimitive("5"))),
                        "score", "" + u.score, "redPacket", arr(Collections.singletonList(o("title", "看视频领红包", "link", APP_LINK + "/watchVideo?task_id=21&points=50",
                                "img", "", "taskid", "21"))), "coinInfo", arr(coins(u)), "boxInfo", boxInfo(u));
            }
            case "task/makeMoney": {
                boolean signed = today().equals(u.signDate);
                int s = streak(u);
                List<JsonElement> days = new ArrayList<>();
                boolean video = signed && today().equals(u.videoDate);
                int t = signed ? s : s + 1; // today's place in the strip
                for (int d = 1; d <= 7; d++) {
                    JsonObject day = signInfo(u, d, d <= s);
                    day.addProperty("date", LocalDate.now().plusDays(d - t).toString());
                    day.addProperty("is_video", d < t || d == t && video ? 1 : 0);
                    days.add(day);
                }
                return o("signInfo", o("sign_in_day", s, "tomorrowPoint", 10 * (s % 7 + 1), "task_id", 1,
                                "today_is_sign", signed ? 1 : 0, "today_is_video", video ? 1 : 0, "sign_list", arr(days)),
                        "boxInfo", boxInfo(u), "taskInfo", o("newerTaskList", tasks(u, "newer"), "dailyTaskList", tasks(u, "daily")),
                        "userInfo", o("sign_in_day", s, "nickname", u.nickname, "score", "" + u.score,
                                "sign_in_time", signed ? 1 : 0, "box_in_time", "" + u.boxOpenAt));
            }
            case "task/signIn": {
                if (today().equals(u.signDate)) throw new ApiError(400, "今天已经签到过了");
                int day = streak(u) + 1;
                long pts = num(r.get("points"), 10L * day);
                u.signDay = day;
                u.signDate = today();
                add(u, pts, "签到奖励");
                JsonObject s = signInfo(u, day, true);
                s.addProperty("point", "" + pts);
                s.addProperty("signPoint", "" + pts);
                return s;
            }
            case "task/drawBoxPoint": {
                if (u.boxOpenAt > now()) throw new ApiError(400, "宝箱还未到开启时间");
                u.boxOpenAt = now() + BOX_INTERVAL;
                return draw(u, 2, num(r.get("points"), 50), "宝箱奖励");
            }
            case "task/videopoint": // son 5: the video of the day signed today; 7: a doubled reward
                if ("5".equals(r.get("task_sonid"))) u.videoDate = today();
                return draw(u, 0, num(r.get("points"), 20), "视频奖励");
            case "task/taskdrawpoint": return taskDraw(u, r);
            case "task/receiveIndexCoin": {
                for (JsonObject c : coins(u)) // a coin of coinInfo by its id or its amount, once a day
                    if (c.get("id").getAsString().equals(r.get("coin")) || c.get("coin").getAsString().equals(r.get("coin"))) {
                        u.bump("coin" + c.get("id").getAsString());
                        return draw(u, 0, c.get("coin").getAsLong(), "首页金币");
                    }
                throw new ApiError(400, "金币已领取");
            }
            case "task/seemsgdrawpoint": return draw(u, 0, 10, "查看消息奖励");
            case "game/game_over": {
                long pts = Math.max(1, Math.min(100, num(r.get("time"), 0) / 6));
                if (!"1".equals(r.get("look"))) return o("task_id", 0, "points", pts, "point", pts, "user_score", "" + u.score, "title", "小游戏奖励");
                return draw(u, 0, pts, "小游戏奖励");
            }
            case "task/fillinvitecode": {
                String code = r.get("invitecode");
                if (u.invited) throw new ApiError(400, "已经填写过邀请码");
                if (code.equals(u.id) || !users.containsKey(code)) throw new ApiError(400, "邀请码无效");
                u.invited = true;
                return draw(u, 13, 300, "填写邀请码");
            }
            case "task/firstalert": {
                List<JsonElement> l = new ArrayList<>();
                for (int son = 1; son <= 3; son++)
                    l.add(o("task_sonid", son, "points", "" + 10 * son, "isLock", u.unlocked.contains(son) ? 1 : 0, // 0: locked
                            "isAlreadyDraw", u.drawnSon.contains(son) ? 1 : 0));
                return o("redinfo", o("task_id", 31, "status", u.drawnSon.size() >= 3 ? 1 : 0, "pointsArr", arr(l)),
                        "newerinfo", new JsonObject());
            }
            case "task/unlockRed": {
                int son = (int) num(r.get("task_sonid"), 0);
                u.unlocked.add(son);
                return o("task_sonid", son, "isLock", 1);
            }
            case "act/drawfirst": {
                if (u.firstDrawn) throw new ApiError(400, "新人奖励已领取");
                u.firstDrawn = true;
                add(u, 100, "新人奖励");
                return o("points", 100, "user_score", "" + u.score);
            }
            case "home/drawbonus": {
                if (today().equals(u.bonusDate)) throw new ApiError(400, "今日奖励已领取");
                u.bonusDate = today();
                addMoney(u, 30, "挑战赛奖金");
                return o("draw_money", yuan(30), "money", yuan(u.moneyFen));
            }
            case "task/card_list": {
                List<JsonElement> l = new ArrayList<>();
                for (Object[] t : CARD_TASKS) { // finish: 0 to do, 1 done and to claim, 2 claimed up to the daily limit
                    int claimed = u.count("card" + t[0]), finish = claimed >= (Integer) t[4] ? 2 : u.count("done" + t[0]) > claimed ? 1 : 0;
                    l.add(o("id", t[0], "task_id", t[1], "title", t[2], "points", "10", "content", "完成可得" + t[3] + "张答题卡",
                            "button_name", new String[]{"去完成", "领取", "已完成"}[finish], "url", APP_LINK + "/" + t[5], "img", "",
                            "finish", finish, "cover", "", "num", claimed, "limit", t[4], "show", "" + t[3]));
                }
                return o("cardCount", u.tickets, "card_limit", CARD_LIMIT, "list", arr(l));
            }
            case "task/card_result": {
                int tid = (int) num(r.get("tid"), 0);
                for (Object[] t : CARD_TASKS) {
                    if ((Integer) t[0] != tid && (Integer) t[1] != tid) continue;
                    if (u.count("card" + t[0]) >= (Integer) t[4]) throw new ApiError(400, "今日次数已用完");
                    if (u.count("done" + t[0]) <= u.count("card" + t[0])) throw new ApiError(400, "请先完成任务");
                    u.bump("card" + t[0]);
                    u.tickets += (Integer) t[3];
                    add(u, 10, (String) t[2]);
                    return o("ticket_num", u.tickets, "add_num", t[3], "points", 10, "user_score", "" + u.score);
                }
                throw new ApiError(400, "任务不存在");
            }
            case "task/card_share": case "task/card_video": { // the task is done; its cards are claimed by card_result
                Object[] t = CARD_TASKS[path.endsWith("video") ? 0 : 1];
                if (u.count("done" + t[0]) >= (Integer) t[4]) throw new ApiError(400, "今日次数已用完");
                return o("task_id", t[1], "done", u.bump("done" + t[0]));
            }
            case "addTicket": u.tickets++; return card(u);
            // challenge rounds, prizes
            case "home/makeorder": case "face/makefaceorder": {
                if (r.get("starttime").isEmpty()) throw new ApiError(400, "请选择场次");
                u.orders.add((path.startsWith("face") ? "face@" : "") + r.get("starttime"));
                return o("starttime", r.get("starttime"), "status", 1);
            }
            case "home/challengetimes":
                return o("bonus", "1000000", "rule_content", "每天三场答题挑战，全部答对即可瓜分奖池。", "rebirth_card", "" + u.rebirth,
                        "play_url", "", "prize_btn_status", today().equals(u.bonusDate) ? 2 : u.count("won") > 0 ? 1 : 0,
                        "game_btn_info", gameBtn(u.count("won") > 0), "timelist", slots(u, false));
            case "face/facetimes": {
                boolean seen = u.faceSeen;
                u.faceSeen = true;
                int videos = VIDEO_CHANCES - u.count("videochance");
                List<JsonElement> roll = new ArrayList<>();
                for (User x : users.values()) if (!x.guest && roll.size() < 5) roll.add(o("user_nickname", x.nickname, "user_avatar", x.avatar));
                return o("bonus", yuan(u.moneyFen), "rebirth_card", "" + u.rebirth, "myface_count", "" + u.faces.size(),
                        "invite_count", "0", "hisfacetotal", "" + (1000 + u.faces.size()), "is_newuser", seen ? 0 : 1,
                        "prize_btn_status", 0, "game_btn_info", gameBtn(u.count("face") >= MASK_LIMIT), "play_url", "", "rule_content", "全部答对即可领取一份奖品。",
                        "mark_share", share(), "chance_info", o("challenge_face_invitecishu", "1",
                                "challenge_face_alert", 0, "challenge_face_qrcode", "", "challenge_face_wx", "", "challenge_face_kf", 1,
                                "challenge_face_video", 1, "challenge_face_videolimit", videos > 0 ? 0 : 1, "challenge_face_kfkeyword", ""),
                        "timelist", slots(u, true), "today_rolldata", arr(roll), "benlun_chance_balance", maskChances(u),
                        "challenge_face_kefugive", 0, "challenge_face_videobalance", videos > 0 ? 1 : 0);
            }
            case "face/videochance": {
                if (u.count("videochance") >= VIDEO_CHANCES) throw new ApiError(400, "今日看视频的机会已用完");
                u.bump("videochance");
                return o("chance", maskChances(u));
            }
            case "home/delrebirthcard": u.rebirth = Math.max(0, u.rebirth - 1); return o("rebirth_card", u.rebirth);
            case "face/drawFace": {
                if (r.get("receive_name").isEmpty() || r.get("receive_phone").isEmpty() || r.get("receive_address").isEmpty())
                    throw new ApiError(400, "请填写完整的收货信息");
                if (!r.get("receive_phone").matches("1\\d{10}")) throw new ApiError(400, "手机号格式不正确");
                u.recvName = r.get("receive_name");
                u.recvPhone = r.get("receive_phone");
                u.recvAddr = r.get("receive_address");
                if (u.faceCount <= 0) throw new ApiError(400, "暂无可领取的奖品");
                for (JsonElement f : u.faces) f.getAsJsonObject().addProperty("status", "1");
                u.faceCount = 0;
                return o("status", 1);
            }
            case "face/facelist": {
                JsonObject pg = page(u.faces, r, "data");
                int lim = (int) num(r.get("limit"), 20);
                pg.addProperty("per_page", lim);
                pg.addProperty("current_page", num(r.get("offset"), 0) + 1);
                pg.addProperty("last_page", Math.max(1, (u.faces.size() + lim - 1) / lim));
                return o("list", pg, "is_address", u.recvAddr.isEmpty() ? 0 : 1, "get_face_count", u.faceCount,
                        "face_ship_free", 3, "face_ship_limit", 1, "receive_address", u.recvAddr, "receive_name", u.recvName,
                        "receive_phone", u.recvPhone, "limit_text_one", "满3件包邮，不足3件需自付邮费",
                        "limit_text_two", "已满3件包邮，奖品7天内发出", "limit_text_three", "至少有1件奖品才可申请发货");
            }
            case "home/playcount": return o("count", ++playCount);
            // money
            case "cash/getRule":
                return o("login_day", Math.max(1, u.signDay), "score", u.score, "money", yuan(u.moneyFen), "config", arr(Arrays.asList(
                                o("day", 0, "money", "0.3", "new", 1, "des", "新人专享"), o("day", 0, "money", "1", "new", 0, "des", ""),
                                o("day", 3, "money", "5", "new", 0, "des", "连续登录3天"))),
                        "rule", SCORE_PER_YUAN + "金币可兑换1元，余额满0.3元即可提现。", "name", u.nickname, "invite_code", u.invited ? 1 : 0,
                        "bind_mobile", u.mobile.isEmpty() ? 0 : 1, "bind_wx", u.wx.isEmpty() ? 0 : 1,
                        "share_text", "一起来答题赢金币", "share_url", base + "/share");
            case "cash/goldChangeMoney": {
                long fen = u.score * 100 / SCORE_PER_YUAN, used = fen * SCORE_PER_YUAN / 100;
                if (fen <= 0) throw new ApiError(400, "金币不足，至少需要" + SCORE_PER_YUAN / 100 + "金币");
                add(u, -used, "金币兑换余额");
                addMoney(u, fen, "金币兑换");
                return o("score", "" + u.score, "used_score", used, "money", yuan(u.moneyFen), "change_money", yuan(fen));
            }
            case "cash/takeout": {
                long fen = Math.round(num(r.get("money"), 0d) * 100);
                if (fen <= 0) throw new ApiError(400, "提现金额有误");
                if (fen > u.moneyFen) throw new ApiError(400, "余额不足");
                if (sms.containsKey(u.mobile)) checkSms(u.mobile, r.get("code"));
                addMoney(u, -fen, "提现");
                u.withdraws.add(0, o("title", "提现到微信", "money", "" + fen, // in fen, as the record list divides by 100
                        "createtime", stamp(), "status_name", "审核中", "status", 0));
                return o("money", yuan(fen), "balance", yuan(u.moneyFen));
            }
            case "cash/assetRecord": { // the app asks type "2" for the points tab, "1" for cash
                JsonObject res = page("2".equals(r.get("type")) ? u.scoreLog : u.moneyLog, r, "list");
                res.addProperty("total_money", yuan(u.moneyFen));
                res.addProperty("total_score", "" + u.totalScore);
                res.addProperty("money", u.moneyFen / 100f);
                return res;
            }
            case "cash/takeoutRecord": return page(u.withdraws, r, "list");
            // ads and help
            case "adver/adlist": { // one object fits both decoders: ActivityInfoReturn and AdResultListInfo<AdListReturn>
                List<JsonElement> rows = new ArrayList<>(); // type 1, the answer tab's list: a row for each activity screen
                for (String[] a : "1".equals(r.get("type")) ? ACTIVITIES : Arrays.copyOf(ACTIVITIES, 1))
                    rows.add(o("title", a[0], "image", "", "link", APP_LINK + a[1]));
                return o("alert_interval", 0, "interval_time", 0, "ad_id", "ad-" + r.get("type"), "title", "每日答题赢金币",
                        "image", base + "/files/activity.png", "link", "qbansquestion://qbansquestion.com/answerCategoryPage",
                        "adshowway", 1, "total", rows.size(), "list", arr(rows));
            }
            case "adver/third_list": return o("total", 1, "list", arr(Collections.singletonList(o("platform", 1, "code_id", "stub-ad-1"))));
            case "other/help": return o("total", help().size(), "list", help());
            case "user/problem":
                for (JsonElement g : help()) {
                    if (g.getAsJsonObject().get("id").getAsString().equals(r.get("problemid"))) return g;
                    for (JsonElement c : g.getAsJsonObject().getAsJsonArray("list"))
                        if (c.getAsJsonObject().get("id").getAsString().equals(r.get("problemid"))) return c;
                }
                throw new ApiError(400, "问题不存在");
            case "user/problemDo": return o("problemid", r.get("problemid"), "solvestatus", r.get("solvestatus"));
            default: throw new ApiError(404, "接口不存在: " + path);
        }
    }

    /** The caller: the user of a known token, else the guest of this device (or 551 where a login is needed). */
    private User who(Req r, boolean needLogin) {
        if (!r.token.isEmpty()) {
            User u = byToken.get(r.token);
            if (u != null) return u;
            if (needLogin) throw new ApiError(551, "登录已失效，请重新登录");
        }
        String dev = r.get("deviceid").isEmpty() ? "unknown-device" : r.get("deviceid");
        User g = byDevice.get(dev);
        if (g == null) {
            g = newUser("游客");
            g.nickname += g.id;
            g.guest = true;
            byDevice.put(dev, g);
        }
        return g;
    }

    private User newUser(String nickname) {
        User u = new User("" + nextId++, nickname);
        u.boxOpenAt = now() + BOX_INTERVAL; // the first box opens a while after joining
        users.put(u.id, u);
        return u;
    }

    private JsonElement issueToken(User u) {
        u.token = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        u.guest = false;
        byToken.put(u.token, u);
        return u.info();
    }

    private JsonElement sendSms(String number) {
        if (!number.matches("\\d{11}")) throw new ApiError(400, "请输入正确的手机号");
        String code = String.valueOf(100000 + rnd.nextInt(900000)); // six digits, as the code fields expect
        sms.put(number, code);
        if (echoSms) System.out.println("SMS code for " + number + ": " + code);
        return null;
    }

    private void checkSms(String number, String code) {
        if (number.isEmpty() || !code.equals(sms.get(number))) throw new ApiError(400, "验证码错误");
    }

    private static String unionId(String code) {
        if (code.isEmpty()) throw new ApiError(400, "微信授权失败");
        return "wx" + md5(code).substring(0, 16);
    }

    private JsonObject version() {
        return o("LowVerCode", "1", "LowMsg", "", "VerCode", "" + releaseCode, "Feature", releaseFeature,
                "Url", base + "/files/app-" + releaseCode + ".apk");
    }

    private JsonObject share() {
        return o("title", "一起来答题", "description", "答题赢金币，每天都有新题目", "url", base + "/share", "cover", "", "meidaUrl", "");
    }

    // ---- quizzes -----------------------------------------------------------------------------

    private String issue(User u, String kind, List<JsonObject> qs) {
        String key = Long.toHexString(rnd.nextLong()) + Long.toHexString(System.nanoTime());
        issued.put(md5(signKey + key), new Issued(u, kind, qs));
        return key;
    }

    /** The question set whose key the app signed as MD5(signKey + key); each key counts once. */
    private Issued redeem(User u, String signed, String kind) {
        Issued is = issued.get(signed.toLowerCase());
        if (is == null || is.user != u || !is.kind.equals(kind)) throw new ApiError(400, "题目已失效，请重新获取");
        issued.remove(signed.toLowerCase());
        return is;
    }

    private JsonElement getQuestion(User u, String cateId) {
        JsonObject cat = "0".equals(cateId) ? categories.get(rnd.nextInt(categories.size())) : null; // 0: any category
        for (JsonObject c : categories) if (c.get("id").getAsString().equals(cateId)) cat = c;
        if (cat == null) throw new ApiError(400, "题目分类不存在");
        if (u.tickets <= 0) throw new ApiError(201, "答题卡不足，请先领取答题卡");
        JsonArray qs = cat.getAsJsonArray("questions");
        int cid = cat.get("id").getAsInt(), idx = u.next.containsKey(cid) ? u.next.get(cid) : 0;
        u.next.put(cid, (idx + 1) % qs.size());
        JsonObject q = qs.get(idx).getAsJsonObject();
        u.tickets--;
        return o("content", q.get("content"), "add_num", 0, "limit_time", 20, "right_answer", q.get("right"),
                "answer", q.get("answers"), "request_key", issue(u, "answer", Collections.singletonList(q)),
                "ticket_num", u.tickets, "red_packet", 0, "gold", gold(q), "draw", 0, "present_num", u.count("answered"),
                "image", "", "total", qs.size());
    }

    /** code: the app sends flags (8 = answered right, 4 = double reward after a video; 0 = wrong or
     *  timed out); an answer text is also accepted and checked against the question. */
    private JsonElement pushAnswer(User u, Req r) {
        JsonObject q = redeem(u, r.get("request_key"), "answer").questions.get(0);
        String code = r.get("code");
        boolean flags = code.matches("\\d+"), right = flags ? (Integer.parseInt(code) & 8) != 0 : code.equals(q.get("right").getAsString());
        int gold = right ? gold(q) * (flags && (Integer.parseInt(code) & 4) != 0 ? 2 : 1) : 0;
        u.bump("answered");
        if (right) {
            u.bump("right");
            add(u, gold, "答题奖励");
        }
        return o("right", right ? 1 : 0, "right_answer", q.get("right"), "gold", gold, "gold_num", "" + gold,
                "user_score", "" + u.score, "ticket_num", u.tickets);
    }

    /** Five questions from the whole pool for the challenge or the mask round. */
    private JsonElement quiz(User u, String kind) {
        boolean mask = kind.equals("mask");
        if (mask && maskChances(u) <= 0) throw new ApiError(400, "本轮挑战机会已用完");
        if (mask) u.bump("maskplay");
        List<JsonObject> qs = new ArrayList<>(pool);
        Collections.shuffle(qs, rnd);
        qs = new ArrayList<>(qs.subList(0, Math.min(5, qs.size())));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject q : qs)
            out.add(o("id", q.get("id"), "time_limit", 15, "true_answer", false, "content", q.get("content"),
                    "right_answer", q.get("right"), "answer", q.get("answers")));
        return o("question_num", qs.size(), "changes_num", mask ? maskChances(u) : 1, "rebirth_num", u.rebirth,
                "rebirth_card", u.rebirth, "relive_num", mask && u.count("videochance") >= VIDEO_CHANCES ? 0 : 1, "request_key", issue(u, kind, qs), "challenge_questions", arr(out));
    }

    /** code = how many questions the player answered right. */
    private JsonElement pushQuiz(User u, Req r, String kind) {
        String code = r.get("code");
        if (!code.matches("\\d+")) throw new ApiError(400, "答题结果有误");
        int right = Integer.parseInt(code), total = redeem(u, r.get("request_key"), kind).questions.size();
        if (right > total) throw new ApiError(400, "答题结果有误");
        boolean all = right == total;
        u.bump(kind + "@" + r.get("start"));
        if (kind.equals("mask")) {
            if (all && u.count("face") >= MASK_LIMIT) throw new ApiError(202, "今日奖品已领完，明天再来");
            if (all) {
                u.bump("face");
                u.bump("maskwon@" + r.get("start"));
                u.faceCount++;
                u.faces.add(0, o("status", "0", "count", "1", "createtime", stamp(), "express_no", "", "express_name", ""));
            }
            return o("right_num", right, "question_num", total, "prize", all ? 1 : 0, "get_face_count", u.faceCount);
        }
        int coin = right * 10 + (all ? 50 : 0);
        if (all) u.bump("won");
        add(u, coin, "挑战赛奖励");
        u.matches.add(0, o("date", today(), "right", right, "coin", coin, "start", r.get("start")));
        return o("right_num", right, "question_num", total, "coin", coin, "user_score", "" + u.score);
    }

    private static JsonObject rankRow(User x, int rank, long coin, long value) {
        return o("type", 1, "uid", x.id, "rank_id", "" + rank, "avatar", x.avatar, "nick_name", x.nickname,
                "coin", "" + coin, "get_value", "" + value, "praise", "0");
    }

    /** The day's answer contest: users who joined it, by questions answered right that day. */
    private List<JsonElement> contestRank(String date) {
        List<User> l = new ArrayList<>();
        for (User x : users.values()) if (x.countOn(date, "join") > 0 && x.countOn(date, "right") > 0) l.add(x);
        l.sort((a, b) -> b.countOn(date, "right") - a.countOn(date, "right"));
        List<JsonElement> out = new ArrayList<>();
        for (User x : l) out.add(rankRow(x, out.size() + 1, contestPrize(out.size() + 1), x.countOn(date, "right")));
        return out;
    }

    private static int contestPrize(int rank) { return rank <= 3 ? 100 : 10; }

    /** The user's place in a day's contest: -1 not joined, 0 joined but not ranked. */
    private int contestPlace(User u, String date) {
        if (u.countOn(date, "join") == 0) return -1;
        for (JsonElement e : contestRank(date))
            if (e.getAsJsonObject().get("uid").getAsString().equals(u.id)) return e.getAsJsonObject().get("rank_id").getAsInt();
        return 0;
    }

    private JsonElement challengeIndex(User u) {
        long total = 0;
        int joined = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : contestRank(today())) {
            JsonObject row = e.getAsJsonObject();
            total += row.get("coin").getAsLong();
            if (list.size() < 20)
                list.add(o("rank_id", row.get("rank_id").getAsInt(), "avatar", row.get("avatar"), "nick_name", row.get("nick_name"),
                        "get_value", row.get("get_value"), "coin", "0"));
        }
        for (User x : users.values()) if (x.count("join") > 0) joined++;
        int mine = contestPlace(u, today()), before = contestPlace(u, yesterday());
        return o("total_user", joined, "join", u.count("join") > 0 ? 1 : 0, "total_coin", "" + total,
                "ticket", u.tickets, "time", at(1, 0) - now(), "list", list, // the draw is at midnight
                "today_rank", o("rank", mine, "coin", "" + (mine > 0 ? contestPrize(mine) : 0), "date", today(), "answer", u.count("right")),
                "yesterday_prize", o("rank", before, "coin", "" + (before > 0 ? contestPrize(before) : 0), "date", yesterday(),
                        "status", u.bump("prizeSeen") == 1 ? 0 : 1)); // told once a day
    }

    /** Users by coins earned on the day, with the day's cash prize of each place. */
    private List<JsonElement> coinRank(String date) {
        Map<User, Long> earned = new HashMap<>();
        for (User x : users.values()) {
            long n = 0;
            for (JsonElement e : x.scoreLog) {
                JsonObject log = e.getAsJsonObject();
                if (log.get("createtime").getAsString().startsWith(date)) n += Math.max(0, Long.parseLong(log.get("money").getAsString().replace("+", "")));
            }
            if (n > 0) earned.put(x, n);
        }
        List<User> l = new ArrayList<>(earned.keySet());
        l.sort((a, b) -> Long.compare(earned.get(b), earned.get(a)));
        List<JsonElement> out = new ArrayList<>();
        for (User x : l) {
            JsonObject row = rankRow(x, out.size() + 1, earned.get(x), earned.get(x));
            row.addProperty("praise", "" + Math.max(0, 4 - out.size() - 1)); // yuan for the first three
            out.add(row);
        }
        return out;
    }

    /** The user's contest days (MyAwardReturn, challenge/userPrize) or coin-rank prizes of past days (MyAwardCoinReturn, home/myprizerank). */
    private JsonElement prizes(User u, Req r, boolean coinList) {
        Set<String> days = new TreeSet<>(Collections.reverseOrder());
        for (String key : u.counts.keySet()) if (key.endsWith(":join")) days.add(key.substring(0, 10));
        if (coinList) for (JsonElement e : u.scoreLog) days.add(e.getAsJsonObject().get("createtime").getAsString().substring(0, 10));
        int totalCoin = 0, maxCoin = 0, answers = 0;
        List<JsonElement> l = new ArrayList<>();
        for (String date : days) {
            if (coinList) {
                if (date.equals(today())) continue; // drawn after the day ends
                for (JsonElement e : coinRank(date)) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("uid").getAsString().equals(u.id) && row.get("praise").getAsInt() > 0)
                        l.add(o("ranking", row.get("rank_id").getAsInt(), "date", date, "prizenum", row.get("praise"), "type", 1,
                                "drawtime", date));
                }
                continue;
            }
            int rank = contestPlace(u, date), coin = rank > 0 ? contestPrize(rank) : 0, pool = 0;
            for (JsonElement e : contestRank(date)) pool += e.getAsJsonObject().get("coin").getAsInt();
            boolean open = date.equals(today());
            totalCoin += open ? 0 : coin;
            maxCoin = Math.max(maxCoin, coin);
            answers += u.countOn(date, "right");
            l.add(o("date", Integer.parseInt(date.replace("-", "")), "rank", rank, "total_coin", pool, "coin", coin,
                    "status", open ? 0 : 1, "status_text", open ? "进行中" : rank > 0 ? "已发放" : "未获奖"));
        }
        JsonObject res = page(l, r, "list");
        if (!coinList) {
            res.addProperty("total_coin", totalCoin);
            res.addProperty("max_coin", maxCoin);
            res.addProperty("total_match", l.size());
            res.addProperty("total_answer", answers);
        }
        return res;
    }

    // ---- rewards -----------------------------------------------------------------------------

    private void add(User u, long pts, String title) {
        if (pts == 0) return;
        u.score += pts;
        if (pts > 0) u.totalScore += pts;
        u.scoreLog.add(0, o("title", title, "money", (pts > 0 ? "+" : "") + pts, "createtime", stamp()));
    }

    private void addMoney(User u, long fen, String title) {
        u.moneyFen += fen;
        u.moneyLog.add(0, o("title", title, "money", (fen >= 0 ? "+" : "-") + yuan(Math.abs(fen)), "createtime", stamp()));
    }

    /** Adds the points and answers a Taskdrawpoint. */
    private JsonObject draw(User u, int taskId, long pts, String title) {
        add(u, pts, title);
        return o("task_id", taskId, "points", pts, "user_score", "" + u.score, "point", pts, "boxInfo", boxInfo(u), "title", title);
    }

    private void markSon(User u, String son) {
        if (son.matches("\\d+")) u.drawnSon.add(Integer.parseInt(son));
    }

    private JsonElement taskDraw(User u, Req r) {
        int id = (int) num(r.get("task_id"), 0), limit = 99, pts = 20;
        String title = "任务奖励";
        for (Object[] t : TASKS)
            if ((Integer) t[0] == id) {
                title = (String) t[1];
                pts = (Integer) t[2];
                limit = (Integer) t[3];
            }
        if (u.count("task" + id) >= limit) throw new ApiError(400, "今日任务奖励已领完");
        u.bump("task" + id);
        markSon(u, r.get("task_sonid"));
        return draw(u, id, num(r.get("points"), pts), title);
    }

    private JsonArray tasks(User u, String kind) {
        JsonArray l = new JsonArray();
        for (Object[] t : TASKS) {
            if (!kind.equals(t[4])) continue;
            int id = (Integer) t[0], limit = (Integer) t[3];
            int done = id == 11 ? (u.mobile.isEmpty() ? 0 : 1) : id == 12 ? (u.wx.isEmpty() ? 0 : 1)
                    : id == 13 ? (u.invited ? 1 : 0) : id == 31 ? u.drawnSon.size() : u.count("task" + id);
            String link = (String) t[5];
            int complete = done >= limit ? 1 : 0;
            l.add(o("task_id", id, "title", t[1], "points", "" + t[2], "content", "完成可得" + t[2] + "金币",
                    "button_name", complete == 1 ? "已完成" : "去完成", "type", link.startsWith("/") ? "" + id : "4",
                    "url", link.startsWith("/") ? APP_LINK + link : base + "/files/" + link, "img", "", "finish", complete,
                    "cover", "", "is_complete", complete, "completed_count", done, "limit", limit, "down", 0, "show", "" + t[2]));
        }
        return l;
    }

    private JsonObject signInfo(User u, int day, boolean signed) {
        return o("signPoint", "" + 10 * day, "videoPoint", "" + 10 * day, "sign_in_day", day, "date", today(),
                "point", "" + 10 * day, "daytxt", "" + day, "is_video", 0, "is_sign", signed ? 1 : 0,
                "task_id", "1", "user_score", "" + u.score);
    }

    /** Days signed in a row, counting today if signed (a 7-day cycle). */
    private int streak(User u) {
        if (today().equals(u.signDate)) return u.signDay;
        return LocalDate.now().minusDays(1).toString().equals(u.signDate) ? u.signDay % 7 : 0;
    }

    private JsonObject boxInfo(User u) {
        long left = Math.max(0, u.boxOpenAt - now());
        return o("box_interval_opentime", left, "boxendtimetxt", o("day", left / 86400, "hour", left % 86400 / 3600,
                "minute", left % 3600 / 60, "second", left % 60), "boxpoints", "50", "box_endtime", u.boxOpenAt,
                "task_id", 2, "box_to_endtime", left, "is_draw", left > 0 ? 0 : 1);
    }

    /** The home coins not yet collected today. */
    private static List<JsonObject> coins(User u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Arrays.asList(o("id", "101", "coin", "20"), o("id", "102", "coin", "30"), o("id", "103", "coin", "50")))
            if (u.count("coin" + c.get("id").getAsString()) == 0) l.add(c);
        return l;
    }

    /** get_time: seconds until the next card can be had, while the user is below the card limit. */
    private static JsonObject card(User u) {
        if (u.cardAt <= now()) u.cardAt = now() + CARD_INTERVAL;
        return o("ticket_num", "" + u.tickets, "add_num", 0, "time_limit", 0, "save_limit_ticket", 0,
                "get_time", u.tickets < CARD_LIMIT ? u.cardAt - now() : 0, "is_day_limit", 0);
    }

    // ---- challenge rounds --------------------------------------------------------------------

    private static long at(int dayOffset, int hour) {
        return LocalDate.now().plusDays(dayOffset).atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long nextSlot() {
        for (int d = 0; d < 2; d++) for (int h : SLOTS) if (at(d, h) > now()) return at(d, h);
        return now();
    }

    /** Hourly rounds: the one that ended last, the running one and the next two; status by their times (2: played, or for masks won). */
    private JsonArray slots(User u, boolean face) {
        JsonArray l = new JsonArray();
        long hour = now() / 3600 * 3600;
        for (long a = hour - 3600; a <= hour + 7200; a += 3600) {
            String start = clock(a), order = (face ? "face@" : "") + a;
            int status = now() >= a + 3600 ? -1 : u.count((face ? "maskwon@" : "challenge@") + start) > 0 ? 2 : now() >= a ? 1
                    : u.orders.contains(order) ? 3 : 0;
            JsonObject j = o("starttime", a, "endtime", a + 3600, "start", start, "end", clock(a + 3600),
                    "status", status, "num", "" + (120 + Integer.parseInt(start.substring(0, 2)) * 7));
            if (face) {
                j.addProperty("num_balance", "" + u.count("maskwon@" + start));
                j.addProperty("face_balance", 0);
            }
            l.add(j);
        }
        return l;
    }

    private static int maskChances(User u) { return MASK_CHANCES + u.count("videochance") - u.count("maskplay"); }

    private static String clock(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** -1: done for today, 1: a round is running (one runs every hour). */
    private static JsonObject gameBtn(boolean done) {
        long next = now() / 3600 * 3600 + 3600;
        return o("next_starttime", next, "juli_next_startsec", next - now(), "game_btn_status", done ? -1 : 1);
    }

    private static JsonArray help() {
        String[][] groups = {{"1", "金币与提现", "金币怎么获得？", "答题、签到、开宝箱和完成任务都可以获得金币。", "金币怎么换成钱？",
                SCORE_PER_YUAN + "金币可以兑换1元余额，余额可以申请提现。"},
                {"2", "答题卡", "答题卡用完了怎么办？", "在答题卡任务里看视频或分享即可领取答题卡。", "答错会扣金币吗？", "不会，答错只是没有奖励。"}};
        JsonArray out = new JsonArray();
        for (String[] g : groups) {
            JsonArray kids = new JsonArray();
            for (int i = 0; i < 2; i++)
                kids.add(o("id", g[0] + "0" + (i + 1), "status", "0", "answer", g[3 + 2 * i], "title", g[2 + 2 * i],
                        "question", g[2 + 2 * i], "list", new JsonArray(), "IsExpend", false));
            out.add(o("id", g[0], "status", "0", "answer", "", "title", g[1], "question", g[1], "list", kids, "IsExpend", false));
        }
        return out;
    }

    // ---- small helpers -----------------------------------------------------------------------

    /** {total, <listKey>: one page of items}; the app sends the page number (0 first) as offset */
    private static JsonObject page(List<JsonElement> all, Req r, String listKey) {
        int lim = (int) num(r.get("limit"), 20), off = (int) num(r.get("offset"), 0) * lim;
        List<JsonElement> part = off >= all.size() ? Collections.<JsonElement>emptyList() : all.subList(off, Math.min(all.size(), off + lim));
        return o("total", all.size(), listKey, arr(part));
    }

    /** A positive number from text, else the default. */
    private static long num(String s, long dflt) { return (long) num(s, (double) dflt); }

    private static double num(String s, double dflt) {
        try {
            double v = Double.parseDouble(s);
            return v > 0 ? v : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static int gold(JsonObject q) { return q.has("gold") ? q.get("gold").getAsInt() : 10; }

    static String yuan(long fen) { return String.format("%d.%02d", fen / 100, Math.abs(fen % 100)); }

    static volatile long clockShift; // seconds that BackendServer.passTime has added

    static long now() { return System.currentTimeMillis() / 1000 + clockShift; }

    static String today() { return LocalDate.now().toString(); }

    static String yesterday() { return LocalDate.now().minusDays(1).toString(); }

    static String stamp() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
}
