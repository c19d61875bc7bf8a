/*
 * Empty abstract supertype extended by several model classes; it declares no members.
 */
package com.garnevex.wallet.model;

public abstract class BaseModel {
}
