/*
 * Wraps one Java class (a bean, exception or enum) so Thrift decorator code can be generated for
 * it. The constructor reads the class's bean properties once into an immutable name-to-descriptor
 * map, which nearly every later query reads. In C++ mode it also maps each property to a CxxType,
 * which the isUse* checks scan for strings, binaries, maps, sets and lists, looking one level into
 * container key and value types. The Codegen* annotation filters decide which fields carry usable
 * length, default, invalid-value or required settings, and the matching render and value methods
 * reuse those filters, so they return null exactly when the filter rejects the field. Type
 * conversion and referenced-type collection go to a TypeHelper bound to this instance, and
 * compile() is the step that records referenced types and imports.
 */
package com.gitee.selrelor.codegen.thrift;

import static com.google.common.base.Preconditions.checkNotNull;

import com.facebook.swift.codec.ThriftField;
import com.facebook.swift.codec.metadata.ThriftFieldMetadata;
import com.facebook.swift.codec.metadata.ThriftStructMetadata;
import com.gitee.selrelor.aocache.annotations.AoCacheable;
import com.gitee.selrelor.aocache.annotations.AoWeakCacheable;
import com.gitee.selrelor.codegen.annotations.CodegenDefaultvalue;
import com.gitee.selrelor.codegen.annotations.CodegenInvalidValue;
import com.gitee.selrelor.codegen.annotations.CodegenLength;
import com.gitee.selrelor.codegen.annotations.CodegenRequired;
import com.gitee.selrelor.codegen.base.AbstractSchema;
import com.gitee.selrelor.codegen.base.CodeGenUtils;
import com.gitee.selrelor.codegen.base.generator.GeneratorUtils;
import com.gitee.selrelor.com4j.base.NameStringUtils;
import com.gitee.selrelor.xthrift.base.BaseThriftUtils;
import com.gitee.selrelor.xthrift.base.ThriftDecorator;
import com.gitee.selrelor.xthrift.base.exception.BaseServiceException;
import com.gitee.selrelor.xthrift.base.metadata.ThriftCatalogWithTransformer;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Primitives;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThriftStructDecorator extends AbstractSchema implements ThriftConstants,Comparator<ThriftStructDecorator>
        ,Comparable<ThriftStructDecorator>{
    private static final Logger logger = LoggerFactory.getLogger(ThriftStructDecorator.class);
    /**
     * Property name to descriptor, filled once by the constructor and immutable afterwards;
     * getField, getFieldDescriptors, the isUseCodegen* checks and isRequired(String) all read it.
     */
    private final Map<String, PropertyDescriptor> fields;
    private final String decoratorPackage;
    private final String decoratorClassName;
    private final Class<?> decoratorClass;
    /**
     * Created together with this instance, so its conversions and the referenced types it collects
     * belong to this decorator's baseClass.
     */
    private final TypeHelper typeHelper = new TypeHelper(this);
    /**
     * C++ type of each property, keyed like fields; it is empty unless the current language is
     * CPP, which makes every isUse* check and hasCanMove false in other modes.
     */
    private final Map<String,CxxType> cxxFields;
    private final boolean hasOptional;
    private final boolean hasCanMove;
    private final CxxType cxxType;
    /**
     * Matches string and binary types alike, so isUseString is also true for a struct whose only
     * text-like field is binary.
     */
    private final TraverseTypeForTryFind findString = new TraverseTypeForTryFind(new Predicate<CxxTypeMeta>() {
        @Override
        public boolean apply(final CxxTypeMeta input) {
            if(input != null) {
                if(input.isBinary() || input.isString())
                    return true;
            }
            return false;
        }
    });
    private final TraverseTypeForTryFind findBinary = new TraverseTypeForTryFind(new Predicate<CxxTypeMeta>() {
        @Override
        public boolean apply(final CxxTypeMeta input) {
            if(input != null) {
                if(input.isBinary())
                    return true;
            }
            return false;
        }
    });
    /**
     * The map, set and list finders follow the same pattern, each testing one CxxTypeMeta flag; a
     * null meta never matches.
     */
    private final TraverseTypeForTryFind findMap = new TraverseTypeForTryFind(new Predicate<CxxTypeMeta>() {
        @Override
        public boolean apply(final CxxTypeMeta input) {
            if(input != null) {
                if(input.isMap())
                    return true;
            }
            return false;
        }
    });
    private final TraverseTypeForTryFind findSet = new TraverseTypeForTryFind(new Predicate<CxxTypeMeta>() {
        @Override
        public boolean apply(final CxxTypeMeta input) {
            if(input != null) {
                if(input.isSet())
                    return true;
            }
            return false;
        }
    });
    private final TraverseTypeForTryFind findArray = new TraverseTypeForTryFind(new Predicate<CxxTypeMeta>() {
        @Override
        public boolean apply(final CxxTypeMeta input) {
            if(input != null) {
                if(input.isList())
                    return true;
            }
            return false;
        }
    });
    /**
     * A field qualifies when it carries CodegenInvalidValue and either is a string or binary type,
     * where even an empty value passes, or sets a non-empty value or exp; an int field annotated
     * with neither is rejected.
     */
    private final Predicate<PropertyDescriptor> codegenInvalidValueFilter = new Predicate<PropertyDescriptor>() {
        @Override
        public boolean apply(final PropertyDescriptor input) {
            if(input != null) {
                CodegenInvalidValue ann = GeneratorUtils.extractFieldAnnotation(input, CodegenInvalidValue.class);
                if(ann != null) {
                    if(GeneratorUtils.isString(input.getPropertyType()) ||
                            GeneratorUtils.isBinary(input.getPropertyType()))
                        return true;
                    else if(ann.value().length() > 0 || ann.exp().length() > 0)
                        return true;
                }
            }
            return false;
        }
    };
    /**
     * Same rule as the invalid-value filter but only value counts: string or binary fields pass
     * with any annotation, other types need a non-empty value.
     */
    private final Predicate<PropertyDescriptor> codegenDefaultvalueFilter = new Predicate<PropertyDescriptor>() {
        @Override
        public boolean apply(final PropertyDescriptor input) {
            if(input != null) {
                CodegenDefaultvalue ann = GeneratorUtils.extractFieldAnnotation(input, CodegenDefaultvalue.class);
                if(ann != null) {
                    if(GeneratorUtils.isString(input.getPropertyType()) ||
                            GeneratorUtils.isBinary(input.getPropertyType()))
                        return true;
                    else if(ann.value().length() > 0)
                        return true;
                }
            }
            return false;
        }
    };
    /**
     * Primitives and their wrappers are both excluded, because unwrap(Integer.class) gives int, so
     * an Integer field fails just as an int field does; the annotation must set value or max above
     * zero.
     */
    private final Predicate<PropertyDescriptor> codegenLengthFilter = new Predicate<PropertyDescriptor>() {
        @Override
        public boolean apply(final PropertyDescriptor input) {
            if(input != null && !input.getPropertyType().isPrimitive() &&
                    !Primitives.unwrap(input.getPropertyType()).isPrimitive()) {
                CodegenLength ann = GeneratorUtils.extractFieldAnnotation(input, CodegenLength.class);
                if(ann != null) {
                    if(ann.value() > 0 || ann.max() > 0 )
                        return true;
                }
            }
            return false;
        }
    };
    /**
     * Only non-primitive, non-wrapper fields whose CodegenRequired value is true pass;
     * isRequired(PropertyDescriptor) reads the annotation without this type restriction.
     */
    private final Predicate<PropertyDescriptor> codegenRequiredFilter = new Predicate<PropertyDescriptor>() {
        @Override
        public boolean apply(final PropertyDescriptor input) {
            if(input != null && !input.getPropertyType().isPrimitive() &&
                    !Primitives.unwrap(input.getPropertyType()).isPrimitive()) {
                CodegenRequired ann = GeneratorUtils.extractFieldAnnotation(input, CodegenRequired.class);
                if(ann != null) {
                    if(ann.value())
                        return true;
                }
            }
            return false;
        }
    };
    /**
     * Constructor with java base class
     * @param baseClass base java class
     */
    public ThriftStructDecorator(Class<?> baseClass){
        super();
        this.baseClass = checkNotNull(baseClass);
        // Preconditions: baseClass is non-null, non-generic (checked by TypeHelper) and not an
        // interface; enums and concrete classes are accepted.
        TypeHelper.checkNotGeneric(baseClass);
        if(baseClass.isInterface())
            throw new IllegalArgumentException("baseClass must not be interface");
        if(ThriftServiceDecoratorConfiguration.LanguageType.CPP.equals(
                ThriftServiceDecoratorConfiguration.LanguageType.getCurrent()) &&
                BaseThriftUtils.isException(baseClass) && !BaseThriftUtils.isThriftStruct(baseClass)){//move properties of BaseServiceException to top level
            // Base exception properties go in before the subclass's own;
            // ImmutableMap.Builder.build throws IllegalArgumentException if both sets contain the
            // same property name.
            ImmutableMap.Builder<String, PropertyDescriptor> builder = ImmutableMap.builder();
            builder.putAll(typeHelper.getFields(BaseServiceException.class, Predicates.<Method>alwaysTrue(),true));
            builder.putAll(typeHelper.getFields(baseClass,Predicates.<Method>alwaysTrue(), true));
            this.fields = builder.build();
        }else {
            this.fields = ImmutableMap.copyOf(typeHelper.getFields(baseClass,Predicates.<Method>alwaysTrue(), true));
        }
        // True when any property getter returns a reference type, e.g. one Integer or String field
        // makes it true, while an all-int bean leaves it false.
        this.hasOptional = Iterables.tryFind(this.fields.values(), new Predicate<PropertyDescriptor>() {
            @Override
            public boolean apply(final PropertyDescriptor input) {
                return !input.getReadMethod().getReturnType().isPrimitive();
            }
        }).isPresent();
        // cxxFields has to be assigned before hasCanMove, which scans its values.
        this.cxxFields = ThriftServiceDecoratorConfiguration.LanguageType.CPP.equals(
                ThriftServiceDecoratorConfiguration.LanguageType.getCurrent()) ?
                        getThriftTypes(fields) : Collections.<String,CxxType>emptyMap();
        this.cxxType = CxxType.getThriftType(getBaseClass());
        this.hasCanMove = Iterables.tryFind(cxxFields.values(), new Predicate<CxxType>() {
            @Override
            public boolean apply(final CxxType input) {
                return input.getStubType().isCanMove();
            }
        }).isPresent();
        // Example: baseClass com.example.model.User with task type CLIENT or CLIENT_THRIFTY gives
        // package com.example.model.decorator.client and class
        // com.example.model.decorator.client.User; every other task type stops at
        // com.example.model.decorator.
        StringBuffer buffer = new StringBuffer(baseClass.getPackage().getName());
        buffer.append(".decorator");
        switch (ThriftServiceDecoratorConfiguration.INSTANCE.getTaskType()){
        case CLIENT : buffer.append(".").append("client"); break;
        case CLIENT_THRIFTY : buffer.append(".").append("client"); break;// same package as client
        default: break;
        }
        this.decoratorPackage = buffer.toString();
        this.decoratorClassName = decoratorPackage + "." + this.baseClass.getSimpleName();
        Class<?> clazz = null;
        // Thrift structs are their own Thrift class, so only other classes look up a decorator
        // class; a failed lookup is ignored and decoratorClass stays null, which getThriftClass
        // then returns.
        if(!isThriftStruct()) {
            try {
                clazz = CodeGenUtils.forName(decoratorClassName);
            } catch (ClassNotFoundException e) {
            }
        }
        this.decoratorClass = clazz;
    }
    /**
     * check the type of each field, collect the referenced types
     * and warn about field names that are reserved words
     * @return always true
     */
    public boolean compile() {
        // For each property the getter's generic type is validated and its referenced types are
        // recorded in typeHelper; reserved names only log warnings and do not stop generation.
        for(Entry<String, PropertyDescriptor> entry : fields.entrySet()) {
            PropertyDescriptor descriptor = entry.getValue();
            Type returnType = descriptor.getReadMethod().getGenericReturnType();
            typeHelper.checkType(returnType);
            typeHelper.addReferTypes(returnType);
            if(NameStringUtils.isThriftReserved(descriptor.getName()))
                logger.warn("field name '{}' of {} is thrift IDL reserved word", descriptor.getName(), getBaseClass().getName());
            if(NameStringUtils.isJavaReserved(descriptor.getName()))
                logger.warn("field name '{}' of {} is java reserved word", descriptor.getName(), getBaseClass().getName());
        }
        addImportedClass(ThriftDecorator.class);
        return true;
    }
    /** get {@linkplain Method getter method} of field */
    public Method getGetMethod(String field) {
        // Unknown names throw IllegalArgumentException through getFieldImpl rather than yielding
        // null; getWriteMethod gives null for a property without a setter.
        PropertyDescriptor descriptor = getField(field);
        return descriptor.getReadMethod();
    }
    /** get {@linkplain Method setter method} of field */
    public Method getSetMethod(String field) {
        PropertyDescriptor descriptor = getField(field);
        return descriptor.getWriteMethod();
    }
    /** get type of field */
    public Type getFieldType(String field) {
        PropertyDescriptor descriptor = getField(field);
        return descriptor.getReadMethod().getGenericReturnType();
    }
    /** get field specified **/
    @AoWeakCacheable
    public PropertyDescriptor getField(String field) {
        return getFieldImpl(this, field);
    }
    /**
     * get field list of decorated type
     * @return field names, without the bookkeeping fields of a sql2java bean
     */
    public List<String> getFields(){
        // Thrift structs take field names and their order from the catalog metadata, other classes
        // take them from the property map sorted alphabetically. For sql2java beans the names
        // _new, initialized and modified are dropped; this filter compares against _new
        // (FIELD_NEW_), while bean detection checks a property named new (FIELD_NEW).
        if(isThriftStruct()) {
            ThriftStructMetadata thriftMetadata = ThriftCatalogWithTransformer.CATALOG
            .getThriftStructMetadata(getBaseClass());
            if(isSql2javaBean()) {
                List<String> list = Lists.newLinkedList();
                for(ThriftFieldMetadata field : thriftMetadata.getFields()) {
                    String name = field.getName();
                    if (!name.equals(FIELD_NEW_) && !name.equals(FIELD_INITIALIZED) && !name.equals(FIELD_MODIFIED)) {
                        list.add(name);
                    }
                }
                return list;
            }else{
                List<String> list = Lists.newLinkedList();
                for(ThriftFieldMetadata field : thriftMetadata.getFields()) {
                    list.add(field.getName());
                }
                return list;
            }
        } else{
            ArrayList<String> list = new ArrayList<String>(fields.keySet());
            Collections.sort(list);
            return list;
        }
    }
    /** get names of the fields whose type is not primitive */
    public List<String> getRefFields() {
        // Each name is resolved through getField, so a name from getFields that has no entry in
        // the property map throws IllegalArgumentException.
        return Lists.newArrayList(Iterables.filter(getFields(), new Predicate<String>() {
            @Override
            public boolean apply(final String input) {
                return !getField(input).getPropertyType().isPrimitive();
            }
        }));
    }

    /** get enums values of the enum type of {@link #baseClass} */
    public Object getEnums(){
        // Calls the static values() by reflection, so an enum yields its constant array typed as
        // Object; checked reflection exceptions are wrapped in RuntimeException and unchecked ones
        // rethrown as they are. Non-enums give an empty List, so callers receive either an array
        // or a List.
        if(isEnum()){
            try {
                return this.baseClass.getMethod("values").invoke(null);
            } catch (Exception e) {
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }
        }else{
            return Collections.emptyList();
        }
    }
    
    @AoWeakCacheable
    public List<PropertyDescriptor> getFieldDescriptors(){
        // Returns an immutable snapshot of the descriptors in the property map's iteration order,
        // not the sorted order used by getFields.
        return getFieldDescriptorsImpl(this);
    }
    /** get decorator package name */
    public String getDecoratorPackage() {
        return decoratorPackage;
    }
    /** get decorator full class name */
    public String getDecoratorClassName() {
        return decoratorClassName;
    }
    /** get all decorator referenced in {@link #baseClass} */
    public List<ThriftStructDecorator> getDecorateTypes(){
        return typeHelper.getDecorateTypes();
    }
    /** get all thrift referenced in {@link #baseClass} */
    public List<ThriftStructDecorator> getThriftTypes(){
        return typeHelper.getThriftTypes();
    }
    /** true if {@link #baseClass} a subtype of {@link Exception} */
    public boolean isException() {
        return Exception.class.isAssignableFrom(getBaseClass());
    }
    /** true if {@link #baseClass} is a thrift struct */
    public boolean isThriftStruct() {
        return BaseThriftUtils.isThriftStruct(getBaseClass());
    }
    /**
     * @return true if {@link #baseClass} is in the configured extended struct list
     */
    public boolean isExtThriftStruct() {
        return ThriftServiceDecoratorConfiguration.INSTANCE.getExtStructs().contains(getBaseClass());
    }
    /** get thrift class, thrift struct decorator: {@link #getBaseClass()}; for other class: return {@link #decoratorClass} */
    public Class<?> getThriftClass(){
        // May return null for a non-struct class whose decorator class could not be loaded in the
        // constructor.
        return isThriftStruct() ? getBaseClass() : decoratorClass;
    }
    /** true if {@link #baseClass} is an enum */
    public boolean isEnum() {
        return getBaseClass().isEnum();
    }
    /** true if {@link #baseClass} not an enum and not a subtype of {@link Exception} */
    public boolean isBean() {
        return !isException() && !isEnum();
    }
    @AoCacheable
    public boolean isSql2javaBean() {
        return isSql2javaBeanImpl(this);
    }
    public boolean isSql2java4x() {
        // Tells apart the layouts accepted by SQL2JAVA_BEAN_FILTER: an int modified property gives
        // false, while int[] or String gives true; a class that is not a sql2java bean gives
        // false.
        if(isSql2javaBean()) {
            return !getField(FIELD_MODIFIED).getPropertyType().isPrimitive();
        }
        return false;
    }
    /** true if {@link #baseClass} has public constructor constructor with args type {@link String} */
    public boolean hasStringConstructor() {
        return BaseThriftUtils.hasConstructor(getBaseClass(), String.class);
    }
    /** convert type {@link Type} to thrift type string */
    public String toThriftType(Type type) {
        return typeHelper.toThriftType(type);
    }
    /** convert type {@link Type} to client thrift type string */
    public String toClientThriftType(Type type){
        return typeHelper.toClientThriftType(type);
    }
    /** convert type {@link Type} to decorator thrift type string */
    public String toThriftDecoratorType(Type type){
        return typeHelper.toThriftDecoratorType(type);
    }
    /** convert type {@link Type} to client{@literal (Thrifty)} thrift type string */
    public String toClientThriftyType(Type type){
        return typeHelper.toClientThriftyType(type);
    }
    /** convert type {@link Type} to decorator{@literal (Thrifty)} thrift type string */
    public String toThriftyDecoratorType(Type type){
        return typeHelper.toThriftyDecoratorType(type);
    }
    /** check if client as same thrift type as present as for {@code type} */
    public boolean sameWithClientThriftType(Type type) {
        return typeHelper.sameWithClientThriftType(type);
    }
    /** check if client{@literal (Thrifty)} thrift type same as present as for {@code type} */
    public boolean sameWithClientThriftyType(Type type) {
        return typeHelper.sameWithClientThriftyType(type);
    }
    /** check if decorator type as same thrift type as {@link #baseClass} as for {@code type} */
    public boolean sameWithThriftDecoratorType(Type type) {
        return typeHelper.sameWithThriftDecoratorType(type);
    }
    /** check if decorator{@literal (Thrifty)} thrift type same as present as for {@code type} */
    public boolean sameWithThriftyDecoratorType(Type type) {
        return typeHelper.sameWithThriftyDecoratorType(type);
    }
    @Override
    public int hashCode() {
        // Hash and equality depend only on baseClass, so two decorators built for the same class
        // are interchangeable as set members or map keys.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((baseClass == null) ? 0 : baseClass.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ThriftStructDecorator))
            return false;
        ThriftStructDecorator other = (ThriftStructDecorator) obj;
        if (baseClass == null) {
            if (other.baseClass != null)
                return false;
        } else if (!baseClass.equals(other.baseClass))
            return false;
        return true;
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ThriftStructDecorator [baseClass=");
        builder.append(baseClass);
        builder.append("]");
        return builder.toString();
    }
    /**
     * remove all non-enum types with decorator from the imported classes
     */
    public void removeDecorateTypesFromImports(){
        // Enums stay in the imports even when they have a decorator; every other decorated type is
        // removed.
        Iterable<Class<?>> it = Iterables.filter(typeHelper.getTypesWithDecorator(),
                new Predicate<Class<?>>() {
                    @Override
                    public boolean apply(final Class<?> input) {
                        return !input.isEnum();
                    }
                });
        ArrayList<Class<?>> types = Lists.newArrayList(it);
        removeClassFromImports(types);
    }

    @Override
    public int compare(ThriftStructDecorator o1, ThriftStructDecorator o2) {
        // Orders by simple name only, so classes with the same simple name in different packages
        // compare as 0 although equals treats them as different.
        return o1.getBaseClass().getSimpleName().compareTo(o2.getBaseClass().getSimpleName());
    }

    @Override
    public int compareTo(ThriftStructDecorator o) {
        return getBaseClass().getSimpleName().compareTo(o.getBaseClass().getSimpleName());
    }

    private static ImmutableMap<String,CxxType> getThriftTypes(final Map<String,PropertyDescriptor> fields){
        // transformValues gives a lazy view that would recompute on each read; copyOf computes
        // every CxxType once and keeps the results.
        Map<String, CxxType> m = Maps.transformValues(
                checkNotNull(fields, "fields is null"), 
                value -> getThriftType(value));
        return ImmutableMap.copyOf(m);
    }
    private static CxxType getThriftType(final PropertyDescriptor descriptor){
        if(descriptor != null) {
            Method readMethod, writeMethod;
            Type propertyType;
            // Prefers the getter's generic return type, then the setter's first parameter, then
            // the raw property type, so generic information survives whenever an accessor exists;
            // a null descriptor yields null.
            if((readMethod = descriptor.getReadMethod()) != null){
                propertyType = readMethod.getGenericReturnType();
            } else if((writeMethod = descriptor.getWriteMethod()) != null){
                propertyType = writeMethod.getGenericParameterTypes()[0];
            }else{
                propertyType = descriptor.getPropertyType();
            }
            return CxxType.getThriftType(propertyType);
        }
        return null;
    }
    /** return {@link #cxxFields} as Map<String,CxxType> */
    public ImmutableMap<String,CxxType> getCxxFieldsAsMap(){
        // Outside CPP mode this yields an empty ImmutableMap, because cxxFields is empty there.
        return ImmutableMap.copyOf(this.cxxFields);
    }
    /** get c++ type of the field */
    public CxxType getCxxField(String name){
        // Returns null for names with no entry, which outside CPP mode is every name; a null name
        // throws NullPointerException.
        return cxxFields.get(checkNotNull(name, "name is null"));
    }
    /** true if fields({@link #fields}) has a java type not primitive */
    public boolean isHasOptionalField() {
        return hasOptional;
    }
    /** true if fields({@link #fields}) has a C++ type with require to implement CanMove Method  */
    public boolean isHasCanMoveField() {
        return hasCanMove;
    }
    public CxxType getCxxType(){
        return cxxType;
    }
    public boolean isUseString(){
        // Each isUse* scan stops at the first matching field type and is false when cxxFields is
        // empty, as it is outside CPP mode.
        return Iterables.tryFind(cxxFields.values(), findString).isPresent();
    }
    public boolean isUseBinary(){
        return Iterables.tryFind(cxxFields.values(), findBinary).isPresent();
    }
    public boolean isUseMap(){
        return Iterables.tryFind(cxxFields.values(), findMap).isPresent();
    }
    public boolean isUseSet(){
        return Iterables.tryFind(cxxFields.values(), findSet).isPresent();
    }
    public boolean isUseVector(){
        return Iterables.tryFind(cxxFields.values(), findArray).isPresent();
    }
    
    public boolean isUseCodegenInvalidValue() {
        // Each isUseCodegen* check is true as soon as one property passes the matching filter.
        return Iterables.tryFind(fields.values(), codegenInvalidValueFilter).isPresent();
    }
    public boolean isUseCodegenDefaultvalue() {
        return Iterables.tryFind(fields.values(), codegenDefaultvalueFilter).isPresent();
    }
    public boolean isUseCodegenLength() {
        return Iterables.tryFind(fields.values(), codegenLengthFilter).isPresent();
    }
    public boolean isUseCodegenRequired() {
        return Iterables.tryFind(fields.values(), codegenRequiredFilter).isPresent();
    }
    public boolean needRenderCodegen(final PropertyDescriptor input) {
        // True when any of the four filters accepts the field; each render method below returns
        // null for fields its own filter rejects.
        return codegenInvalidValueFilter.apply(input) || codegenDefaultvalueFilter.apply(input) ||
                codegenLengthFilter.apply(input) || codegenRequiredFilter.apply(input);
    }
    public String renderCodegenInvalidValue(final PropertyDescriptor input) {
        if(codegenInvalidValueFilter.apply(input)) {
            CodegenInvalidValue ann = GeneratorUtils.extractFieldAnnotation(input, CodegenInvalidValue.class);
            // value takes precedence over exp; a string field annotated with neither still passes
            // the filter and renders as @CodegenInvalidValue(exp="").
            if (ann.value().length() > 0) {
                return String.format("@CodegenInvalidValue(\"%s\")", ann.value());
            } else {
                return String.format("@CodegenInvalidValue(exp=\"%s\")", ann.exp());
            }
        }
        return null;
    }
    
    public String renderCodegenDefaultValue(final PropertyDescriptor input) {
        if(codegenDefaultvalueFilter.apply(input)) {
            CodegenDefaultvalue ann = GeneratorUtils.extractFieldAnnotation(input, CodegenDefaultvalue.class);
            // For string or binary fields an empty value still renders, as
            // @CodegenDefaultvalue("").
            return String.format("@CodegenDefaultvalue(\"%s\")", ann.value());
        }
        return null;
    }
    public String renderCodegenLength(final PropertyDescriptor input) {
        if(codegenLengthFilter.apply(input)) {
            CodegenLength ann = GeneratorUtils.extractFieldAnnotation(input, CodegenLength.class);
            // E.g. value=16 with prealloc=true renders @CodegenLength(value=16,prealloc=true); max
            // is rendered only when value is not positive.
            if (ann.value() > 0) {
                return String.format("@CodegenLength(value=%d,prealloc=%b)", ann.value(), ann.prealloc());
            } else {
                return String.format("@CodegenLength(max=%d,prealloc=%b)", ann.max(), ann.prealloc());
            }
        }
        return null;
    }
    public String renderCodegenRequired(final PropertyDescriptor input) {
        if(codegenRequiredFilter.apply(input)) {
            CodegenRequired ann = GeneratorUtils.extractFieldAnnotation(input, CodegenRequired.class);
            // The filter has already required value to be true, so once it passes this branch
            // always yields the annotation text.
            if(ann.value())
                return "@CodegenRequired";
        }
        return null;
    }
    public Integer lengthLimitOf(final PropertyDescriptor input){
        if(codegenLengthFilter.apply(input)) {
            CodegenLength ann = GeneratorUtils.extractFieldAnnotation(input, CodegenLength.class);
            int limit=0;
            // Worked example: @CodegenLength(max=32) on a String field gives 33, the extra slot
            // holding the terminating '\0', and the same annotation on a byte[] field gives 32;
            // the result is null when the filter rejects the field.
            if(ann.value() > 0)
                limit = ann.value();
            else
                limit = ann.max();
            if(String.class.equals(input.getPropertyType()))
                limit += 1; // do not forget '\0'
            return limit;
        }
        return null;
    }
    
    public String defaultValueOf(final PropertyDescriptor input){
        if(codegenDefaultvalueFilter.apply(input)) {
            CodegenDefaultvalue ann = GeneratorUtils.extractFieldAnnotation(input, CodegenDefaultvalue.class);
            // May be an empty string for a string or binary field annotated without a value.
            return ann.value();
        }
        return null;
    }
    public String invalidValueOf(final PropertyDescriptor input){
        if(codegenInvalidValueFilter.apply(input)) {
            CodegenInvalidValue ann = GeneratorUtils.extractFieldAnnotation(input, CodegenInvalidValue.class);
            // Same precedence as renderCodegenInvalidValue: a non-empty value, otherwise exp.
            if(ann.value().length() > 0)
                return ann.value();
            else
                return ann.exp();
        }
        return null;
    }
    public String initValueOf(final PropertyDescriptor input){
        // An invalid value wins over a default value; the result is null only when neither filter
        // accepts the field.
        String initValue = invalidValueOf(input);
        return initValue == null ? defaultValueOf(input) : initValue;
    }
    public boolean isRequired(final PropertyDescriptor input){
        if(input != null) {
            // An explicit CodegenRequired decides even when it is false; only without it does a
            // ThriftField requiredness of REQUIRED count. A null descriptor or neither annotation
            // gives false.
            CodegenRequired ann = GeneratorUtils.extractFieldAnnotation(input, CodegenRequired.class);
            if(ann != null){
                return ann.value();
            }else {
                ThriftField thriftField = GeneratorUtils.extractFieldAnnotation(input, ThriftField.class);
                if(thriftField != null){
                    return ThriftField.Requiredness.REQUIRED.equals(thriftField.requiredness());
                }
            }
        }
        return false;
    }
    @AoWeakCacheable
    public boolean isRequired(String name){
        return isRequiredImpl(this, name);
    }
    /**
     * @return true if the types referenced by this struct need a transformer
     */
    public boolean isNeedTransformer() {
        return typeHelper.needTransformer();
    }
    
    static final PropertyDescriptor getFieldImpl(ThriftStructDecorator decorator,String field) {
        // Missing names throw IllegalArgumentException with the field name and the class's simple
        // name in the message.
        PropertyDescriptor descriptor = decorator.fields.get(field);
        if (descriptor != null) {
            return descriptor;
        } else {
            throw new IllegalArgumentException(String.format("INVALID field %s in %s", field,
                    decorator.baseClass.getSimpleName()));
        }
    }
    
    static final List<PropertyDescriptor> getFieldDescriptorsImpl(ThriftStructDecorator decorator) {
        return ImmutableList.copyOf(decorator.fields.values());
    }
    
    static final boolean isSql2javaBeanImpl(ThriftStructDecorator decorator) {
        // Only beans, meaning neither exceptions nor enums, can qualify, and only if the sql2java
        // field layout also matches.
        if(decorator.isBean() && SQL2JAVA_BEAN_FILTER.apply(decorator))
            return true;
        return false;
    }
    
    static final boolean isRequiredImpl(ThriftStructDecorator decorator,String name) {
        // Unlike getFieldImpl, an unknown name is not an error: the null descriptor makes
        // isRequired return false.
        PropertyDescriptor descriptor = decorator.fields.get(name);
        return decorator.isRequired(descriptor);
    }
    
    private static class TraverseTypeForTryFind implements Predicate<CxxType>{
        private Predicate<CxxTypeMeta> finder;
        TraverseTypeForTryFind(Predicate<CxxTypeMeta> finder){
            this.finder = finder;
        }
        @Override
        public boolean apply(final CxxType input) {
            if(input == null)
                return false;
            // The UI type is tested first, then, for a container, only its direct key and value
            // types, so a string nested in an inner container, such as a list of lists of strings,
            // is not found.
            CxxTypeMeta type =input.getUiType();
            if(finder.apply(type)){
                return true;
            }else {
                if(type.isContainer()) {
                    // inspect only kvType
                    CxxTypeMeta keyType = type.getKeyType();
                    CxxTypeMeta valueType = type.getValueType();
                    if(keyType != null && finder.apply(keyType)){
                        return true;
                    }
                    if(valueType != null && finder.apply(valueType)){
                        return true;
                    }
                }
            }
            return false;
        }
        
    }
    private static final String FIELD_NEW_="_new";
    private static final String FIELD_NEW = "new";
    private static final String FIELD_MODIFIED = "modified";
    private static final String FIELD_INITIALIZED = "initialized";
    /**
     * When non-empty, limits sql2java detection to classes whose package name starts with this
     * prefix; null or empty leaves detection unrestricted.
     */
    static String sql2javaBeanPkgPrefix = null;
    static final Predicate<ThriftStructDecorator> SQL2JAVA_BEAN_FILTER = new Predicate<ThriftStructDecorator>() {
        // The property must have exactly the given type plus both a getter and a setter; any
        // exception, including the IllegalArgumentException getField throws for a missing
        // property, counts as no match.
        private boolean checkField(ThriftStructDecorator input,String name,Class<?> type) {
            try {
                PropertyDescriptor field = input.getField(name);
                if(field.getPropertyType().equals(type) && field.getReadMethod() != null &&
                        field.getWriteMethod() != null) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
        @Override
        public boolean apply(final ThriftStructDecorator input) {
            try {
                // Accepts three layouts that share a boolean new property: modified and
                // initialized both int, both int[], or both String; mixed types, such as an int
                // modified with a String initialized, match none.
                boolean m1 = checkField(input, FIELD_NEW, boolean.class) &&
                            checkField(input, FIELD_MODIFIED, int.class) &&
                            checkField(input, FIELD_INITIALIZED, int.class);
                boolean m2 = checkField(input, FIELD_NEW, boolean.class) &&
                            checkField(input, FIELD_MODIFIED, int[].class) &&
                            checkField(input, FIELD_INITIALIZED, int[].class);
                boolean m3 = checkField(input, FIELD_NEW, boolean.class) &&
                            checkField(input, FIELD_MODIFIED, String.class) &&
                            checkField(input, FIELD_INITIALIZED, String.class);
                boolean m = m1 || m2 || m3;
                // E.g. with the prefix set to a.b.db, a matching bean in a.b.db.model passes while
                // the same layout in another package is rejected.
                if(!Strings.isNullOrEmpty(sql2javaBeanPkgPrefix)) {
                    return m && input.getBaseClass().getPackage().getName().startsWith(sql2javaBeanPkgPrefix);
                }
                return m;
            } catch (Exception e) {
                return false;
            }
        }
    };
}
