// Stand-in backend: a JDK-only HTTP server on 127.0.0.1 that answers the app's calls from the files in stubs/backend/data.
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    static final Locale BR = new Locale("pt", "BR");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static String B;
    static Path DATA;
    static Element CAT, NEWS, LIB;
    static final Properties SET = new Properties();
    // users.csv columns: 0 id, 1 username, 2 password, 3 name, 4 email, 5 cpf, 6 type, 7 planoId, 8 valid, 9 bought
    static final List<String[]> USERS = new CopyOnWriteArrayList<>();
    static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> DEVICES = new ConcurrentHashMap<>(), APPS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> AVATARS = new ConcurrentHashMap<>();
    static final List<Map<String, Object>> RECEIVED = new CopyOnWriteArrayList<>();
    static final AtomicInteger SEQ = new AtomicInteger(1000);
    static final List<Iss> ISSUES = new ArrayList<>();
    static final Map<String, Pg> PAGES = new HashMap<>();
    // reads served per edition: each page PDF or page image (not a thumb) sent to a reader
    static final Map<String, Integer> READS = new ConcurrentHashMap<>();

    record Iss(Element pub, Element el, String cd, String ed, List<Pg> pages, LocalDate date) {
        long epoch() { return date.atStartOfDay(ZONE).toInstant().toEpochMilli(); }
        String a(String n) { return el.getAttribute(n); }
    }
    record Pg(Iss iss, Element el, int nr, String id) {}
    record Req(String method, String path, Map<String, String> q, Headers h, String body) {
        String p(String k) { return q.getOrDefault(k, ""); }
        String hd(String k) { return Objects.toString(h.getFirst(k), ""); }
    }
    record Res(int code, String type, byte[] body) {}

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        DATA = Path.of(args.length > 1 ? args[1] : Files.isDirectory(Path.of("stubs/backend/data")) ? "stubs/backend/data" : "data");
        B = "http://127.0.0.1:" + port + "/";
        load();
        HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        srv.createContext("/", ex -> {
            Res res;
            try {
                String raw = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                Map<String, String> q = params(raw);
                if (Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "").contains("form-urlencoded")) q.putAll(params(body));
                res = handle(new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, ex.getRequestHeaders(), body));
            } catch (Exception e) {
                e.printStackTrace();
                res = new Res(500, "text/plain", ("erro: " + e).getBytes(UTF_8));
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.code);
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
            ex.getResponseBody().write(res.body);
            ex.close();
        });
        srv.setExecutor(Executors.newFixedThreadPool(8));
        srv.start();
        System.out.println("Stand-in backend on " + B + " with data from " + DATA.toAbsolutePath());
    }

    static void load() throws Exception {
        CAT = xml("catalogue.xml");
        NEWS = xml("news.xml");
        LIB = xml("library.xml");
        try (FileReader r = new FileReader(DATA.resolve("settings.properties").toFile(), UTF_8)) { SET.load(r); }
        for (String line : Files.readAllLines(DATA.resolve("users.csv")))
            if (!line.isBlank() && !line.startsWith("#")) USERS.add(Arrays.copyOf(line.split(";", -1), 10));
        for (Element p : kids(CAT, "publication"))
            for (Element e : kids(p, "issue")) {
                Iss i = new Iss(p, e, p.getAttribute("cd"), e.getAttribute("ed"), new ArrayList<>(), day(e.getAttribute("data")));
                for (Element g : kids(e, "page")) {
                    Pg pg = new Pg(i, g, i.pages.size() + 1, i.ed + (i.pages.size() + 1));
                    i.pages.add(pg);
                    PAGES.put(pg.id, pg);
                }
                ISSUES.add(i);
            }
        ISSUES.sort(Comparator.comparing(Iss::date).reversed());
    }

    static Res handle(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/maven-api/v1/")) return api(r, p.substring(14));
        if (p.startsWith("/img/")) return image(p.substring(5));
        if (p.startsWith("/acervo/")) return library(r, p.substring(8));
        if (p.startsWith("/nd/acervo/")) return library(r, p.substring(11));
        if (p.startsWith("/page/")) {
            Element e = find(kids(LIB, "page"), "name", p.substring(6));
            return e == null ? notFound() : html(e.getAttribute("title"), "<p>" + x(e.getTextContent()) + "</p>");
        }
        if (p.startsWith("/pdf/") || p.startsWith("/text/") || p.startsWith("/items/")) {
            Pg g = PAGES.get(p.replaceAll(".*/|\\..*", ""));
            if (g == null) return notFound();
            if (p.startsWith("/pdf/")) {
                READS.merge(g.iss.ed, 1, Integer::sum);
                return new Res(200, "application/pdf", pdf(g));
            }
            if (p.startsWith("/text/")) return new Res(200, "text/plain; charset=ISO-8859-1", pageText(g).getBytes(ISO_8859_1));
            return xmlRes(textItems(g));
        }
        if (p.startsWith("/media/sound/") || p.startsWith("/media/radio/")) return new Res(200, "audio/wav", wav(p));
        if (p.startsWith("/users/avatar/")) {
            byte[] b = AVATARS.get(p.substring(14));
            return b == null ? notFound() : new Res(200, "image/jpeg", b);
        }
        if (p.startsWith("/news/article/")) {
            Element e = find(kids(NEWS, "article"), "id", p.substring(14));
            return e == null ? notFound() : html(e.getAttribute("title"), "<p><b>" + x(e.getAttribute("summary")) + "</b></p><img src='"
                    + B + "img/news/" + e.getAttribute("id") + ".jpg' width='100%'><p>" + x(e.getTextContent()) + "</p>");
        }
        if (p.startsWith("/club/offer/")) {
            Element e = find(kids(LIB, "offer"), "id", p.substring(12));
            return e == null ? notFound() : html(e.getAttribute("title"), "<p><b>" + x(e.getAttribute("desconto")) + "</b></p><p>" + x(e.getTextContent()) + "</p>");
        }
        if (p.startsWith("/v360/")) {
            Element e = find(kids(LIB, "video"), "id", p.substring(6));
            return e == null ? notFound() : html(e.getAttribute("titulo"), "<img src='" + B + "img/v360/" + e.getAttribute("id") + ".jpg' width='100%'>");
        }
        switch (p) {
            case "/v3/publish": return xmlRes(feed(r.q));
            case "/v3/categories": return xmlRes("<c>" + kids(CAT, "category").stream().map(c -> "<categoria" + at("id", c.getAttribute("id"),
                    "nome", c.getAttribute("nome"), "nomeEn", c.getAttribute("nomeEn"), "nomeEs", c.getAttribute("nomeEs"), "src", B + "img/cat/"
                    + c.getAttribute("id") + ".jpg", "thumb", B + "img/cat/" + c.getAttribute("id") + "_thumb.jpg") + "/>").collect(Collectors.joining()) + "</c>");
            case "/v3/menu": {
                Element pub = find(kids(CAT, "publication"), "cd", r.p("cd"));
                return pub == null ? json(404, List.of()) : json(200, issueMenu(pub));
            }
            case "/v3/permission": return permissions(r);
            case "/v3/install": {
                String key = "MF" + SEQ.incrementAndGet();
                APPS.put(key, m("user", r.p("user"), "device", r.p("device"), "versao", r.p("versao"), "cd", r.p("cd"), "ep", r.p("ep")));
                return text(key);
            }
            case "/v3/push": {
                Map<String, Object> app = APPS.get(r.p("chave"));
                if (app == null) return text("ERRO: chave desconhecida");
                app.put("token", r.p("token"));
                return text("OK");
            }
            case "/v3/postit": {
                String data = r.p("data"), chave = jf(data, "chave");
                if (chave == null || !APPS.containsKey(chave)) return text("ERRO: chave desconhecida");
                int id = SEQ.incrementAndGet();
                RECEIVED.add(m("postit", id, "chave", chave, "pg", jf(data, "pg"), "descricao", jf(data, "descricao")));
                return text("[\"id:" + id + "\"]");
            }
            case "/v3/register": return register(r);
            case "/v3/forgot": {
                // opened in the app's browser (LoginDialogNew) without a user name: the form that asks for it
                if (!r.q.containsKey("username")) return html("Esqueci minha senha", "<form>Usuário ou e-mail <input name='username'> <input type='submit' value='Enviar'></form>");
                String[] u = user(r.p("username"));
                return text(u == null ? "Usuário não encontrado." : "Enviamos as instruções para " + u[4].replaceAll("(?<=^.).*(?=@)", "***") + ".");
            }
            case "/app/campos.jsp": return xmlRes("<campos>" + kids(LIB, "field").stream().filter(f -> f.getAttribute("tipo").equalsIgnoreCase(r.p("tipo"))
                    && f.getAttribute("param").equals(r.p("param"))).map(f -> "<campo" + at("id", f.getAttribute("id"), "nome", f.getAttribute("nome"),
                    "nomeEn", f.getAttribute("nomeEn"), "nomeEs", f.getAttribute("nomeEs")) + "/>").collect(Collectors.joining()) + "</campos>");
            case "/theme.zip": return new Res(200, "application/zip", theme());
            case "/media/video.mp4": return new Res(200, "video/mp4", Files.readAllBytes(DATA.resolve("media/video.mp4")));
            case "/login": return login(r);
            case "/auth/login": {
                String[] u = login(Objects.toString(jf(r.body, "email"), ""), Objects.toString(jf(r.body, "senha"), ""));
                if (u == null) return json(401, m("message", "Usuário ou senha inválidos"));
                String t = token(u);
                return json(200, m("token", t, "usuario", m("id", Integer.parseInt(u[0]), "nome", u[3], "email", u[4], "token", t, "tipo", u[6],
                        "foto", avatar(u), "planoId", u[7])));
            }
            case "/auth/token-check": return text(TOKENS.containsKey(r.hd("authorization")) ? "true" : "false");
            case "/device/registerDevice": case "/user-metadata": return collect(r);
            case "/nd/materias": return subjects(r);
            case "/nd/cpf": {
                String[] u = user(r.p("cpf"));
                return u == null || !subscriber(u) ? json(404, m()) : json(200, m("data", u[8], "cpf", u[5], "name", u[3]));
            }
            case "/nd/clube": return club(r);
            case "/videoteca": case "/videoteca360": return videoteca(r, p.endsWith("360") ? "360" : "video");
            case "/videoteca/categorias": case "/videoteca360/categorias": {
                String tipo = p.contains("360") ? "360" : "video";
                return json(200, !r.p("ep").equals(CAT.getAttribute("ep")) ? List.of() : kids(LIB, "vcat").stream().filter(c -> c.getAttribute("tipo").equals(tipo))
                        .map(c -> m("id", Integer.parseInt(c.getAttribute("id")), "nome", c.getAttribute("nome"), "name", c.getAttribute("nome"))).toList());
            }
            case "/read": return readPage(r);
            case "/news": return html("Notícias", kids(NEWS, "article").stream().filter(e -> menuActive(e, false)).sorted(Comparator.comparing((Element e) -> e.getAttribute("date")).reversed())
                    .map(e -> "<p><a href='" + B + "news/article/" + e.getAttribute("id") + "'>" + x(e.getAttribute("title")) + "</a><br>" + x(e.getAttribute("summary")) + "</p>").collect(Collectors.joining()));
            case "/banner": return html("Destaques", ISSUES.stream().filter(i -> "S".equals(i.a("especial"))).map(i -> "<p><a href='" + B + "read?ed=" + i.ed + "'><img src='"
                    + B + "img/c/" + i.cd + "-" + i.ed + "_thumb.jpg'> " + x(i.pub.getAttribute("titulo") + ": " + i.a("titulo")) + "</a></p>").collect(Collectors.joining()));
            case "/plans": return html("Assine", plans());
            case "/buy": return html("Comprar", ISSUES.stream().filter(i -> i.a("acesso").equals("buy") && (r.p("cd").isEmpty() || r.p("cd").equals(i.cd)))
                    .map(i -> "<p>" + x(i.pub.getAttribute("titulo") + " - " + i.a("titulo")) + ": R$ " + i.a("valor").replace('.', ',') + "</p>").collect(Collectors.joining()) + plans());
            default: return notFound();
        }
    }

    // ---------- catalogue feeds (PublishParserHandler, IssueParserHandler, PageParserHandler) ----------
    static String feed(Map<String, String> q) {
        String cd = q.getOrDefault("cd", ""), ep = q.getOrDefault("ep", ""), ed = q.getOrDefault("ed", "");
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<app><Cliente").append(at("nome", CAT.getAttribute("client"),
                "ep", CAT.getAttribute("ep"), "installUrl", B + "v3/install", "pushUrl", B + "v3/push", "postItUrl", B + "v3/postit", "registerUrl", B + "v3/register",
                "cadastroUrl", "", "forgetUrl", B + "v3/forgot", "urlForgetUsername", B + "page/forgot-username", "permissionsUrl", B + "v3/permission?f=xml",
                "contactUrl", B + "page/contact", "allowRegister", CAT.getAttribute("allowRegister"), "allowForget", CAT.getAttribute("allowForget"),
                "urltheme", B + "theme.zip", "fontcolor", CAT.getAttribute("fontcolor"), "linecolor", CAT.getAttribute("linecolor"), "SystemBarWhite", "false")).append(">");
        banners(s, CAT);
        if (ep.isEmpty() || ep.equals(CAT.getAttribute("ep")))
            for (Element p : kids(CAT, "publication")) {
                String pcd = p.getAttribute("cd");
                if (!cd.isEmpty() && !cd.equals(pcd)) continue;
                Iss last = ISSUES.stream().filter(i -> i.cd.equals(pcd)).findFirst().orElseThrow();
                s.append("<Revista").append(at("cd", pcd, "titulo", p.getAttribute("titulo"), "capaThumb", B + "img/c/" + pcd + "-" + last.ed + "_thumb.jpg",
                        "tipo", p.getAttribute("tipo"), "periodicidade", p.getAttribute("periodicidade"), "categoria", p.getAttribute("categoria"),
                        "prefixo", p.getAttribute("prefixo"), "sobre", p.getAttribute("sobre"), "background-portrait", B + "img/bg/" + pcd + ".jpg",
                        "background-landscape", B + "img/bgland/" + pcd + ".jpg", "lojaProdutoUrl", B + "buy?cd=" + pcd, "categoryIssueUrl", B + "v3/menu?cd=" + pcd)).append(">");
                for (Iss i : ISSUES)
                    if (i.cd.equals(pcd) && match(i, q)) edicao(s, i, !ed.isEmpty());
                s.append("</Revista>");
            }
        return s.append("</Cliente></app>").toString();
    }

    static boolean match(Iss i, Map<String, String> q) {
        return eq(q.get("ed"), i.ed) && eq(q.get("ano"), "" + i.date.getYear()) && eq(q.get("numero"), i.a("numero"))
                && (q.getOrDefault("mes", "").isBlank() || num(q.get("mes"), -1) == i.date.getMonthValue());
    }

    static void edicao(StringBuilder s, Iss i, boolean pages) {
        String preview = i.pages.stream().map(g -> B + "img/p/" + g.id + "_thumb.jpg").collect(Collectors.joining(", "));
        String tags = i.pages.stream().flatMap(g -> kids(g.el, "materia").stream()).map(e -> e.getAttribute("editoria")).distinct().collect(Collectors.joining(", "));
        int bytes = i.pages.stream().mapToInt(g -> pdf(g).length + pageText(g).length()).sum();
        s.append("<Edicao").append(at("ed", i.ed, "numero", i.a("numero"), "titulo", i.a("titulo"), "periodicidade", i.pub.getAttribute("periodicidade"),
                "data", i.date.format(DMY), "dataDescricao", i.date.format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy", BR)), "descricao", i.a("descricao"),
                "metatags", tags, "cp", i.a("cp"), "Especial", i.a("especial").isEmpty() ? "N" : i.a("especial"), "dataEpoch", i.epoch(), "dataUpdate", i.epoch(),
                "bytes", bytes, "adMagSmart", "", "preview", preview, "categorias", i.a("categorias"))).append(">");
        banners(s, i.el);
        s.append("<CapaEdicao>").append(B).append("img/c/").append(i.cd).append('-').append(i.ed).append(".jpg</CapaEdicao><ID>").append(i.a("id"))
                .append("</ID><Acesso").append(at("valor", i.a("valor").isEmpty() ? "0" : i.a("valor"))).append(">").append(i.a("acesso"))
                .append("</Acesso><linkBrowser>").append(B).append("read?ed=").append(i.ed).append("</linkBrowser>");
        if (pages) {
            int w = num(i.pub.getAttribute("width"), 600), h = num(i.pub.getAttribute("height"), 840);
            for (Pg g : i.pages) {
                s.append("<Pagina").append(at("id", g.id, "nr", g.nr, "width", w, "height", h, "img", B + "img/p/" + g.id + ".jpg", "thumb", B + "img/p/" + g.id
                        + "_thumb.jpg", "texto", B + "text/" + g.id + ".txt", "xml", B + "items/" + g.id + ".xml", "pdf", B + "pdf/" + g.id + ".pdf", "svg", "")).append(">");
                for (Element e : kids(g.el, null)) {
                    String t = e.getTagName(), geo = at("x", e.getAttribute("x"), "y", e.getAttribute("y"), "width", e.getAttribute("w"), "height", e.getAttribute("h"));
                    String icon = at("icone", B + "img/icon/" + t + ".png");
                    if (t.equals("link")) {
                        String href = e.getAttribute("href");
                        href = href.startsWith("#") ? "anch" + i.ed + href.substring(1) : href.matches("(http|mailto:).*") ? href : B + href;
                        s.append("<link").append(geo).append(at("href", href, "tipo", "url")).append(icon).append("/>");
                    } else if (t.equals("vid"))
                        s.append("<vid").append(geo).append(at("url", B + e.getAttribute("url"), "online", e.getAttribute("online"), "label", e.getAttribute("label"))).append(icon).append("/>");
                    else if (t.equals("snd"))
                        s.append("<snd").append(geo).append(at("src", B + e.getAttribute("src"))).append(icon).append("/>");
                    else if (t.equals("gal")) {
                        s.append("<gal").append(at("name", e.getAttribute("name"))).append(geo).append(icon).append(">");
                        List<Element> pics = kids(e, "pic");
                        for (int k = 0; k < pics.size(); k++)
                            s.append("<pic").append(at("src", B + "img/pic/" + g.id + "-" + (k + 1) + ".jpg", "caption", pics.get(k).getAttribute("caption"))).append("/>");
                        s.append("</gal>");
                    }
                }
                banners(s, g.el);
                s.append("</Pagina>");
            }
            s.append("<Indice>");
            for (Element e : kids(i.el, "index")) s.append("<Item").append(at("pagina", i.ed + e.getAttribute("nr"))).append(">").append(x(e.getTextContent())).append("</Item>");
            s.append("</Indice>");
        }
        s.append("</Edicao>");
    }

    // <Banner> elements: under Cliente they are the app's banners, under Edicao the publication's.
    static void banners(StringBuilder s, Element parent) {
        for (Element b : kids(parent, "banner"))
            s.append("<Banner").append(at("width", b.getAttribute("width"), "height", b.getAttribute("height"), "tipo", b.getAttribute("tipo"),
                    "src", B + "img/banner/" + b.getAttribute("tipo").toLowerCase() + ".jpg", "link", b.getAttribute("link").isEmpty() ? "" : B + b.getAttribute("link"), "midia", b.getAttribute("midia"))).append("/>");
    }

    static List<Map<String, Object>> issueMenu(Element parent) {
        return kids(parent, "menu").stream().map(e -> m("id", Integer.parseInt(e.getAttribute("id")), "nome", e.getAttribute("nome"), "filhos", issueMenu(e),
                "type", 0, "color", "#FFFFFF", "bgcolor", hex(color("menu/" + e.getAttribute("id"))), "selcolor", "#000000")).toList();
    }

    static Res permissions(Req r) {
        String[] u = login(r.p("username"), r.p("senha"));
        Map<String, List<String>> own = new LinkedHashMap<>();
        if (u != null)
            for (Iss i : ISSUES)
                if (!i.a("acesso").equals("free") && (subscriber(u) || (" " + u[9] + " ").contains(" " + i.cd + ":" + i.ed + " ")))
                    own.computeIfAbsent(i.cd, k -> new ArrayList<>()).add(i.ed);
        String s = own.entrySet().stream().map(e -> "<product" + at("cd", e.getKey()) + ">" + e.getValue().stream().map(ed -> "<edition" + at("ed", ed) + "/>")
                .collect(Collectors.joining()) + "</product>").collect(Collectors.joining());
        return new Res(200, "text/xml; charset=ISO-8859-1", ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<p>" + s + "</p>").getBytes(ISO_8859_1));
    }

    static Res register(Req r) {
        // the register page (config cadastroUrl) opened in the app's browser: the form that posts here
        if (r.method.equals("GET") && r.q.isEmpty()) return html("Cadastro", "<form method='post'>Nome <input name='nome'><br>E-mail <input name='email'><br>"
                + "Senha <input type='password' name='senha'><br><input type='submit' value='Cadastrar'></form>");
        if (r.p("nome").isBlank() || r.p("email").isBlank() || r.p("senha").isBlank()) return text("ERRO:Preencha nome, e-mail e senha.");
        if (user(r.p("email")) != null) return text("ERRO:Este e-mail já está cadastrado.");
        USERS.add(new String[]{"" + (USERS.size() + 1), r.p("email"), r.p("senha"), r.p("nome"), r.p("email"), r.p("cpfCnpj").replaceAll("\\D", ""), "CADASTRADO", "33", "", ""});
        return text("OK-Cadastro realizado. Entre com o seu e-mail e a sua senha.");
    }

    static Res readPage(Req r) {
        Iss i = ISSUES.stream().filter(k -> k.ed.equals(r.p("ed"))).findFirst().orElse(null);
        if (i == null) return notFound();
        return html(i.pub.getAttribute("titulo") + " - " + i.a("titulo"), "<p>" + i.date.format(DMY) + " - " + x(i.a("descricao")) + "</p>" + i.pages.stream()
                .map(g -> "<p id='" + g.id + "'><img src='" + B + "img/p/" + g.id + "_thumb.jpg'><br>" + x(pageText(g)).replace("\n", "<br>") + "</p>").collect(Collectors.joining()));
    }

    static String plans() {
        return kids(LIB, "plan").stream().map(e -> "<h2>" + x(e.getAttribute("name")) + " - " + x(e.getAttribute("price")) + "</h2><p>" + x(e.getTextContent()) + "</p>").collect(Collectors.joining());
    }

    static String pageText(Pg g) {
        return kids(g.el, "materia").stream().map(e -> e.getAttribute("titulo") + "\n" + e.getTextContent().trim() + "\n").collect(Collectors.joining("\n"));
    }

    static String textItems(Pg g) {
        int w = num(g.iss.pub.getAttribute("width"), 600), h = num(g.iss.pub.getAttribute("height"), 840), x0 = 40, y0 = 60;
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<maven>");
        for (String word : pageText(g).split("\\s+")) {
            word = word.replaceAll("[^\\p{L}\\p{N}]", "");
            if (word.isEmpty()) continue;
            int ww = word.length() * 11;
            if (x0 + ww > w - 40) { x0 = 40; y0 += 26; }
            s.append("<item").append(at("x", x0, "y", y0, "w", ww, "h", 20, "px", x0 - 1, "py", y0 - 1, "pagew", w, "pageh", h)).append(">").append(x(word)).append("</item>");
            x0 += ww + 8;
        }
        return s.append("</maven>").toString();
    }

    // ---------- news API (TDService service 0) ----------
    static Res api(Req r, String p) {
        if (!SET.getProperty("apiKey").equals(r.hd("KEY"))) return json(401, m("status", "error", "message", "Chave de API inválida"));
        boolean debug = "true".equals(r.hd("debug"));
        switch (p) {
            case "labels": return json(200, kids(NEWS, "label").stream().map(e -> m("id", Integer.parseInt(e.getAttribute("id")), "name", e.getAttribute("name"), "value", e.getAttribute("value"))).toList());
            case "menu": return json(200, drawer(NEWS, 0, debug));
            case "radio": return json(200, kids(NEWS, "radio").stream().map(e -> m("id", Integer.parseInt(e.getAttribute("id")), "name", e.getAttribute("name"),
                    "description", e.getAttribute("description"), "url", B + "media/radio/" + e.getAttribute("id") + ".wav", "selected", false)).toList());
            case "articles": {
                String menu = r.p("menuId");
                long since = num(r.p("timestamp"), 0L);
                double lat = dbl(r.p("lat")), lng = dbl(r.p("lng"));
                List<Element> l = kids(NEWS, "article").stream().filter(e -> menuActive(e, debug) && (menu.isEmpty() || menu.equals("0") || menu.equals(e.getAttribute("menu"))
                        || menu.equals(parentMenu(e.getAttribute("menu")))) && newsTime(e) > since && (lat == 0 && lng == 0 || !e.getAttribute("lat").isEmpty())).collect(Collectors.toList());
                l.sort(lat == 0 && lng == 0 ? Comparator.comparing(Backend::newsTime).reversed()
                        : Comparator.comparing(e -> Math.hypot(dbl(e.getAttribute("lat")) - lat, dbl(e.getAttribute("lng")) - lng)));
                return json(200, content(l, r, false));
            }
            case "articles/search": {
                List<String> words = words(r.p("keywords"));
                List<Element> l = kids(NEWS, "article").stream().filter(e -> menuActive(e, debug) && !words.isEmpty() && words(e.getAttribute("title") + " "
                        + e.getAttribute("summary") + " " + e.getAttribute("hook") + " " + e.getTextContent()).containsAll(words)).sorted(Comparator.comparing(Backend::newsTime).reversed()).toList();
                return json(200, content(l, r, "true".equals(r.p("basicFields"))));
            }
            case "auth": {
                String[] u = login(r.p("username"), r.p("password"));
                return u == null ? json(401, m("status", "error", "message", "Usuário ou senha inválidos")) : json(200, apiUser(u, token(u)));
            }
            case "auth/token": {
                String[] u = TOKENS.get(r.p("token"));
                return json(200, u == null ? m("status", "expired", "message", "Sessão expirada") : apiUser(u, r.p("token")));
            }
            case "auth/socialLogin": {
                String[] u = user(r.p("email"));
                if (u == null && !r.p("email").isBlank()) USERS.add(u = new String[]{"" + (USERS.size() + 1), r.p("email"), "", r.p("name"), r.p("email"), "", "CADASTRADO", "33", "", ""});
                if (u == null) return json(400, m("status", "ERROR", "message", "E-mail obrigatório"));
                return json(200, m("status", "SUCCESS", "name", u[3], "email", u[4], "token", token(u), "type", u[6], "avatar", r.p("avatar").isEmpty() ? avatar(u) : r.p("avatar")));
            }
            case "auth/forgotPassword": {
                String[] u = user(r.p("email"));
                return json(200, u == null ? m("status", "error", "message", "E-mail não encontrado") : m("status", "success", "email", u[4], "message", "Enviamos um e-mail com as instruções."));
            }
            case "users/avatar": {
                String[] u = TOKENS.get(r.p("token"));
                if (u == null) return json(200, m("message", "Sessão inválida"));
                AVATARS.put(u[0] + ".jpg", Base64.getMimeDecoder().decode(r.p("avatar")));
                return json(200, m("url", B + "users/avatar/" + u[0] + ".jpg"));
            }
            case "app": {
                String chave = APPS.containsKey(r.p("chave")) ? r.p("chave") : "NEWS" + SEQ.incrementAndGet();
                APPS.computeIfAbsent(chave, k -> m("user", r.p("user"), "device", r.p("device"), "versao", r.p("versao")));
                return json(200, m("status", "OK", "chave", chave, "message", ""));
            }
        }
        if (p.startsWith("app/")) {
            Map<String, Object> app = APPS.get(p.substring(4));
            if (app == null) return json(200, m("status", "ERRO", "chave", "", "message", "Aplicativo não registrado"));
            app.put("token", r.p("token"));
            return json(200, m("status", "OK", "chave", p.substring(4), "message", ""));
        }
        if (p.startsWith("articles/")) {
            Element e = find(kids(NEWS, "article"), "id", p.substring(9));
            return e == null ? json(404, m("message", "Notícia não encontrada")) : json(200, news(e, false));
        }
        return notFound();
    }

    static List<Map<String, Object>> drawer(Element parent, int parentId, boolean debug) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Element e : kids(parent, "menu")) {
            if (!debug && "N".equals(e.getAttribute("active"))) continue;
            String url = e.getAttribute("pageUrl");
            int id = Integer.parseInt(e.getAttribute("id"));
            l.add(m("id", id, "name", e.getAttribute("name"), "order", l.size() + 1, "parentId", parentId, "description", e.getAttribute("name"),
                    "type", e.getAttribute("type").isEmpty() ? "M" : e.getAttribute("type"), "productId", 0, "active", e.getAttribute("active").isEmpty() ? "S" : e.getAttribute("active"),
                    "languageId", 1, "layoutId", 1, "pageUrl", url.isEmpty() || url.contains("://") ? url : B + url, "color", e.getAttribute("color"), "bgcolor", e.getAttribute("bgcolor"),
                    "iconcolor", e.getAttribute("color"), "environment", "T", "appVertical", "S", "appHorizontal", e.getAttribute("horizontal").isEmpty() ? "S" : e.getAttribute("horizontal"), "iconeMenuapp", "", "subMenus", drawer(e, id, debug)));
        }
        return l;
    }

    static Element menuOf(String id) {
        return find(all(NEWS, "menu"), "id", id);
    }

    static String parentMenu(String id) {
        Element e = menuOf(id);
        return e != null && e.getParentNode() instanceof Element p && p.getTagName().equals("menu") ? p.getAttribute("id") : "";
    }

    static boolean menuActive(Element article, boolean debug) {
        Element e = menuOf(article.getAttribute("menu"));
        return debug || e == null || !"N".equals(e.getAttribute("active"));
    }

    static long newsTime(Element e) { return LocalDateTime.parse(e.getAttribute("date")).atZone(ZONE).toInstant().toEpochMilli(); }

    static Map<String, Object> content(List<Element> l, Req r, boolean basic) {
        int size = Math.max(1, num(r.p("pageSize"), 30)), page = Math.max(1, num(r.p("page"), 1)), pages = Math.max(1, (l.size() + size - 1) / size);
        List<Map<String, Object>> c = l.stream().skip((long) (page - 1) * size).limit(size).map(e -> news(e, basic)).toList();
        return m("content", c, "totalPages", pages, "totalElements", l.size(), "first", page == 1, "last", page >= pages, "number", page, "size", size);
    }

    static Map<String, Object> news(Element e, boolean basic) {
        String id = e.getAttribute("id");
        Element menu = menuOf(e.getAttribute("menu"));
        Instant t = Instant.ofEpochMilli(newsTime(e));
        Map<String, Object> thumb = m("id", Integer.parseInt(id), "name", e.getAttribute("title"), "pathThumb", B + "img/news/" + id + "_thumb.jpg",
                "pathMedia", B + "img/news/" + id + ".jpg", "typePath", "URL", "typeMedia", "IMAGE", "contentType", "image/jpeg", "active", "S",
                "creationDate", ISO.format(t.atZone(ZONE)), "copyright", CAT.getAttribute("client"), "bytes", 0);
        Map<String, Object> n = m("id", Integer.parseInt(id), "title", e.getAttribute("title"), "summary", e.getAttribute("summary"), "hook", e.getAttribute("hook"),
                "thumb", thumb, "url", B + "news/article/" + id, "category", menu == null ? "" : menu.getAttribute("name"), "categoryId", num(e.getAttribute("menu"), 0),
                "publicationDate", t.toString().replace("Z", ".000Z"), "timestamp", t.toEpochMilli(), "urlArticleApi", "/articles/" + id,
                "bloqueioPaywall", "S".equals(e.getAttribute("paywall")) ? "S" : "N");
        if (basic) return n;
        n.putAll(m("importance", num(e.getAttribute("importance"), 1), "color", menu == null ? "" : menu.getAttribute("color"), "bgcolor", menu == null ? ""
                        : menu.getAttribute("bgcolor"), "publicationDateLabel", DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").format(t.atZone(ZONE)), "commentsCount", 0,
                "caption", e.getAttribute("title"), "videoCapa", "V".equals(e.getAttribute("type")) ? B + "media/video.mp4" : "", "videoCapaAutoPlay", "N",
                "permiteCompartilhar", "S", "permiteComentarios", "N",
                "type", e.getAttribute("type"), "html", "", "favorite", false, "isRead", false, "content", e.getTextContent().trim(), "url2", "", "url3", ""));
        return n;
    }

    static Map<String, Object> apiUser(String[] u, String token) {
        return m("id", Integer.parseInt(u[0]), "name", u[3], "email", u[4], "token", token, "lastLogin", ISO.format(LocalDateTime.now(ZONE)), "type", u[6],
                "avatar", avatar(u), "status", "success");
    }

    // ---------- login, users, collect ----------
    static String[] user(String login) {
        String l = login.trim(), digits = l.replaceAll("\\D", "");
        for (String[] u : USERS)
            if (!l.isEmpty() && (u[1].equalsIgnoreCase(l) || u[4].equalsIgnoreCase(l) || (!u[5].isEmpty() && l.matches("[\\d.\\-/ ]+") && u[5].equals(digits)))) return u;
        return null;
    }

    // the password must match; a subscriber may also sign in with the CPF alone (the CPF login screen sends no password)
    static String[] login(String login, String pw) {
        String[] u = user(login);
        if (u == null) return null;
        if (!u[2].isEmpty() && u[2].equals(pw)) return u;
        return pw.isEmpty() && !u[5].isEmpty() && u[5].equals(login.replaceAll("\\D", "")) && subscriber(u) ? u : null;
    }

    static boolean subscriber(String[] u) {
        return (u[7].equals("31") || u[7].equals("32")) && (u[8].isEmpty() || !LocalDate.parse(u[8], DateTimeFormatter.ofPattern("dd-MM-yyyy")).isBefore(LocalDate.now(ZONE)));
    }

    static String token(String[] u) {
        String t = UUID.randomUUID().toString();
        TOKENS.put(t, u);
        return t;
    }

    static String avatar(String[] u) { return AVATARS.containsKey(u[0] + ".jpg") ? B + "users/avatar/" + u[0] + ".jpg" : B + "img/user/" + u[0] + ".png"; }

    static Res login(Req r) {
        if (r.q.containsKey("token")) {
            String[] u = TOKENS.get(r.p("token"));
            return text(u == null ? "null" : js(loginUser(u, r.p("token"))));
        }
        String[] u = r.p("engine").isEmpty() ? login(r.p("username"), r.p("password")) : user(r.p("username"));
        if (!r.q.containsKey("deviceId")) return text(u != null ? "true" : "false");
        return json(200, u == null ? m("logged", false, "message", "Usuário ou senha inválidos") : loginUser(u, token(u)));
    }

    static Map<String, Object> loginUser(String[] u, String token) {
        return m("logged", true, "user", u[1], "token", token, "email", u[4], "nome", u[3], "tipo", u[6], "isFlip", subscriber(u), "isGaz", subscriber(u), "message", "");
    }

    static Res collect(Req r) {
        if (!SET.getProperty("authorization").equals(r.hd("Authorization"))) return json(401, m("message", "Não autorizado"));
        String now = ISO.format(LocalDateTime.now(ZONE));
        if (r.path.equals("/user-metadata")) {
            RECEIVED.add(m("userId", jf(r.body, "userId"), "key", jf(r.body, "key"), "value", jf(r.body, "value"), "time", jf(r.body, "time")));
            return json(200, m("status", "OK", "userId", jf(r.body, "userId"), "key", jf(r.body, "key")));
        }
        String key = Objects.toString(jf(r.body, "deviceKey"), "");
        if (key.isEmpty()) return json(400, m("message", "deviceKey obrigatório"));
        Map<String, Object> d = DEVICES.computeIfAbsent(key, k -> m("id", "" + SEQ.incrementAndGet(), "deviceKey", k, "cid", jf(r.body, "cid"), "regDate", now,
                "updDate", now, "lastIp", "127.0.0.1", "dateDeleted", null));
        d.put("updDate", now);
        if (jf(r.body, "latitude") != null) { d.put("latitude", dbl(jf(r.body, "latitude"))); d.put("longitude", dbl(jf(r.body, "longitude"))); }
        return json(200, m("user", d));
    }

    // ---------- library, subjects, club, videoteca ----------
    static Res library(Req r, String p) {
        String key = r.hd("key"), ep = r.hd("ep");
        List<Iss> scope = ISSUES.stream().filter(i -> key.isEmpty() ? ep.isEmpty() || ep.equals(CAT.getAttribute("ep")) : key.equals(i.cd)).toList();
        List<Element> events = kids(LIB, "event").stream().filter(e -> scope.stream().anyMatch(i -> i.cd.equals(e.getAttribute("cd")))).toList();
        switch (p) {
            case "capa": {
                // Há um ano: the edition nearest to a year before today; Mais acessada: the one with most READS; Primeira edição: the oldest.
                // Ties of distance or reads go to the newest (scope is newest first; min and max keep the first of equals).
                if (scope.isEmpty()) return json(200, List.of());
                long yearAgo = LocalDate.now(ZONE).minusYears(1).toEpochDay();
                return json(200, List.of(cover(scope.stream().min(Comparator.comparing((Iss i) -> Math.abs(i.date.toEpochDay() - yearAgo))).get()),
                        cover(scope.stream().max(Comparator.comparing((Iss i) -> READS.getOrDefault(i.ed, 0))).get()), cover(scope.get(scope.size() - 1))));
            }
            case "eventos": return json(200, paged(events.stream().map(e -> m("id", Integer.parseInt(e.getAttribute("id")), "name", e.getAttribute("name"))).toList(), 1, 20));
            case "eventos/edicoes": {
                Element e = find(events, "id", r.hd("idEvento"));
                List<Map<String, Object>> l = e == null ? List.of() : Arrays.stream(e.getAttribute("eds").split(","))
                        .flatMap(ed -> scope.stream().filter(i -> i.ed.equals(ed.trim()))).map(Backend::cover).toList();
                return json(200, paged(l, 1, 20));
            }
            case "cadernos": return json(200, m("content", scope.stream().flatMap(i -> i.pages.stream()).map(g -> g.el.getAttribute("caderno")).distinct().map(n -> m("name", n)).toList()));
            case "pesquisa": return json(200, search(r, scope));
        }
        return notFound();
    }

    static Map<String, Object> cover(Iss i) {
        return m("ed", i.ed, "title", i.a("titulo"), "cover_thumb", B + "img/c/" + i.cd + "-" + i.ed + "_thumb.jpg", "date", ISO.format(i.date.atStartOfDay()), "pageId", Integer.parseInt(i.pages.get(0).id));
    }

    static Map<String, Object> paged(List<Map<String, Object>> l, int page, int size) {
        return m("totalPages", Math.max(1, (l.size() + size - 1) / size), "totalResult", l.size(), "content", l.stream().skip((long) (page - 1) * size).limit(size).toList());
    }

    // keyword: all of these words; exactKeyword: this phrase; exactKeywords: any of these words; removeKeyword: none of these words
    static Map<String, Object> search(Req r, List<Iss> scope) {
        List<String> all = words(r.p("keyword")), any = words(r.p("exactKeywords")), none = words(r.p("removeKeyword"));
        String phrase = String.join(" ", words(r.p("exactKeyword"))), books = r.p("cadernos");
        long from = dayTime(r.p("startDate"), 0), to = dayTime(r.p("endDate"), Long.MAX_VALUE);
        List<Map<String, Object>> hits = new ArrayList<>();
        List<Iss> l = new ArrayList<>(scope);
        if (r.p("ordem").equalsIgnoreCase("asc")) Collections.reverse(l);
        for (Iss i : l) {
            if (!eq(r.p("editionEd"), i.ed) || i.epoch() < from || i.epoch() > to) continue;
            for (Pg g : i.pages) {
                String t = String.join(" ", words(pageText(g)));
                if (!books.isBlank() && Arrays.stream(books.split(",")).noneMatch(b -> b.trim().equalsIgnoreCase(g.el.getAttribute("caderno")))) continue;
                List<String> tw = words(t);
                if (!tw.containsAll(all) || !phrase.isEmpty() && !(" " + t + " ").contains(" " + phrase + " ") || (!any.isEmpty() && any.stream().noneMatch(tw::contains))
                        || none.stream().anyMatch(tw::contains)) continue;
                Element mat = kids(g.el, "materia").get(0);
                String first = all.isEmpty() ? any.isEmpty() ? "" : any.get(0) : all.get(0);
                String snippet = Arrays.stream(mat.getTextContent().split("(?<=\\.)\\s+")).filter(sn -> first.isEmpty() || words(sn).contains(first)).findFirst().orElse(mat.getAttribute("titulo"));
                hits.add(m("issueEd", i.ed, "title", mat.getAttribute("titulo"), "cover_thumb", B + "img/p/" + g.id + "_thumb.jpg", "dateOnTop", ISO.format(i.date.atStartOfDay()),
                        "pageId", Integer.parseInt(g.id), "texto", snippet.trim()));
                if ("S".equalsIgnoreCase(r.p("agrupar"))) break;
            }
        }
        // grouped, a hit is a whole edition: two a page
        return paged(hits, Math.max(1, num(r.p("pgNumber"), 1)), "S".equalsIgnoreCase(r.p("agrupar")) ? 2 : 5);
    }

    // an issue's date: yyyy-MM-dd, or a number of days from today (e.g. -3), for an issue that stays recent
    static LocalDate day(String s) { return s.matches("-?\\d+") ? LocalDate.now(ZONE).plusDays(Integer.parseInt(s)) : LocalDate.parse(s); }

    static long dayTime(String s, long def) {
        if (s.isBlank()) return def;
        return LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("ddMMyyyy HH:mm")).atZone(ZONE).toInstant().toEpochMilli();
    }

    static Res subjects(Req r) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<app><Cliente><Revista>");
        for (Iss i : ISSUES)
            if (r.p("idEdicao").isEmpty() ? i.cd.equals(r.p("cd")) && i.date.toString().equals(r.p("data")) : i.a("id").equals(r.p("idEdicao"))) // an edition's id is unique
                for (Pg g : i.pages)
                    for (Element e : kids(g.el, "materia"))
                        s.append("<Materia").append(at("editoria", e.getAttribute("editoria"), "titulo", e.getAttribute("titulo"), "autor", e.getAttribute("autor"),
                                "email", e.getAttribute("email"), "pagina", g.nr)).append(">").append(x(e.getTextContent().trim())).append("</Materia>");
        return xmlRes(s.append("</Revista></Cliente></app>").toString());
    }

    static Res club(Req r) {
        String[] u = user(r.hd("cpf"));
        if (u == null || !subscriber(u)) return json(403, m("message", "Clube exclusivo para assinantes"));
        List<String> w = words(r.hd("titulo"));
        return json(200, m("totalPages", 1, "content", kids(LIB, "offer").stream().filter(e -> words(e.getAttribute("title") + " " + e.getTextContent()).containsAll(w))
                .sorted(Comparator.comparing(e -> num(e.getAttribute("ordem"), 0))).map(e -> m("id", Integer.parseInt(e.getAttribute("id")), "ordem", num(e.getAttribute("ordem"), 0),
                        "title", e.getAttribute("title"), "image", B + "img/club/" + e.getAttribute("id") + ".jpg", "desconto", e.getAttribute("desconto"),
                        "link", B + "club/offer/" + e.getAttribute("id"))).toList()));
    }

    static Res videoteca(Req r, String tipo) {
        int page = Math.max(1, num(r.p("pg"), 1)), cat = num(r.p("categoria"), 0);
        String status = r.p("status").isEmpty() ? "S" : r.p("status");
        return json(200, !r.p("ep").equals(CAT.getAttribute("ep")) ? List.of() : kids(LIB, "video").stream().filter(e -> e.getAttribute("tipo").equals(tipo)
                        && (e.getAttribute("status").isEmpty() ? "S" : e.getAttribute("status")).equals(status) && (cat == 0 || cat == num(e.getAttribute("categoria"), -1)))
                .sorted(Comparator.comparing((Element e) -> e.getAttribute("data")).reversed()).skip((page - 1) * 15L).limit(15).map(e -> {
                    String id = e.getAttribute("id");
                    Element c = find(kids(LIB, "vcat"), "id", e.getAttribute("categoria"));
                    return m("id", Integer.parseInt(id), "idCategoria", num(e.getAttribute("categoria"), 0), "titulo", e.getAttribute("titulo"), "categoria", c == null ? ""
                            : c.getAttribute("nome"), "datCadastro", LocalDate.parse(e.getAttribute("data")).format(DMY), "path", tipo.equals("360") ? B + "v360/" + id
                            : B + "media/video.mp4?v=vid" + id, "status", status);
                }).toList());
    }

    // ---------- generated files: solid-colour images, one-page PDFs, tones, theme zip ----------
    static Color color(String key) { return Color.getHSBColor(((key.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.55f, 0.8f); }

    static String hex(Color c) { return String.format("#%06X", c.getRGB() & 0xffffff); }

    static Res image(String path) throws Exception {
        Matcher mt = Pattern.compile("(\\w+)/([\\w-]+?)(_thumb|_normal)?\\.(jpg|png)").matcher(path);
        if (!mt.matches()) return notFound();
        String kind = mt.group(1), key = mt.group(2), size = Objects.toString(mt.group(3), ""), ck = kind + "/" + key;
        int w = 200, h = 200, div = size.equals("_thumb") ? 4 : size.equals("_normal") ? 2 : 1;
        if (kind.equals("p") || kind.equals("c")) {
            Pg g = kind.equals("p") ? PAGES.get(key) : PAGES.get(key.replaceAll(".*-", "") + "1");
            if (g == null) return notFound();
            if (kind.equals("p") && !size.equals("_thumb")) READS.merge(g.iss.ed, 1, Integer::sum);
            w = num(g.iss.pub.getAttribute("width"), 600);
            h = num(g.iss.pub.getAttribute("height"), 840);
            ck = "p/" + g.id;
            if (kind.equals("c")) div *= 2;
        } else if (kind.equals("news") || kind.equals("v360")) { w = 640; h = 360; div *= 2; }
        else if (kind.equals("bg")) { w = 600; h = 900; }
        else if (kind.equals("bgland")) { w = 900; h = 600; }
        else if (kind.equals("icon")) { w = 48; h = 48; }
        else if (!size.isEmpty()) div = 2;
        return new Res(200, "image/" + (mt.group(4).equals("png") ? "png" : "jpeg"), solid(Math.max(8, w / div), Math.max(8, h / div), color(ck), mt.group(4)));
    }

    static byte[] solid(int w, int h, Color c, String fmt) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, fmt.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static byte[] pdf(Pg g) {
        int w = num(g.iss.pub.getAttribute("width"), 600), h = num(g.iss.pub.getAttribute("height"), 840);
        float[] c = color("p/" + g.id).getRGBColorComponents(null);
        String content = String.format(Locale.US, "%.3f %.3f %.3f rg 0 0 %d %d re f", c[0], c[1], c[2], w, h);
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h
                + "]/Resources<<>>/Contents 4 0 R>>", "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        StringBuilder s = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int k = 0; k < objs.length; k++) {
            off[k] = s.length();
            s.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = s.length();
        s.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) s.append(String.format("%010d 00000 n \n", o));
        return s.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n").toString().getBytes(ISO_8859_1);
    }

    static byte[] wav(String key) {
        int rate = 8000, n = rate / 2;
        double f = 220 + (key.hashCode() & 0xff) * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int k = 0; k < n; k++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * f * k / rate)));
        return b.array();
    }

    static byte[] theme() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            Object[][] files = {{"fundo.jpg", 600, 900}, {"fundo-land.jpg", 900, 600}, {"logo.png", 200, 80}, {"publish_default.png", 150, 200}};
            for (Object[] f : files) {
                z.putNextEntry(new ZipEntry((String) f[0]));
                z.write(solid((int) f[1], (int) f[2], color("theme/" + f[0]), ((String) f[0]).endsWith("png") ? "png" : "jpg"));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---------- helpers ----------
    static Element xml(String file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // the whole tree is built now: a deferred one is built on first reading, which requests read at once
        f.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
        return f.newDocumentBuilder().parse(DATA.resolve(file).toFile()).getDocumentElement();
    }

    static List<Element> kids(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && (tag == null || e.getTagName().equals(tag))) l.add(e);
        return l;
    }

    static List<Element> all(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        for (int k = 0; k < parent.getElementsByTagName(tag).getLength(); k++) l.add((Element) parent.getElementsByTagName(tag).item(k));
        return l;
    }

    static Element find(List<Element> l, String attr, String value) {
        return l.stream().filter(e -> e.getAttribute(attr).equals(value)).findFirst().orElse(null);
    }

    static Map<String, String> params(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                int k = kv.indexOf('=');
                q.put(URLDecoder.decode(k < 0 ? kv : kv.substring(0, k), UTF_8), k < 0 ? "" : URLDecoder.decode(kv.substring(k + 1), UTF_8));
            }
        return q;
    }

    // a string or plain value of a JSON field, found by name anywhere in the body
    static String jf(String body, String name) {
        Matcher mt = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))").matcher(body);
        return !mt.find() ? null : mt.group(1) != null ? mt.group(1).replace("\\\"", "\"") : "null".equals(mt.group(2)) ? null : mt.group(2);
    }

    static boolean eq(String want, String have) { return want == null || want.isBlank() || want.trim().equals(have); }

    static int num(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; } }

    static long num(String s, long def) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return def; } }

    static double dbl(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }

    static String norm(String s) { return Normalizer.normalize(s.toLowerCase(BR), Normalizer.Form.NFD).replaceAll("\\p{M}", ""); }

    static List<String> words(String s) { return Arrays.stream(norm(s).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList(); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    static String x(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }

    static String at(Object... kv) {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < kv.length; k += 2) s.append(' ').append(kv[k]).append("=\"").append(x(String.valueOf(kv[k + 1]))).append('"');
        return s.toString();
    }

    static String js(Object o) {
        if (o == null) return "null";
        if (o instanceof Map<?, ?> map) return map.entrySet().stream().map(e -> js(e.getKey()) + ":" + js(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(Backend::js).collect(Collectors.joining(",", "[", "]"));
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder s = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray())
            if (ch == '"' || ch == '\\') s.append('\\').append(ch);
            else if (ch < 32) s.append(String.format("\\u%04x", (int) ch));
            else s.append(ch);
        return s.append('"').toString();
    }

    static Res json(int code, Object o) { return new Res(code, "application/json; charset=UTF-8", js(o).getBytes(UTF_8)); }

    static Res xmlRes(String s) { return new Res(200, "text/xml; charset=UTF-8", (s.startsWith("<?xml") ? s : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + s).getBytes(UTF_8)); }

    static Res text(String s) { return new Res(200, "text/plain; charset=UTF-8", s.getBytes(UTF_8)); }

    static Res html(String title, String body) {
        return new Res(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + x(title) + "</title></head><body><h1>" + x(title) + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    static Res notFound() { return new Res(404, "text/plain; charset=UTF-8", "não encontrado".getBytes(UTF_8)); }
}
