package jp.selmelor.provider;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for implementing a phased data provider. The most recently constructed instance
 * is the one the static methods delegate to.
 */
public abstract class DataProviderBase {
    /**
     * This is shared by all static methods. Each newly constructed provider replaces the previous
     * one.
     */
    public static DataProviderBase instance;

    public DataProviderBase() {
        // It is assigned in the base constructor, before any subclass constructor body has run.
        instance = this;
    }

    /**
     * Creates and initializes a sparse array structure to hold slots for data classes.
     * <p>
     *     Returned sparse array will have as many empty slots as the {@link #getSlotCount() slot count}.
     *     When an instance exists, it fills the slots.
     * </p>
     *
     * @return An instance of {@link SparseArray} containing the data class slots.
     */
    public static SparseArray<List<Class<?>>> createClassSlots() {
        SparseArray<List<Class<?>>> slots = new SparseArray<>(); // (key = slot, value = data class(es))
        // Keys start at 1. Slot 0 never exists, so get(0) returns null.
        for (int i = 1; i <= getSlotCount(); i++)
            slots.put(i, new ArrayList<Class<?>>());
        // Without an instance, the result is a single empty slot.
        if (instance == null)
            return slots;
        instance.fillClassSlots(slots);
        return slots;
    }

    /**
     * Creates and initializes a sparse array structure to hold slots for data objects.
     * <p>
     *     Returned sparse array will have as many empty slots as the {@link #getSlotCount() slot count}.
     *     When an instance exists, it fills the slots.
     * </p>
     *
     * @return An instance of {@link SparseArray} containing the data object slots.
     */
    public static SparseArray<List<Object>> createObjectSlots() {
        SparseArray<List<Object>> slots = new SparseArray<>(); // (key = slot, value = data object(s))
        // The slots match createClassSlots, so class and object lists line up by key.
        for (int i = 1; i <= getSlotCount(); i++)
            slots.put(i, new ArrayList<>());
        if (instance == null)
            return slots;
        instance.fillObjectSlots(slots);
        return slots;
    }

    /**
     * Performs the first phase actions of the extended class of {@link DataProviderBase}.
     */
    public static void runFirstPhase() {
        // Each phase does nothing when no provider has been constructed.
        if (instance == null)
            return;
        instance.onFirstPhase();
    }

    /**
     * Performs the second phase actions of the extended class of {@link DataProviderBase}.
     */
    public static void runSecondPhase() {
        if (instance == null)
            return;
        instance.onSecondPhase();
    }

    /**
     * Performs the third phase actions of the extended class of {@link DataProviderBase}.
     */
    public static void runThirdPhase() {
        if (instance == null)
            return;
        instance.onThirdPhase();
    }

    /**
     * Retrieves the number of slots for creating sparse arrays.
     *
     * @return Current slot count.
     */
    public static int getSlotCount() {
        // The count is 1 without an instance and 2 with one. Slot 2 is created empty and is left
        // for subclass extras.
        return instance == null ? 1 : 2;
    }

    /**
     * Fills the supplied array with the {@link Class} of the data to be stored in an arbitrary slot
     * of the array.
     *
     * @param slots An instance of {@link SparseArray} containing the data class slots.
     */
    protected abstract void fillClassSlots(SparseArray<List<Class<?>>> slots);

    /**
     * Fills the supplied array with the data object to be stored in an arbitrary slot of the array.
     *
     * @param slots An instance of {@link SparseArray} containing the data object slots.
     */
    protected abstract void fillObjectSlots(SparseArray<List<Object>> slots);

    /**
     * Performs the first phase actions.
     */
    protected abstract void onFirstPhase();

    /**
     * Performs the second phase actions.
     */
    protected abstract void onSecondPhase();

    /**
     * Performs the third phase actions.
     */
    protected abstract void onThirdPhase();
}
