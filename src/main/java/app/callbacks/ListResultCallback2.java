/*
 * Receives whether a load succeeded, along with the resulting item list.
 */
package app.callbacks;

import java.util.List;

public interface ListResultCallback2 {
    void onResult(boolean success, List items);
}
