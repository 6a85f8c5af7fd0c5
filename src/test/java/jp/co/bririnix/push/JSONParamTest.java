/*
 * Checks JSONParam's typed readers on one fixed object holding numbers as strings, a hex string,
 * an object array and a nested object. It also checks the fallbacks for absent keys, bad indexes
 * and unparsable text.
 */
package jp.co.bririnix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONParamTest {
    private final JSONParam json = new JSONParam(
            "{\"name\":\"navy\",\"count\":\"42\",\"mask\":\"0x1F\",\"items\":[{\"id\":\"a\"},{\"id\":\"b\"}],\"inner\":{\"k\":\"v\"}}");

    @Test
    public void readsStringsNumbersArraysAndNestedObjects() {
        assertEquals("navy", json.getResponseData("name"));
        assertEquals(42, json.getResponseInteger("count"));
        // "0x1F" parsed as hex: 1×16 + 15 = 31.
        assertEquals(31, json.getResponseHexInteger("mask"));
        assertEquals("b", json.getResponseData("items", 1, "id"));
        assertEquals(2, json.getResponseArrayLength("items"));
        assertEquals("v", new JSONParam(json.getJSONObject("inner")).getResponseData("k"));
    }

    @Test
    public void missingKeysAndTextThatIsNotJson() {
        assertNull(json.getResponseData("absent"));
        // A non-numeric value gives 0 instead of throwing.
        assertEquals(0, json.getResponseInteger("name"));
        assertEquals(-1, json.getResponseArrayLength("absent"));
        assertNull(json.getResponseData("items", 5, "id"));
        assertNull(json.getJSONObject("absent"));

        JSONParam broken = new JSONParam();
        // setParam reports a parse failure with false; reads then give -1 or null.
        assertFalse(broken.setParam("not json"));
        assertEquals(-1, broken.getResponseArrayLength("items"));
        assertNull(broken.getResponseData("name"));
    }
}
