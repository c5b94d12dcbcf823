package positioning;

/** Stand-in (stubs/java) for the callback type of AppUtils' abstract onPosition member; nothing calls it. */
public interface PositionCallback {
}
