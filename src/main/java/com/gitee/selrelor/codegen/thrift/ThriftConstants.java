package com.gitee.selrelor.codegen.thrift;

/**
 * constants shared by the thrift generator
 */
public interface ThriftConstants {
}
