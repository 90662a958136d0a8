/*
 * A generic parsed reply whose single record field carries a payload of the type T that the caller
 * chooses.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ReturnRecord<T> extends ReturnBase {
    public T record;
}
