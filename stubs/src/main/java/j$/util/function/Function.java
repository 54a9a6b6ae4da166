// Stand-in for the desugaring library's j$.util.function.Function (not served under this name):
// the plain java.util.function interface.
package j$.util.function;

public interface Function<T, R> {
    R apply(T t);
}
