/*
 * Profile string parsed into a parameter map, with no added behaviour.
 */
package unnamed;

public class OTP_ProfileTable extends OTP_ParameterMap {
    public OTP_ProfileTable(String s) {
        super(s);
    }
}
