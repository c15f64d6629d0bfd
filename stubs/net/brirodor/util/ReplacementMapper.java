/* Stand-in for the maker's host class net.brirodor.util.ReplacementMapper: the host's variables, taken from Java system properties. */
package net.brirodor.util;

/**
 * The host's variables.
 */
public final class ReplacementMapper {

    /**
     * Returns the value of a variable.
     *
     * @param pName Name of the variable.
     * @param pDefaultValue Value when the variable is not set.
     * @param pbTrim Whether to trim the value.
     * @return Value.
     */
    public String expandVariable(final String pName, final String pDefaultValue, final boolean pbTrim) {
        String sValue = System.getProperty(pName, pDefaultValue);
        return pbTrim && sValue != null ? sValue.trim() : sValue;
    }
}
