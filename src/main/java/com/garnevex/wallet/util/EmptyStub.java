/*
 * Declares an empty public class with no fields or methods.
 */
package com.garnevex.wallet.util;

public class EmptyStub {

}
