package loanapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The stand-in back end's state and actions (one per opact): accounts and sessions, the loan
 * catalogue of the data file, each user's loan records, favourites, profile answers, messages and
 * settings. Everything users do is kept in memory for the life of the server. Strings may hold
 * "{base}", which the server replaces with its own address when it answers.
 */
final class LoanStore {

    record Reply(int code, String msg, int urlCode, JsonElement data) {
        static Reply ok(JsonElement data) {
            return new Reply(1000, "成功", 0, data);
        }

        static Reply fail(String msg, int urlCode) {
            return new Reply(1001, msg, urlCode, null);
        }
    }

    /** A refusal: its message goes to the app as msg, with url_code (101 = login needed). */
    static final class ApiError extends RuntimeException {
        final int urlCode;

        ApiError(String msg) {
            this(msg, 0);
        }

        ApiError(String msg, int urlCode) {
            super(msg);
            this.urlCode = urlCode;
        }
    }

    static final class Session {
        final String id;
        String tel;       // logged-in user
        String channel;   // channel_type handed out by showImgCode / sendSmsCode
        boolean kicked;   // the user logged in elsewhere: the next call answers url_code 103

        Session(String id) {
            this.id = id;
        }
    }

    static final class User {
        final String tel, openId, umengId;
        String password, logo, sessionId;
        final Map<String, JsonObject> answers = new HashMap<>();
        final List<JsonObject> loans = new ArrayList<>();
        final Set<String> collects = new LinkedHashSet<>(), authed = new HashSet<>(), read = new HashSet<>();
        final List<JsonObject> messages = new ArrayList<>();
        final Set<Integer> unseen = new HashSet<>(); // loan statuses with news: 1 apply, 2 refund, 4 complete
        int examineNotice = 1, repaymentNotice = 1;

        User(String tel, String openId, String umengId, String logo) {
            this.tel = tel;
            this.openId = openId;
            this.umengId = umengId;
            this.logo = logo;
        }
    }

    private interface Action {
        JsonElement run(JsonObject p, Session s, User u);
    }

    private record Entry(boolean login, Action action) {
    }

    private static final String[] STATUS_TEXT = {"", "申请中", "待还款", "未通过", "已完成"};
    /** userLoanStatus "type" -> loan status (the app sends status 1 as 4, 2 as 2, 3 as 1, 4 as 3). */
    private static final Map<Integer, Integer> TYPE_TO_STATUS = Map.of(4, 1, 2, 2, 1, 3, 3, 4);
    private static final int PAGE = 10;

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, JsonObject> plats = new LinkedHashMap<>();
    private final Map<String, JsonObject> subjects = new LinkedHashMap<>();
    private final Map<String, Entry> actions = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // tel|send_type -> {code, expiry millis}
    private final Map<String, Integer> clicks = new HashMap<>();
    private int loanSeq, msgSeq;
    final Map<String, String> lastSms = new ConcurrentHashMap<>();
    final List<String> feedback = new CopyOnWriteArrayList<>();

    LoanStore(JsonObject data) {
        this.data = data;
        for (JsonElement p : data.getAsJsonArray("platforms")) plats.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
        for (JsonElement tab : data.getAsJsonArray("info_tabs")) addSubjects(tab.getAsJsonObject().getAsJsonArray("items"));
        addSubjects(data.getAsJsonArray("questionnaire"));
        for (JsonElement sec : data.getAsJsonArray("pictures")) addSubjects(sec.getAsJsonObject().getAsJsonArray("items"));
        registerAccount();
        registerLoans();
        registerUserLoans();
        registerProfile();
        registerOther();
    }

    private void addSubjects(JsonArray items) {
        for (JsonElement e : items) subjects.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
    }

    private void on(String opact, boolean login, Action action) {
        actions.put(opact, new Entry(login, action));
    }

