/*
 * Builds or migrates an SQLite schema from a script of semicolon-separated statements. create()
 * runs each non-empty statement of the script as written. upgrade() parses the script's CREATE
 * TABLE statements and the table definitions stored in sqlite_master into name-to-columns maps. It
 * then creates the tables the database lacks and rebuilds those whose declarations differ, by
 * copying rows into a new table, dropping the old one and renaming the new one. The inner
 * TableColumns and TableColumn classes do the parsing, and they accept only simple name-and-type
 * column declarations.
 */
package com.melderel.persist;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import com.melderel.sqlite.SQLiteDatabase;

public class SQLiteAction
{
	private SQLiteDatabase db;
	private String script;
	
	public SQLiteAction(SQLiteDatabase db, String script)
	{
		this.db = db;
		this.script = script;
	}
	
	/**
	 * Statements run in script order, and the first one that fails stops the run with an
	 * SQLException.
	 */
	public void create() throws SQLException
	{
		String[] statements = script.split(";");
		
		for (String stmt : statements)
		{
			String sql = stmt.trim();
			
			if (!sql.equals(""))
			{
				db.execSQL(sql);
			}
		}
	}
	
	public void upgrade() throws SQLException
	{
		TableSchema schemaOfScript = getSQLScriptSchema();
		TableSchema schemaOfDatabase = getDatabaseSchema();
		
		// Only tables named in the script are created or altered; tables that exist only in the
		// database are left untouched.
		for (String tableName : schemaOfScript.keySet())
		{
			if (schemaOfDatabase.containsKey(tableName))
			{
				TableColumns scriptCols = schemaOfScript.get(tableName);
				TableColumns databaseCols = schemaOfDatabase.get(tableName);
				
				// The check goes through TableColumns.hashCode, which hashes the joined normalized
				// declarations, so column order, type, NOT NULL and PRIMARY KEY all affect it.
				if (scriptCols.hashCode() != databaseCols.hashCode())
				{
					alterTable(tableName, scriptCols, databaseCols);
				}
			}
			else
			{
				createTable(tableName, schemaOfScript.get(tableName));
			}
		}
	}

	private void alterTable(String tableName, TableColumns scriptCols, TableColumns databaseCols) throws SQLException
	{
		String backupName = tableName + "_backup"; 

		StringBuilder createSql = new StringBuilder();
		createSql.append("CREATE TABLE ");
		createSql.append(backupName);
		createSql.append(" (");

		StringBuilder insertSql = new StringBuilder();
		insertSql.append("INSERT INTO ");
		insertSql.append(backupName);
		insertSql.append(" SELECT ");

		// Example: script columns (id INTEGER, title TEXT, hits INTEGER) against stored (id,
		// title) give CREATE TABLE t_backup (id INTEGER,title TEXT,hits INTEGER) and INSERT INTO
		// t_backup SELECT id,title,0 FROM t.
		for (int i = 0; i < scriptCols.size(); i++)
		{
			TableColumn tableCol = scriptCols.get(i);
			createSql.append((i > 0 ? "," : "") + tableCol.toString()); 
			insertSql.append((i > 0 ? "," : ""));
			
			// contains() relies on TableColumn.equals, which matches by name only, so a column
			// whose type changed is still copied by name.
			if (databaseCols.contains(tableCol))
			{
				insertSql.append(tableCol.getColumnName());
			}
			else if (tableCol.getColumnName().equals("rowid"))
			{
				// A script column named rowid that the stored table lacks is filled from the old
				// table's id column.
				insertSql.append("id");
			}
			else if (tableCol.isStringType())
			{
				// TEXT and VARCHAR columns get an empty string as their default, and every other
				// type gets 0.
				insertSql.append("''");
			}
			else
			{
				insertSql.append(0);
			}
		}

		createSql.append(")");

		insertSql.append(" FROM ");
		insertSql.append(tableName);

		StringBuilder dropSql = new StringBuilder();
		dropSql.append("DROP TABLE ");
		dropSql.append(tableName);

		StringBuilder alterSql = new StringBuilder();
		alterSql.append("ALTER TABLE ");
		alterSql.append(backupName);
		alterSql.append(" RENAME TO ");
		alterSql.append(tableName);

		// The order matters: the copy reads the old table before it is dropped, and the rename
		// needs the old name to be free.
		db.execSQL(createSql.toString());
		db.execSQL(insertSql.toString());
		db.execSQL(dropSql.toString());
		db.execSQL(alterSql.toString());
	}

	private void createTable(String tableName, TableColumns tableCols) throws SQLException
	{
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(tableName);
		sql.append(" (");
		
		for (int i = 0; i < tableCols.size(); i++)
		{
			sql.append((i > 0 ? "," : "") + tableCols.get(i).toString());
		}
			
		sql.append(")");

		db.execSQL(sql.toString());
	}
	
