/*
 * Maps Date and nullable String values onto SQLite statement parameters and reads dates back from
 * a Cursor. A date is stored as its epoch milliseconds in an integer column, and a null value
 * becomes SQL NULL. getDate reverses bindDate, so a null Date that is written and then read comes
 * back as null.
 */
package com.fennelin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public abstract class DBTools
{
    public DBTools()
    {
    }

    public static void bindDate(SQLiteStatement statement, int index, Date date)
    {
        if(date != null)
            statement.bindLong(index, date.getTime());
        else
            statement.bindNull(index);
    }

    public static void bindLong(SQLiteStatement statement, int index, long v)
    {
        statement.bindLong(index, v);
    }

    public static void bindString(SQLiteStatement statement, int index, String v)
    {
        if(v != null)
            statement.bindString(index, v);
        else
            statement.bindNull(index);
    }

    public static Date getDate(Cursor cursor, int columnIndex)
    {
        Date date = null;
        // Checking isNull first keeps a NULL column from being read by getLong as 0, which would
        // become a Date at epoch zero.
        if(!cursor.isNull(columnIndex))
            date = new Date(cursor.getLong(columnIndex));
        return date;
    }
}
