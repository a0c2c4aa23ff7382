/*
 * Stand-in for the shop's backend server: the in-memory state behind ShopServer (seeded catalogue,
 * users, orders, sessions). A new Catalog is the seeded state; every change is made here.
 */
package shopserver;

import static shopserver.ShopServer.m;

import java.util.*;

final class Catalog {
  /** A product; group-buy goods are products with {@code group} set (price = group price). Money in fen. */
  static final class Product {
    long id, catA, catB, price, advise, supplierId, shopId, beltId, freightId, gpStart, gpEnd, shelved;
    int stock, originalStock, minOrder = 1, sales, status = 1, delflag, feature = -1, settledIn = 1, gpMin, gpCurrent;
    String name, sellingPoint, html = "";
    boolean group;
    final List<String> tags = new ArrayList<>();
    final List<long[]> steps = new ArrayList<>(); // {minArea, maxArea (-1 = open), areaPrice}
    final List<Spec> specs = new ArrayList<>();
    final List<String[]> shows = new ArrayList<>(); // {paramName, paramValue}
    final List<Object[]> channels = new ArrayList<>(); // {channelName, channelPrice}
    final List<Long> cards = new ArrayList<>(); // equity cards needed to buy it ("VIP" goods)

    Product step(long min, long max, long price) { steps.add(new long[] {min, max, price}); return this; }
    Product tag(String t) { tags.add(t); return this; }
    Product show(String k, String v) { shows.add(new String[] {k, v}); return this; }
    Product channel(String n, long price) { channels.add(new Object[] {n, price}); return this; }
    Product card(long id) { cards.add(id); return this; }
    Product feature(int f) { feature = f; return this; }
    Product min(int n) { minOrder = n; return this; }
    /** A spec group with values as id, text pairs; the first value has a picture. */
    Product spec(long id, String name, Object... idText) {
      Spec s = new Spec();
      s.id = id; s.name = name; s.sort = specs.size() + 1;
      for (int i = 0; i < idText.length; i += 2) s.values.add(new Object[] {((Number) idText[i]).longValue(), idText[i + 1], i == 0});
      specs.add(s);
      return this;
    }
    String code() { return (group ? "G" : "P") + id; }
    long minPrice() { return steps.stream().mapToLong(s -> s[2]).min().orElse(price); }
    /** Unit price for a count: the step covering it (the nearest step outside them), else the price. */
    long unitPrice(int n) {
      for (long[] s : steps) if (n >= s[0] && (s[1] < 0 || n <= s[1])) return s[2];
      return steps.isEmpty() ? price : steps.get(n < steps.get(0)[0] ? 0 : steps.size() - 1)[2];
    }
    boolean listable() { return !group && delflag == 0 && status == 1; }
  }

  static final class Spec { long id; String name; int sort; final List<Object[]> values = new ArrayList<>(); } // {id, text, hasPicture}

  static final class Shop { long id, enterpriseId, industryId; String name, enterprise, region, profile; int followers, state; boolean quality; }

  static final class User {
    long id; int userType; boolean frozen;
    String mobile, nick, birthday, province, city, area, wechatId;
    Integer applyState; int applyNum; String applyReason = "", applyFailure = "";
    final List<Map<String, Object>> interests = new ArrayList<>(), invites = new ArrayList<>(), addresses = new ArrayList<>(),
        invoices = new ArrayList<>(), banks = new ArrayList<>(), incomes = new ArrayList<>(), cashouts = new ArrayList<>();
    final Set<Long> follows = new LinkedHashSet<>();
    final Map<Long, Long> cards = new LinkedHashMap<>(); // cardId -> since (ms)
  }

  static final class Order {
    long id, userId, goodsId, unit, freight, time, payTime;
    int number, type, state, whetherInvoice;
    String no, receiver, mobile, address, province, payNumber = "", logisticsNo = "", express = "";
    Integer payType, cancelType;
    Map<String, Object> invoice;
    final List<Map<String, Object>> specs = new ArrayList<>();
    long total() { return unit * number + freight; }
  }

