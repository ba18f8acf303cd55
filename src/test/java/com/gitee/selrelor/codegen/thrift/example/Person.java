/*
 * Example bean covering each field kind: a primitive, a string, binary, a set, a map, an enum, a
 * nested struct and a list of structs. Codegen annotations on it set a default, lengths,
 * requiredness and an invalid value. The tests expect its fields in alphabetical order rather than
 * in declaration order.
 */
package com.gitee.selrelor.codegen.thrift.example;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.gitee.selrelor.codegen.annotations.CodegenDefaultvalue;
import com.gitee.selrelor.codegen.annotations.CodegenInvalidValue;
import com.gitee.selrelor.codegen.annotations.CodegenLength;
import com.gitee.selrelor.codegen.annotations.CodegenRequired;

/** a bean with a field of each kind */
public class Person {
	@CodegenDefaultvalue("18")
	private int age;
	@CodegenLength(32)
	@CodegenRequired
	@CodegenInvalidValue
	private String name;
	/**
	 * prealloc = true is what lets photo pass CodegenPreAllocFilter, and max gives it a length
	 * limit of 1024.
	 */
	@CodegenLength(max = 1024, prealloc = true)
	private byte[] photo;
	private Set<String> tags;
	private Map<String, Integer> scores;
	private Color color;
	private Address home;
	private List<Address> history;

	public int getAge() {
		return age;
	}

	public String getName() {
		return name;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public Set<String> getTags() {
		return tags;
	}

	public Map<String, Integer> getScores() {
		return scores;
	}

	public Color getColor() {
		return color;
	}

	public Address getHome() {
		return home;
	}

	public List<Address> getHistory() {
		return history;
	}
}
