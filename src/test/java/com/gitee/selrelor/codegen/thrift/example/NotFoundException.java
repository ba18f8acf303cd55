/*
 * Example exception thrown by getPerson. Its own id follows the inherited error fields in the C++
 * decorator.
 */
package com.gitee.selrelor.codegen.thrift.example;

public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
	private int id;

	public int getId() {
		return id;
	}
}