  static final long DAY = 86_400_000L, PAY_TIME = 30 * 60_000L;
  /** Featured tile titles arrive as labelName; matched by keyword to labelFlag 0 (hot) and 1 (new). */
  static final String HOT_WORDS = "(?i).*(hot|\u70ed|\u7206).*", NEW_WORDS = "(?i).*(new|\u65b0).*";
  static final Set<String> REMOTE = new HashSet<>(Arrays.asList("Xinjiang", "Tibet"));

  final String img; // picture base URL: this server's /img/
  final long now = System.currentTimeMillis();
  final Map<Long, Product> products = new LinkedHashMap<>();
  final Map<Long, Shop> shops = new LinkedHashMap<>();
  final Map<Long, String> suppliers = new HashMap<>(), industries = new LinkedHashMap<>();
  final Map<Long, long[]> freights = new HashMap<>(); // id -> {base, per extra piece, free from count (0 never), remote extra}
  final List<Map<String, Object>> catA = new ArrayList<>(), catB = new ArrayList<>(), belts = new ArrayList<>(),
      cards = new ArrayList<>(), versions = new ArrayList<>(), hotWords = new ArrayList<>(), banners = new ArrayList<>();
  final List<Map<String, Object>> provinces = new ArrayList<>(), areas = new ArrayList<>(); // areas: all levels
  final Map<Long, User> users = new LinkedHashMap<>();
  final Map<Long, Order> orders = new LinkedHashMap<>();
  final Map<String, Object[]> cardOrders = new HashMap<>(); // no -> {userId, cardId, amount}
  final Map<String, Long> tokens = new HashMap<>();
  final Map<String, Object[]> sms = new HashMap<>(); // "type:mobile" -> {code, issued ms}
  final Map<String, String> lastCode = new HashMap<>();
  final Map<String, String> renewed = new HashMap<>(); // old token -> the new one the server handed out
  long nextUser = 9004, nextOrder = 3004, nextId = 100, nextNo = 1;
  boolean busy; // the next API call is refused

