/*
 * Reads the app's local dictionary tables into beans for pick lists and lookups, and rewrites
 * those tables when new dictionary data arrives. Every query method follows one pattern: open the
 * inherited database, run a query, map each cursor row into a bean, then close the cursor and the
 * database in finally. Exceptions are logged rather than thrown, so callers get an empty or
 * partial list, null or "" on failure. The sync path reads category codes and versions from
 * T_HA_SETUP_SVNDIC, and replaceDictionary rebuilds one table from column metadata that
 * queryTableColumns reads through the connection replaceDictionary has already opened.
 */
package com.rallefen.hmdoctor.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallefen.hmdoctor.clinic.bean.EvaluateItem;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.dao.beans.ConMaterialTypeItem;
import com.rallefen.hmdoctor.common.dao.beans.DicBusdeptItem;
import com.rallefen.hmdoctor.common.dao.beans.DicTreateRateItem;
import com.rallefen.hmdoctor.common.dao.db.DaoHelper;
import com.rallefen.hmdoctor.healthcheck.bean.SugarParamBean;
import com.rallefen.hmdoctor.main.bean.DictionaryReturnBean;
import com.rallefen.hmdoctor.main.bean.TableBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 数据字典访问类
 */
public class BasicDataDao extends DaoHelper {
    private static final String TAG = "BasicDataDao";

    public BasicDataDao(Context context) {
        super(context);
    }

    /**
     * 获取性别
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getSexList() {
        // Each dictionary table names its code, name and id columns differently, so each getter
        // passes its own three column names to the shared query, which keeps only status=1 rows in
        // ROWNR order.
        return queryDicList("T_HA_DIC_SEX", "SEX_CODE", "SEX_NAME", "SEX_ID");
    }

    /**
     * 获取职称
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getTitleList() {
        return queryDicList("T_HA_DIC_TITLE", "TITLE_CODE", "TITLE_NAME", "TITLE_ID");
    }

    /**
     * 获取用药途径
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getMedRouteList() {
        return queryDicList("T_HA_DIC_MEDROUTE", "MEDROUTE_CODE", "MEDROUTE_NAME", "MEDROUTE_ID");
    }

    /**
     * Unlike the list getters, this lookup does not filter on status, so an inactive route is
     * still found by id; dic_code is left unset on the returned item.
     */
    public BasicDataItem getMedRouteById(String medrouteId) {
        return queryDicItemById("T_HA_DIC_MEDROUTE", medrouteId, "MEDROUTE_NAME", "MEDROUTE_ID");
    }

    public ArrayList<DicTreateRateItem> getTreatRateListType1() {
        ArrayList<DicTreateRateItem> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // Only rows with type=1 are read; there is no status filter and no ORDER BY, so the
            // list follows whatever order the cursor returns.
            cs = database.rawQuery("select * from T_HA_DIC_TREATE_RATE  where type=1", null);
            while (cs.moveToNext()) {
                DicTreateRateItem mo = new DicTreateRateItem();
                mo.treate_rate_id = cs.getString(cs.getColumnIndex("TREATE_RATE_ID"));
                mo.treate_rate_name = cs.getString(cs.getColumnIndex("TREATE_RATE_NAME"));
                mo.frequency = cs.getInt(cs.getColumnIndex("FREQUENCY"));
                itemList.add(mo);
            }

        } catch (Exception e) {
            // Rows mapped before a failure stay in the list, so a failure partway through returns
            // a shortened list rather than an empty one.
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return itemList;
    }

