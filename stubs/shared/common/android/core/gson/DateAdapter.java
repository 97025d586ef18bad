// Stand-in for the maker's in-house Gson Date adapter (not published): ISO-8601 UTC timestamps.
package shared.common.android.core.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalnolin.android.merchant.curbside.util.DateUtils2;

import java.io.IOException;
import java.util.Date;

public class DateAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(DateUtils2.INSTANCE.formatIsoTimestamp(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return DateUtils2.INSTANCE.parseIsoTimestamp(in.nextString());
    }
}
