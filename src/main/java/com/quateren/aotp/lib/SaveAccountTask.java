package com.quateren.aotp.lib;

final class SaveAccountTask extends OtpJob {
  private final OtpManager manager;
  private final Account account;

  SaveAccountTask(OtpManager manager, Account account) {
    this.manager = manager;
    this.account = account;
  }

  public final Object run() throws Exception {
    // A null account is rejected with code 34. Otherwise AccountStorage stores it under its id.
    if (account == null) {
      throw OtpManager.err(Err.E_WRONG_ACCOUNT);
    }
    manager.storage.saveAccount(account);
    return null;
  }
}
