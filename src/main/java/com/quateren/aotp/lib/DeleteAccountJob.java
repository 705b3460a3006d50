/*
 * Removes one stored account by id, rejecting a null id with E_WRONG_ACCOUNT before the storage
 * layer is touched.
 */
package com.quateren.aotp.lib;

final class DeleteAccountJob extends OtpJob {
  private final OtpManager manager;
  private final String accountId;

  DeleteAccountJob(OtpManager manager, String accountId) {
    this.manager = manager;
    this.accountId = accountId;
  }

  public final Object run() throws Exception {
    if (accountId == null) {
      throw OtpManager.err(Err.E_WRONG_ACCOUNT);
    }
    manager.storage.removeAccount(accountId);
    return null;
  }
}
