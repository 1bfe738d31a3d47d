/*
 * Declares an empty public class with only the implicit no-argument constructor.
 */
package com.selberia.webform.common.properties;

public class ServiceProperties {
}
