/*
 * Stand-in for the shop's backend server (BASE_URL https://api.shop.example:8081/): a JDK HttpsServer serving
 * the endpoints the app calls from in-memory state (Catalog), as {code,msg,data} envelopes computed from that
 * state and the request. Paths are accepted with or without "/1.2" and a leading slash. Business errors are
 * HTTP 200 with code != 200; a call needing a login without a valid "Authorization: Bearer <token>" answers
 * 1008, a frozen account 9900. SMS codes are printed to System.out, as a gateway would deliver them.
 * Payments never succeed here (the payment apps are absent): goods and card orders stay unpaid.
 * Pictures are solid-colour PNGs from /img/<name>.png. A published app version's package, /apk/app-<version>.apk,
 * is a small placeholder file (a line naming that version), not an installable APK.
 * Its TLS key and certificate (for api.shop.example) come from the key store that the JVM is given with
 * -Djavax.net.ssl.keyStore and -Djavax.net.ssl.keyStorePassword (stubs/server/shop.p12, which also holds the
 * certificate as a trusted entry, so the same file serves as the app's trust store).
 */
package shopserver;

import static java.util.stream.Collectors.toList;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import shopserver.Catalog.*;

public final class ShopServer {
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  static final int FAIL = 400, LOGIN = 1008, FROZEN = 9900;
  private static final Pattern GOODS_PATH = Pattern.compile("(.+?)/(\\d+)(?:/(\\d+))?");
  private static ShopServer shared;
  private final HttpsServer http;
  private final ExecutorService pool;
  private final Random random = new Random();
  private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
  private Catalog db;

