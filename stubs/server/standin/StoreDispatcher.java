// Stand-in for the store's API server and push server: answers every endpoint of HttpService and PushService
// from in-memory state seeded from /standin/seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public final class StoreDispatcher extends Dispatcher {
    private static final byte[] PNG = png(120, 160, 0xD9CFC4);
    private static final int SMS_LIMIT = 3, FAILURE_LIMIT = 5;
    private static final Set<String> AUTHORISED = Set.of("/api/account/checkcustomervalid", "/api/account/kwweb",
            "/api/account/loginprocess", "/api/cart/cartitemcount", "/api/account/checknotice",
            "/api/stylewall/activityevents", "/api/stylewall/recommendevents", "/api/stylewall/recommendstyles",
            "/api/stylewall/eventgroup", "/api/stylewall/eventcontent", "/api/stylewall/stylecollection",
            "/api/stylewall/stylecontent", "/api/stylewall/setcontentevent", "/api/styleuser/viewfollowcollection",
            "/api/styleuser/setfollowpersonal", "/api/styleuser/personalview", "/api/styleuser/personalcollection",
            "/api/styleuser/personal", "/api/styleuser/personaledit", "/api/styleuser/uploadavatar",
            "/api/api/questionnaires/uploadpictures", "/api/api/questionnaires/setquestionnaire",
            "/api/api/questionnaires/getstyle", "/api/guesslike/products", "/api/guesslike/score");

    private final Random random = new Random();
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, Integer> sendCounts = new HashMap<>(), verifyFailures = new HashMap<>(), loginFailures = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private JsonObject data;
    private JsonArray deviceLogs, loginRecords, pushRecords, questionnaires, pictures, scores;
    private int nextId;

    StoreDispatcher() {
        reset();
    }

    synchronized void reset() {
        try (Reader in = new InputStreamReader(StoreDispatcher.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accessTokens.clear(); refreshTokens.clear(); codes.clear(); sendCounts.clear(); verifyFailures.clear();
        loginFailures.clear(); resetAllowed.clear(); outbox.clear(); avatars.clear();
        deviceLogs = new JsonArray(); loginRecords = new JsonArray(); pushRecords = new JsonArray();
        questionnaires = new JsonArray(); pictures = new JsonArray(); scores = new JsonArray();
        nextId = 2001;
        for (JsonObject a : list("accounts")) {
            if (s(a, "AccessToken") != null) accessTokens.put(s(a, "AccessToken"), s(a, "CustomerId"));
            if (s(a, "RefreshToken") != null) refreshTokens.put(s(a, "RefreshToken"), s(a, "CustomerId"));
        }
    }

    // region accessors for the stand-in's user
    synchronized String lastCode(String mobile) {
        for (int k = outbox.size() - 1; k >= 0; k--)
            if (outbox.get(k).get("Mobile").getAsString().equals(mobile)) return outbox.get(k).get("Code").getAsString();
        return null;
    }

    synchronized List<JsonObject> outbox() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : outbox) copy.add(o.deepCopy());
        return copy;
    }

    synchronized JsonObject data() { return data; }
    synchronized JsonArray deviceLogs() { return deviceLogs.deepCopy(); }
    synchronized JsonArray loginRecords() { return loginRecords.deepCopy(); }
    synchronized JsonArray pushRecords() { return pushRecords.deepCopy(); }
    synchronized JsonArray questionnaires() { return questionnaires.deepCopy(); }
    synchronized JsonArray pictures() { return pictures.deepCopy(); }
    synchronized JsonArray guessLikeScores() { return scores.deepCopy(); }
    synchronized byte[] avatar(String personalId) { return avatars.get(personalId); }
    // endregion

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        if ("CONNECT".equals(r.getMethod())) return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        String host = String.valueOf(r.getHeader("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT), body = r.getBody().readUtf8();
        try {
            HttpUrl url = HttpUrl.get("https://" + host + r.getPath());
            String path = url.encodedPath().toLowerCase(Locale.ROOT);
            boolean shop = host.equals("shop.example") || host.endsWith(".shop.example");
            if (path.endsWith(".png") || path.endsWith(".jpg") || (shop && path.startsWith("/images/")))
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
            if (host.equals("push.store.example")) return push(path, r.getHeader("Checksum"), JsonParser.parseString(body).getAsJsonObject());
            if (!shop) return new MockResponse().setResponseCode(404);
            String customerId = null;
            if (AUTHORISED.contains(path)) {
                String auth = r.getHeader("Authorization");
                customerId = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
                if (customerId == null)
                    return json(401, object("Message", "Authorization has been denied for this request."));
            }
            return api(path, url, customerId, form(body), body);
        } catch (RuntimeException e) {
            return json(400, object("Message", "Bad request: " + e));
        }
    }

    private MockResponse api(String path, HttpUrl url, String customerId, Map<String, String> f, String body) {
        switch (path) {
            case "/query/token": return token(f);
            case "/api/common/registeruseraccount": return register(f);
            case "/api/account/checkcustomervalid": return ok(new JsonPrimitive(!b(account(customerId), "Locked")));
            case "/api/common/sendforgotpasswordsms": return forgotPasswordSms(f);
            case "/api/common/sendvalidatesms": return validateSms(f);
            case "/api/common/messagevalidate": return messageValidate(f);
            case "/api/common/resetpassword": return resetPassword(f);
            case "/api/account/kwweb": return kwWeb(f.get("returnurl"));
            case "/api/common/combineexternalaccount": return combine(f);
            case "/api/common/headerinfo": return headerInfo();
            case "/api/messagepool/getmessagepooldata": return messagePool(f.get("PushMessageId"));
            case "/api/account/loginprocess": return loginProcess(customerId, f);
            case "/api/system/version": return ok(data.get("appVersion"));
            case "/api/cart/cartitemcount": return ok(account(customerId).get("CartCount"));
            case "/api/account/checknotice": return ok(account(customerId).get("Notices"));
            case "/api/common/addappdevicelog": deviceLogs.add(JsonParser.parseString(body)); return ok(new JsonPrimitive(true));
            case "/api/stylewall/activityevents": return activityEvents();
            case "/api/stylewall/eventgroup": return eventGroup(JsonParser.parseString(body).getAsJsonObject());
            case "/api/stylewall/stylecollection": return styleCollection(JsonParser.parseString(body).getAsJsonObject());
            case "/api/stylewall/stylecontent": return contentDetail(url.queryParameter("ContentId"), 1, viewer(customerId));
            case "/api/stylewall/eventcontent": return contentDetail(url.queryParameter("ContentId"), 2, viewer(customerId));
            case "/api/stylewall/recommendstyles": return recommend(url.queryParameter("ContentId"), 1);
            case "/api/stylewall/recommendevents": return recommend(url.queryParameter("ContentId"), 2);
            case "/api/stylewall/setcontentevent": return setContentEvent(JsonParser.parseString(body).getAsJsonObject(), viewer(customerId));
            case "/api/styleuser/personal": return personal(viewer(customerId), viewer(customerId));
            case "/api/styleuser/personalview": return personal(url.queryParameter("PersonalId"), viewer(customerId));
            case "/api/styleuser/personalcollection": return personalCollection(JsonParser.parseString(body).getAsJsonObject());
            case "/api/styleuser/viewfollowcollection": return followCollection(JsonParser.parseString(body).getAsJsonObject(), viewer(customerId));
            case "/api/styleuser/setfollowpersonal": return setFollow(JsonParser.parseString(body).getAsJsonObject(), viewer(customerId));
            case "/api/styleuser/personaledit": return personalEdit(JsonParser.parseString(body).getAsJsonObject(), viewer(customerId));
            case "/api/styleuser/uploadavatar": return uploadAvatar(JsonParser.parseString(body).getAsJsonObject(), viewer(customerId));
            case "/api/api/questionnaires/setquestionnaire": return setQuestionnaire(JsonParser.parseString(body).getAsJsonObject(), customerId);
            case "/api/api/questionnaires/uploadpictures": return uploadPictures(JsonParser.parseString(body).getAsJsonObject(), customerId);
            case "/api/api/questionnaires/getstyle": return ok(filter(questionnaires, q -> customerId.equals(s(q, "MemberID"))));
            case "/api/guesslike/products":
                return ok(page(list("guessLike"), intOr(url.queryParameter("Page")), intOr(url.queryParameter("Count")), "Products", Function.identity()));
            case "/api/guesslike/score": return guessLikeScore(JsonParser.parseString(body).getAsJsonArray(), customerId);
            default: return new MockResponse().setResponseCode(404);
        }
    }

    // region accounts
    private MockResponse token(Map<String, String> f) {
        if ("refresh_token".equals(f.get("grant_type"))) {
            String customerId = refreshTokens.remove(String.valueOf(f.get("refresh_token")));
            if (customerId == null) return fail(5, "refresh_token 無效，請重新登入");
            JsonObject a = account(customerId);
            return b(a, "Locked") ? fail(3, "帳號已鎖定，請洽客服") : json(200, tokens(a, f));
        }
        if (!"password".equals(f.get("grant_type"))) return json(400, object("error", "unsupported_grant_type"));
        if (f.get("username") != null) {
            List<JsonObject> found = accountsNamed(f.get("username"));
            if (found.isEmpty()) return fail(2, "查無此會員帳號");
            if (found.size() > 1) return fail(4, "此手機號碼有多個帳號，請以電子信箱登入");
            JsonObject a = found.get(0);
            String id = s(a, "CustomerId");
            if (b(a, "Locked")) return fail(3, "帳號已鎖定，請洽客服");
            if (!s(a, "Password").equals(f.get("password"))) {
                if (loginFailures.merge(id, 1, Integer::sum) < FAILURE_LIMIT) return fail(0, "帳號或密碼錯誤");
                a.addProperty("Locked", true);
                return fail(3, "密碼錯誤次數過多，帳號已鎖定");
            }
            loginFailures.remove(id);
            return json(200, tokens(a, f));
        }
        boolean facebook = f.get("openid") != null;
        String thirdPartyId = facebook ? f.get("openid") : f.get("uid");
        if (thirdPartyId == null) return json(400, object("error", "invalid_request"));
        JsonObject a = linkedTo(facebook ? "FbId" : "LineId", thirdPartyId);
        if (a == null) return fail(facebook ? -66 : -77, "此第三方帳號尚未綁定會員");
        return b(a, "Locked") ? fail(3, "帳號已鎖定，請洽客服") : json(200, tokens(a, f));
    }

    private JsonObject tokens(JsonObject a, Map<String, String> f) {
        String id = s(a, "CustomerId"), access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, id);
        refreshTokens.put(refresh, id);
        // the devices the account signs in on, each with the push token it sent (deviceid -> deviceToken)
        if (f.get("deviceid") != null) {
            if (!a.has("Devices")) a.add("Devices", new JsonObject());
            a.getAsJsonObject("Devices").addProperty(f.get("deviceid"), f.get("deviceToken"));
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        JsonObject t = object("access_token", access, "token_type", "bearer", "refresh_token", refresh, "Permission", "Member",
                "IsWholesaler", "false", "reUserInfo", String.valueOf(!b(a, "Verified")), "Mobile", s(a, "Mobile"),
                "HasFBID", String.valueOf(s(a, "FbId") != null), "HasLineID", String.valueOf(s(a, "LineId") != null),
                "isNoMobile", String.valueOf(s(a, "Mobile") == null), "CustomerId", id, "IsLogin", "true",
                "lastLoginDate", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")), "IsVip", "false",
                "UserName", s(a, "Name"), ".issued", now.format(DateTimeFormatter.RFC_1123_DATE_TIME),
                ".expires", now.plusDays(14).format(DateTimeFormatter.RFC_1123_DATE_TIME));
        t.addProperty("expires_in", 1209599);
        return t;
    }

    private MockResponse register(Map<String, String> f) {
        String mobile = f.get("Mobile"), openId = f.get("OpenID"), lineId = f.get("UID");
        if (mobile == null || mobile.isBlank()) return fail(0, "請輸入手機號碼");
        if (f.get("Password") == null || !f.get("Password").equals(f.get("ConfirmPassword"))) return fail(0, "兩次輸入的密碼不一致");
        if (!accountsNamed(mobile).isEmpty()) return fail(0, "此手機號碼已註冊會員");
        if ((openId != null && linkedTo("FbId", openId) != null) || (lineId != null && linkedTo("LineId", lineId) != null))
            return fail(0, "此第三方帳號已綁定其他會員");
        String id = "C" + nextId++;
        JsonObject a = object("CustomerId", id, "Account", mobile, "Mobile", mobile, "Password", f.get("Password"), "Name", "",
                "FbId", openId, "LineId", lineId, "MobileCountryNo", f.get("mobileCountryNo"), "Platform", f.get("Platform"));
        a.addProperty("Verified", false);
        a.addProperty("Locked", false);
        a.addProperty("CartCount", 0);
        a.add("Notices", new JsonArray());
        data.getAsJsonArray("accounts").add(a);
        return ok(new JsonPrimitive(id));
    }

    private MockResponse validateSms(Map<String, String> f) {
        JsonObject a = account(f.get("id"));
        if (a == null && f.get("mobile") != null) {
            List<JsonObject> found = accountsNamed(f.get("mobile"));
            a = found.size() == 1 ? found.get(0) : null;
        }
        return a == null ? fail(0, "查無此帳戶") : ok(sms(a));
    }

    private MockResponse forgotPasswordSms(Map<String, String> f) {
        List<JsonObject> found = filterList(list("accounts"), a -> f.get("mobile") != null && f.get("mobile").equals(s(a, "Mobile")));
        if (f.get("email") != null) found = filterList(found, a -> f.get("email").equalsIgnoreCase(s(a, "Account")));
        if (found.isEmpty()) return fail(0, "查無此帳戶，請洽客服");
        if (found.size() > 1) return fail(3, "此手機號碼有多個帳號，請輸入電子信箱");
        JsonObject a = found.get(0);
        if (!String.valueOf(s(a, "Name")).isEmpty() && (f.get("name") == null || !f.get("name").trim().equals(s(a, "Name"))))
            return fail(0, "查無此帳戶，請洽客服");
        return ok(sms(a));
    }

    private JsonObject sms(JsonObject a) {
        String id = s(a, "CustomerId");
        int count = sendCounts.getOrDefault(id, 0);
        JsonObject result = object("Id", id);
        if (count >= SMS_LIMIT) {
            result.addProperty("HasSend", false);
            result.addProperty("SendCount", count);
            return result;
        }
        sendCounts.put(id, ++count);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(id, code);
        outbox.add(object("Mobile", s(a, "Mobile"), "CustomerId", id, "Code", code));
        System.out.println(String.format("[store stand-in] SMS to %s: 驗證碼 %s", s(a, "Mobile"), code));
        result.addProperty("HasSend", true);
        result.addProperty("SendCount", count);
        return result;
    }

    private MockResponse messageValidate(Map<String, String> f) {
        JsonObject a = account(f.get("id"));
        if (a == null) return fail(0, "查無此帳戶");
        String id = s(a, "CustomerId");
        int failures = verifyFailures.getOrDefault(id, 0);
        if (failures >= FAILURE_LIMIT) return fail(-1, "驗證錯誤次數已達上限");
        if (codes.get(id) == null || !codes.get(id).equals(f.get("code"))) {
            verifyFailures.put(id, ++failures);
            return fail(failures >= FAILURE_LIMIT ? -1 : 0, "驗證碼錯誤");
        }
        codes.remove(id);
        verifyFailures.remove(id);
        a.addProperty("Verified", true);
        resetAllowed.add(id);
        return ok(new JsonPrimitive(true));
    }

    private MockResponse resetPassword(Map<String, String> f) {
        JsonObject a = account(f.get("id"));
        if (a == null) return fail(0, "查無此帳戶");
        if (!resetAllowed.contains(s(a, "CustomerId"))) return fail(0, "請先完成簡訊驗證");
        if (f.get("password") == null || !f.get("password").equals(f.get("confirmPassword"))) return fail(0, "兩次輸入的密碼不一致");
        a.addProperty("Password", f.get("password"));
        a.addProperty("Locked", false);
        loginFailures.remove(s(a, "CustomerId"));
        resetAllowed.remove(s(a, "CustomerId"));
        return ok(new JsonPrimitive(true));
    }

    private MockResponse combine(Map<String, String> f) {
        List<JsonObject> found = filterList(accountsNamed(String.valueOf(f.get("account"))), a -> s(a, "Password").equals(f.get("password")));
        if (found.size() != 1) return fail(0, "帳號或密碼錯誤");
        String field = "1".equals(f.get("type")) ? "FbId" : "2".equals(f.get("type")) ? "LineId" : null;
        if (field == null || f.get("id") == null) return fail(0, "不支援的登入方式");
        JsonObject owner = linkedTo(field, f.get("id"));
        if (owner != null && owner != found.get(0)) return fail(0, "此第三方帳號已綁定其他會員");
        found.get(0).addProperty(field, f.get("id"));
        return ok(new JsonPrimitive(true));
    }

    private MockResponse kwWeb(String returnUrl) {
        if (returnUrl == null || returnUrl.isBlank()) return fail(0, "缺少 returnurl");
        return ok(new JsonPrimitive("https://www.shop.example/Account/KwLogin?token=" + UUID.randomUUID()
                + "&returnurl=" + URLEncoder.encode(returnUrl, StandardCharsets.UTF_8)));
    }

    private MockResponse loginProcess(String customerId, Map<String, String> f) {
        JsonObject record = object("CustomerId", customerId, "type", f.get("type"), "loginFrom", f.get("loginFrom"), "userAgent", f.get("userAgent"));
        loginRecords.add(record);
        return ok(new JsonPrimitive(true));
    }

    private MockResponse headerInfo() {
        JsonObject result = new JsonObject();
        result.add("CartList", new JsonArray());
        result.add("MyFavoriteList", new JsonArray());
        result.add("WishList", new JsonArray());
        result.add("HotList", data.get("hotWords"));
        return ok(result);
    }

    private MockResponse messagePool(String pushMessageId) {
        for (JsonObject m : list("pushMessages"))
            if (m.get("PushMessageId").getAsString().equals(pushMessageId)) return ok(object("JsonData", s(m, "JsonData")));
        return fail(0, "查無此推播訊息");
    }
    // endregion

    // region style wall and style users
    private MockResponse activityEvents() {
        JsonArray groups = new JsonArray();
        for (JsonObject g : list("eventGroups")) {
            JsonObject group = object("GroupId", s(g, "GroupId"), "GroupName", s(g, "GroupName"));
            group.add("GroupType", g.get("GroupType"));
            JsonArray contents = new JsonArray();
            for (JsonObject c : groupContents(g)) contents.add(wallItem(c));
            group.add("Contents", contents);
            groups.add(group);
        }
        JsonObject result = new JsonObject();
        result.add("EventGroup", groups);
        return ok(result);
    }

    private MockResponse eventGroup(JsonObject q) {
        JsonObject g = find("eventGroups", "GroupId", s(q, "SearchKey"));
        if (g == null) return fail(0, "查無此群組");
        List<JsonObject> items = groupContents(g);
        items.sort(order(i(q, "Status"), i(q, "SortMethod")));
        JsonObject result = page(items, i(q, "PageIndex"), i(q, "PageSize"), "Contents", this::wallItem);
        result.addProperty("GroupName", s(g, "GroupName"));
        result.add("GroupType", g.get("GroupType"));
        return ok(result);
    }

    private MockResponse styleCollection(JsonObject q) {
        List<JsonObject> items = filterList(list("contents"), c -> i(c, "Type") == 1);
        items.sort(order(i(q, "FilterValue"), i(q, "SortMethod")));
        return ok(page(items, i(q, "Page"), i(q, "Count"), "Contents", this::wallItem));
    }

    private MockResponse contentDetail(String contentId, int type, String viewer) {
        JsonObject c = find("contents", "Id", contentId);
        if (c == null || i(c, "Type") != type) return fail(0, "查無此內容");
        JsonObject author = find("personals", "PersonalId", s(c, "PersonalId"));
        JsonObject r = object("PersonalId", s(c, "PersonalId"), "PostAvatarUrl", s(author, "AvatarUrl"), "PostUser", s(author, "NickName"));
        for (String k : type == 1 ? new String[] {"PostDate", "ImagesUrl", "Description", "Products"} : new String[] {"PostOutline", "PostDate", "PostContainer"})
            r.add(k, c.get(k));
        for (String k : new String[] {"BrowseCount", "ThumbsCount", "FavoriteCount"}) r.add(k, c.get(k));
        r.addProperty("FollowStatus", follows(viewer, s(c, "PersonalId")));
        r.addProperty("IsThumbsUp", has(c.getAsJsonArray("ThumbsBy"), viewer));
        r.addProperty("IsFavorite", has(c.getAsJsonArray("FavoriteBy"), viewer));
        return ok(r);
    }

    private MockResponse recommend(String contentId, int type) {
        if (contentId != null && find("contents", "Id", contentId) == null) return fail(0, "查無此內容");
        List<JsonObject> items = filterList(list("contents"), c -> i(c, "Type") == type && !s(c, "Id").equals(contentId));
        items.sort(order(3, 2));
        JsonArray contents = new JsonArray();
        for (JsonObject c : items.subList(0, Math.min(6, items.size()))) {
            JsonObject item = wallItem(c);
            if (type == 2) {
                item.remove("PostAvatarUrl");
                item.add("PostDate", c.get("PostDate"));
            }
            contents.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("Contents", contents);
        return ok(result);
    }

    private MockResponse setContentEvent(JsonObject q, String viewer) {
        JsonObject c = find("contents", "Id", s(q, "ContentId"));
        if (c == null) return fail(0, "查無此內容");
        int type = i(q, "Type"), method = i(q, "Method");
        if (type == 3) {
            c.addProperty("BrowseCount", i(c, "BrowseCount") + 1);
        } else if ((type == 1 || type == 2) && (method == 1 || method == 2)) {
            JsonArray by = c.getAsJsonArray(type == 1 ? "ThumbsBy" : "FavoriteBy");
            String count = type == 1 ? "ThumbsCount" : "FavoriteCount";
            if (method == 1 && !has(by, viewer)) {
                by.add(viewer);
                c.addProperty(count, i(c, count) + 1);
            } else if (method == 2 && has(by, viewer)) {
                by.remove(new JsonPrimitive(viewer));
                c.addProperty(count, Math.max(0, i(c, count) - 1));
            }
        } else {
            return fail(0, "不支援的操作");
        }
        JsonObject result = new JsonObject();
        for (String k : new String[] {"BrowseCount", "ThumbsCount", "FavoriteCount"}) result.add(k, c.get(k));
        result.addProperty("IsThumbsUp", has(c.getAsJsonArray("ThumbsBy"), viewer));
        result.addProperty("IsFavorite", has(c.getAsJsonArray("FavoriteBy"), viewer));
        return ok(result);
    }

    private MockResponse personal(String personalId, String viewer) {
        JsonObject p = find("personals", "PersonalId", personalId);
        if (p == null) return fail(0, "查無此用戶");
        JsonObject r = p.deepCopy();
        r.remove("Follows");
        r.addProperty("FansCount", filterList(list("personals"), o -> has(o.getAsJsonArray("Follows"), personalId)).size());
        r.addProperty("FollowCount", p.getAsJsonArray("Follows").size());
        r.addProperty("StyleCount", authored(personalId).size());
        r.addProperty("FavoriteCount", favourites(personalId).size());
        r.addProperty("FollowStatus", follows(viewer, personalId));
        return ok(r);
    }

    private MockResponse personalCollection(JsonObject q) {
        String personalId = s(q, "PersonalId");
        if (find("personals", "PersonalId", personalId) == null) return fail(0, "查無此用戶");
        List<JsonObject> items = i(q, "ViewType") == 2 ? favourites(personalId) : authored(personalId);
        items.sort(order(1, 2));
        return ok(page(items, i(q, "Page"), i(q, "Count"), "Contents", c -> {
            JsonObject item = object("Id", s(c, "Id"), "Image", c.getAsJsonArray("ImagesUrl").get(0).getAsString());
            item.add("Type", c.get("Type"));
            if (c.has("Height")) item.add("Height", c.get("Height"));
            return item;
        }));
    }

    private MockResponse followCollection(JsonObject q, String viewer) {
        String personalId = s(q, "PersonalId");
        JsonObject p = find("personals", "PersonalId", personalId);
        if (p == null) return fail(0, "查無此用戶");
        List<JsonObject> people = i(q, "ViewType") == 2
                ? filterList(list("personals"), o -> has(p.getAsJsonArray("Follows"), s(o, "PersonalId")))
                : filterList(list("personals"), o -> has(o.getAsJsonArray("Follows"), personalId));
        return ok(page(people, i(q, "Page"), i(q, "Count"), "Contents", o -> {
            JsonObject item = object("PersonalId", s(o, "PersonalId"), "AvatarUrl", s(o, "AvatarUrl"), "NickName", s(o, "NickName"));
            item.addProperty("FollowStatus", follows(viewer, s(o, "PersonalId")) ? 1 : 0);
            return item;
        }));
    }

    private MockResponse setFollow(JsonObject q, String viewer) {
        String target = s(q, "PersonalId");
        if (find("personals", "PersonalId", target) == null) return fail(0, "查無此用戶");
        if (target.equals(viewer)) return fail(0, "無法追蹤自己");
        JsonArray follows = find("personals", "PersonalId", viewer).getAsJsonArray("Follows");
        if (i(q, "Method") == 1 && !has(follows, target)) follows.add(target);
        else if (i(q, "Method") == 2) follows.remove(new JsonPrimitive(target));
        else if (i(q, "Method") != 1) return fail(0, "不支援的操作");
        return ok(new JsonPrimitive(true));
    }

    private MockResponse personalEdit(JsonObject q, String viewer) {
        String nickName = s(q, "NickName") == null ? "" : s(q, "NickName").trim();
        if (nickName.isEmpty()) return fail(0, "暱稱不可空白");
        JsonObject p = find("personals", "PersonalId", viewer);
        if (!nickName.equals(s(p, "NickName")) || i(q, "Height") != i(p, "Height"))
            p.addProperty("LastModifyTime", System.currentTimeMillis());
        p.addProperty("NickName", nickName);
        for (String k : new String[] {"Introduction", "Height", "Area", "AgeVisibility", "AreaVisibility", "StarSignVisibility"})
            p.add(k, q.has(k) ? q.get(k) : null);
        if (s(q, "BirthDay") != null && !b(p, "BirthDayModifiedStatus")) {
            p.addProperty("BirthDay", s(q, "BirthDay"));
            p.addProperty("BirthDayModifiedStatus", true);
        }
        return ok(new JsonPrimitive(true));
    }

    private MockResponse uploadAvatar(JsonObject q, String viewer) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(String.valueOf(s(q, "Base64Image")));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) return fail(0, "圖片格式錯誤");
        avatars.put(viewer, image);
        String url = "https://img.shop.example/images/avatar/" + viewer + "-" + nextId++ + ".jpg";
        find("personals", "PersonalId", viewer).addProperty("AvatarUrl", url);
        return ok(new JsonPrimitive(url));
    }

    private String viewer(String customerId) {
        JsonObject a = account(customerId);
        if (s(a, "PersonalId") == null) {
            JsonObject p = object("PersonalId", "P" + customerId.substring(1), "NickName", s(a, "Name"));
            p.addProperty("RoleType", 1);
            p.addProperty("BirthDayModifiedStatus", false);
            p.addProperty("AreaVisibility", false);
            p.addProperty("AgeVisibility", false);
            p.addProperty("StarSignVisibility", false);
            p.addProperty("LastModifyTime", 0L);
            p.add("Follows", new JsonArray());
            data.getAsJsonArray("personals").add(p);
            a.addProperty("PersonalId", s(p, "PersonalId"));
        }
        return s(a, "PersonalId");
    }

    private JsonObject wallItem(JsonObject c) {
        JsonObject author = find("personals", "PersonalId", s(c, "PersonalId"));
        JsonObject item = object("Id", s(c, "Id"), "ImageUrl", c.getAsJsonArray("ImagesUrl").get(0).getAsString(),
                "PersonalId", s(c, "PersonalId"), "PostOutline", s(c, "PostOutline"),
                "PostAvatarUrl", s(author, "AvatarUrl"), "PostUser", s(author, "NickName"));
        if (c.has("Height")) item.add("Height", c.get("Height"));
        return item;
    }

    private List<JsonObject> groupContents(JsonObject g) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : g.getAsJsonArray("Contents")) items.add(find("contents", "Id", id.getAsString()));
        return items;
    }

    private List<JsonObject> authored(String personalId) {
        return filterList(list("contents"), c -> i(c, "Type") == 1 && personalId.equals(s(c, "PersonalId")));
    }

    private List<JsonObject> favourites(String personalId) {
        return filterList(list("contents"), c -> has(c.getAsJsonArray("FavoriteBy"), personalId));
    }

    private boolean follows(String viewer, String personalId) {
        JsonObject p = find("personals", "PersonalId", viewer);
        return p != null && has(p.getAsJsonArray("Follows"), personalId);
    }

    private static Comparator<JsonObject> order(int sortBy, int sortMethod) {
        String key = sortBy == 2 ? "BrowseCount" : sortBy == 3 ? "ThumbsCount" : sortBy == 4 ? "FavoriteCount" : sortBy == 5 ? "Height" : "PostDate";
        Comparator<JsonObject> ascending = Comparator.comparingLong(o -> o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0L);
        return sortMethod == 1 ? ascending : ascending.reversed();
    }

    private static JsonObject page(List<JsonObject> items, int page, int count, String key, Function<JsonObject, JsonObject> view) {
        int size = count > 0 ? count : Math.max(1, items.size()), current = Math.max(1, page);
        JsonArray out = new JsonArray();
        for (long k = (long) (current - 1) * size; k < Math.min(items.size(), (long) current * size); k++) out.add(view.apply(items.get((int) k)));
        JsonObject result = new JsonObject();
        result.addProperty("CurrentPage", current);
        result.addProperty("TotalPage", Math.max(1, (items.size() + size - 1) / size));
        result.add(key, out);
        return result;
    }
    // endregion

    // region questionnaires and guess-like
    private MockResponse setQuestionnaire(JsonObject q, String customerId) {
        q.addProperty("MemberID", customerId);
        JsonArray kept = filter(questionnaires, o -> !(customerId.equals(s(o, "MemberID")) && i(o, "Model") == i(q, "Model")));
        kept.add(q);
        questionnaires = kept;
        return ok(new JsonPrimitive(true));
    }

    private MockResponse uploadPictures(JsonObject q, String customerId) {
        JsonArray received = q.has("Pictures") && q.get("Pictures").isJsonArray() ? q.getAsJsonArray("Pictures") : new JsonArray();
        if (received.size() == 0) return fail(0, "未收到圖片");
        JsonArray urls = new JsonArray();
        for (int k = 0; k < received.size(); k++) urls.add("https://img.shop.example/images/questionnaire/" + customerId + "-" + nextId++ + ".jpg");
        JsonObject record = object("MemberID", customerId);
        record.add("Pictures", received);
        record.add("Urls", urls);
        pictures.add(record);
        return ok(urls);
    }

    private MockResponse guessLikeScore(JsonArray list, String customerId) {
        for (JsonElement e : list) {
            JsonObject score = e.getAsJsonObject().deepCopy();
            score.addProperty("MemberID", customerId);
            scores.add(score);
        }
        return json(200, base(1, "成功"));
    }
    // endregion

    // region push server
    private MockResponse push(String path, String checksum, JsonObject q) {
        String device = s(q, "device"), project = s(q, "project");
        if (device == null || device.length() < 8 || project == null) return json(400, base(0, "缺少裝置資料"));
        boolean update = path.equals("/api/device/update");
        if (!update && !path.equals("/api/device/query")) return new MockResponse().setResponseCode(404);
        String tail = mask(device.substring(device.length() - 8), 127), head = mask(device.substring(0, 8), 127);
        String expected = update
                ? String.format("%s$$%s=%%%s#%s=%s!^&%s*%s", tail, s(q, "message") != null ? mask(s(q, "message"), 12) : "",
                        project, device, i(q, "action"), "1", head)
                : String.format("%s=%%!%s#%s=^&%s*%s", tail, project, device, "1", head);
        if (!crc32(expected).equals(checksum)) return json(400, base(0, "Checksum 驗證失敗"));
        if (update) {
            JsonObject record = q.deepCopy();
            record.addProperty("time", System.currentTimeMillis());
            pushRecords.add(record);
            return json(200, base(1, "OK"));
        }
        JsonArray messages = new JsonArray();
        for (JsonObject m : list("pushMessages")) {
            String id = s(m, "PushMessageId");
            if (filter(pushRecords, o -> device.equals(s(o, "device")) && id.equals(s(o, "message")) && i(o, "action") == 2).size() == 0)
                messages.add(id);
        }
        JsonObject body = base(1, "OK");
        body.add("Messages", messages);
        return json(200, body);
    }

    private static JsonObject base(int resultCode, String message) {
        JsonObject body = object("Message", message);
        body.addProperty("ResultCode", resultCode);
        return body;
    }

    private static String mask(String text, int key) {
        byte[] bytes = text.getBytes();
        for (int k = 0; k < bytes.length; k++) bytes[k] ^= key;
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String crc32(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes());
        return String.format("%08X", crc.getValue());
    }
    // endregion

    // region helpers
    private JsonObject account(String customerId) {
        return find("accounts", "CustomerId", customerId);
    }

    private List<JsonObject> accountsNamed(String name) {
        return filterList(list("accounts"), a -> name.equalsIgnoreCase(s(a, "Account")) || name.equals(s(a, "Mobile")));
    }

    private JsonObject linkedTo(String field, String thirdPartyId) {
        return find("accounts", field, thirdPartyId);
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonObject o : list(array)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    private List<JsonObject> list(String array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> filterList(List<JsonObject> in, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : in) if (keep.test(o)) out.add(o);
        return out;
    }

    private static JsonArray filter(JsonArray in, java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) if (keep.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    private static boolean has(JsonArray array, String value) {
        return array != null && value != null && array.contains(new JsonPrimitive(value));
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    private static boolean b(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static int intOr(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) o.addProperty(keysAndValues[k], keysAndValues[k + 1]);
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static MockResponse ok(JsonElement result) {
        JsonObject body = base(1, "成功");
        body.add("Result", result);
        return json(200, body);
    }

    private static MockResponse fail(int resultCode, String message) {
        return json(200, base(resultCode, message));
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, k = 0; y < height; y++) {
            raw[k++] = 0;
            for (int x = 0; x < width; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) idat.write(chunk, 0, deflater.deflate(chunk));
        Buffer header = new Buffer().writeInt(width).writeInt(height).writeByte(8).writeByte(2).writeByte(0).writeByte(0).writeByte(0);
        Buffer out = new Buffer().write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(out, "IHDR", header.readByteArray());
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.readByteArray();
    }

    private static void pngChunk(Buffer out, String type, byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(content);
        out.writeInt(content.length).writeUtf8(type).write(content).writeInt((int) crc.getValue());
    }
    // endregion
}
