/*
 * Type analysis for one ThriftStructDecorator. It lists a class's bean properties, checks that a
 * field type is one thrift can carry, records the struct classes each field type refers to, and
 * spells a type's name for thrift IDL, for thrift's and Thrifty's client code, and for the
 * decorators. addReferTypes fills referTypes, which then splits into classes that need their own
 * decorator and plain thrift structs; the generator queues both groups. CxxType and the generator
 * also call the static helpers isStructType and referTypesOf, so changing what counts as a struct
 * changes all three.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.google.common.base.Preconditions.checkArgument;

import com.gitee.selrelor.codegen.base.generator.GeneratorUtils;
import com.gitee.selrelor.xthrift.base.BaseThriftUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Primitives;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * type work of a {@link ThriftStructDecorator}: its fields, the types they refer to and the name of each
 * type on each side
 */
public class TypeHelper {
    /**
     * IDL names of the basic types; callers unwrap boxed classes first, so Integer and int both
     * give i32.
     */
    private static final ImmutableMap<Class<?>, String> THRIFT_NAMES = ImmutableMap.<Class<?>, String>builder()
            .put(boolean.class, "bool").put(byte.class, "byte").put(short.class, "i16").put(int.class, "i32")
            .put(long.class, "i64").put(double.class, "double").put(String.class, "string")
            .put(byte[].class, "binary").put(ByteBuffer.class, "binary").build();
    private final ThriftStructDecorator owner;
    /**
     * Classes recorded by addReferTypes, kept in insertion order and without duplicates.
     */
    private final Set<Class<?>> referTypes = Sets.newLinkedHashSet();

