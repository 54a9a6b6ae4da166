// Stand-in for the desugaring library's j$.util.function.ToLongFunction (not served under this name):
// the plain java.util.function interface.
package j$.util.function;

public interface ToLongFunction<T> {
    long applyAsLong(T t);
}
