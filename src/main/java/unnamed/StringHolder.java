/*
 * Holds one public StringBuffer field, which is null until assigned.
 */
package unnamed;

public class StringHolder {
    private static final String tag = "ack";
    public StringBuffer buffer;
}
