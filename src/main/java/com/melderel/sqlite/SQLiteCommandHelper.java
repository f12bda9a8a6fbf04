package com.melderel.sqlite;

import java.sql.SQLException;
import java.util.List;

/**
 * SQLiteCommandHelper为迁移脚本的每条语句准备要执行的SQL语句
 */
public class SQLiteCommandHelper
{
	// 数据库实例
	private SQLiteDatabase mDatabase;

	/**
	 * 创建辅助类
	 * 
	 * @param db 数据库实例
	 */
	public SQLiteCommandHelper(SQLiteDatabase db)
	{
		mDatabase = db;
	}

	/**
	 * 准备一条脚本语句
	 * 
	 * @param stmt 脚本中的一条语句(不含";")
	 * @return 要执行的SQL语句
	 * @throws SQLException
	 */
	public Iterable<String> prepare(String stmt) throws SQLException
	{
		return List.of(stmt);
	}
}
