/*
 * Stores a database, a string and a kind number, and on run hands the database and string to one
 * of two static methods of QueryInterceptorDatabase.
 */
package androidx.room;

/**
 * 按 d 分派到 QueryInterceptorDatabase 字符串相关静态方法的 Runnable。
 */
public final class f_2 implements Runnable {
    public final int d;
    public final QueryInterceptorDatabase e;
    public final String f;

    public f_2(QueryInterceptorDatabase database, String s, int kind) {
        this.d = kind;
        this.e = database;
        this.f = s;
    }

    @Override  
    public final void run() {
        // Kind 0 calls D; any other kind calls B with the same stored string.
        switch(this.d) {
            case 0: {
                String s = this.f;
                QueryInterceptorDatabase.D(this.e, s);
                return;
            }
            default: {
                String s1 = this.f;
                QueryInterceptorDatabase.B(this.e, s1);
            }
        }
    }
}
