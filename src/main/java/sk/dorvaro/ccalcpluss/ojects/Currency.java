/*
 * Holds one currency: a fixed code plus a mutable name, two BigDecimal rates, custom and active
 * flags and a long modified stamp. The constructor sets all seven at once, and the setters change
 * them afterwards without any checks, so null rates and any numbers are accepted.
 */
package sk.dorvaro.ccalcpluss.ojects;

import java.math.BigDecimal;

public final class Currency {

    private String name;
    private BigDecimal value;
    /**
     * OnItemSelectedListener calls doubleValue on this, so it must be non-null for any Currency
     * offered in a spinner.
     */
    private BigDecimal ivalue;
    private boolean custom;
    private boolean active;
    private long modified;
    /**
     * The only final field and the only one without a setter, so the code stays the same for the
     * object's whole life.
     */
    private final String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getIvalue() {
        return ivalue;
    }

    public void setIvalue(BigDecimal ivalue) {
        this.ivalue = ivalue;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public String getCode() {
        return code;
    }

    public Currency(final String code, final String name, final BigDecimal value, final BigDecimal ivalue, final boolean custom, final boolean active, final long modified) {
        this.code = code;
        this.name = name;
        this.value = value;
        this.ivalue = ivalue;
        this.custom = custom;
        this.active = active;
        this.modified = modified;
    }
}