    public ArrayList<DicTreateRateItem> getTreatRateListType2() {
        ArrayList<DicTreateRateItem> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // Same mapping as getTreatRateListType1 but for type=2 rows, again unfiltered by
            // status and unordered.
            cs = database.rawQuery("select * from T_HA_DIC_TREATE_RATE where type =2", null);
            while (cs.moveToNext()) {
                DicTreateRateItem mo = new DicTreateRateItem();
                mo.treate_rate_id = cs.getString(cs.getColumnIndex("TREATE_RATE_ID"));
                mo.treate_rate_name = cs.getString(cs.getColumnIndex("TREATE_RATE_NAME"));
                mo.frequency = cs.getInt(cs.getColumnIndex("FREQUENCY"));
                itemList.add(mo);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return itemList;
    }

    /**
     * 获取煎法
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getMedDecocList() {
        // The id column is passed as both code and id, so each item's dic_code equals its dic_id.
        return queryDicList("T_HA_DIC_MED_DECOC", "MED_DECOC_ID", "MED_DECOC_NAME", "MED_DECOC_ID");
    }

    /**
     * 获取用法
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getUsageList() {
        // As with the decoction list, USAGE_ID fills both dic_code and dic_id.
        return queryDicList("T_HA_DIC_USAGE", "USAGE_ID", "USAGE_NAME", "USAGE_ID");
    }

    /**
     * 获取职务
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getDocPostList() {
        return queryDicList("T_HA_DIC_DOCPOST", "DOCPOST_CODE", "DOCPOST_NAME", "DOCPOST_ID");
    }

    /**
     * 获取专科
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getSubjectList() {
        return queryDicList("T_HIS_DIC_BAS_SUBJECT", "SUBJECT_CODE", "SUBJECT_NAME", "SUBJECT_ID");
    }

    /**
     * 获取字典项列表
     *
     * @param viewName 视图名称
     * @return 集合
     */
    private ArrayList<BasicDataItem> queryDicList(String viewName, String codeName,
            String nameName, String idName) {
        ArrayList<BasicDataItem> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // The table name is concatenated into the SQL rather than bound, so it must be one of
            // the fixed names passed by this class's getters.
            cs = database.rawQuery("select * from " + viewName + " where status=1 order by ROWNR", null);
            while (cs.moveToNext()) {
                BasicDataItem mo = new BasicDataItem();
                // If a column name is wrong, getColumnIndex gives -1 and the read throws; the
                // catch below logs it and the items read so far are returned.
                mo.dic_code = cs.getString(cs.getColumnIndex(codeName));
                mo.dic_name = cs.getString(cs.getColumnIndex(nameName));
                mo.dic_id = cs.getString(cs.getColumnIndex(idName));
                itemList.add(mo);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return itemList;
    }

    /**
     * 获取字典项列表（USE_TYPE=2）
     *
     * @param viewName 视图名称
     * @return 集合
     */
    private ArrayList<BasicDataItem> queryUseTypeDicList(String viewName, String codeName,
            String nameName, String idName) {
        ArrayList<BasicDataItem> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // Adds USE_TYPE=2 to the usual status=1 filter; getCancelReasonList is the caller that
            // needs this narrower set.
            cs = database.rawQuery("select * from " + viewName
                    + " where status=1 and USE_TYPE=2 order by ROWNR", null);
            while (cs.moveToNext()) {
                BasicDataItem mo = new BasicDataItem();
                mo.dic_code = cs.getString(cs.getColumnIndex(codeName));
                mo.dic_name = cs.getString(cs.getColumnIndex(nameName));
                mo.dic_id = cs.getString(cs.getColumnIndex(idName));
                itemList.add(mo);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return itemList;
    }

    /**
     * 获取字典项
     *
     * @param viewName 视图名称
     * @return 项
     */
    private BasicDataItem queryDicItemById(String viewName, String id, String nameName,
            String idName) {
        BasicDataItem mo = null;
        Cursor cs = null;
        try {
            openDatabase();
            // Only the id value is bound as an argument; the table and id column names are
            // concatenated into the statement.
            cs = database.rawQuery("select * from " + viewName + " where " + idName + " = ?"
                    + " order by ROWNR", new String[]{id});
            // Each matching row replaces mo, so with several matches the last one in ROWNR order
            // is returned; with none, null is returned.
            while (cs.moveToNext()) {
                mo = new BasicDataItem();
                mo.dic_name = cs.getString(cs.getColumnIndex(nameName));
                mo.dic_id = cs.getString(cs.getColumnIndex(idName));
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return mo;
    }

    /**
     * 获取需要同步的字典类别
     *
     * @return 集合
     */
    public ArrayList<String> getSvnDicCodes() {
        ArrayList<String> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // Every row of the setup table is returned, with no status filter, giving the list of
            // dictionary categories that take part in syncing.
            cs = database.rawQuery("select * from T_HA_SETUP_SVNDIC", null);
            while (cs.moveToNext()) {
                itemList.add(cs.getString(cs.getColumnIndex("SVNDIC_CODE")));
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return itemList;
    }

    /**
     * 获取数据字典版本号
     *
     * @param svnCode 数据字典类别
     * @return 版本号
     */
    public String getSvnNoByCode(String svnCode) {
        String version = "";
        Cursor cs = null;
        try {
            openDatabase();
            String sql = "select * from T_HA_SETUP_SVNDIC where SVNDIC_CODE=?";
            cs = database.rawQuery(sql, new String[]{svnCode});
            while (cs.moveToNext()) {
                // The loop keeps the last matching row's SVN_NO; if the code has no row, the
                // initial "" is returned.
                version = cs.getString(cs.getColumnIndex("SVN_NO"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return version;
    }

    /**
     * 获取表的字段集
     *
     * @param tName 表名
     * @return 集合
     */
    private List<TableBean> queryTableColumns(String tName) {
        List<TableBean> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            // Joins the table dictionary to its column dictionary on SDT_ID, giving one row per
            // column of the named table, each also carrying the table's display name.
            String sql = "select t.SDT_NAME,t.SDT_CNAME,c.* from T_COM_SDICT_TABLE t "
                    + " inner join T_COM_SDICT_COLUMN c " + " on t.SDT_ID=c.SDT_ID"
                    + " where t.SDT_NAME=?";
            // This method never opens the database, and its finally closes only the cursor, so the
            // caller must open the connection first and close it afterwards, as replaceDictionary
            // does.
            cs = database.rawQuery(sql, new String[]{tName});
            while (cs.moveToNext()) {
                TableBean mo = new TableBean();
                mo.setSdtCname(cs.getString(cs.getColumnIndex("SDT_CNAME")));
                mo.setColCode(cs.getString(cs.getColumnIndex("COL_CODE")));
                mo.setColName(cs.getString(cs.getColumnIndex("COL_NAME")));
                mo.setDataType(cs.getString(cs.getColumnIndex("DATA_TYPE")));
                mo.setMaxLength(cs.getString(cs.getColumnIndex("MAX_LENGTH")));
                mo.setAccuracy(cs.getString(cs.getColumnIndex("ACCURACY")));
                mo.setIdPk(cs.getString(cs.getColumnIndex("IS_PK")));
                mo.setIsNull(cs.getString(cs.getColumnIndex("IS_NULL")));
                itemList.add(mo);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
        }
        return itemList;
    }

    /**
     * 替换字典类别数据
     *
     * @param dicBean 字典数据
     */
    public void replaceDictionary(DictionaryReturnBean dicBean) throws Exception {
        // A blank category code or an empty row list returns before the database is opened, so the
        // existing table data stays untouched.
        if (dicBean.dicCode == null || "".equals(dicBean.dicCode.trim())) {
            return;
        }
        if (dicBean.dics == null || dicBean.dics.isEmpty()) {
            return;
        }
        // The database must be open before queryTableColumns runs, because that helper uses the
        // connection without opening it.
        openDatabase();
        List<TableBean> tbColumns = queryTableColumns(dicBean.dicCode);
        // If the column dictionary has no entry for this table, nothing is deleted; the connection
        // is closed here because the finally below is not reached on this path.
        if (tbColumns.isEmpty()) {
            closeDatabase();
            return;
        }
        // The wipe, the inserts and the version update commit together; if any step throws,
        // endTransaction rolls all of them back and the exception propagates to the caller.
        database.beginTransaction();
        try {
        // An empty where clause deletes every row of the table named by dicCode before the new
        // rows are inserted.
        database.delete(dicBean.dicCode, "", null);
        for (Map<String, String> map : dicBean.dics) {
            ContentValues values = new ContentValues();
            for (TableBean col : tbColumns) {
                // Only columns listed in the metadata are copied, and keys missing from the map
                // are stored as null; for columns A and B and a map {A:"1", C:"x"}, the row gets
                // A=1, B=null, and C is ignored.
                values.put(col.getColCode(), map.get(col.getColCode()));
            }
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // such a row does not stop the transaction from committing.
            database.insert(dicBean.dicCode, null, values);
        }
        ContentValues values = new ContentValues();
        values.put("SVNDIC_CODE", dicBean.dicCode);
        // 获取字典中文名
        values.put("SVNDIC_NAME", tbColumns.get(0).getSdtCname());
        values.put("SVN_NO", dicBean.version);
        // UPDATE_TIME is stored as epoch milliseconds.
        values.put("UPDATE_TIME", Calendar.getInstance().getTimeInMillis());

        String whereClause = "SVNDIC_CODE=?";
        String[] whereArgs = {String.valueOf(dicBean.dicCode)};
        // This updates an existing setup row only; if no row exists for the code, the data is
        // replaced but no version row is written.
        database.update("T_HA_SETUP_SVNDIC", values, whereClause, whereArgs);
        // Reached only after every step above has succeeded; without this call, endTransaction
        // discards all the changes.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 检查表是否存在
     *
     * @param table 表名
     * @return 是/否
     */
    public boolean isTableExists(String table) {
        boolean exists = false;
        // A null name returns false without opening the database.
        if (table == null) {
            return exists;
        }
        openDatabase();
        Cursor cs = null;
        try {
            // Looks the trimmed name up among table entries in sqlite_master; any count above zero
            // means the table exists.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cs = database.rawQuery(sql, new String[]{table.trim()});
            if (cs.moveToNext()) {
                int count = cs.getInt(0);
                if (count > 0) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            LogUtil.i("BasicDataDao:" + e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return exists;
    }

    /**
     * 获取商务科室：parentId为空时取一级科室，否则取该科室的下级科室
     */
    public ArrayList<DicBusdeptItem> selectBusdept(String parentId) {
        ArrayList<DicBusdeptItem> mList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // A null or empty parentId selects top-level departments, whose PARENT_ID may be null,
            // '' or '0'; any other value selects that department's direct children.
            if (parentId == null || "".equals(parentId)) {
                cs = database.rawQuery("select * from T_HA_DIC_BUSDEPT where STATUS = 1"
                        + " and (PARENT_ID is null or PARENT_ID = '' or PARENT_ID = '0') order by ROWNR", null);
            } else {
                cs = database.rawQuery("select * from T_HA_DIC_BUSDEPT where STATUS = 1"
                        + " and PARENT_ID = ? order by ROWNR", new String[]{parentId});
            }
            while (cs.moveToNext()) {
                mList.add(readBusdept(cs));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return mList;
    }

    /**
     * 按科室id获取商务科室
     */
    public DicBusdeptItem selectBusdeptInfo(String busdeptId) {
        DicBusdeptItem item = null;
        Cursor cs = null;
        try {
            openDatabase();
            cs = database.rawQuery("select * from T_HA_DIC_BUSDEPT where BUSDEPT_ID = ?", new String[]{busdeptId});
            // Only the first matching row is mapped; null is returned when the id matches nothing.
            if (cs.moveToNext()) {
                item = readBusdept(cs);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return item;
    }

    /**
     * Maps the row the cursor currently points at, so callers must have moved it onto a valid row
     * first; BUSDEPT_ID is read as an int while PARENT_ID stays a string.
     */
    private DicBusdeptItem readBusdept(Cursor cs) {
        DicBusdeptItem mo = new DicBusdeptItem();
        mo.busdept_id = cs.getInt(cs.getColumnIndex("BUSDEPT_ID"));
        mo.parent_id = cs.getString(cs.getColumnIndex("PARENT_ID"));
        mo.busdept_code = cs.getString(cs.getColumnIndex("BUSDEPT_CODE"));
        mo.busdept_name = cs.getString(cs.getColumnIndex("BUSDEPT_NAME"));
        mo.child_flag = cs.getString(cs.getColumnIndex("CHILD_FLAG"));
        return mo;
    }

    /**
     * 获取材料类型
     */
    public ArrayList<ConMaterialTypeItem> getMaterialTypeList() {
        ArrayList<ConMaterialTypeItem> mList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // Only active material types are returned, in ROWNR order; parent and kind ids are
            // copied without building any tree.
            cs = database.rawQuery("select * from T_HA_DIC_MATERIAL_TYPE where STATUS = 1 order by ROWNR", null);
            while (cs.moveToNext()) {
                ConMaterialTypeItem mo = new ConMaterialTypeItem();
                mo.setMaterialTypeId(cs.getString(cs.getColumnIndex("MATERIAL_TYPE_ID")));
                mo.setMaterialTypeCode(cs.getString(cs.getColumnIndex("MATERIAL_TYPE_CODE")));
                mo.setParentTypeId(cs.getString(cs.getColumnIndex("PARENT_TYPE_ID")));
                mo.setMaterialTypeName(cs.getString(cs.getColumnIndex("MATERIAL_TYPE_NAME")));
                mo.setKindId(cs.getInt(cs.getColumnIndex("KIND_ID")));
                mList.add(mo);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return mList;
    }

    /**
     * 随访频率
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getVconFreqList() {
        return queryDicList("T_HA_DIC_VCON_FREQ", "VCON_FREQ_CODE", "VCON_FREQ_NAME", "VCON_FREQ_ID");
    }

    /**
     * 随访模板类型
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getRemindTypeList() {
        return queryDicList("T_HA_DIC_REMIND_TYPE", "REMIND_TYPE_CODE",
                "REMIND_TYPE_NAME", "REMIND_TYPE_ID");
    }

    /**
     * 获取随访模板内容
     *
     * @param remindTypeId 随访模板类型ID
     */
    public String getRemindContent(String remindTypeId) {
        Cursor cs = null;
        String remindContent = "";
        try {
            openDatabase();
            String sql = "select * from T_HA_DIC_REMIND_TYPE where REMIND_TYPE_ID=?";
            cs = database.rawQuery(sql, new String[]{remindTypeId});
            while (cs.moveToNext()) {
                // With several matches the last row's content wins, and "" is returned when the id
                // matches nothing.
                remindContent = cs.getString(cs.getColumnIndex("REMIND_CONTENT"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return remindContent;
    }

    /**
     * 获取评价单评级来源
     *
     * @return 获取咨询单评级来源
     */
    public ArrayList<EvaluateItem.EvaSourcesBean> getEvaSourcesList() {
        ArrayList<EvaluateItem.EvaSourcesBean> evaSources = new ArrayList<>();
        Cursor cs = null;
        try {
            // Only active sources are read, in ROWNR order.
            String sql = "select * from T_HA_DIC_EVASOURCE where status=1 order by ROWNR";
            openDatabase();
            cs = database.rawQuery(sql, null);
            while (cs.moveToNext()) {
                EvaluateItem.EvaSourcesBean bean = new EvaluateItem.EvaSourcesBean();
                bean.setEvasourceId(cs.getString(cs.getColumnIndex("EVASOURCE_ID")));
                bean.setEvasourceName(cs.getString(cs.getColumnIndex("EVASOURCE_NAME")));
                evaSources.add(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return evaSources;
    }

    /**
     * 从数据库获取评价级别获取评价标签
     *
     * @param level 级别
     * @return 评价标签
     */
    public ArrayList<EvaluateItem.EvatagsBean> getEvaTagsByLevel(int level) {
        ArrayList<EvaluateItem.EvatagsBean> bList = new ArrayList<>();
        // The int level is concatenated into the SQL, and tags are sorted by CREATE_DATE with no
        // status filter.
        String sql = "select * from T_HA_EVA_TAG where EVA_LEVEL=" + level + " order by CREATE_DATE";
        Cursor cs = null;
        try {
            openDatabase();
            cs = database.rawQuery(sql, null);
            while (cs.moveToNext()) {
                EvaluateItem.EvatagsBean b = new EvaluateItem.EvatagsBean();
                b.setEvaTagId(cs.getString(cs.getColumnIndex("EVA_TAG_ID")));
                b.setTagName(cs.getString(cs.getColumnIndex("TAG_NAME")));
                bList.add(b);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return bList;
    }

    /**
     * 获取拒绝原因
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getRefuseReasonList() {
        return queryDicList("T_HA_DIC_RECO_REFUSEREASON", "REFUSEREASON_CODE", "REFUSEREASON_NAME", "REFUSEREASON_ID");
    }

    /**
     * 获取取消原因
     *
     * @return 集合
     */
    public ArrayList<BasicDataItem> getCancelReasonList() {
        // Cancel reasons come from the USE_TYPE=2 query, unlike the refuse reasons above.
        return queryUseTypeDicList("T_HA_DIC_RECO_CANCELREASON", "CANCELREASON_CODE", "CANCELREASON_NAME", "CANCELREASON_ID");
    }

    /**
     * 获取时段列表
     */
    public ArrayList<BasicDataItem> getTimeIntervalList() {
        // TI_TYPE_ID is mapped into dic_code, which is the column getSugarParamByType filters on.
        return queryDicList("T_HA_DIC_TIME_INTERVAL", "TI_TYPE_ID", "TI_NAME", "TI_ID");
    }

    /**
     * 获取血糖参数信息
     *
     * @param typeId 血糖类别ID
     */
    public SugarParamBean getSugarParamByType(String typeId) {
        SugarParamBean table = null;
        Cursor cs = null;
        try {
            openDatabase();
            // Only active rows count; with several matches the last one in ROWNR order determines
            // the returned bean, and null is returned when none match.
            String sql = "select * from T_HA_DIC_TIME_INTERVAL_TYPE where TI_TYPE_ID=? and status=1 order by ROWNR";
            cs = database.rawQuery(sql, new String[]{typeId});
            while (cs.moveToNext()) {
                table = new SugarParamBean();
                // Each limit is parsed from the column's text; a NULL or non-numeric value throws,
                // the catch logs it, and the method returns whatever bean was last assigned, whose
                // limits may be only partly set.
                table.setMinValue(new BigDecimal(cs.getString(cs.getColumnIndex("MIN_VALUE"))));
                table.setMaxValue(new BigDecimal(cs.getString(cs.getColumnIndex("MAX_VALUE"))));
                table.setMinNormalValue(new BigDecimal(cs.getString(cs.getColumnIndex("NORMAL_MIN_VALUE"))));
                table.setMaxNormalValue(new BigDecimal(cs.getString(cs.getColumnIndex("NORMAL_MAX_VALUE"))));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return table;
    }
}
