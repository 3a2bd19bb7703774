/*
 * Exposes Kotlin collection helpers as static methods, each forwarding its arguments unchanged to
 * a same-named method in one of the CollectionsKt__ or CollectionsKt___ classes and returning its
 * result. Because the class extends CollectionsKt___CollectionsKt, that class's public statics are
 * also reachable through this name. The private constructor keeps it from being instantiated.
 * Nothing here holds state, so the methods need no particular call order.
 */
package kotlin.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    private CollectionsKt() {}

    /**
     * Returns true when at least one element was added, that is, when the collection changed.
     */
    public static <T> boolean addAll(@NotNull Collection<? super T> collection, @NotNull Iterable<? extends T> iterable) {
        return CollectionsKt__MutableCollectionsKt.addAll(collection, iterable);
    }

    public static <T> boolean addAll(@NotNull Collection<? super T> collection, @NotNull Sequence<? extends T> sequence) {
        return CollectionsKt__MutableCollectionsKt.addAll(collection, sequence);
    }

    public static <T> boolean addAll(@NotNull Collection<? super T> collection, @NotNull T[] elements) {
        return CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    @NotNull
    public static <T> ArrayList<T> arrayListOf(@NotNull T... elements) {
        return CollectionsKt__CollectionsKt.arrayListOf(elements);
    }

    @NotNull
    public static <T> Sequence<T> asSequence(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.asSequence(iterable);
    }

    /**
     * Yields the size when the iterable is a Collection, and defaultSize otherwise, which lets
     * callers presize result lists.
     */
    @PublishedApi
    public static <T> int collectionSizeOrDefault(@NotNull Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    @NotNull
    public static <T> Collection<T> convertToSetForSetOperation(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt__IterablesKt.convertToSetForSetOperation(iterable);
    }

    /**
     * Throws IllegalArgumentException for a negative count; dropping more elements than the list
     * holds gives an empty list.
     */
    @NotNull
    public static <T> List<T> drop(@NotNull Iterable<? extends T> iterable, int i) {
        return CollectionsKt___CollectionsKt.drop(iterable, i);
    }

    @NotNull
    public static <T> List<T> emptyList() {
        return CollectionsKt__CollectionsKt.emptyList();
    }

    /**
     * Throws NoSuchElementException on an empty list, and last does the same, while lastOrNull
     * returns null instead.
     */
    public static <T> T first(@NotNull List<? extends T> list) {
        return CollectionsKt___CollectionsKt.first(list);
    }

    /**
     * For a size of 3 this gives the range 0..2; for an empty collection the range is empty.
     */
    @NotNull
    public static IntRange getIndices(@NotNull Collection<?> collection) {
        return CollectionsKt__CollectionsKt.getIndices(collection);
    }

    /**
     * Equals size - 1, so it is -1 for an empty list.
     */
    public static <T> int getLastIndex(@NotNull List<? extends T> list) {
        return CollectionsKt__CollectionsKt.getLastIndex(list);
    }

    @NotNull
    public static <T> Iterator<T> iterator(@NotNull Enumeration<T> enumeration) {
        return CollectionsKt__IteratorsJVMKt.iterator(enumeration);
    }

    /**
     * Each set bit in mask makes the callee use the default for the matching optional parameter
     * instead of the passed value.
     */
    public static Appendable joinTo$default(Iterable iterable, Appendable appendable, CharSequence separator,
            CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform,
            int mask, Object marker) {
        return CollectionsKt___CollectionsKt.joinTo$default(iterable, appendable, separator, prefix, postfix, limit,
                truncated, transform, mask, marker);
    }

    public static String joinToString$default(Iterable iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return CollectionsKt___CollectionsKt.joinToString$default(iterable, separator, prefix, postfix, limit,
                truncated, transform, mask, marker);
    }

    public static <T> T last(@NotNull List<? extends T> list) {
        return CollectionsKt___CollectionsKt.last(list);
    }

    @Nullable
    public static <T> T lastOrNull(@NotNull List<? extends T> list) {
        return CollectionsKt___CollectionsKt.lastOrNull(list);
    }

    /**
     * Returns a one-element list that cannot be modified.
     */
    @NotNull
    public static <T> List<T> listOf(T element) {
        return CollectionsKt__CollectionsJVMKt.listOf(element);
    }

    @NotNull
    public static <T> List<T> listOf(@NotNull T... elements) {
        return CollectionsKt__CollectionsKt.listOf(elements);
    }

    /**
     * Returns null for an empty iterable rather than throwing.
     */
    @Nullable
    public static <T extends Comparable<? super T>> T min(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.min(iterable);
    }

    @NotNull
    public static <T> List<T> mutableListOf(@NotNull T... elements) {
        return CollectionsKt__CollectionsKt.mutableListOf(elements);
    }

    /**
     * Turns an empty list into emptyList() and a one-element list into listOf(element); longer
     * lists come back as they are.
     */
    @NotNull
    public static <T> List<T> optimizeReadOnlyList(@NotNull List<? extends T> list) {
        return CollectionsKt__CollectionsKt.optimizeReadOnlyList(list);
    }

    /**
     * Removes in place every element that fails the predicate, and returns true if anything was
     * removed.
     */
    public static <T> boolean retainAll(@NotNull Iterable<? extends T> iterable,
            @NotNull Function1<? super T, Boolean> predicate) {
        return CollectionsKt__MutableCollectionsKt.retainAll(iterable, predicate);
    }

    public static <T> void reverse(@NotNull List<T> list) {
        CollectionsKt___CollectionsJvmKt.reverse(list);
    }

    /**
     * Throws when the iterable is empty or holds more than one element.
     */
    public static <T> T single(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.single(iterable);
    }

    /**
     * sort and sortWith reorder the list in place, while sortedWith leaves its input unchanged and
     * returns a new list.
     */
    public static <T extends Comparable<? super T>> void sort(@NotNull List<T> list) {
        CollectionsKt__MutableCollectionsJVMKt.sort(list);
    }

    public static <T> void sortWith(@NotNull List<T> list, @NotNull Comparator<? super T> comparator) {
        CollectionsKt__MutableCollectionsJVMKt.sortWith(list, comparator);
    }

    @NotNull
    public static <T> List<T> sortedWith(@NotNull Iterable<? extends T> iterable,
            @NotNull Comparator<? super T> comparator) {
        return CollectionsKt___CollectionsKt.sortedWith(iterable, comparator);
    }

    /**
     * Both overflow helpers throw ArithmeticException; counting and indexing helpers call them
     * when an Int counter would pass Int.MAX_VALUE.
     */
    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static void throwCountOverflow() {
        CollectionsKt__CollectionsKt.throwCountOverflow();
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static void throwIndexOverflow() {
        CollectionsKt__CollectionsKt.throwIndexOverflow();
    }

    @NotNull
    public static <T> List<T> toList(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toList(iterable);
    }

    /**
     * Returns a new mutable list, so changes to it do not reach the source collection.
     */
    @NotNull
    public static <T> List<T> toMutableList(@NotNull Collection<? extends T> collection) {
        return CollectionsKt___CollectionsKt.toMutableList(collection);
    }
}
