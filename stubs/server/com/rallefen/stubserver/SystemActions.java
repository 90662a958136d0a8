/*
 * Stand-in for the app's backend, modules "main"/"common" (system): the app-version check, the
 * dictionary sync (DownloadDicService) and the error-log report (ErrorReporter, UploadErrorLog).
 *
 * Data: table "appVersions" (released builds {versId, versNo, versName, svnappId, updateDesc,
 * forceDownload, fileSize}), "dictionaries" {dicCode: {version, rows}} (dicCode = the app's local
 * table name, rows = {COLUMN: value}), table "errLogs" (what was reported).
 */
package com.rallefen.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SystemActions {

    private SystemActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "checkNewstVersion", SystemActions::checkNewstVersion);
        r.json("doc", "queryLastDicList", SystemActions::queryLastDicList);
        r.json("doc", "downLastDic", SystemActions::downLastDic);
        r.json("doc", "saveErrLogs", SystemActions::saveErrLogs);
    }

    /**
     * checkNewstVersion(id, vno) -> NewVersionBeans: isNewst "1" when vno is the newest released
     * build, else "0" with the newest build's fields; forceDownload "1" when any newer build is
     * marked forced.
     */
    static Reply checkNewstVersion(Request req) {
        long vno = req.intParam("vno", 0);
        Map<String, Object> newest = null;
        boolean forced = false;
        for (Map<String, Object> v : req.store().table("appVersions")) {
            long no = Records.num(v, "versNo", 0);
            if (newest == null || no > Records.num(newest, "versNo", 0)) {
                newest = v;
            }
            if (no > vno && "1".equals(Records.str(v, "forceDownload"))) {
                forced = true;
            }
        }
        Reply reply = Reply.ok();
        if (newest == null || Records.num(newest, "versNo", 0) <= vno) {
            return reply.put("isNewst", "1");
        }
        for (String key : new String[]{"versName", "versNo", "versId", "svnappId", "updateDesc", "fileSize"}) {
            reply.put(key, Records.str(newest, key));
        }
        return reply.put("isNewst", "0").put("forceDownload", forced ? "1" : "0");
    }

    /** queryLastDicList(dicCodes[i]) -> DicVersionBeans {versions: [{dicCode, version}]} of the codes known. */
    static Reply queryLastDicList(Request req) {
        Store store = req.store();
        List<String> codes = req.list("dicCodes");
        if (codes.isEmpty()) {
            codes = new ArrayList<>(store.dictionaryCodes());
        }
        List<Map<String, Object>> versions = new ArrayList<>();
        for (String code : codes) {
            Map<String, Object> dic = store.dictionary(code);
            if (dic != null) {
                versions.add(Records.of("dicCode", code, "version", Records.str(dic, "version")));
            }
        }
        return Reply.ok().put("versions", versions);
    }

    /** downLastDic(dicCode, id) -> DictionaryReturnBean {dicCode, version, dics: [{COLUMN: value}]}. */
    @SuppressWarnings("unchecked")
    static Reply downLastDic(Request req) {
        String code = req.required("dicCode", "缺少字典编码");
        Map<String, Object> dic = req.store().dictionary(code);
        if (dic == null) {
            throw new Fail("字典不存在: " + code);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) dic.get("rows")) {
            Map<String, String> text = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                text.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            rows.add(text);
        }
        return Reply.ok().put("dicCode", code).put("version", Records.str(dic, "version")).put("dics", rows);
    }

    /** saveErrLogs(typeId, id, svnNo, errTitle, errDetail, padCode, termOs, termModel, userName). */
    static Reply saveErrLogs(Request req) {
        if (!req.has("errTitle") && !req.has("errDetail")) {
            throw new Fail("错误信息为空");
        }
        Map<String, Object> log = Records.of("errLogId", req.store().nextId(), "createTime", Records.now());
        for (String key : new String[]{"typeId", "id", "svnNo", "errTitle", "errDetail", "padCode", "termOs",
                "termModel", "userName"}) {
            if (req.has(key)) {
                log.put(key, req.str(key));
            }
        }
        req.store().table("errLogs").add(log);
        return Reply.ok();
    }
}
