package com.quateren.aotp.lib;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
  private OTP otp;

  @Before
  public void start() {
    otp = Cards.newOtp();
  }

  @After
  public void stop() {
    otp.close();
  }

  @Test
  public void startsOnTheSqliteStoreAndCloses() throws Exception {
    assertEquals("2.2.3", OtpManager.getVersion());
    assertEquals(0, otp.getAllAccounts().length);
    Cards.provision(otp, "alice", "hotp", Cards.hotp("alice"));
    otp.close();
    otp = Cards.newOtp();
    assertEquals("alice::example::otp.example.com", otp.getAllAccounts()[0].getId());
  }

  @Test
  public void hotpGivesTheRfc4226Passcodes() throws Exception {
    Account account = Cards.provision(otp, "alice", "hotp", Cards.hotp("alice"));
    assertEquals("755224", otp.generateOTP(account.getId(), Cards.PIN, new Hashtable()));
    assertEquals("287082", otp.generateOTP(account.getId(), Cards.PIN, null));
  }
}
