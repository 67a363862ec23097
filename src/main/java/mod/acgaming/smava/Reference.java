/*
 * Holds the mod ID and its colon-suffixed prefix as constants.
 */
package mod.acgaming.smava;

public class Reference
{
    public static final String MOD_ID = "smava";
    public static final String MOD_PREFIX = MOD_ID + ":";
}
