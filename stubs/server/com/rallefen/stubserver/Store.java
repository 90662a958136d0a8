/*
 * Stand-in for the app's backend: the in-memory data store, seeded from stubs/server/seed.json.
 *
 * seed.json, with each module's seed-<module>.json beside it merged in: "settings", "dictionaries"
 * and "pages" are objects read as they are; "files" is a list of {fileId, fileName, contentType,
 * base64} put into the file store; every other top-level list becomes a table of records (Map per
 * row), e.g. "doctors", "patients", "appVersions", "wechatUsers". A module adds its data in its own
 * seed-<module>.json and reads it with table(name).
 *
 * Every action runs while the dispatcher holds this object's lock, so actions may read and
 * change tables freely; the public methods lock too, for calls from tests.
 */
package com.rallefen.stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** One stored file: served by downloadFile (by id) and downFile (by name or thumbName). */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final String thumbName;
        public final String originalName;
        public final String contentType;
        public final byte[] bytes;
        public final String createTime;

        StoredFile(String id, String name, String thumbName, String originalName, String contentType,
                   byte[] bytes) {
            this.id = id;
            this.name = name;
            this.thumbName = thumbName;
            this.originalName = originalName;
            this.contentType = contentType;
            this.bytes = bytes;
            this.createTime = Records.now();
        }
    }

    /** The last SMS code issued for a phone. */
    private static final class SmsCode {
        String code;
        String useType;
        long expiresAt;
        int triesLeft;
        boolean verified;
    }

    private final Path seedFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Map<String, Object> dictionaries = new LinkedHashMap<>();
    private final Map<String, Object> pages = new LinkedHashMap<>();
    private final Map<String, StoredFile> filesById = new LinkedHashMap<>();
    private final Map<String, StoredFile> filesByName = new LinkedHashMap<>();
    private final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    private long sequence;

    Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reload();
    }

    /** Drops every change and reads seed.json again. */
    @SuppressWarnings("unchecked")
    public synchronized void reload() throws IOException {
        // seed.json, then each module's seed-<module>.json beside it
        Map<String, Object> seed = new LinkedHashMap<>();
        List<Path> seedFiles = new ArrayList<>();
        seedFiles.add(seedFile);
        try (DirectoryStream<Path> more = Files.newDirectoryStream(seedFile.getParent(), "seed-*.json")) {
            for (Path p : more) {
                seedFiles.add(p);
            }
        }
        Collections.sort(seedFiles.subList(1, seedFiles.size()));
        for (Path p : seedFiles) {
            try (Reader r = new InputStreamReader(Files.newInputStream(p), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.read(r)).entrySet()) {
                    Object had = seed.get(e.getKey());
                    if (had instanceof Map && e.getValue() instanceof Map) {
                        ((Map<String, Object>) had).putAll((Map<String, Object>) e.getValue());
                    } else if (had instanceof List && e.getValue() instanceof List) {
                        ((List<Object>) had).addAll((List<Object>) e.getValue());
                    } else {
                        seed.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        tables.clear();
        settings.clear();
        dictionaries.clear();
        pages.clear();
        filesById.clear();
        filesByName.clear();
        smsCodes.clear();
        sequence = 0;
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if ("settings".equals(key)) {
                settings.putAll((Map<String, Object>) value);
            } else if ("dictionaries".equals(key)) {
                dictionaries.putAll((Map<String, Object>) value);
            } else if ("pages".equals(key)) {
                pages.putAll((Map<String, Object>) value);
            } else if ("files".equals(key)) {
                for (Map<String, Object> f : (List<Map<String, Object>>) value) {
                    String id = Records.str(f, "fileId");
                    putFile(new StoredFile(id, Records.str(f, "fileName"), null, Records.str(f, "fileName"),
                            Records.str(f, "contentType"), Base64.getMimeDecoder().decode(Records.str(f, "base64"))));
                    noteId(id);
                }
            } else if (value instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object row : (List<Object>) value) {
                    rows.add((Map<String, Object>) row);
                }
                tables.put(key, rows);
            }
        }
        // passwords are kept as hashes only
        for (Map<String, Object> doc : table("doctors")) {
            noteId(Records.str(doc, "docId"));
            noteId(Records.str(doc, "userId"));
            Object pwd = doc.remove("password");
            if (pwd != null) {
                setPassword(doc, String.valueOf(pwd));
            }
        }
        // new ids start at settings.firstNewId (seed ids stay below it)
        sequence = Math.max(sequence, Records.num(settings, "firstNewId", 0) - 1);
    }

    private void noteId(String id) {
        if (id != null && id.matches("\\d{1,15}")) {
            sequence = Math.max(sequence, Long.parseLong(id));
        }
    }

    /** A new numeric id, above every id in the seed. */
    public synchronized String nextId() {
        return String.valueOf(++sequence);
    }

    // ---------------------------------------------------------------- tables

    /** The rows of a table (created empty when absent). Change it in place to store. */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public synchronized Map<String, Object> find(String table, String field, Object value) {
        if (value == null) {
            return null;
        }
        String wanted = String.valueOf(value);
        for (Map<String, Object> row : table(table)) {
            if (wanted.equals(Records.str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field equals the value (compared as text), in table order. */
    public synchronized List<Map<String, Object>> findAll(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        String wanted = String.valueOf(value);
        for (Map<String, Object> row : table(table)) {
            if (wanted.equals(Records.str(row, field))) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized Object setting(String key) {
        return settings.get(key);
    }

    // ---------------------------------------------------------------- doctors

    public synchronized Map<String, Object> doctor(String docId) {
        return Records.isEmpty(docId) ? null : find("doctors", "docId", docId.trim());
    }

    /** The doctor whose login phone (loginUser) is the given one. */
    public synchronized Map<String, Object> doctorByPhone(String phone) {
        return Records.isEmpty(phone) ? null : find("doctors", "loginUser", phone.trim());
    }

    public synchronized boolean checkPassword(Map<String, Object> doctor, String password) {
        return password != null && hash(doctor, password).equals(doctor.get("pwdHash"));
    }

    public synchronized void setPassword(Map<String, Object> doctor, String password) {
        doctor.put("pwdHash", hash(doctor, password));
    }

    private static String hash(Map<String, Object> doctor, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((Records.str(doctor, "docId") + ":").getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- files

    /** Stores uploaded bytes under a new id and a new unique name (plus a thumbnail name). */
    public synchronized StoredFile saveFile(String originalName, String contentType, byte[] bytes) {
        String id = nextId();
        String ext = "";
        if (originalName != null && originalName.lastIndexOf('.') > 0) {
            ext = originalName.substring(originalName.lastIndexOf('.')).toLowerCase();
            if (!ext.matches("\\.[a-z0-9]{1,5}")) {
                ext = "";
            }
        }
        String name = "f" + id + ext;
        StoredFile f = new StoredFile(id, name, "f" + id + "_thum" + ext,
                originalName == null ? name : originalName, FileTypes.contentType(originalName, contentType), bytes);
        putFile(f);
        return f;
    }

    private void putFile(StoredFile f) {
        filesById.put(f.id, f);
        filesByName.put(f.name, f);
        if (f.thumbName != null) {
            filesByName.put(f.thumbName, f);
        }
    }

    public synchronized StoredFile file(String fileId) {
        return fileId == null ? null : filesById.get(fileId.trim());
    }

    public synchronized StoredFile fileByName(String name) {
        return name == null ? null : filesByName.get(name.trim());
    }

    // ---------------------------------------------------------------- SMS codes

    /** "Sends" a new 6-digit code to the phone (replacing the last one) and returns it. */
    public synchronized String sendSmsCode(String phone, String useType, int validSeconds, int limitTimes) {
        SmsCode c = new SmsCode();
        // four digits: the withdrawal-password screen takes no more (VerifyCodeActivity)
        c.code = String.format("%04d", random.nextInt(10000));
        c.useType = useType;
        c.expiresAt = System.currentTimeMillis() + 1000L * (validSeconds > 0 ? validSeconds : 600);
        c.triesLeft = limitTimes > 0 ? limitTimes : 10;
        smsCodes.put(phone, c);
        System.out.println("[stubserver] SMS to " + phone + " (useType " + useType + "): code " + c.code);
        return c.code;
    }

    /** The code last sent to the phone (null if none): what the doctor would read on the phone. */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = phone == null ? null : smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /**
     * Checks a typed code against the last one sent to the phone (and its use, when given).
     * Returns null when it matches (the phone then counts as verified), else the error text.
     */
    public synchronized String checkSmsCode(String phone, String code, String useType) {
        SmsCode c = phone == null ? null : smsCodes.get(phone);
        if (c == null) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() > c.expiresAt || c.triesLeft <= 0) {
            smsCodes.remove(phone);
            return "验证码已失效，请重新获取";
        }
        if (code == null || !c.code.equals(code.trim())
                || (!Records.isEmpty(useType) && !useType.equals(c.useType))) {
            c.triesLeft--;
            return "验证码错误";
        }
        c.verified = true;
        return null;
    }

    /**
     * True (and the verification is used up) when the phone passed checkSmsCode for one of the
     * given uses (any use when none given) and the code has not expired.
     */
    public synchronized boolean takeVerifiedPhone(String phone, String... useTypes) {
        SmsCode c = phone == null ? null : smsCodes.get(phone);
        if (c == null || !c.verified || System.currentTimeMillis() > c.expiresAt) {
            return false;
        }
        boolean useOk = useTypes.length == 0;
        for (String u : useTypes) {
            useOk |= u.equals(c.useType);
        }
        if (useOk) {
            smsCodes.remove(phone);
        }
        return useOk;
    }

    // ---------------------------------------------------------------- orders

    /**
     * Marks an order paid (table "orders", key "orderId", flag "payStatus"). An order not stored yet
     * gets a row, so a pay action that creates it later finds it paid. Returns whether it existed.
     */
    public synchronized boolean markOrderPaid(String orderId) {
        Map<String, Object> order = find("orders", "orderId", orderId);
        boolean existed = order != null;
        if (order == null) {
            order = Records.of("orderId", orderId);
            table("orders").add(order);
        }
        order.put("payStatus", Boolean.TRUE);
        order.put("payTime", Records.now());
        return existed;
    }

    /** True only after markOrderPaid for that order: nothing is paid otherwise. */
    public synchronized boolean isOrderPaid(String orderId) {
        Map<String, Object> order = find("orders", "orderId", orderId);
        return order != null && Boolean.TRUE.equals(order.get("payStatus"));
    }

    // ---------------------------------------------------------------- dictionaries and pages

    public synchronized Set<String> dictionaryCodes() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(dictionaries.keySet()));
    }

    /** {version, rows} of a dictionary table (dicCode = the app's local table name), or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> dictionary(String dicCode) {
        return dicCode == null ? null : (Map<String, Object>) dictionaries.get(dicCode);
    }

    /** {title, paragraphs} of a document page, or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> page(String key) {
        return (Map<String, Object>) pages.get(key);
    }
}
