/*
 * Defines a database table as a list of columns and runs SQL against a caller-supplied
 * SQLiteDatabase. Builder calls (setTableName, addColumn, buildColumns) describe the table first.
 * createTableSql then turns the definitions into DDL, and the synchronized helpers query, insert,
 * update and delete rows by a single column match. The table name and column definitions are
 * shared state that every operation reads, so they must be set before any database call.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class SqlTable {
    /**
     * Column definitions in insertion order; both the DDL column order and the query projection
     * follow this order.
     */
    private final ArrayList<Column> columnDefs = new ArrayList<>();
    private String tableName;
    /**
     * Projection for query, filled only by buildColumns; while still null, SQLiteDatabase.query
     * returns all columns.
     */
    @Nullable
    private String[] columns;

    public SqlTable() {
    }

    /**
     * Returns rows where queryColumn equals queryValue; the value is bound through "?" so it is
     * not spliced into the SQL, but the column name is.
     */
    public synchronized Cursor query(SQLiteDatabase db, String queryColumn, String queryValue) {
            Cursor query = db.query(this.tableName, this.columns, queryColumn + "=?", new String[]{queryValue}, (String)null, (String)null, (String)null);
            return query;

    }

    /**
     * Copies the current column names into the projection array; call it after the last addColumn,
     * since later additions are not reflected until it runs again.
     */
    public SqlTable buildColumns() {
        this.columns = new String[this.columnDefs.size()];
        int index = 0;

        for (Column def : this.columnDefs) {
            this.columns[index] = def.name;
            ++index;
        }

        return this;
    }

    public SqlTable setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * canNull is stored as Column.nullable, so passing false adds NOT NULL to the generated
     * column.
     */
    public SqlTable addColumn(String col, ColumnType type, boolean primaryKey, boolean canNull) {
        this.columnDefs.add(new SqlTable.Column(col, type, primaryKey, canNull));
        return this;
    }

    /**
     * A null where clause deletes every row but keeps the table.
     */
    public synchronized void clear(SQLiteDatabase db) {
        db.delete(this.tableName, (String)null, (String[])null);
    }

    public synchronized void insert(SQLiteDatabase db, ContentValues values) {
        db.insert(this.tableName, (String)null, values);
    }

    public synchronized void update(SQLiteDatabase db, String updateColumn, String updateValue, ContentValues values) {
        db.update(this.tableName, values, updateColumn + "=?", new String[]{updateValue});
    }

    /**
     * Example: table "t" with id INTEGER (primary key, canNull false) and url TEXT (canNull true)
     * yields "CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url
     * TEXT);".
     */
    public String createTableSql() {
        StringBuilder tableBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + this.tableName + " (");

        for(int i = 0; i < this.columnDefs.size(); ++i) {
            SqlTable.Column def = this.columnDefs.get(i);
            tableBuilder.append(def.name);
            tableBuilder.append(" ");
            // The enum constant name is written verbatim as the SQLite type keyword.
            tableBuilder.append(def.type.name());
            if (def.primaryKey) {
                tableBuilder.append(" PRIMARY KEY AUTOINCREMENT");
            }

            if (!def.nullable) {
                tableBuilder.append(" NOT NULL");
            }

            // A comma is added between definitions only, so no trailing comma precedes the closing
            // parenthesis.
            if (i < this.columnDefs.size() - 1) {
                tableBuilder.append(",");
            }
        }

        tableBuilder.append(");");
        return tableBuilder.toString();
    }

    /**
     * Unlike createTableSql this has no IF EXISTS, so SQLite raises an error when the table is
     * absent.
     */
    public synchronized void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE " + this.tableName);
    }

    public synchronized void deleteWhere(SQLiteDatabase db,String column, String value){
        db.delete(this.tableName,column+"=?",new String[]{value});
    }

    public class Column {
        String name;
        ColumnType type;
        boolean primaryKey;
        boolean nullable;

        Column(String name, ColumnType type, boolean primaryKey, boolean nullable) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }

    /**
     * Each constant's name() is used directly as a SQLite storage type in createTableSql.
     */
    public static enum ColumnType {
        INTEGER,
        REAL,
        TEXT
    }
}
