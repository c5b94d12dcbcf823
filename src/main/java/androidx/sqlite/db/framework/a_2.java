/*
 * Supplies cursors to the platform SQLite API by handing each newCursor call to a static
 * FrameworkSQLiteDatabase method, together with the stored target object and the four platform
 * arguments. The kind fixed at construction picks both the method and the type the target is cast
 * to.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import query.QueryRequest;

/**
 * sqlite 框架的 Cursor 工厂实现，按 a 把创建 Cursor 的工作交给 FrameworkSQLiteDatabase 对应的静态方法。
 */
public final class a_2 implements SQLiteDatabase.CursorFactory {
    public final int a;
    public final Object b;

    public a_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override  // android.database.sqlite.SQLiteDatabase$CursorFactory
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String arg, SQLiteQuery query) {
        // The target must match the kind: kind 0 expects a SupportSQLiteQuery and any other kind a
        // QueryRequest, otherwise the cast throws ClassCastException.
        switch(this.a) {
            case 0: {
                return FrameworkSQLiteDatabase.a(((SupportSQLiteQuery)this.b), database, driver, arg, query);
            }
            default: {
                return FrameworkSQLiteDatabase.c(((QueryRequest)this.b), database, driver, arg, query);
            }
        }
    }
}
