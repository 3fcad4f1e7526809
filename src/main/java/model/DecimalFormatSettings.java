/*
 * Holds one decimal places count, set at construction and never changed; getDecimalPlaces and
 * getValue both return it unchecked.
 */
package model;

/** The decimal places setting ("edittext_decimal"). */
public class DecimalFormatSettings {

    private final int decimalPlaces;

    public DecimalFormatSettings(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public int getDecimalPlaces() { return decimalPlaces; }

    public int getValue() { return decimalPlaces; }
}
