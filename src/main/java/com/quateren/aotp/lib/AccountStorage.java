/*
 * Keeps Account objects in a pluggable Store and turns any store exception into an OTPException
 * with a read, write or delete code. Loading stamps each account's storeId with its current id.
 * Saving compares that stamp with getId() to detect a rename. Lookups and removals lowercase the
 * id first.
 */
package com.quateren.aotp.lib;

import com.quateren.aotp.lib.store.ProxyStore;
import com.quateren.aotp.lib.store.Store;

public final class AccountStorage {
  /**
   * This is the backend until setStore replaces it, and every method below goes through whichever
   * store is current at the time of the call.
   */
  private Store store = new ProxyStore();

  public final void setStore(Store s) {
    this.store = s;
  }

  public final Account loadAccount(String storeId) throws OTPException {
    // The id is lowercased, so "Bank" and "bank" name the same entry; a null id is passed to the
    // store unchanged.
    storeId = normalizeId(storeId);
    Account account;
    try {
      account = store.load(storeId);
    } catch (Exception e) {
      throw Err.createErrorWithCause(Err.E_STORE_READ, e);
    }
    // This records the id the account was loaded under, so a later saveAccount can tell whether
    // the id has changed since; a null result from the store is returned as null.
    syncStoreId(account);
    return account;
  }

  public final Account[] loadAccounts() throws OTPException {
    Account[] accounts;
    try {
      accounts = store.loadAll();
    } catch (Exception e) {
      throw Err.createErrorWithCause(Err.E_STORE_READ, e);
    }
    for (int i = 0; i < accounts.length; i++) {
      syncStoreId(accounts[i]);
    }
    return accounts;
  }

  public final void saveAccount(Account account) throws OTPException {
    // When storeId differs from getId(), the entry under the old id is removed first, so the store
    // does not keep both; a null storeId skips this.
    if (account.storeId != null && !account.storeId.equals(account.getId())) {
      removeAccount(account.storeId);
    }
    syncStoreId(account);
    try {
      store.save(account);
    } catch (Exception e) {
      throw Err.createErrorWithCause(Err.E_STORE_WRITE, e);
    }
  }

  public final void removeAccount(String storeId) throws OTPException {
    storeId = normalizeId(storeId);
    try {
      store.remove(storeId);
    } catch (Exception e) {
      throw Err.createErrorWithCause(Err.E_STORE_DELETE, e);
    }
  }

  private static String normalizeId(String storeId) {
    if (storeId == null)
      return null;
    return storeId.toLowerCase();
  }

  private static void syncStoreId(Account account) {
    if (account == null) {
      return;
    }
    account.storeId = account.getId();
  }
}
