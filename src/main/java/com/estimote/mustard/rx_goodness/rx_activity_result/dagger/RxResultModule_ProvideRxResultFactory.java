/*
 * Supplies the module's RxActivityResult by calling provideRxResult on every get, with no caching
 * here. A null return becomes a NullPointerException with a fixed message instead of reaching the
 * caller.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger;

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxResultModule_ProvideRxResultFactory implements Factory<RxActivityResult> {
  private final RxResultModule module;

  public RxResultModule_ProvideRxResultFactory(RxResultModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RxActivityResult get() {
    return Preconditions.checkNotNull(module.provideRxResult(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxActivityResult> create(RxResultModule module) {
    return new RxResultModule_ProvideRxResultFactory(module);
  }
}
