/*
 * Runtime-retained annotation for fields that carries one required string value, which reflection
 * code can read while the program runs.
 */
package com.zensatix.utilslibrary.db.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})//注解可修饰的地方  Field值域
@Retention(RetentionPolicy.RUNTIME)
public @interface DbFiled {
    String value();
}
