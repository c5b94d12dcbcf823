/*
 * Keeps a RoomTrackingLiveData and a kind, and run calls a when the kind is 0 and b for any other
 * value, such as 1.
 */
package androidx.room;

/**
 * 按 d 分派到 RoomTrackingLiveData 对应静态方法的 Runnable。
 */
public final class h_2 implements Runnable {
    public final int d;
    public final RoomTrackingLiveData e;

    public h_2(RoomTrackingLiveData liveData, int kind) {
        this.d = kind;
        this.e = liveData;
    }

    @Override  
    public final void run() {
        if(this.d == 0) {
            RoomTrackingLiveData.a(this.e);
            return;
        }
        RoomTrackingLiveData.b(this.e);
    }
}
