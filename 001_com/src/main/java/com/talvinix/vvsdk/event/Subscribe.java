/*
 * Marks a receiver method to run for the listed event ids; runtime retention lets BaseReceiver
 * find it by reflection.
 */
package com.talvinix.vvsdk.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Subscribe {

    /**
     * One method may list several ids; each maps to the same dispatcher.
     */
    int[] event();
}
