/*
 * Mutable key, value, time and flag holder; strings start empty, not null.
 */
package app.callbacks;

public final class Record {
   public String key = "";

   public String value = "";

   public long time = 0L;

   public boolean flag = false;
}