  private ShopServer(int port) throws IOException {
    http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    http.setHttpsConfigurator(new HttpsConfigurator(tls()));
    pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    reset();
    Thread t = new Thread(http::start); // started from a daemon thread, the dispatcher is a daemon: no JVM waits on the server
    t.setDaemon(true);
    t.start();
    try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  private static SSLContext tls() throws IOException {
    char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
    try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      keys.load(in, password);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, password);
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(kmf.getKeyManagers(), null, null);
      return tls;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public static ShopServer start(int port) {
    try { return new ShopServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  /** The server of this JVM on 8081, started on first use. */
  public static synchronized ShopServer shared() {
    if (shared == null) shared = start(8081);
    return shared;
  }

  public static void main(String[] args) throws InterruptedException {
    System.out.println("Shop server stand-in on 127.0.0.1:" + start(8081).port());
    Thread.currentThread().join();
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
    synchronized (ShopServer.class) { if (shared == this) shared = null; }
  }

  /** Restores the seeded state: catalogue, users, orders; drops sessions and codes. */
  public synchronized void reset() { db = new Catalog("https://api.shop.example:" + port() + "/img/"); }

  /** The last SMS code sent to a phone (either code type), or null. */
  public synchronized String lastSmsCode(String mobile) { return db.lastCode.get(mobile); }

  /** Publishes an app version (versionType 1); updateType 1 forced, 0 optional. */
  public synchronized void addAppVersion(int versionCode, int updateType) {
    db.versions.add(version(db.versions.size() + 1, versionCode, updateType, db.img));
  }

  /**
   * Renews a phone's sessions, as the server does when a session ages: a call with an old token is refused
   * (HTTP 403) with a new token in the "refresh: 1" and "token" headers.
   */
  public synchronized void renewSessions(String mobile) {
    User u = byMobile(mobile);
    List<String> old = db.tokens.keySet().stream().filter(t -> db.tokens.get(t) == u.id).collect(toList());
    for (String t : old) { db.tokens.remove(t); db.renewed.put(t, login(u)); }
  }

  /** Freezes the account of a phone, as the shop's staff would: its calls then answer 9900. */
  public synchronized void freeze(String mobile) { byMobile(mobile).frozen = true; }

  /** Opens a store of an industry with n goods on sale, as a new seller would: its id. */
  public synchronized long openShop(long industry, int goods) { return db.openShop(industry, goods); }

  /** The next API call is refused, as a busy server answers: code 400, "Server busy". */
  public synchronized void failNext() { db.busy = true; }

  // --- transport

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
    int status = 200;
    byte[] out;
    try {
      if (path.matches("/img/[\\w.-]+\\.png")) {
        type = "image/png";
        out = pngs.computeIfAbsent(path.substring(5), ShopServer::png);
      } else if (path.startsWith("/apk/")) {
        type = "application/vnd.android.package-archive";
        synchronized (this) { out = apk(path.substring(5)); }
      } else {
        Req r = new Req(ex);
        String renewed;
        synchronized (this) { renewed = r.token == null ? null : db.renewed.get(r.token); }
        if (renewed != null) {
          ex.getResponseHeaders().set("refresh", "1");
          ex.getResponseHeaders().set("token", renewed);
          status = 403;
          out = envelope(403, "Session renewed", null);
        } else {
          Object data;
          synchronized (this) { data = route(r); }
          out = envelope(200, "ok", data);
        }
      }
    } catch (Biz e) {
      status = e.code == 404 ? 404 : 200;
      out = envelope(e.code, e.getMessage(), null);
    } catch (RuntimeException e) {
      e.printStackTrace();
      status = 500;
      out = envelope(500, "server error", null);
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, out.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(out); }
  }

  private static byte[] envelope(int code, String msg, Object data) {
    return GSON.toJson(m("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8);
  }

  static final class Biz extends RuntimeException {
    final int code;
    Biz(int code, String msg) { super(msg); this.code = code; }
  }

  static Biz fail(String msg) { return new Biz(FAIL, msg); }

  /** One request: normalised path, query and JSON body values, the caller's session. */
  final class Req {
    final String verb, path, token;
    final Map<String, String> q = new HashMap<>();
    final JsonObject b;

    Req(HttpExchange ex) throws IOException {
      verb = ex.getRequestMethod();
      String p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
      while (p.endsWith("/1.2")) p = p.substring(0, p.length() - 4);
      path = p;
      String raw = ex.getRequestURI().getRawQuery();
      for (String kv : raw == null ? new String[0] : raw.split("&")) {
        int i = kv.indexOf('=');
        if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
      }
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
      JsonElement e = buf.size() == 0 ? null : JsonParser.parseString(buf.toString("UTF-8"));
      b = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    JsonElement el(String k) {
      JsonElement e = q.containsKey(k) ? new JsonPrimitive(q.get(k)) : b.get(k);
      return e == null || e.isJsonNull() ? null : e;
    }
    String s(String k) { JsonElement e = el(k); return e == null ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString(); }
    boolean has(String k) { return !s(k).isEmpty(); }
    long l(String k, long d) { try { return has(k) ? (long) Double.parseDouble(s(k)) : d; } catch (NumberFormatException x) { return d; } }
    int i(String k, int d) { return (int) l(k, d); }
    Stream<JsonObject> list(String k) {
      JsonElement e = el(k);
      List<JsonObject> l = new ArrayList<>();
      if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) l.add(x.getAsJsonObject());
      return l.stream();
    }
    User guest() { Long id = token == null ? null : db.tokens.get(token); return id == null ? null : db.users.get(id); }
    User user() {
      User u = guest();
      if (u == null) throw new Biz(LOGIN, "Please log in again");
      if (u.frozen) throw new Biz(FROZEN, "This account is frozen");
      return u;
    }
    /** Page pageIndex (1-based) of pageSize items. */
    <T> List<T> page(List<T> all) {
      int size = Math.max(1, i("pageSize", 10)), from = Math.max(0, (i("pageIndex", 1) - 1) * size);
      return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
    <T> Map<String, Object> paged(List<T> all, Function<T, Object> view) { return m("list", map(page(all), view), "resultCount", all.size()); }
  }

  // --- routes

  private Object route(Req r) {
    sweep();
    if (db.busy) { db.busy = false; throw fail("Server busy"); }
    switch (r.verb + " " + r.path) {
      case "GET mms/wechatLogin": return wechatLogin(r.s("code"));
      case "POST mms/mobileLogin": return mobileLogin(r.s("mobileNumber"), r.s("code"));
      case "POST mms/binding": return binding(r);
      case "GET web/app/versio": return latestVersion(r.i("app_type", 1));
      case "GET version/editionByType": return latestVersion(r.i("versionType", 1));
      case "GET mms/message": return sendSms(r.s("mobileNumber"), r.i("codeType", 1));
      case "POST mms/userapply/apply": return applyPartner(r.user(), r.i("estimateDevelo", 0), r.s("applyReason"));
      case "GET mms/userapply/applyPartner": {
        User u = r.user();
        return m("estimateDevelo", u.applyNum, "applyState", u.applyState, "applyReason", u.applyReason, "failure", u.applyFailure);
      }
      case "GET gms/banner/bannerPicture": return pm(db.banners);
      case "GET gms/hot/search": return pm(db.hotWords);
      case "GET areaList":
      case "GET provincesList": return pm(db.provinces);
      case "GET sc/dataDic": return dataDic(r.i("dataType", 1), r.l("superDataId", 0));
      case "GET mms/appVersion/list": return pm(filter(db.versions, v -> v.get("versionType").equals(r.i("versionType", 1))));
      case "GET gms/commodity/homeCategoryA": return pm(db.catA);
      case "GET gms/commodity/homeCategoryB": return pm(filter(db.catB, c -> c.get("superiorId").equals(r.l("superiorId", 0))));
      case "GET gms/recommend/manager": return pm(recommend());
      case "POST gms/group/goodsinfoList": return groupList(r);
      case "POST gms/industrial/homeBelt": return m("resultList", r.page(db.belts), "resultCount", db.belts.size());
      case "POST gms/info/goodsinfoList": return r.paged(productList(r), this::productModel);
      case "POST rcequityrecord/cardRecord": return cardOrder(r.user(), r.l("cardId", 0));
      case "PUT mms/collection/followShop": return follow(r.user(), shop(r.l("shopId", 0)), r.i("collectionStatus", 0));
      case "GET mms/shop/existCate": return storeCategories(shop(r.l("shopId", 0)));
      case "GET mms/shop/collection": return storeInfo(shop(r.l("shopId", 0)), r.guest());
      case "POST gms/shop/shopGoods": return r.paged(filter(db.shops.values(), s -> s.industryId == r.l("industryId", 0)), this::storeModel);
      case "POST gms/shop/shopList": return shopList(r);
      case "GET mms/shop/pointOne": {
        Shop s = enterprise(r.l("enterpriseId", 0));
        return m("enterpriseName", s.enterprise, "region", s.region, "industryName", db.industries.get(s.industryId),
            "licensePicture", db.pic("license" + s.enterpriseId));
      }
      case "POST mms/enterprise/displayShow": return companyHtml(enterprise(r.l("enterpriseId", 0)), r.i("reqType", 1));
      case "GET mms/enterprise/elegantList": {
        Shop s = enterprise(r.l("enterpriseId", 0));
        List<Object> l = new ArrayList<>();
        for (int i = 1; i <= 4; i++) l.add(m("elegantUrl", db.pic("e" + s.enterpriseId + "-" + i), "id", (long) i, "upSort", i));
        return l;
      }
      case "GET mms/shop/existIndustry":
        return db.shops.values().stream().map(s -> s.industryId).distinct().map(i -> m("industryId", i, "industryName", db.industries.get(i))).collect(toList());
      case "GET gms/shop/highQuality":
        return map(filter(db.shops.values(), s -> s.quality), s -> m("shopId", s.id, "enterpriseId", s.enterpriseId, "shopName", s.name,
            "enterpriseName", s.enterprise, "companyLogo", db.pic("logo" + s.id), "companyProfile", s.profile,
            "goodsList", map(head(shopGoods(s, 1), 2), p -> m("picture", pic(p, "c"), "goodsId", p.id))));
      case "POST gms/shop/upLableList": return r.paged(shopGoods(shop(r.l("shopId", 0)), r.i("upLable", 2)), this::productModel);
      case "PUT mms/user": return editUser(r.user(), r);
      case "PUT pay/bankcard/bind":
      case "POST pay/bankcard": return bindBank(r.user(), r);
      case "POST pay/cashout/apply": return cashout(r.user(), r.l("outCash", 0), r.l("bankCardId", 0));
      case "GET mms/address": return pm(r.user().addresses);
      case "POST mms/address":
      case "PUT mms/address": return saveAddress(r.user(), r);
      case "DELETE mms/address": return deleteAddress(r.user(), r.l("refNo", 0));
      case "POST mms/defaultAddress": {
        User u = r.user();
        Map<String, Object> a = owned(u.addresses, "refNo", r.l("refNo", 0), "Address");
        u.addresses.forEach(x -> x.put("defaultAdress", x == a ? 1 : 0));
        return true;
      }
      case "GET pay/order/invoice": return pm(r.user().invoices);
      case "POST pay/order/invoice":
      case "PUT pay/order/invoice": return saveInvoice(r.user(), r);
      case "DELETE pay/order/invoice": {
        User u = r.user();
        return u.invoices.remove(owned(u.invoices, "id", r.l("id", 0), "Invoice"));
      }
      case "POST mms/synWeChat": return bindWeChat(r.user(), r.s("weChatCode"));
      case "POST mms/register": return register(r);
      case "GET logout": r.user(); return db.tokens.remove(r.token) != null;
      case "GET pay/bankcard": return r.user().banks;
      case "GET mms/userInfo": return userInfo(r.user());
      case "POST pay/commission/incomeDetails": {
        List<Map<String, Object>> l = r.user().incomes;
        return m("resultList", r.page(l), "resultCount", l.size());
      }
      case "POST oms/user/supplierList": return suppliers(r.user(), r);
      case "GET pay/person/income": {
        long[] a = money(r.user());
        return m("freezeAmount", a[0], "userableAmount", a[1], "totalAmount", a[0] + a[1]);
      }
      case "GET rcequitycard/userCard": return userCards(r.user());
      case "GET oms/order/marks": {
        List<Order> l = myOrders(r.user());
        List<Object> marks = new ArrayList<>();
        for (int s = 0; s <= 2; s++) marks.add(m("marks", count(l, s), "orderState", s));
        return pm(marks);
      }
      case "POST oms/order/orderList": {
        int st = r.i("orderState", -1);
        return r.paged(filter(myOrders(r.user()), o -> st < 0 || o.state == st), this::orderModel);
      }
      case "GET oms/order/orderInfo": return orderDetail(order(r.user(), r.l("id", 0)));
      case "PUT oms/order/confirm": {
        Order o = order(r.user(), r.l("id", 0));
        if (o.state != 2) throw fail("Only shipped orders can be confirmed");
        o.state = 3;
        return true;
      }
      case "PUT oms/order/orderCancel": {
        Order o = order(r.user(), r.l("id", 0));
        if (o.state != 0) throw fail("Only unpaid orders can be cancelled");
        cancel(o, 1);
        return true;
      }
      case "GET oms-pay/wechat/orderInfo": return payInfo(r.user(), r.s("outTradeNo"), r.i("orderType", 0), true);
      case "GET oms-pay/ali/orderInfo": return payInfo(r.user(), r.s("outTradeNo"), r.i("orderType", 0), false);
      case "POST oms/order/orderInfo": return addOrder(r.user(), r);
      case "POST oms/user/goodsList":
        return r.paged(boughtGoods(r.user()), p -> m("goodsId", p.id, "goodsName", p.name, "advisePrice", p.advise,
            "sellingPoint", p.sellingPoint, "specsList", map(p.specs, this::specModel), "carouselList", carousel(p, false)));
      case "GET sys/freight/freightCalculation": {
        Product p = product(r.l("goodsId", 0));
        if (!r.has("province")) throw fail("Please choose a shipping address");
        int n = Math.max(1, r.i("goodsNumber", p.minOrder));
        long f = freight(db, r.l("freightId", p.freightId), r.s("province"), n);
        return m("freight", f, "totalPrice", p.unitPrice(n) * n + f);
      }
    }
    Matcher g = GOODS_PATH.matcher(r.path);
    if (r.verb.equals("GET") && g.matches()) {
      Product p = product(Long.parseLong(g.group(2)));
      switch (g.group(1)) {
        case "gms/group/goodsInfo": return groupInfo(p);
        case "gms/upper/labels":
          return m("lablesList", map(p.tags, t -> m("tagValue", t)), "channelList", map(p.channels, c -> m("channelName", c[0], "channelPrice", c[1])),
              "cardIdList", map(p.cards, c -> m("cardId", c, "cardName", card(c).get("cardName"))));
        case "gms/picture/carousel": return pm(carousel(p, true));
        case "gms/picture/details": {
          List<Object> l = new ArrayList<>();
          for (int i = 1; i <= 2; i++) l.add(m("id", String.valueOf(i), "picture", pic(p, "d" + i)));
          return m("detailPicMap", p.html.isEmpty() ? null : p.html, "list", l);
        }
        case "gms/specs/details":
          return m("specsList", map(p.specs, this::specModel), "showList", map(p.shows, s -> m("paramName", s[0], "paramValue", s[1])));
        case "gms/info/goodsinfo": if (g.group(3) != null) return productInfo(p); break;
        case "rcequitycard/purchaseCard": r.user(); return pm(p.cards.isEmpty() ? db.cards : map(p.cards, this::card));
      }
    }
    throw new Biz(404, "No such endpoint: " + r.verb + " /" + r.path);
  }

  // --- account

  /** Sends a 6-digit code (codeType 1 login / bind, 2 bank card): printed as the SMS gateway would send it. */
  private Object sendSms(String mobile, int type) {
    if (!mobile.matches("1\\d{10}")) throw fail("Invalid mobile number");
    String code = String.format("%06d", random.nextInt(1_000_000));
    db.sms.put(type + ":" + mobile, new Object[] {code, now()});
    db.lastCode.put(mobile, code);
    System.out.println("SMS to " + mobile + ": " + code);
    return true;
  }

  /** Checks and uses up a code sent in the last 10 minutes. */
  private void checkCode(int type, String mobile, String code) {
    Object[] s = db.sms.get(type + ":" + mobile);
    if (s == null || !s[0].equals(code) || now() - (Long) s[1] > 600_000) throw fail("Wrong or expired verification code");
    db.sms.remove(type + ":" + mobile);
  }

  private String login(User u) {
    if (u.frozen) throw new Biz(FROZEN, "This account is frozen");
    String t = "t-" + UUID.randomUUID().toString().replace("-", "");
    db.tokens.put(t, u.id);
    return t;
  }

  private User byMobile(String mobile) { return first(db.users.values(), u -> mobile.equals(u.mobile)); }

  /** Invitation type (1 normal, 2 sales) of a code some user hands out. */
  private int invitationType(String code) {
    for (User u : db.users.values()) for (Map<String, Object> i : u.invites) if (i.get("invitation").equals(code)) return (Integer) i.get("invitationType");
    throw fail("Invitation code does not exist");
  }

  /**
   * WeChat login. Codes are not exchanged with WeChat here: the WeChat user of code C is "wx_" + C. The user
   * holding that WeChat id logs in (isBinding 1 once a phone is bound); an unknown one becomes a new user
   * without a phone (isBinding 0) until mms/binding. Seed: code "bob" is Bob, bound.
   */
  private Object wechatLogin(String code) {
    if (code.isEmpty()) throw fail("Missing WeChat code");
    User u = first(db.users.values(), x -> x.wechatId.equals("wx_" + code));
    if (u == null) u = db.user(db.nextUser++, null, "WeChat " + code, 1, "wx_" + code);
    return m("userId", u.id, "token", login(u), "isBinding", u.mobile == null ? 0 : 1);
  }

  /** Known phone: a session. Unknown phone: isRegister 0, and its code stays valid for mms/register. */
  private Object mobileLogin(String mobile, String code) {
    Object[] sms = db.sms.get("1:" + mobile);
    checkCode(1, mobile, code);
    User u = byMobile(mobile);
    if (u != null) return m("isRegister", 1, "token", login(u));
    db.sms.put("1:" + mobile, sms);
    return m("isRegister", 0, "token", null);
  }

  /** Registers a phone with the SMS code sent to it. */
  private Object register(Req r) {
    String mobile = r.s("mobileNumber");
    if (byMobile(mobile) != null) throw fail("This mobile number is already registered");
    int type = invitationType(r.s("invitation"));
    checkCode(1, mobile, r.s("code"));
    User u = invites(db.user(db.nextUser++, mobile, "User" + mobile.substring(7), type, ""));
    return m("invitationType", type, "token", login(u));
  }

  /** A user's own invitation codes: N<id> normal; S<id> sales for promoters. */
  private User invites(User u) {
    u.invites.add(m("invitation", "N" + u.id, "invitationType", 1));
    if (u.userType == 2) u.invites.add(m("invitation", "S" + u.id, "invitationType", 2));
    return u;
  }

  /** Binds a phone to a WeChat user without one (a phone already registered binds WeChat in its settings instead). */
  private Object binding(Req r) {
    String mobile = r.s("mobileNumber");
    User u = db.users.get(r.l("userId", 0));
    if (u == null || u.wechatId.isEmpty() || u.mobile != null) throw fail("Unknown WeChat user");
    checkCode(1, mobile, r.s("code"));
    if (byMobile(mobile) != null) throw fail("This mobile number is already registered");
    int type = invitationType(r.s("invitation"));
    u.mobile = mobile;
    u.userType = type;
    return m("invitationType", type, "token", login(invites(u)));
  }

  private Object bindWeChat(User u, String code) {
    boolean ok = !code.isEmpty() && u.wechatId.isEmpty() && first(db.users.values(), x -> x.wechatId.equals("wx_" + code)) == null;
    if (ok) u.wechatId = "wx_" + code;
    return m("wechatBinding", ok ? 0 : 1);
  }

  private Object userInfo(User u) {
    return m("userId", u.id, "mobileNumber", u.mobile, "nickName", u.nick, "birthday", u.birthday, "province", u.province, "city", u.city,
        "userType", u.userType, "wechatId", u.wechatId, "headImage", db.pic("avatar" + u.id), "list", u.interests, "invitationList", u.invites);
  }

  /** Partial update: interests (list), birthday, or region. */
  private Object editUser(User u, Req r) {
    if (r.el("list") != null) u.interests.clear();
    r.list("list").forEach(o -> {
      long id = o.get("interestId").getAsLong();
      u.interests.add(m("interestId", id, "interestName", catName(id)));
    });
    if (r.has("birthday")) {
      if (!r.s("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) throw fail("Invalid birthday");
      u.birthday = r.s("birthday");
    }
    if (r.has("province")) { u.province = r.s("province"); u.city = r.s("city"); u.area = r.s("area"); }
    return true;
  }

  private Object applyPartner(User u, int number, String reason) {
    if (u.userType == 3 || Objects.equals(u.applyState, 2)) throw fail("You are already a partner");
    if (Objects.equals(u.applyState, 0)) throw fail("Your application is under review");
    if (number <= 0 || reason.isEmpty()) throw fail("Please fill in the application");
    u.applyState = 0; u.applyNum = number; u.applyReason = reason; u.applyFailure = "";
    return true;
  }

  // --- addresses, invoices, money

  private static Map<String, Object> owned(List<Map<String, Object>> l, String key, long id, String what) {
    Map<String, Object> x = first(l, e -> e.get(key).equals(id));
    if (x == null) throw fail(what + " not found");
    return x;
  }

  private Object saveAddress(User u, Req r) {
    for (String k : "userName mobileNumber province city address".split(" ")) if (!r.has(k)) throw fail("Please complete the address");
    boolean add = r.verb.equals("POST");
    Map<String, Object> a = add ? new LinkedHashMap<>() : owned(u.addresses, "refNo", r.l("refNo", 0), "Address");
    for (String k : "userName mobileNumber province city county district address".split(" ")) a.put(k, r.s(k));
    if (add) { a.put("refNo", db.nextId++); u.addresses.add(a); }
    boolean def = r.i("defaultAdress", 0) == 1 || u.addresses.size() == 1;
    a.put("defaultAdress", def ? 1 : 0);
    if (def) u.addresses.forEach(x -> x.put("defaultAdress", x == a ? 1 : 0));
    return a.get("refNo");
  }

  private Object deleteAddress(User u, long refNo) {
    Map<String, Object> a = owned(u.addresses, "refNo", refNo, "Address");
    u.addresses.remove(a);
    if (a.get("defaultAdress").equals(1) && !u.addresses.isEmpty()) u.addresses.get(0).put("defaultAdress", 1);
    return true;
  }

  private Object saveInvoice(User u, Req r) {
    if (!r.has("rise") || !r.has("dutyParagraph")) throw fail("Please fill in the title and tax number");
    boolean add = r.verb.equals("POST");
    Map<String, Object> v = add ? new LinkedHashMap<>() : owned(u.invoices, "id", r.l("id", 0), "Invoice");
    if (add) { v.put("id", db.nextId++); u.invoices.add(v); }
    v.putAll(m("upType", r.i("upType", 0), "rise", r.s("rise"), "dutyParagraph", r.s("dutyParagraph"), "remarks", r.s("remarks")));
    return v;
  }

  /** Adds or (with bankCardId) changes the bank card; needs the codeType 2 code sent to the user's phone. */
  private Object bindBank(User u, Req r) {
    String[] keys = "fullName idCard bankCardNumber parentBanks bank".split(" ");
    for (String k : keys) if (!r.has(k)) throw fail("Please complete the bank card details");
    checkCode(2, String.valueOf(u.mobile), r.s("code"));
    Map<String, Object> c = r.has("bankCardId") ? owned(u.banks, "bankCardId", r.l("bankCardId", 0), "Bank card") : new LinkedHashMap<>();
    if (c.isEmpty()) { c.put("bankCardId", db.nextId++); u.banks.add(c); }
    for (String k : keys) c.put(k, r.s(k));
    c.put("mobileNumber", u.mobile);
    return true;
  }

  /** {freezing, usable}: finished commissions less withdrawals are usable; pending commissions and withdrawals freeze. */
  private static long[] money(User u) {
    long usable = 0, freeze = 0;
    for (Map<String, Object> i : u.incomes) {
      if (i.get("status").equals(1)) usable += (Long) i.get("actualMoney");
      if (i.get("status").equals(0)) freeze += (Long) i.get("expectMoney");
    }
    for (Map<String, Object> c : u.cashouts) { usable -= (Long) c.get("outCash"); freeze += (Long) c.get("outCash"); }
    return new long[] {freeze, usable};
  }

  private Object cashout(User u, long amount, long cardId) {
    owned(u.banks, "bankCardId", cardId, "Bank card");
    if (amount < 10000) throw fail("The minimum withdrawal is 100 yuan");
    if (amount > money(u)[1]) throw fail("Insufficient balance");
    u.cashouts.add(m("outCash", amount, "bankCardId", cardId, "time", time(now())));
    return true;
  }

  // --- catalogue

  private Product product(long id) {
    Product p = db.products.get(id);
    if (p == null) throw fail("Product not found");
    return p;
  }

  private Map<String, Object> card(long id) {
    Map<String, Object> c = first(db.cards, x -> x.get("cardId").equals(id));
    if (c == null) throw fail("Card not found");
    return c;
  }

  private String catName(long id) { Map<String, Object> c = first(db.catA, x -> x.get("id").equals(id)); return c == null ? "" : (String) c.get("cateName"); }
  private String beltName(long id) { return id > 0 && id <= db.belts.size() ? (String) db.belts.get((int) id - 1).get("shortName") : ""; }
  private String pic(Product p, String suffix) { return db.pic("p" + p.id + "-" + suffix); }
  private static int stepTag(Product p) { return p.steps.isEmpty() ? 0 : 1; }
  private static long shareEarn(Product p) { return (p.advise - p.minPrice()) / 10; }

  /** Banner pictures; ids are strings in ProductImageModel, numbers in the bought-goods carouselList. */
  private List<Object> carousel(Product p, boolean textIds) {
    List<Object> l = new ArrayList<>();
    for (long i = 1; i <= 3; i++) l.add(m("id", textIds ? "" + i : i, "picture", pic(p, "" + i)));
    return l;
  }

  private List<Object> steps(Product p) { return map(p.steps, s -> m("minArea", (int) s[0], "maxArea", (int) s[1], "areaPrice", s[2])); }

  /** Keys shared by ProductModel and GroupBuyModel, plus the given ones. */
  private Map<String, Object> listItem(Product p, Object... more) {
    Map<String, Object> v = m("id", p.id, "goodsName", p.name, "categoryAId", p.catA, "categoryBId", p.catB, "stockNum", p.stock,
        "supplierId", "" + p.supplierId, "status", (long) p.status, "buyableList", map(p.cards, c -> m("buyableUserName", card(c).get("cardName"))),
        "salesVolume", p.sales, "advisePrice", p.advise, "upperShelfTime", time(p.shelved), "industBeltName", beltName(p.beltId),
        "picture", pic(p, "1"), "sellingPoint", p.sellingPoint, "coverImage", pic(p, "c"));
    v.putAll(m(more));
    return v;
  }

  private Object productModel(Product p) {
    return listItem(p, "currentPrice", p.price, "labelsList", map(p.tags, t -> m("tagValue", t)), "industSortName", catName(p.catA),
        "shareEarn", shareEarn(p), "updateTime", time(p.shelved), "productCode", p.code(), "originalStock", p.originalStock,
        "ifStepPrice", stepTag(p), "stepPriceList", steps(p));
  }

  private Object productInfo(Product p) {
    Shop s = db.shops.get(p.shopId);
    return m("id", p.id, "goodsName", p.name, "currentPrice", p.price, "stockNum", p.stock, "stockUnit", "pcs", "supplierName", db.suppliers.get(p.supplierId),
        "salesVolume", p.sales, "advisePrice", p.advise, "industBeltName", beltName(p.beltId), "category", catName(p.catA),
        "sellingPoint", p.sellingPoint, "minOrder", p.minOrder, "minOrderUnit", "pcs", "freight", p.freightId, "designerId", null,
        "shareEarn", shareEarn(p), "status", p.status, "delflag", p.delflag, "img", null, "productCode", p.code(), "originalStock", p.originalStock,
        "ifStepPrice", stepTag(p), "stepPriceList", steps(p), "shopId", p.shopId, "ifSettledIn", p.settledIn,
        "shopInfo", p.settledIn != 2 ? null : m("enterpriseId", s.enterpriseId, "shopId", s.id, "shopName", s.name, "companyLogo", db.pic("logo" + s.id),
            "enterpriseName", s.enterprise, "companyProfile", s.profile, "industryId", s.industryId, "industryName", db.industries.get(s.industryId),
            "salesNum", salesNum(s), "weekAdd", weekAdd(s), "alreadySaleNum", p.sales),
        "goodsBrand", null, "shelfLabel", null);
  }

  private Object specModel(Spec s) {
    return m("paramName", s.name, "id", s.id, "keySort", s.sort, "valueList", map(s.values, v -> m("paramValue", v[1],
        "picture", (Boolean) v[2] ? db.pic("spec" + v[0]) : null, "valueSort", s.values.indexOf(v) + 1, "id", v[0])));
  }

  /** Goods on sale filtered by the ids given (0 or absent: any), name, label and card; sorted by SortState or, with a shopId, StoreSortState. */
  private List<Product> productList(Req r) {
    String name = r.s("goodsName").toLowerCase(), label = r.s("labelName");
    List<Product> l = filter(db.products.values(), p -> !p.group && p.delflag == 0 && p.status == r.i("status", 1)
        && is(r, "categoryAId", p.catA) && is(r, "categoryBId", p.catB) && is(r, "supplierId", p.supplierId) && is(r, "shopId", p.shopId)
        && is(r, "industBeltId", p.beltId) && (!r.has("buyableUserId") || p.cards.contains(r.l("buyableUserId", 0)))
        && !(r.s("allBuyable").equals("1") && p.cards.isEmpty()) && !(r.s("sellPoint").equals("1") && p.sellingPoint.isEmpty())
        && p.name.toLowerCase().contains(name) && (label.isEmpty() || p.tags.contains(label)
        || p.feature == 0 && label.matches(Catalog.HOT_WORDS) || p.feature == 1 && label.matches(Catalog.NEW_WORDS)));
    int sort = r.i("sort", 0), shelf = r.i("shelfLabel", 0);
    Comparator<Product> c = Comparator.comparingLong(p -> p.id);
    Comparator<Product> profit = Comparator.comparingLong(p -> p.advise - p.minPrice()), price = Comparator.comparingLong(Product::minPrice);
    if (shelf == 2) c = Comparator.comparingLong((Product p) -> -p.shelved);
    else if (shelf == 1 || sort == 1) c = Comparator.comparingInt((Product p) -> -p.sales);
    else if (r.l("shopId", 0) > 0 && sort > 1) c = sort == 2 ? profit : sort == 4 ? profit.reversed() : sort == 5 ? price : price.reversed();
    else if (sort == 2) c = profit.reversed();
    l.sort(c);
    Set<Long> care = r.list("categoryAIdList").filter(o -> o.has("categoryAId")).map(o -> o.get("categoryAId").getAsLong()).collect(java.util.stream.Collectors.toSet());
    l.sort(Comparator.comparing((Product p) -> !care.contains(p.catA))); // the user's interests first
    return l;
  }

  private static boolean is(Req r, String key, long value) { long v = r.l(key, 0); return v <= 0 || v == value; }

  /** A store's goods on sale: 2 newest first ("new shelf"), 1 best-selling first. */
  private List<Product> shopGoods(Shop s, int label) {
    List<Product> l = filter(db.products.values(), p -> p.shopId == s.id && p.listable());
    l.sort(label == 2 ? Comparator.comparingLong((Product p) -> -p.shelved) : Comparator.comparingInt((Product p) -> -p.sales));
    return l;
  }

  private List<Object> recommend() {
    List<Object> l = new ArrayList<>();
    for (Product p : db.products.values()) {
      int flag = p.group ? (gpStatus(p) <= 2 ? 2 : -1) : p.listable() ? p.feature : -1;
      if (flag >= 0) l.add(m("goodsName", p.name, "picture", pic(p, "c"), "labelFlag", (long) flag, "goodsId", p.id, "advisePrice", p.advise, "gpPrice", p.minPrice()));
    }
    return l;
  }

  /** 5 not started, 1 running, 2 running and formed, 3 ended formed, 4 ended failed. */
  private static int gpStatus(Product p) {
    boolean formed = p.gpCurrent >= p.gpMin;
    return now() < p.gpStart ? 5 : now() < p.gpEnd ? (formed ? 2 : 1) : (formed ? 3 : 4);
  }

  private static long groupLeft(Product p) { return Math.max(0, (now() < p.gpStart ? p.gpStart : p.gpEnd) - now()); }

  /** startStatus 1 running group buys, 0 upcoming; sortRule 1 latest start first. */
  private Object groupList(Req r) {
    boolean running = r.i("startStatus", 1) == 1;
    List<Product> l = filter(db.products.values(), p -> p.group && p.delflag == 0 && p.status == r.i("status", 1)
        && (running ? gpStatus(p) <= 2 : gpStatus(p) == 5) && p.name.toLowerCase().contains(r.s("goodsName").toLowerCase())
        && is(r, "categoryAId", p.catA) && is(r, "categoryBId", p.catB));
    l.sort(Comparator.comparingLong((Product p) -> r.i("sortRule", 1) == 1 ? -p.gpStart : p.gpStart));
    return r.paged(l, p -> listItem(p, "label", p.tags.isEmpty() ? "" : p.tags.get(0), "groupByTime", time(p.gpStart), "gpStatus", gpStatus(p),
        "gpPrice", p.price, "gpMinNumber", p.gpMin, "minOrderUnit", "pcs", "gpCurrentNumber", p.gpCurrent, "groupLeftTime", groupLeft(p)));
  }

  private Object groupInfo(Product p) {
    if (!p.group) throw fail("Group buy not found");
    return m("goodsName", p.name, "categoryAId", p.catA, "categoryBId", p.catB, "supplierId", p.supplierId, "supplier", db.suppliers.get(p.supplierId),
        "sellingPoint", p.sellingPoint, "gpPrice", p.price, "advisePrice", p.advise, "minOrder", p.minOrder, "minOrderUnit", "pcs", "gpUnit", "pcs",
        "gpMinNumber", p.gpMin, "freight", p.freightId, "industBeltId", p.beltId > 0 ? p.beltId : null, "industBelt", beltName(p.beltId),
        "designerId", null, "coverImage", pic(p, "c"), "gpStarttime", time(p.gpStart), "gpEndtime", time(p.gpEnd),
        "deliveryTime", day(p.gpEnd + 5 * Catalog.DAY), "category", catName(p.catA), "maxNum", p.stock, "maxNumUnit", "pcs",
        "gpCurrentNumber", p.gpCurrent, "gpStatus", gpStatus(p), "groupLeftTime", groupLeft(p), "goodsId", p.id, "delflag", p.delflag,
        "status", p.status, "originalNum", p.originalStock, "productCode", p.code());
  }

  /** A card order to pay (the card is granted on payment, which never comes here). */
  private Object cardOrder(User u, long cardId) {
    Map<String, Object> c = card(cardId);
    String no = "C" + day(now()).replace("-", "") + String.format("%04d", db.nextNo++);
    db.cardOrders.put(no, new Object[] {u.id, cardId, c.get("promotionPrice")});
    return no;
  }

  private Object userCards(User u) {
    List<Object> l = new ArrayList<>();
    u.cards.forEach((id, since) -> {
      long until = since + (Integer) card(id).get("effective") * Catalog.DAY;
      if (until > now()) l.add(m("cardName", card(id).get("cardName"), "effective", day(until), "resultCount", 1, "cardId", id));
    });
    return m("cardList", l);
  }

  // --- stores

  private Shop shop(long id) {
    Shop s = db.shops.get(id);
    if (s == null) throw fail("Store not found");
    return s;
  }

  private Shop enterprise(long id) {
    Shop s = first(db.shops.values(), x -> x.enterpriseId == id);
    if (s == null) throw fail("Company not found");
    return s;
  }

  private int salesNum(Shop s) { return shopGoods(s, 1).stream().mapToInt(p -> p.sales).sum(); }
  private int weekAdd(Shop s) { return filter(shopGoods(s, 2), p -> p.shelved > now() - 7 * Catalog.DAY).size(); }

  private Object storeModel(Shop s) {
    return m("shopId", s.id, "enterpriseId", s.enterpriseId, "shopName", s.name, "enterpriseName", s.enterprise, "companyLogo", db.pic("logo" + s.id),
        "companyProfile", s.profile, "weekAdd", weekAdd(s), "salesNum", salesNum(s), "region", s.region, "industryName", db.industries.get(s.industryId),
        "industryId", s.industryId, "goodsList", map(head(shopGoods(s, 1), 3), p -> m("goodsId", p.id,
            "goodsName", p.name, "picture", pic(p, "1"), "ifStepPrice", stepTag(p), "currentPrice", p.price, "advisePrice", p.advise, "stepPriceList", steps(p))));
  }

  private Object storeInfo(Shop s, User u) {
    return m("ifStore", u != null && u.follows.contains(s.id) ? 1 : 0, "storeNum", s.followers + filter(db.users.values(), x -> x.follows.contains(s.id)).size(),
        "shopId", s.id, "shopName", s.name, "companyLogo", db.pic("logo" + s.id), "companyProfile", s.profile, "enterpriseId", s.enterpriseId, "shopState", s.state);
  }

  private Object storeCategories(Shop s) {
    return shopGoods(s, 1).stream().map(p -> p.catA).distinct().sorted().map(id -> m("categoryId", id, "categoryName", catName(id))).collect(toList());
  }

  /** collectionStatus is the state the app shows (1 followed); the call toggles it. */
  private Object follow(User u, Shop s, int current) {
    if (current == 1) u.follows.remove(s.id); else u.follows.add(s.id);
    return m("ifStore", u.follows.contains(s.id) ? 1 : 0);
  }

  /** With userId: the caller's followed stores; else stores whose store or company name holds shopName. */
  private Object shopList(Req r) {
    if (r.has("userId")) return r.paged(map(r.user().follows, this::shop), s -> storeModel((Shop) s));
    return r.paged(filter(db.shops.values(), s -> (s.name + " " + s.enterprise).toLowerCase().contains(r.s("shopName").toLowerCase())), this::storeModel);
  }

  private Object companyHtml(Shop s, int type) {
    return type == 2 ? "<h3>Qualification</h3><p>" + s.enterprise + " holds a valid business licence.</p><img src=\"" + db.pic("license" + s.enterpriseId) + "\"/>"
        : type == 3 ? "<h3>Service</h3><p>Shipping within 48 hours from " + s.region + ", returns within 7 days.</p>"
        : "<h3>" + s.enterprise + "</h3><p>" + s.profile + " Based in " + s.region + ".</p>";
  }

  // --- orders

  /** Freight of a template: base + per extra piece, free from a count, extra for remote provinces; no template: free. */
  static long freight(Catalog db, long freightId, String province, int n) {
    long[] t = db.freights.get(freightId);
    if (t == null || t[2] > 0 && n >= t[2]) return 0;
    return t[0] + Math.max(0, n - 1) * t[1] + (Catalog.REMOTE.contains(province) ? t[3] : 0);
  }

  private List<Order> myOrders(User u) {
    List<Order> l = filter(db.orders.values(), o -> o.userId == u.id);
    Collections.reverse(l);
    return l;
  }

  private static long count(List<Order> l, int state) { return l.stream().filter(o -> o.state == state).count(); }

  private Order order(User u, long id) {
    Order o = db.orders.get(id);
    if (o == null || o.userId != u.id) throw fail("Order not found");
    return o;
  }

  /** Unpaid orders are cancelled (cancelType 3) when their payment time is over. */
  private void sweep() { for (Order o : db.orders.values()) if (o.state == 0 && o.time + Catalog.PAY_TIME < now()) cancel(o, 3); }

  private void cancel(Order o, int type) {
    Product p = db.products.get(o.goodsId);
    o.state = 4;
    o.cancelType = type;
    p.stock += o.number;
    p.sales -= o.number;
    if (p.group) p.gpCurrent -= o.number;
  }

  /** An order from the posted goods, count, unit price, address, invoice and specs; the goods' stock is held for it. */
  private Object addOrder(User u, Req r) {
    Product p = db.products.get(r.l("goodsId", 0));
    int n = r.i("goodsNumber", 0), type = r.i("orderType", 1);
    if (p == null || p.delflag == 1) throw new Biz(7002, "The product has been deleted");
    if (type == 2 ? !p.group || gpStatus(p) > 2 : p.group || p.status != 1) throw new Biz(7003, "The product is not on sale");
    if (n < p.minOrder) throw new Biz(7016, "The minimum order is " + p.minOrder + " pcs");
    if (n > p.stock) throw new Biz(7011, "Not enough stock");
    if (r.l("goodsPrice", -1) != p.unitPrice(n)) throw new Biz(7032, "The price has changed, please order again");
    if (!p.cards.isEmpty() && p.cards.stream().noneMatch(u.cards::containsKey)) throw new Biz(7041, "This product needs an equity card");
    Map<String, Object> a = owned(u.addresses, "refNo", r.l("refNo", 0), "Shipping address");
    Order o = new Order();
    if (r.i("whetherInvoice", 0) == 1) { o.whetherInvoice = 1; o.invoice = owned(u.invoices, "id", r.l("invoiceId", 0), "Invoice"); }
    for (Spec s : type == 2 ? new ArrayList<Spec>() : p.specs) {
      long id = r.list("specsList").filter(x -> x.has("paramId") && x.get("paramId").getAsLong() == s.id && x.has("valueId"))
          .mapToLong(x -> x.get("valueId").getAsLong()).findFirst().orElse(-1);
      Object[] v = first(s.values, x -> x[0].equals(id));
      if (v == null) throw fail("Please choose " + s.name);
      o.specs.add(m("paramName", s.name, "paramValue", v[1], "id", v[0]));
    }
    o.id = db.nextOrder++; o.userId = u.id; o.goodsId = p.id; o.number = n; o.unit = p.unitPrice(n); o.type = type; o.time = now();
    o.no = "O" + day(o.time).replace("-", "") + String.format("%04d", db.nextNo++);
    o.receiver = (String) a.get("userName"); o.mobile = (String) a.get("mobileNumber"); o.province = (String) a.get("province");
    o.address = a.get("province") + " " + a.get("city") + " " + a.get("county") + " " + a.get("address");
    o.freight = freight(db, p.freightId, o.province, n);
    p.stock -= n;
    p.sales += n;
    if (p.group) p.gpCurrent += n;
    db.orders.put(o.id, o);
    return m("id", o.id, "orderNo", o.no);
  }

  /** Keys shared by the order list row and the order detail. */
  private Map<String, Object> orderCommon(Order o, Product p) {
    boolean paid = o.payTime > 0;
    return m("orderState", o.state, "logisticsNo", o.logisticsNo, "mobileNumber", o.mobile, "supplier", db.suppliers.get(p.supplierId),
        "goodsName", p.name, "goodsPrice", o.unit, "currentPrice", o.unit, "goodsNumber", o.number, "goodsId", p.id, "whetherInvoice", o.whetherInvoice,
        "totalPrice", o.total(), "freight", o.freight, "actualPrice", paid ? o.total() : 0, "orderNo", o.no, "orderListPicture", pic(p, "1"),
        "payNumber", o.payNumber, "payType", o.payType, "orderTime", time(o.time), "payTime", paid ? time(o.payTime) : "",
        "gpDeliveryTime", p.group ? day(p.gpEnd + 5 * Catalog.DAY) : "", "orderType", o.type, "gpStatus", p.group ? gpStatus(p) : 0,
        "cancelType", o.cancelType, "specsList", o.specs, "totalGoodsprice", o.unit * o.number, "orderUpdateStatus", 0,
        "totalGoodspriceUpdate", 0, "freightUpdate", 0, "totalPriceUpdate", 0);
  }

  private Object orderModel(Order o) {
    Product p = db.products.get(o.goodsId);
    Map<String, Object> v = orderCommon(o, p);
    v.putAll(m("id", o.id, "ascription", "", "userName", o.receiver, "category", catName(p.catA), "gpEndTime", p.group ? time(p.gpEnd) : ""));
    return v;
  }

  private Object orderDetail(Order o) {
    Product p = db.products.get(o.goodsId);
    Shop s = p.settledIn == 2 ? db.shops.get(p.shopId) : null; // a store only for goods settled in a store
    Map<String, Object> iv = o.invoice != null ? o.invoice : m("upType", 0, "rise", "", "dutyParagraph", "", "remarks", null), v = orderCommon(o, p);
    v.putAll(m("express", o.express, "receiver", o.receiver, "address", o.address,
        "timeRemaining", o.state == 0 ? Math.max(0, (o.time + Catalog.PAY_TIME - now()) / 1000) : 0, "invoiceType", iv.get("upType"),
        "invoiceRise", iv.get("rise"), "invoiceDuty", iv.get("dutyParagraph"), "invoiceRemarks", iv.get("remarks"),
        "deliveryTime", o.state == 2 || o.state == 3 ? time(o.payTime + Catalog.DAY) : "", "gpEndtime", p.group ? time(p.gpEnd) : "",
        "shopName", s == null ? null : s.name, "shopId", s == null ? null : s.id));
    return v;
  }

  /** Goods of the caller's paid orders, latest first, each once. */
  private List<Product> boughtGoods(User u) {
    return myOrders(u).stream().filter(o -> o.payTime > 0 && o.state != 4).map(o -> db.products.get(o.goodsId)).distinct().collect(toList());
  }

  /** The suppliers of the caller's bought goods, with those goods. */
  private Object suppliers(User u, Req r) {
    Map<Long, List<Product>> by = new LinkedHashMap<>();
    for (Product p : boughtGoods(u)) by.computeIfAbsent(p.supplierId, k -> new ArrayList<>()).add(p);
    List<Long> ids = new ArrayList<>(by.keySet());
    return m("resultCount", ids.size(), "supplierList", map(r.page(ids), id -> m("supplierId", id, "supplierName", db.suppliers.get(id),
        "goodsList", map(by.get(id), p -> m("goodsId", p.id, "goodsName", p.name, "coverImage", pic(p, "c"), "disparity", p.advise - p.minPrice(),
            "goodsType", p.group ? 2 : 1, "currentPrice", p.price, "ifStepPrice", stepTag(p), "stepPriceList", steps(p))))));
  }

  /** Pay parameters for an unpaid goods order (orderType 0) or card order (1) of the caller; the signatures are the stand-in's own. */
  private Object payInfo(User u, String no, int orderType, boolean wechat) {
    long amount;
    String subject;
    Order o = first(db.orders.values(), x -> x.no.equals(no) && x.userId == u.id);
    Object[] c = db.cardOrders.get(no);
    if (orderType == 1 && c != null && c[0].equals(u.id)) {
      amount = (Long) c[2];
      subject = card((Long) c[1]).get("cardName") + " card";
    } else if (orderType != 1 && o != null) {
      if (o.state != 0) throw fail("The order cannot be paid");
      amount = o.total();
      subject = db.products.get(o.goodsId).name;
    } else throw fail("Order not found");
    String ts = "" + now() / 1000;
    if (wechat) {
      Map<String, Object> w = m("appid", "wx0000shopstandin", "noncestr", hash(ts + no).substring(0, 32), "package", "Sign=WXPay",
          "partnerid", "1900000109", "prepayid", "wx" + ts + hash(no).substring(0, 12), "timestamp", ts);
      // The real WeChat Pay APP payment parameters are signed with the merchant's key, by MD5 or
      // HMAC-SHA256 over the fields sorted by name and given as upper-case hex. Here no key is
      // used: the sign is the SHA-256 hex of the map's toString with the amount appended, cut to
      // 32 characters and upper-cased.
      w.put("sign", hash(w + "&amount=" + amount).substring(0, 32).toUpperCase());
      return w;
    }
    String biz = GSON.toJson(m("out_trade_no", no, "total_amount", String.format("%d.%02d", amount / 100, amount % 100), "subject", subject));
    try {
      // The sign_type is RSA2, but the sign appended below is a keyless hex SHA-256 digest of this
      // string. A real Alipay RSA2 signature is an RSA signature with SHA-256, made with the
      // merchant's private key and Base64-encoded.
      String s = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
          + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(time(now()), "UTF-8") + "&version=1.0";
      return m("payInfo", s + "&sign=" + hash(s));
    } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
  }

  // --- helpers

  private Object latestVersion(int type) {
    List<Map<String, Object>> l = filter(db.versions, v -> v.get("versionType").equals(type));
    if (l.isEmpty()) throw fail("No version published");
    return Collections.max(l, Comparator.comparingInt(v -> (Integer) v.get("versionCode")));
  }

  /** The placeholder package of a published version, by its downloadName. */
  private byte[] apk(String name) {
    Map<String, Object> v = first(db.versions, x -> x.get("downloadName").equals(name));
    if (v == null) throw new Biz(404, "No such package");
    return ("Placeholder package of distribution " + v.get("versionNum") + "\n").getBytes(StandardCharsets.UTF_8);
  }

  static Map<String, Object> version(int id, int code, int updateType, String img) {
    String num = code / 100 + "." + code / 10 % 10 + "." + code % 10, url = img.replace("/img/", "/apk/app-" + num + ".apk");
    return m("versionId", id, "versionType", 1, "appName", "distribution", "versionNum", num, "versionCode", code, "alipayOnOff", 1, "wxpayOnOff", 1,
        "description", "Version " + num, "isShowPay", 1, "downloadUrl", url, "downloadName", "app-" + num + ".apk", "appNum", "official", "updateType", updateType);
  }

  /** One level of areas: provinces (dataType 1), a province's cities (2), a city's areas (5). */
  private Object dataDic(int type, long parent) {
    Map<String, Object> a = first(db.areas, x -> x.get("dataId").equals(parent));
    return type == 1 ? db.provinces : a == null ? new ArrayList<>() : a.get("sonList");
  }

  static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Map<String, Object> pm(List<?> l) { return m("list", l, "resultCount", l.size()); }
  private static <T> List<Object> map(Collection<T> l, Function<T, Object> f) { return l.stream().map(f).collect(toList()); }
  private static <T> List<T> filter(Collection<T> l, java.util.function.Predicate<T> f) { return l.stream().filter(f).collect(toList()); }
  private static <T> T first(Collection<T> l, java.util.function.Predicate<T> f) { return l.stream().filter(f).findFirst().orElse(null); }
  private static <T> List<T> head(List<T> l, int n) { return l.subList(0, Math.min(n, l.size())); }
  private static long now() { return System.currentTimeMillis(); }
  static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
  private static String day(long ms) { return time(ms).substring(0, 10); }

  private static String hash(String s) {
    try {
      StringBuilder b = new StringBuilder();
      for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
      return b.toString();
    } catch (Exception e) { throw new IllegalStateException(e); }
  }

  /** A 64x64 PNG of one colour taken from the file name, so different pictures look different. */
  private static byte[] png(String name) {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int h = name.hashCode(), rgb = 0x505050 + (h & 0x7f7f7f);
    for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
    return out.toByteArray();
  }
}
