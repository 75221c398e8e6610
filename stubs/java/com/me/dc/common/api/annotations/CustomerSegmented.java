// Stand-in for the parent product's customer-scope marker on API methods.
package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CustomerSegmented {
    boolean requireCustomerID() default true;

    boolean hasCustomerScope() default true;
}
