// Stand-in for the xthrift library: a service exception with read/write properties of its own.
package com.gitee.selrelor.xthrift.base.exception;

public class BaseServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
