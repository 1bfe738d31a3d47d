/*
 * Declares three cache mode constants that carry no fields or behaviour of their own.
 */
package com.selberia.webform.common.storage.cache;

public enum FileCacheMode {
	BINARY_ONLY, FILE_ONLY, ALL
}
