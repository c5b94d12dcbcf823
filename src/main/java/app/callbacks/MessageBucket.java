/*
 * Mutable holder that pairs a text value, which starts empty, with an untyped list.
 */
package app.callbacks;

import java.util.ArrayList;

public final class MessageBucket {
    public String text = "";
    public final ArrayList list = new ArrayList();
}
