// Stand-in for the maker's in-house Gson factory (not published): a plain Gson instance whose dates
// keep their milliseconds (the app compares instants it stored through it, as the completed-orders
// cache does with its fetched days).
package shared.common.android.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalnolin.android.merchant.curbside.util.DateUtils2;

import java.io.IOException;
import java.util.Date;

public final class GsonFactory {
    private GsonFactory() {
    }

    public static Gson create() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                if (value == null) out.nullValue();
                else out.value(value.getTime());
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return token == JsonToken.NUMBER ? new Date(in.nextLong()) : DateUtils2.INSTANCE.parseIsoTimestamp(in.nextString());
            }
        }).create();
    }
}
