/*
 * Response type that xUtils fills through RallefenParser, adding a single PaientBean under pat to
 * what ReturnBase provides.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

/**
 * 患者列表bean
 */
@HttpResponse(parser = RallefenParser.class)
public class PaientClinicBean extends ReturnBase implements Serializable {
	/**
	 * Java serialization of this bean fails unless pat is null or its type is serializable too.
	 */
	private PaientBean pat;

	public PaientBean getPat() {
		return pat;
	}

	public void setPat(PaientBean pat) {
		this.pat = pat;
	}
}
