/*
 * Wraps a QueryInterceptorDatabase and a kind number so that a later run call invokes one chosen
 * static method of QueryInterceptorDatabase on that database; the object only stores both values
 * and switches on the kind when run.
 */
package androidx.room;

/**
 * 按 d 分派到 QueryInterceptorDatabase 对应静态方法的 Runnable。
 */
public final class c_2 implements Runnable {
    public final int d;
    public final QueryInterceptorDatabase e;

    public c_2(QueryInterceptorDatabase database, int kind) {
        this.d = kind;
        this.e = database;
    }

    @Override  
    public final void run() {
        // Kinds 0 to 4 each pick their own method, and any other value reaches the default, so
        // kind 5 and kind -1 both call c.
        switch(this.d) {
            case 0: {
                QueryInterceptorDatabase.E(this.e);
                return;
            }
            case 1: {
                QueryInterceptorDatabase.A(this.e);
                return;
            }
            case 2: {
                QueryInterceptorDatabase.y(this.e);
                return;
            }
            case 3: {
                QueryInterceptorDatabase.i(this.e);
                return;
            }
            case 4: {
                QueryInterceptorDatabase.z(this.e);
                return;
            }
            default: {
                QueryInterceptorDatabase.c(this.e);
            }
        }
    }
}
