/*
 * Builds the object graph for activity results: the Builder must receive a RxResultModule before
 * build, and initialize then wraps that module's subject factory and hands the wrapped provider to
 * the RxResultActivity injector. Injecting a RxResultActivity sets its subject from this shared
 * provider. Injecting a RxActivityResult changes nothing.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger;

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult;
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity;
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Provider;

public final class DaggerRxActivityResultComponent implements
    RxActivityResultComponent {
  private Provider<BehaviorSubject<RxActivityResult.Result>> provideSubjectProvider;

  private MembersInjector<RxResultActivity> rxResultActivityMembersInjector;

  private DaggerRxActivityResultComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck caches the first subject it gets, so every RxResultActivity injected by this
    // component receives the same BehaviorSubject; without it, each injection would call
    // provideSubject again.
    this.provideSubjectProvider = DoubleCheck.provider(RxResultModule_ProvideSubjectFactory
            .create(builder.rxResultModule));
    this.rxResultActivityMembersInjector =
        RxResultActivity_MembersInjector.create( provideSubjectProvider);
  }

  @Override
  public void inject(RxActivityResult rxResult) {
    // The no-op injector sets no fields on the RxActivityResult passed in.
    MembersInjectors.<RxActivityResult>noOp().injectMembers(rxResult);
  }

  @Override
  public void inject(RxResultActivity activity) {
    rxResultActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private RxResultModule rxResultModule;

    private Builder() {}

    public RxActivityResultComponent build() {
      // Building without a module fails here with IllegalStateException instead of later, when the
      // subject is first needed.
      if (rxResultModule == null) {
        throw new IllegalStateException(RxResultModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerRxActivityResultComponent(this);
    }

    public Builder rxResultModule(RxResultModule rxResultModule) {
      // A null module is rejected at once, so build's null check only catches the case where this
      // setter was never called.
      this.rxResultModule = Preconditions.checkNotNull(rxResultModule);
      return this;
    }
  }
}
