/*
 * A stand-in for the app's back end (the APPResult.ashx actions, the web pages and files the app
 * loads, and the video host's info and file endpoints), which cannot be had here. It listens on
 * 127.0.0.1:18765 and keeps its state in memory, read from stubs/server/seed.json (working dir).
 * Tests: ReplacementServer.start() (once; returns the running one), reset(), state().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplacementServer implements HttpHandler {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    // The HTTP server is kept in the system properties, so that a test sandbox with its own class
    // loader takes over the port instead of failing to bind it.
    private static final String KEY = "server.ReplacementServer";
    private static ReplacementServer running;
    private JSONObject st;

    private ReplacementServer() {
        reset();
    }

    public static synchronized ReplacementServer start() {
        if (running == null)
            running = new ReplacementServer();
        Map<Object, Object> p = System.getProperties();
        synchronized (p) {
            try {
                HttpServer hs = (HttpServer) p.get(KEY);
                if (hs == null) {
                    hs = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                    hs.start();
                    p.put(KEY, hs);
                } else if (p.get(KEY + ".handler") != running)
                    hs.removeContext("/");
                if (p.get(KEY + ".handler") != running) {
                    hs.createContext("/", running);
                    p.put(KEY + ".handler", running);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public synchronized void reset() {
        try {
            st = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
            st.put("tokens", new JSONObject()).put("sessions", new JSONObject()).put("idphotos", new JSONObject())
                    .put("photos", new JSONArray()).put("results", new JSONArray()).put("logs", new JSONArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The live state (the seed plus what the actions stored); a test may change it. */
    public JSONObject state() {
        return st;
    }

    public void stop() {
        synchronized (ReplacementServer.class) {
            Map<Object, Object> p = System.getProperties();
            synchronized (p) {
                HttpServer hs = (HttpServer) p.remove(KEY);
                p.remove(KEY + ".handler");
                if (hs != null)
                    hs.stop(0);
            }
            running = null;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Replacement server on " + BASE);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                if (path.endsWith("/APPResult.ashx")) {
                    String t = path.substring(0, path.length() - 15);
                    t = t.substring(t.lastIndexOf('/') + 1);
                    String param = form(body).get("param");
                    out = new Object[]{"application/json; charset=utf-8", action(t.matches("\\d") ? Integer.parseInt(t) : -1,
                            q.get("action"), new JSONObject(param == null ? "{}" : param)).toString()};
                } else
                    out = page(path, q, form(body));
            }
            if (out == null) {
                code = 404;
                out = new Object[]{"text/plain; charset=utf-8", "not found"};
            }
        } catch (Exception e) {
            code = 500;
            out = new Object[]{"text/plain; charset=utf-8", String.valueOf(e)};
        }
        byte[] b = out[1] instanceof byte[] ? (byte[]) out[1] : out[1].toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (String) out[0]);
        ex.sendResponseHeaders(code, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    // ---- actions (POST APPResult.ashx?action=..., form field "param") ----

    private JSONObject action(int type, String action, JSONObject p) throws Exception {
        String cb = p.optString("CallBack");
        JSONObject r = new JSONObject().put("Status", "true").put("CallBack", cb.matches("\\d+") ? Integer.valueOf(cb) : cb).put("Message", "");
        JSONArray rows = new JSONArray();
        r.put("rows", rows);
        JSONObject a = byLoginID(p.optString("LoginID"));
        if (a != null && !p.optString("LoginID").equals(st.getJSONObject("tokens").optString(p.optString("Token"), null)))
            a = null;
        String open = ",getInterfaceAddress,getVerEx,getVer,getMenu,login,deviceBinding,logout,OnLine_UpLoadImg,AppLog,";
        if (a == null && !open.contains("," + action + ","))
            return fail(r, "登录已失效，请重新登录");
        JSONObject cam = st.getJSONObject("camera");
        JSONObject pl = a == null ? null : owned(a, p.optString("EduPlanID"));
        JSONObject n = pl == null ? null : node(pl, p.optString("ContentID"));
        JSONObject paper = paper(p.optString("ContentID"));
        switch (String.valueOf(action)) {
            case "getInterfaceAddress": {
                JSONArray t = st.getJSONArray("types");
                for (int i = 0; i < t.length(); i++)
                    rows.put(new JSONObject().put("Name", t.getJSONObject(i).getString("Name"))
                            .put("Address", BASE + "API/" + i + "/APPResult.ashx").put("onlineAddress", BASE + "page/enrol.html?type=" + i));
                break;
            }
            case "getVer":
            case "getVerEx":
                r.put("AndroidVer", st.getString("AndroidVer")).put("AndroidUrl", BASE + "files/update.apk");
                break;
            case "getMenu":
                for (JSONObject m : list(st.getJSONArray("menu")))
                    rows.put(new JSONObject().put("MenuID", m.getInt("MenuID")).put("ShortName", m.getString("ShortName")));
                break;
            case "login": {
                JSONObject u = null;
                for (JSONObject x : list(st.getJSONArray("accounts")))
                    if (x.getString("Account").equals(p.optString("username")) && (type < 0 || x.getInt("Type") == type))
                        u = x;
                if (u == null)
                    return fail(r, "账号不存在");
                if (!u.getString("Password").equals(p.optString("password")))
                    return fail(r, "密码错误");
                JSONObject row = new JSONObject().put("LoginID", u.getString("LoginID")).put("Name", u.getString("Name"));
                boolean bind = u.optBoolean("Bind"), free = u.optString("DeviceID").isEmpty();
                if (bind && !free && !u.optString("DeviceID").equals(p.optString("deviceid")))
                    return fail(r, "该账号已绑定其他设备");
                if (bind && free)
                    u.put("BindPending", true);
                rows.put(row.put("IsBinding", bind && free).put("Token", bind && free ? "" : token(u)));
                break;
            }
            case "deviceBinding": {
                JSONObject u = byLoginID(p.optString("username"));
                if (u == null || !u.optBoolean("BindPending"))
                    return fail(r, "请先登录");
                if (p.optString("deviceid").isEmpty())
                    return fail(r, "无法取得设备号");
                u.put("DeviceID", p.getString("deviceid")).remove("BindPending");
                rows.put(new JSONObject().put("LoginID", u.getString("LoginID")).put("Token", token(u)));
                break;
            }
            case "logout":
                if (a == null)
                    return fail(r, "未登录");
                st.getJSONObject("tokens").remove(p.getString("Token"));
                r.put("Message", "已退出");
                break;
            case "ChangePassword":
                if (!a.getString("Password").equals(p.optString("oldPassword")))
                    return fail(r, "原密码错误");
                if (p.optString("newPassword").isEmpty())
                    return fail(r, "新密码不能为空");
                a.put("Password", p.getString("newPassword"));
                r.put("Message", "密码修改成功");
                break;
            case "userinfo":
                rows.put(new JSONObject().put("Name", a.getString("Name")).put("LoginID", a.getString("LoginID"))
                        .put("IDCard", a.getString("Account")).put("UserType", st.getJSONArray("types").getJSONObject(a.getInt("Type")).getString("Name")));
                break;
            case "getExamEduPlan":
                for (int i = 0; i < st.getJSONArray("notices").length(); i++)
                    rows.put(st.getJSONArray("notices").getString(i));
                break;
            case "Active":
                for (JSONObject x : list(st.getJSONArray("plans")))
                    if (owned(a, x.optString("EduPlanID")) == null)
                        rows.put(new JSONObject().put("Name", x.getString("Name")).put("ImgSmall", img(x)).put("EduPlanID", x.getInt("EduPlanID")));
                break;
            case "ActiveEduPlan": {
                JSONObject c = null;
                for (JSONObject x : list(st.getJSONArray("cards")))
                    if (x.getString("No").equals(p.optString("ActiveCodeNO")))
                        c = x;
                if (c == null)
                    return fail(r, "卡号不存在");
                if (!c.getString("Password").equals(p.optString("ActiveCode")))
                    return fail(r, "卡密码错误");
                if (!c.getString("EduPlanID").equals(p.optString("EduPlanID")))
                    return fail(r, "该卡不能激活此课程");
                if (!c.optString("UsedBy").isEmpty())
                    return fail(r, "该卡已被使用");
                if (pl != null)
                    return fail(r, "已激活该课程");
                c.put("UsedBy", a.getString("LoginID"));
                a.getJSONArray("Plans").put(new JSONObject().put("EduPlanID", c.getInt("EduPlanID")).put("UseDTM", now()));
                r.put("Message", "课程激活成功");
                break;
            }
            case "EduPlan":
                for (JSONObject x : list(a.getJSONArray("Plans"))) {
                    JSONObject y = plan(x.getString("EduPlanID"));
                    int[] t = tally(a, y);
                    rows.put(new JSONObject().put("IsAutoStudy", y.getInt("IsAutoStudy")).put("Name", y.getString("Name"))
                            .put("TranHour", String.valueOf(t[0] / 60)).put("TranHourStr", fmt(t[0]))
                            .put("StudyHour", String.valueOf(t[1] / 60)).put("StudyHourStr", fmt(t[1]))
                            .put("IsChinaCP", y.getBoolean("IsChinaCP")).put("ImgSmall", img(y))
                            .put("EduPlanID", y.getInt("EduPlanID")).put("ContentID", y.getInt("ContentID"))
                            .put("url", y.getBoolean("IsChinaCP") ? BASE + "page/chinacp.html?EduPlanID=" + y.getInt("EduPlanID")
                                    + "&LoginID=" + a.getString("LoginID") : "")
                            .put("mnContentID", y.getString("mnContentID")).put("ExamMode", y.getInt("ExamMode")));
                }
                break;
            case "getStudyEduPlan": {
                if (p.optString("ContentID").equals("0"))
                    n = pl;
                if (n == null)
                    return fail(r, "没有该课程内容");
                for (JSONObject c : list(n.optJSONArray("children")))
                    rows.put(content(a, pl, c));
                break;
            }
            case "DownloadList":
                if (pl == null)
                    return fail(r, "未激活该课程");
                for (JSONObject[] v : videos(pl, pl, new ArrayList<JSONObject[]>()))
                    rows.put(new JSONObject().put("ContentID", v[0].getInt("ContentID")).put("ModuleAddress", v[0].getString("vid"))
                            .put("PName", v[1].has("Name") ? v[1].getString("Name") : v[1].getString("ContentName"))
                            .put("Name", v[0].getString("ContentName")));
                break;
            case "get_VOD": {
                if (n == null || n.getInt("TrainType") != 3)
                    return fail(r, "没有该课件");
                String guid = UUID.randomUUID().toString();
                JSONObject g = prog(a, n);
                st.getJSONObject("sessions").put(guid, new JSONObject().put("LoginID", a.getString("LoginID")).put("pos", g.getInt("pos") / 60 * 60));
                rows.put(new JSONObject().put("ModuleAddress", n.getString("vid")).put("IfStudyOver", over(a, n))
                        .put("EduPlanID", pl.getInt("EduPlanID")).put("ContentID", n.getInt("ContentID")).put("LogGUID", guid)
                        .put("StudyTime", g.getInt("pos") / 60).put("Name", n.getString("ContentName")));
                camera(r, cam, cam.getJSONArray("Study").optBoolean(0));
                break;
            }
            case "setStudyStatus": {
                if (n == null || n.getInt("TrainType") != 3)
                    return fail(r, "没有该课件");
                JSONObject g = prog(a, n), s = st.getJSONObject("sessions").optJSONObject(p.optString("LogGUID"));
                if (s == null)
                    st.getJSONObject("sessions").put(p.optString("LogGUID"), s = new JSONObject().put("LoginID", a.getString("LoginID")).put("pos", g.getInt("pos")));
                int cur = p.optInt("CurrentTime"), fin = p.optInt("isfinish");
                boolean was = over(a, n) > 0;
                g.put("sec", g.getInt("sec") + Math.max(0, cur - s.getInt("pos"))).put("pos", cur).put("last", now());
                if (g.getString("first").isEmpty())
                    g.put("first", now());
                s.put("pos", cur);
                boolean shoot = fin == 0 && cam.getJSONArray("Study").optBoolean(1) && !s.optBoolean("asked");
                s.put("asked", s.optBoolean("asked") || shoot);
                camera(r, cam, shoot).put("isfinish", fin == 1 || !was && over(a, n) > 0 ? 1 : 0);
                break;
            }
            case "isUploadCamera":
                camera(r, cam, cam.getJSONArray("Study").optBoolean(2));
                break;
            case "uploadCamera":
                if (!photo(a, p, "StudyPhoto", p.optString("StudyPhoto")))
                    return fail(r, "照片上传失败");
                break;
            case "uploadExamCamera": {
                String[] ph = {p.optString("begin"), p.optString("centre"), p.optString("end")};
                boolean any = false;
                for (int i = 0; i < 3; i++)
                    any |= photo(a, p, new String[]{"begin", "centre", "end"}[i], ph[i]);
                if (!any)
                    return fail(r, "照片上传失败");
                break;
            }
            case "StudyList":
                for (JSONObject x : list(a.getJSONArray("Plans"))) {
                    JSONObject y = plan(x.getString("EduPlanID"));
                    int[] t = tally(a, y);
                    rows.put(new JSONObject().put("Name", y.getString("Name")).put("UseDTM", x.getString("UseDTM"))
                            .put("LastStudyDTM", last(a, y)).put("EduPlanID", y.getString("EduPlanID"))
                            .put("CompletePer", t[0] == 0 ? (grad(a, y) == 2 ? 100 : 0) : t[1] * 100 / t[0]));
                }
                break;
            case "StudyDetailList": {
                JSONObject y = owned(a, p.optString("eid"));
                if (y == null)
                    return fail(r, "未激活该课程");
                for (JSONObject[] v : videos(y, y, new ArrayList<JSONObject[]>())) {
                    JSONObject g = prog(a, v[0]);
                    rows.put(new JSONObject().put("Name", v[0].getString("ContentName")).put("UseDTM", g.getString("first"))
                            .put("LastStudyDTM", g.getString("last")).put("CompletePer", tally(a, v[0])[1] * 100 / Math.max(1, tally(a, v[0])[0])));
                }
                break;
            }
            case "getUserTrans": {
                boolean sim = cb.equals("100091");
                for (JSONObject x : list(a.getJSONArray("Plans"))) {
                    JSONObject y = plan(x.getString("EduPlanID"));
                    String id = y.getString(sim ? "mnContentID" : "ExamContentID");
                    if (id.isEmpty())
                        continue;
                    int[] t = tally(a, y);
                    int g = grad(a, y);
                    rows.put(new JSONObject().put("Name", y.getString("Name")).put("StudyHourStr", fmt(t[1])).put("TranHourStr", fmt(t[0]))
                            .put("status", new String[]{"学时未达标", "可以考试", "已结业"}[g]).put("statusType", g)
                            .put("EduPlanID", y.getString("EduPlanID")).put("ContentID", id)
                            .put("ExamMode", y.getInt("ExamMode")).put("IsAutoStudy", y.getInt("IsAutoStudy")));
                }
                break;
            }
            case "EduTestMode":
                if (pl == null || grad(a, pl) == 0)
                    return fail(r, "未达到考试条件");
                if (!pl.getString("ExamCode").isEmpty())
                    r.put("CallBack", 10017).put("Message", "请输入考试码");
                break;
            case "IsValidCode":
                if (pl == null || pl.getString("ExamCode").isEmpty() || !pl.getString("ExamCode").equals(p.optString("Code")))
                    return fail(r, "考试码错误");
                break;
            case "get_IsExamUploadImage": {
                if (paper == null)
                    return fail(r, "没有该试卷");
                int m = p.optInt("ShootMode");
                camera(r, cam, paper.getJSONArray("Shoot").optBoolean(m - 1)).put("ShootMode", m);
                break;
            }
            case "getTopicMode":
                if (paper == null)
                    return fail(r, "没有该试卷");
                r.put("TopicMode", paper.getBoolean("TopicMode"));
                break;
            case "Topic":
            case "getTopic": {
                if (paper == null)
                    return fail(r, "没有该试卷");
                r.put("Time", paper.getInt("Time")).put("MinCommitHour", paper.getInt("MinCommitHour")).put("PassPoint", paper.getInt("PassPoint"));
                JSONArray qs = paperRows(paper, action.equals("getTopic"));
                r.put("total", qs.length());
                if (action.equals("Topic")) {
                    r.put("rows", qs);
                    break;
                }
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), id = paper.getString("ContentID"), pick = "";
                for (char c : id.toCharArray())
                    pick += time.charAt(c - '0');
                byte[] z = zip(new JSONObject().put("rows", qs).toString(), md5(a.getString("LoginID") + pick));
                JSONArray bytes = new JSONArray();
                for (byte b : z)
                    bytes.put(b & 255);
                r.put("ContentID", id).put("serverTime", time).put("rows", bytes);
                break;
            }
            case "set_StudyTestStatus": {
                if (paper == null)
                    return fail(r, "没有该试卷");
                boolean ok = p.optInt("Point") >= paper.getInt("PassPoint");
                st.getJSONArray("results").put(new JSONObject().put("LoginID", a.getString("LoginID")).put("EduPlanID", p.optString("EduPlanID"))
                        .put("ContentID", paper.getString("ContentID")).put("Point", p.optInt("Point")).put("PassPoint", paper.getInt("PassPoint"))
                        .put("Passed", ok).put("Time", now()));
                if (ok && !passed(a, paper.getString("ContentID")))
                    a.getJSONArray("Passed").put(paper.getString("ContentID"));
                r.put("Message", ok ? "考试合格" : "考试不合格");
                break;
            }
            case "getHelp":
            case "getStudentInfo":
            case "getNotice":
                r.put("Address", BASE + "page/" + (action.equals("getHelp") ? "help" : action.equals("getNotice") ? "notice" : "profile")
                        + ".html?LoginID=" + a.getString("LoginID"));
                break;
            case "OnLine_UpLoadImg": {
                byte[] b = decode(p.optString("Photo"));
                if (b.length == 0)
                    return fail(r, "照片上传失败");
                String name = p.optString("IDCard") + "_" + p.optString("Index");
                st.getJSONObject("idphotos").put(name, Base64.getEncoder().encodeToString(b));
                r.put("IDCard", p.optString("IDCard")).put("url", BASE + "files/idcard/" + name + ".jpg").put("Index", p.optString("Index"));
                break;
            }
            case "AppLog":
                st.getJSONArray("logs").put(URLDecoder.decode(p.optString("Content"), "UTF-8"));
                r.put("Message", "感谢您反馈信息");
                break;
            default:
                return fail(r, "未知的操作");
        }
        return r;
    }

    private static JSONObject fail(JSONObject r, String msg) throws Exception {
        return r.put("Status", "false").put("Message", msg);
    }

    private static JSONObject camera(JSONObject r, JSONObject cam, boolean on) throws Exception {
        return r.put("isCamera", on).put("Width", cam.getInt("Width")).put("Height", cam.getInt("Height"))
                .put("ExamShootCheck", cam.getBoolean("ExamShootCheck"));
    }

    private String token(JSONObject u) throws Exception {
        String t = UUID.randomUUID().toString().replace("-", "");
        st.getJSONObject("tokens").put(t, u.getString("LoginID"));
        return t;
    }

    private boolean photo(JSONObject a, JSONObject p, String slot, String text) throws Exception {
        byte[] b = decode(text);
        if (b.length > 0)
            st.getJSONArray("photos").put(new JSONObject().put("LoginID", a.getString("LoginID")).put("CallBack", p.optString("CallBack"))
                    .put("EduPlanID", p.optString("EduPlanID")).put("ContentID", p.optString("ContentID"))
                    .put("PhotoIndex", p.optString("PhotoIndex")).put("Slot", slot).put("Size", b.length)
                    .put("Photo", Base64.getEncoder().encodeToString(b)).put("Time", now()));
        return b.length > 0;
    }

    private static byte[] decode(String s) {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // ---- state helpers ----

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            l.add(a.optJSONObject(i));
        return l;
    }

    private JSONObject byLoginID(String id) throws Exception {
        for (JSONObject x : list(st.getJSONArray("accounts")))
            if (!id.isEmpty() && x.getString("LoginID").equals(id))
                return x;
        return null;
    }

    private JSONObject plan(String id) throws Exception {
        for (JSONObject x : list(st.getJSONArray("plans")))
            if (x.getString("EduPlanID").equals(id))
                return x;
        return null;
    }

    /** The plan if the account has activated it. */
    private JSONObject owned(JSONObject a, String id) throws Exception {
        for (JSONObject x : list(a.getJSONArray("Plans")))
            if (x.getString("EduPlanID").equals(id))
                return plan(id);
        return null;
    }

    private JSONObject paper(String id) throws Exception {
        for (JSONObject x : list(st.getJSONArray("papers")))
            if (x.getString("ContentID").equals(id))
                return x;
        return null;
    }

    /** The node of a plan's content tree (the plan itself is the root) with that ContentID. */
    private static JSONObject node(JSONObject n, String id) {
        if (n.optString("ContentID").equals(id))
            return n;
        for (JSONObject c : list(n.optJSONArray("children"))) {
            JSONObject f = node(c, id);
            if (f != null)
                return f;
        }
        return null;
    }

    /** Video nodes under n, each with its parent: {video, parent}. */
    private static List<JSONObject[]> videos(JSONObject n, JSONObject parent, List<JSONObject[]> out) {
        if (n.optInt("TrainType") == 3)
            out.add(new JSONObject[]{n, parent});
        for (JSONObject c : list(n.optJSONArray("children")))
            videos(c, n, out);
        return out;
    }

    private static JSONObject prog(JSONObject a, JSONObject n) throws Exception {
        JSONObject all = a.optJSONObject("Progress");
        if (all == null)
            a.put("Progress", all = new JSONObject());
        JSONObject g = all.optJSONObject(n.getString("ContentID"));
        if (g == null)
            all.put(n.getString("ContentID"), g = new JSONObject().put("sec", 0).put("pos", 0).put("first", "").put("last", ""));
        return g;
    }

    /** {seconds needed, seconds studied (each video counted up to its need)} over the videos under n. */
    private static int[] tally(JSONObject a, JSONObject n) throws Exception {
        int[] t = new int[2];
        for (JSONObject[] v : videos(n, n, new ArrayList<JSONObject[]>())) {
            int need = v[0].optInt("TrainTime", v[0].optInt("Seconds"));
            t[0] += need;
            t[1] += Math.min(need, prog(a, v[0]).getInt("sec"));
        }
        return t;
    }

    private static String last(JSONObject a, JSONObject n) throws Exception {
        String l = "";
        for (JSONObject[] v : videos(n, n, new ArrayList<JSONObject[]>()))
            if (prog(a, v[0]).getString("last").compareTo(l) > 0)
                l = prog(a, v[0]).getString("last");
        return l;
    }

    private static boolean passed(JSONObject a, String paperId) throws Exception {
        for (int i = 0; i < a.getJSONArray("Passed").length(); i++)
            if (a.getJSONArray("Passed").getString(i).equals(paperId))
                return true;
        return false;
    }

    /** IfStudyOver: 0 time not met, 1 time met and its test not yet passed, 2 time met and test passed (or none). */
    private static int over(JSONObject a, JSONObject n) throws Exception {
        int[] t = tally(a, n);
        if (t[1] < t[0])
            return 0;
        String e = n.optString("ExamContentID").isEmpty() ? n.optString("ZjExamContentID") : n.optString("ExamContentID");
        return e.isEmpty() || passed(a, e) ? 2 : 1;
    }

    /** Graduation: 0 not allowed yet, 1 may take the final exam, 2 final exam passed. */
    private static int grad(JSONObject a, JSONObject plan) throws Exception {
        if (passed(a, plan.getString("ExamContentID")))
            return 2;
        int[] t = tally(a, plan);
        return plan.getInt("IsAutoStudy") == 1 || t[1] >= t[0] ? 1 : 0;
    }

    private static JSONObject content(JSONObject a, JSONObject plan, JSONObject n) throws Exception {
        int[] t = tally(a, n);
        int o = over(a, n);
        JSONObject x = new JSONObject().put("ContentName", n.getString("ContentName")).put("TrainTimeStr", fmt(t[0]))
                .put("StudyTimeStr", fmt(t[1])).put("StudyState", o == 0 ? (t[1] > 0 ? "学习中" : "未学习") : o == 1 ? "已学完" : "已完成")
                .put("IsAutoStudy", plan.getInt("IsAutoStudy")).put("IfStudyOver", o).put("TrainType", n.getInt("TrainType"))
                .put("StudyTime", n.getInt("TrainType") == 3 ? prog(a, n).getInt("pos") / 60 : 0)
                .put("EduPlanID", plan.getInt("EduPlanID")).put("ContentID", n.getInt("ContentID"));
        for (String k : new String[]{"Test", "ZjTest", "Exam", "ZjExam"})
            x.put("Is" + k, !n.optString(k + "ContentID").isEmpty()).put(k + "ContentID", n.optString(k + "ContentID"));
        return x;
    }

    /** The paper's questions drawn from the bank in bank order, Draw giving the count per TextType. */
    private JSONArray paperRows(JSONObject paper, boolean grouped) throws Exception {
        JSONArray out = new JSONArray();
        int pt = paper.getInt("Point");
        String key = grouped ? "qb_Point" : "point";
        for (String t : new String[]{"1", "2", "3", "4"}) {
            int k = paper.getJSONObject("Draw").optInt(t);
            for (JSONObject q : list(st.getJSONArray("bank"))) {
                if (k <= 0 || !q.getString("TextType").equals(t))
                    continue;
                k--;
                JSONArray ch = new JSONArray();
                for (JSONObject c : q.has("children") ? list(q.getJSONArray("children")) : java.util.Collections.singletonList(q))
                    ch.put(question(c, pt, key, grouped || !q.has("children") ? "" : "（背景：" + q.getString("qb_content") + "）"));
                if (!grouped)
                    for (int i = 0; i < ch.length(); i++)
                        out.put(ch.get(i));
                else
                    out.put(new JSONObject().put("TextType", q.getInt("TextType")).put("qb_content", q.getString("qb_content")).put("children", ch));
            }
        }
        return out;
    }

    private static JSONObject question(JSONObject q, int point, String key, String prefix) throws Exception {
        JSONObject x = new JSONObject().put("TextType", q.getInt("TextType")).put("qb_content", prefix + q.getString("qb_content"))
                .put("qb_address", q.optBoolean("Img") ? BASE + "files/img/q" + q.getInt("ID") + ".png" : "")
                .put("qb_answer", q.getString("qb_answer")).put(key, point).put("qb_analyse", q.getString("qb_analyse"));
        for (int i = 0; i < 7; i++)
            x.put("qb_candidate" + (char) ('A' + i), q.getJSONArray("Options").optString(i));
        return x;
    }

    /** A zip whose one entry is the text, encrypted (standard zip encryption) with the password. */
    private static byte[] zip(String text, String password) throws Exception {
        File f = File.createTempFile("paper", ".zip");
        f.delete();
        ZipParameters zp = new ZipParameters();
        zp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        zp.setEncryptFiles(true);
        zp.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        zp.setPassword(password);
        zp.setFileNameInZip("paper.json");
        zp.setSourceExternalStream(true);
        new ZipFile(f).addStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), zp);
        byte[] b = Files.readAllBytes(f.toPath());
        f.delete();
        return b;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            b.append(String.format("%02x", x & 255));
        return b.toString();
    }

    private static String fmt(int sec) {
        return sec >= 60 ? sec / 60 + "分钟" + (sec % 60 > 0 ? sec % 60 + "秒" : "") : sec + "秒";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String img(JSONObject plan) throws Exception {
        return BASE + "files/img/plan" + plan.getInt("EduPlanID") + ".png";
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int k; (k = in.read(b)) > 0; )
            o.write(b, 0, k);
        return o.toByteArray();
    }

    // ---- pages and files (GET, and the enrolment form's POST) ----

    private Object[] page(String path, Map<String, String> q, Map<String, String> f) throws Exception {
        String html = "text/html; charset=utf-8";
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject a = byLoginID(String.valueOf(q.get("LoginID")));
        StringBuilder b = new StringBuilder();
        if (path.endsWith("/page/News/newslist.aspx") || path.endsWith("/page/News/newimgs.html")) {
            boolean banner = name.equals("newimgs.html");
            for (JSONObject x : list(st.getJSONArray("news")))
                if (String.valueOf(x.getInt("MenuID")).equals(q.get("MenuID")) && (!banner || x.optBoolean("Banner")))
                    b.append("<div onclick=\"newslistner.openNews('/page/News/NewsDetail.aspx?ID=").append(x.getInt("ID")).append("')\">")
                            .append("<img src='/files/img/news").append(x.getInt("ID")).append(".png' width='").append(banner ? "100%" : "80")
                            .append("'>").append(banner ? "" : "<b>" + esc(x.getString("Title")) + "</b> " + esc(x.getString("Summary"))
                                    + " <i>" + x.getString("Date") + "</i>").append("</div>");
            return new Object[]{html, doc(banner ? "" : "新闻", b)};
        }
        if (path.endsWith("/page/News/NewsDetail.aspx")) {
            for (JSONObject x : list(st.getJSONArray("news")))
                if (String.valueOf(x.getInt("ID")).equals(q.get("ID"))) {
                    b.append("<i>").append(x.getString("Date")).append("</i>");
                    for (int i = 0; i < x.getJSONArray("Body").length(); i++)
                        b.append("<p>").append(esc(x.getJSONArray("Body").getString(i))).append("</p>");
                    for (int s = 0; s < 2; s++)
                        b.append("<button onclick=\"newslistner.WebPageShare('").append(BASE).append("API/page/News/NewsDetail.aspx?ID=")
                                .append(x.getInt("ID")).append("','").append(esc(x.getString("Title"))).append("','")
                                .append(esc(x.getString("Summary"))).append("','").append(BASE).append("files/img/news").append(x.getInt("ID"))
                                .append(".png','").append(s).append("')\">").append(s == 0 ? "分享给微信好友" : "分享到朋友圈").append("</button>");
                    return new Object[]{html, doc(x.getString("Title"), b)};
                }
            return null;
        }
        if (path.equals("/page/help.html")) {
            for (int i = 0; i < st.getJSONArray("help").length(); i++)
                b.append("<p>").append(esc(st.getJSONArray("help").getString(i))).append("</p>");
            return new Object[]{html, doc("使用帮助", b)};
        }
        if (path.equals("/page/notice.html") && a != null) {
            for (int i = 0; i < st.getJSONArray("notices").length(); i++)
                b.append("<p>").append(esc(st.getJSONArray("notices").getString(i))).append("</p>");
            return new Object[]{html, doc("考试通知", b)};
        }
        if (path.equals("/page/profile.html") && a != null) {
            b.append("<p>姓名：").append(esc(a.getString("Name"))).append("</p><p>账号：").append(esc(a.getString("Account")))
                    .append("</p><p>类型：").append(st.getJSONArray("types").getJSONObject(a.getInt("Type")).getString("Name")).append("</p>");
            for (JSONObject x : list(a.getJSONArray("Plans"))) {
                JSONObject y = plan(x.getString("EduPlanID"));
                int[] t = tally(a, y);
                b.append("<p>").append(esc(y.getString("Name"))).append("：").append(fmt(t[1])).append(" / ").append(fmt(t[0])).append("</p>");
            }
            return new Object[]{html, doc("个人信息", b)};
        }
        if (path.equals("/page/chinacp.html") && a != null && owned(a, String.valueOf(q.get("EduPlanID"))) != null) {
            JSONObject y = plan(q.get("EduPlanID"));
            for (JSONObject c : list(y.getJSONArray("children")))
                b.append("<p>").append(esc(c.getString("ContentName"))).append("</p>");
            return new Object[]{html, doc(y.getString("Name"), b)};
        }
        if (path.equals("/page/enrol.html") && String.valueOf(q.get("type")).matches("[0-3]")) {
            JSONObject t = st.getJSONArray("types").getJSONObject(Integer.parseInt(q.get("type")));
            if (f.containsKey("IDCard")) {
                if (f.get("IDCard").isEmpty() || f.get("PassWord").length() < 6)
                    b.append("<p>请填写身份证号和至少6位的密码</p>");
                else {
                    for (JSONObject x : list(st.getJSONArray("accounts")))
                        if (x.getString("Account").equals(f.get("IDCard")))
                            return new Object[]{html, doc("在线报名", b.append("<p>该身份证号已报名</p>"))};
                    st.getJSONArray("accounts").put(new JSONObject().put("Account", f.get("IDCard")).put("Password", f.get("PassWord"))
                            .put("Type", Integer.parseInt(q.get("type"))).put("LoginID", String.valueOf(50001 + st.getJSONArray("accounts").length()))
                            .put("Name", String.valueOf(f.get("Name"))).put("Bind", false).put("DeviceID", "").put("Plans", new JSONArray())
                            .put("Progress", new JSONObject()).put("Passed", new JSONArray()));
                    return new Object[]{html, doc("在线报名", b.append("<p>报名成功</p><script>newslistner.OnLineLogin(").append(JSONObject.quote(f.get("IDCard")))
                            .append(",").append(JSONObject.quote(f.get("PassWord"))).append(");</script>"))};
                }
            }
            JSONObject charge = new JSONObject().put("id", "ch_" + UUID.randomUUID().toString().replace("-", "")).put("object", "charge")
                    .put("amount", t.getInt("Fee")).put("currency", "cny").put("channel", "alipay").put("subject", t.getString("Name") + "报名费");
            b.append("<script>function RefreshImage(id,url,i){document.getElementById('img'+i).src=url;}")
                    .append("function PaymentResult(r,e,x){document.getElementById('pay').innerHTML=r+' '+e+' '+x;}")
                    .append("function pic(i){newslistner.IDCardPic(document.f.IDCard.value,''+i,'").append(q.get("type")).append("');}</script>")
                    .append("<form name='f' method='post' action='enrol.html?type=").append(q.get("type")).append("'>")
                    .append("<p>姓名 <input name='Name'></p><p>身份证号 <input name='IDCard'></p><p>密码 <input name='PassWord' type='password'></p>")
                    .append("<p><img id='img1' width='120'><img id='img2' width='120'></p>")
                    .append("<p><button type='button' onclick='pic(1)'>拍身份证正面</button><button type='button' onclick='pic(2)'>拍身份证反面</button></p>")
                    .append("<p><button type='button' onclick='newslistner.Payment(JSON.stringify(").append(charge.toString().replace("'", ""))
                    .append("))'>支付报名费").append(t.getInt("Fee") / 100).append("元</button> <span id='pay'></span></p>")
                    .append("<p><input type='submit' value='提交报名'></p></form>");
            return new Object[]{html, doc(t.getString("Name") + " 在线报名", b)};
        }
        if (path.startsWith("/files/img/") && name.endsWith(".png"))
            return new Object[]{"image/png", png(name.hashCode() & 0xffffff)};
        if (path.startsWith("/files/idcard/") && name.endsWith(".jpg") && st.getJSONObject("idphotos").has(name.substring(0, name.length() - 4)))
            return new Object[]{"image/jpeg", Base64.getDecoder().decode(st.getJSONObject("idphotos").getString(name.substring(0, name.length() - 4)))};
        // Answers with a plain zip that holds only version.txt, containing AndroidVer. A real
        // update package at AndroidUrl is an installable APK. This one has no manifest, code or
        // signature, so Android's package installer will not install it.
        if (path.equals("/files/update.apk")) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(o);
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(st.getString("AndroidVer").getBytes(StandardCharsets.UTF_8));
            z.close();
            return new Object[]{"application/vnd.android.package-archive", o.toByteArray()};
        }
        if (path.startsWith("/polyv/")) {
            String vid = name.replaceAll("(_[1-3])?\\.(json|mp4)$", "");
            JSONObject v = null;
            for (JSONObject x : list(st.getJSONArray("plans")))
                for (JSONObject[] y : videos(x, x, new ArrayList<JSONObject[]>()))
                    if (y[0].getString("vid").equals(vid))
                        v = y[0];
            if (v == null)
                return null;
            int s = v.getInt("Seconds");
            JSONArray sz = v.getJSONArray("Sizes");
            if (name.equals(vid + ".json"))
                return new Object[]{"application/json; charset=utf-8", new JSONObject().put("vid", vid)
                        .put("duration", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)).put("seconds", s)
                        .put("filesize1", sz.getInt(0)).put("filesize2", sz.getInt(1)).put("filesize3", sz.getInt(2)).toString()};
            if (name.matches(".*_[1-3]\\.mp4")) {
                // The array is sized from Sizes, so its length matches the filesize1..3 the info
                // endpoint reports. Its bytes are a fixed pattern rather than encoded video, so
                // unlike a real video host's MP4 file, no player can decode it.
                byte[] data = new byte[sz.getInt(name.charAt(name.length() - 5) - '1')];
                for (int i = 0; i < data.length; i++)
                    data[i] = (byte) (i * 31 + vid.hashCode());
                return new Object[]{"video/mp4", data};
            }
        }
        return null;
    }

    private static String doc(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + esc(title) + "</title></head><body>" + (title.isEmpty() ? "" : "<h3>" + esc(title) + "</h3>") + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /** A small 96x72 PNG in two colours. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        for (int y = 0; y < 72; y++) {
            raw.write(0);
            for (int x = 0; x < 96; x++) {
                int c = (x / 12 + y / 12) % 2 == 0 ? rgb : 0xffffff;
                raw.write(c >> 16);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(96).putInt(72).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        CRC32 c = new CRC32();
        c.update(type.getBytes(StandardCharsets.US_ASCII));
        c.update(data);
        o.write(ByteBuffer.allocate(4).putInt(data.length).array());
        o.write(type.getBytes(StandardCharsets.US_ASCII));
        o.write(data);
        o.write(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
    }
}
