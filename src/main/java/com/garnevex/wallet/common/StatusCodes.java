/*
 * Three pairs of shared int constants: type, state and level.
 */
package com.garnevex.wallet.common;

public interface StatusCodes {

	int TYPE_FLOW = 1;
	int TYPE_CARD = 2;

	int STATE_NORMAL = 1;
	int STATE_DISABLED = 2;

	int LEVEL_HIGH = 3;
	int LEVEL_TOP = 4;

}