  Catalog(String img) {
    this.img = img;
    for (String c : "1 Women,2 Men,3 Home".split(",")) {
      long id = Long.parseLong(c.substring(0, 1));
      catA.add(m("id", id, "cateName", c.substring(2), "picture", pic("cat" + id), "sortA", (int) id));
    }
    for (String c : "11 Dresses,12 Tops,21 Shirts,22 Trousers,31 Kitchen,32 Tableware".split(",")) {
      long id = Long.parseLong(c.substring(0, 2));
      catB.add(m("id", id, "superiorId", id / 10, "cateName", c.substring(3), "picture", pic("cat" + id), "sortB", (int) id % 10));
    }
    String belt = "Humen Guangdong Dongguan,Shaxi Guangdong Zhongshan,Xintang Guangdong Guangzhou,Zhili Zhejiang Huzhou,"
        + "Haining Zhejiang Jiaxing,Keqiao Zhejiang Shaoxing,Yiwu Zhejiang Jinhua,Datang Zhejiang Zhuji,Jinjiang Fujian Quanzhou,"
        + "Shishi Fujian Quanzhou,Puning Guangdong Jieyang,Gurao Guangdong Shantou";
    for (String b : belt.split(",")) {
      String[] c = b.split(" ");
      long id = belts.size() + 1;
      belts.add(m("id", id, "beltName", c[0] + " industrial belt", "beltPicture", pic("belt" + id), "shortName", c[0], "province", c[1],
          "city", c[2], "introduce", c[0] + " in " + c[2] + " gathers hundreds of factories.", "contacts", "Manager " + c[0],
          "contactNumber", "0769-880" + (1000 + id), "uptime", ShopServer.time(now - id * 30 * DAY)));
    }
    industries.put(1L, "Apparel");
    industries.put(2L, "Home goods");
    suppliers.put(7L, "Factory A");
    suppliers.put(9L, "Factory B");
    shop(5, 50, 1, "Shop A", "A Ltd", "Guangzhou", "We make everyday clothes.", 88, true, 1);
    shop(6, 60, 2, "Shop B", "B Ltd", "Hangzhou", "Kitchen and table goods.", 40, true, 1);
    shop(8, 80, 1, "Shop C", "C Ltd", "Shenzhen", "Closed for review.", 3, false, 2); // frozen
    freights.put(3L, new long[] {600, 100, 0, 1000});
    freights.put(4L, new long[] {1000, 0, 10, 2000});
    cards.add(m("cardId", 3L, "cardName", "Gold", "price", 19900L, "promotionPrice", 9900L, "effective", 365, "cardDetails", "Member goods for a year."));
    cards.add(m("cardId", 4L, "cardName", "Silver", "price", 9900L, "promotionPrice", 4900L, "effective", 180, "cardDetails", "Member goods for half a year."));

    // id, name, category A, B, price, advise price, stock, supplier, shop, belt, freight id, shelved days ago, sales, selling points
    p(101, "T-shirt", 1, 12, 1990, 3990, 500, 7, 5, 1, 3, 2, 120, "soft|cheap").min(2).step(1, 9, 1990).step(10, -1, 1790).feature(0).tag("hot")
        .spec(1, "Color", 11, "Red", 12, "Blue").spec(2, "Size", 21, "M", 22, "L").show("Material", "Cotton").channel("Tmall", 4990)
        .html = "<p>Cotton T-shirt</p><img src=\"" + pic("p101-d1") + "\"/>";
    p(102, "Summer dress", 1, 11, 5990, 9990, 200, 7, 5, 2, 3, 3, 80, "light|breezy").feature(1).tag("new").spec(3, "Size", 31, "S", 32, "M", 33, "L");
    p(103, "Oxford shirt", 2, 21, 4990, 8990, 300, 9, 5, 3, 3, 20, 60, "crisp").spec(4, "Size", 41, "M", 42, "L");
    p(104, "Chinos", 2, 22, 6990, 12900, 150, 9, 5, 4, 3, 40, 200, "slim|stretch").step(1, 4, 6990).step(5, -1, 6490).feature(0).channel("JD", 11900);
    p(105, "Chef knife", 3, 31, 3990, 6990, 80, 9, 6, 7, 4, 5, 45, "sharp").feature(1).show("Steel", "VG10");
    p(106, "Wool scarf", 1, 12, 2990, 5990, 1, 7, 5, 5, 3, 60, 300, "warm").min(2); // out of stock
    p(107, "Old jacket", 1, 12, 8990, 15990, 20, 7, 5, 1, 3, 200, 10, "retired").status = 6; // deleted
    products.get(107L).delflag = 1;
    p(108, "Silk dress", 1, 11, 19900, 39900, 50, 7, 5, 2, 3, 10, 15, "member price|silk").card(3).spec(5, "Size", 51, "S", 52, "M"); // needs card 3
    p(109, "Tea set", 3, 32, 12900, 19900, 60, 9, 6, 7, 4, 4, 30, "porcelain").settledIn = 2; // extended-store goods
    p(110, "Linen pants", 2, 22, 5490, 9990, 120, 9, 5, 4, 3, 15, 25, "cool");
    p(111, "Cotton socks", 2, 21, 990, 1990, 900, 7, 5, 1, 0, 30, 500, "5 pairs");
    p(112, "Apron", 3, 31, 1590, 2990, 70, 9, 6, 7, 4, 25, 12, "waterproof");
    // id, name, category A, B, group price, advise price, group size, joined, stock, starts/ends in days, supplier, shop, freight id
    g(201, "Group tee", 1, 12, 1500, 3000, 50, 12, 100, -1, 3, 7, 5, 3);
    g(202, "Group pan", 3, 31, 4500, 8900, 50, 60, 200, -2, 1, 9, 6, 4); // formed
    g(203, "Group hoodie", 1, 12, 6900, 12900, 30, 0, 80, 2, 6, 7, 5, 3); // upcoming

    Map<String, Object> gd = area(null, 440000, "Guangdong"), sz = area(gd, 440300, "Shenzhen"), gz = area(gd, 440100, "Guangzhou");
    area(sz, 440305, "Nanshan"); area(sz, 440304, "Futian"); area(gz, 440106, "Tianhe"); area(gz, 440105, "Haizhu");
    Map<String, Object> zj = area(null, 330000, "Zhejiang"), hz = area(zj, 330100, "Hangzhou");
    area(hz, 330106, "Xihu"); area(hz, 330108, "Binjiang"); area(area(zj, 330200, "Ningbo"), 330203, "Haishu");
    Map<String, Object> bj = area(area(null, 110000, "Beijing"), 110100, "Beijing");
    area(bj, 110105, "Chaoyang"); area(bj, 110108, "Haidian");
    area(area(area(null, 650000, "Xinjiang"), 650100, "Urumqi"), 650102, "Tianshan");

    versions.add(ShopServer.version(1, 1, 0, img));
    for (String w : "dress,t-shirt,shirt,knife".split(",")) hotWords.add(m("keyword", w, "id", hotWords.size() + 1));
    for (String t : "Summer sale,New arrivals,Group buys".split(",")) banners.add(m("bannerPicture", pic("banner" + (banners.size() + 1)), "title", t, "url", ""));

    User alice = user(9001, "13800138000", "Alice", 1, "");
    alice.birthday = "1996-01-31"; alice.province = "Guangdong"; alice.city = "Shenzhen";
    alice.interests.add(m("interestId", 1L, "interestName", "Women"));
    alice.invites.add(m("invitation", "ALICE1", "invitationType", 1));
    alice.addresses.add(m("userName", "Alice", "mobileNumber", "13800138000", "province", "Guangdong", "city", "Shenzhen",
        "county", "Nanshan", "district", "", "address", "No. 1 Keji Road", "refNo", 55L, "defaultAdress", 1));
    alice.invoices.add(m("id", 7L, "upType", 0, "rise", "A Ltd", "dutyParagraph", "91440300MA5EXAMPLE", "remarks", ""));
    alice.banks.add(m("bankCardId", 12L, "fullName", "Alice", "idCard", "440305199601310022", "bankCardNumber", "6222020000001234",
        "parentBanks", "ICBC", "bank", "Nanshan branch", "mobileNumber", "13800138000"));
    // id, turnover, rate, paid out, type (0/1 card level 1/2, 2/3 goods level 1/2), status (0 freezing, 1 done, 2 cancelled), order
    income(alice, 1, 200000, 0.1, 20000, 2, 1, 3002);
    income(alice, 2, 9900, 0.5, 4950, 0, 1, 0);
    income(alice, 3, 50000, 0.1, 0, 3, 0, 3003);
    income(alice, 4, 19900, 0.1, 0, 2, 2, 0);
    order(3001, alice, 101, 2, 2, "SF1234567890"); // shipped
    order(3002, alice, 102, 1, 3, "SF1234567891"); // complete
    order(3003, alice, 201, 3, 1, ""); // group buy, waiting for shipment
    User bob = user(9002, "13900139000", "Bob", 3, "wx_bob");
    bob.invites.add(m("invitation", "NORMAL1", "invitationType", 1));
    bob.invites.add(m("invitation", "SALE1", "invitationType", 2));
    bob.cards.put(3L, now - 10 * DAY);
    bob.applyState = 2; bob.applyNum = 30; bob.applyReason = "Many friends in retail";
    user(9003, "13700137000", "Carol", 1, "").frozen = true;
  }

