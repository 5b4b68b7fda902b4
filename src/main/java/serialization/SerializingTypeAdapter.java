/*
 * Lets Gson use a JsonSerializer, a JsonDeserializer, or one object implementing both, for chosen
 * types. The static factory methods wrap such an object in a SingleTypeFactory. When Gson asks
 * that factory for a type it matches, it returns a SerializingTypeAdapter that goes through the
 * tree-based serializer or deserializer. For whichever side is missing, it falls back to the
 * adapter Gson would otherwise pick. Nested values met inside user code go back to the same Gson
 * through ContextBridge.
 */
package serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.internal.Streams;
import com.google.gson.internal.$Gson$Preconditions;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapts a serializer and/or deserializer to a type adapter; whichever side is missing
 * is handled by a delegate adapter that is looked up on first use.
 */
public final class SerializingTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    private final ContextBridge contextBridge = new ContextBridge();
    final Gson gson;
    private final TypeAdapterFactory factory;
    private final TypeToken<T> typeToken;
    /**
     * Fallback adapter, filled on first need by resolveDelegate and then reused.
     */
    private TypeAdapter<T> delegate;

    public SerializingTypeAdapter(
            JsonSerializer<T> serializer,
            JsonDeserializer<T> deserializer,
            Gson gson,
            TypeToken<T> typeToken,
            TypeAdapterFactory factory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // Without a deserializer, the raw stream goes to the delegate untouched.
        if (this.deserializer == null) {
            return this.resolveDelegate().read(in);
        }
        JsonElement json = Streams.parse(in);
        // JSON null short-circuits to null, so the deserializer never sees a JsonNull.
        if (json.isJsonNull()) {
            return null;
        }
        return this.deserializer.deserialize(json, this.typeToken.getType(), this.contextBridge);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        JsonSerializer<T> serializer = this.serializer;
        if (serializer == null) {
            this.resolveDelegate().write(out, value);
            return;
        }
        // A null value is written as JSON null and never reaches the serializer.
        if (value == null) {
            out.nullValue();
            return;
        }
        Streams.write(serializer.serialize(value, this.typeToken.getType(), this.contextBridge), out);
    }

    private TypeAdapter<T> resolveDelegate() {
        TypeAdapter<T> delegate = this.delegate;
        if (delegate != null) {
            return delegate;
        }
        // Asks Gson for the next matching adapter after this factory, so the lookup does not come
        // back to this adapter.
        this.delegate = this.gson.getDelegateAdapter(this.factory, this.typeToken);
        return this.delegate;
    }

    public static TypeAdapterFactory exactTypeFactory(TypeToken<?> exactType, Object adapter) {
        return new SingleTypeFactory(adapter, exactType, false, null);
    }

    public static TypeAdapterFactory hierarchyTypeFactory(TypeToken<?> exactType, Object adapter) {
        // Subtypes match only when the token is a plain class; for List<String>, getType differs
        // from getRawType, so only that exact parameterized type matches.
        boolean matchSubtypes = exactType.getType() == exactType.getRawType();
        return new SingleTypeFactory(adapter, exactType, matchSubtypes, null);
    }

    public static TypeAdapterFactory classTypeFactory(Class<?> exactClass, Object adapter) {
        // Matches exactClass and any class assignable to it, judged on raw types only.
        return new SingleTypeFactory(adapter, null, false, exactClass);
    }

    private static final class SingleTypeFactory
            implements TypeAdapterFactory {
        private final TypeToken<?> typeToken;
        private final JsonSerializer<?> serializer;
        private final JsonDeserializer<?> deserializer;
        private final boolean matchSubtypes;
        private final Class<?> rawType;

        SingleTypeFactory(Object typeAdapter, TypeToken<?> typeToken, boolean matchSubtypes, Class<?> rawType) {
            this.serializer = typeAdapter instanceof JsonSerializer ? (JsonSerializer) typeAdapter : null;
            this.deserializer = typeAdapter instanceof JsonDeserializer ? (JsonDeserializer) typeAdapter : null;
            // An adapter that is neither a serializer nor a deserializer is rejected with
            // IllegalArgumentException at construction.
            $Gson$Preconditions.checkArgument(this.serializer != null || this.deserializer != null);
            this.typeToken = typeToken;
            this.matchSubtypes = matchSubtypes;
            this.rawType = rawType;
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // With a token, the type must be equal to it, or be raw-type assignable when
            // matchSubtypes is set. Without a token, the test is raw-type assignability to
            // rawType. A non-match returns null so that Gson tries its next factory.
            boolean matches = this.typeToken != null ? this.typeToken.equals(type) || this.matchSubtypes && this.typeToken.getRawType().isAssignableFrom(type.getRawType()) : this.rawType.isAssignableFrom(type.getRawType());
            // Passing itself as factory lets the new adapter locate its delegate past this
            // factory.
            return matches ? new SerializingTypeAdapter(this.serializer, this.deserializer, gson, type, this) : null;
        }
    }

    private final class ContextBridge
            implements JsonSerializationContext,
            JsonDeserializationContext {
        @Override
        public JsonElement serialize(Object src) {
            // Each context call re-enters the same Gson, so nested values use every adapter
            // registered there, including this one.
            return SerializingTypeAdapter.this.gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return SerializingTypeAdapter.this.gson.toJsonTree(src, typeOfSrc);
        }

        @Override
        public <R> R deserialize(JsonElement json, Type typeOfR) throws JsonParseException {
            return SerializingTypeAdapter.this.gson.fromJson(json, typeOfR);
        }
    }

}
