/*
 * Checks SerializingTypeAdapter's three factories, using a serializer that writes a list's size
 * and a deserializer that reverses a string. A class factory also serves subclasses and leaves any
 * direction it lacks to Gson's defaults. An exact factory matches only the raw type it was given,
 * while a hierarchy factory also matches parameterised forms and subtypes. JSON null reads as
 * null, and an argument that is neither kind of adapter is rejected.
 */
package serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerializingTypeAdapterTest {
    private final JsonSerializer<List<?>> size = (list, type, context) -> new JsonPrimitive(list.size());
    private final JsonDeserializer<StringBuilder> reversed =
            (json, type, context) -> new StringBuilder(json.getAsString()).reverse();

    @Test
    public void classFactoryServesSubclassesAndLeavesTheMissingSideToGson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(SerializingTypeAdapter.classTypeFactory(List.class, size)).create();
        assertEquals("2", gson.toJson(new ArrayList<>(List.of("a", "b")), ArrayList.class));
        // A null value is written as JSON null without calling the serializer.
        assertEquals("null", gson.toJson(null, List.class));
        // No deserializer was given, so Gson reads the array in its usual way.
        assertEquals(List.of("a"), gson.fromJson("[\"a\"]", new TypeToken<List<String>>() {}.getType()));
    }

    @Test
    public void exactFactoryServesOnlyItsTypeWhileHierarchyFactoryServesItsParameterisedFormsAndSubtypes() {
        TypeToken<List<String>> listOfStrings = new TypeToken<List<String>>() {};
        Gson exact = new GsonBuilder()
                .registerTypeAdapterFactory(SerializingTypeAdapter.exactTypeFactory(TypeToken.get(List.class), size)).create();
        Gson hierarchy = new GsonBuilder()
                .registerTypeAdapterFactory(SerializingTypeAdapter.hierarchyTypeFactory(TypeToken.get(List.class), size)).create();

        assertEquals("1", exact.toJson(List.of("a"), List.class));
        // List<String> is not the raw List the exact factory matched, so Gson's own list writer
        // runs.
        assertEquals("[\"a\"]", exact.toJson(List.of("a"), listOfStrings.getType()));
        assertEquals("1", hierarchy.toJson(List.of("a"), listOfStrings.getType()));
        assertEquals("1", hierarchy.toJson(new ArrayList<>(List.of("a")), ArrayList.class));
    }

    @Test
    public void deserializerReadsAndJsonNullReadsAsNull() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(SerializingTypeAdapter.classTypeFactory(StringBuilder.class, reversed)).create();
        assertEquals("cba", gson.fromJson("\"abc\"", StringBuilder.class).toString());
        assertNull(gson.fromJson("null", StringBuilder.class));
        // Only a deserializer was given, so writing falls back to Gson, which writes a
        // StringBuilder as a string.
        assertEquals("\"abc\"", gson.toJson(new StringBuilder("abc")));
    }

    @Test
    public void anAdapterThatIsNeitherSerializerNorDeserializerIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> SerializingTypeAdapter.classTypeFactory(List.class, "no adapter"));
    }
}
