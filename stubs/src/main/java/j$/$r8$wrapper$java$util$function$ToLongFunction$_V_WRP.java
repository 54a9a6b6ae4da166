// Stand-in for the desugaring library's wrapper (not served under this name): turns a
// java.util.function.ToLongFunction into the j$ one.
package j$;

public final class $r8$wrapper$java$util$function$ToLongFunction$_V_WRP {

    public static j$.util.function.ToLongFunction convert(java.util.function.ToLongFunction function) {
        return(function == null ? null : function::applyAsLong);
    }
}
