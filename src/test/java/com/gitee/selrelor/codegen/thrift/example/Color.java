/*
 * Example enum whose two constants the tests expect, in this order, in the generated enums.
 */
package com.gitee.selrelor.codegen.thrift.example;

public enum Color {
	RED, GREEN
}
