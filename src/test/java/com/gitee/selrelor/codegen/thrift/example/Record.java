/*
 * Example bean in the form that isSql2javaBean recognizes. The boolean isNew, with isNew() and
 * setNew(), yields a property named 'new', reserved in both Java and thrift IDL, so compiling it
 * prints two warnings.
 */
package com.gitee.selrelor.codegen.thrift.example;

/** a bean in the form of sql2java */
public class Record {
	private boolean isNew;
	private int modified;
	private int initialized;

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public int getModified() {
		return modified;
	}

	public void setModified(int modified) {
		this.modified = modified;
	}

	public int getInitialized() {
		return initialized;
	}

	public void setInitialized(int initialized) {
		this.initialized = initialized;
	}
}
