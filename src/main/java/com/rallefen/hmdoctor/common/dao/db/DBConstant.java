/*
 * Database version numbers and the common database file name shared by the SQLite helpers.
 */
package com.rallefen.hmdoctor.common.dao.db;

public interface DBConstant {
	
	public static final int USER_DB_VERSION = 1;
	/**
	 * Also sets how many com_doctorN.sql scripts MyDBHelper.onCreate runs: 3 means scripts 1 to 3.
	 */
	public static final int COMMON_DB_VERSION = 3;
	
	public static final String COMMON_DB_NAME = "doctorcommon.db";
}
