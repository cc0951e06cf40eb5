/*
 * Checks JsonUtil's typed getters, which return the default when the object is null, the key is
 * absent or the value has another JSON type.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void missingOrWrongTypedValuesGiveTheDefault() {
        JsonObject o = JsonObject.readFrom("{\"s\":\"x\",\"n\":3,\"f\":1.5,\"big\":3000000000,\"a\":[1],\"o\":{}}");
        JsonArray defArray = new JsonArray();

        assertEquals("x", JsonUtil.getString(o, "s", "d"));
        assertEquals("d", JsonUtil.getString(o, "n", "d"));
        assertEquals("d", JsonUtil.getString(null, "s", "d"));
        assertEquals(3, JsonUtil.getInt(o, "n", -1));
        assertEquals(-1, JsonUtil.getInt(o, "s", -1));
        // 1.5 is not whole and 3000000000 is above Integer.MAX_VALUE, 2147483647, so both give the
        // default rather than a cut-off value.
        assertEquals(-1, JsonUtil.getInt(o, "f", -1));
        assertEquals(-1, JsonUtil.getInt(o, "big", -1));
        assertEquals(-1, JsonUtil.getInt(o, "missing", -1));
        assertEquals(1, JsonUtil.getJsonArray(o, "a", defArray).size());
        // The default array comes back as the same instance.
        assertSame(defArray, JsonUtil.getJsonArray(o, "o", defArray));
        assertEquals(0, JsonUtil.getJsonObject(o, "o", null).size());
        assertNull(JsonUtil.getJsonObject(o, "a", null));
        // A JSON null is not an object and gives the default.
        assertNull(JsonUtil.toJsonObject(JsonValue.NULL, null));
    }
}
