/*
 * Binds a QueryInterceptorStatement to a kind number so that run calls one of five static methods
 * of QueryInterceptorStatement with that statement.
 */
package androidx.room;

/**
 * 按 d 分派到 QueryInterceptorStatement 对应静态方法的 Runnable。
 */
public final class g_2 implements Runnable {
    public final int d;
    public final QueryInterceptorStatement e;

    public g_2(QueryInterceptorStatement statement, int kind) {
        this.d = kind;
        this.e = statement;
    }

    @Override  
    public final void run() {
        // Kinds 0 to 3 map to i, c, w and x in that order; every other kind, such as 4 or -1,
        // reaches the default and calls a.
        switch(this.d) {
            case 0: {
                QueryInterceptorStatement.i(this.e);
                return;
            }
            case 1: {
                QueryInterceptorStatement.c(this.e);
                return;
            }
            case 2: {
                QueryInterceptorStatement.w(this.e);
                return;
            }
            case 3: {
                QueryInterceptorStatement.x(this.e);
                return;
            }
            default: {
                QueryInterceptorStatement.a(this.e);
            }
        }
    }
}
