package sk.dorvaro.ccalc.objects;

import java.math.BigDecimal;

/**
 * Represents currency values.
 */
public final class Currency {

    /**
     * Currency name, e.g. US Dollar
     */
    private String name;

    /**
     * Conversion rate, e.g. 1EUR = 2USD.
     */
    private BigDecimal rate;

    /**
     * Inverse conversion rate, e.g. 1USD = 0.5EUR.
     */
    private BigDecimal inverseRate;

    /**
     * Whether marked as favorite.
     */
    private boolean favorite;

    /**
     * Whether the currency is active.
     */
    private boolean active;

    /**
     * Timestamp of the values in milliseconds.
     */
    private long timestamp;

    /**
     * ISO code of the currency, e.g. USD.
     */
    private final String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    /**
     * Rate and inverse rate are stored independently; setting one never updates the other.
     */
    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getInverseRate() {
        return inverseRate;
    }

    public void setInverseRate(BigDecimal inverseRate) {
        this.inverseRate = inverseRate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCode() {
        return code;
    }

    /**
     * Values are stored as given, without checks; code is the only field that cannot change
     * afterwards.
     */
    public Currency(String code, String name, BigDecimal rate, BigDecimal inverseRate, boolean favorite,
            boolean active, long timestamp) {
        this.code = code;
        this.name = name;
        this.rate = rate;
        this.inverseRate = inverseRate;
        this.favorite = favorite;
        this.active = active;
        this.timestamp = timestamp;
    }

    /**
     * Construct currency without any rates.
     * @param code ISO code of the currency.
     */
    public Currency(String code) {
        // Name and both rates stay null, flags false and timestamp zero until the setters are
        // called.
        this.code = code;
    }

    @Override
    public String toString() {
        // Example: "[USD] US Dollar = 2"; a currency built from the code alone prints "[USD] null
        // = null".
        return "[" + code + "] " + name + " = " + rate;
    }
}
