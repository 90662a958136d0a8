/*
 * Stand-in for the app's backend, module "doc" (remote consultation, 远程会诊): the consultation
 * list and detail (selectConListForPad, selectConInfo), a new request (saveConHzInfo), inviting
 * experts (updateConHzInfo, which bills the new experts' fees), cancelling or finishing
 * (upConStatus), the report (selectRepInfo, savaConBgist), the chart of the indicators in its
 * materials (selectConChartData), the expert picker (queryHzExpers,
 * querySubjects) and the patient picker by phone (queryMemberByPhone, table "patients").
 *
 * Data (seed-consult.json): table "conRecs" {conRecId, docId (the applying doctor), appPeoName,
 * appJob, appFileId, mid, pid, memberName, sex, sexId, ageStr, birthDate, telNo, fileId, curDiag,
 * descText, historyPre, historyPast, demand, hopeTime, applyTime, contime, finshTime, conLevelId,
 * conStatusId (1 待安排, 2 待付款, 3 待会诊, 5 已完成, 6 已取消), meetingNo, meetingPw, saleOrderId,
 * billId, experts: [{doctorId, doctorName, titleId, jobName, deptName, feeId, feeName, realPrice,
 * payStatusId 1 unpaid / 2 paid}], repId, repContent, deleteFlag}; table "hzExperts" (the experts
 * that can be invited: {doctorId, doctorName, titleId, titleName, busdeptId, busdeptName, orgId,
 * orgName, fileId, feeId, feeName, price}); table "hzSubjects" {busdeptId, busdeptName, orgId};
 * a consultation's materials are ClinicActions' "materials" rows (recId = conRecId), a report's
 * indicator values in statVals [{statitemId, val}], the indicators in table "statItems"
 * {statitemId, statitemName}.
 * The fees of invited experts become a bill in PayActions' "bills" table (serviceTypeId "2",
 * relationId = conRecId); once StubServer.markOrderPaid pays its order, the experts count as paid
 * and a consultation waiting for payment goes on to 待会诊.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ConsultActions {

    private ConsultActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "selectConListForPad", ConsultActions::selectConListForPad);
        r.json("doc", "selectConInfo", ConsultActions::selectConInfo);
        r.json("doc", "saveConHzInfo", ConsultActions::saveConHzInfo);
        r.json("doc", "updateConHzInfo", ConsultActions::updateConHzInfo);
        r.json("doc", "upConStatus", ConsultActions::upConStatus);
        r.json("doc", "selectRepInfo", ConsultActions::selectRepInfo);
        r.json("doc", "savaConBgist", ConsultActions::savaConBgist);
        r.json("doc", "selectConChartData", ConsultActions::selectConChartData);
        r.json("doc", "queryHzExpers", ConsultActions::queryHzExpers);
        r.json("doc", "querySubjects", ConsultActions::querySubjects);
        r.json("doc", "queryMemberByPhone", ConsultActions::queryMemberByPhone);
    }

    static String statusName(long status) {
        switch ((int) status) {
            case 1:
                return "待安排";
            case 2:
                return "待付款";
            case 3:
                return "待会诊";
            case 5:
                return "已完成";
            case 6:
                return "已取消";
            default:
                return "";
        }
    }

    /** Paid orders mark the experts paid, and a consultation waiting for payment goes on to 待会诊. */
    private static void settle(Store store, Map<String, Object> con) {
        String order = Records.str(con, "saleOrderId");
        if (Records.isEmpty(order) || !store.isOrderPaid(order)) {
            return;
        }
        for (Map<String, Object> e : experts(con)) {
            e.put("payStatusId", 2L);
        }
        if (Records.num(con, "conStatusId", 0) == 2) {
            con.put("conStatusId", 3L);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> experts(Map<String, Object> con) {
        Object list = con.get("experts");
        if (!(list instanceof ArrayList)) {
            list = list instanceof List ? new ArrayList<>((List<Object>) list) : new ArrayList<Map<String, Object>>();
            con.put("experts", list);
        }
        return (List<Map<String, Object>>) list;
    }

    private static boolean isExpert(Map<String, Object> con, String docId) {
        for (Map<String, Object> e : experts(con)) {
            if (docId.equals(Records.str(e, "doctorId"))) {
                return true;
            }
        }
        return false;
    }

    /** The doctor's consultation (applied for or invited to), or a failure answer. */
    private static Map<String, Object> con(Request req, String docId, String conRecId) {
        Map<String, Object> con = req.store().find("conRecs", "conRecId", conRecId);
        if (con == null || Records.num(con, "deleteFlag", 0) == 1) {
            throw new Fail("会诊记录不存在");
        }
        settle(req.store(), con);
        return con;
    }

    /** The consultation (conRecId) of a doctor who applied for it or is invited to it, or a failure answer. */
    private static Map<String, Object> ownCon(Request req, String docId) {
        Map<String, Object> con = con(req, docId, req.required("conRecId", "缺少会诊记录"));
        if (!docId.equals(Records.str(con, "docId")) && !isExpert(con, docId)) {
            throw new Fail("您不是此次会诊的医生");
        }
        return con;
    }

    private static BigDecimal unpaid(Map<String, Object> con) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> e : experts(con)) {
            if (Records.num(e, "payStatusId", 1) == 1) {
                total = total.add(MeActions.money(Records.str(e, "realPrice")));
            }
        }
        return total;
    }

    /**
     * selectConListForPad(docId, conStatusId (0 = all), start, limit, orderRole) -> ConsultaionBean
     * {conBean}: the consultations the doctor applied for or is invited to, newest first.
     */
    static Reply selectConListForPad(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        String status = req.str("conStatusId", "0");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> con : req.store().table("conRecs")) {
            if (Records.num(con, "deleteFlag", 0) == 1
                    || (!docId.equals(Records.str(con, "docId")) && !isExpert(con, docId))) {
                continue;
            }
            settle(req.store(), con);
            if (!"0".equals(status) && !status.equals(String.valueOf(Records.num(con, "conStatusId", 0)))) {
                continue;
            }
            Map<String, Object> row = Records.pick(con, "conRecId", "memberName", "sex", "sexId", "ageStr", "fileId",
                    "curDiag", "applyTime", "contime", "conStatusId");
            row.put("conStatusName", statusName(Records.num(con, "conStatusId", 0)));
            out.add(row);
        }
        Collections.reverse(out);
        return Reply.ok().put("conBean", req.page(out));
    }

    /**
     * selectConInfo(docId, conRecId, serviceTypeId) -> ConsulationDetailBean {conBeanxqinfo,
     * docIncluded (0 when the doctor is neither the applicant nor an invited expert)}. flag is 1
     * for the applicant (who may finish the consultation and always enters the room).
     */
    static Reply selectConInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        Map<String, Object> con = con(req, docId, req.required("conRecId", "缺少会诊记录"));
        boolean applicant = docId.equals(Records.str(con, "docId"));
        if (!applicant && !isExpert(con, docId)) {
            return Reply.ok().put("docIncluded", 0);
        }
        Map<String, Object> info = Records.pick(con, "conRecId", "mid", "pid", "memberName", "sexId", "ageStr", "curDiag",
                "descText", "historyPre", "historyPast", "demand", "hopeTime", "contime", "finshTime", "conLevelId",
                "conStatusId", "meetingNo", "meetingPw", "saleOrderId", "billId", "appFileId", "appPeoName", "appJob");
        info.put("sexName", Records.str(con, "sex"));
        info.put("hzfileId", Records.str(con, "fileId"));
        info.put("appPeoId", Records.str(con, "docId"));
        info.put("conStatusName", statusName(Records.num(con, "conStatusId", 0)));
        info.put("flag", applicant ? 1 : 0);
        info.put("experts", experts(con));
        info.put("amount", unpaid(con));
        String order = Records.str(con, "saleOrderId");
        // nothing left to pay counts as paid once the consultation is arranged
        long status = Records.num(con, "conStatusId", 0);
        info.put("payStatusId", !Records.isEmpty(order) ? (req.store().isOrderPaid(order) ? 2 : 1)
                : status >= 3 && unpaid(con).signum() == 0 ? 2 : 0);
        info.put("billType", "2");
        return Reply.ok().put("conBeanxqinfo", info).put("docIncluded", 1);
    }

    /** The experts sent as conRecBean.docMids[i].*, each one an expert that can be invited. */
    private static List<Map<String, Object>> docMids(Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object list = req.record("conRecBean").get("docMids");
        if (!(list instanceof List)) {
            return out;
        }
        for (Object o : (List<?>) list) {
            if (!(o instanceof Map)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> mid = (Map<String, Object>) o;
            Map<String, Object> expert = req.store().find("hzExperts", "doctorId", Records.str(mid, "doctorId"));
            if (expert == null) {
                throw new Fail("会诊专家不存在");
            }
            Map<String, Object> row = Records.of("doctorId", Records.str(expert, "doctorId"),
                    "doctorName", Records.str(expert, "doctorName"), "titleId", Records.str(expert, "titleId"),
                    "jobName", Records.str(expert, "titleName"), "deptName", Records.str(expert, "busdeptName"),
                    "feeId", Records.str(expert, "feeId"), "feeName", Records.str(expert, "feeName"),
                    "realPrice", MeActions.money(Records.str(expert, "price")).toPlainString(), "payStatusId", 1L);
            out.add(row);
        }
        return out;
    }

    /** Bills the unpaid experts' fees: a new order (and bill) replaces an unpaid one. */
    private static void bill(Store store, Map<String, Object> con) {
        BigDecimal due = unpaid(con);
        String old = Records.str(con, "saleOrderId");
        if (!Records.isEmpty(old) && !store.isOrderPaid(old)) {
            Map<String, Object> b = store.find("bills", "saleOrderId", old);
            if (b != null) {
                b.put("payStatusId", "3");
                b.put("cancleTime", Records.now());
            }
        }
        if (due.signum() == 0) {
            con.put("saleOrderId", null);
            con.put("billId", null);
            return;
        }
        String order = "SO" + store.nextId();
        String billId = store.nextId();
        List<Map<String, Object>> scripts = new ArrayList<>();
        for (Map<String, Object> e : experts(con)) {
            if (Records.num(e, "payStatusId", 1) == 1) {
                scripts.add(Records.of("goodName", Records.str(e, "doctorName") + " " + Records.str(e, "feeName"),
                        "price", Records.str(e, "realPrice"), "quantity", 1L));
            }
        }
        store.table("bills").add(Records.of("billId", billId, "billCode", "BL" + billId, "saleOrderId", order,
                "docId", Records.str(con, "docId"), "billDesc", "远程会诊专家费", "billType", "2", "serviceTypeId", "2",
                "relationId", Records.str(con, "conRecId"), "createTime", Records.now(),
                "relaName", Records.str(con, "memberName"), "memberName", Records.str(con, "memberName"),
                "dueAmount", due.toPlainString(), "disAmount", "0.00", "payStatusId", "1", "billScripts", scripts));
        con.put("saleOrderId", order);
        con.put("billId", billId);
    }

    private static Map<String, Object> conRecBean(Map<String, Object> con) {
        return Records.of("saleOrderId", Records.str(con, "saleOrderId"), "billId", Records.str(con, "billId"),
                "billType", "2", "amount", unpaid(con).toPlainString());
    }

    /**
     * saveConHzInfo(docId, orgId, doctorName, conRecBean.{memberName, sex, sexId, pid, telNo,
     * birthDate, mid, hopeTime, curDiag, conLevelId, docMids[i].*}) -> ConsulationDatasBean
     * {conRecId}: a new request; with experts it waits for payment of their fees, else for the
     * platform to arrange experts.
     */
    static Reply saveConHzInfo(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = req.record("conRecBean");
        String name = Records.str(rec, "memberName");
        String tel = Records.str(rec, "telNo");
        if (Records.isEmpty(tel)) {
            throw new Fail("请输入手机号码");
        }
        if (Records.isEmpty(name)) {
            throw new Fail("请输入就诊人姓名");
        }
        if (Records.isEmpty(Records.str(rec, "birthDate"))) {
            throw new Fail("请选择就诊人出生日期");
        }
        List<Map<String, Object>> experts = docMids(req);
        if (experts.isEmpty() && !"1".equals(Records.str(rec, "conLevelId"))) {
            throw new Fail("请选择会诊专家");
        }
        String id = store.nextId();
        Map<String, Object> con = Records.of("conRecId", id, "docId", Records.str(doc, "docId"),
                "appPeoName", Records.str(doc, "docName"), "appJob", Records.str(doc, "jobTitle"),
                "appFileId", Records.str(doc, "imageId"), "mid", Records.str(rec, "mid"), "pid", Records.str(rec, "pid"),
                "memberName", name, "sex", Records.str(rec, "sex"), "sexId", Records.str(rec, "sexId"),
                "birthDate", Records.str(rec, "birthDate"), "ageStr", age(Records.str(rec, "birthDate")), "telNo", tel,
                "curDiag", Records.str(rec, "curDiag"), "hopeTime", Records.str(rec, "hopeTime"),
                "conLevelId", Records.str(rec, "conLevelId"), "applyTime", Records.now(),
                "conStatusId", experts.isEmpty() ? 1L : 2L, "experts", experts,
                "meetingNo", "66" + id, "meetingPw", String.format("%06d", Long.parseLong(id) % 1000000));
        store.table("conRecs").add(con);
        bill(store, con);
        return Reply.ok().put("conRecId", Long.parseLong(id)).put("conStatusId", con.get("conStatusId"));
    }

    private static String age(String birthDate) {
        if (Records.isEmpty(birthDate) || birthDate.length() < 4) {
            return "";
        }
        try {
            int years = Integer.parseInt(Records.today().substring(0, 4)) - Integer.parseInt(birthDate.substring(0, 4));
            if (Records.today().substring(4).compareTo(birthDate.substring(4, Math.min(10, birthDate.length()))) < 0) {
                years--;
            }
            return years + "岁";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * updateConHzInfo(docId, conRecBean.conRecId, conRecBean.docMids[i].*) -> ConRecResultBean
     * {conRecBean {saleOrderId, billId, billType, amount}}: the applicant sets the experts; paid
     * ones stay paid, new ones are billed.
     */
    static Reply updateConHzInfo(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> con = con(req, Records.str(doc, "docId"),
                Records.str(req.record("conRecBean"), "conRecId"));
        if (!Records.str(doc, "docId").equals(Records.str(con, "docId"))) {
            throw new Fail("只有申请医生可以邀请专家");
        }
        long status = Records.num(con, "conStatusId", 0);
        if (status != 1 && status != 2 && status != 3) {
            throw new Fail("会诊已" + statusName(status) + "，不能修改专家");
        }
        List<Map<String, Object>> sent = docMids(req);
        if (sent.isEmpty()) {
            throw new Fail("请选择会诊专家");
        }
        List<Map<String, Object>> now = new ArrayList<>();
        for (Map<String, Object> e : sent) {
            Map<String, Object> had = null;
            for (Map<String, Object> old : experts(con)) {
                if (Records.str(e, "doctorId").equals(Records.str(old, "doctorId"))) {
                    had = old;
                }
            }
            now.add(had != null && Records.num(had, "payStatusId", 1) == 2 ? had : e);
        }
        for (Map<String, Object> old : experts(con)) {
            boolean kept = false;
            for (Map<String, Object> e : now) {
                kept |= e == old;
            }
            if (!kept && Records.num(old, "payStatusId", 1) == 2) {
                throw new Fail("已付费的专家不能移除");
            }
        }
        con.put("experts", now);
        bill(store, con);
        con.put("conStatusId", unpaid(con).signum() > 0 ? 2L : 3L);
        return Reply.ok().put("conRecBean", conRecBean(con));
    }

    /**
     * upConStatus(docId, conRecId, consta 6 cancel / 5 finish): cancelling while not yet held
     * (待安排, 待付款), finishing (applicant only) once it is 待会诊.
     */
    static Reply upConStatus(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> con = con(req, Records.str(doc, "docId"), req.required("conRecId", "缺少会诊记录"));
        if (!Records.str(doc, "docId").equals(Records.str(con, "docId"))) {
            throw new Fail("只有申请医生可以操作");
        }
        long status = Records.num(con, "conStatusId", 0);
        String consta = req.required("consta", "缺少会诊状态");
        if ("6".equals(consta)) {
            if (status != 1 && status != 2) {
                throw new Fail("当前会诊不能取消");
            }
            con.put("conStatusId", 6L);
            String order = Records.str(con, "saleOrderId");
            Map<String, Object> b = Records.isEmpty(order) ? null : store.find("bills", "saleOrderId", order);
            if (b != null && "1".equals(Records.str(b, "payStatusId"))) {
                b.put("payStatusId", "3");
                b.put("cancleTime", Records.now());
            }
        } else if ("5".equals(consta)) {
            if (status != 3) {
                throw new Fail("当前会诊不能完成");
            }
            con.put("conStatusId", 5L);
            con.put("finshTime", Records.now());
        } else {
            throw new Fail("不支持的会诊状态");
        }
        return Reply.ok();
    }

    /** selectRepInfo(docId, conRecId) -> ConsulationReportBean {conBeanBaoGao {repId, repContent, conStatusId}}. */
    static Reply selectRepInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> con = con(req, Records.str(doc, "docId"), req.required("conRecId", "缺少会诊记录"));
        return Reply.ok().put("conBeanBaoGao", Records.of("repId", Records.str(con, "repId"),
                "repContent", Records.str(con, "repContent"), "conStatusId", Records.str(con, "conStatusId")));
    }

    /**
     * savaConBgist(docId, conRecId, repContent[, repId]) -> ConDetailReportSaveBean {repId}: writes
     * the report of a consultation that is 待会诊 or 已完成, by its applicant or an expert.
     */
    static Reply savaConBgist(Request req) {
        Store store = req.store();
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> con = ownCon(req, docId);
        long status = Records.num(con, "conStatusId", 0);
        if (status != 3 && status != 5) {
            throw new Fail("会诊" + statusName(status) + "，不能填写报告");
        }
        String content = req.required("repContent", "请输入会诊建议");
        String repId = Records.str(con, "repId");
        if (req.has("repId") && !req.str("repId").equals(repId)) {
            throw new Fail("报告不存在");
        }
        if (Records.isEmpty(repId)) {
            repId = store.nextId();
            con.put("repId", repId);
        }
        con.put("repContent", content);
        con.put("repDocId", docId);
        con.put("repTime", Records.now());
        return Reply.ok().put("repId", repId);
    }

    /**
     * selectConChartData(docId, conRecId[, materialTypeId, statitemId]) -> ConsulationGraphBean
     * {conzbBean {zlTypeList: [{materialTypeId, materialTypeName, zbList: [{materialTypeId,
     * statitemId, statitemName}]}], conBeanquxian: [{materialDate, val}]}}: the indicators read from
     * the consultation's materials, by material type, and the values of the one asked for (the
     * first when none is), oldest first.
     */
    @SuppressWarnings("unchecked")
    static Reply selectConChartData(Request req) {
        Store store = req.store();
        Map<String, Object> con = ownCon(req, Records.str(req.requireDoctor(), "docId"));
        List<Map<String, Object>> materials = new ArrayList<>();
        for (Map<String, Object> m : store.findAll("materials", "recId", Records.str(con, "conRecId"))) {
            if (Records.num(m, "deleteFlag", 0) != 1 && m.get("statVals") instanceof List) {
                materials.add(m);
            }
        }
        Collections.sort(materials, (a, b) -> Records.str(a, "materialDate").compareTo(Records.str(b, "materialDate")));
        Map<String, Map<String, Object>> types = new LinkedHashMap<>();
        for (Map<String, Object> m : materials) {
            Map<String, Object> type = types.get(Records.str(m, "materialTypeIdx"));
            if (type == null) {
                type = Records.of("materialTypeId", Records.num(m, "materialTypeIdx", 0), "materialTypeName",
                        Records.str(m, "materialTypeNamex"), "zbList", new ArrayList<Map<String, Object>>());
                types.put(Records.str(m, "materialTypeIdx"), type);
            }
            List<Map<String, Object>> items = (List<Map<String, Object>>) type.get("zbList");
            for (Map<String, Object> v : (List<Map<String, Object>>) m.get("statVals")) {
                Map<String, Object> item = store.find("statItems", "statitemId", v.get("statitemId"));
                boolean listed = false;
                for (Map<String, Object> i : items) {
                    listed |= Records.str(i, "statitemId").equals(Records.str(item, "statitemId"));
                }
                if (item != null && !listed) {
                    items.add(Records.of("materialTypeId", type.get("materialTypeId"), "statitemId",
                            Records.str(item, "statitemId"), "statitemName", Records.str(item, "statitemName")));
                }
            }
        }
        String typeId = req.str("materialTypeId");
        String itemId = req.str("statitemId");
        if (Records.isEmpty(itemId) && !types.isEmpty()) {
            Map<String, Object> first = types.values().iterator().next();
            typeId = Records.str(first, "materialTypeId");
            List<Map<String, Object>> items = (List<Map<String, Object>>) first.get("zbList");
            itemId = items.isEmpty() ? null : Records.str(items.get(0), "statitemId");
        }
        List<Map<String, Object>> curve = new ArrayList<>();
        for (Map<String, Object> m : materials) {
            for (Map<String, Object> v : (List<Map<String, Object>>) m.get("statVals")) {
                if (itemId != null && itemId.equals(Records.str(v, "statitemId"))
                        && (Records.isEmpty(typeId) || typeId.equals(Records.str(m, "materialTypeIdx")))) {
                    curve.add(Records.of("materialDate", Records.str(m, "materialDate"), "val", v.get("val")));
                }
            }
        }
        return Reply.ok().put("conzbBean", Records.of("zlTypeList", new ArrayList<>(types.values()), "conBeanquxian", curve));
    }

    /**
     * queryHzExpers(docId, start, limit[, orgId, busdeptId, titleId, searchStr]) -> FindDocBean
     * {experts, hzFees, totalCount}.
     */
    static Reply queryHzExpers(Request req) {
        req.requireDoctor();
        String search = req.str("searchStr");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : req.store().table("hzExperts")) {
            if (!same(req, e, "orgId") || !same(req, e, "busdeptId") || !same(req, e, "titleId")) {
                continue;
            }
            if (!Records.isEmpty(search) && !String.valueOf(e.get("doctorName")).contains(search)
                    && !String.valueOf(e.get("busdeptName")).contains(search)) {
                continue;
            }
            Map<String, Object> row = Records.pick(e, "doctorId", "doctorName", "titleId", "titleName", "busdeptName",
                    "orgName", "fileId", "feeId", "feeName");
            row.put("price", MeActions.money(Records.str(e, "price")).toPlainString());
            out.add(row);
        }
        return Reply.ok().put("experts", req.page(out)).put("totalCount", String.valueOf(out.size()));
    }

    private static boolean same(Request req, Map<String, Object> row, String key) {
        return !req.has(key) || req.str(key).equals(Records.str(row, key));
    }

    /** querySubjects(docId, orgId) -> OrgSubjectBean {orgs, recs}: the hospitals and departments of the experts. */
    static Reply querySubjects(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> orgs = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> e : req.store().table("hzExperts")) {
            String org = Records.str(e, "orgId");
            if (!seen.contains(org)) {
                seen.add(org);
                orgs.add(Records.of("orgId", org, "orgName", Records.str(e, "orgName")));
            }
        }
        List<Map<String, Object>> recs = new ArrayList<>();
        for (Map<String, Object> s : req.store().table("hzSubjects")) {
            if (same(req, s, "orgId")) {
                recs.add(Records.pick(s, "busdeptId", "busdeptName", "orgId"));
            }
        }
        return Reply.ok().put("orgs", orgs).put("recs", recs);
    }

    /**
     * queryMemberByPhone(docId, searchStr[, flag 1 = every registered member]) -> SelectPhoneListBean
     * {members}: the doctor's patients (or all members) whose phone number contains the digits typed.
     */
    static Reply queryMemberByPhone(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String search = req.required("searchStr", "请输入手机号码");
        boolean all = "1".equals(req.str("flag"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : req.store().table("patients")) {
            String tel = Records.str(p, "telNo");
            if (tel == null || !tel.contains(search) || (!all && !Records.str(doc, "docId").equals(Records.str(p, "docId")))) {
                continue;
            }
            Map<String, Object> row = Records.pick(p, "pid", "mid", "telNo", "memberName", "sexId", "sex", "birthDate");
            String age = age(Records.str(p, "birthDate"));
            row.put("age", age);
            row.put("ageNum", age.replace("岁", ""));
            row.put("ageUnit", "岁");
            row.put("ageUnitId", "1");
            out.add(row);
        }
        return Reply.ok().put("members", out);
    }
}
