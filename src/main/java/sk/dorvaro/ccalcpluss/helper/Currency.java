package sk.dorvaro.ccalcpluss.helper;

/**
 * One fetched rate: code, name, value and its inverse. rate and inverseRate are the parsers'
 * scratch fields while a line is read.
 */
public class Currency {
	public String code = null;
	public String name = null;
	public Double value = null;
	public Double ivalue = null;
	public Double rate = null;
	public Double inverseRate = null;

	public Currency() {
	}

	public Currency(String code, String name, Double value, Double ivalue) {
		this.code = code;
		this.name = name;
		this.value = value;
		this.ivalue = ivalue;
	}
}