    public TypeHelper(ThriftStructDecorator owner) {
        this.owner = owner;
    }
    /**
     * Throws IllegalArgumentException for a class that declares type parameters, such as Box<T>.
     */
    public static void checkNotGeneric(Class<?> clazz) {
        checkArgument(clazz.getTypeParameters().length == 0, "generic class %s is not supported", clazz.getName());
    }
    /** true for an enum, a thrift struct, or a non-generic bean or exception outside the java packages */
    static boolean isStructType(Class<?> clazz) {
        // For example, com.x.Person is a struct, but java.util.Date and javax classes are not, and
        // Integer is not because it unwraps to int.
        return !clazz.isPrimitive() && !clazz.isArray() && !clazz.isInterface()
                && clazz.getTypeParameters().length == 0 && !THRIFT_NAMES.containsKey(Primitives.unwrap(clazz))
                && (clazz.isEnum() || BaseThriftUtils.isThriftStruct(clazz) || !clazz.getName().startsWith("java"));
    }
    /**
     * readable bean properties of {@code clazz} whose getter {@code filter} accepts, without those of
     * {@link Object}, {@link Enum} and {@link Throwable}
     * @param excludeFields leave out the fields that the configuration excludes for the class or a supertype
     */
    public Map<String, PropertyDescriptor> getFields(Class<?> clazz, Predicate<Method> filter, boolean excludeFields) {
        // The stop class keeps Introspector from reporting inherited properties such as getClass
        // from Object, getDeclaringClass from Enum, or getMessage and getCause from Throwable.
        Class<?> stopClass = clazz.isEnum() ? Enum.class
                : Throwable.class.isAssignableFrom(clazz) ? Throwable.class : Object.class;
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(clazz, stopClass);
        } catch (IntrospectionException e) {
            // A failed introspection becomes an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        Map<String, PropertyDescriptor> fields = Maps.newLinkedHashMap();
        for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
            // Only properties with a getter are kept; a write-only property is dropped even when
            // its setter carries annotations.
            if (descriptor.getReadMethod() != null && filter.apply(descriptor.getReadMethod())
                    && !(excludeFields && isExcluded(clazz, descriptor.getName()))) {
                fields.put(descriptor.getName(), descriptor);
            }
        }
        return fields;
    }
    private static boolean isExcluded(Class<?> clazz, String name) {
        // An exclusion configured for a class also applies to its subclasses and implementers,
        // because the key only has to be assignable from clazz.
        for (Map.Entry<Class<?>, List<String>> entry : ThriftServiceDecoratorConfiguration.INSTANCE.getExcludeFields().entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz) && entry.getValue().contains(name)) {
                return true;
            }
        }
        return false;
    }
    /** reject a type that thrift cannot carry */
    public void checkType(Type type) {
        checkArgument(isValidType(type), "unsupported type %s in %s", type.getTypeName(), owner.getBaseClass().getName());
    }
    /**
     * Recursively accepts a List or Set of a valid element, a Map with a valid key and value, and
     * arrays of valid components; any other generic type, and any wildcard or type variable, is
     * rejected.
     */
    private static boolean isValidType(Type type) {
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (raw == List.class || raw == Set.class) {
                return isValidType(args[0]);
            }
            return raw == Map.class && isValidType(args[0]) && isValidType(args[1]);
        }
        if (type instanceof GenericArrayType) {
            return isValidType(((GenericArrayType) type).getGenericComponentType());
        }
        if (type instanceof Class) {
            Class<?> clazz = Primitives.unwrap((Class<?>) type);
            // byte[] passes through THRIFT_NAMES as binary, while int[] passes through the array
            // check because int is a basic type.
            return THRIFT_NAMES.containsKey(clazz) || isStructType(clazz)
                    || (clazz.isArray() && isValidType(clazz.getComponentType()));
        }
        return false;
    }
    /** record the classes that {@code type} refers to and import them */
    public void addReferTypes(Type type) {
        // Each class is both recorded here and added to the owner's imports.
        for (Class<?> clazz : referTypesOf(type)) {
            referTypes.add(clazz);
            owner.addImportedClass(clazz);
        }
    }
    /** the enum, bean, exception and thrift struct classes that {@code type} holds, through containers and arrays */
    public static Set<Class<?>> referTypesOf(Type type) {
        // For example, Map<String, List<Person>> and Person[] both give {Person}, while byte[]
        // gives nothing because its byte component is not a struct.
        Set<Class<?>> types = Sets.newLinkedHashSet();
        if (type instanceof ParameterizedType) {
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                types.addAll(referTypesOf(arg));
            }
        } else if (type instanceof GenericArrayType) {
            types.addAll(referTypesOf(((GenericArrayType) type).getGenericComponentType()));
        } else if (type instanceof Class && ((Class<?>) type).isArray()) {
            types.addAll(referTypesOf(((Class<?>) type).getComponentType()));
        } else if (type instanceof Class && isStructType((Class<?>) type)) {
            types.add((Class<?>) type);
        }
        return types;
    }
    /** the recorded classes that are not thrift structs */
    public List<Class<?>> getTypesWithDecorator() {
        // Enums count here too, since only thrift structs are left out; the order follows
        // referTypes.
        List<Class<?>> types = Lists.newArrayList();
        for (Class<?> clazz : referTypes) {
            if (!BaseThriftUtils.isThriftStruct(clazz)) {
                types.add(clazz);
            }
        }
        return types;
    }
    public List<ThriftStructDecorator> getDecorateTypes() {
        return decoratorsOf(getTypesWithDecorator());
    }
    public List<ThriftStructDecorator> getThriftTypes() {
        // The complement of getTypesWithDecorator: the recorded thrift structs, in recording
        // order.
        List<Class<?>> types = Lists.newArrayList(referTypes);
        types.removeAll(getTypesWithDecorator());
        return decoratorsOf(types);
    }
    /**
     * Builds fresh decorator objects on every call; the generator's set relies on decorator
     * equality so that one class is not compiled twice.
     */
    private static List<ThriftStructDecorator> decoratorsOf(List<Class<?>> types) {
        List<ThriftStructDecorator> decorators = Lists.newArrayList();
        for (Class<?> clazz : types) {
            decorators.add(new ThriftStructDecorator(clazz));
        }
        return decorators;
    }
    /** true when a recorded class is neither an enum nor a thrift struct */
    public boolean needTransformer() {
        // Enums are converted without a transformer, so only a bean or exception class makes this
        // true.
        for (Class<?> clazz : getTypesWithDecorator()) {
            if (!clazz.isEnum()) {
                return true;
            }
        }
        return false;
    }
    /** thrift IDL name of {@code type} */
    public String toThriftType(Type type) {
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // A Map gives map<K,V> with no space; every other parameterized type becomes set<> for
            // a Set and list<> otherwise.
            if (raw == Map.class) {
                return "map<" + toThriftType(args[0]) + "," + toThriftType(args[1]) + ">";
            }
            return (raw == Set.class ? "set<" : "list<") + toThriftType(args[0]) + ">";
        }
        if (type instanceof GenericArrayType) {
            return "list<" + toThriftType(((GenericArrayType) type).getGenericComponentType()) + ">";
        }
        // For example, Map<String, List<Integer>> gives map<string,list<i32>> and Person[] gives
        // list<Person>, while byte[] gives binary because the table is checked before the array
        // case.
        Class<?> clazz = Primitives.unwrap((Class<?>) type);
        if (THRIFT_NAMES.containsKey(clazz)) {
            return THRIFT_NAMES.get(clazz);
        }
        return clazz.isArray() ? "list<" + toThriftType(clazz.getComponentType()) + ">" : clazz.getSimpleName();
    }
    /**
     * java name of {@code type} on one side
     * @param client true for the code that thrift generates into the thrift package, false for a decorator
     * @param thrifty true for the Thrifty side: binary as okio.ByteString, boxed primitives
     */
    private String javaType(Type type, boolean client, boolean thrifty) {
        // A parameterized type keeps its raw class name, and each argument is converted for the
        // same side and joined with a comma and a space.
        if (type instanceof ParameterizedType) {
            List<String> args = Lists.newArrayList();
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                args.add(javaType(arg, client, thrifty));
            }
            return ((Class<?>) ((ParameterizedType) type).getRawType()).getName() + "<" + Joiner.on(", ").join(args) + ">";
        }
        // component is null for a plain class that is not an array.
        Type component = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType()
                : ((Class<?>) type).getComponentType();
        Class<?> clazz = type instanceof Class ? (Class<?>) type : null;
        if (clazz != null && GeneratorUtils.isBinary(clazz)) {
            // Binary becomes okio.ByteString on either Thrifty side, java.nio.ByteBuffer on the
            // thrift client side, and the field's own class (byte[] or ByteBuffer) in a thrift
            // decorator.
            return thrifty ? "okio.ByteString" : client ? ByteBuffer.class.getName() : clazz.getTypeName();
        }
        if (component != null) {
            // thrift has no array: its client code holds a list
            Type element = component instanceof Class ? Primitives.wrap((Class<?>) component) : component;
            // Elements are boxed on the client side because generics need objects: int[] gives
            // java.util.List<java.lang.Integer> there but stays int[] in a thrift decorator.
            return client ? "java.util.List<" + javaType(element, client, thrifty) + ">"
                    : javaType(component, client, thrifty) + "[]";
        }
        // On either Thrifty side primitives are boxed, so an int[] field in a Thrifty decorator
        // becomes java.lang.Integer[].
        if (clazz.isPrimitive() && thrifty) {
            return Primitives.wrap(clazz).getName();
        }
        if (isStructType(clazz)) {
            // On the client side every struct, enums included, is named by its simple name inside
            // the configured thrift client package.
            if (client) {
                return ThriftServiceDecoratorConfiguration.INSTANCE.getThriftClientPackage() + "." + clazz.getSimpleName();
            }
            // On the decorator side, beans and exceptions become their decorator class, while
            // enums and thrift structs keep their own name.
            if (!clazz.isEnum() && !BaseThriftUtils.isThriftStruct(clazz)) {
                return new ThriftStructDecorator(clazz).getDecoratorClassName();
            }
        }
        // Anything else, such as String, or a primitive outside the Thrifty side, keeps its own
        // Java name.
        return clazz.getTypeName();
    }
    public String toClientThriftType(Type type) {
        return javaType(type, true, false);
    }
    public String toThriftDecoratorType(Type type) {
        return javaType(type, false, false);
    }
    public String toClientThriftyType(Type type) {
        return javaType(type, true, true);
    }
    public String toThriftyDecoratorType(Type type) {
        return javaType(type, false, true);
    }
    /**
     * True when the side spells the type exactly as Java does; for example, int and List<String>
     * match on the thrift client side, but int does not match on the Thrifty side, which gives
     * java.lang.Integer.
     */
    public boolean sameWithClientThriftType(Type type) {
        return toClientThriftType(type).equals(type.getTypeName());
    }
    public boolean sameWithClientThriftyType(Type type) {
        return toClientThriftyType(type).equals(type.getTypeName());
    }
    public boolean sameWithThriftDecoratorType(Type type) {
        return toThriftDecoratorType(type).equals(type.getTypeName());
    }
    public boolean sameWithThriftyDecoratorType(Type type) {
        return toThriftyDecoratorType(type).equals(type.getTypeName());
    }
}
