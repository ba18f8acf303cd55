/*
 * Maps a Java field type to a C++ type name twice: once as the generated code shows it, and once
 * as thrift's C++ stub code spells it. The two names differ only for enums. getThriftType resolves
 * the type recursively through metaOf. Maps, sets, lists and arrays become std containers of their
 * element metas. Basic types come from the entries of a fixed table. Bean, enum and exception
 * classes become their simple names. Each container's name is built from its children's names
 * through CxxTypeMeta.toString.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.google.common.base.Preconditions.checkArgument;

import com.facebook.swift.codec.ThriftProtocolType;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Primitives;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * C++ type of a java type: as the generated code shows it (UI) and as thrift's C++ code gives it (stub)
 */
public class CxxType {
    /**
     * STRING and BINARY share the C++ name std::string; only their protocol type tells isString
     * apart from isBinary.
     */
    private static final CxxTypeMeta STRING = new CxxTypeMeta(ThriftProtocolType.STRING, "std::string", null, null);
    private static final CxxTypeMeta BINARY = new CxxTypeMeta(ThriftProtocolType.BINARY, "std::string", null, null);
    /**
     * Keys are the primitives plus String, byte[] and ByteBuffer. metaOf unwraps boxed classes
     * before the lookup, so Integer also maps to int32_t. byte[] matches here before the array
     * branch, so it gives binary rather than a vector of int8_t.
     */
    private static final ImmutableMap<Class<?>, CxxTypeMeta> BASIC_TYPES = ImmutableMap.<Class<?>, CxxTypeMeta>builder()
            .put(boolean.class, new CxxTypeMeta(ThriftProtocolType.BOOL, "bool", null, null))
            .put(byte.class, new CxxTypeMeta(ThriftProtocolType.BYTE, "int8_t", null, null))
            .put(short.class, new CxxTypeMeta(ThriftProtocolType.I16, "int16_t", null, null))
            .put(int.class, new CxxTypeMeta(ThriftProtocolType.I32, "int32_t", null, null))
            .put(long.class, new CxxTypeMeta(ThriftProtocolType.I64, "int64_t", null, null))
            .put(double.class, new CxxTypeMeta(ThriftProtocolType.DOUBLE, "double", null, null))
            .put(String.class, STRING).put(byte[].class, BINARY).put(ByteBuffer.class, BINARY)
            .build();
    private final CxxTypeMeta uiType;
    private final CxxTypeMeta stubType;

    private CxxType(CxxTypeMeta uiType, CxxTypeMeta stubType) {
        this.uiType = uiType;
        this.stubType = stubType;
    }
    /** C++ type of a field type, or of a bean, enum or exception class */
    public static CxxType getThriftType(Type type) {
        return new CxxType(metaOf(type, false), metaOf(type, true));
    }
    /** the C++ type that the generated code shows */
    public CxxTypeMeta getUiType() {
        return uiType;
    }
    /** the C++ type that thrift's C++ code gives the same field */
    public CxxTypeMeta getStubType() {
        return stubType;
    }
    private static CxxTypeMeta metaOf(Type type, boolean stub) {
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // The last type argument is the element of a List or Set and the value of a Map, and
            // it is resolved before the raw type is checked. For example, Map<String,
            // List<Integer>> gives std::map<std::string, std::vector<int32_t>>.
            CxxTypeMeta value = metaOf(args[args.length - 1], stub);
            if (raw == Map.class) {
                CxxTypeMeta key = metaOf(args[0], stub);
                return new CxxTypeMeta(ThriftProtocolType.MAP, "std::map<" + key + ", " + value + ">", key, value);
            }
            if (raw == Set.class) {
                return new CxxTypeMeta(ThriftProtocolType.SET, "std::set<" + value + ">", null, value);
            }
            // Any raw type other than Map, Set or List, such as Collection, is rejected with an
            // IllegalArgumentException.
            checkArgument(raw == List.class, "unsupported type %s", type.getTypeName());
            return listOf(value);
        }
        if (type instanceof GenericArrayType) {
            return listOf(metaOf(((GenericArrayType) type).getGenericComponentType(), stub));
        }
        checkArgument(type instanceof Class, "unsupported type %s", type.getTypeName());
        Class<?> clazz = Primitives.unwrap((Class<?>) type);
        if (BASIC_TYPES.containsKey(clazz)) {
            return BASIC_TYPES.get(clazz);
        }
        // Arrays of other components become vectors; for example, long[] gives
        // std::vector<int64_t>.
        if (clazz.isArray()) {
            return listOf(metaOf(clazz.getComponentType(), stub));
        }
        // Anything left must pass TypeHelper.isStructType, which rejects interfaces, generic
        // classes and other classes from java packages.
        checkArgument(TypeHelper.isStructType(clazz), "unsupported type %s", clazz.getName());
        // For example, List<Color> gives std::vector<Color> for the generated code and
        // std::vector<Color::type> for the stub.
        if (clazz.isEnum()) {
            // thrift's C++ code wraps an enum in a struct of the same name
            return new CxxTypeMeta(ThriftProtocolType.ENUM, stub ? clazz.getSimpleName() + "::type" : clazz.getSimpleName(), null, null);
        }
        // Beans, exceptions and thrift structs are named by their simple class name alone, with no
        // package or namespace.
        return new CxxTypeMeta(ThriftProtocolType.STRUCT, clazz.getSimpleName(), null, null);
    }
    private static CxxTypeMeta listOf(CxxTypeMeta element) {
        return new CxxTypeMeta(ThriftProtocolType.LIST, "std::vector<" + element + ">", null, element);
    }
}
