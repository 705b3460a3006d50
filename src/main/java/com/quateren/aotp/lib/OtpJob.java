/*
 * Base for units of work; run returns a result or throws.
 */
package com.quateren.aotp.lib;

abstract class OtpJob {
  public abstract Object run() throws Exception;
}
