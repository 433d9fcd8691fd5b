/*
 * Declares an empty public class that adds no fields or methods.
 */
package com.lib.vtcpay;

public class UnStub {}
