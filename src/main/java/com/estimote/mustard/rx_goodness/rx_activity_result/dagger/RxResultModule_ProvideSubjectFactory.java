/*
 * Supplies the module's BehaviorSubject of results by calling provideSubject on every get. A null
 * return becomes a NullPointerException with a fixed message.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger;

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.BehaviorSubject;

public final class RxResultModule_ProvideSubjectFactory implements
    Factory<BehaviorSubject<RxActivityResult.Result>> {
  private final RxResultModule module;

  public RxResultModule_ProvideSubjectFactory(RxResultModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BehaviorSubject<RxActivityResult.Result> get() {
    // Nothing is cached here, so sharing one subject relies on the DoubleCheck wrapper that the
    // component puts around this factory.
    return Preconditions.checkNotNull(
        module.provideSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BehaviorSubject<RxActivityResult.Result>> create(RxResultModule module) {
    return new RxResultModule_ProvideSubjectFactory(module);
  }
}
