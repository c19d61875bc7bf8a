/*
 * Empty abstract parent shared by the DAO classes; declares no members.
 */
package com.garnevex.wallet.dao;

public abstract class BaseDao {

}
