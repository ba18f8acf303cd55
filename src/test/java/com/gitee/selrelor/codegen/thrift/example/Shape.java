/*
 * Test fixture thrift struct with seven numbered fields of different kinds and getters that return
 * each field as stored. The nested struct Size gives fields 6 and 7 a struct type.
 */
package com.gitee.selrelor.codegen.thrift.example;

import java.util.List;

import com.facebook.swift.codec.ThriftField;
import com.facebook.swift.codec.ThriftField.Requiredness;
import com.facebook.swift.codec.ThriftStruct;
import com.gitee.selrelor.codegen.annotations.CodegenLength;
import com.gitee.selrelor.codegen.annotations.CodegenRequired;

/** a thrift struct with a field for each eRPC rule */
@ThriftStruct
public final class Shape {
	/**
	 * Only id sets a requiredness; the other six fields leave it at ThriftField's default of
	 * unspecified.
	 */
	@ThriftField(value = 1, requiredness = Requiredness.REQUIRED)
	public int id;
	@CodegenLength(value = 16, prealloc = true)
	@ThriftField(2)
	public String name;
	@ThriftField(3)
	public String note;
	@ThriftField(4)
	public List<Integer> points;
	@ThriftField(5)
	public byte[] data;
	@ThriftField(6)
	public Size size;
	/**
	 * Apart from its field id, frame differs from size only by this annotation, since both have
	 * type Size.
	 */
	@CodegenRequired
	@ThriftField(7)
	public Size frame;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public List<Integer> getPoints() {
		return points;
	}

	public byte[] getData() {
		return data;
	}

	public Size getSize() {
		return size;
	}

	public Size getFrame() {
		return frame;
	}

	@ThriftStruct
	public static final class Size {
		@ThriftField(1)
		public int width;

		public int getWidth() {
			return width;
		}
	}
}
