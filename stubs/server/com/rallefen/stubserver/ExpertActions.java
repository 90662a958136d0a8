/*
 * Stand-in for the app's backend, module "expertvisit" (expert outpatient clinic): the consulting
 * room's queue (queryWaitVisitRecs, callPatient, passVisit, editRegRec), a visit's record and its
 * guidance (queryOutpatDet, queryVisitRecs, queryOutPatRepRecs), diagnoses with the ICD list
 * (queryDiagnosis, queryICDList, saveOutpatDiag), expert advice and its report templates
 * (saveExpertSuggest, queryOutpatRepmodels, saveRepModel, deleteRepModel), western and herbal
 * prescriptions and prescription templates (queryWestDrugList, queryChineseDrugList,
 * queryDrugDetail, saveWmp, saveTcm, queryHasTrpi, queryTrpiList, queryXyTrpi, queryZyTrpi,
 * deleteTrpi) and the prescription pages (queryWmp, queryTcm), which visits hold a patient's
 * materials (queryOutpatDetForMaterial), the expert's duty sections (queryOndutyExpert,
 * queryOndutyRecs, startReceivePatient, stopReceivePatient) and the new-patient reminder
 * (queryOutpatDetForCall, saveReadNewPatient: readNewTime).
 *
 * Data (seed-expert.json): table "regRecs" (shared with the clinic actions; the expert rows add
 * {visitStatus 1 waiting / 2 in the visit / 3 finished, sortNo (queue order), ageStr, sex, sexId,
 * hosType 1 = sent by another hospital, applyOrgName, applyDocName, descText, historyPre,
 * historyPast, demand, regDate, visitTime, endTime, expertSuggest, diagnosis: [{icd10Id,
 * sickName}], firRegRecId, returnRegRecId}); a registration waits in the doctor's queue while it is
 * waiting or in the visit (visitStatus 1 / 2, as ClinicActions keeps it) and regStatusId is 2 or
 * waitFlag is 1. Case materials: table "materials" (ClinicActions' rows with serviceTypeId 6,
 * recId = regRecId). Table "icd10" {icd10Id,
 * sickName, py}; "outRepModels" {modelId, docId, modelName, modelTxt, updateTime, useNum};
 * "drugs" {drugId, drugName, drugAlias, py, drugTypeId 1 western / 2 patent / 3 herbal, spec,
 * production, medrouteId, basicUnitId, basicUnitName, saleUnitId, saleUnitName, saleUnitNum,
 * price, unitNum, footnoteId}; "herbFootnotes" {footnoteId, footnoteName}; "prescrs" (issued:
 * {prescrId, regRecId, docId, prestypeId 1 western / 2 herbal, prescrStatus 0 valid / 1 void,
 * createTime, drugs, herbal usage/decoction/rate/chmedNum}); "trpis" (templates: {trpiId, docId,
 * prestypeId, trpiName, updateDate, useNum, groups (western) or drugs + usage (herbal)});
 * "expertDutyPlans" {docId, weekNum 1 Monday..7 Sunday, ondutyPeriod 1 morning / 2 afternoon /
 * 3 both, roomName}; "expertOnduties" (one row per duty day, made from the plan when first listed:
 * {ondutyId, docId, ondutyDate, ondutyPeriod, roomName, ondutyStatus "0" / "1" receiving}).
 * Drug routes, rates, usages and decoctions are the dictionaries T_HA_DIC_MEDROUTE,
 * T_HA_DIC_TREATE_RATE, T_HA_DIC_USAGE and T_HA_DIC_MED_DECOC.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ExpertActions {

    private ExpertActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryWaitVisitRecs", ExpertActions::queryWaitVisitRecs);
        r.json("doc", "callPatient", ExpertActions::callPatient);
        r.json("doc", "queryOutpatDet", ExpertActions::queryOutpatDet);
        r.json("doc", "queryVisitRecs", ExpertActions::queryVisitRecs);
        r.json("doc", "queryDiagnosis", ExpertActions::queryDiagnosis);
        r.json("doc", "queryICDList", ExpertActions::queryICDList);
        r.json("doc", "saveOutpatDiag", ExpertActions::saveOutpatDiag);
        r.json("doc", "saveExpertSuggest", ExpertActions::saveExpertSuggest);
        r.json("doc", "queryOutpatRepmodels", ExpertActions::queryOutpatRepmodels);
        r.json("doc", "saveRepModel", ExpertActions::saveRepModel);
        r.json("doc", "deleteRepModel", ExpertActions::deleteRepModel);
        r.json("doc", "queryWestDrugList", ExpertActions::queryWestDrugList);
        r.json("doc", "queryChineseDrugList", ExpertActions::queryChineseDrugList);
        r.json("doc", "queryDrugDetail", ExpertActions::queryDrugDetail);
        r.json("doc", "saveWmp", ExpertActions::saveWmp);
        r.json("doc", "saveTcm", ExpertActions::saveTcm);
        r.json("doc", "queryHasTrpi", ExpertActions::queryHasTrpi);
        r.json("doc", "queryTrpiList", ExpertActions::queryTrpiList);
        r.json("doc", "queryXyTrpi", ExpertActions::queryXyTrpi);
        r.json("doc", "queryZyTrpi", ExpertActions::queryZyTrpi);
        r.json("doc", "deleteTrpi", ExpertActions::deleteTrpi);
        r.json("doc", "queryOndutyExpert", ExpertActions::queryOndutyExpert);
        r.json("doc", "queryOndutyRecs", ExpertActions::queryOndutyRecs);
        r.json("doc", "startReceivePatient", ExpertActions::startReceivePatient);
        r.json("doc", "stopReceivePatient", ExpertActions::stopReceivePatient);
        r.json("doc", "queryOutpatDetForCall", ExpertActions::queryOutpatDetForCall);
        r.json("doc", "saveReadNewPatient", ExpertActions::saveReadNewPatient);
        r.html("doc", "queryWmp", prescriptionPage(1));
        r.html("doc", "queryTcm", prescriptionPage(2));
        // also called by the online clinic's screens (whichever module registers first answers)
        shared(r, "passVisit", ExpertActions::passVisit);
        shared(r, "editRegRec", ExpertActions::editRegRec);
        shared(r, "queryOutPatRepRecs", ExpertActions::queryOutPatRepRecs);
        shared(r, "queryOutpatDetForMaterial", ExpertActions::queryOutpatDetForMaterial);
    }

    private static void shared(ActionRegistry r, String action, Action a) {
        if (!r.paths().containsKey("/http/doc/" + action + ".action")) {
            r.json("doc", action, a);
        }
    }

    // ---------------------------------------------------------------- the consulting room

    /**
     * queryWaitVisitRecs(docId, start, limit) -> SickBean {regRecs (the queue, head = the current
     * patient), todayRecCount, totalCount (visits finished today / ever), zlCount (the head's
     * materials)}.
     */
    static Reply queryWaitVisitRecs(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        List<Map<String, Object>> queue = queue(store, Records.str(doc, "docId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : req.page(queue)) {
            out.add(sickItem(store, doc, reg));
        }
        int today = 0;
        int total = 0;
        for (Map<String, Object> reg : store.findAll("regRecs", "docId", Records.str(doc, "docId"))) {
            if (Records.num(reg, "visitStatus", 0) == 3) {
                total++;
                if (String.valueOf(reg.get("endTime")).startsWith(Records.today())) {
                    today++;
                }
            }
        }
        int zlCount = queue.isEmpty() ? 0 : materials(store, Records.str(queue.get(0), "regRecId")).size();
        return Reply.ok().put("regRecs", out).put("todayRecCount", String.valueOf(today))
                .put("totalCount", String.valueOf(total)).put("zlCount", zlCount);
    }

    /**
     * callPatient(docId, regRecId) -> CallPatientBean {refresh, openWinFlag}: calls the head of the
     * queue (refresh 0); refresh 1 when the patient is no longer the one to call.
     */
    static Reply callPatient(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        List<Map<String, Object>> queue = queue(req.store(), Records.str(doc, "docId"));
        if (queue.isEmpty() || queue.get(0) != reg || Records.num(reg, "visitStatus", 1) == 2) {
            return Reply.ok().put("refresh", 1).put("openWinFlag", 0);
        }
        reg.put("callTime", Records.now());
        reg.put("callCount", Records.num(reg, "callCount", 0) + 1);
        return Reply.ok().put("refresh", 0).put("openWinFlag", 0);
    }

    /**
     * passVisit(docId, regRecId, sortNo) -> CallPatientBean {refresh}: the waiting patient goes to
     * the end of the queue (refresh 0); refresh 1 when the queue changed meanwhile (another sortNo,
     * not waiting, or already in the visit).
     */
    static Reply passVisit(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        List<Map<String, Object>> queue = queue(req.store(), Records.str(doc, "docId"));
        String sent = req.str("sortNo");
        if (!queue.contains(reg) || Records.num(reg, "visitStatus", 1) == 2
                || (sent != null && !sent.equals(Records.str(reg, "sortNo")))) {
            return Reply.ok().put("refresh", 1).put("openWinFlag", 0);
        }
        long last = 0;
        for (Map<String, Object> other : queue) {
            last = Math.max(last, Records.num(other, "sortNo", 0));
        }
        reg.put("sortNo", last + 1);
        reg.put("passCount", Records.num(reg, "passCount", 0) + 1);
        reg.remove("callTime");
        return Reply.ok().put("refresh", 0).put("openWinFlag", 0);
    }

    /**
     * editRegRec(docId, regRecId, visitStatus[, flag]): 2 = the visit starts (the patient is in
     * the room), 3 = the visit is finished.
     */
    static Reply editRegRec(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        long regStatus = Records.num(reg, "regStatusId", 0);
        if (regStatus == 4) {
            throw new Fail("该挂号已取消");
        }
        if (regStatus == 3 || Records.num(reg, "visitStatus", 1) == 3) {
            throw new Fail("该患者已就诊完成");
        }
        String status = req.required("visitStatus", "缺少就诊状态");
        if ("2".equals(status)) {
            reg.put("visitStatus", 2L);
            reg.put("regStatusId", 2L);
            reg.put("visitTime", Records.now());
        } else if ("3".equals(status)) {
            if (Records.num(reg, "visitStatus", 1) != 2) {
                throw new Fail("患者尚未进入诊室");
            }
            reg.put("visitStatus", 3L);
            reg.put("regStatusId", 3L);
            reg.put("endTime", Records.now());
        } else {
            throw new Fail("就诊状态有误");
        }
        return Reply.ok();
    }

    private static List<Map<String, Object>> queue(Store store, String docId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : store.findAll("regRecs", "docId", docId)) {
            long regStatus = Records.num(reg, "regStatusId", 0);
            if (Records.num(reg, "deleteFlag", 0) != 1 && regStatus != 3 && regStatus != 4
                    && (Records.num(reg, "visitStatus", 1) == 1 || Records.num(reg, "visitStatus", 1) == 2)
                    && (regStatus == 2 || Records.num(reg, "waitFlag", 0) == 1)) {
                out.add(reg);
            }
        }
        Collections.sort(out, (a, b) -> {
            int c = Long.compare(Records.num(a, "sortNo", Long.MAX_VALUE), Records.num(b, "sortNo", Long.MAX_VALUE));
            return c != 0 ? c : String.valueOf(a.get("waitTime")).compareTo(String.valueOf(b.get("waitTime")));
        });
        return out;
    }

    private static Map<String, Object> sickItem(Store store, Map<String, Object> doc, Map<String, Object> reg) {
        Map<String, Object> patient = store.find("patients", "pid", reg.get("pid"));
        Map<String, Object> out = Records.pick(reg, "pid", "mid", "memberName", "applyDocName", "applyOrgName",
                "regRecId", "regRecNo", "sortNo", "isReturn", "hosType");
        out.put("imId", Records.str(patient, "imAccount"));
        out.put("ageStr", ageStr(reg, patient));
        out.put("sex", sex(reg, patient));
        out.put("sexId", sexId(reg, patient));
        out.put("visitStatus", String.valueOf(Records.num(reg, "visitStatus", 1)));
        out.put("meetingNo", Records.str(doc, "meetingNo"));
        out.put("meetingPw", Records.str(doc, "meetingPw"));
        return out;
    }

    /**
     * queryOutpatDetForCall(docId, regRecId) -> OutPatDetForCall {rec {regRecNo, memberName, sex,
     * sexId, ageStr, applyOrgName, isReturn}}: the new patient a reminder tells the expert of.
     */
    static Reply queryOutpatDetForCall(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        Map<String, Object> patient = req.store().find("patients", "pid", reg.get("pid"));
        Map<String, Object> rec = Records.pick(reg, "regRecNo", "memberName", "applyOrgName");
        rec.put("ageStr", ageStr(reg, patient));
        rec.put("sex", sex(reg, patient));
        rec.put("sexId", sexId(reg, patient));
        rec.put("isReturn", Records.num(reg, "isReturn", 0));
        return Reply.ok().put("rec", rec);
    }

    /** saveReadNewPatient(docId, regRecId) -> ReturnBase: the expert was shown the new patient. */
    static Reply saveReadNewPatient(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        reg.put("readNewTime", Records.now());
        return Reply.ok();
    }

    // ---------------------------------------------------------------- records

    /** queryOutpatDet(docId, regRecId) -> ExpertRecordBasicBean {rec, zlCount}. */
    static Reply queryOutpatDet(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        return Reply.ok().put("rec", recOut(req.store(), doc, reg))
                .put("zlCount", materials(req.store(), Records.str(reg, "regRecId")).size());
    }

    /**
     * queryVisitRecs(docId, start, limit[, hasApplyDoc 1 yes / 2 no][, sex 1 / 2][, timeType 1
     * today / 2 this week / 3 this month][, visitTime a day]) -> ExpertRecordsBean {regRecs}: the
     * doctor's visits (in or after the room), newest first.
     */
    static Reply queryVisitRecs(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        String hasApplyDoc = req.str("hasApplyDoc");
        String sex = req.str("sex");
        String timeType = req.str("timeType");
        String day = req.str("visitTime");
        String from = null;
        if (!Records.isEmpty(timeType)) {
            Calendar c = Calendar.getInstance();
            if ("2".equals(timeType)) {
                int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                c.add(Calendar.DAY_OF_MONTH, -back);
            } else if ("3".equals(timeType)) {
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
            from = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> reg : store.findAll("regRecs", "docId", Records.str(doc, "docId"))) {
            Map<String, Object> patient = store.find("patients", "pid", reg.get("pid"));
            String visitTime = Records.str(reg, "visitTime");
            long visitStatus = Records.num(reg, "visitStatus", 1);
            if ((visitStatus != 2 && visitStatus != 3) || Records.isEmpty(visitTime)
                    || Records.num(reg, "deleteFlag", 0) == 1) {
                continue;
            }
            boolean applied = !Records.isEmpty(Records.str(reg, "applyDocName"));
            if (("1".equals(hasApplyDoc) && !applied) || ("2".equals(hasApplyDoc) && applied)
                    || (!Records.isEmpty(sex) && !sex.equals(String.valueOf(sexId(reg, patient))))
                    || (from != null && visitTime.substring(0, 10).compareTo(from) < 0)
                    || (!Records.isEmpty(day) && !visitTime.startsWith(day.replace('/', '-')))) {
                continue;
            }
            rows.add(reg);
        }
        Collections.sort(rows, (a, b) -> Records.str(b, "visitTime").compareTo(Records.str(a, "visitTime")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : req.page(rows)) {
            Map<String, Object> patient = store.find("patients", "pid", reg.get("pid"));
            Map<String, Object> item = Records.pick(reg, "applyDocName", "applyOrgName", "expertSuggest", "hosType",
                    "isReturn", "memberName", "mid", "pid", "regRecId", "visitTime");
            item.put("ageStr", ageStr(reg, patient));
            item.put("sex", sex(reg, patient));
            item.put("sexId", sexId(reg, patient));
            item.put("isAppuser", Records.isEmpty(Records.str(reg, "mid")) ? 0 : 1);
            out.add(item);
        }
        return Reply.ok().put("regRecs", out);
    }

    /**
     * queryOutPatRepRecs(docId, flag, regRecId) -> ClinicGuidBean {repRecCz, repRecFz}: the
     * visit's guidance (diagnosis repType 1, prescriptions 2, advice 3) and that of its return
     * visit.
     */
    static Reply queryOutPatRepRecs(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        List<Map<String, Object>> fz = new ArrayList<>();
        String returnId = Records.str(reg, "returnRegRecId");
        if (!Records.isEmpty(returnId)) {
            Map<String, Object> ret = req.store().find("regRecs", "regRecId", returnId);
            if (ret != null) {
                fz = repRecs(req.store(), ret);
            }
        }
        return Reply.ok().put("repRecCz", repRecs(req.store(), reg)).put("repRecFz", fz);
    }

    private static List<Map<String, Object>> repRecs(Store store, Map<String, Object> reg) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> diagnosis = list(reg, "diagnosis");
        if (!diagnosis.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (Map<String, Object> d : diagnosis) {
                names.append(names.length() == 0 ? "" : "、").append(Records.str(d, "sickName"));
            }
            out.add(Records.of("repType", 1, "realId", Records.str(reg, "regRecId"), "diagDesc", names.toString(),
                    "repTime", Records.str(reg, "diagTime")));
        }
        for (Map<String, Object> p : store.findAll("prescrs", "regRecId", Records.str(reg, "regRecId"))) {
            List<Map<String, Object>> dragList = new ArrayList<>();
            for (Map<String, Object> d : list(p, "drugs")) {
                String info = Records.num(p, "prestypeId", 1) == 1
                        ? Records.str(d, "drugName") + " " + nz(Records.str(d, "spec")) + " ×" + Records.str(d, "quanlity")
                        + nz(Records.str(d, "unitName"))
                        : Records.str(d, "drugName") + " " + Records.str(d, "unitNum") + nz(Records.str(d, "basicUnitName"));
                dragList.add(Records.of("dragInfo", info.trim()));
            }
            out.add(Records.of("repType", 2, "realId", Records.str(p, "prescrId"), "repTime", Records.str(p, "createTime"),
                    "prescr", Records.of("prescrStatus", Records.num(p, "prescrStatus", 0),
                            "prestypeId", Records.num(p, "prestypeId", 1), "dragList", dragList)));
        }
        if (!Records.isEmpty(Records.str(reg, "expertSuggest"))) {
            out.add(Records.of("repType", 3, "realId", Records.str(reg, "regRecId"),
                    "expertSuggesst", Records.str(reg, "expertSuggest"), "repTime", Records.str(reg, "suggestTime")));
        }
        Collections.sort(out, (a, b) -> nz(Records.str(b, "repTime")).compareTo(nz(Records.str(a, "repTime"))));
        return out;
    }

    // ---------------------------------------------------------------- materials

    /**
     * queryOutpatDetForMaterial(docId, regRecId) -> OutPatDetForMaterial {rec {regRecId, isReturn,
     * firRegRecId, returnRegRecId, memberName}}.
     */
    static Reply queryOutpatDetForMaterial(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        Map<String, Object> rec = Records.pick(reg, "isReturn", "firRegRecId", "returnRegRecId", "memberName");
        rec.put("regRecId", Long.parseLong(Records.str(reg, "regRecId")));
        rec.put("isReturn", Records.num(reg, "isReturn", 0));
        return Reply.ok().put("rec", rec);
    }

    /** The visit's case materials (table "materials" as ClinicActions keeps them, serviceTypeId 6). */
    private static List<Map<String, Object>> materials(Store store, String regRecId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.findAll("materials", "recId", regRecId)) {
            if ("6".equals(Records.str(m, "serviceTypeId"))) {
                out.add(m);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- diagnoses

    /** queryDiagnosis(docId, regRecId) -> QueryICDListBean {diagnosis}: the visit's saved diagnoses. */
    static Reply queryDiagnosis(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        return Reply.ok().put("diagnosis", list(reg, "diagnosis"));
    }

    /**
     * queryICDList(docId, searchStr) -> QueryICDListBean {diagnosis}: ICD-10 entries whose name
     * contains the text or whose code or initials start with it (at most 30).
     */
    static Reply queryICDList(Request req) {
        req.requireDoctor();
        String text = req.str("searchStr", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Map<String, Object> icd : req.store().table("icd10")) {
                if (Records.str(icd, "sickName").contains(text)
                        || Records.str(icd, "icd10Id").toLowerCase(Locale.ROOT).startsWith(text)
                        || nz(Records.str(icd, "py")).startsWith(text)) {
                    out.add(Records.pick(icd, "icd10Id", "sickName"));
                    if (out.size() == 30) {
                        break;
                    }
                }
            }
        }
        return Reply.ok().put("diagnosis", out);
    }

    /** saveOutpatDiag(docId, regRecId, diagnosis[i].{icd10Id, sickName}): replaces the visit's diagnoses. */
    static Reply saveOutpatDiag(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        List<Map<String, Object>> sent = req.list("diagnosis");
        if (sent.isEmpty()) {
            throw new Fail("请添加诊断");
        }
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Map<String, Object> d : sent) {
            Map<String, Object> icd = req.store().find("icd10", "icd10Id", Records.str(d, "icd10Id"));
            if (icd == null) {
                throw new Fail("诊断不存在：" + nz(Records.str(d, "sickName")));
            }
            saved.add(Records.pick(icd, "icd10Id", "sickName"));
        }
        reg.put("diagnosis", saved);
        reg.put("diagTime", Records.now());
        return Reply.ok();
    }

    // ---------------------------------------------------------------- advice and report templates

    /**
     * saveExpertSuggest(docId, regRecId, expertSuggest, modelList[i] (templates used), flage 1
     * save / 2 save and keep as a template, outRepModel.modelName).
     */
    static Reply saveExpertSuggest(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = ownReg(req.store(), doc, req.str("regRecId"));
        String text = req.required("expertSuggest", "请输入专家指导");
        if (text.length() > 2000) {
            throw new Fail("专家指导不能超过2000字");
        }
        String docId = Records.str(doc, "docId");
        Map<String, Object> model = null;
        if ("2".equals(req.str("flage"))) {
            String name = req.required("outRepModel.modelName", "请输入模板标题");
            model = Records.of("modelId", req.store().nextId(), "docId", docId, "modelName", name, "modelTxt", text,
                    "updateTime", Records.now(), "useNum", 0L);
        }
        for (String modelId : req.<String>list("modelList")) {
            Map<String, Object> used = ownModel(req.store(), docId, modelId);
            used.put("useNum", Records.num(used, "useNum", 0) + 1);
        }
        if (model != null) {
            req.store().table("outRepModels").add(model);
        }
        reg.put("expertSuggest", text);
        reg.put("suggestTime", Records.now());
        return Reply.ok();
    }

    /**
     * queryOutpatRepmodels(docId, start, limit[, keyword]) -> QueryOutpatRepmodelsBean {outReps}:
     * the doctor's templates, last changed first; the keyword matches title or text.
     */
    static Reply queryOutpatRepmodels(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String keyword = req.str("keyword", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : req.store().findAll("outRepModels", "docId", Records.str(doc, "docId"))) {
            if (Records.str(m, "modelName").contains(keyword) || Records.str(m, "modelTxt").contains(keyword)) {
                rows.add(m);
            }
        }
        Collections.sort(rows, (a, b) -> Records.str(b, "updateTime").compareTo(Records.str(a, "updateTime")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : req.page(rows)) {
            Map<String, Object> item = Records.pick(m, "modelId", "modelName", "modelTxt", "updateTime");
            item.put("useNum", String.valueOf(Records.num(m, "useNum", 0)));
            out.add(item);
        }
        return Reply.ok().put("outReps", out);
    }

    /** saveRepModel(docId, outRepModel.{modelId (absent = new), modelName, modelTxt}). */
    static Reply saveRepModel(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> sent = req.record("outRepModel");
        String name = Records.str(sent, "modelName");
        String text = Records.str(sent, "modelTxt");
        if (Records.isEmpty(name)) {
            throw new Fail("请输入指导标题");
        }
        if (Records.isEmpty(text)) {
            throw new Fail("请输入指导内容");
        }
        String docId = Records.str(doc, "docId");
        String modelId = Records.str(sent, "modelId");
        Map<String, Object> model;
        if (Records.isEmpty(modelId)) {
            model = Records.of("modelId", req.store().nextId(), "docId", docId, "useNum", 0L);
            req.store().table("outRepModels").add(model);
        } else {
            model = ownModel(req.store(), docId, modelId);
        }
        model.put("modelName", name.trim());
        model.put("modelTxt", text.trim());
        model.put("updateTime", Records.now());
        return Reply.ok().put("modelId", Records.str(model, "modelId"));
    }

    /** deleteRepModel(docId, modelId). */
    static Reply deleteRepModel(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> model = ownModel(req.store(), Records.str(doc, "docId"), req.str("modelId"));
        req.store().table("outRepModels").remove(model);
        return Reply.ok();
    }

    private static Map<String, Object> ownModel(Store store, String docId, String modelId) {
        Map<String, Object> model = store.find("outRepModels", "modelId", modelId);
        if (model == null || !docId.equals(Records.str(model, "docId"))) {
            throw new Fail("模板不存在");
        }
        return model;
    }

    // ---------------------------------------------------------------- drugs

    /**
     * queryWestDrugList(docId, searchStr[, returnNum]) -> PresWDrugSearchBeans {drugs: [{drugId,
     * drugName, medrouteId, production, spec}]}: western and patent drugs by name, alias or
     * initials.
     */
    static Reply queryWestDrugList(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> drug : searchDrugs(req, false)) {
            Map<String, Object> item = Records.pick(drug, "drugId", "drugName", "production", "spec");
            item.put("medrouteId", Records.num(drug, "medrouteId", 0));
            out.add(item);
        }
        return Reply.ok().put("drugs", out);
    }

    /**
     * queryChineseDrugList(docId, searchStr[, returnNum]) -> PresCDrugBeans {drugs: [{drugId,
     * drugName, drugAlias, unitNum, footnoteId, footnoteName}]}: herbs by name, alias or initials.
     */
    static Reply queryChineseDrugList(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> drug : searchDrugs(req, true)) {
            Map<String, Object> item = Records.pick(drug, "drugId", "drugName", "drugAlias", "unitNum", "footnoteId");
            item.put("footnoteName", footnoteName(req.store(), Records.str(drug, "footnoteId")));
            out.add(item);
        }
        return Reply.ok().put("drugs", out);
    }

    private static List<Map<String, Object>> searchDrugs(Request req, boolean herbs) {
        String text = req.str("searchStr", "").toLowerCase(Locale.ROOT);
        int max = req.intParam("returnNum", 20);
        List<Map<String, Object>> out = new ArrayList<>();
        if (text.isEmpty()) {
            return out;
        }
        for (Map<String, Object> drug : req.store().table("drugs")) {
            if ("3".equals(Records.str(drug, "drugTypeId")) != herbs) {
                continue;
            }
            if (Records.str(drug, "drugName").contains(text) || nz(Records.str(drug, "drugAlias")).contains(text)
                    || nz(Records.str(drug, "py")).startsWith(text)) {
                out.add(drug);
                if (out.size() >= max) {
                    break;
                }
            }
        }
        return out;
    }

    /** queryDrugDetail(docId, drugId) -> PresWDrugAddBeans {drug}. */
    static Reply queryDrugDetail(Request req) {
        req.requireDoctor();
        Map<String, Object> drug = req.store().find("drugs", "drugId", req.required("drugId", "缺少药品ID"));
        if (drug == null) {
            throw new Fail("药品不存在");
        }
        Map<String, Object> out = Records.pick(drug, "basicUnitId", "basicUnitName", "drugId", "drugName", "drugTypeId",
                "indica", "instruction", "paykindId", "production", "saleUnitId", "saleUnitName", "spec");
        out.put("saleUnitNum", Records.str(drug, "saleUnitNum"));
        out.put("price", Records.str(drug, "price"));
        out.put("drugTypeName", drugTypeName(Records.str(drug, "drugTypeId")));
        out.put("preskindId", preskindId(Records.str(drug, "drugTypeId")));
        return Reply.ok().put("drug", out);
    }

    private static String drugTypeName(String drugTypeId) {
        return "1".equals(drugTypeId) ? "西药" : "2".equals(drugTypeId) ? "中成药" : "中草药";
    }

    private static String preskindId(String drugTypeId) {
        return "1".equals(drugTypeId) ? "1" : "2".equals(drugTypeId) ? "3" : "2";
    }

    // ---------------------------------------------------------------- prescriptions

    /**
     * saveWmp(docId, hamp.regRecId, hamp.hamprList[i].{drugId, medrouteId, usageId, unitNum,
     * firstNum, quanlity, days, treateRateId, unitId, groupNo, rownr}, saveWay 1 issue / 2 save
     * the template / 3 issue and keep as a template, trpiName, trpiId (the template saved, when no
     * visit) or useTrpiList[i] (templates used)).
     */
    static Reply saveWmp(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        String docId = Records.str(doc, "docId");
        Map<String, Object> hamp = req.record("hamp");
        List<Map<String, Object>> sent = list(hamp, "hamprList");
        if (sent.isEmpty()) {
            throw new Fail("请添加药品");
        }
        List<Map<String, Object>> drugs = new ArrayList<>();
        for (Map<String, Object> s : sent) {
            Map<String, Object> drug = drug(store, Records.str(s, "drugId"), false);
            String name = Records.str(drug, "drugName");
            if (positive(Records.str(s, "unitNum")) == null) {
                throw new Fail("请输入" + name + "每次剂量");
            }
            if (positive(Records.str(s, "days")) == null) {
                throw new Fail("请输入" + name + "天数");
            }
            if (positive(Records.str(s, "quanlity")) == null) {
                throw new Fail("请输入" + name + "总量");
            }
            Map<String, Object> route = dicRow(store, "T_HA_DIC_MEDROUTE", "MEDROUTE_ID", Records.str(s, "medrouteId"));
            if (route == null) {
                throw new Fail("请选择" + name + "用药途径");
            }
            Map<String, Object> rate = dicRow(store, "T_HA_DIC_TREATE_RATE", "TREATE_RATE_ID", Records.str(s, "treateRateId"));
            if (rate == null) {
                throw new Fail("请选择" + name + "频次");
            }
            Map<String, Object> d = Records.pick(drug, "drugId", "drugName", "spec", "production", "basicUnitId",
                    "basicUnitName");
            d.put("unitId", Records.isEmpty(Records.str(s, "unitId")) ? Records.str(drug, "saleUnitId") : Records.str(s, "unitId"));
            d.put("unitName", Records.str(drug, "saleUnitName"));
            d.put("saleUnitNum", Records.str(drug, "saleUnitNum"));
            d.put("medrouteId", Records.str(route, "MEDROUTE_ID"));
            d.put("medrouteName", Records.str(route, "MEDROUTE_NAME"));
            d.put("treateRateId", Records.str(rate, "TREATE_RATE_ID"));
            d.put("treateRateName", Records.str(rate, "TREATE_RATE_NAME"));
            d.put("frequency", Records.num(rate, "FREQUENCY", 0));
            d.put("unitNum", Records.str(s, "unitNum"));
            d.put("firstNum", nz(Records.str(s, "firstNum")));
            d.put("quanlity", Records.str(s, "quanlity"));
            d.put("days", Records.str(s, "days"));
            d.put("groupNo", Records.str(s, "groupNo"));
            d.put("rownr", Records.str(s, "rownr"));
            drugs.add(d);
        }
        String saveWay = req.str("saveWay", "1");
        Map<String, Object> template = template(req, docId, saveWay, 1);
        Map<String, Object> reg = null;
        if (!"2".equals(saveWay)) {
            reg = openReg(store, doc, Records.str(hamp, "regRecId"));
        }
        if (template != null) {
            template.put("groups", groups(drugs));
        }
        if (reg != null) {
            store.table("prescrs").add(Records.of("prescrId", store.nextId(), "regRecId", Records.str(reg, "regRecId"),
                    "docId", docId, "prestypeId", 1L, "prescrStatus", 0L, "createTime", Records.now(), "drugs", drugs));
            countUses(req, docId, req.<String>list("useTrpiList"));
        }
        return Reply.ok();
    }

    /**
     * saveTcm(docId, hamp.{regRecId, usageId, medDecocId, treateRateId, chmedNum},
     * hamp.hamprList[i].{drugId, unitNum, footnoteId, rownr, unitId}, saveWay, trpiName, trpiId
     * (the template saved, when no visit) or useTrpiId (the template used)).
     */
    static Reply saveTcm(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        String docId = Records.str(doc, "docId");
        Map<String, Object> hamp = req.record("hamp");
        List<Map<String, Object>> sent = list(hamp, "hamprList");
        if (sent.isEmpty()) {
            throw new Fail("请添加药品");
        }
        List<Map<String, Object>> drugs = new ArrayList<>();
        for (Map<String, Object> s : sent) {
            Map<String, Object> drug = drug(store, Records.str(s, "drugId"), true);
            if (positive(Records.str(s, "unitNum")) == null) {
                throw new Fail("请填写药品" + Records.str(drug, "drugName") + "用量");
            }
            Map<String, Object> d = Records.pick(drug, "drugId", "drugName", "basicUnitId", "basicUnitName");
            d.put("unitNum", Records.str(s, "unitNum"));
            d.put("unitId", Records.str(s, "unitId"));
            d.put("rownr", Records.str(s, "rownr"));
            String footnoteId = Records.str(s, "footnoteId");
            d.put("footnoteId", Records.isEmpty(footnoteId) ? null : footnoteId);
            d.put("footnoteName", footnoteName(store, footnoteId));
            drugs.add(d);
        }
        Map<String, Object> usage = dicRow(store, "T_HA_DIC_USAGE", "USAGE_ID", Records.str(hamp, "usageId"));
        if (usage == null) {
            throw new Fail("请选择用法");
        }
        Map<String, Object> decoc = dicRow(store, "T_HA_DIC_MED_DECOC", "MED_DECOC_ID", Records.str(hamp, "medDecocId"));
        if (decoc == null) {
            throw new Fail("请选择煎法");
        }
        Map<String, Object> rate = dicRow(store, "T_HA_DIC_TREATE_RATE", "TREATE_RATE_ID", Records.str(hamp, "treateRateId"));
        if (rate == null) {
            throw new Fail("请选择频次");
        }
        if (Records.num(hamp, "chmedNum", 0) <= 0) {
            throw new Fail("付数不能为0");
        }
        Map<String, Object> herbal = Records.of("usageId", Records.str(usage, "USAGE_ID"), "usageName",
                Records.str(usage, "USAGE_NAME"), "medDecocId", Records.str(decoc, "MED_DECOC_ID"), "medDecocName",
                Records.str(decoc, "MED_DECOC_NAME"), "treateRateId", Records.str(rate, "TREATE_RATE_ID"),
                "treateRateName", Records.str(rate, "TREATE_RATE_NAME"),
                "chmedNum", String.valueOf(Records.num(hamp, "chmedNum", 0)));
        String saveWay = req.str("saveWay", "1");
        Map<String, Object> template = template(req, docId, saveWay, 2);
        Map<String, Object> reg = null;
        if (!"2".equals(saveWay)) {
            reg = openReg(store, doc, Records.str(hamp, "regRecId"));
        }
        if (template != null) {
            template.putAll(Records.copy(herbal));
            template.put("drugs", Records.copy(drugs));
        }
        if (reg != null) {
            Map<String, Object> p = Records.of("prescrId", store.nextId(), "regRecId", Records.str(reg, "regRecId"),
                    "docId", docId, "prestypeId", 2L, "prescrStatus", 0L, "createTime", Records.now(), "drugs", drugs);
            p.putAll(herbal);
            store.table("prescrs").add(p);
            List<String> used = new ArrayList<>();
            if (req.has("useTrpiId")) {
                used.add(req.str("useTrpiId"));
            }
            countUses(req, docId, used);
        }
        return Reply.ok();
    }

    /**
     * The template a save writes: for saveWay 2 the one named by trpiId (or a new one), for 3 a
     * new one; null for 1. Checks the name; the caller fills the drugs.
     */
    private static Map<String, Object> template(Request req, String docId, String saveWay, long prestypeId) {
        if (!"2".equals(saveWay) && !"3".equals(saveWay)) {
            return null;
        }
        String name = req.required("trpiName", "请输入模板名称");
        Map<String, Object> template = null;
        if ("2".equals(saveWay) && req.has("trpiId")) {
            template = ownTrpi(req.store(), docId, req.str("trpiId"), prestypeId);
        }
        if (template == null) {
            template = Records.of("trpiId", req.store().nextId(), "docId", docId, "prestypeId", prestypeId, "useNum", 0L);
            req.store().table("trpis").add(template);
        }
        template.put("trpiName", name);
        template.put("updateDate", Records.now());
        return template;
    }

    private static List<Map<String, Object>> groups(List<Map<String, Object>> drugs) {
        Map<String, Map<String, Object>> byNo = new LinkedHashMap<>();
        for (Map<String, Object> d : drugs) {
            String no = nz(Records.str(d, "groupNo"));
            Map<String, Object> group = byNo.get(no);
            if (group == null) {
                group = Records.pick(d, "groupNo", "days", "medrouteId", "medrouteName", "treateRateId", "treateRateName",
                        "frequency");
                group.put("drugs", new ArrayList<Map<String, Object>>());
                byNo.put(no, group);
            }
            list(group, "drugs").add(Records.pick(d, "rownr", "drugId", "drugName", "quanlity", "spec", "firstNum",
                    "unitNum", "saleUnitNum", "unitId", "unitName", "basicUnitId", "basicUnitName"));
        }
        return new ArrayList<>(byNo.values());
    }

    private static void countUses(Request req, String docId, List<String> trpiIds) {
        for (String trpiId : trpiIds) {
            Map<String, Object> t = req.store().find("trpis", "trpiId", trpiId);
            if (t != null && docId.equals(Records.str(t, "docId"))) {
                t.put("useNum", Records.num(t, "useNum", 0) + 1);
            }
        }
    }

    private static Map<String, Object> drug(Store store, String drugId, boolean herb) {
        Map<String, Object> drug = store.find("drugs", "drugId", drugId);
        if (drug == null || "3".equals(Records.str(drug, "drugTypeId")) != herb) {
            throw new Fail("药品不存在");
        }
        return drug;
    }

    /** A registration the doctor may still prescribe for. */
    private static Map<String, Object> openReg(Store store, Map<String, Object> doc, String regRecId) {
        if (Records.isEmpty(regRecId)) {
            throw new Fail("缺少门诊记录ID");
        }
        Map<String, Object> reg = ownReg(store, doc, regRecId);
        if (Records.num(reg, "regStatusId", 0) == 4) {
            throw new Fail("该挂号已取消");
        }
        return reg;
    }

    // ---------------------------------------------------------------- prescription templates

    /** queryHasTrpi(docId) -> PresSelectHasTrpi {hasTrpi 1 when the doctor has a template}. */
    static Reply queryHasTrpi(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        boolean has = !req.store().findAll("trpis", "docId", Records.str(doc, "docId")).isEmpty();
        return Reply.ok().put("hasTrpi", has ? 1 : 0);
    }

    /**
     * queryTrpiList(docId, prestypeId (-1 all, 1 western, 2 herbal), searchStr, start, limit) ->
     * PresTemplateBean {trpiList: [{prestypeId, trpiId, trpiName, updateDate, useNum}]}: last
     * changed first.
     */
    static Reply queryTrpiList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String type = req.str("prestypeId", "-1");
        String text = req.str("searchStr", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : req.store().findAll("trpis", "docId", Records.str(doc, "docId"))) {
            if (("-1".equals(type) || type.equals(Records.str(t, "prestypeId")))
                    && Records.str(t, "trpiName").contains(text)) {
                rows.add(t);
            }
        }
        Collections.sort(rows, (a, b) -> Records.str(b, "updateDate").compareTo(Records.str(a, "updateDate")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : req.page(rows)) {
            Map<String, Object> item = Records.pick(t, "trpiId", "trpiName", "updateDate");
            item.put("prestypeId", Records.num(t, "prestypeId", 1));
            item.put("useNum", String.valueOf(Records.num(t, "useNum", 0)));
            out.add(item);
        }
        return Reply.ok().put("trpiList", out);
    }

    /** queryXyTrpi(docId, trpiId) -> PresWDrugTrpiBean {trpi {trpiId, trpiName, groups}}. */
    static Reply queryXyTrpi(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> t = ownTrpi(req.store(), Records.str(doc, "docId"), req.str("trpiId"), 1);
        return Reply.ok().put("trpi", Records.pick(t, "trpiId", "trpiName", "groups"));
    }

    /**
     * queryZyTrpi(docId, trpiId) -> PresCDrugTrpiBean {trpi {trpiId, trpiName, chmedNum, usage,
     * decoction and rate ids and names, drugs}}.
     */
    static Reply queryZyTrpi(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> t = ownTrpi(req.store(), Records.str(doc, "docId"), req.str("trpiId"), 2);
        return Reply.ok().put("trpi", Records.pick(t, "trpiId", "trpiName", "chmedNum", "medDecocId", "medDecocName",
                "treateRateId", "treateRateName", "usageId", "usageName", "drugs"));
    }

    /** deleteTrpi(docId, trpiId). */
    static Reply deleteTrpi(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> t = ownTrpi(req.store(), Records.str(doc, "docId"), req.str("trpiId"), 0);
        req.store().table("trpis").remove(t);
        return Reply.ok();
    }

    /** The doctor's template of the type (0 = any type), or a failure. */
    private static Map<String, Object> ownTrpi(Store store, String docId, String trpiId, long prestypeId) {
        if (Records.isEmpty(trpiId)) {
            throw new Fail("缺少处方模板ID");
        }
        Map<String, Object> t = store.find("trpis", "trpiId", trpiId);
        if (t == null || !docId.equals(Records.str(t, "docId"))
                || (prestypeId != 0 && Records.num(t, "prestypeId", 0) != prestypeId)) {
            throw new Fail("处方模板不存在");
        }
        return t;
    }

    // ---------------------------------------------------------------- duty sections

    /**
     * queryOndutyExpert(docId, startDate, endDate) -> ClinicExpertBaseBean {export {doctor's room
     * and profile, hasDuty / ondutyId / ondutyStatus of today, meetingNo, meetingPw, works: one per
     * day of the range}}.
     */
    static Reply queryOndutyExpert(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        String docId = Records.str(doc, "docId");
        Map<String, Object> today = duty(store, docId, Records.today());
        Map<String, Object> export = Records.of("roomName", today != null ? Records.str(today, "roomName") : roomName(store, docId),
                "fileId", Records.str(doc, "imageId"), "doctorName", Records.str(doc, "docName"),
                "titleName", Records.str(doc, "jobTitle"), "orgName", Records.str(doc, "orgName"),
                "goodat", Records.str(doc, "goodAt"), "hasDuty", today != null ? 1 : 0,
                "meetingNo", Records.str(doc, "meetingNo"), "meetingPw", Records.str(doc, "meetingPw"));
        if (today != null) {
            export.put("ondutyId", Records.str(today, "ondutyId"));
            export.put("ondutyStatus", Records.str(today, "ondutyStatus"));
            export.put("ondutyDate", Records.str(today, "ondutyDate"));
            export.put("ondutyPeriod", String.valueOf(Records.num(today, "ondutyPeriod", 0)));
        }
        export.put("works", works(store, docId, req.str("startDate"), req.str("endDate")));
        return Reply.ok().put("export", export);
    }

    /** queryOndutyRecs(docId, startDate, endDate) -> ClinicExpertWorksBean {works: one per day}. */
    static Reply queryOndutyRecs(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        return Reply.ok().put("works", works(req.store(), Records.str(doc, "docId"), req.str("startDate"), req.str("endDate")));
    }

    /** startReceivePatient(docId, ondutyId): today's duty starts receiving patients. */
    static Reply startReceivePatient(Request req) {
        Map<String, Object> duty = ownDuty(req);
        if (!Records.today().equals(Records.str(duty, "ondutyDate"))) {
            throw new Fail("只能在坐诊当天开始接诊");
        }
        if ("1".equals(Records.str(duty, "ondutyStatus"))) {
            throw new Fail("已开始接诊");
        }
        duty.put("ondutyStatus", "1");
        duty.put("startTime", Records.now());
        return Reply.ok();
    }

    /** stopReceivePatient(docId, ondutyId). */
    static Reply stopReceivePatient(Request req) {
        Map<String, Object> duty = ownDuty(req);
        if (!"1".equals(Records.str(duty, "ondutyStatus"))) {
            throw new Fail("尚未开始接诊");
        }
        duty.put("ondutyStatus", "0");
        duty.put("stopTime", Records.now());
        return Reply.ok();
    }

    private static Map<String, Object> ownDuty(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String ondutyId = req.required("ondutyId", "今日无坐诊安排");
        Map<String, Object> duty = req.store().find("expertOnduties", "ondutyId", ondutyId);
        if (duty == null || !Records.str(doc, "docId").equals(Records.str(duty, "docId"))) {
            throw new Fail("坐诊安排不存在");
        }
        return duty;
    }

    private static List<Map<String, Object>> works(Store store, String docId, String startDate, String endDate) {
        List<Map<String, Object>> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date end;
        try {
            c.setTime(f.parse(startDate));
            end = f.parse(endDate);
        } catch (ParseException | NullPointerException e) {
            throw new Fail("日期格式有误");
        }
        for (int i = 0; i < 31 && !c.getTime().after(end); i++) {
            String day = f.format(c.getTime());
            Map<String, Object> duty = duty(store, docId, day);
            out.add(duty == null ? Records.of("ondutyDate", day, "ondutyPeriod", 0)
                    : Records.of("ondutyDate", day, "ondutyId", Records.str(duty, "ondutyId"),
                    "ondutyPeriod", Records.num(duty, "ondutyPeriod", 0), "roomName", Records.str(duty, "roomName")));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    /** The doctor's duty of the day (made from the weekly plan the first time), or null. */
    private static Map<String, Object> duty(Store store, String docId, String day) {
        for (Map<String, Object> d : store.findAll("expertOnduties", "docId", docId)) {
            if (day.equals(Records.str(d, "ondutyDate"))) {
                return d;
            }
        }
        int weekNum;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
            weekNum = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        } catch (ParseException e) {
            return null;
        }
        for (Map<String, Object> plan : store.findAll("expertDutyPlans", "docId", docId)) {
            if (Records.num(plan, "weekNum", 0) == weekNum && Records.num(plan, "ondutyPeriod", 0) > 0) {
                Map<String, Object> d = Records.of("ondutyId", store.nextId(), "docId", docId, "ondutyDate", day,
                        "ondutyPeriod", Records.num(plan, "ondutyPeriod", 0), "roomName", Records.str(plan, "roomName"),
                        "ondutyStatus", "0");
                store.table("expertOnduties").add(d);
                return d;
            }
        }
        return null;
    }

    private static String roomName(Store store, String docId) {
        for (Map<String, Object> plan : store.findAll("expertDutyPlans", "docId", docId)) {
            return Records.str(plan, "roomName");
        }
        return "";
    }

    /**
     * queryWmp / queryTcm(typeId, id, version, appVersion, prescrId) -> the prescription (处方笺)
     * of a visit the doctor holds (as expert or applying doctor) as a page: western (prestypeId 1)
     * or herbal (2), with the patient, the diagnosis (the visit's, or the clinic guidance's), the
     * drugs and their use, the doctor and whether it is void.
     */
    private static Action prescriptionPage(long prestypeId) {
        return req -> {
            Store store = req.store();
            Map<String, Object> doc = req.doctor();
            Map<String, Object> p = store.find("prescrs", "prescrId", req.str("prescrId"));
            Map<String, Object> reg = p == null ? null : store.find("regRecs", "regRecId", p.get("regRecId"));
            String me = Records.str(doc, "docId");
            if (doc == null || reg == null || Records.num(p, "prestypeId", 1) != prestypeId
                    || !me.equals(Records.str(reg, "docId")) && !me.equals(Records.str(reg, "applyDocId"))) {
                return Reply.error(404, "处方不存在");
            }
            Map<String, Object> patient = store.find("patients", "pid", reg.get("pid"));
            List<String> lines = new ArrayList<>();
            lines.add("姓名：" + nz(Records.str(reg, "memberName")) + "　性别：" + sex(reg, patient) + "　年龄：" + ageStr(reg, patient));
            StringBuilder diag = new StringBuilder();
            for (Map<String, Object> d : list(reg, "diagnosis")) {
                diag.append(diag.length() == 0 ? "" : "、").append(Records.str(d, "sickName"));
            }
            for (Map<String, Object> rep : store.findAll("outpatReports", "regRecId", reg.get("regRecId"))) {
                if (Records.num(rep, "repType", 0) == 1) {
                    diag.append(diag.length() == 0 ? "" : "、").append(Records.str(rep, "diagDesc"));
                }
            }
            lines.add("诊断：" + diag);
            lines.add("Rp.");
            for (Map<String, Object> d : list(p, "drugs")) {
                lines.add(prestypeId == 1
                        ? Records.str(d, "drugName") + " " + nz(Records.str(d, "spec")) + " ×" + Records.str(d, "quanlity")
                        + nz(Records.str(d, "unitName")) + "　用法：" + nz(Records.str(d, "medrouteName")) + " 每次"
                        + Records.str(d, "unitNum") + nz(Records.str(d, "basicUnitName")) + " "
                        + nz(Records.str(d, "treateRateName")) + " 共" + Records.str(d, "days") + "天"
                        : Records.str(d, "drugName") + " " + Records.str(d, "unitNum") + nz(Records.str(d, "basicUnitName"))
                        + (Records.isEmpty(Records.str(d, "footnoteName")) ? "" : "（" + Records.str(d, "footnoteName") + "）"));
            }
            if (prestypeId == 2) {
                lines.add("共" + Records.str(p, "chmedNum") + "付　用法：" + nz(Records.str(p, "usageName")) + "　煎法："
                        + nz(Records.str(p, "medDecocName")) + "　频次：" + nz(Records.str(p, "treateRateName")));
            }
            Map<String, Object> by = store.doctor(Records.str(p, "docId"));
            String name = by != null ? Records.str(by, "docName") : Records.str(reg, "regDocName");
            String org = by != null ? Records.str(by, "orgName") : Records.str(reg, "regOrgName");
            lines.add("医师：" + nz(name) + "　" + nz(org));
            String time = Records.str(p, "createTime");
            lines.add("开方时间：" + (Records.isEmpty(time) ? nz(Records.str(reg, "endTime")) : time));
            if (Records.num(p, "prescrStatus", 0) == 1) {
                lines.add("本处方已作废");
            }
            return Reply.html(PageActions.render(Records.of("title", prestypeId == 1 ? "西药处方笺" : "中药处方笺",
                    "paragraphs", lines)));
        };
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> ownReg(Store store, Map<String, Object> doc, String regRecId) {
        if (Records.isEmpty(regRecId)) {
            throw new Fail("缺少门诊记录ID");
        }
        Map<String, Object> reg = store.find("regRecs", "regRecId", regRecId);
        if (reg == null || Records.num(reg, "deleteFlag", 0) == 1
                || !Records.str(doc, "docId").equals(Records.str(reg, "docId"))) {
            throw new Fail("门诊记录不存在");
        }
        return reg;
    }

    /** A registration as ExpertRecordBasicBean.RecBean. */
    private static Map<String, Object> recOut(Store store, Map<String, Object> doc, Map<String, Object> reg) {
        Map<String, Object> patient = store.find("patients", "pid", reg.get("pid"));
        Map<String, Object> rec = Records.pick(reg, "applyDocName", "applyOrgName", "demand", "descText", "endTime",
                "expertSuggest", "firRegRecId", "historyPast", "historyPre", "memberName", "regDate", "regRecNo",
                "returnRegRecId", "roomName", "visitTime", "cancleRegTime", "docFileId");
        long visitStatus = Records.num(reg, "visitStatus", 1);
        rec.put("regRecId", Long.parseLong(Records.str(reg, "regRecId")));
        rec.put("currentRegRecNo", Records.str(reg, "regRecNo"));
        rec.put("ageStr", ageStr(reg, patient));
        rec.put("sex", sex(reg, patient));
        rec.put("sexId", sexId(reg, patient));
        rec.put("hosType", Records.num(reg, "hosType", 0));
        rec.put("isReturn", Records.num(reg, "isReturn", 0));
        rec.put("isAllowReg", visitStatus == 1 ? 1 : 0);
        rec.put("visitStatus", visitStatus);
        rec.put("visitStatusName", visitStatus == 1 ? "候诊中" : visitStatus == 2 ? "就诊中" : "已就诊");
        rec.put("meetingNo", Records.str(doc, "meetingNo"));
        rec.put("meetingPw", Records.str(doc, "meetingPw"));
        rec.put("memFileId", Records.str(patient, "imageId"));
        rec.put("regDocId", Records.str(doc, "docId"));
        rec.put("regDocName", Records.str(doc, "docName"));
        rec.put("regOrgName", Records.str(doc, "orgName"));
        rec.put("titleName", Records.str(doc, "jobTitle"));
        rec.put("regDeptId", Records.num(doc, "deptId", 0));
        return rec;
    }

    private static String ageStr(Map<String, Object> reg, Map<String, Object> patient) {
        String age = Records.str(reg, "ageStr");
        if (!Records.isEmpty(age)) {
            return age;
        }
        String birth = Records.str(patient, "birthDate");
        if (Records.isEmpty(birth) || birth.length() < 10) {
            return "";
        }
        String today = Records.today();
        int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birth.substring(0, 4));
        if (today.substring(5).compareTo(birth.substring(5, 10)) < 0) {
            years--;
        }
        return years + "岁";
    }

    private static long sexId(Map<String, Object> reg, Map<String, Object> patient) {
        long id = Records.num(reg, "sexId", 0);
        return id != 0 ? id : Records.num(patient, "sexId", 0);
    }

    private static String sex(Map<String, Object> reg, Map<String, Object> patient) {
        long id = sexId(reg, patient);
        return id == 1 ? "男" : id == 2 ? "女" : "";
    }

    private static Map<String, Object> dicRow(Store store, String dicCode, String idColumn, String id) {
        Map<String, Object> dic = store.dictionary(dicCode);
        if (dic == null || Records.isEmpty(id)) {
            return null;
        }
        for (Map<String, Object> row : ExpertActions.<Map<String, Object>>cast(dic.get("rows"))) {
            if (id.equals(Records.str(row, idColumn))) {
                return row;
            }
        }
        return null;
    }

    private static String footnoteName(Store store, String footnoteId) {
        Map<String, Object> f = Records.isEmpty(footnoteId) ? null : store.find("herbFootnotes", "footnoteId", footnoteId);
        return f == null ? null : Records.str(f, "footnoteName");
    }

    /** The number when the text is one above 0, else null. */
    private static BigDecimal positive(String text) {
        try {
            BigDecimal n = new BigDecimal(text.trim());
            return n.signum() > 0 ? n : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<Map<String, Object>> list(Map<String, Object> record, String key) {
        Object v = record.get(key);
        if (!(v instanceof List)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> out = cast(v);
        for (Iterator<Map<String, Object>> it = out.iterator(); it.hasNext(); ) {
            if (it.next() == null) {
                it.remove();
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cast(Object list) {
        return list instanceof List ? (List<T>) list : new ArrayList<T>();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
