package com.qualenix.utils;

import java.nio.charset.Charset;
import java.util.UUID;

public class DefaultPaths {

	public static String newId() {
		return UUID.randomUUID().toString();
	}

	// The same name always gives the same id
	public static String getDefaultPath(String name) {
		if (name == null)
			name = "";
		return UUID.nameUUIDFromBytes(("PhotoMeasures/" + name).getBytes(Charset.forName("UTF-8"))).toString();
	}
}
