/*
 * Runtime-retained scope that ties the module's bindings to one component instance.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import javax.inject.Scope

@Scope @Retention(AnnotationRetention.RUNTIME)
annotation class RxResultScope
