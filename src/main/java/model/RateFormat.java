package model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** How amounts and rates are written: at most this many decimal places, no trailing zeros. */
public class RateFormat {

    private final int decimalPlaces;

    public RateFormat(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public String format(BigDecimal value) {
        BigDecimal rounded = value.setScale(decimalPlaces, RoundingMode.HALF_UP).stripTrailingZeros();
        return rounded.signum() == 0 ? "0" : rounded.toPlainString();
    }
}
