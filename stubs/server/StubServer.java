/*
 * Stand-in for the app's web API (contract: shared/API.md), for tests and the start command only.
 * It answers every host and prefix the app names by the file name at the end of the path, on
 * 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key made by build/android.sh), and keeps users,
 * messages, comments and images in memory, loaded from stubs/seed.txt. Mail it would send goes to
 * its output and to an outbox that tests read.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's HTTP and HTTPS calls from in-memory data that reset() reloads from seed.txt,
 * and start() builds one instance per JVM with both ports routed to handle. handle records for
 * each file name whether its last call came over HTTPS and serves raw bytes for /images/ paths
 * (uploaded or seeded) and /files/ paths (read from disk). Any other call has its query and body
 * form fields merged, with body fields winning, and answer picks a reply by the path's last
 * segment, written with Json; an unknown name gets 404 and a RuntimeException gets 500. The data
 * methods share one monitor, and nextId, which restarts at 100 on reset, numbers new messages,
 * comments and images alike. A komentar line in the seed needs its pesan line earlier in the file.
 */
public class StubServer {
    private static final String[] STATUS_TEKS = {"Belum ditindak", "Sedang ditindak", "Sudah ditindak"};
    private static StubServer instance;
    private HttpServer http, https;

    private final Path dir = Paths.get(System.getProperty("stub.dir", "stubs"));
    private final SecureRandom random = new SecureRandom();

    private final List<Map<String, String>> dinas = new ArrayList<>();
    private final List<Map<String, String>> jenis = new ArrayList<>();
    private final Map<String, Map<String, String>> penduduk = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> petugas = new HashMap<>();
    private final Map<String, String> admin = new HashMap<>();
    private final List<Pesan> pesan = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, Boolean> secure = new HashMap<>();
    private int nextId;

    static class Pesan {
        int id, idDinas, idJenis, status;
        boolean aktif;
        String email, cdd, lokasi, isi;
        List<String[]> gambar = new ArrayList<>(); // {id_pesan_gambar, nama_gambar}
        List<Komentar> komentar = new ArrayList<>();
    }

    static class Komentar {
        int id;
        String sender, cdd, lokasi, isi;
        List<String> gambar = new ArrayList<>();
    }

