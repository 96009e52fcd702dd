// Stand-in for the app's backend server (not served by any registry here), written from the
// app's own calls: an in-memory HTTP server on a loopback port, under /FHJD/. Users start empty.
// Run alone: mvn -B test-compile exec:java -Dexec.classpathScope=test
//   -Dexec.mainClass=com.telnonor.drugcontrol.stub.BackendServer -Dexec.args=PORT
package com.telnonor.drugcontrol.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    /** A user as the app reads it; the password is kept out of the JSON. */
    public static class StubUser {
        String id;
        String name;
        String loginName;
        String mobile;
        String phone;
        String photo;
        String userType;
        transient String password;

        public String getPassword() {
            return password;
        }

        public String getPhoto() {
            return photo;
        }
    }

    private static final String ROOT = "/FHJD/";
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, StubUser> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;
    private int nextId = 1;
    private boolean down;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]));
        System.out.println("backend stand-in at " + server.url());
    }

    /** The base address the app's Constant.THE_SERVER_URL points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** A test's own call: registers a user without a code. */
    public synchronized StubUser addUser(String mobile, String password, String userType) {
        StubUser user = newUser(mobile, password);
        user.userType = userType;
        return user;
    }

    /** A test's own call: while down, every request fails with HTTP 503, as an unreachable server would. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    public synchronized StubUser user(String mobile) {
        return users.get(mobile);
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Each request received, as "METHOD path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private StubUser newUser(String mobile, String password) {
        StubUser user = new StubUser();
        user.id = String.valueOf(nextId++);
        user.loginName = mobile;
        user.mobile = mobile;
        user.phone = mobile;
        user.userType = "0";
        user.password = password;
        users.put(mobile, user);
        return user;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        byte[] body = readAll(exchange.getRequestBody());
        if (down) {
            send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String route = path.startsWith(ROOT) ? path.substring(ROOT.length()) : path;
        if ("POST".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = new LinkedHashMap<>();
                Map<String, String> fileNames = new HashMap<>();
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), parts, fileNames);
                if (route.equals("f/fileUploadhead")) {
                    json(exchange, upload(parts, fileNames));
                    return;
                }
            } else {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                Map<String, Object> answer = post(route, form);
                if (answer != null) {
                    json(exchange, answer);
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (route.startsWith("userfiles/")) {
            byte[] file = files.get(route.substring("userfiles/".length()));
            if (file == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/jpeg", file);
            }
        } else {
            String page = "<html><body><h1>" + escape(path) + "</h1><p>" + escape(query == null ? "" : query)
                    + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> post(String route, Map<String, String> form) {
        String mobile = form.get("mobile");
        switch (route) {
            case "apilogin/sendSms": {
                if (isEmpty(mobile)) {
                    return answer("1001", "手机号不能为空", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": 验证码 " + code);
                return answer("0000", "短信发送成功", null);
            }
            case "apilogin/register": {
                String refused = checkCode(mobile, form.get("code"), form.get("passwd"));
                if (refused == null && users.containsKey(mobile)) {
                    refused = "该手机号已注册";
                }
                if (refused != null) {
                    return answer("1002", refused, null);
                }
                codes.remove(mobile);
                return answer("0000", "注册成功", newUser(mobile, decode(form.get("passwd"))));
            }
            case "apilogin/forgetPwd": {
                String refused = checkCode(mobile, form.get("code"), form.get("passwd"));
                if (refused == null && !users.containsKey(mobile)) {
                    refused = "该手机号未注册";
                }
                if (refused != null) {
                    return answer("1003", refused, null);
                }
                codes.remove(mobile);
                StubUser user = users.get(mobile);
                user.password = decode(form.get("passwd"));
                return answer("0000", "密码已重置", user);
            }
            case "apilogin/login": {
                StubUser user = users.get(form.get("username"));
                if (user == null) {
                    return answer("1004", "用户不存在", null);
                }
                if (!user.password.equals(decode(form.get("passwd")))) {
                    return answer("1005", "密码错误", null);
                }
                return answer("0000", "登录成功", user);
            }
            case "f/userinter/changepass": {
                StubUser user = users.get(form.get("phone"));
                if (user == null || !user.password.equals(decode(form.get("pwd")))) {
                    return answer("1", "原密码错误", null);
                }
                user.password = decode(form.get("newpwd"));
                return answer("0", "修改成功", null);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> upload(Map<String, byte[]> parts, Map<String, String> fileNames) {
        StubUser user = null;
        for (StubUser candidate : users.values()) {
            if (candidate.id.equals(text(parts.get("id")))) {
                user = candidate;
            }
        }
        if (user == null || !user.loginName.equals(text(parts.get("loginname")))) {
            return answer("1", "用户不存在", null);
        }
        if (!parts.containsKey("myfiles")) {
            return answer("1", "没有上传文件", null);
        }
        String original = fileNames.get("myfiles");
        String extension = original != null && original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
        String name = "head_" + user.id + "_" + System.nanoTime() + extension;
        files.put(name, parts.get("myfiles"));
        user.photo = name;
        return answer("0", name, null);
    }

    private String checkCode(String mobile, String code, String passwd) {
        if (isEmpty(mobile) || isEmpty(code) || isEmpty(passwd)) {
            return "手机号、验证码和密码不能为空";
        }
        if (!code.equals(codes.get(mobile))) {
            return "验证码错误";
        }
        return null;
    }

    private static Map<String, Object> answer(String retCode, String retMsg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("retCode", retCode);
        answer.put("retMsg", retMsg);
        answer.put("data", data);
        return answer;
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | NullPointerException e) {
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body into its parts by name, and notes each part's file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts,
                                       Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void json(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
