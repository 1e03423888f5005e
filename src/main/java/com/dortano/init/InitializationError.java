/*
 * An error type with no members of its own, extending ExceptionInInitializerError.
 */
package com.dortano.init;

public class InitializationError extends ExceptionInInitializerError {}
