/*
 * Parsed response for one dictionary: its dicCode, its version and its entries as a list of
 * String-to-String maps, filled through RallefenParser.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;
import java.util.Map;

import org.xutils.http.annotation.HttpResponse;

/**
 * 单个字典
 */
@HttpResponse(parser = RallefenParser.class)
public class DictionaryReturnBean extends ReturnBase {

    /**
     * These fields are public and also have getters and setters, so both paths touch the same
     * values.
     */
    public String dicCode;
    /**
     * Each entry is read by key; Map.get returns null for a key the entry lacks.
     */
    public List<Map<String, String>> dics;
    public String version;

    public String getDicCode() {
        return dicCode;
    }

    public void setDicCode(String dicCode) {
        this.dicCode = dicCode;
    }

    public List<Map<String, String>> getDics() {
        return dics;
    }

    public void setDics(List<Map<String, String>> dics) {
        this.dics = dics;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