	private TableSchema getDatabaseSchema() throws SQLException
	{
		TableSchema schema = new TableSchema();
		
		try (Statement stmt = db.createStatement())
		{
			try (ResultSet rs = stmt.executeQuery("SELECT name, sql FROM sqlite_master WHERE type='table'"))
			{
				while (rs.next())
				{
					String tableName = rs.getString("name");
					TableColumns tableCols = new TableColumns(rs.getString("sql"));
					
					// Tables whose stored SQL does not parse into columns are left out of the map.
					if (!tableCols.isEmpty())
					{
						schema.put(tableName, tableCols);
					}
				}
			}
		}
		
		return schema;
	}
	
	private TableSchema getSQLScriptSchema()
	{
		TableSchema schema = new TableSchema();
		String[] statements = script.split(";");
		
		for (String stmt : statements)
		{
			String sql = stmt.trim();
			
			// Only statements that start exactly with an uppercase "CREATE TABLE " are read, and
			// the table name is the trimmed text up to the first parenthesis.
			if (sql.startsWith("CREATE TABLE "))
			{
				int tableNameStart = "CREATE TABLE ".length();
				int openParen = sql.indexOf("(", tableNameStart);
				
				if (openParen != -1)
				{
					String tableName = sql.substring(tableNameStart, openParen).trim();
					TableColumns tableCols = new TableColumns(sql);
					
					if (!tableCols.isEmpty())
					{
						schema.put(tableName, tableCols);
					}
				}
			}
		}
		
		return schema;
	}
	
	private class TableSchema extends HashMap<String, TableColumns>
	{
		private static final long serialVersionUID = 0L; 
	}
	
	private class TableColumns extends ArrayList<TableColumn>
	{
		private static final long serialVersionUID = 0L;
		private String hashString;
		
		public TableColumns(String sql)
		{
			hashString = "";
			
			int openParen = sql.indexOf("(");
			int closeParen = sql.lastIndexOf(")");
			
			// The column text is whatever lies between the first "(" and the last ")", split on
			// commas; if there is no such pair, the list stays empty.
			if (!(openParen == -1 || closeParen == -1 || openParen >= closeParen))
			{
				for (String field : sql.substring(openParen + 1, closeParen).split(","))
				{
					try
					{
						TableColumn tableCol = new TableColumn(field.trim());
						add(tableCol);
						hashString += tableCol.toString();
					}
					catch (IllegalArgumentException e)
					{
						// A single column that cannot be parsed empties the whole list, so callers
						// treat that table as unreadable.
						clear();
						break;
					}
				}
			}
		}

		@Override
		public int hashCode()
		{
			return hashString.hashCode();
		}
	}
	
	private class TableColumn
	{
		private String colName;
		private String colType;
		private boolean notNull;
		private boolean isPrimary;
		
		/**
		 * Example: "Name varchar(20) NOT NULL PRIMARY KEY" gives name "name", type "VARCHAR(20)",
		 * and notNull and isPrimary both true. PRIMARY KEY is stripped first, so NOT NULL must
		 * come before it. What remains must be exactly two space-separated words, or the
		 * constructor throws.
		 */
		public TableColumn(String field) throws IllegalArgumentException
		{
			if (field.toUpperCase().endsWith(" PRIMARY KEY"))
			{
				isPrimary = true;
				field = field.substring(0, field.length() - " PRIMARY KEY".length());
			}
			else
			{
				isPrimary = false;
			}
			
			if (field.toUpperCase().endsWith(" NOT NULL"))
			{
				notNull = true;
				field = field.substring(0, field.length() - " NOT NULL".length());
			}
			else
			{
				notNull = false;
			}
			
			String[] decl = field.split(" ");
			
			if (decl.length == 2)
			{
				colName = decl[0].toLowerCase();
				colType = decl[1].toUpperCase();
			}
			else
			{
				throw new IllegalArgumentException("Expected to find name and type.");
			}
		}
		
		public String getColumnName()
		{
			return colName;
		}
		
		public boolean isStringType()
		{
			return (colType.equals("TEXT") || colType.startsWith("VARCHAR"));
		}
		
		// TODO: Override hashCode() so it is consistent with equals() implementation below.
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null)
			{
				return false;
			}
			
			if (!(obj instanceof TableColumn))
			{
				return false;
			}
			
			TableColumn otherCol = (TableColumn) obj;
			return getColumnName().equals(otherCol.getColumnName());
		}
		
		@Override
		public String toString()
		{
			String decl = colName + " " + colType;
			
			if (notNull)
			{
				decl += " NOT NULL";
			}
			
			if (isPrimary)
			{
				decl += " PRIMARY KEY";
			}
			
			return decl;
		}
	}
}
