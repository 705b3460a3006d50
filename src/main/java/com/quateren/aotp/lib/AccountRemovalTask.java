/*
 * Job that deletes one account from the manager's storage by its lowercased USER::ORG::NS id,
 * refusing a null account.
 */
package com.quateren.aotp.lib;

final class AccountRemovalTask extends OtpJob {
	private final OtpManager otp;
	private final Account account;

	AccountRemovalTask(OtpManager otp, Account account) {
		this.otp = otp;
		this.account = account;
	}

	public final Object run() throws Exception {
		if(account == null)
			throw OtpManager.err(Err.E_WRONG_ACCOUNT);
		
		otp.storage.removeAccount(account.getId());
		return null;
	}

}
