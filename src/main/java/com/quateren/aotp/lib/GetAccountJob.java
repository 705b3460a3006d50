/*
 * Loads one stored account by id through the storage layer, rejecting a null id with
 * E_WRONG_ACCOUNT first.
 */
package com.quateren.aotp.lib;

final class GetAccountJob extends OtpJob {
  private final OtpManager manager;
  private final String accountId;

  GetAccountJob(OtpManager manager, String accountId) {
    this.manager = manager;
    this.accountId = accountId;
  }

  public final Object run() throws Exception {
    if (accountId == null) {
      throw OtpManager.err(Err.E_WRONG_ACCOUNT);
    }
    return manager.storage.loadAccount(accountId);
  }
}
