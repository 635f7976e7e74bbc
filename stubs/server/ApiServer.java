// Stand-in for the app's HTTP API (weather, feedback, agreement list, app config).
// Plain JDK, one file: java stubs/server/ApiServer.java [port] [feedbackLog]; binds 127.0.0.1.
// Answers {code, message, data} computed from the request and the data files in stubs/server/data.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final Path DATA = Paths.get(System.getProperty("data.dir", "stubs/server/data"));
    static Path feedbackLog = DATA.resolve("feedback.log");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18766;
        if (args.length > 1) feedbackLog = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/weather", ex -> handle(ex, () -> weather(form(body(ex)))));
        server.createContext("/api/feedback", ex -> handle(ex, () -> feedback(json(body(ex)))));
        server.createContext("/api/agreements", ex -> handle(ex, () -> agreements(ex)));
        server.createContext("/api/config", ex -> handle(ex, () -> config(ex, json(body(ex)))));
        server.createContext("/pages/", ApiServer::page);
        server.start();
        System.out.println("ApiServer listening on 127.0.0.1:" + port);
    }

    interface Reply { String get() throws IOException; }

    static void handle(HttpExchange ex, Reply reply) throws IOException {
        String json;
        try {
            json = reply.get();
        } catch (RuntimeException e) {
            json = answer(400, "bad request: " + e.getMessage(), "null");
        }
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    static String weather(Map<String, String> f) throws IOException {
        String p = f.getOrDefault("province", ""), c = f.getOrDefault("city", ""), a = f.getOrDefault("area", "");
        for (String[] r : rows("weather.tsv")) {
            if (r.length >= 9 && r[0].equals(p) && r[1].equals(c) && r[2].equals(a)) {
                String name = !a.isEmpty() ? a : !c.isEmpty() ? c : p;
                return answer(200, "success", "{" + pair("city", name) + "," + pair("temperature", r[3]) + ","
                        + pair("weather", r[4]) + "," + pair("aqi", r[5]) + "," + pair("quality", r[6]) + ","
                        + pair("humidity", r[7]) + "," + pair("wind", r[8]) + "}");
            }
        }
        return answer(404, "未找到该地区的天气: " + p + c + a, "null");
    }

    static synchronized String feedback(Map<String, String> j) throws IOException {
        String content = j.getOrDefault("content", "").trim(), phone = j.getOrDefault("contactInformation", "").trim();
        if (content.isEmpty()) return answer(400, "反馈内容不能为空", "null");
        if (!phone.isEmpty() && !phone.matches("\\d{11}")) return answer(400, "联系方式应为11位手机号", "null");
        String line = String.join("\t", new Date().toString(), j.getOrDefault("feedbackType", ""), phone,
                content.replaceAll("\\s+", " "), j.getOrDefault("appVersion", ""), j.getOrDefault("deviceId", "")) + "\n";
        Files.write(feedbackLog, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        long n = Files.readAllLines(feedbackLog, StandardCharsets.UTF_8).size();
        return answer(200, "反馈已提交，感谢您的建议", quote("feedback #" + n));
    }

    static String agreements(HttpExchange ex) throws IOException {
        String host = base(ex) + "pages/";
        StringJoiner items = new StringJoiner(",", "[", "]");
        for (String[] r : rows("agreements.tsv")) {
            if (!r[0].isEmpty()) items.add("{\"protocolType\":" + Integer.parseInt(r[0]) + "," + pair("protocolUrl", host + r[1]) + "}");
        }
        return answer(200, "success", items.toString());
    }

    static String config(HttpExchange ex, Map<String, String> j) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(DATA.resolve("config.properties"), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        String key = j.getOrDefault("configKey", "");
        String value = props.getProperty(key);
        if (value == null) return answer(404, "未找到配置: " + key, "null");
        value = value.replace("${base}", base(ex));
        String status = props.getProperty(key + ".status", "1");
        return answer(200, "success", "{" + pair("configValue", value) + ",\"status\":" + Integer.parseInt(status) + "}");
    }

    static void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pages/".length());
        for (String[] r : rows("agreements.tsv")) {
            if (r[1].equals(name)) {
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r[2]
                        + "</title></head><body><h1>" + r[2] + "</h1><p>" + r[3] + "</p></body></html>");
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found: " + name);
    }

    static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\t", -1));
        }
        return out;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // Flat JSON objects only (what the app sends): string, number and boolean members.
    static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    static Map<String, String> json(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher mt = MEMBER.matcher(s);
        while (mt.find()) m.put(mt.group(1), mt.group(2) != null ? unescape(mt.group(2)) : mt.group(3));
        return m;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) { b.append(ch); continue; }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: b.append(e);
            }
        }
        return b.toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static String pair(String k, String v) { return quote(k) + ":" + quote(v); }

    static String answer(int code, String message, String data) {
        return "{\"code\":" + code + "," + pair("message", message) + ",\"data\":" + data + "}";
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
