// Stand-in for the maker's in-house Gson factory (not published): a plain Gson instance.
package shared.common.android.util.gson;

import com.google.gson.Gson;

public final class GsonFactory {
    private GsonFactory() {
    }

    public static Gson create() {
        return new Gson();
    }
}
