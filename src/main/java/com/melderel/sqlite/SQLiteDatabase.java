package com.melderel.sqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sqlite.jdbc4.JDBC4Connection;

/**
 * SQLiteDatabase是封装jdbc-sqlite数据库操作API的类（类似于android.database.sqlite.SQLiteDatabase）
 */
public class SQLiteDatabase extends JDBC4Connection
{
	// 在事务中，调用setTransactionSuccessful()表示事务已经成功
	private boolean mTrans;

	/**
	 * 创建数据库操作类
	 * 
	 * @param url 数据库访问URL(例如：jdbc:sqlite:)
	 * @param filename 数据库文件名，使用"/"分割路径
	 * @throws SQLException
	 */
	public SQLiteDatabase(String url, String filename) throws SQLException
	{
		this(url, filename, new Properties());
	}

	/**
	 * 创建数据库操作类
	 * 
	 * @param url 数据库访问URL(例如：jdbc:sqlite:)
	 * @param filename 数据库文件名，使用"/"分割路径
	 * @param prop 配置表
	 * @throws SQLException
	 */
	public SQLiteDatabase(String url, String filename, Properties prop)
			throws SQLException
	{
		super(url, filename, prop);
		mTrans = false;
	}

	/**
	 * 开始事务处理
	 * 
	 * @throws SQLException
	 */
	public void beginTransaction() throws SQLException
	{
		setAutoCommit(false);
		// Clears any success mark left from an earlier transaction so that it cannot make this one
		// commit.
		mTrans = false;
	}

	/**
	 * 删除表中的行
	 * 
	 * @param table 表名
	 * @param whereClause WHERE语句中的条件表达式。若为null则表示删除所有行
	 * @param whereArgs WHERE语句中的"?"
	 * @throws SQLException
	 */
	public void delete(String table, String whereClause, String[] whereArgs)
			throws SQLException
	{
		StringBuilder sbSQL = new StringBuilder();

		sbSQL.append("DELETE FROM ");
		sbSQL.append(table);

		// A null whereArgs becomes an empty array instead of null, because execSQL rejects a null
		// array; with no '?' in the clause the statement then runs with nothing bound.
		Object[] args = new Object[whereArgs == null ? 0 : whereArgs.length];

		if (whereArgs != null)
		{
			for (int i = 0, len = args.length; i < len; i++)
			{
				args[i] = whereArgs[i];
			}
		}

		// A null or empty clause leaves out WHERE entirely, so every row of the table is deleted.
		if (whereClause != null && !whereClause.equals(""))
		{
			sbSQL.append(" WHERE ");
			sbSQL.append(whereClause);
		}

		execSQL(sbSQL.toString(), args);
	}