  String pic(String name) { return img + name + ".png"; }

  private Product p(long id, String name, long a, long b, long price, long advise, int stock, long supplier, long shop, long belt,
      long freight, int daysAgo, int sales, String selling) {
    Product p = new Product();
    p.id = id; p.name = name; p.catA = a; p.catB = b; p.price = price; p.advise = advise; p.stock = p.originalStock = stock;
    p.supplierId = supplier; p.shopId = shop; p.beltId = belt; p.freightId = freight; p.shelved = now - daysAgo * DAY;
    p.sales = sales; p.sellingPoint = selling;
    products.put(id, p);
    return p;
  }

  private void g(long id, String name, long a, long b, long price, long advise, int min, int joined, int stock, int start, int end,
      long supplier, long shop, long freight) {
    Product p = p(id, name, a, b, price, advise, stock, supplier, shop, 0, freight, Math.max(0, -start), joined, min + " to form a group");
    p.group = true; p.gpMin = min; p.gpCurrent = joined; p.gpStart = now + start * DAY; p.gpEnd = now + end * DAY;
    p.show("Material", "Cotton");
  }

  private void shop(long id, long ent, long industry, String name, String entName, String region, String profile, int fans, boolean quality, int state) {
    Shop s = new Shop();
    s.id = id; s.enterpriseId = ent; s.industryId = industry; s.name = name; s.enterprise = entName; s.region = region;
    s.profile = profile; s.followers = fans; s.quality = quality; s.state = state;
    shops.put(id, s);
  }

