/*
 * Base for linked segments of slots whose removal is tracked in one atomic int. Bits from 16 up
 * count the holders pointing at the segment, and the lower bits count cleaned slots. Cleaning
 * slots and dropping pointers both move the word toward the removed state, and
 * tryIncrementPointers refuses to pin a segment once it is there.
 */
package app.coroutines;

import channels.ChannelConstants;
import contexts.ExecutionContext;
import jobs.Unfinished;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class ConcurrentSegment extends LinkedNode implements Unfinished {
    /**
     * Every change to cleanedAndPointers goes through this updater, so concurrent changes are
     * atomic without locking.
     */
    public static final AtomicIntegerFieldUpdater POINTERS_UPDATER = AtomicIntegerFieldUpdater.newUpdater(ConcurrentSegment.class, "cleanedAndPointers");
    public final long id;

    // Upper bits (from bit 16) count pointers, lower bits count cleaned slots.
    private volatile int cleanedAndPointers;

    public ConcurrentSegment(long id, ConcurrentSegment previous, int pointers) {
        super(previous);
        this.id = id;
        // Starting pointers go into the upper half; 2 pointers give 131072 with zero cleaned
        // slots.
        this.cleanedAndPointers = pointers << 16;
    }

    public abstract int maxSlots();

    public abstract void onCancellation(int index, ExecutionContext context);

    @Override
    public final boolean isRemoved() {
        return POINTERS_UPDATER.get(this) == maxSlots() && getNext() != null;
    }

    public final void onSlotCleaned() {
        // Adds one cleaned slot; when the word reaches ChannelConstants.segmentSize the segment
        // unlinks itself.
        if (POINTERS_UPDATER.incrementAndGet(this) == ChannelConstants.segmentSize) {
            remove();
        }
    }

    /**
     * Adds one pointer (65536 = 1 << 16) in a compare-and-set loop that retries whenever another
     * thread changed the word, and gives up with false if the segment counts as removed.
     */
    public final boolean tryIncrementPointers() {
        AtomicIntegerFieldUpdater updater;
        int current;
        do {
            updater = POINTERS_UPDATER;
            current = updater.get(this);
            if (current == maxSlots() && getNext() != null) {
                return false;
            }
        } while (!updater.compareAndSet(this, current, current + 65536));
        return true;
    }

    /**
     * Returns true when dropping this pointer leaves the word at maxSlots() with a successor
     * present, the same test isRemoved uses.
     */
    public final boolean decrementPointers() {
        return POINTERS_UPDATER.addAndGet(this, -65536) == maxSlots() && getNext() != null;
    }
}