	/**
	 * 结束事务处理
	 * 
	 * @throws SQLException
	 */
	public void endTransaction() throws SQLException
	{
		if (mTrans)
		{
			commit();
		}
		else
		{
			rollback();
		}

		// Auto-commit is restored after either outcome, so later statements outside a transaction
		// take effect at once.
		setAutoCommit(true);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql SQL语句
	 * @throws SQLException
	 */
	public void execSQL(String sql) throws SQLException
	{
		try (Statement stmt = createStatement())
		{
			stmt.execute(sql);
		}
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql SQL语句
	 * @param bindArgs SQL语句中的"?"
	 * @throws SQLException
	 */
	public void execSQL(String sql, Object[] bindArgs) throws SQLException
	{
		// Callers with nothing to bind must pass an empty array; delete, insert and update always
		// build an array and never pass null.
		if (bindArgs == null)
		{
			throw new IllegalArgumentException("Empty bindArgs");
		}

		try (PreparedStatement pstmt = prepareStatement(sql))
		{
			// JDBC parameter indexes start at 1, so parameter i takes array element i - 1; e.g.
			// {"x", 5} binds "x" to the first '?' and 5 to the second.
			for (int i = 1, len = bindArgs.length; i <= len; i++)
			{
				pstmt.setObject(i, bindArgs[i - 1]);
			}

			// executeUpdate is used, so statements run through this overload hand no result set
			// back to the caller.
			pstmt.executeUpdate();
		}
	}

	/**
	 * 获取数据库版本号
	 * 
	 * @return 数据库版本
	 * @throws SQLException
	 */
	public int getVersion() throws SQLException
	{
		try (Statement stmt = createStatement())
		{
			try (ResultSet rs = stmt.executeQuery("PRAGMA user_version"))
			{
				return rs.getInt(1);
			}
		}
	}

	/**
	 * 插入一行
	 * 
	 * @param table 表名
	 * @param nullColumnHack values为空时插入NULL值的列名
	 * @param values 要插入的值
	 * @return rowid插入行的rowid(如果没有结果，则返回0)
	 * 
	 * @throws SQLException
	 */
	public long insert(String table, String nullColumnHack, ContentValues values)
			throws SQLException
	{
		StringBuilder sbSQL = new StringBuilder();

		sbSQL.append("INSERT INTO ");
		sbSQL.append(table);
		sbSQL.append(" (");

		// The length equals the number of entries, or 0 when values is null or empty, and a length
		// of 0 selects the nullColumnHack branch below.
		Object[] args = new Object[values != null && values.size() > 0 ? values
				.size()
				: 0];

		if (args.length > 0)
		{
			int i = 0;

			// Column names and their values come from the same keySet pass, so args[i] lines up
			// with the i-th column and the i-th '?'; e.g. keys iterating as name, age give "INSERT
			// INTO t (name,age) VALUES (?,?)" with args {nameValue, ageValue}.
			for (String key : values.keySet())
			{
				sbSQL.append((i > 0) ? "," : "");
				sbSQL.append(key);

				args[i++] = values.get(key);
			}

			sbSQL.append(')');
			sbSQL.append(" VALUES (");

			for (i = 0; i < args.length; i++)
			{
				sbSQL.append((i > 0) ? ",?" : "?");
			}
		}
		else
		{
			// 若是ContentValues为空，则向nullColumnHack列插入NULL
			sbSQL.append(nullColumnHack + ") VALUES (NULL");
		}

		sbSQL.append(')');

		execSQL(sbSQL.toString(), args);

		// last_insert_rowid is read by a second query on this same connection, so another insert
		// made through it in between would change the result.
		return lastInsertRowID();
	}

	/**
	 * 判断数据库是否已打开
	 * 
	 * @return boolean当且仅当数据库打开，那么返回true；否则，返回false
	 * @throws SQLException
	 */
	public boolean isOpen() throws SQLException
	{
		return !isClosed();
	}

	/**
	 * 设置事务成功标志，若当前事务已成功则该标志为真
	 */
	public void setTransactionSuccessful()
	{
		mTrans = true;
	}

	/**
	 * 设置数据库版本号
	 * 
	 * @param version 数据库版本号
	 * 
	 * @throws SQLException
	 */
	public void setVersion(int version) throws SQLException
	{
		try (Statement stmt = createStatement())
		{
			// The version is joined in as text; as an int it can only add digits and an optional
			// minus sign.
			stmt.execute("PRAGMA user_version = " + version);
		}
	}

	/**
	 * 更新表中的行
	 * 
	 * @param table 表名
	 * @param values 需要修改的值
	 * @param whereClause WHERE语句中的条件表达式。若为null则表示更新所有行
	 * @param whereArgs WHERE语句中的"?"
	 * 
	 * @throws SQLException
	 */
	public void update(String table, ContentValues values, String whereClause,
			String[] whereArgs) throws SQLException
	{
		if (values == null || values.size() == 0)
		{
			throw new IllegalArgumentException("Empty values");
		}

		StringBuilder sbSQL = new StringBuilder();
		int setValuesSize = values.size();
		// Holds the SET values followed by the where arguments, which is the order the '?' marks
		// appear in the finished SQL.
		int argsLen = (whereArgs == null) ? setValuesSize : setValuesSize
				+ whereArgs.length;

		sbSQL.append("UPDATE ");
		sbSQL.append(table);
		sbSQL.append(" SET ");

		Object[] args = new Object[argsLen];
		int i = 0;

		for (String key : values.keySet())
		{
			sbSQL.append((i > 0) ? "," : "");
			sbSQL.append(key);

			args[i++] = values.get(key);
			sbSQL.append("=?");
		}

		if (whereArgs != null)
		{
			// Where arguments are copied after the SET values; e.g. values {a=1,b=2} and whereArgs
			// {"7"} give args {1, 2, "7"} for "UPDATE t SET a=?,b=? WHERE id=?".
			for (i = setValuesSize; i < argsLen; i++)
			{
				args[i] = whereArgs[i - setValuesSize];
			}
		}

		// Without a clause, every row of the table is updated.
		if (whereClause != null && !whereClause.equals(""))
		{
			sbSQL.append(" WHERE ");
			sbSQL.append(whereClause);
		}

		execSQL(sbSQL.toString(), args);
	}

	/**
	 * 获取最后插入行的rowid
	 * 
	 * @return rowid
	 * @throws SQLException
	 */
	private long lastInsertRowID() throws SQLException
	{
		try (Statement stmt = createStatement())
		{
			try (ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()"))
			{
				// An empty result yields 0 instead of throwing.
				if (rs.next())
				{
					return rs.getLong(1);
				}
				else
				{
					return 0;
				}
			}
		}
	}
}
