/*
 * Example bean with a single String field, so as a struct it needs only string support.
 */
package com.gitee.selrelor.codegen.thrift.example;

public class Address {
	private String city;

	public String getCity() {
		return city;
	}
}
