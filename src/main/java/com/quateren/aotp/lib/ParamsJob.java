package com.quateren.aotp.lib;

import java.util.Hashtable;

/**
 * A job that also carries an optional table of extra parameters.
 */
abstract class ParamsJob extends OtpJob {
  Hashtable params;
}
