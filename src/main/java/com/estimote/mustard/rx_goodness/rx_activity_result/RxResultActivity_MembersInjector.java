/*
 * Fills the subject field of a RxResultActivity by pulling a BehaviorSubject of
 * RxActivityResult.Result from the provider given at construction, once per injectMembers call;
 * whether repeated calls share one subject depends on that provider.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result;

import dagger.MembersInjector;

import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Provider;

public final class RxResultActivity_MembersInjector implements
    MembersInjector<RxResultActivity> {
  private final Provider<BehaviorSubject<RxActivityResult.Result>> subjectProvider;

  public RxResultActivity_MembersInjector(
      Provider<BehaviorSubject<RxActivityResult.Result>> subjectProvider) {
    assert subjectProvider != null;
    this.subjectProvider = subjectProvider;
  }

  public static MembersInjector<RxResultActivity> create(
      Provider<BehaviorSubject<RxActivityResult.Result>> subjectProvider) {
    return new RxResultActivity_MembersInjector(subjectProvider);
  }

  @Override
  public void injectMembers(RxResultActivity instance) {
    // A null activity is rejected before the provider is consulted, so no subject is created for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.subject = subjectProvider.get();
  }
}
