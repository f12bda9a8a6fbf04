package com.melderel.sqlite;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQLiteCommandHelper为迁移脚本的每条语句准备要执行的SQL语句：
 * 若ALTER TABLE ... ADD COLUMN要添加的列已经存在，则跳过该语句
 */
public class SQLiteCommandHelper
{
	// ALTER TABLE 表名 ADD [COLUMN] 列名 ...
	private static final Pattern ADD_COLUMN = Pattern.compile(
			"(?is)ALTER\\s+TABLE\\s+[\\[\"`]?(\\w+)[\\]\"`]?\\s+ADD\\s+(?:COLUMN\\s+)?[\\[\"`]?(\\w+)[\\]\"`]?.*");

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
	 * @return 要执行的SQL语句(可能为空)
	 * @throws SQLException
	 */
	public Iterable<String> prepare(String stmt) throws SQLException
	{
		List<String> result = new ArrayList<>();
		Matcher matcher = ADD_COLUMN.matcher(stmt.trim());

		if (matcher.matches() && hasColumn(matcher.group(1), matcher.group(2)))
		{
			return result;
		}

		result.add(stmt);
		return result;
	}

	/**
	 * 判断表中是否已有该列
	 * 
	 * @param table 表名
	 * @param column 列名
	 * @return 存在时返回true
	 * @throws SQLException
	 */
	private boolean hasColumn(String table, String column) throws SQLException
	{
		try (Statement stmt = mDatabase.createStatement();
			 ResultSet rs = stmt.executeQuery("PRAGMA table_info(" + table + ")"))
		{
			while (rs.next())
			{
				if (rs.getString("name").toLowerCase(Locale.ROOT).equals(column.toLowerCase(Locale.ROOT)))
				{
					return true;
				}
			}
		}
		return false;
	}
}
