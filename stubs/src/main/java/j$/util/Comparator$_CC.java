// Stand-in for the desugaring library's j$.util.Comparator$_CC (not served under this name): the
// default methods of java.util.Comparator, taking the j$ function types.
package j$.util;

import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class Comparator$_CC {

    public static <T> Comparator<T> $default$reversed(Comparator<T> comparator) {
        return(java.util.Collections.reverseOrder(comparator));
    }

    public static <T> Comparator<T> $default$thenComparing(Comparator<T> comparator, Comparator<? super T> other) {
        return((a, b) -> {
            int res = comparator.compare(a, b);
            return(res != 0 ? res : other.compare(a, b));
        });
    }

    public static <T, U> Comparator<T> $default$thenComparing(Comparator<T> comparator, Function<? super T, ? extends U> key, Comparator<? super U> keyComparator) {
        return($default$thenComparing(comparator, (T a, T b) -> keyComparator.compare(key.apply(a), key.apply(b))));
    }

    @SuppressWarnings("unchecked")
    public static <T, U extends Comparable<? super U>> Comparator<T> $default$thenComparing(Comparator<T> comparator, Function<? super T, ? extends U> key) {
        return($default$thenComparing(comparator, (T a, T b) -> ((U) key.apply(a)).compareTo(key.apply(b))));
    }

    public static <T> Comparator<T> $default$thenComparingDouble(Comparator<T> comparator, ToDoubleFunction<? super T> key) {
        return($default$thenComparing(comparator, (T a, T b) -> Double.compare(key.applyAsDouble(a), key.applyAsDouble(b))));
    }

    public static <T> Comparator<T> $default$thenComparingInt(Comparator<T> comparator, ToIntFunction<? super T> key) {
        return($default$thenComparing(comparator, (T a, T b) -> Integer.compare(key.applyAsInt(a), key.applyAsInt(b))));
    }

    public static <T> Comparator<T> $default$thenComparingLong(Comparator<T> comparator, ToLongFunction<? super T> key) {
        return($default$thenComparing(comparator, (T a, T b) -> Long.compare(key.applyAsLong(a), key.applyAsLong(b))));
    }
}
