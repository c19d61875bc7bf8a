/*
 * Lets a component report whether it is currently loading.
 */
package com.garnevex.wallet.common;

public interface Loadable {

    boolean isLoading();

}