    synchronized Session session(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            s = new Session(hex(13));
            sessions.put(s.id, s);
        }
        return s;
    }

    synchronized Reply call(String opact, JsonObject params, Session s) {
        if (s.kicked && !opact.equals("User/loginOut")) {
            s.kicked = false;
            return Reply.fail("您的账号已在其他设备登录，请重新登录", 103);
        }
        Entry entry = actions.get(opact);
        if (entry == null) return Reply.fail("接口不存在：" + opact, 0);
        User u = s.tel == null ? null : users.get(s.tel);
        if (entry.login && u == null) return Reply.fail("请先登录", 101);
        try {
            return Reply.ok(entry.action.run(params, s, u));
        } catch (ApiError e) {
            return Reply.fail(e.getMessage(), e.urlCode);
        }
    }

    // ---- accounts ----

    private void registerAccount() {
        on("User/showImgCode", false, (p, s, u) -> {
            if (s.channel == null) s.channel = hex(8);
            JsonObject d = obj("channel_type", s.channel);
            d.add("index_message", copy(data.get(u != null && fullPercent(u) < 100 ? "index_userinfo" : "index_message")));
            return d;
        });
        on("User/sendSmsCode", false, (p, s, u) -> {
            String tel = tel(p), type = str(p, "send_type");
            if (!type.equals("1") && !type.equals("2")) throw new ApiError("短信类型错误");
            if (s.channel == null || !s.channel.equals(str(p, "channel_type"))) throw new ApiError("验证已失效，请返回重新进入本页");
            StringBuilder code = new StringBuilder();
            for (int i = 4 + random.nextInt(3); i > 0; i--) code.append(random.nextInt(10));
            smsCodes.put(tel + "|" + type, new String[]{code.toString(), String.valueOf(System.currentTimeMillis() + 10 * 60_000)});
            lastSms.put(tel, code.toString());
            System.out.println("[loanapi] SMS to " + tel + " (send_type " + type + "): 您的验证码是" + code + "，10分钟内有效");
            s.channel = hex(8);
            return obj("channel_type", s.channel);
        });
        on("User/regAndLogin", false, (p, s, u) -> {
            String tel = tel(p);
            User user = users.get(tel);
            JsonObject regist;
            if ("1".equals(str(p, "check_type"))) {
                checkSms(tel, "1", str(p, "sms_code"));
                regist = copy(data.get(user == null ? "regist" : "login")).getAsJsonObject();
                regist.addProperty("is_regist", user == null ? 1 : 0);
                if (user == null) {
                    user = new User(tel, hex(16), "um" + hex(10), data.get("default_logo").getAsString());
                    users.put(tel, user);
                }
            } else if ("2".equals(str(p, "check_type"))) {
                String password = str(p, "password");
                if (password.isEmpty()) throw new ApiError("请输入密码");
                if (user == null) throw new ApiError("该手机号尚未注册，请使用验证码登录");
                if (user.password == null) throw new ApiError("您还未设置登录密码，请使用验证码登录");
                if (!user.password.equals(password)) throw new ApiError("手机号或密码错误");
                regist = copy(data.get("login")).getAsJsonObject();
                regist.addProperty("is_regist", 0);
            } else {
                throw new ApiError("登录方式错误");
            }
            JsonObject d = login(s, user);
            d.add("regist", regist);
            return d;
        });
        on("User/silenceLogin", false, (p, s, u) -> {
            User user = users.get(str(p, "tel"));
            if (user == null || !user.openId.equals(str(p, "open_id"))) throw new ApiError("登录信息已失效，请重新登录");
            return login(s, user);
        });
        on("User/setLoginPass", false, (p, s, u) -> {
            String tel = tel(p), password = str(p, "password");
            if (!users.containsKey(tel)) throw new ApiError("该手机号尚未注册，请先使用验证码登录");
            if (password.length() < 6 || password.length() > 16) throw new ApiError("密码长度须为6-16位");
            checkSms(tel, "2", str(p, "sms_code"));
            users.get(tel).password = password;
            return new JsonObject();
        });
        on("User/loginOut", false, (p, s, u) -> {
            if (u != null && s.id.equals(u.sessionId)) u.sessionId = null;
            s.tel = null;
            s.kicked = false;
            return new JsonObject();
        });
    }

    private JsonObject login(Session s, User user) {
        Session old = user.sessionId == null ? null : sessions.get(user.sessionId);
        if (old != null && old != s) {
            old.tel = null;
            old.kicked = true;
        }
        user.sessionId = s.id;
        s.tel = user.tel;
        s.kicked = false;
        JsonObject d = obj("umeng_id", user.umengId, "tel", user.tel, "open_id", user.openId,
                "tel_hide", user.tel.substring(0, 3) + "****" + user.tel.substring(7), "logo", user.logo);
        d.addProperty("full_percent", fullPercent(user));
        return d;
    }

    private String tel(JsonObject p) {
        String tel = str(p, "tel").replace(" ", "");
        if (!tel.matches("1\\d{10}")) throw new ApiError("请输入正确的手机号码");
        return tel;
    }

    private void checkSms(String tel, String type, String code) {
        String[] sent = smsCodes.get(tel + "|" + type);
        if (code.isEmpty()) throw new ApiError("请输入验证码");
        if (sent == null) throw new ApiError("请先获取短信验证码");
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) throw new ApiError("验证码已过期，请重新获取");
        if (!sent[0].equals(code)) throw new ApiError("验证码错误");
        smsCodes.remove(tel + "|" + type);
    }

    // ---- loans ----

    private void registerLoans() {
        on("loanPlat/index", false, (p, s, u) -> {
            JsonObject home = data.getAsJsonObject("home");
            JsonArray list = new JsonArray();
            for (JsonElement row : home.getAsJsonArray("rows")) {
                list.add(row.isJsonPrimitive() ? loanInfo(plat(row.getAsString()), u) : copy(row));
            }
            JsonObject d = new JsonObject();
            d.add("tag_list", copy(data.get("tags")));
            d.add("list", list);
            d.add("title_list", obj("plat_title", home.get("plat_title").getAsString()));
            return d;
        });
        on("loanPlat/loan_info", false, (p, s, u) -> loanInfo(plat(str(p, "id")), u));
        on("Sysad/getSysAd", false, (p, s, u) -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("ads")) {
                JsonObject ad = copy(e).getAsJsonObject();
                if (ad.remove("position").getAsString().equals(str(p, "ad_position"))) ads.add(ad);
            }
            JsonObject d = new JsonObject();
            d.add("adlist", ads);
            for (String key : new String[]{"strategy", "theme", "theme_up"}) d.add(key, copy(data.get(key)));
            return d;
        });
        on("LoanSearch/searchWhere", false, (p, s, u) -> {
            JsonObject d = new JsonObject();
            d.add("money_list", copy(data.get("money_list")));
            JsonArray tags = new JsonArray(); // like the other filters, the type list starts with "any" (tag 0)
            tags.add(obj("title", "不限类型", "tag", "0"));
            tags.addAll(copy(data.get("tags")).getAsJsonArray());
            d.add("tag_list", tags);
            d.add("sort", copy(data.get("sort")));
            d.add("apply_list", copy(data.get("apply_list")));
            return d;
        });
        on("loanSearch/search", false, (p, s, u) -> {
            String min = str(p, "min"), max = str(p, "max"), tag = str(p, "tag"), apply = str(p, "apply_status");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject plat : plats.values()) {
                double[] range = quotaRange(plat);
                if (!min.isEmpty() && range[1] < num(min)) continue;
                if (!max.isEmpty() && range[0] > num(max)) continue;
                if (!tag.isEmpty() && !tag.equals("0") && !plat.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) continue;
                if (u != null && (apply.equals("1") || apply.equals("2")) && applied(u, plat) != apply.equals("2")) continue;
                found.add(plat);
            }
            Comparator<JsonObject> order = switch (str(p, "sort")) {
                case "1" -> Comparator.comparingDouble(plat -> -quotaRange(plat)[1]);
                case "2" -> Comparator.comparingDouble(plat -> plat.get("loan_cost_ave").getAsDouble() * (unit(plat) == 2 ? 1 : 30));
                case "3" -> Comparator.comparingInt(plat -> plat.get("speed").getAsInt());
                default -> null;
            };
            if (order != null) found.sort(order);
            JsonObject d = new JsonObject();
            d.addProperty("count", found.size());
            d.add("list", slice(found, intParam(p, "page", 1), plat -> loanInfo(plat, u)));
            return d;
        });
        on("loanSearch/recommend", false, (p, s, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject plat : plats.values()) {
                if (list.size() < 5 && intOf(plat, "jump_type") != 3 && (u == null || !applied(u, plat))) list.add(loanInfo(plat, u));
            }
            return list;
        });
        on("LoanPlat/clickMoney", true, (p, s, u) -> {
            String id = plat(str(p, "loan_id")).get("id").getAsString();
            clicks.merge(id, 1, Integer::sum);
            JsonObject d = obj("loan_id", id);
            d.addProperty("clicks", clicks.get(id));
            return d;
        });
        on("Oauth/isAuthed", true, (p, s, u) -> {
            JsonObject plat = plat(str(p, "loan_plat_id"));
            int jump = intOf(plat, "user_authorize_api") != 1 ? 2 : intOf(plat, "jump_type");
            if (jump == 1 && u.authed.contains(plat.get("id").getAsString())) jump = 2;
            JsonObject d = obj("url", authUrl(plat, u), "desc", plat.has("auth_desc") ? plat.get("auth_desc").getAsString() : "");
            d.addProperty("jump_type", jump);
            return d;
        });
        on("Oauth/authorize", true, (p, s, u) -> {
            JsonObject plat = plat(str(p, "loan_plat_id"));
            if (intOf(plat, "jump_type") == 3) throw new ApiError(plat.get("auth_desc").getAsString());
            u.authed.add(plat.get("id").getAsString());
            return obj("url", authUrl(plat, u), "plat_name", plat.get("plat_name").getAsString());
        });
        on("Collect/userCollect", true, (p, s, u) -> {
            String id = plat(str(p, "plat_id")).get("id").getAsString();
            if (!u.collects.add(id)) throw new ApiError("您已收藏过该产品");
            return obj("plat_id", id);
        });
        on("Collect/cancleCollect", true, (p, s, u) -> {
            String id = str(p, "plat_id");
            if (!u.collects.remove(id)) throw new ApiError("您还未收藏该产品");
            return obj("plat_id", id);
        });
        on("Collect/userCollectList", true, (p, s, u) -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : u.collects) list.add(0, plats.get(id));
            return slice(list, intParam(p, "page", 1), plat -> loanInfo(plat, u));
        });
    }

    private JsonObject plat(String id) {
        JsonObject plat = plats.get(id);
        if (plat == null) throw new ApiError("该产品不存在或已下架");
        return plat;
    }

    /** A platform as the app's LoanInfo: the data file's fields, the repayment figure, and the user's state. */
    private JsonObject loanInfo(JsonObject plat, User u) {
        JsonObject info = copy(plat).getAsJsonObject();
        for (String key : new String[]{"speed", "tags", "jump_type", "auth_desc"}) info.remove(key);
        JsonArray quotas = plat.getAsJsonArray("loan_quota_arr"), terms = plat.getAsJsonArray("loan_term_arr");
        info.addProperty("repayment", quotas.size() == 0 || terms.size() == 0 ? "" :
                money(repay(num(quotas.get(0).getAsString()), num(terms.get(0).getAsString()), plat.get("loan_cost_ave").getAsDouble(), unit(plat))));
        info.addProperty("is_collect", u != null && u.collects.contains(plat.get("id").getAsString()) ? 1 : 0);
        JsonObject active = u == null ? null : activeLoan(u, plat.get("id").getAsString());
        info.addProperty("repay_text", active == null ? "" : "您已申请过该产品，当前" + active.get("status_text").getAsString() + "，点击查看详情");
        info.addProperty("user_loan_id", active == null ? "" : active.get("id").getAsString());
        return info;
    }

    private static int unit(JsonObject plat) {
        return plat.get("loan_term_unit").getAsInt();
    }

    private static double[] quotaRange(JsonObject plat) {
        double lo = Double.MAX_VALUE, hi = 0;
        for (JsonElement q : plat.getAsJsonArray("loan_quota_arr")) {
            lo = Math.min(lo, num(q.getAsString()));
            hi = Math.max(hi, num(q.getAsString()));
        }
        return new double[]{lo, hi};
    }

    /** The repayment per period: monthly loans pay amount*(1+term*rate)/term a month, daily ones all at the end. */
    private static double repay(double amount, double term, double rate, int unit) {
        return unit == 2 ? amount * (1 + term * rate) / term : amount * (1 + term * rate);
    }

    private static String money(double v) {
        return String.format("%.2f", Math.floor(v * 100 + 1e-6) / 100);
    }

    private String authUrl(JsonObject plat, User u) {
        String url = plat.get("loan_url").getAsString();
        return url.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + "open_id=" + u.openId;
    }

    private static boolean applied(User u, JsonObject plat) {
        return u.loans.stream().anyMatch(l -> l.get("loan_id").getAsString().equals(plat.get("id").getAsString()));
    }

    /** The user's record for this platform that is still under way (status 1 or 2), or null. */
    private static JsonObject activeLoan(User u, String platId) {
        for (JsonObject l : u.loans) {
            int st = l.get("status").getAsInt();
            if (l.get("loan_id").getAsString().equals(platId) && (st == 1 || st == 2)) return l;
        }
        return null;
    }

    // ---- the user's loan records ----

    private void registerUserLoans() {
        on("UserLoan/add_user_loan", true, (p, s, u) -> {
            JsonObject plat = plat(str(p, "loan_id"));
            String platId = plat.get("id").getAsString();
            if (activeLoan(u, platId) != null) throw new ApiError("您已申请过该产品，请勿重复申请");
            double amount = num(str(p, "loan_quota")), term = num(str(p, "loan_term"));
            double rate = str(p, "loan_cost_ave").isEmpty() ? plat.get("loan_cost_ave").getAsDouble() : num(str(p, "loan_cost_ave"));
            int unit = intParam(p, "loan_term_unit", unit(plat));
            if (!(amount > 0) || !(term >= 1) || !(rate >= 0) || (unit != 1 && unit != 2)) throw new ApiError("借款金额或期限有误");
            Date now = new Date();
            JsonObject loan = obj("id", String.valueOf(++loanSeq), "loan_id", platId, "plat_img", plat.get("plat_img").getAsString(),
                    "plat_name", plat.get("plat_name").getAsString(), "r_time_text", "",
                    "repay_money", money(repay(amount, term, rate, unit)), "loan_money", money(amount),
                    "loan_term_unit", String.valueOf(unit), "loan_term", String.valueOf((int) term),
                    "accrual_money", money(amount * term * rate), "c_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now),
                    "s_time_text", new SimpleDateFormat("yyyy-MM-dd").format(now), "loan_url", plat.get("loan_url").getAsString());
            loan.addProperty("is_self", intOf(plat, "is_self"));
            setStatus(u, loan, 1);
            u.loans.add(0, loan);
            u.messages.add(0, obj("id", "u" + (++msgSeq), "title", "您在" + plat.get("plat_name").getAsString() + "的借款申请已提交",
                    "img", plat.get("plat_img").getAsString(), "body", "借款金额" + money(amount) + "元，期限" + (int) term + (unit == 2 ? "个月" : "天") + "，请留意审核结果。"));
            return obj("id", loan.get("id").getAsString());
        });
        on("UserLoan/userLoanList", true, (p, s, u) -> {
            int status = intParam(p, "status", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : u.loans) if (status == 0 || l.get("status").getAsInt() == status) list.add(l);
            return slice(list, intParam(p, "page", 1), l -> copy(l));
        });
        on("UserLoan/userLoanInfo", true, (p, s, u) -> copy(userLoan(u, str(p, "id"))));
        on("UserLoan/userLoanStatus", true, (p, s, u) -> {
            JsonObject loan = userLoan(u, str(p, "id"));
            Integer status = TYPE_TO_STATUS.get(intParam(p, "type", -1));
            if (status == null) throw new ApiError("借款状态参数错误");
            int current = loan.get("status").getAsInt();
            if (status != current && (current == 3 || current == 4)) throw new ApiError("该借款" + STATUS_TEXT[current] + "，不能再修改状态");
            if (status == 2 && loan.get("r_time_text").getAsString().isEmpty()) {
                Calendar due = Calendar.getInstance();
                if (loan.get("loan_term_unit").getAsString().equals("2")) due.add(Calendar.MONTH, 1);
                else due.add(Calendar.DAY_OF_MONTH, Integer.parseInt(loan.get("loan_term").getAsString()));
                loan.addProperty("r_time_text", new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()));
            }
            if (status != current) setStatus(u, loan, status);
            JsonObject d = obj("id", loan.get("id").getAsString());
            d.addProperty("status", status);
            return d;
        });
        on("UserLoan/UserLoanMsgNum", true, (p, s, u) -> {
            u.unseen.remove(intParam(p, "type", 0)); // the tab being opened has been seen
            JsonObject num = new JsonObject();
            num.addProperty("apply", u.unseen.contains(1) ? 1 : 0);
            num.addProperty("refund", u.unseen.contains(2) ? 1 : 0);
            num.addProperty("complete", u.unseen.contains(4) ? 1 : 0);
            JsonObject d = new JsonObject();
            d.add("userLoanMsgNum", num);
            return d;
        });
    }

    private static void setStatus(User u, JsonObject loan, int status) {
        loan.addProperty("status", status);
        loan.addProperty("status_text", STATUS_TEXT[status]);
        if (status != 3) u.unseen.add(status);
    }

    private static JsonObject userLoan(User u, String id) {
        return u.loans.stream().filter(l -> l.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new ApiError("借款记录不存在"));
    }

    // ---- profile ----

    private void registerProfile() {
        on("User/userInfoSubject", true, (p, s, u) -> {
            int type = intParam(p, "type", 0);
            JsonArray list = new JsonArray();
            if (type == 1 || type == 3) {
                for (JsonElement e : data.getAsJsonArray(type == 1 ? "info_tabs" : "pictures")) {
                    JsonArray rows = new JsonArray();
                    for (JsonElement item : e.getAsJsonObject().getAsJsonArray("items")) rows.add(answered(item, u));
                    JsonObject group = obj("title", e.getAsJsonObject().get("title").getAsString());
                    group.add("two_get", rows);
                    list.add(group);
                }
            } else if (type == 2) {
                for (JsonElement item : data.getAsJsonArray("questionnaire")) {
                    JsonObject row = answered(item, u);
                    row.add("two_get", copy(options(item.getAsJsonObject())));
                    list.add(row);
                }
            } else if (data.getAsJsonObject("options").has(String.valueOf(type))) {
                return copy(data.getAsJsonObject("options").get(String.valueOf(type)));
            } else {
                throw new ApiError("资料类型不存在");
            }
            return list;
        });
        on("User/submitUserInfo", true, (p, s, u) -> {
            String id = str(p, "subject_id");
            u.answers.put(id, answer(id, str(p, "choose_subject_id"), str(p, "result")));
            return percent(u);
        });
        on("User/submitUserInfoBatch", true, (p, s, u) -> {
            JsonElement raw = p.get("subject_list");
            JsonArray items = raw == null || raw.isJsonNull() ? new JsonArray()
                    : raw.isJsonArray() ? raw.getAsJsonArray() : JsonParser.parseString(raw.getAsString()).getAsJsonArray();
            if (items.size() == 0) throw new ApiError("请至少回答一个问题");
            Map<String, JsonObject> batch = new LinkedHashMap<>();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                String id = str(item, "subject_id");
                batch.put(id, answer(id, str(item, "choose_subject_id"), str(item, "result")));
            }
            u.answers.putAll(batch);
            return percent(u);
        });
        on("User/fullInfo", true, (p, s, u) -> percent(u));
        on("User/headImgUpload", true, (p, s, u) -> {
            String url = str(p, "headimg");
            if (!url.startsWith("http")) throw new ApiError("请先上传头像图片");
            u.logo = url;
            return obj("headimg", url);
        });
    }

    /** A subject row with the user's answer in sub_result. */
    private JsonObject answered(JsonElement item, User u) {
        JsonObject row = copy(item).getAsJsonObject();
        JsonObject a = u.answers.get(row.get("id").getAsString());
        row.addProperty("sub_result", a == null ? "" : a.get("result").getAsString());
        return row;
    }

    private JsonArray options(JsonObject subject) {
        JsonElement o = subject.has("type") ? data.getAsJsonObject("options").get(subject.get("type").getAsString()) : null;
        return o == null ? null : o.getAsJsonArray();
    }

    /** Checks one answer: a choice must be one of the subject's options (its title is stored), any other kind needs a text. */
    private JsonObject answer(String subjectId, String choose, String result) {
        JsonObject subject = subjects.get(subjectId);
        if (subject == null) throw new ApiError("资料项不存在");
        JsonArray options = options(subject);
        if (options != null) {
            for (JsonElement o : options) {
                if (o.getAsJsonObject().get("id").getAsString().equals(choose)) {
                    return obj("choose_subject_id", choose, "result", o.getAsJsonObject().get("title").getAsString());
                }
            }
            throw new ApiError("请选择" + subject.get("title").getAsString());
        }
        if (result.isEmpty()) throw new ApiError("请填写" + subject.get("title").getAsString());
        return obj("choose_subject_id", "", "result", result);
    }

    private int fullPercent(User u) {
        long done = subjects.keySet().stream().filter(u.answers::containsKey).count();
        return (int) (done * 100 / subjects.size());
    }

    private JsonObject percent(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("full_percent", fullPercent(u));
        return d;
    }

    // ---- messages, settings and the rest ----

    private void registerOther() {
        on("Message/center", true, (p, s, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : messages(u)) {
                String id = m.get("id").getAsString();
                JsonObject row = obj("title", m.get("title").getAsString(), "url", "{base}/page/msg?id=" + id, "img", m.get("img").getAsString());
                row.addProperty("is_red", u.read.add(id) ? 1 : 0); // listed once as unread, then read
                list.add(row);
            }
            return list;
        });
        on("Message/msgPoint", true, (p, s, u) -> {
            JsonObject d = new JsonObject();
            d.addProperty("is_red", messages(u).stream().anyMatch(m -> !u.read.contains(m.get("id").getAsString())) ? 1 : 0);
            return d;
        });
        on("UserMsg/userMsgConf", true, (p, s, u) -> msgConf(u));
        on("UserMsg/setUserMsgConf", true, (p, s, u) -> {
            int examine = intParam(p, "examine_notice", 0), repayment = intParam(p, "repayment_notice", 0);
            if ((examine == 0 && repayment == 0) || examine > 2 || repayment > 2 || examine < 0 || repayment < 0) throw new ApiError("消息设置参数错误");
            if (examine != 0) u.examineNotice = examine;
            if (repayment != 0) u.repaymentNotice = repayment;
            return msgConf(u);
        });
        on("Third/systemSet", false, (p, s, u) -> copy(data.get("system_set")));
        on("Third/appUpdate", false, (p, s, u) -> copy(data.get("app_update")));
        on("SysMenu/getMenu", false, (p, s, u) -> {
            JsonObject d = new JsonObject();
            d.addProperty("status", 1);
            d.add("menu", copy(data.get("menu")));
            return d;
        });
        on("Share/share", false, (p, s, u) -> {
            JsonObject d = copy(data.get("share")).getAsJsonObject();
            if (u != null) d.addProperty("url", d.get("url").getAsString() + "?from=" + u.openId);
            return d;
        });
        on("Feedback/addEditFeedBack", false, (p, s, u) -> {
            String text = str(p, "content");
            if (text.isEmpty()) throw new ApiError("请填写反馈内容");
            if (text.length() > 500) throw new ApiError("反馈内容不能超过500字");
            feedback.add((u == null ? "" : u.tel) + ": " + text);
            return obj("id", String.valueOf(feedback.size()));
        });
    }

    private List<JsonObject> messages(User u) {
        List<JsonObject> all = new ArrayList<>(u.messages);
        for (JsonElement m : data.getAsJsonArray("messages")) all.add(m.getAsJsonObject());
        return all;
    }

    private static JsonObject msgConf(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("examine_notice", u.examineNotice);
        d.addProperty("repayment_notice", u.repaymentNotice);
        return d;
    }

    /** Title and HTML body of the web page /page/NAME?QUERY (platform pages and messages by their id). */
    synchronized String[] page(String name, String query) {
        String id = query == null ? "" : query.replaceFirst("^(?:.*&)?id=([^&]*).*$", "$1");
        JsonElement page = data.getAsJsonObject("pages").get(name);
        String title = page == null ? "页面不存在" : page.getAsJsonArray().get(0).getAsString();
        String body = page == null ? "" : page.getAsJsonArray().get(1).getAsString();
        if (name.equals("plat") && plats.containsKey(id)) title = plats.get(id).get("plat_name").getAsString() + " " + title;
        if (name.equals("msg")) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement m : data.getAsJsonArray("messages")) all.add(m.getAsJsonObject());
            for (User u : users.values()) all.addAll(u.messages);
            for (JsonObject m : all) {
                if (m.get("id").getAsString().equals(id)) return new String[]{m.get("title").getAsString(), m.get("body").getAsString()};
            }
        }
        return new String[]{title, body};
    }

    // ---- helpers ----

    private static JsonArray slice(List<JsonObject> all, int page, Function<JsonObject, JsonElement> map) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE; i < Math.min(all.size(), Math.max(page, 1) * PAGE); i++) out.add(map.apply(all.get(i)));
        return out;
    }

    private JsonElement copy(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e.deepCopy();
    }

    private JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** A parameter as trimmed text ("" when absent or null; numbers as their text). */
    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static int intParam(JsonObject p, String key, int def) {
        try {
            return str(p, key).isEmpty() ? def : (int) Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