  /** A store opened after the seeding, with n goods (women's tops): its id. */
  long openShop(long industry, int n) {
    long id = Collections.max(shops.keySet()) + 1;
    shop(id, id * 10, industry, "Shop " + id, "Company " + id, "Dongguan", "Opened today.", 0, false, 1);
    for (int i = 1; i <= n; i++) p(id * 100 + i, "Goods " + id + "-" + i, 1, 12, 1000 + i * 100, 3000, 50, 7, id, 1, 3, 0, i, "");
    return id;
  }

  /** An AreaModel: province (dataType 1), city (2) or area (5), its children in sonList. */
  @SuppressWarnings("unchecked")
  private Map<String, Object> area(Map<String, Object> parent, long id, String name) {
    Map<String, Object> a = m("dataId", id, "superDataId", parent == null ? null : parent.get("dataId"), "dataName", name,
        "dataType", parent == null ? 1 : parent.get("superDataId") == null ? 2 : 5, "orderCode", "" + id, "sonList", new ArrayList<>());
    (parent == null ? provinces : (List<Map<String, Object>>) parent.get("sonList")).add(a);
    areas.add(a);
    return a;
  }

  User user(long id, String mobile, String nick, int type, String wechatId) {
    User u = new User();
    u.id = id; u.mobile = mobile; u.nick = nick; u.userType = type; u.wechatId = wechatId;
    users.put(id, u);
    return u;
  }

  private void income(User u, long id, long gmv, double rate, long paid, int type, int status, long orderId) {
    u.incomes.add(m("id", id, "dealTime", ShopServer.time(now - id * DAY), "gmv", gmv, "rate", rate, "expectMoney", Math.round(gmv * rate),
        "actualMoney", paid, "incomeType", type, "mobileNumber", "13900139000", "status", status, "orderId", orderId));
  }

  /** An order the user paid before the stand-in started. */
  private void order(long id, User u, long goodsId, int n, int state, String logistics) {
    Product p = products.get(goodsId);
    Map<String, Object> a = u.addresses.get(0);
    Order o = new Order();
    o.id = id; o.userId = u.id; o.goodsId = goodsId; o.number = n; o.unit = p.unitPrice(n); o.type = p.group ? 2 : 1; o.state = state;
    o.time = now - (3100 - id) * DAY; o.payTime = o.time + 60_000; o.payType = 1; o.payNumber = "2020" + id;
    o.no = "O" + ShopServer.time(o.time).substring(0, 10).replace("-", "") + id;
    o.receiver = "Alice"; o.mobile = u.mobile; o.province = "Guangdong"; o.address = "Guangdong Shenzhen Nanshan " + a.get("address");
    o.freight = ShopServer.freight(this, p.freightId, o.province, n);
    o.logisticsNo = logistics; o.express = logistics.isEmpty() ? "" : "SF Express";
    for (Spec s : p.specs) o.specs.add(m("paramName", s.name, "paramValue", s.values.get(0)[1], "id", s.values.get(0)[0]));
    orders.put(id, o);
  }
}