    /** Starts the stand-in once in this JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            StubServer s = new StubServer();
            s.reset();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
            s.https = https;
            for (HttpServer server : new HttpServer[]{s.http, https}) {
                server.createContext("/", s::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            instance = s;
        }
        return instance;
    }

    /** Stops answering, as an unreachable server would, until start() is called again. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.https.stop(0);
            instance = null;
        }
    }

    private SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Forgets everything done since the start and loads the seed again. */
    public synchronized void reset() throws IOException {
        dinas.clear();
        jenis.clear();
        penduduk.clear();
        users.clear();
        petugas.clear();
        admin.clear();
        pesan.clear();
        images.clear();
        outbox.clear();
        secure.clear();
        nextId = 100;
        for (String line : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "dinas":
                    dinas.add(map("id_dinas", f[1], "nama_dinas", f[2], "eselon", f[3], "keywords", f[4], "title", f[5]));
                    break;
                case "jenis":
                    jenis.add(map("id_jenis_pesan", f[1], "jenis", f[2]));
                    break;
                case "penduduk":
                    penduduk.put(f[1], map("NAMA_LGKP", f[2], "TMPT_LHR", f[3], "TGL_LHR", f[4], "ALAMAT", f[5]));
                    break;
                case "admin":
                    admin.putAll(map("nama", f[1], "email", f[2], "password", f[3]));
                    break;
                case "petugas":
                    petugas.put(f[1], map("nik", f[1], "password", f[2], "id_dinas", f[3], "eselon", f[4]));
                    break;
                case "warga":
                    users.put(f[1], map("email", f[1], "password", f[2], "nik", f[3], "nama", f[4], "tempat_lahir", f[5],
                            "tanggal_lahir", f[6], "alamat", f[7], "warga_cimahi", f[8], "asal_kota", f[9], "telepon", f[10], "foto", f[11]));
                    break;
                case "pesan":
                    Pesan p = new Pesan();
                    p.id = Integer.parseInt(f[1]);
                    p.email = f[2];
                    p.idDinas = Integer.parseInt(f[3]);
                    p.idJenis = Integer.parseInt(f[4]);
                    p.status = Integer.parseInt(f[5]);
                    p.aktif = f[6].equals("Y");
                    p.cdd = f[7];
                    p.lokasi = f[8];
                    p.isi = f[9];
                    for (String g : names(f[10])) {
                        p.gambar.add(new String[]{String.valueOf(nextId++), g});
                        images.put(g, readFile(g)); // seeded photos ship in stubs/files
                    }
                    pesan.add(p);
                    break;
                case "komentar":
                    Komentar k = new Komentar();
                    k.id = Integer.parseInt(f[1]);
                    k.sender = f[3];
                    k.cdd = f[4];
                    k.lokasi = f[5];
                    k.isi = f[6];
                    for (String g : names(f[7])) {
                        k.gambar.add(g);
                        images.put(g, readFile(g));
                    }
                    find(Integer.parseInt(f[2])).komentar.add(k);
                    break;
                default:
                    throw new IOException("unknown seed record: " + line);
            }
        }
    }

    /** Every mail sent since the last reset, as {address, text}. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Whether the last call of this file came over HTTPS. */
    public synchronized boolean secure(String file) {
        return secure.getOrDefault(file, false);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                secure.put(file, ex instanceof HttpsExchange);
            }
            byte[] body;
            String type = "application/json; charset=utf-8";
            int code = 200;
            if (path.contains("/images/") || path.contains("/files/")) {
                body = path.contains("/files/") ? readFile(file) : image(file);
                type = file.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
                if (body == null) {
                    code = 404;
                    body = new byte[0];
                }
            } else {
                Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
                form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                Object answer = answer(file, form);
                if (answer == null) {
                    code = 404;
                    answer = map("success", false, "message", "Tidak dikenal: " + file);
                }
                body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private byte[] readFile(String name) throws IOException {
        Path p = dir.resolve("files").resolve(name);
        return name.contains("..") || !Files.isRegularFile(p) ? null : Files.readAllBytes(p);
    }

    private synchronized byte[] image(String name) {
        return images.get(name);
    }

    private synchronized Object answer(String file, Map<String, String> f) {
        switch (file) {
            case "get_penduduk": return getPenduduk(f);
            case "registrasi.php": return registrasi(f);
            case "login.php": return login(f);
            case "reset_password.php": return resetPassword(f);
            case "logout.php": return map("success", true, "message", "Logout berhasil", "status", 1);
            case "dashboard.php": return dashboard(f);
            case "penyampaian_pesan.php": return ok("OK", form(map()));
            case "upload_gambar_pesan.php": return upload(f);
            case "kirim_pesan.php": return kirimPesan(f);
            case "pesan_terbaru.php": return daftar(f, true, null);
            case "pesan_saya.php": return daftar(f, null, f.get("email"));
            case "pesan_proses.php": return daftar(f, false, null);
            case "pesan_detail.php": return pesanDetail(f);
            case "kirim_komentar.php": return kirimKomentar(f);
            case "komentar_detail.php": return komentarDetail(f);
            case "pesan_edit.php": return pesanEdit(f);
            case "pesan_edit_simpan.php": return pesanEditSimpan(f);
            case "pesan_hapus.php": return pesanHapus(f);
            case "pesan_aktifkan.php": return pesanAktifkan(f);
            case "persentase_tingkat_keluhan.php": return persentase();
            case "ubah_data.php": return ubahData(f);
            default: return null;
        }
    }

    private Object getPenduduk(Map<String, String> f) {
        String nik;
        try {
            nik = new String(Base64.getMimeDecoder().decode(f.getOrDefault("nik", "").trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            nik = "";
        }
        Map<String, String> record = penduduk.get(nik);
        if (record == null) {
            return map("response", map("status", 0, "code", 404, "message", "NIK tidak terdaftar"));
        }
        return map("response", map("status", 1, "code", 200, "message", "OK", "data", map("m_masduk", record)));
    }

    private Object registrasi(Map<String, String> f) {
        String email = f.getOrDefault("email", "");
        if (users.containsKey(email)) {
            return map("success", true, "message", "Email sudah terdaftar", "status", 1);
        }
        String password = newPassword();
        Map<String, String> u = map("email", email, "password", password, "foto", "");
        for (String k : new String[]{"nik", "nama", "tempat_lahir", "tanggal_lahir", "alamat", "warga_cimahi", "asal_kota", "telepon"}) {
            u.put(k, f.getOrDefault(k, ""));
        }
        users.put(email, u);
        mail(email, "Registrasi berhasil. Password Anda: " + password);
        return map("success", true, "message", "Registrasi berhasil, password dikirim ke " + email, "status", 0);
    }

    private Object login(Map<String, String> f) {
        String password = f.getOrDefault("password", "");
        if ("1".equals(f.get("is_admin"))) {
            if (admin.get("email").equals(f.get("email")) && admin.get("password").equals(password)) {
                return map("success", true, "message", "Login berhasil", "status", 3,
                        "data", list(map("nama", admin.get("nama"), "email", admin.get("email"))));
            }
            return fail("Email atau password salah");
        }
        if ("Y".equals(f.get("warga_cimahi")) && !f.getOrDefault("nik", "").isEmpty()) {
            Map<String, String> o = petugas.get(f.get("nik"));
            if (o != null && o.get("password").equals(password)) {
                Map<String, String> d = dinas(Integer.parseInt(o.get("id_dinas")));
                return map("success", true, "message", "Login berhasil", "status", 2, "data", list(map("nik", o.get("nik"),
                        "id_dinas", Integer.parseInt(o.get("id_dinas")), "nama_dinas", d.get("nama_dinas"), "eselon", o.get("eselon"))));
            }
            return fail("NIK atau password salah");
        }
        Map<String, String> u = users.get(f.getOrDefault("email", ""));
        if (u != null && u.get("password").equals(password)) {
            Map<String, Object> data = new LinkedHashMap<>(u);
            data.remove("password");
            return map("success", true, "message", "Login berhasil", "status", 0, "data", list(data));
        }
        return fail("Email atau password salah");
    }

    private Object resetPassword(Map<String, String> f) {
        Map<String, String> u = users.get(f.getOrDefault("email", ""));
        if (u == null) {
            return fail("Email tidak terdaftar");
        }
        String password = newPassword();
        u.put("password", password);
        mail(u.get("email"), "Password baru Anda: " + password);
        return map("success", true, "message", "Password baru dikirim ke " + u.get("email"));
    }

    private Object dashboard(Map<String, String> f) {
        int[] jumlah = new int[3];
        for (Pesan p : filter(f, true, null)) {
            if (p.status >= 0 && p.status < 3) jumlah[p.status]++;
        }
        return ok("OK", map("jumlah_belum", jumlah[0], "jumlah_sedang", jumlah[1], "jumlah_sudah", jumlah[2]));
    }

    private Object upload(Map<String, String> f) {
        String name = f.getOrDefault("foto", "");
        try {
            byte[] data = Base64.getMimeDecoder().decode(f.getOrDefault("encoded_foto", ""));
            if (name.isEmpty() || data.length == 0) return fail("Foto kosong");
            images.put(name, data);
            return map("success", true, "message", "Upload foto berhasil");
        } catch (IllegalArgumentException e) {
            return fail("Foto tidak terbaca");
        }
    }

    private Object kirimPesan(Map<String, String> f) {
        Pesan p = new Pesan();
        p.id = nextId++;
        p.email = f.getOrDefault("email", "");
        p.idDinas = number(f.get("id_dinas"));
        p.idJenis = number(f.get("id_jenis_pesan"));
        p.isi = f.getOrDefault("isi_pesan", "");
        p.lokasi = f.getOrDefault("lokasi", "");
        p.cdd = now();
        if (p.isi.isEmpty() || dinas(p.idDinas) == null || jenis(p.idJenis) == null) {
            return fail("Data pesan tidak lengkap");
        }
        for (String g : names(f.get("foto"))) p.gambar.add(new String[]{String.valueOf(nextId++), g});
        pesan.add(p);
        return map("success", true, "message", "Pesan terkirim dan menunggu persetujuan admin");
    }

    /** The listing of pesan_terbaru (aktif true), pesan_proses (false) and pesan_saya (email). */
    private Object daftar(Map<String, String> f, Boolean aktif, String email) {
        List<Pesan> all = filter(f, aktif, email);
        int index = number(f.get("index"));
        List<Object> data = new ArrayList<>();
        for (int i = index; i < Math.min(all.size(), index + 10); i++) {
            Pesan p = all.get(i);
            Map<String, Object> row = map("id_pesan", p.id, "isi_pesan", p.isi, "cdd", p.cdd, "email", p.email, "status", p.status,
                    "id_dinas", p.idDinas, "title", dinas(p.idDinas).get("title"), "notif", p.aktif ? "1" : "0",
                    "jumlah_komentar", p.komentar.size(), "lokasi", p.lokasi);
            if (Boolean.FALSE.equals(aktif)) row.put("jenis_pesan", jenis(p.idJenis).get("jenis"));
            data.add(row);
        }
        if (data.isEmpty()) return fail("Tidak ada data");
        return map("success", true, "message", "OK", "data", data);
    }

    private List<Pesan> filter(Map<String, String> f, Boolean aktif, String email) {
        List<Pesan> out = new ArrayList<>();
        boolean dinasOnly = "true".equals(f.get("is_dinas"));
        for (Pesan p : pesan) {
            if (aktif != null && p.aktif != aktif) continue;
            if (email != null && !email.equals(p.email)) continue;
            if (dinasOnly && p.idDinas != number(f.get("id_dinas"))) continue;
            if (f.containsKey("status") && p.status != number(f.get("status"))) continue;
            out.add(p);
        }
        out.sort((a, b) -> a.cdd.equals(b.cdd) ? b.id - a.id : b.cdd.compareTo(a.cdd));
        return out;
    }

    private Object pesanDetail(Map<String, String> f) {
        Pesan p = find(number(f.get("id_pesan")));
        if (p == null) return fail("Pesan tidak ditemukan");
        Map<String, String> u = users.getOrDefault(p.email, map());
        List<Object> gambar = new ArrayList<>();
        for (String[] g : p.gambar) gambar.add(map("nama_gambar", g[1]));
        List<Object> komentar = new ArrayList<>();
        for (Komentar k : p.komentar) {
            komentar.add(map("id_pesan_komentar", k.id, "cdd", k.cdd, "nama", senderName(k.sender), "foto", senderFoto(k.sender),
                    "isi_komentar", k.isi, "email", k.sender, "jumlah_pesan_komentar_gambar", k.gambar.size()));
        }
        return ok("OK", map("nama", u.getOrDefault("nama", p.email), "foto", u.getOrDefault("foto", ""), "cdd", p.cdd,
                "jenis_pesan", jenis(p.idJenis).get("jenis"), "nama_dinas", dinas(p.idDinas).get("nama_dinas"), "isi_pesan", p.isi,
                "lokasi", p.lokasi, "status", STATUS_TEKS[p.status], "email", p.email, "pesan_gambar", gambar, "pesan_komentar", komentar));
    }

    private Object kirimKomentar(Map<String, String> f) {
        Pesan p = find(number(f.get("id_pesan")));
        String isi = f.getOrDefault("isi_komentar", "");
        if (p == null || isi.isEmpty()) return fail("Komentar tidak dapat dikirim");
        Komentar k = new Komentar();
        k.id = nextId++;
        k.sender = f.getOrDefault("nik", "");
        k.isi = isi;
        k.lokasi = f.getOrDefault("lokasi", "");
        k.cdd = now();
        k.gambar.addAll(names(f.get("foto")));
        p.komentar.add(k);
        return map("success", true, "message", "Komentar terkirim");
    }

    private Object komentarDetail(Map<String, String> f) {
        int id = number(f.get("id_pesan_komentar"));
        for (Pesan p : pesan) {
            for (Komentar k : p.komentar) {
                if (k.id != id) continue;
                List<Object> gambar = new ArrayList<>();
                for (String g : k.gambar) gambar.add(map("nama_gambar", g));
                return ok("OK", map("nama", senderName(k.sender), "foto", senderFoto(k.sender), "cdd", k.cdd,
                        "isi_komentar", k.isi, "pesan_komentar_gambar", gambar));
            }
        }
        return fail("Komentar tidak ditemukan");
    }

    private Object pesanEdit(Map<String, String> f) {
        Pesan p = find(number(f.get("id_pesan")));
        if (p == null) return fail("Pesan tidak ditemukan");
        List<Object> gambar = new ArrayList<>();
        for (String[] g : p.gambar) gambar.add(map("id_pesan_gambar", Integer.parseInt(g[0]), "nama_gambar", g[1]));
        return ok("OK", form(map("isi_pesan", p.isi, "title", dinas(p.idDinas).get("title"), "jenis", jenis(p.idJenis).get("jenis"),
                "id_dinas", p.idDinas, "id_jenis_pesan", p.idJenis, "pesan_gambar", gambar)));
    }

    private Object pesanEditSimpan(Map<String, String> f) {
        Pesan p = find(number(f.get("id_pesan")));
        if (p == null) return fail("Pesan tidak ditemukan");
        int idDinas = number(f.get("id_dinas")), idJenis = number(f.get("id_jenis_pesan"));
        String isi = f.getOrDefault("isi_pesan", "");
        if (isi.isEmpty() || dinas(idDinas) == null || jenis(idJenis) == null) return fail("Data pesan tidak lengkap");
        p.isi = isi;
        p.idDinas = idDinas;
        p.idJenis = idJenis;
        List<String> foto = names(f.get("foto")), ids = names(f.get("id_pesan_gambar"));
        p.gambar.clear();
        for (int i = 0; i < foto.size(); i++) {
            String id = i < ids.size() && number(ids.get(i)) != 0 ? ids.get(i) : String.valueOf(nextId++);
            p.gambar.add(new String[]{id, foto.get(i)});
        }
        return map("success", true, "message", "Pesan tersimpan");
    }

    private Object pesanHapus(Map<String, String> f) {
        Pesan p = find(number(f.get("id_pesan")));
        if (p == null) return fail("Pesan tidak ditemukan");
        pesan.remove(p);
        return map("success", true, "message", "Pesan terhapus");
    }

    private Object pesanAktifkan(Map<String, String> f) {
        Pesan p = find(number(f.get("id_pesan")));
        if (p == null) return fail("Pesan tidak ditemukan");
        p.aktif = true;
        return map("success", true, "message", "Pesan diaktifkan");
    }

    private Object persentase() {
        int total = 0;
        for (Pesan p : pesan) if (p.aktif) total++;
        List<Object> data = new ArrayList<>();
        for (Map<String, String> d : dinas) {
            int jumlah = 0;
            for (Pesan p : pesan) if (p.aktif && p.idDinas == number(d.get("id_dinas"))) jumlah++;
            String persen = String.format(java.util.Locale.US, "%.2f", total == 0 ? 0.0 : 100.0 * jumlah / total);
            data.add(map("id_dinas", number(d.get("id_dinas")), "nama_dinas", d.get("nama_dinas"), "persentase", persen, "jumlah_pesan", jumlah));
        }
        return map("success", true, "message", "OK", "data", data);
    }

    private Object ubahData(Map<String, String> f) {
        Map<String, String> u = users.get(f.getOrDefault("email", ""));
        if (u == null) return fail("Pengguna tidak ditemukan");
        for (String k : new String[]{"nik", "nama", "alamat", "tempat_lahir", "tanggal_lahir", "asal_kota"}) {
            if (f.containsKey(k)) u.put(k, f.get(k));
        }
        return map("success", true, "message", "Data berhasil diubah");
    }

    // --- helpers ---

    private Map<String, Object> form(Map<String, Object> data) {
        data.put("jenis_pesan", new ArrayList<Object>(jenis));
        data.put("dinas", new ArrayList<Object>(dinas));
        return data;
    }

    private String senderName(String sender) {
        Map<String, String> o = petugas.get(sender);
        if (o != null) return dinas(number(o.get("id_dinas"))).get("nama_dinas");
        return users.containsKey(sender) ? users.get(sender).get("nama") : sender;
    }

    private String senderFoto(String sender) {
        return users.containsKey(sender) ? users.get(sender).get("foto") : "";
    }

    private Pesan find(int id) {
        for (Pesan p : pesan) if (p.id == id) return p;
        return null;
    }

    private Map<String, String> dinas(int id) {
        for (Map<String, String> d : dinas) if (number(d.get("id_dinas")) == id) return d;
        return null;
    }

    private Map<String, String> jenis(int id) {
        for (Map<String, String> j : jenis) if (number(j.get("id_jenis_pesan")) == id) return j;
        return null;
    }

    private void mail(String to, String text) {
        outbox.add(new String[]{to, text});
        System.out.println("[stub mail] to " + to + ": " + text);
    }

    private String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<String> names(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) for (String s : joined.split(":")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    private static Map<String, Object> ok(String message, Object row) {
        return map("success", true, "message", message, "data", list(row));
    }

    private static Map<String, Object> fail(String message) {
        return map("success", false, "message", message);
    }

    private static List<Object> list(Object item) {
        List<Object> l = new ArrayList<>();
        l.add(item);
        return l;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
