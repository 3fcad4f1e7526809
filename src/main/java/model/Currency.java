package model;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A currency with its rate: units of it for one unit of the base currency (EUR). Converting into
 * it uses the same rate (getTargetRate).
 */
public class Currency {

    private final String code;
    private final String name;
    private final BigDecimal rate;

    private Currency(String code, String name, BigDecimal rate) {
        this.code = code;
        this.name = name;
        this.rate = rate;
    }

    /** amount·to/from, written in the given format. */
    public static String convert(BigDecimal amount, BigDecimal from, BigDecimal to, RateFormat format) {
        return format.format(amount.multiply(to).divide(from, MathContext.DECIMAL64));
    }

    public String getCode() { return code; }

    public String getName() { return name; }

    public BigDecimal getRate() { return rate; }

    public BigDecimal getTargetRate() { return rate; }

    @Override
    public String toString() { return code; }

    public static class CurrencyBuilder {
        private String code;
        private String name;
        private BigDecimal rate = BigDecimal.ONE;

        public CurrencyBuilder code(String code) { this.code = code; return this; }

        public CurrencyBuilder name(String name) { this.name = name; return this; }

        public CurrencyBuilder rate(BigDecimal rate) { this.rate = rate; return this; }

        public Currency build() {
            return new Currency(code, name == null ? code : name, rate);
        }
    }
}
