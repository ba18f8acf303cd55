package com.gitee.selrelor.codegen.thrift.example;

import java.util.List;

/** the example service of the README and the tests */
public interface ExampleService {
	Person getPerson(int id) throws NotFoundException;

	List<Person> findByColor(Color color);

	Shape getShape(String name);
}
