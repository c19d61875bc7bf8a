// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (the library is not served):
// marks a Model field as a column of its table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/** The SQLite conflict clauses a unique column can name. */
	public enum ConflictAction {
		ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
	}

	/**
	 * Required here; ActiveAndroid defaults an empty name to the field's name.
	 */
	String name();

	boolean unique() default false;

	ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
