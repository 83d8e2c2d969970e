/*
 * Runtime-retained annotation for classes, interfaces or enums that carries one required string
 * value, which reflection can read at run time.
 */
package com.zensatix.utilslibrary.db.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})//注解可修饰的地方   class、interface或enum
@Retention(RetentionPolicy.RUNTIME)
public @interface DbTable {
    String value();

}
