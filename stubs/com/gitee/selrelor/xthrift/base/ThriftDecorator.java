// Stand-in for the xthrift library: the type every generated decorator implements.
package com.gitee.selrelor.xthrift.base;

public interface ThriftDecorator {
}
