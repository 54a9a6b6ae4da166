// Stand-in for the desugaring library's wrapper (not served under this name): turns a
// java.util.function.ToIntFunction into the j$ one.
package j$;

public final class $r8$wrapper$java$util$function$ToIntFunction$_V_WRP {

    public static j$.util.function.ToIntFunction convert(java.util.function.ToIntFunction function) {
        return(function == null ? null : function::applyAsInt);
    }
}
