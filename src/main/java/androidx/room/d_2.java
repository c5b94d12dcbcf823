/*
 * Holds a database, a query, a program and a kind number, and on run passes all three objects to
 * one of two static methods of QueryInterceptorDatabase, chosen by the kind.
 */
package androidx.room;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * 按 d 分派到 QueryInterceptorDatabase 查询相关静态方法的 Runnable。
 */
public final class d_2 implements Runnable {
    public final int d;
    public final QueryInterceptorDatabase e;
    public final SupportSQLiteQuery f;
    public final QueryInterceptorProgram g;

    public d_2(QueryInterceptorDatabase database, SupportSQLiteQuery query, QueryInterceptorProgram program, int kind) {
        this.d = kind;
        this.e = database;
        this.f = query;
        this.g = program;
    }

    @Override  
    public final void run() {
        // Only kind 0 calls C; every other value, such as 1 or a negative number, goes to a.
        switch(this.d) {
            case 0: {
                QueryInterceptorDatabase.C(this.e, this.f, this.g);
                return;
            }
            default: {
                QueryInterceptorDatabase.a(this.e, this.f, this.g);
            }
        }
    }
}
