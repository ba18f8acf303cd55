package com.gitee.selrelor.codegen.thrift;

import com.facebook.swift.codec.ThriftProtocolType;

/**
 * a C++ type: its thrift kind, its name and the types it holds
 */
public class CxxTypeMeta {
    private final ThriftProtocolType protocolType;
    private final String name;
    private final CxxTypeMeta keyType;
    private final CxxTypeMeta valueType;

    CxxTypeMeta(ThriftProtocolType protocolType, String name, CxxTypeMeta keyType, CxxTypeMeta valueType) {
        this.protocolType = protocolType;
        this.name = name;
        this.keyType = keyType;
        this.valueType = valueType;
    }
    /** the C++ type name, for example std::vector<int32_t> */
    public String getName() {
        return name;
    }
    public boolean isString() {
        return protocolType == ThriftProtocolType.STRING;
    }
    public boolean isBinary() {
        return protocolType == ThriftProtocolType.BINARY;
    }
    public boolean isMap() {
        return protocolType == ThriftProtocolType.MAP;
    }
    public boolean isSet() {
        return protocolType == ThriftProtocolType.SET;
    }
    public boolean isList() {
        return protocolType == ThriftProtocolType.LIST;
    }
    public boolean isContainer() {
        return isMap() || isSet() || isList();
    }
    /** key type of a map, else null */
    public CxxTypeMeta getKeyType() {
        return keyType;
    }
    /** value type of a map, element type of a list or set, else null */
    public CxxTypeMeta getValueType() {
        return valueType;
    }
    /** true for the types that C++ moves rather than copies */
    public boolean isCanMove() {
        return isString() || isBinary() || isContainer() || protocolType == ThriftProtocolType.STRUCT;
    }
    @Override
    public String toString() {
        return name;
    }
}
